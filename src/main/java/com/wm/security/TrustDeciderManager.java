package com.wm.security;

/**
 * Decides where TrustManager keeps the client key and certificate of the running code, and
 * creates the trust deciders that use them. Installed with TrustManager.setManager.
 */
public interface TrustDeciderManager {

	public Object createTrustDecider();

	public void setKeyAndCert(ISKeyAndCert kac);

	public ISKeyAndCert getKeyAndCert();
}
