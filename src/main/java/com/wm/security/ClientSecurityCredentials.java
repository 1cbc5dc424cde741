package com.wm.security;

/**
 * The credentials a client presents on outbound TLS connections: either a key and certificate
 * chain given directly, or a key store alias and key alias of the server's key store registry.
 * A trust store alias, when set, replaces the default trust store for the connection.
 */
public class ClientSecurityCredentials {

	private ISKeyAndCert keyAndCert;
	private String keystoreAlias;
	private String keyAlias;
	private String trustStoreAlias;

	public ClientSecurityCredentials() {
	}

	public ClientSecurityCredentials(String keystoreAlias, String keyAlias, String trustStoreAlias) {
		this.keystoreAlias = keystoreAlias;
		this.keyAlias = keyAlias;
		this.trustStoreAlias = trustStoreAlias;
	}

	public ISKeyAndCert getKeyAndCert() {
		return keyAndCert;
	}

	public void setKeyAndCert(ISKeyAndCert keyAndCert) {
		this.keyAndCert = keyAndCert;
	}

	public String getKeystoreAlias() {
		return keystoreAlias;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public String getTrustStoreAlias() {
		return trustStoreAlias;
	}
}
