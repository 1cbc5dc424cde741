package com.wm.ext.iaik;

import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.util.Values;

/**
 * Secure socket factory built on JSSESecureSocketFactory.
 *
 */

public class IaikSecureSocket extends JSSESecureSocketFactory {

	/**
	 * IaikSecureSocket constructor
	 */
	
	public IaikSecureSocket() {
	}
	
	/**
	 * Passes the configuration context straight to the JSSE factory.
	 */
	public IaikSecureSocket(Values context) {
		super(context);
	}
}
