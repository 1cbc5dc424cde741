package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSRecord;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A class used to represent xs:anyAtomicType type
 */
public class WmAnyAtomicType extends Datatype {

    //Primitive type
    int pType = 38;

    private static int[] _nFacetKeys = {};
    private static int[] _invalidFacetKeys = {0, 1, 2, 11, 5, 6, 7, 8, 9, 10};

    private static NSRecord _nsRecord = null;

    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }

    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

    public NSRecord getFacetsMetadata() {
        if (_nsRecord == null)
            _nsRecord = new NSRecord(null);
        return _nsRecord;
    }

    public boolean equals(String data1, String data2) {
        // Plain string equality; null on either side is never equal, even null to null.
        if ((data1 != null) && (data2 != null))
            return data1.equals(data2);
        else
            return false;
    }

    public int getPrimitiveType() {
        return 38;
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
        // A type with no base yields no edges at all, even if it has constraints.
        XSNode[] bEdges = new XSNode[0];
        // indicates data not filled completely
        if (baseType == null) {
            return new XSNode[0];
        }

        bEdges = baseType.edges();
        Constraint[] constraints = getConstraints();
        for (int i = 0; i < constraints.length; i++)
            c.add(constraints[i]);

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);

        // Result lists the base's edges first, then this type's constraints, for example 2 base
        // edges and 3 constraints give 5 entries with constraints at indexes 2 to 4.
        XSNode[] tEdges = new XSNode[bEdges.length + edges.length];
        for (int count = 0; count < bEdges.length; count++)
            tEdges[count] = bEdges[count];
        for (int count = bEdges.length; count < tEdges.length; count++)
            tEdges[count] = edges[count - bEdges.length];

        return tEdges;
    }
}
