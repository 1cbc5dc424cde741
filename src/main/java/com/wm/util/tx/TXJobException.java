package com.wm.util.tx;

import com.wm.util.LocalizedException;

/**
 * Thrown when a guaranteed-delivery job cannot be stored, loaded, locked or removed.
 */
public class TXJobException extends LocalizedException {

	/**
	 * A fixed serial version, so serialized exceptions stay readable between builds that keep the
	 * same fields.
	 */
	private static final long serialVersionUID = 1L;

	public TXJobException(Throwable t) {
		super(t);
	}

	public TXJobException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	public TXJobException(Class bundleClass, String bundleKey, String sourceID, Throwable t) {
		super(bundleClass, bundleKey, sourceID, t, null);
	}
}
