package com.wm.security.cert;

import com.wm.util.Config;

/**
 * Policy for verifying certificate chains of peers. trustByDefault tells whether a peer may be
 * trusted through the Java runtime's own trusted certificates when no trust store is configured;
 * it is read from watt.security.cert.wmChainVerifier.trustByDefault and is true when unset.
 */
public class wmChainVerifier {

	static final String TRUST_BY_DEFAULT_PROP = "watt.security.cert.wmChainVerifier.trustByDefault";

	/**
	 * One shared instance. The property is read on each call, so a value set at run time takes
	 * effect at once.
	 */
	private static final wmChainVerifier DEFAULT = new wmChainVerifier();

	public static wmChainVerifier getDefault() {
		return DEFAULT;
	}

	public boolean trustByDefault() {
		// Any value other than "true" in any case, such as "yes", gives false.
		return Boolean.parseBoolean(Config.getProperty("true", TRUST_BY_DEFAULT_PROP).trim());
	}
}
