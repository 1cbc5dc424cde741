package com.wm.security;

import com.wm.ext.jsse.JSSETrustManager;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.util.ServerException;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the peers whose chains lead to a certificate of one trust store of the key store
 * registry. It follows refreshes of that store until cleanup() is called.
 */
public class SSLTrustManager implements X509TrustManager, ISTruststoreListenerIf {

	private final String trustStoreAlias;
	private final JSSETrustManager trustManager;

	public SSLTrustManager(String trustStoreAlias) throws ServerException {
		this.trustStoreAlias = trustStoreAlias;
		this.trustManager = new JSSETrustManager(load());
		ISKeyStoreManager.getInstance().registerTruststoreListener(this, trustStoreAlias);
	}

	private X509TrustManager load() throws ServerException {
		try {
			KeyStore ts = ISKeyStoreAccessorUtil.getTrustStore(trustStoreAlias);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ts);
			for (javax.net.ssl.TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager)
					return (X509TrustManager) tm;
			}
			throw new ServerException("No X.509 trust manager for trust store " + trustStoreAlias);
		} catch (ServerException se) {
			throw se;
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}

	public void trustStoreRefreshed(String alias) throws ServerException {
		trustManager.reload(load());
	}

	/**
	 * Stops following refreshes of the trust store.
	 */
	public void cleanup() throws ServerException {
		ISKeyStoreManager.getInstance().unregisterTruststoreListener(this, trustStoreAlias);
	}
}
