/*
 * Describes an OAuth2 security scheme whose only extra state is an OAuthFlows object, stored in
 * IData under the oauthflows key. Reading lets the base definition load its fields first and then
 * delegates to OAuthFlows.createOauthFlows. Writing adds the flows to the base definition's IData.
 */
package com.wm.lang.ns.openapi.models;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.rsd.AbstractSecuritySchemeDefinition;

public class OpenApiOAuth2Definition extends AbstractSecuritySchemeDefinition {

	

	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_KEY_TYPE = "oauth2";
	public static final String KEY_OAUTH_FLOWS = "oauthflows";
	private OAuthFlows oauthflows = new OAuthFlows();

	public OpenApiOAuth2Definition(String type, String name, String description, OAuthFlows oauthflows) {
		super(DEFAULT_KEY_TYPE, name, description);
		this.oauthflows = oauthflows;
	}

	public OpenApiOAuth2Definition(IData data) {
		setFromData(data);
	}

	@Override
	public void setFromData(IData iData) {
		super.setFromData(iData);
		IDataMap datamap = new IDataMap(iData);
		IData oauthflowsData = datamap.getAsIData(KEY_OAUTH_FLOWS);		
		// If getAsIData yields null, createOauthFlows returns an empty OAuthFlows, so the field is
		// not left null.
		oauthflows = OAuthFlows.createOauthFlows(oauthflowsData);
	}

	@Override
	public IData getAsData() {
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		cursor.insertAfter(KEY_OAUTH_FLOWS, oauthflows.getIData());		
		cursor.destroy();
		return iData;
	}

	/**
	 * @return the oauthflows
	 */
	public OAuthFlows getOauthflows() {
		return oauthflows;
	}

	/**
	 * @param oauthflows the oauthflows to set
	 */
	public void setOauthflows(OAuthFlows oauthflows) {
		this.oauthflows = oauthflows;
	}
	
}
