package com.wm.util.tspace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * A stream over the content of a tspace reservation. Closing it leaves the reservation and its
 * file in place; they go with Reservation.releaseResource.
 */
public class ReservationInputStream extends FilterInputStream {

	private final Reservation reservation;

	ReservationInputStream(Reservation reservation, File file) throws IOException {
		// The file opens here, before the reservation counts a reference, so a failed open adds
		// none.
		super(new BufferedInputStream(new FileInputStream(file)));
		this.reservation = reservation;
	}

	public Reservation getReservation() {
		return reservation;
	}
}
