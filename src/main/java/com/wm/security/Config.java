package com.wm.security;

import com.entrust.toolkit.security.provider.Initializer;

/**
 * Security set-up of the process. setupProviders registers the security toolkit's JCA provider
 * once; the coders and the client call it before they handle any certificate.
 */
public class Config {

	private static boolean providersSet = false;

	private Config() {
	}

	public static synchronized void setupProviders() {
		if (providersSet)
			return;
		providersSet = true;
		Initializer.getInstance().setProviders(1);
	}
}
