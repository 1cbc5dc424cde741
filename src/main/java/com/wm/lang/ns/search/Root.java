/*
 * Location type for the root, identified by toString as "Root".
 */
package com.wm.lang.ns.search;

public class Root extends LocationType {

	@Override
	public String toString() {
		return "Root";
	}
}
