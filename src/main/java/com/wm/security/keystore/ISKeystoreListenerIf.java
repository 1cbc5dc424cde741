package com.wm.security.keystore;

import com.wm.util.ServerException;

/**
 * Told by ISKeyStoreManager when a key store it registered for has been created, edited or
 * refreshed from disk.
 */
public interface ISKeystoreListenerIf {

	/**
	 * Receives the alias the changed key store is registered under. A ServerException thrown here
	 * goes back to the caller that reported the change.
	 */
	public void keyStoreRefreshed(String keyStoreAlias) throws ServerException;
}
