/*
 * Stand-in for the commercial security toolkit's FIPS engine
 * (com.entrust.toolkit.security.fips.SecurityEngine), which no package registry serves. The JDK
 * has no FIPS validated module, so FIPS mode is refused; normal mode is the JDK's own providers.
 */
package com.entrust.toolkit.security.fips;

/**
 * Switches the cryptographic engine between normal and FIPS 140 mode.
 */
public class SecurityEngine {

	private SecurityEngine() {
	}

	/**
	 * Normal mode needs nothing beyond the runtime's providers.
	 * @throws SecurityException when FIPS mode is asked for, since this runtime has no FIPS
	 * validated module
	 */
	public static void initialize(boolean fips) throws SecurityException {
		if (fips)
			throw new SecurityException("FIPS mode is not available: no FIPS validated cryptographic module is installed");
	}
}
