package com.wm.passman;

/**
 * Thrown when the password store cannot be read or written. It is unchecked, so the plain
 * store, retrieve and remove calls need no handler; callers that can fall back catch it.
 */
public class PasswordManagerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PasswordManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
