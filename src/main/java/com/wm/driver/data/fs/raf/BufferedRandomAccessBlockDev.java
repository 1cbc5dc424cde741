package com.wm.driver.data.fs.raf;

import java.io.IOException;

/**
 * An extent file read and written through a page buffer of 64 KB: reads and writes within the
 * buffered page touch only memory, and a changed page is written back when another page is
 * needed, on flush and on close.
 */
public class BufferedRandomAccessBlockDev extends RandomAccessBlockDev {

	static final int PAGE = 64 * 1024;

	private final byte[] page = new byte[PAGE];
	/**
	 * -1 means no page is loaded. Page starts are multiples of PAGE and never negative, so it
	 * matches none of them.
	 */
	private long pageStart = -1;
	private int pageLen;
	private boolean dirty;

	public BufferedRandomAccessBlockDev(String name, String mode, long off, long len) throws IOException {
		super(name, mode, off, len);
	}

	public int read(long pos, byte[] buf, int off, int len) throws IOException {
		if (pos >= length)
			return -1;
		len = (int) Math.min(len, length - pos);
		int done = 0;
		while (done < len) {
			int in = load(pos + done);
			int n = Math.min(len - done, pageLen - in);
			System.arraycopy(page, in, buf, off + done, n);
			done += n;
		}
		return done;
	}

	public void write(long pos, byte[] buf, int off, int len) throws IOException {
		check(pos, len);
		int done = 0;
		while (done < len) {
			int in = load(pos + done);
			int n = Math.min(len - done, pageLen - in);
			System.arraycopy(buf, off + done, page, in, n);
			dirty = true;
			done += n;
		}
	}

	/** Makes the page holding pos the buffered one and returns the index of pos in it. */
	private int load(long pos) throws IOException {
		// For example, pos 70000 gives a page start of 65536 and index 4464.
		long start = pos - pos % PAGE;
		if (start != pageStart) {
			// A changed page is written back before the buffer is refilled, or its changes would
			// be lost.
			writeBack();
			// The last page may be short: with length 100000, the page at 65536 holds 34464 bytes.
			pageLen = (int) Math.min(PAGE, length - start);
			readAt(start, page, 0, pageLen);
			pageStart = start;
		}
		return (int) (pos - start);
	}

	private void writeBack() throws IOException {
		if (dirty) {
			writeAt(pageStart, page, 0, pageLen);
			dirty = false;
		}
	}

	public void flush() throws IOException {
		writeBack();
		super.flush();
	}

	public void close() throws IOException {
		if (file != null) {
			try {
				// The file is closed even when writing back the page fails.
				writeBack();
			} finally {
				super.close();
			}
		}
	}
}
