/*
 * Holds one OAuth flow's authorization, token and refresh URLs and its scopes. It converts to
 * IData with getAsData and is built from IData through createFlow, since setFromData does nothing.
 * getAsData writes the three URLs under fixed keys and nests the scopes as an IData mapping each
 * scope name to its description. FlowValidator reads these values to check each flow type.
 */
package com.wm.lang.ns.openapi.models;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.rsd.Scopes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the information for the OAuth flow types
 * <p>The <code>OAuthFlow</code> object will hold information about authorization URL 
 * and token URL. It also has <code>Scopes</code>.</p>
 * 
 */
public class OAuthFlow extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String authorizationUrl;

	private String tokenUrl;

	private String refreshUrl;

	/**
	 * Starts as an empty list for the no-arg constructor; the four-argument constructor replaces
	 * it with whatever list is passed, possibly null.
	 */
	private List<Scopes> scopeList = new ArrayList<Scopes>();

	public static final String KEY_AUTHORIZATIONURL = "authorizationUrl";

	public static final String KEY_TOKENURL = "tokenUrl";

	public static final String KEY_REFRESHURL = "refreshUrl";

	public static final String KEY_SCOPES = "scopes";


	/**
	 * Constructor for OAuth flow
	 */
	public OAuthFlow(String authorizationUrl, String tokenUrl,
					 String refreshUrl, List<Scopes> scopes) {
		this.authorizationUrl = authorizationUrl;
		this.tokenUrl = tokenUrl;
		this.scopeList = scopes;
		this.refreshUrl = refreshUrl;
	}

	/**
	 * Converts to IData
	 */
	@Override
	public IData getAsData() {
		IData idata = super.getAsData();
		IDataCursor cursor = idata.getCursor();
		cursor.insertAfter(KEY_AUTHORIZATIONURL, authorizationUrl);
		cursor.insertAfter(KEY_TOKENURL, tokenUrl);
		cursor.insertAfter(KEY_REFRESHURL, refreshUrl);

		IData scopesData = IDataFactory.create();
		IDataCursor cursor1 = scopesData.getCursor();

		// The scope list must be non-null here; each scope adds one name-to-description entry,
		// e.g. scope read with description "Read access" becomes read -> Read access.
		scopeList.forEach(e -> cursor1.insertAfter(e.getName(), e.getDescription()));

		cursor.insertAfter(KEY_SCOPES, scopesData);

		cursor.destroy();

		return idata;
	}

	public String getAuthorizationUrl() {
		return authorizationUrl;
	}

	public void setAuthorizationUrl(String authorizationUrl) {
		this.authorizationUrl = authorizationUrl;
	}

	public String getTokenUrl() {
		return tokenUrl;
	}

	public void setTokenUrl(String tokenUrl) {
		this.tokenUrl = tokenUrl;
	}

	public String getRefreshUrl() {
		return refreshUrl;
	}

	public void setRefreshUrl(String refreshUrl) {
		this.refreshUrl = refreshUrl;
	}

	/**
	 * Fluent variant of setRefreshUrl that returns this for chaining.
	 */
	public OAuthFlow refreshUrl(String refreshUrl) {
		this.refreshUrl = refreshUrl;
		return this;
	}

	public List<Scopes> getScopesList() {
		return scopeList;
	}

	public void setScopesList(List<Scopes> scopeList) {
		this.scopeList = scopeList;
	}

	/**
	 * Blank constructor
	 */
	public OAuthFlow() {

	}

	/**
	 * Does nothing; flows are built from IData with createFlow.
	 */
	@Override
	public void setFromData(IData securityIdata) {

	}

	/**
	 * Builds a new flow rather than filling this one; the URLs come from getAsNonEmptyString and
	 * the extensions from the nested extensions IData.
	 */
	public OAuthFlow createFlow(IData securityIdata) {
		OAuthFlow oauthflow = new OAuthFlow();

		IDataMap wrapperInput = new IDataMap(securityIdata);
		IData scopeData = wrapperInput.getAsIData(KEY_SCOPES);
		String scopeKeys[] = ValuesEmulator.getKeys(scopeData);
		oauthflow.setAuthorizationUrl(wrapperInput.getAsNonEmptyString(KEY_AUTHORIZATIONURL));
		oauthflow.setTokenUrl(wrapperInput.getAsNonEmptyString(KEY_TOKENURL));
		oauthflow.setRefreshUrl(wrapperInput.getAsNonEmptyString(KEY_REFRESHURL));
		for (String key : scopeKeys) {
			String desVal = ValuesEmulator.getString(scopeData, key);
			// A null or whitespace-only description is stored as an empty string, so every key in
			// the scopes IData yields a Scopes entry.
			if (desVal == null || desVal.trim().isEmpty())
				desVal = "";
			Scopes scopestemp = new Scopes(key, desVal);
			scopeList.add(scopestemp);
		}// end of for

		oauthflow.setScopesList(scopeList);

		oauthflow.setExtentions(
				BaseModel.buildExtensionsMapFromIData(
						IDataUtil.getIData(securityIdata.getCursor(), "extensions")
				));

		return oauthflow;
	}

}
