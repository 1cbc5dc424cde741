package com.wm.app.b2b.util;

import com.wm.util.LocalizedException;

/**
 * Thrown by client-side utilities, such as the binding of query documents, with a message from a
 * resource bundle.
 */
public class ClientException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param bundleClass bundle holding the message
	 * @param bundleKey key of the message
	 * @param sourceID where the error arose, or ""
	 * @param substitutions values of the message's {0}, {1} ... placeholders
	 */
	public ClientException(Class bundleClass, String bundleKey, String sourceID, Object... substitutions) {
		// Because of the varargs form, a message without placeholders can be raised with no
		// substitutions; these then arrive as an empty array.
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
