/*
 * Stand-in for the commercial security toolkit's provider set-up
 * (com.entrust.toolkit.security.provider.Initializer), which no package registry serves. It
 * registers the stand-in provider with the JDK and checks the JDK's crypto policy.
 */
package com.entrust.toolkit.security.provider;

import java.security.GeneralSecurityException;
import java.security.Security;

import javax.crypto.Cipher;

/**
 * Registers the toolkit's provider with the Java security framework.
 */
public final class Initializer {

	private static final Initializer INSTANCE = new Initializer();

	private Initializer() {
	}

	public static Initializer getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers the toolkit provider once, after the providers already installed, so the
	 * runtime's own providers keep their precedence. The mode names the caller's set-up (1 for
	 * normal mode) and does not change where the provider goes.
	 */
	public synchronized void setProviders(int mode) {
		if (Security.getProvider("Entrust") == null)
			Security.addProvider(new Entrust());
	}

	/**
	 * @throws GeneralSecurityException when the runtime's policy limits AES keys, that is when
	 * unlimited strength cryptography is not allowed
	 */
	public static void assertVeryStrongCryptoAllowed() throws GeneralSecurityException {
		if (Cipher.getMaxAllowedKeyLength("AES") < Integer.MAX_VALUE)
			throw new GeneralSecurityException("Unlimited strength cryptography is not allowed by the Java runtime's policy");
	}
}
