package com.wm.security;

import com.talrero.sc.security.passman.PasswordManager;
import com.talrero.sc.security.passman.PasswordManagerFactory;

/**
 * The store of passwords this process uses for outbound connections, among them the key store,
 * trust store and key alias passwords. It is the shared component password manager.
 */
public class OutboundPasswordStore {

	private OutboundPasswordStore() {
	}

	public static PasswordManager getSCPasswordManager() {
		return PasswordManagerFactory.getSharedComponentPasswordManager();
	}
}
