/*
 * Describes an OpenID Connect security scheme that adds one connect URL to the base
 * security-scheme definition. The two value constructors check the URL with ValidationUtil before
 * storing it and raise a ServiceException through sneakyThrow when the check fails. The IData
 * constructor and the setter store the value without that check. The URL is read from and written
 * to IData under the KEY_CONNECT_URL key.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.openapi.ValidationUtil;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.lang.ns.rsd.AbstractSecuritySchemeDefinition;

public class OpenIDDefinition extends AbstractSecuritySchemeDefinition {
	private static final long serialVersionUID = 168784241922960543L;

	 public static final String KEY_TYPE = "openId";
	 private static final String KEY_CONNECT_URL = "in";

	 protected String openIdConnectURL;

	/**
	 * The cast to T is unchecked and erased at runtime, so a checked exception such as
	 * ServiceException can be thrown from constructors that do not declare it.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> void sneakyThrow(
				Throwable t) throws T {
			throw (T) t;
		}
	
	public OpenIDDefinition(String name, String openIdConnectURL) { 
		
		super(KEY_TYPE, name);
		 
			if(!ValidationUtil.validateURL(openIdConnectURL))
				sneakyThrow(new ServiceException(RESTV2Bundle.class, "43",null,new Object[] { openIdConnectURL}));
				// Reached only when validation passes, since sneakyThrow never returns normally.
				this.openIdConnectURL = openIdConnectURL;
	}

	public OpenIDDefinition(String name, String openIdConnectURL, String description) {  
		super(KEY_TYPE, name, description);
			if(!ValidationUtil.validateURL(openIdConnectURL))
				sneakyThrow(new ServiceException(RESTV2Bundle.class, "43",null,new Object[] { openIdConnectURL}));
			this.openIdConnectURL = openIdConnectURL;
	}

	public OpenIDDefinition(IData data) {
		setFromData(data);
	}

	@Override
	public void setFromData(IData data) {
		super.setFromData(data);
		openIdConnectURL = IDataUtil.getString(data.getCursor(), KEY_CONNECT_URL);
	}

	@Override
	public IData getAsData() {
		IData iData = super.getAsData();
		IDataUtil.put(iData.getCursor(), KEY_CONNECT_URL, openIdConnectURL);
		return iData;
	}

	/**
	 * 
	 * @return Open Id Connect URL of type string
	 */
	public String getOpenIdConnectURL() {
		return openIdConnectURL;
	}

	/**
	 * 
	 * @param openIdConnectURL Open Id Connect URL of type string
	 */
	public void setOpenIdConnectURL(String openIdConnectURL) {
		this.openIdConnectURL = openIdConnectURL;
	}

}
