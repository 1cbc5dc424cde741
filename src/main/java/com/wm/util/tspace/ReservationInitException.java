package com.wm.util.tspace;

/**
 * Thrown when the temporary space directory cannot be set up.
 */
public class ReservationInitException extends ReservationException {

	/**
	 * A fixed serial version, so serialized exceptions stay readable between builds.
	 */
	private static final long serialVersionUID = 1L;

	public ReservationInitException(String message, Throwable cause) {
		super(message, cause);
	}
}
