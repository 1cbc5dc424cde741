/*
 * Builds the pipeline signature seen inside a for-each step of a map. getSignature deep-clones the
 * enclosing map's signature and applies LoopSignature.dimReduction along the in-array and
 * out-array paths. It then deletes the parent's $index field and creates a new one. dimRecovery
 * runs LoopSignature.dimIncrement along explicit paths, or along the step's parsed paths when none
 * are given.
 */
package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathItem;

import java.util.ArrayList;

/**
 * 
 *	ForEach node client signature
 */
public class ForEachSignature
{
	FlowMapForEach forEach;
	/**
	 * This stays null when the for-each step has no FlowMap.
	 */
	MapSignature mapSignature;
	Namespace ns;
	
	public ForEachSignature(FlowMapForEach map, Namespace ns)
	{
		forEach = map;
		
		FlowMap flowMap = map.getFlowMap();
		if (flowMap != null)
			mapSignature = new MapSignature(flowMap, ns);
		
		this.ns = ns;
	}	
	
	/**
	 * 
	 *	@param parentMapSignature  The signature of the FlowMap, wrapping the ForEach.
     *
	 */
	public NSSignature getSignature(NSSignature parentMapSignature)
	{
		NSSignature sig = new NSSignature(new NSRecord(ns), new NSRecord(ns));
		// With no parent signature, the result is the pair of empty records created just above.
		if (parentMapSignature == null)
			return sig;
		
		// The steps below edit a deep clone, so the caller's parent signature is left unchanged.
		NSSignature pipelineClone = parentMapSignature.deepClone();
		
		// 1. reduce the input and output dim for the dimensions of in-array and out-array.
		dimReduction(pipelineClone);
		
		// 2. remove the $index from the parent signature
		removeParentArrayIndexParameter(pipelineClone);
		
		// 3. add the $index into the signature
		addArrayIndexParameter(pipelineClone);
		
		// 4. new signature
		Object inObj = pipelineClone.getInput();
		Object outObj = pipelineClone.getOutput();
		// If either side is null, the empty signature from the first line is returned instead.
		if (inObj instanceof NSRecord && outObj instanceof NSRecord)
			sig = new NSSignature((NSRecord)inObj, (NSRecord)outObj);
		
		return sig;
	}
	
	public void dimReduction(NSSignature pipeline)
	{
		NSRecord input = pipeline.getInput();
		NSRecord output = pipeline.getOutput();
		
		String inarray = forEach.getInarray();
		String outarray = forEach.getOutarray();
		
		// Both records are processed along both paths, in-array before out-array, so a path is
		// handled whichever record it sits in.
		LoopSignature.dimReduction(input, inarray);
		LoopSignature.dimReduction(output, inarray);
		LoopSignature.dimReduction(input, outarray);
		LoopSignature.dimReduction(output, outarray);
	}
	
	public void dimRecovery(NSRecord pipeline, String[] dimPaths)
	{
		MapWmPathInfo inPath = forEach.getInarrayPathInfo();
		MapWmPathInfo outPath = forEach.getOutarrayPathInfo();
		ArrayList fldTracker = new ArrayList(10);
					
		// An explicit path in dimPaths[0] takes precedence over the in-array's parsed path, and
		// dimPaths[1] over the out-array's. dimPaths needs at least two entries, and both calls
		// share one fldTracker.
		if (dimPaths[0] != null)
			LoopSignature.dimIncrement(pipeline, dimPaths[0], fldTracker);
		else if (inPath != null)
			LoopSignature.dimIncrement(pipeline, inPath.getPathItems(), fldTracker);
			
		if (dimPaths[1] != null)
			LoopSignature.dimIncrement(pipeline, dimPaths[1], fldTracker);
		else if (outPath != null)
			LoopSignature.dimIncrement(pipeline, outPath.getPathItems(), fldTracker);
	}
	
	void addArrayIndexParameter(NSSignature pipeline)
	{
		NSRecord input = pipeline.getInput();
		
		// for $index
		WmPathItem item = new WmPathItem("$index", null, -1,-1,-1,1,0);
		// Only the input record receives $index; the output record is untouched.
		NSRecordWmPathProcessor.create(input, item);
	}
	
	private void removeParentArrayIndexParameter(NSSignature pipeline)
	{
		NSRecord input = pipeline.getInput();
		
		// for $index
		WmPathItem item = new WmPathItem("$index", null, -1,-1,-1,1,0);
		// This deletion runs before addArrayIndexParameter in getSignature, so the parent's $index
		// is gone before the new field is created.
		NSRecordWmPathProcessor.delete(input, item);
	}
}
