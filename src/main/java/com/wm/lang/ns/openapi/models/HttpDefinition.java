/*
 * Base for HTTP security schemes: it passes the fixed type "http", with name and description, to
 * AbstractSecuritySchemeDefinition and adds one schemeName value stored under the schemeName key.
 * Subclasses' IData constructors go through the package-private no-arg constructor and then
 * setFromData, which fills the inherited fields before schemeName. getAsData appends schemeName
 * after the inherited entries.
 */
package com.wm.lang.ns.openapi.models;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.rsd.AbstractSecuritySchemeDefinition;

/*
 * Abstract class to represent http scheme definition
 * Inherits from AbstractSecuritySchemeDefinition
 */
public abstract class HttpDefinition extends AbstractSecuritySchemeDefinition {

	private static final long serialVersionUID = 1L;
	public static final String KEY_SCHEME="schemeName";
	public static final String HTTP_TYPE="http";

	public String getSchemeName() {
		return schemeName;
	}

	protected String schemeName;

	HttpDefinition() {
		
	}

	/**
	 * Http definition constructor
	 * @param name - http scheme
	 * @param decription - description of security
	 * @param schemename - schemename
	 */
	public HttpDefinition(String name, String decription, String schemename) {
		super(HTTP_TYPE, name, decription);
		this.schemeName = schemename;
	}
	
	@Override
	public void setFromData(IData iData) {
		super.setFromData(iData);
		IDataMap idataWapper = new IDataMap(iData);
		this.schemeName = idataWapper.getAsString(KEY_SCHEME);

	}
	

	@Override
	public IData getAsData() {
		IData idata = super.getAsData();
		IDataCursor cursor = idata.getCursor();
		cursor.insertAfter(KEY_SCHEME, this.schemeName);
		cursor.destroy();
		return idata;
	}

	/**
	 * Represents the scheme types of HTTP
	 */
	public static enum TYPE {
		
		
		BASIC("basic"), BEARER("bearer"), DIGEST("digest");

		private String schemeType;

		TYPE(String type) {
			this.schemeType = type;
		}

		@Override
		public String toString() {
			return schemeType;
		}

		/**
		 * Matches the constant name, not the scheme text, ignoring case: "Bearer" and "BEARER"
		 * both give BEARER, while null or "token" matches nothing and yields null.
		 */
		public static TYPE value(String name) {
			TYPE[] vals = values();
			for (TYPE v : vals) {
				if (v.name().equalsIgnoreCase(name))
					return v;
			}
			return null;
		}

	}


}
