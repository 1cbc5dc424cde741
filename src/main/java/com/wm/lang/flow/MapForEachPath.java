/*
 * Collects the array items iterated by enclosing map-foreach steps and uses them to strip one
 * dimension off matching path items. The constructor walks up through the enclosing map steps and
 * takes the last item of each foreach input and output array path. reduceDimension then compares a
 * path's leading items against one of those lists.
 */
package com.wm.lang.flow;

import com.wm.lang.ns.WmPathItem;

import java.util.LinkedList;

public class MapForEachPath {

	private LinkedList<WmPathItem> inArrayList = null;
	private LinkedList<WmPathItem> outArrayList = null;


	public MapForEachPath(FlowElement parent) {

		inArrayList = new LinkedList<WmPathItem>();
		outArrayList = new LinkedList<WmPathItem>();
		init(parent);
	}

	private void init(FlowElement parent){

		String flowType = parent.getFlowType();

		// Stops at the first ancestor that is not a map step. addFirst puts the outermost loop's
		// item at index 0, so index i lines up with the i-th item of a path.
		while ("MAP".equals(flowType) || "MAPFOREACH".equals(flowType) || "MAPINVOKE".equals(flowType)){
	        if(flowType == "MAPFOREACH"){
				if (parent instanceof FlowMapForEach) {

					// test inArray
					MapWmPathInfo foreachInArray = ((FlowMapForEach)parent).getInarrayPathInfo();
					if (foreachInArray != null) {
						WmPathItem[] pathItems = foreachInArray.getPathItems();
						if (pathItems.length > 0)inArrayList.addFirst(pathItems[pathItems.length-1]);
					}

					// test outArray
					MapWmPathInfo foreachOutArray = ((FlowMapForEach)parent).getOutarrayPathInfo();
					if (foreachOutArray != null) {
						WmPathItem[] pathItems = foreachOutArray.getPathItems();
						if (pathItems.length > 0)outArrayList.addFirst(pathItems[pathItems.length-1]);
					}
				}
			}
			parent = parent.getParent();
			flowType = parent.getFlowType();
		}
	}

	public String reduceInDimension(MapWmPathInfo path){
		return reduceDimension(path, inArrayList);
	}


	public String reduceOutDimension(MapWmPathInfo path){
		return reduceDimension(path, outArrayList);
	}

	public String reduceDimension(MapWmPathInfo path, LinkedList<WmPathItem> forEachArrayPathItems) {

		String originalPath = path.getPathString();
		WmPathItem[] mapOperationPathItems = path.getPathItems();
		
		// A path shorter than the loop nesting cannot match; its string is returned unchanged.
		if (mapOperationPathItems.length < forEachArrayPathItems.size()) return path.getPathString();

		boolean pathIsAnArrayPath = true;

		// Each matching item of dimension 1 is set to dimension 0 in place. The first item that
		// differs in name or dimension stops the loop, and then originalPath, read before any
		// change, is returned.
		for (int i = 0; i < forEachArrayPathItems.size(); i++){

			WmPathItem forEachPathItem = forEachArrayPathItems.get(i);
			WmPathItem mapOperationPathItem = mapOperationPathItems[i];
			if (mapOperationPathItem.getName().equals(forEachPathItem.getName()) && mapOperationPathItem.getDimension() == 1){
				mapOperationPathItem.setNodeDimension(0);
			}
			else {
				pathIsAnArrayPath=false;
				break;
			}
		}

		if (pathIsAnArrayPath){
			return path.getPathString();
		}
		return originalPath;
	}

	public boolean isInArrayEmpty() {
		return inArrayList.isEmpty();
	}

	public boolean isOutArrayEmpty() {
		return outArrayList.isEmpty();
	}

	public LinkedList<WmPathItem> getInArrayList(){
		return inArrayList;
	}

	public LinkedList<WmPathItem> getOutArrayList(){
		return outArrayList;
	}
}
