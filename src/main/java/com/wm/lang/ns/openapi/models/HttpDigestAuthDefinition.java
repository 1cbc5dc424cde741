/*
 * HTTP digest security scheme; the name constructor fixes the scheme to "digest", while the IData
 * constructor keeps the schemeName stored in the data.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;

public class HttpDigestAuthDefinition extends HttpDefinition {

	private static final long serialVersionUID = 1L;
	public static final String DIGEST_SCHEME="digest";
	
	public HttpDigestAuthDefinition(String name, String description) {
		super(name,description, DIGEST_SCHEME);
	}

	public HttpDigestAuthDefinition(IData iData) {
		this.setFromData(iData);
	}
	


}
