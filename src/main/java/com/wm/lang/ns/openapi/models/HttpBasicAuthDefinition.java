/*
 * HTTP basic security scheme: the name constructor fixes the scheme to "basic", while the IData
 * constructor keeps whatever schemeName the data holds.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;

public class HttpBasicAuthDefinition extends HttpDefinition {

	private static final long serialVersionUID = 1L;
	public static final String BASIC_SCHEME="basic";
	
	public HttpBasicAuthDefinition(String name, String decription) {
		super(name, decription, BASIC_SCHEME);
	}
	
	
	public HttpBasicAuthDefinition(IData iData) {
		this.setFromData(iData);
	}


	

}
