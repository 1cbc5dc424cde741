/*
 * DocBody subtype for a flow body, labelled "FlowBody".
 */
package com.wm.lang.ns.search;

public class FlowBody extends DocBody {

	@Override
	public String toString() {
		return "FlowBody";
	}
}
