/*
 * Wraps an X509TrustManager so that a chain must pass the configured manager and then a
 * validity-date check on each certificate. Two Config flags loosen the result. Server checks fall
 * back to the platform default trust manager when none is configured and trustByDefault holds,
 * while client checks need a configured one. Expired chains pass when ignoreExpiredChains is true,
 * whether expiry is thrown directly or wrapped in a CertPathValidatorException. reload swaps the
 * manager at runtime.
 */
package com.wm.ext.jsse;

import com.wm.util.Config;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JSSETrustManager implements X509TrustManager {

	static final String ALLOW_EXPIRED_CHAINS_PROP = "watt.security.ssl.ignoreExpiredChains";
	static final boolean ALLOW_EXPIRED_CHAINS_DEFAULT = false;
	
	static final String TRUST_BY_DEFAULT_PROP = "watt.security.cert.wmChainVerifier.trustByDefault";
	static final boolean TRUST_BY_DEFAULT_DEFAULT = true;
	
	private X509TrustManager defaultTrustManager = null;
	private X509TrustManager jvmDefaultTrustManager = null;
	/**
	 * The flag values are parsed from the same Config property whose presence is tested.
	 */
	protected boolean _allowExpiredChains = Config.getProperty(ALLOW_EXPIRED_CHAINS_PROP) == null ? 
			ALLOW_EXPIRED_CHAINS_DEFAULT : Boolean.parseBoolean(Config.getProperty(ALLOW_EXPIRED_CHAINS_PROP));

    protected boolean _trustByDefault = Config.getProperty(TRUST_BY_DEFAULT_PROP) == null ? 
			TRUST_BY_DEFAULT_DEFAULT : Boolean.parseBoolean(Config.getProperty(TRUST_BY_DEFAULT_PROP));

	public JSSETrustManager(X509TrustManager defaultTrustManager) {
		this.defaultTrustManager = defaultTrustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		if(defaultTrustManager == null)
			throw new CertificateException("No Truststore configured");
		try {
			defaultTrustManager.checkClientTrusted(certificates, authType);
			// Runs after the chain check, so a trusted chain that holds an expired certificate
			// still raises CertificateExpiredException.
			checkValidity(certificates);
		} catch (CertificateExpiredException cee) {
			if(!_allowExpiredChains)
				throw cee;
		} catch (CertificateException ce) {
			// Unwraps two levels: a CertificateException caused by a CertPathValidatorException
			// that is caused by a CertificateExpiredException is swallowed only when expired
			// chains are allowed, and any other cause is rethrown.
			Throwable t = ce.getCause();
			if(t instanceof CertPathValidatorException) {
				t = t.getCause();
				if(t instanceof CertificateExpiredException) {
					if(!_allowExpiredChains)
						throw ce;
				} else {
					throw ce;
				}
			} else {
				throw ce;
			}
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType) 
			throws CertificateException {
		
		X509TrustManager trustManager = defaultTrustManager;
		if(trustManager == null) {
			if(!_trustByDefault) 
				throw new CertificateException("No Truststore configured");
			
			// Reached only when no truststore is configured and _trustByDefault is true, which is
			// its default.
			trustManager = platformTrustManager();
		}
				
		try {
			trustManager.checkServerTrusted(certificates, authType);
			checkValidity(certificates);
		} catch (CertificateExpiredException cee) {
			if(!_allowExpiredChains)
				throw cee;
		} catch (CertificateException ce) {
			Throwable t = ce.getCause();
			// The same rule as the client path in one condition: rethrown unless the cause is a
			// CertPathValidatorException wrapping expiry and expired chains are allowed.
			if(!(t instanceof CertPathValidatorException && t.getCause() instanceof CertificateExpiredException)
					|| !_allowExpiredChains)
				throw ce;
		} 
	}

	@Override
	public X509Certificate[] getAcceptedIssuers () {

		// Falls back to the field set by setJvmDefaultTrustManager, not to platformTrustManager,
		// so that setter must have been called when no truststore is configured.
		if(defaultTrustManager == null) 
			return jvmDefaultTrustManager.getAcceptedIssuers();
		else
			return defaultTrustManager.getAcceptedIssuers();
	}

	
	public void reload(X509TrustManager tm) {
		this.defaultTrustManager = tm;
	}

	/**
	 * Returns the field set by setJvmDefaultTrustManager when it is present. Otherwise, on each
	 * call, it builds a default-algorithm factory over the JVM default trust store without storing
	 * the result, and takes the first X509TrustManager it offers.
	 */
	private X509TrustManager platformTrustManager() throws CertificateException {
		if(jvmDefaultTrustManager != null)
			return jvmDefaultTrustManager;
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for(TrustManager tm : tmf.getTrustManagers()) {
				if(tm instanceof X509TrustManager)
					return (X509TrustManager) tm;
			}
		} catch (GeneralSecurityException gse) {
			throw new CertificateException(gse);
		}
		throw new CertificateException("No Truststore configured");
	}

	private void checkValidity(X509Certificate[] certificates) 
			throws CertificateExpiredException, CertificateNotYetValidException {
		// A null array passes, and an empty array passes with nothing checked.
		if(certificates != null) {
			for(X509Certificate certificate : certificates) {
				certificate.checkValidity();
			}
		}
	}

	public X509TrustManager getJvmDefaultTrustManager() {
		return jvmDefaultTrustManager;
	}

	public void setJvmDefaultTrustManager(X509TrustManager jvmDefaultTrustManager) {
		this.jvmDefaultTrustManager = jvmDefaultTrustManager;
	}
}
