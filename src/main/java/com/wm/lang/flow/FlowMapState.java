/*
 * Mutable holder for stepping through maps: the index of the next map, a step-map flag, a supermap
 * path and a next-iteration flag. It has no logic of its own and starts at 0, false, null and
 * false.
 */
package com.wm.lang.flow;

public class FlowMapState {

	private int nextMap = 0;
	private boolean stepMap = false;
	private String[] supermapPath = null;
	private boolean isNextIteration = false;
	
	public int getNextMap() {
		return nextMap;
	}
	public void setNextMap(int nextMap) {
		this.nextMap = nextMap;
	}
	public boolean isStepMap() {
		return stepMap;
	}
	public void setStepMap(boolean stepMap) {
		this.stepMap = stepMap;
	}
	public String[] getSupermapPath() {
		return supermapPath;
	}
	public void setSupermapPath(String[] supermapPath) {
		this.supermapPath = supermapPath;
	}
	public boolean isNextIteration() {
		return isNextIteration;
	}
	public void setNextIteration(boolean isNextIteration) {
		this.isNextIteration = isNextIteration;
	}
	
}
