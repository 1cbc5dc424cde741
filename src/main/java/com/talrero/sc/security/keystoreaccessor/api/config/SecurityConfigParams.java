package com.talrero.sc.security.keystoreaccessor.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named key store and trust store configurations of one security configuration document.
 * Names keep the order in which the configurations were added.
 */
public class SecurityConfigParams {

	private final Map<String, KeyStoreConfig> keyStores = new LinkedHashMap<String, KeyStoreConfig>();
	private final Map<String, TrustStoreConfig> trustStores = new LinkedHashMap<String, TrustStoreConfig>();

	/**
	 * Key store and trust store names are kept apart, so the same name may be used once in each.
	 */
	public void addKeyStoreConfig(String name, KeyStoreConfig config) {
		// A name added again replaces the earlier configuration but keeps its first position.
		keyStores.put(name, config);
	}

	public void addTrustStoreConfig(String name, TrustStoreConfig config) {
		trustStores.put(name, config);
	}

	public KeyStoreConfig getKeyStoreConfig(String name) {
		return keyStores.get(name);
	}

	public TrustStoreConfig getTrustStoreConfig(String name) {
		return trustStores.get(name);
	}

	public String[] listKeyStoreConfigNames() {
		// Returns a new array, so changing it leaves the configuration unchanged.
		return keyStores.keySet().toArray(new String[0]);
	}

	public String[] listTrustStoreConfigNames() {
		return trustStores.keySet().toArray(new String[0]);
	}
}
