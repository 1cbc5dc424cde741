package com.wm.util.tspace;

/**
 * Thrown when temporary space cannot be reserved or resized.
 */
public class ReservationException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public ReservationException(String message) {
		super(message);
	}

	public ReservationException(String message, Throwable cause) {
		super(message, cause);
	}
}
