package com.talrero.sc.security.keystoreaccessor.api;

import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.passman.PasswordManager;

/**
 * Creates the helpers through which configured stores are opened.
 */
public class HelperFactory {

	private HelperFactory() {
	}

	/**
	 * Opens every store of the configuration, taking the passwords from the given manager.
	 * @throws KeyStoreAccessorException when a store cannot be opened
	 */
	public static KeyStoresHelper getKeyStoresHelper(SecurityConfigParams params, PasswordManager pm) {
		// Every store is opened here, at once, and one store that fails stops the helper from
		// being built.
		return new KeyStoresHelper(params, pm);
	}
}
