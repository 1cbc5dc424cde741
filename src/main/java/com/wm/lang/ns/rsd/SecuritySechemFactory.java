package com.wm.lang.ns.rsd;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.openapi.models.APIKeyDefinition;
import com.wm.lang.ns.openapi.models.HttpBasicAuthDefinition;
import com.wm.lang.ns.openapi.models.HttpBearerDefinition;
import com.wm.lang.ns.openapi.models.HttpDefinition;
import com.wm.lang.ns.openapi.models.HttpDigestAuthDefinition;
import com.wm.lang.ns.openapi.models.OpenApiOAuth2Definition;
import com.wm.lang.ns.openapi.models.OpenIDDefinition;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;

/**
 * FactoryClass to Fetch the security scheme objects of Service Descriptor.
 *
 */
public class SecuritySechemFactory {

	/**
	 * Throws the given exception without declaring it, even if it is checked.
	 */
	public static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
		// The unchecked cast is erased at runtime, so the original exception object propagates
		// unchanged even when it is checked.
		throw (T) e;
	}
	
	/**
	 * Returns null for an unrecognised type. A missing "type" key fails with a
	 * NullPointerException, because equals is called on the value.
	 */
	public static AbstractSecuritySchemeDefinition getScheme(IData securityIdata) {
		
		String type = IDataUtil.getString(securityIdata.getCursor(), "type");
		if (type.equals("oauth2")) {
			// We assume if 'oauthflows' key in securitySchemes.* section, then all properties under securitySchemes.* section are openapi3.0 properties
			if (IDataUtil.getIData(securityIdata.getCursor(), "oauthflows") != null) {
				return new OpenApiOAuth2Definition(securityIdata);
			} else {
				return new OAuth2Definition(securityIdata);
			}
		} else if (type.equals("basic")) {
			return new BasicAuthDefinition(securityIdata);
		} else if (type.equals("http")) {
			//check for http type of basic|bearer|digest
			String schemeName = IDataUtil.getString(securityIdata.getCursor(), "schemeName");
			HttpDefinition.TYPE schemeValue = HttpDefinition.TYPE.value(schemeName);
			if (schemeValue == null) {
				// This throws the checked ServiceException without declaring it, so control never
				// reaches the switch with a null value.
				sneakyThrow(new ServiceException(RESTV2Bundle.class, "105", null));
			}
			// Any enum constant other than BASIC, BEARER or DIGEST falls out of the switch and
			// ends in the null return.
			switch (schemeValue) {
				case BASIC:
					return new HttpBasicAuthDefinition(securityIdata);
				case BEARER:
					return new HttpBearerDefinition(securityIdata);
				case DIGEST:
					return new HttpDigestAuthDefinition(securityIdata);
			}
		} else if (type.equals("apiKey")) {
			return new APIKeyDefinition(securityIdata);
		} else if (type.equals("openId")) {
			return new OpenIDDefinition(securityIdata);
		}
		return null;

	}
	

}
