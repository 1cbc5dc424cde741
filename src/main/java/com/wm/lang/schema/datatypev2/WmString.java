/*
 * Represents the string primitive datatype: it reports primitive type 0, the facets it accepts and
 * a cached description of them. edges merges the base type's graph nodes with local constraints, a
 * local constraint replacing any base constraint of the same facet type.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;

/**
 * WmString extends Datatype, not InterDatatype.
 */

public class WmString extends Datatype {
    int pType = 0;
    
    /**
     * Static and returned directly by getNumValidKeys, so every instance and caller shares this
     * one array.
     */
    private static int[] _nFacetKeys = 
    {
                0, 
                1, 
                2, 
                11
    };
    
    private static int[] _invalidFacetKeys = {
                5, 
                6, 
                7, 
                8,
                9,
                10,
    };
    
    /**
     * Static, so the first call to getFacetsMetadata builds one record that all WmString instances
     * share.
     */
    private static NSRecord _nsRecord = null;
    
    
    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }
    
    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }
    
    // based on the facets, String return NSRecord that contains all the NSFields
    public NSRecord getFacetsMetadata()
    {
        if (_nsRecord == null)
        {
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, "enumeration", 1, 1);
            _nsRecord.addField(nsf);    
            nsf = new NSField(null, "length", 1, 0);
            _nsRecord.addField(nsf);    
            nsf = new NSField(null, "minLength", 1, 0);
            _nsRecord.addField(nsf);    
            nsf = new NSField(null, "maxLength", 1, 0);
            _nsRecord.addField(nsf);    
            nsf = new NSField(null, "whiteSpace", 1, 0);
            // The empty first option lets the whiteSpace field be left unset.
            String[] ar = {"", "preserve", "replace", "collapse"};
            nsf.setStringOptions(ar);
            _nsRecord.addField(nsf);                
            nsf = new NSField(null, "pattern", 1, 1);
            _nsRecord.addField(nsf);                                 
        }

        return _nsRecord;
    }
    
    /**
     * Returns false whenever either side is null, including when both are null.
     */
    public boolean equals(String s1, String s2) {
        if (s1 != null && s2 != null)
        {
            return s1.equals(s2);                    
        }
        else
        {
            return false;
        }
    }
    
    public int getPrimitiveType() {
        return 0;
    }

    /**
     * Example: base edges [B, constraint of type 1] and local constraints [type 1] give [B, local
     * type 1]. Base non-constraint edges always stay, and local constraints are appended after
     * them.
     */
    public XSNode[] edges() {
        
        ArrayList c = new ArrayList();
        
        // facet types of the local constraints
        ArrayList localConstraintTypes = new ArrayList();

        
        Datatype baseType = getBase();
        XSNode[] bEdges = new XSNode[0];
                
        if (baseType != null)
        {
            bEdges = baseType.edges();
        }

        Constraint[] constraints = getConstraints();
        for (int i=0; i<constraints.length; i++)
        {
            c.add(constraints[i]);
            localConstraintTypes.add(new Integer(constraints[i].getFacetType()));
        }
        
        // drop base type constraints overridden by a local constraint of the same facet
        ArrayList tEdgesList = new ArrayList();
        for (int count =0; count<bEdges.length; count++)
        {
            XSNode bEdge = bEdges[count];
            if (bEdge instanceof Constraint)
            {
                if (localConstraintTypes.contains(new Integer(((Constraint) bEdge).getFacetType())))
                {
                    continue;
                }
                else
                {
                    tEdgesList.add(bEdge);
                }
            }
            else tEdgesList.add(bEdge);
        }    
        
        localConstraintTypes = null;
        
        tEdgesList.addAll(c);
        
        XSNode[] tEdges = new XSNode[tEdgesList.size()];
        tEdgesList.toArray(tEdges);
        tEdgesList = null;
        
        return tEdges;
    }
}
