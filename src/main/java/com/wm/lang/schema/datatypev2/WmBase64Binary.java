/*
 * Datatype for primitive type 15 whose values compare by exact text. It exposes fixed valid and
 * invalid facet key arrays and a shared facet record that is built lazily and lists enumeration,
 * length, minLength, maxLength and pattern. Its edges method, used for graph traversal, joins the
 * base type's edges with this type's constraints.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

public class WmBase64Binary extends Datatype{

    int pType = 15;
    /**
     * The getters return these static arrays themselves, so a change made by a caller affects
     * every instance.
     */
    private static int[] _nFacetKeys = {0, 1, 2, 11};
    private static int[] _invalidFacetKeys = {5, 6, 7, 8, 9, 10};

    /**
     * Shared by all instances. It is built on the first getFacetsMetadata call and reused after
     * that.
     */
    private static NSRecord _nsRecord = null;

    public NSRecord getFacetsMetadata(){
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, "enumeration", 1, 1);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "length", 1, 0);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "minLength", 1, 0);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "maxLength", 1, 0);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "pattern", 1, 1);
            _nsRecord.addField(nsf);
        }

        return _nsRecord;
    }

    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }

    public boolean equals(String data1, String data2) {
        // If either value is null the result is false, so two nulls are not equal.
        if ((data1 != null) && (data2 != null))
            return data1.equals(data2);
        else return false;
    }


    public int getPrimitiveType() {
        return 15;
    }


    /**
     * This method returns an array of nodes on the following edges:
     * 1. Derivation Edge [DE]: base, members
     * 2. Composition Edge [CE]: constraints, pattern
     * Other edges e.g. annotation are not handled at this point.
     */
    public XSNode[] edges() {
        //get the type of the suitype/restriction
        List c = new ArrayList();
        Datatype baseType = getBase();
        XSNode[] bEdges = new XSNode[0];
        // indicates data not filled completely
        if (baseType == null) {
            // When there is no base, the result is empty even if constraints exist.
            return new XSNode[0];
        }

        bEdges = baseType.edges();
        Constraint[] constraints = getConstraints();
        for (int i = 0; i < constraints.length; i++)
            c.add(constraints[i]);

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);

        // Base edges come first, then constraints. For example, 2 base edges and 3 constraints
        // give a length of 5, with the constraints at indexes 2 to 4.
        XSNode[] tEdges = new XSNode[bEdges.length + edges.length];
        for (int count = 0; count < bEdges.length; count++)
            tEdges[count] = bEdges[count];
        for (int count = bEdges.length; count < tEdges.length; count++)
            tEdges[count] = edges[count - bEdges.length];

        return tEdges;
    }
}
