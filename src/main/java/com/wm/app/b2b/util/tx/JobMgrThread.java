package com.wm.app.b2b.util.tx;

import com.wm.security.ISKeyAndCert;

/**
 * A worker thread of the guaranteed-delivery job manager. It carries the client key and
 * certificate with which its jobs connect, so that TxJobMgrTrustDeciderManager can hand them out
 * per thread.
 */
public class JobMgrThread extends Thread {

	private ISKeyAndCert keyAndChain;

	public ISKeyAndCert getKeyAndChain() {
		// Null until setKeyAndChain is called; a thread starts with no key and certificate.
		return keyAndChain;
	}

	public void setKeyAndChain(ISKeyAndCert keyAndChain) {
		this.keyAndChain = keyAndChain;
	}
}
