package com.talrero.sc.security.keystoreaccessor.api.config;

/**
 * Configuration of one key store: a trust store configuration plus the key aliases that may be
 * used, each with the handle under which its key password is kept.
 */
public class KeyStoreConfig extends TrustStoreConfig {

	/**
	 * Aliases and handles are paired index by index, as in TrustStoreConfig.
	 */
	public KeyStoreConfig(String name, String location, String type, String passwordHandle,
			String description, String providerName, String[] keyAliasNames, String[] keyAliasHandles) {
		super(name, location, type, passwordHandle, description, providerName, keyAliasNames, keyAliasHandles);
	}

	/**
	 * Adds a key alias, or gives an existing one a new password handle.
	 */
	public void addAliasHandle(String keyAlias, String passwordHandle) {
		// Writes to the map inherited from TrustStoreConfig. A replaced alias keeps its first
		// position in the order.
		aliasHandles.put(keyAlias, passwordHandle);
	}

	/**
	 * Returns a new array of the configured key aliases, in the order they were added.
	 */
	public String[] getKeyAliasNames() {
		return aliasHandles.keySet().toArray(new String[0]);
	}

	/**
	 * Returns the password handle of a configured key alias, or null for an unknown alias.
	 */
	public String lookupAliasHandle(String keyAlias) {
		return aliasHandles.get(keyAlias);
	}
}
