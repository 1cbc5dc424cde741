package com.talrero.sc.security.keystoreaccessor.api;

/**
 * Thrown when a configured key store or trust store cannot be opened, or when a key alias has no
 * usable password. The cause, where there is one, carries the store provider's own message.
 */
public class KeyStoreAccessorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The exception is unchecked, so callers of the helper and wrapper methods need not declare
	 * it.
	 */
	public KeyStoreAccessorException(String message) {
		super(message);
	}

	public KeyStoreAccessorException(String message, Throwable cause) {
		super(message, cause);
	}
}
