package com.talrero.sc.security.keystoreaccessor.api;

import com.talrero.sc.WmSecureString;
import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.talrero.sc.security.passman.PasswordManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens every store of a security configuration with the JDK's KeyStore, reading each store
 * password from the password manager by its handle, and hands out the opened stores by name.
 * A store without a location (a hardware store) is loaded from its provider with no stream.
 */
public class KeyStoresHelper {

	/**
	 * Both maps keep configuration order, and listAllStoreNames reports it.
	 */
	private final Map<String, KeyStoreWrapper> keyStores = new LinkedHashMap<String, KeyStoreWrapper>();
	private final Map<String, KeyStoreWrapper> trustStores = new LinkedHashMap<String, KeyStoreWrapper>();

	/**
	 * @throws KeyStoreAccessorException for the first store that cannot be opened, with the
	 * cause that the JDK gave
	 */
	KeyStoresHelper(SecurityConfigParams params, PasswordManager pm) {
		// Key stores are opened before trust stores. The first failure ends construction and no
		// helper is returned.
		for (String name : params.listKeyStoreConfigNames())
			keyStores.put(name, open(params.getKeyStoreConfig(name), pm));
		for (String name : params.listTrustStoreConfigNames())
			trustStores.put(name, open(params.getTrustStoreConfig(name), pm));
	}

	private static KeyStoreWrapper open(TrustStoreConfig cfg, PasswordManager pm) {
		try {
			// A null or blank type falls back to the JDK default type; for example " JKS " is
			// trimmed to "JKS".
			String type = cfg.getType() == null || cfg.getType().trim().isEmpty() ? KeyStore.getDefaultType() : cfg.getType().trim();
			String provider = cfg.getKeyStoreProviderName();
			// A named provider that is not installed is passed over rather than failing, and the
			// store comes from any provider of the type.
			KeyStore ks = provider != null && Security.getProvider(provider) != null
					? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
			WmSecureString pw = cfg.getPasswordHandle() == null ? null : pm.retrievePassword(cfg.getPasswordHandle());
			// With no handle, or no password stored under it, load receives a null password.
			char[] chars = pw == null ? null : pw.getChars();
			try {
				// A missing or blank location loads with no stream, as for a store kept by its
				// provider.
				if (cfg.getLocation() == null || cfg.getLocation().trim().isEmpty()) {
					ks.load(null, chars);
				} else {
					try (InputStream in = new FileInputStream(cfg.getLocation().trim())) {
						ks.load(in, chars);
					}
				}
			} finally {
				// The char copy and the manager's fresh copy are both wiped whether or not load
				// succeeded; the manager keeps its own.
				if (chars != null)
					java.util.Arrays.fill(chars, '\0');
				if (pw != null)
					pw.erase();
			}
			// The wrapper keeps the manager, not the password, and reads it again on demand.
			return new KeyStoreWrapper(cfg, ks, pm);
		} catch (Exception e) {
			// Every failure is wrapped with the store name: an unknown type or provider, a missing
			// file, or a load the password does not open.
			throw new KeyStoreAccessorException("Cannot open store " + cfg.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Names of all stores, key stores first.
	 */
	public String[] listAllStoreNames() {
		// Key store names come first, and a name used by both a key store and a trust store
		// appears twice.
		List<String> names = new ArrayList<String>(keyStores.keySet());
		names.addAll(trustStores.keySet());
		return names.toArray(new String[0]);
	}

	/**
	 * Returns the key store of that name, or null when the name is not a key store.
	 */
	public KeyStoreWrapper getKeyStoreWrapper(String name) {
		return keyStores.get(name);
	}

	/**
	 * Returns the trust store of that name, or null when the name is not a trust store.
	 */
	public KeyStoreWrapper getTrustStoreWrapper(String name) {
		return trustStores.get(name);
	}
}
