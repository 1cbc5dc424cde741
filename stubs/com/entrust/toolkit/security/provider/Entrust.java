/*
 * Stand-in for the commercial security toolkit's JCA provider
 * (com.entrust.toolkit.security.provider.Entrust), which no package registry serves. It offers the
 * JDK's DRBG random generator under the provider name "Entrust".
 */
package com.entrust.toolkit.security.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * The toolkit's provider. Its one service is SecureRandom "DRBG", backed by the JDK's DRBG.
 */
public final class Entrust extends Provider {

	private static final long serialVersionUID = 1L;

	public Entrust() {
		super("Entrust", "1.0", "Security toolkit provider (random numbers from the Java runtime's DRBG)");
		put("SecureRandom.DRBG", DRBG.class.getName());
	}

	/**
	 * Returns a newly seeded DRBG random generator.
	 */
	public static SecureRandom getDefaultSecureRandomInstance() throws NoSuchAlgorithmException {
		return SecureRandom.getInstance("DRBG");
	}

	/**
	 * SecureRandom service that hands every call to a DRBG of the SUN provider.
	 */
	public static final class DRBG extends SecureRandomSpi {

		private static final long serialVersionUID = 1L;

		private final SecureRandom delegate;

		public DRBG() throws Exception {
			delegate = SecureRandom.getInstance("DRBG", "SUN");
		}

		protected void engineSetSeed(byte[] seed) {
			delegate.setSeed(seed);
		}

		protected void engineNextBytes(byte[] bytes) {
			delegate.nextBytes(bytes);
		}

		protected byte[] engineGenerateSeed(int numBytes) {
			return delegate.generateSeed(numBytes);
		}
	}
}
