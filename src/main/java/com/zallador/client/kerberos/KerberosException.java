/*
 * Kerberos-specific AccessException whose constructors pass either a bundle class, key and user
 * name, or a plain message, to the superclass.
 */
package com.zallador.client.kerberos;

import com.wm.app.b2b.client.AccessException;

/**
 * 
 * A base exception for Kerberos errors.
 * 
 */

public class KerberosException extends AccessException {

	public KerberosException(Class bundleClass, String bundleKey, String userName) {
		super(bundleClass, bundleKey, userName);
	}

	public KerberosException(String msg) {
		super(msg);
	}
}
