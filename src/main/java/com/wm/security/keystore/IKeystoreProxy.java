package com.wm.security.keystore;

import com.talrero.sc.security.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.ServerException;

/**
 * What the hosting server tells ISKeyStoreManager about tenants: whether it runs as a
 * multi-tenant deployment, which tenant package the current request belongs to, and the password
 * manager of a tenant package. Without a registered proxy the server-wide stores are used.
 */
public interface IKeystoreProxy {

	public boolean inILive();

	public String getTenantPackageName();

	/**
	 * Two failure types are declared, so callers must handle both a password manager error and a
	 * server error.
	 */
	public PasswordManager getPackagePasswordManager(String packageName)
			throws PasswordManagerException, ServerException;
}
