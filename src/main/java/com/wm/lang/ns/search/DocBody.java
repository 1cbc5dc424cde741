/*
 * Location type for a document body, labelled "DocBody".
 */
package com.wm.lang.ns.search;

public class DocBody extends LocationType {

    /**
     * Doc Body
     */
	public DocBody() {
		super();
	}

	@Override
	public String toString() {
		return "DocBody";
	}
}
