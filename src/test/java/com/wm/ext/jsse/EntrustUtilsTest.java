/*
 * Loads the test certificates from TestKeyStores once and converts them for the toolkit. The tests
 * then check host name verification, the extended key usage check, the secure random source
 * together with the refusal of FIPS mode, and the certificate and name adapters. server is the
 * current server certificate; old has no subject alternative names and is no longer valid.
 */
package com.wm.ext.jsse;

import static org.junit.jupiter.api.Assertions.*;

import com.entrust.toolkit.x509.directory.EntrustHostnameVerifier;
import com.wm.ext.iaik.SecureRandomProvider;
import com.wm.security.keystore.TestKeyStores;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.security.SecureRandom;
import java.security.cert.Certificate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** K4 host name and key purpose checks, secure random; K5 certificate and name adapters. */
class EntrustUtilsTest {

	static X509Certificate server;
	static X509Certificate old;

	@BeforeAll
	static void certs() throws Exception {
		TestKeyStores.init();
		// Conversion keeps order, so index 0 is the server certificate and index 1 the old one.
		X509Certificate[] c = Util.convertCertificateChain(new Certificate[] { TestKeyStores.serverCert, TestKeyStores.oldCert });
		server = c[0];
		old = c[1];
	}

	@Test
	void hostNamesAreMatchedAgainstSubjectAlternativeNames() {
		EntrustHostnameVerifier v = EntrustUtils.getEntrusthostnameverifier();
		X509Certificate[] chain = { server };
		// Matching ignores case and a trailing dot.
		assertTrue(v.verifyServer("LOCALHOST.", chain));
		// One label under example.com matches, but two labels do not.
		assertTrue(v.verifyServer("a.example.com", chain));
		assertFalse(v.verifyServer("a.b.example.com", chain));
		// IP addresses must match exactly.
		assertTrue(v.verifyServer("127.0.0.1", chain));
		assertFalse(v.verifyServer("127.0.0.2", chain));
		// without subject alternative names the common name counts
		assertTrue(v.verifyServer("host.test", new X509Certificate[] { old }));
		assertFalse(v.verifyServer("other.test", new X509Certificate[] { old }));
	}

	@Test
	void onlyServerAuthPurposeInCriticalExtensionPasses() {
		// The server certificate passes the key purpose check and the old one fails it.
		assertTrue(EntrustUtils.verifyExtendedKeyPurpose(new Certificate[] { TestKeyStores.serverCert }, "true"));
		assertFalse(EntrustUtils.verifyExtendedKeyPurpose(new Certificate[] { TestKeyStores.oldCert }, "true"));
	}

	@Test
	void secureRandomAndRefusedFipsMode() {
		SecureRandom r = SecureRandomProvider.getSecureRandom();
		assertEquals("DRBG", r.getAlgorithm());
		byte[] a = new byte[16], b = new byte[16];
		r.nextBytes(a);
		r.nextBytes(b);
		// Two 16-byte draws from the DRBG source are expected to differ.
		assertFalse(java.util.Arrays.equals(a, b));
		// The property is set only for this check and is cleared in finally, so later tests do not
		// run in FIPS mode.
		System.setProperty("watt.security.fips.mode", "true");
		try {
			assertThrows(SecurityException.class, EntrustUtils::initFIPSMode);
		} finally {
			System.clearProperty("watt.security.fips.mode");
		}
	}

	@Test
	void certificateAndNameAdapters() throws Exception {
		IAIKCert cert = new IAIKCert();
		// initialize parses the server certificate from its DER encoding.
		cert.initialize(new java.io.ByteArrayInputStream(TestKeyStores.serverCert.getEncoded()));
		IAIKName subject = (IAIKName) cert.getSubjectDN();
		assertEquals("localhost", subject.getCommonName());
		assertEquals("Acme", subject.getOrgName());
		assertArrayEquals(new String[] { "Dev" }, subject.getOrgUnits());
		assertEquals("US", subject.getCountry());
		assertTrue(cert.verify());
		assertTrue(cert.checkValidity());
		// The fingerprint is the SHA-256 digest of the encoded certificate.
		assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(TestKeyStores.serverCert.getEncoded()),
				cert.getFingerprint());

		IAIKCert expired = new IAIKCert();
		expired.setCertificate(old);
		assertFalse(expired.checkValidity());
		// The old certificate is expired and does not verify against the server's public key.
		assertFalse(expired.verify(TestKeyStores.serverCert.getPublicKey()));
	}
}
