/*
 * Checks that client key-and-certificate credentials set through TrustManager belong to the
 * JobMgrThread that set them, so a TxJobMgrTrustDecider created on that thread finds them while
 * other threads get null. init installs the manager before the thread starts, and the AfterAll
 * hook removes it again so later tests run without it.
 */
package com.wm.app.b2b.util.tx;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustManager;

import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** K13 client credentials per job manager thread. */
class TxJobMgrTrustDeciderManagerTest {

	@AfterAll
	static void reset() {
		TrustManager.setManager(null);
	}

	@Test
	void credentialsAreKeptPerJobManagerThread() throws Exception {
		TxJobMgrTrustDeciderManager.init();
		ISKeyAndCert kac = new ISKeyAndCert(new X509Certificate[0], null);
		AtomicReference<Object> seen = new AtomicReference<Object>();
		JobMgrThread t = new JobMgrThread() {
			public void run() {
				TrustManager.setKeyAndChain(kac);
				// The anonymous subclass exposes the decider's lookup: the test expects
				// getKeyAndChain to leave the calling thread's credentials in _credentials.
				var d = new TxJobMgrTrustDecider() {
					ISKeyAndCert lookUp() {
						getKeyAndChain();
						return _credentials;
					}
				};
				seen.set(d.lookUp());
			}
		};
		t.start();
		// join waits for run to finish, so seen holds its result before the assertions read it.
		t.join();
		assertSame(kac, seen.get());
		assertSame(kac, t.getKeyAndChain());

		// other threads neither set nor see credentials
		TrustManager.setKeyAndChain(kac);
		// The test thread is not a JobMgrThread, so its setKeyAndChain call has no effect and the
		// lookup gives null.
		assertNull(TrustManager.getKeyAndChain());
	}
}
