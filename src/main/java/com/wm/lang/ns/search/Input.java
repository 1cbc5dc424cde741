/*
 * DocBody subtype marking input, whose toString gives "Input".
 */
package com.wm.lang.ns.search;

public class Input extends DocBody {

	@Override
	public String toString() {
		return "Input";
	}

}
