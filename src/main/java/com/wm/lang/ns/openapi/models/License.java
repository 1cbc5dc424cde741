/*
 * Holds an API license's name and optional URL and converts them to and from IData under the name
 * and url keys. The field constructors require a name and throw a ServiceException with key 101
 * and argument "License" when it is null. The IData constructor reads both values without that
 * check.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;

/**
 * License information for the exposed API.
 *
 */
public class License extends BaseModel {

	public static final String KEY = "license";
	private static final String NAME_KEY = "name";
	private static final String URL_KEY = "url";

	private String name = null;
	private String url = null;
	
	public License(String name) throws ServiceException {		
		this(name, null);		
	}
	
	public License(String name, String url) throws ServiceException {		
		if(name == null)
			throw new ServiceException(RESTV2Bundle.class, "101", null, new Object[]{"License"});
		this.name = name;
		this.url = url;
	}
	
	/**
	 * Constructor taking an IData
	 */
	public License(IData iData) {
		this.setFromData(iData);
	}
	
	/**
	 * For doing reverse transformation - converting License pojo into IData
	 */
	public IData getAsData(){
		// Both keys are written even when null, after the base model's entries.
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		cursor.insertAfter(NAME_KEY, this.name);
		cursor.insertAfter(URL_KEY, this.url);
		return iData;
	}

	/**
	 * Null input is ignored; otherwise name and url are both reassigned from the data on every
	 * call.
	 */
	public void setFromData(IData iData) {
		if(iData == null)
			return;
		super.setFromData(iData);
		this.name = IDataUtil.getString(iData.getCursor(), NAME_KEY);
		this.url = IDataUtil.getString(iData.getCursor(), URL_KEY);
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
