/*
 * Checked exception for health indicator failures, declared by the manager and validation methods;
 * every constructor only passes its arguments to Exception.
 */
package com.zallador.is.health;

/**
 * Server side Exceptions for health checking.
 */
public class SagHealthIndicatorException extends Exception {

	public SagHealthIndicatorException() {
		super();
	}

	public SagHealthIndicatorException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public SagHealthIndicatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public SagHealthIndicatorException(String message) {
		super(message);
	}

	public SagHealthIndicatorException(Throwable cause) {
		super(cause);
	}


}
