/*
 * Abstract base for calendar datatypes that fixes which numeric facet keys are accepted or
 * rejected, describes its facets in one shared metadata record, and exposes its graph edges as the
 * base datatype's edges followed by this type's own constraints.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CalendarType
    extends      com.wm.lang.schema.datatypev2.Datatype
{
    // Facet keys that calendar types accept and reject.
    private static int[] _nFacetKeys = { 5,6,7,8,11,13 };
	private static int[] _invalidFacetKeys = { 0,1,2,9,10 };
	

    @Override
    public int[] getNumValidKeys() {
		return _nFacetKeys;
	}

	@Override
	public int[] getNumInValidKeys() {
		return _invalidFacetKeys;
	}
	
	private static NSRecord _nsRecord = null;

	@Override
	public NSRecord getFacetsMetadata() {
		// Built on the first call and then reused by every instance of any subclass, because the
		// field is static.
		if(_nsRecord == null) {
			_nsRecord = new NSRecord(null);
			NSField nsf = new NSField(null, "enumeration", 1, 1);
			_nsRecord.addField(nsf);
			
			nsf = new NSField(null, "minInclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "minExclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "maxInclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "maxExclusive", 1, 0);
			_nsRecord.addField(nsf);		
			
			nsf = new NSField(null, "pattern", 1, 1);
			_nsRecord.addField(nsf);
		}
		

		return _nsRecord;
	}
	
    @Override
    public XSNode[] edges(){
        List<XSNode> c=new ArrayList<XSNode>();
        Datatype dt=getBase();
        // Without a base type the result is empty, so this type's own constraints are dropped too.
        if(dt==null) return new XSNode[0];
        XSNode[] bEdges=dt.edges();
        Constraint[] constraints = getConstraints();
        Collections.addAll(c,constraints);
        XSNode[] edges=new XSNode[c.size()];
        c.toArray(edges);
        // Base edges come first, then constraints: with 2 base edges and 3 constraints the result
        // has length 5, with the constraints at indexes 2 to 4.
        XSNode[] tEdges=new XSNode[bEdges.length+edges.length];
        System.arraycopy(bEdges,0,tEdges,0,bEdges.length);
        if(tEdges.length-bEdges.length>=0)
            System.arraycopy(edges,0,tEdges,bEdges.length,tEdges.length-bEdges.length);
        return tEdges;
    }
}
