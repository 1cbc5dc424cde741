package com.talrero.sc.security.passman;

import java.io.File;

/**
 * Hands out the password manager shared by the security components of this process. When the
 * system property com.talrero.sc.config.configRoot names a directory, the passwords are kept
 * encrypted in passman/passwords.dat under it; otherwise they are kept in memory.
 */
public class PasswordManagerFactory {

	static final String CONFIG_ROOT_PROP = "com.talrero.sc.config.configRoot";

	private static PasswordManager shared;

	private PasswordManagerFactory() {
	}

	public static synchronized PasswordManager getSharedComponentPasswordManager() {
		// The first call fixes the store; later changes to the system property have no effect on
		// the shared manager.
		if (shared == null) {
			String root = System.getProperty(CONFIG_ROOT_PROP);
			// For example, root cfg gives cfg/passman/passwords.dat. A blank value keeps the
			// passwords in memory.
			File store = (root == null || root.trim().isEmpty()) ? null
					: new File(new File(root.trim(), "passman"), "passwords.dat");
			shared = new PasswordManager(store);
		}
		return shared;
	}
}
