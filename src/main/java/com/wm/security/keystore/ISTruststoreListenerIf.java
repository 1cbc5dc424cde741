package com.wm.security.keystore;

import com.wm.util.ServerException;

/**
 * Told by ISKeyStoreManager when a trust store it registered for has been created, edited or
 * refreshed from disk.
 */
public interface ISTruststoreListenerIf {

	/**
	 * Receives the alias the changed trust store is registered under. A ServerException thrown
	 * here goes back to the caller that reported the change.
	 */
	public void trustStoreRefreshed(String trustStoreAlias) throws ServerException;
}
