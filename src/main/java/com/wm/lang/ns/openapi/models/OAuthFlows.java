/*
 * Holds up to four optional OAuth flows (implicit, password, client credentials and authorization
 * code) and converts them to and from IData. createOauthFlows walks an IData document and builds
 * an OAuthFlow for each recognized key. It stores each one through the matching setter, so the
 * flow passes its FlowValidator check before it is kept. getAsData works the other way: it starts
 * from the base model's data and adds only the flows that are set.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.Serializable;

/**
 *
 * Allows configuration of the supported OAuth Flows.
 *
 */
public class OAuthFlows extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private OAuthFlow implicit;
	private OAuthFlow password;
	private OAuthFlow clientCredentials;
	private OAuthFlow authorizationCode;

	/**
	 * getAsData writes under these keys, and createOauthFlows matches incoming keys against them.
	 */
	public static final String KEY_IMPLICIT = "implicit";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_CLIENT = "clientCredentials";
	public static final String KEY_CODE = "authorizationCode";

	@Override
	public IData getAsData() {
		// Flow entries are added to the IData built by the base model, so base fields and flows
		// end up in one document.
		IData data = super.getAsData();
		IDataCursor cursor = data.getCursor();
		// A null flow is left out of the output, so reading the result back leaves that flow null.
		if (this.implicit != null)
			cursor.insertAfter(KEY_IMPLICIT, this.implicit.getIData());
		if (this.password != null)
			cursor.insertAfter(KEY_PASSWORD, this.password.getIData());
		if (this.clientCredentials != null)
			cursor.insertAfter(KEY_CLIENT, this.clientCredentials.getIData());
		if (this.authorizationCode != null)
			cursor.insertAfter(KEY_CODE, this.authorizationCode.getIData());
		cursor.destroy();
		return data;
	}

	@Override
	public void setFromData(IData data) {
		
	}

	/**
	 * This method creates OAuth Flow object using {@link IData}.
	 * 
	 * @param oauthFlows
	 * @return OAuthFlows
	 */
	public static OAuthFlows createOauthFlows(IData oauthFlows) {
		OAuthFlows flows = new OAuthFlows();
		IData securityIdata;
		OAuthFlow oauthFlow;

		// A null input yields an empty OAuthFlows rather than null.
		if (oauthFlows != null) {
			// Extensions are read separately here; the loop below also visits the extensions key
			// but no branch matches it.
			flows.setExtentions(BaseModel.buildExtensionsMapFromIData(IDataUtil.getIData(oauthFlows.getCursor(), "extensions")));
			IDataCursor cursor = oauthFlows.getCursor();
			while (cursor.next()) {
				oauthFlow = new OAuthFlow();
				String name = cursor.getKey();
				// The value is cast to IData before the key is checked, so every entry, recognized
				// or not, must hold an IData.
				securityIdata = (IData) cursor.getValue();
				// Unknown keys are ignored; if a key repeats, the last value wins because the
				// setter overwrites.
				if (name.equals(KEY_CLIENT)) {
					OAuthFlow client = oauthFlow.createFlow(securityIdata);
					flows.setClientCredentials(client);
				} else if (name.equals(KEY_CODE)) {
					OAuthFlow code = oauthFlow.createFlow(securityIdata);
					flows.setAuthorizationCode(code);
				} else if (name.equals(KEY_IMPLICIT)) {
					OAuthFlow implicit = oauthFlow.createFlow(securityIdata);
					flows.setImplicit(implicit);
				} else if (name.equals(KEY_PASSWORD)) {
					OAuthFlow password = oauthFlow.createFlow(securityIdata);
					flows.setPassword(password);
				}
			}
		}
		return flows;

	}

	/**
	 * @return the implicit
	 */
	public OAuthFlow getImplicit() {
		return implicit;
	}

	/**
	 * @param implicit the implicit to set
	 */
	public void setImplicit(OAuthFlow implicit) {
		// Validation runs only for a non-null flow, so passing null clears the field without a
		// check; the other three setters follow the same pattern.
		if(implicit != null) FlowValidator.validateImplicit(implicit);
		this.implicit = implicit;
	}

	/**
	 * @return the password
	 */
	public OAuthFlow getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(OAuthFlow password) {
		if(password != null) FlowValidator.validatePassword(password);
		this.password = password;
	}

	/**
	 * @return the clientCredentials
	 */
	public OAuthFlow getClientCredentials() {
		return clientCredentials;
	}

	/**
	 * @param clientCredentials the clientCredentials to set
	 */
	public void setClientCredentials(OAuthFlow clientCredentials) {
		if(clientCredentials != null) FlowValidator.validateClientCredentials(clientCredentials);
		this.clientCredentials = clientCredentials;
	}

	/**
	 * @return the authorizationCode
	 */
	public OAuthFlow getAuthorizationCode() {
		return authorizationCode;
	}

	/**
	 * @param authorizationCode the authorizationCode to set
	 */
	public void setAuthorizationCode(OAuthFlow authorizationCode) {
		if(authorizationCode != null) FlowValidator.validateCode(authorizationCode);
		this.authorizationCode = authorizationCode;
	}
}
