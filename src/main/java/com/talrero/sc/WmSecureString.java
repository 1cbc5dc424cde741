package com.talrero.sc;

import java.util.Arrays;

/**
 * A password or other secret held as a character array, so that its holder can wipe it with
 * erase() once it is no longer needed instead of waiting for a String to be collected.
 */
public class WmSecureString {

	private char[] value;

	public WmSecureString(String value) {
		this.value = value == null ? new char[0] : value.toCharArray();
	}

	public WmSecureString(char[] value) {
		// Cloned, so wiping the caller's array or this one leaves the other intact.
		this.value = value == null ? new char[0] : value.clone();
	}

	/**
	 * Returns a copy of the characters; wiping the copy leaves this secret intact.
	 */
	public char[] getChars() {
		return value.clone();
	}

	public int length() {
		return value.length;
	}

	/**
	 * Overwrites the characters with zeros and leaves an empty secret behind.
	 */
	public void erase() {
		Arrays.fill(value, '\0');
		// The fresh empty array makes length() 0 and toString() empty after an erase.
		value = new char[0];
	}

	public String toString() {
		return new String(value);
	}
}
