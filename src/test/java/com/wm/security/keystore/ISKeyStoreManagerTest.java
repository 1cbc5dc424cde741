/*
 * Uses the stores that TestKeyStores registers once in the shared ISKeyStoreManager to check
 * lookups of keys, certificates and alias passwords, the IData view of a store, a refresh from the
 * saved config, refusal of bad input, one-time password handles and expiry reports. Stores named
 * ks2 and ks3 are made and deleted inside their tests, while ks1, ts1 and tsOld stay for the other
 * tests.
 */
package com.wm.security.keystore;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.ServerException;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** K1 key store registry and K2 expiry report. */
class ISKeyStoreManagerTest {

	static ISKeyStoreManager mgr;

	@BeforeAll
	static void stores() throws Exception {
		// init runs only once per JVM, so repeated calls are harmless.
		TestKeyStores.init();
		mgr = ISKeyStoreManager.getInstance();
	}

	@Test
	void registeredStoresGiveKeysCertificatesAndPasswords() throws Exception {
		assertTrue(Arrays.asList(mgr.listKeyStoreNames()).contains("ks1"));
		// The key entry of alias ssos in ks1 has the server certificate first in its chain.
		KeyStore.PrivateKeyEntry e = ISKeyStoreAccessorUtil.getPrivateKeyEntry("ks1", "ssos");
		assertEquals(TestKeyStores.serverCert, e.getCertificateChain()[0]);
		assertEquals("changeit", new String(ISKeyStoreAccessorUtil.getAliasPassword("ks1", "ssos")));
		// ts1 holds two certificates: the server certificate and the expired one.
		assertEquals(2, ISKeyStoreAccessorUtil.getTrustedCertificates("ts1").length);

		IData doc = mgr.getKeyStoreAsIData("ks1");
		assertEquals("true", IDataUtil.getString(doc.getCursor(), "isLoaded"));
		IData alias = IDataUtil.getIDataArray(doc.getCursor(), "configuredKeyAliases")[0];
		assertEquals("ssos", IDataUtil.getString(alias.getCursor(), "keyAlias"));
		// nullPassword is false because a key password was given for the alias.
		assertEquals("false", IDataUtil.getString(alias.getCursor(), "nullPassword"));

		// the saved config file is read back, with its alias handles, by a refresh from disk
		assertTrue(new File(System.getProperty("watt.security.keyStore.configDir"), "ks1_ks_config.xml").isFile());
		mgr.refreshStore("ks1", true);
		// The alias password is still found after the refresh.
		assertEquals("changeit", new String(mgr.getAliasPassword("ks1", "ssos")));
	}

	@Test
	void badPasswordAndUnconfiguredAliasAreRefused() throws Exception {
		IData wrong = TestKeyStores.storeData("ks2", TestKeyStores.serverKs, "PKCS12", "ssos");
		// With the wrong store password, create fails and nothing is registered under ks2.
		IDataUtil.put(wrong.getCursor(), "keyStorePassword", "wrong");
		assertThrows(ServerException.class, () -> mgr.createKeyStore(wrong));
		assertThrows(ServerException.class, () -> mgr.getKeyStore("ks2"));

		// saved, but reported with a warning since no key alias is configured
		IData noAlias = TestKeyStores.storeData("ks2", TestKeyStores.serverKs, "PKCS12", null);
		// The call throws, yet the store is registered and the input gets the CREATED_WITH_WARNING
		// flag, so a caller must check the flag to tell this case from a plain failure.
		assertThrows(ServerException.class, () -> mgr.createKeyStore(noAlias));
		assertEquals(Boolean.TRUE, IDataUtil.get(noAlias.getCursor(), ISKeyStoreManager.CREATED_WITH_WARNING));
		assertNotNull(mgr.getKeyStore("ks2"));
		// After deleting, the lookup fails again.
		mgr.deleteKeyStore("ks2");
		assertThrows(ServerException.class, () -> mgr.getKeyStore("ks2"));
	}

	@Test
	void passwordGivenOnLoadIsUsedOnceByCreate() throws Exception {
		IData load = TestKeyStores.storeData("ks3", TestKeyStores.serverKs, "PKCS12", null);
		// A null error message means the load succeeded with the given password.
		assertNull(mgr.loadKeyStore(load).getErrorMessage());

		IData create = TestKeyStores.storeData("ks3", TestKeyStores.serverKs, "PKCS12", "ssos");
		// Without a password, create must rely on the handle left by the earlier load.
		IDataUtil.remove(create.getCursor(), "keyStorePassword");
		mgr.createKeyStore(create);
		assertNotNull(mgr.getPrivateKeyEntry("ks3", "ssos"));
		// the temporary handle was consumed
		assertThrows(ServerException.class, () -> mgr.createKeyStore(create));
		mgr.deleteKeyStore("ks3");
	}

	@Test
	void expiryReport() throws Exception {
		// The window is 30 days, and the result holds the sets "expired" and "expiring".
		Map<String, Set<ISKeyStoreManager.CertificateDetail>> ks = mgr.getKeystoresOnExpiration(30);
		assertTrue(ks.get("expired").isEmpty());
		ISKeyStoreManager.CertificateDetail d = ks.get("expiring").iterator().next();
		assertEquals("ks1", d.getStoreName());
		// The ks1 certificate was made valid for 10 days, so 9 or 10 days are left depending on
		// time and rounding.
		assertTrue(d.getDaysToExpire() >= 9 && d.getDaysToExpire() <= 10, "days: " + d.getDaysToExpire());

		Map<String, Set<ISKeyStoreManager.CertificateDetail>> ts = mgr.getTruststoresOnExpiration(30);
		// The old certificate started 30 days back and was valid for 5, so it counts as expired.
		assertTrue(ts.get("expired").stream().anyMatch(c -> c.getCertificate().equals(TestKeyStores.oldCert)));
		X509Certificate old = TestKeyStores.oldCert;
		assertTrue(ISKeyStoreAccessorUtil.isCertificateExpired(old));
		// With 10 days left and a 5-day window, the server certificate is reported as -1.
		assertEquals(-1, ISKeyStoreAccessorUtil.isCertificateExpiringSoon(TestKeyStores.serverCert, 5));
	}
}
