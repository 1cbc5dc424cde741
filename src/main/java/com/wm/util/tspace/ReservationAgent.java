package com.wm.util.tspace;

import com.wm.util.Config;

import java.io.File;
import java.io.IOException;

/**
 * Hands out reservations of temporary space (tspace) for content too large to keep in memory.
 * Each reservation is a file in the directory watt.server.tspace.location (default "tspace" in
 * the system temporary directory). The bytes reserved at one time may not exceed
 * watt.server.tspace.max (default unlimited) nor the space left on the disk.
 */
public class ReservationAgent {

	/**
	 * Shared by all callers, and replaced when the configured location changes.
	 */
	private static ReservationAgent current;

	private final File dir;
	/**
	 * Bytes held by live reservations.
	 */
	private long reserved;

	private ReservationAgent(File dir) {
		this.dir = dir;
	}

	/**
	 * Returns the agent of the configured tspace directory, making it when the directory is
	 * used for the first time.
	 * @throws ReservationInitException when the directory cannot be created
	 */
	public static synchronized ReservationAgent current() throws ReservationInitException {
		String loc = Config.getProperty("watt.server.tspace.location");
		File dir = loc == null || loc.trim().isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "tspace") : new File(loc.trim());
		// The location is read on every call. A new agent starts at zero reserved, and
		// reservations made earlier still release into the agent that made them.
		if (current == null || !current.dir.equals(dir)) {
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new ReservationInitException("Cannot create tspace directory " + dir, null);
			current = new ReservationAgent(dir);
		}
		return current;
	}

	/**
	 * Reserves size bytes in a new temporary file.
	 * @throws InsufficientSpaceException when the space is not available
	 */
	public synchronized Reservation createReservation(long size) throws ReservationException {
		take(size);
		try {
			File f = File.createTempFile("res", ".tsp", dir);
			// Files left behind are deleted when the JVM exits.
			f.deleteOnExit();
			return new Reservation(this, f, size);
		} catch (IOException e) {
			// Gives back the space taken above, so a failed file leaves the count unchanged.
			reserved -= size;
			throw new ReservationInitException("Cannot create a file in tspace directory " + dir, e);
		}
	}

	/**
	 * Changes the size of a reservation.
	 * @throws InsufficientSpaceException when a larger size is not available
	 */
	public synchronized void resizeReservation(Reservation r, long newSize) throws ReservationException {
		// Negative when shrinking: going from 100 to 60 bytes gives -40, and the count falls by
		// 40.
		long grow = newSize - r.getSize();
		if (grow > 0)
			take(grow);
		else
			reserved += grow;
		r.setSize(newSize);
	}

	private void take(long size) throws InsufficientSpaceException {
		long max = Long.MAX_VALUE;
		try {
			// The default comes first, so an unset limit reads as Long.MAX_VALUE.
			max = Long.parseLong(Config.getProperty(String.valueOf(Long.MAX_VALUE), "watt.server.tspace.max").trim());
		} catch (NumberFormatException e) {
			// an unreadable limit leaves tspace unlimited
		}
		// With max at Long.MAX_VALUE, reserved + size could overflow where max - reserved does
		// not. The disk test uses the space usable right now.
		if (size > max - reserved || size > dir.getUsableSpace())
			throw new InsufficientSpaceException("Cannot reserve " + size + " bytes of tspace in " + dir
					+ " (" + reserved + " of " + max + " bytes reserved)");
		reserved += size;
	}

	/** Gives the space of a released reservation back. */
	synchronized void release(long size) {
		reserved -= size;
	}
}
