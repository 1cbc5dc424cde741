/*
 * String keys and values for the CSRF guard: the IData field names that CSRFGuardConfig reads and
 * writes, the two denial actions, HTTP header names and event labels. Changing a field-name value
 * changes where stored settings are looked up, so data saved under the old name would no longer be
 * read.
 */
package com.wm.security.csrf;

public class CSRFGuardConstants
{
	
	public static final String CONFIG_FILENAME 			= "csrfguard.cnf";

	public static final String CONFIG_DIR 				= "config"; 

	public static final String TOKEN_NAME_IDENTIFIER 	= "TOKEN_NAME";

	public static final String TOKEN_VALUE_IDENTIFIER 	= "TOKEN_VALUE";

	/**
	 * Key for the config's enabled flag, distinct from IS_GUARD_ENABLED.
	 */
	public static final String STATUS_IDENTIFIER 		= "isEnabled";

	public static final String IS_GUARD_ENABLED 		= "isGuardEnabled";

	public static final String EXCLUDED_USER_AGENTS 	= "excludedUserAgents";

	public static final String SUCCESS 					= "Success";

	public static final String MESSAGE 					= "message";

	public static final String STATUS 					= "status";

	public static final String CSRF_TOKEN 				= "secureCSRFToken";
	
	public static final String CSRF_TOKEN_HEADER 		= "X-CSRF-TOKEN";

	public static final String USER_AGENT 				= "userAgent";

	public static final String UNPROTECTED_URLS 		= "unprotectedURLs";

	public static final String LANDING_PAGES 			= "landingPages";

	public static final String DENIAL_ACTION 			= "denialAction";

	/**
	 * Default denial action; CSRFGuardConfig falls back to it for any stored value other than
	 * REDIRECT.
	 */
	public static final String ACTION_ERROR 			= "ERROR"; 

	public static final String ACTION_REDIRECT 			= "REDIRECT";	
	
	public static final String X_REQUESTED_WITH 		= "X-Requested-With";
	
	public static final String AJAX_REQUEST 			= "ajaxRequest";
	
	public static final String EVT_SUCCESS 				= "SUCCESS";
	
	public static final String EVT_FAILURE 				= "FAILURE";
	
	public static final String  SECURITY_EVENT_TYPE		= "CSRFGUARD";
	
}
