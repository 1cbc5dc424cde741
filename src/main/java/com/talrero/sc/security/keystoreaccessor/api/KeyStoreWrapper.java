package com.talrero.sc.security.keystoreaccessor.api;

import com.talrero.sc.WmSecureString;
import com.talrero.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.talrero.sc.security.passman.PasswordManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Collections;

/**
 * One opened key store or trust store together with its configuration. Passwords are not held
 * here; they are read from the password manager by handle each time they are asked for.
 */
public class KeyStoreWrapper {

	private final TrustStoreConfig config;
	private final KeyStore keyStore;
	private final PasswordManager passwordManager;

	/**
	 * Created within this package, by KeyStoresHelper once the store has loaded. The manager is
	 * kept so passwords are read afresh on each call.
	 */
	KeyStoreWrapper(TrustStoreConfig config, KeyStore keyStore, PasswordManager passwordManager) {
		this.config = config;
		this.keyStore = keyStore;
		this.passwordManager = passwordManager;
	}

	public TrustStoreConfig getConfig() {
		return config;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * Returns every alias of the store, key and certificate entries alike.
	 */
	public String[] getAliases() {
		try {
			// Collections.list copies the enumeration, so the array is a snapshot of the aliases
			// at the time of the call.
			return Collections.list(keyStore.aliases()).toArray(new String[0]);
		} catch (KeyStoreException e) {
			throw new KeyStoreAccessorException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the store password, or null when none is kept under the configured handle.
	 */
	public WmSecureString getPassword() {
		String handle = config.getPasswordHandle();
		// Each call returns a new copy from the manager, which the caller may erase without harm
		// to the stored password.
		return handle == null ? null : passwordManager.retrievePassword(handle);
	}

	/**
	 * Returns the configured provider name, or else the name of the provider that opened the store.
	 */
	public String getProviderName() {
		String name = config.getKeyStoreProviderName();
		// The configured name is returned even when that provider is not installed and the store
		// was opened by a default provider.
		return name != null ? name : keyStore.getProvider().getName();
	}

	/**
	 * Returns the password of a configured key alias.
	 * @throws KeyStoreAccessorException when the alias is not configured or has no stored password
	 */
	public WmSecureString lookupAliasPassword(String keyAlias) {
		// Only a KeyStoreConfig yields alias handles here, so for a trust store every alias is
		// reported as not configured.
		String handle = config instanceof KeyStoreConfig ? ((KeyStoreConfig) config).lookupAliasHandle(keyAlias) : null;
		if (handle == null)
			throw new KeyStoreAccessorException("Key alias " + keyAlias + " is not configured in store " + config.getName());
		WmSecureString pw = passwordManager.retrievePassword(handle);
		// A handle with no stored password is an error here, unlike getPassword, which returns
		// null.
		if (pw == null)
			throw new KeyStoreAccessorException("No password is stored for key alias " + keyAlias + " of store "
					+ config.getName());
		return pw;
	}
}
