/*
 * HTTP bearer security scheme that adds an optional bearerFormat to the fields HttpDefinition
 * keeps, reading and writing it under the bearerFormat key after the base fields are handled.
 */
package com.wm.lang.ns.openapi.models;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

public class HttpBearerDefinition extends HttpDefinition {

	private static final long serialVersionUID = 1L;
	public static final String BEARER_SCHEME = "bearer";
	public static final String BEARER_FORMAT_KEY = "bearerFormat";
	private String bearerFormat;

	/**
	 * Parameter order is name, bearerFormat, description, which differs from the super
	 * constructor's name, description, scheme.
	 */
	public HttpBearerDefinition(String name, String bearerFormat, String description) {
		super(name, description, BEARER_SCHEME);
		this.bearerFormat = bearerFormat;
	}

	public HttpBearerDefinition(IData iData) {
		this.setFromData(iData);
	}


	@Override
	public void setFromData(IData iData) {
		// Base fields load first; bearerFormat is then read from the same IData.
		super.setFromData(iData);
		IDataMap idataMap = new IDataMap(iData);
		this.bearerFormat = idataMap.getAsString(BEARER_FORMAT_KEY);
	}

	@Override
	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		cursor.insertAfter(BEARER_FORMAT_KEY, this.bearerFormat);
		cursor.destroy();
		return iData;
	}


	public String getBearerFormat() {
		return bearerFormat;
	}

	public void setBearerFormat(String bearerFormat) {
		this.bearerFormat = bearerFormat;
	}

}
