package com.wm.security;

import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.Config;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Supplies the client credentials for an outbound TLS handshake. By default these are the key
 * named by watt.security.ssl.keyStoreAlias and watt.security.ssl.keyAlias in the key store
 * registry; subclasses may take them from elsewhere first.
 */
public class wmTrustDecider {

	/** the credentials found by getKeyAndChain, or null */
	protected ISKeyAndCert _credentials;

	/**
	 * Sets _credentials to the server's configured SSL key, or to null when none is configured
	 * or it cannot be read.
	 */
	protected void getKeyAndChain() {
		// Cleared first so that an unconfigured or failed lookup never leaves the credentials of
		// an earlier call in place.
		_credentials = null;
		String keyStore = Config.getProperty("watt.security.ssl.keyStoreAlias");
		String keyAlias = Config.getProperty("watt.security.ssl.keyAlias");
		// A missing or blank setting means no client key is offered. This is not an error.
		if (keyStore == null || keyAlias == null || keyStore.trim().isEmpty() || keyAlias.trim().isEmpty())
			return;
		try {
			// The names are trimmed, so " ks1 " finds the store "ks1".
			KeyStore.PrivateKeyEntry entry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keyStore.trim(), keyAlias.trim());
			Certificate[] chain = entry.getCertificateChain();
			X509Certificate[] x509 = new X509Certificate[chain.length];
			for (int i = 0; i < chain.length; i++)
				x509[i] = (X509Certificate) chain[i];
			_credentials = new ISKeyAndCert(x509, entry.getPrivateKey());
		} catch (Exception e) {
			_credentials = null;
		}
	}
}
