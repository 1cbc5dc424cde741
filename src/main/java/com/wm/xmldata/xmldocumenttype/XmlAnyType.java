/*
 * Builds an unnamed, workspace-configured field of type 3 with role 1 to stand for an any-type.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;

public class XmlAnyType implements XmlType {

	XmlDataWorkspace ws;

	public XmlAnyType(XmlDataWorkspace ws) {
		this.ws = ws;
	}

	public NSField getField() {
		NSField result = new NSField(ws.getNs(), "",3,0);

		result.setRole((byte) 1);    
		ws.setProps(result);
		return result;
	}
}
