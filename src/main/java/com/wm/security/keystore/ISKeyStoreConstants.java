/*
 * String names for the fields of keystore and truststore records and related request parameters.
 * Interface fields are implicitly public, static and final. The interface declares no methods, so
 * a class can implement it just to use these names unqualified.
 */
package com.wm.security.keystore;

public interface ISKeyStoreConstants
{
	public static final String KEY_STORE_NAME="keyStoreName";
	
	public static final String KEY_STORE_DESCRIPTION="keyStoreDescription";
	
	public static final String KEY_STORE_TYPE="keyStoreType";
	
	public static final String KEY_STORE_LOCATION="keyStoreLocation";
	
	public static final String KEY_STORE_PROVIDER="keyStoreProvider";
	
	public static final String KEY_STORE_PROVIDER_CLASS="keyStoreProviderClass";
	
	public static final String KEY_STORE_PASSWORD="keyStorePassword";
	
	/**
	 * Keystore and truststore password handles use different prefixes.
	 */
	public static final String KEY_STORE_PASSWORD_HANDLE_PREFIX = "wm.security.keystore.";
	
	public static final String KEY_TRUSTSTORE_PASSWORD_HANDLE_PREFIX = "wm.security.truststore.";
	
	public static final String KEY_STORE_CONFIGURED_KEY_ALIASES="configuredKeyAliases"; 
	
	public static final String KEY_STORE_NON_CONFIGURED_KEY_ALIASES="nonConfiguredKeyAliases";
	
	public static final String KEY_STORE_CERT_ALIASES="certficateAliases";
	
	public static final String KEY_STORE_KEY_ALIASES="keyAliases"; 
	
	public static final String KEY_STORE_ALL_ALIASES="allAliases";
	
	public static final String KEY_STORE_KEY_PASSWORDS="keyPasswords"; 

	public static final String KEY_STORE_KEY_ALIASES_AND_PASSWORDS="keyAliasesAndKeyPasswords";
	
	public static final String KEY_STORE_UNCHANGED_KEY_ALIASES="unchangedKeyAliases";

	public static final String KEY_STORE_PASSWD_CHANGED="keyStorePasswordChanged";
	
	/**
	 * Fully qualified name of ISKeyStoreBundle, the class that ISKeyStoreAccessorUtil passes when
	 * it builds ServerException messages.
	 */
	public static final String KEY_STORE_BUNDLE="com.wm.security.keystore.resources.ISKeyStoreBundle";

	public static final String KEY_STORE_IS_HSM="isHsm";
	
	public static final String KEY_STORE_ACL="acl";
	
	public static final String KEY_STORE_ERROR="errorMessage";
	
	public static final String KEY_STORE_LOADED="isLoaded";
	
	public static final String KEY_NULL_KS_PASSWORD="nullKSPassword";
	
	public static final String KEY_HANDLE = "handle";
	
	public static final String KEY_KEY_ALIAS = "keyAlias";
	
	public static final String KEY_NULL_PASSWORD = "nullPassword";
	
	public static final String ILIVE_TENANT_PACKAGE = "iLiveTenantPackage";
	
	public static final String KEY_KEYSTORE = "keyStore";
	
	/**
	 * Private-key aliases and their passwords are passed under separate keys, with a third key for
	 * confirmation entries.
	 */
	public static final String KEY_ALIASES = "pkAliases";
	
	public static final String KEY_PASSWORDS = "pkPasswords";
	
	/**
	 * Key for re-entered private-key passwords, paired with KEY_PASSWORDS.
	 */
	public static final String KEY_CONFIRM_PASSWDS = "re_pkPasswords";
	
	public static final String KEY_SECONDARY_TS = "secondaryTS";

}
