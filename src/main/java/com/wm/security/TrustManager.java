package com.wm.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Holds the client key and certificate chain of the running code through the installed
 * TrustDeciderManager. The default manager keeps them per thread, and threads started by a
 * thread inherit its credentials.
 */
public class TrustManager {

	private static TrustDeciderManager manager = new ThreadManager();

	private TrustManager() {
	}

	public static synchronized void setManager(TrustDeciderManager mgr) {
		manager = mgr == null ? new ThreadManager() : mgr;
	}

	public static ISKeyAndCert getKeyAndChain() {
		return manager.getKeyAndCert();
	}

	public static void setKeyAndChain(ISKeyAndCert kac) {
		manager.setKeyAndCert(kac);
	}

	/**
	 * Reads a private key and its certificates from files. The key file holds an unencrypted
	 * PKCS#8 key, DER or PEM ("BEGIN PRIVATE KEY"); each certificate file holds one or more
	 * X.509 certificates, DER or PEM. Null file names in the chain are skipped, so a chain of the
	 * client certificate and an absent CA file gives a chain of one.
	 */
	public static ISKeyAndCert loadKeyAndChain(String privKeyFile, String[] certFiles)
			throws CertificateException, IOException, InvalidKeyException {
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		if (certFiles != null) {
			for (String f : certFiles) {
				if (f == null || f.trim().isEmpty())
					continue;
				for (Certificate c : cf.generateCertificates(new ByteArrayInputStream(Files.readAllBytes(Paths.get(f.trim())))))
					chain.add((X509Certificate) c);
			}
		}
		if (chain.isEmpty())
			throw new CertificateException("No certificate was found for the private key");
		return new ISKeyAndCert(chain.toArray(new X509Certificate[0]), readKey(privKeyFile));
	}

	private static PrivateKey readKey(String file) throws IOException, InvalidKeyException {
		byte[] data = Files.readAllBytes(Paths.get(file));
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int begin = text.indexOf("-----BEGIN PRIVATE KEY-----");
		if (begin >= 0) {
			int end = text.indexOf("-----END PRIVATE KEY-----", begin);
			if (end < 0)
				throw new InvalidKeyException("Unterminated PEM key in " + file);
			String b64 = text.substring(begin + 27, end).replaceAll("\\s", "");
			data = Base64.getDecoder().decode(b64);
		} else if (text.contains("-----BEGIN")) {
			throw new InvalidKeyException("Only unencrypted PKCS#8 keys are supported: " + file);
		}
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(data);
		for (String alg : new String[] { "RSA", "EC", "DSA", "Ed25519" }) {
			try {
				return KeyFactory.getInstance(alg).generatePrivate(spec);
			} catch (Exception e) {
				// try the next algorithm
			}
		}
		throw new InvalidKeyException("Unsupported private key in " + file);
	}

	/**
	 * The default manager: credentials per thread, inherited by threads the thread starts.
	 */
	private static final class ThreadManager implements TrustDeciderManager {
		private final InheritableThreadLocal<ISKeyAndCert> current = new InheritableThreadLocal<ISKeyAndCert>();

		public Object createTrustDecider() {
			return new wmTrustDecider();
		}

		public void setKeyAndCert(ISKeyAndCert kac) {
			current.set(kac);
		}

		public ISKeyAndCert getKeyAndCert() {
			return current.get();
		}
	}
}
