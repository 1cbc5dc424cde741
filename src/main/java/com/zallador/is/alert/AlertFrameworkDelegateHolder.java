package com.zallador.is.alert;

/**
 * {@code AlertFrameworkDelegateHolder} is a holder for storing the alert
 * framework delegate
 */
public class AlertFrameworkDelegateHolder {
	/**
	 * Eager singleton shared by the whole JVM; the delegate it stores is process-wide.
	 */
	private static AlertFrameworkDelegateHolder instance = new AlertFrameworkDelegateHolder();

	private AlertFrameworkDelegate delegate;

	private AlertFrameworkDelegateHolder() {

	}

	/**
	 * @return instance of the {@code AlertFrameworkDelegateHolder}
	 */
	public static AlertFrameworkDelegateHolder getInstance() {
		return instance;
	}

	/**
	 * @return delegate instance of the {@code AlertFrameworkDelegate}, or null
	 *         if it was not set using
	 *         {@link #setDelegate(AlertFrameworkDelegate)}
	 */
	public AlertFrameworkDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Methods to set the delegate to be stored
	 * 
	 * @param delegate
	 *            instance of the {@code AlertFrameworkDelegate} interface
	 * @return this holder
	 */
	public AlertFrameworkDelegateHolder setDelegate(AlertFrameworkDelegate delegate) {
		// Replaces any earlier delegate without synchronization, so it should be set once at
		// startup, before readers call getDelegate.
		this.delegate = delegate;
		return this;
	}
}
