package com.wm.driver.data.fs;

import com.talrero.sc.security.passman.PasswordManager;
import com.talrero.sc.security.passman.PasswordManagerFactory;

/**
 * The data store that owns a block device group. Its extents take from it what they share, such
 * as the password manager that resolves the database password handle of JDBC extents (a handle
 * with no stored password is used as the password itself).
 */
public class FSData {

	private final PasswordManager passwordManager;

	/**
	 * @param passwordManager resolves password handles; null selects the shared password manager
	 */
	public FSData(PasswordManager passwordManager) {
		// The fallback is chosen once, at construction, and kept for the life of the store.
		this.passwordManager = passwordManager != null ? passwordManager
				: PasswordManagerFactory.getSharedComponentPasswordManager();
	}

	public PasswordManager getPasswordManager() {
		return passwordManager;
	}
}
