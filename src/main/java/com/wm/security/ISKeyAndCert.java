package com.wm.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A private key with its certificate chain, the client's own certificate first, used to
 * authenticate this side of a TLS connection.
 */
public class ISKeyAndCert {

	private final X509Certificate[] chain;
	private final PrivateKey key;

	public ISKeyAndCert(X509Certificate[] chain, PrivateKey key) {
		this.chain = chain;
		this.key = key;
	}

	public X509Certificate[] getCertificateChain() {
		return chain;
	}

	public PrivateKey getPrivateKey() {
		return key;
	}
}
