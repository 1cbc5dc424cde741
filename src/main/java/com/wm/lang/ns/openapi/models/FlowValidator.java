/*
 * Checks the URLs and scopes an OAuthFlow must carry for each OAuth flow type, and raises a
 * ServiceException from RESTV2Bundle at the first check that fails. Implicit and
 * authorization-code flows need a non-empty, valid authorization URL. Authorization-code,
 * client-credentials and password flows need a non-empty, valid token URL, checked in
 * validateTokenAndScope. The implicit flow also needs at least one scope. Errors go through
 * sneakyThrow, so the public methods declare no checked exception yet still throw ServiceException
 * to their callers.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.lang.ns.openapi.ValidationUtil;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.lang.ns.rsd.Scopes;

import java.util.List;

import org.apache.logging.log4j.util.Strings;

/**
 * It holds utility methods for validation segregation
 * 
 */

/*sneakyThrow throws a checked exception without the caller having to declare or handle it*/
public final class FlowValidator {
	private FlowValidator() {
		
	}
	
	/**
	 * At call sites T is inferred as RuntimeException, so the compiler asks for no throws clause;
	 * the cast is erased at run time, so the given throwable is thrown unchanged, checked or not.
	 */
	public static <T extends Throwable> void sneakyThrow( Throwable e ) throws T { throw (T)e; }

	public static void validateImplicit(OAuthFlow implicit) {
		String authorizationUrl=implicit.getAuthorizationUrl();
		// Emptiness is tested before the URL check so a null URL never reaches validateURL and a
		// missing URL gets key 53 rather than 103; a blank string such as " " is not empty here
		// and falls through to the URL check.
		if (Strings.isEmpty(authorizationUrl))
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "53", null));
		if (! ValidationUtil.validateURL(authorizationUrl))
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "103", null, new Object[]{authorizationUrl}));
		List<Scopes> scopeList=implicit.getScopesList();
		if (scopeList==null || scopeList.isEmpty())
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "44", null));
	}

	public static void validateClientCredentials(OAuthFlow clientCredentials) {

		validateTokenAndScope(clientCredentials.getTokenUrl(), clientCredentials.getScopesList());
	}

	public static void validatePassword(OAuthFlow password) {
		validateTokenAndScope(password.getTokenUrl(), password.getScopesList());

	}
	
	public static void validateCode(OAuthFlow authorizationCode) {
		String authorizationUrl=authorizationCode.getAuthorizationUrl();
		if (Strings.isEmpty(authorizationUrl))
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "53", null));
		if (! ValidationUtil.validateURL(authorizationUrl))
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "103", null, new Object[]{authorizationUrl}));
		validateTokenAndScope(authorizationCode.getTokenUrl(), authorizationCode.getScopesList());
	}
	
	private static void validateTokenAndScope(String tokenUrl, List<Scopes> scopeList) {
		if (Strings.isEmpty(tokenUrl))
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "52", null));
		if (! ValidationUtil.validateURL(tokenUrl))
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "104", null, new Object[]{tokenUrl}));
		
	}

}
