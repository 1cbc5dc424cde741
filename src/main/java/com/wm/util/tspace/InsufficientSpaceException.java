package com.wm.util.tspace;

/**
 * Thrown when a reservation would take the temporary space past its limit.
 */
public class InsufficientSpaceException extends ReservationException {

	/**
	 * A fixed serial version keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public InsufficientSpaceException(String message) {
		super(message);
	}
}
