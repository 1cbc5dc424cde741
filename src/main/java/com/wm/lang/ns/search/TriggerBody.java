/*
 * LocationType subclass whose only addition is the string form "TriggerBody".
 */
package com.wm.lang.ns.search;

public class TriggerBody extends LocationType {

	@Override
	public String toString(){
		return "TriggerBody";
	}
}
