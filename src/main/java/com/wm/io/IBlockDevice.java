package com.wm.io;

import java.io.IOException;

/**
 * A fixed-length region of storage read and written at byte positions, such as one extent file
 * or one extent table, or a group of them used as one device.
 */
public interface IBlockDevice {

	/** Length of the device in bytes. */
	public long getLength() throws IOException;

	/**
	 * Reads up to len bytes from position pos into buf at off.
	 * @return the number of bytes read, fewer than len only at the end of the device, -1 at it
	 */
	public int read(long pos, byte[] buf, int off, int len) throws IOException;

	/**
	 * Writes len bytes of buf from off at position pos.
	 * @throws IOException when the bytes would not fit in the device, or it is read-only
	 */
	public void write(long pos, byte[] buf, int off, int len) throws IOException;

	/** Writes buffered changes through to the storage. */
	public void flush() throws IOException;

	/** Flushes and releases the device. */
	public void close() throws IOException;
}
