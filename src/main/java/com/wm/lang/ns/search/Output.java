/*
 * DocBody subtype marking output, whose toString gives "Output".
 */
package com.wm.lang.ns.search;

public class Output extends DocBody {

	@Override
	public String toString() {
		return "Output";
	}
	
}
