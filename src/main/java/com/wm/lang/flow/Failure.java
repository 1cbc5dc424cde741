/*
 * Checked exception that carries only an optional message.
 */
package com.wm.lang.flow;

public class Failure extends Exception {
	public Failure(String message) { super(message); }
	public Failure() { super(); }
}
