package com.wm.util.tspace;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A reserved piece of temporary space: one file, written once through getOutputStream and read
 * by any number of streams from getInputStream. Each input stream counts as a reference; once
 * the references are removed, releaseResource deletes the file and returns its space.
 */
public class Reservation {

	private final ReservationAgent agent;
	private final File file;
	private long size;
	private int references;
	/**
	 * Once set, no new stream opens, and later calls return true without giving the space back
	 * twice.
	 */
	private boolean released;

	Reservation(ReservationAgent agent, File file, long size) {
		this.agent = agent;
		this.file = file;
		this.size = size;
	}

	long getSize() {
		return size;
	}

	void setSize(long size) {
		this.size = size;
	}

	/** Opens the file for writing, replacing what it held. */
	public OutputStream getOutputStream() throws IOException {
		// Writing takes no reference; only input streams hold the file.
		return new BufferedOutputStream(new FileOutputStream(file));
	}

	/** Opens a new stream over the file and adds a reference. */
	public synchronized ReservationInputStream getInputStream() throws IOException {
		if (released)
			throw new IOException("The tspace reservation " + file.getName() + " has been released");
		ReservationInputStream in = new ReservationInputStream(this, file);
		// The reference is counted only after the stream has opened, so a failed open leaves the
		// count as it was.
		references++;
		return in;
	}

	/** Removes one reference. */
	public synchronized void removeReference() {
		// Surplus removals stop at zero.
		if (references > 0)
			references--;
	}

	/**
	 * Deletes the file and gives its space back when no reference remains.
	 * @return true when the file is deleted (now or before), false while references remain or
	 * the file cannot be deleted
	 */
	public synchronized boolean releaseResource() {
		if (released)
			return true;
		// A file that is already gone counts as deleted.
		if (references > 0 || (file.exists() && !file.delete()))
			return false;
		released = true;
		// This is called while holding this reservation's lock, and the agent then takes its own.
		agent.release(size);
		return true;
	}
}
