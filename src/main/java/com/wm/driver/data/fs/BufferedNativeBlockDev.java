package com.wm.driver.data.fs;

import com.wm.driver.data.fs.raf.BufferedRandomAccessBlockDev;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A buffered extent file whose page transfers go through the file's channel and a direct
 * (native memory) buffer, instead of the RandomAccessFile stream calls.
 */
public class BufferedNativeBlockDev extends BufferedRandomAccessBlockDev {

	private static Boolean sysLib;

	/**
	 * Transfers larger than this buffer go in 64 KB pieces. readAt and writeAt on one device share
	 * it.
	 */
	private final ByteBuffer direct = ByteBuffer.allocateDirect(64 * 1024);

	public BufferedNativeBlockDev(String name, String mode, long off, long len) throws IOException {
		super(name, mode, off, len);
	}

	/**
	 * True when the runtime gives native memory buffers for channel I/O.
	 */
	public static synchronized boolean hasSysLib() {
		if (sysLib == null) {
			try {
				// Cached after the first call; any failure to allocate counts as no native
				// buffers.
				sysLib = ByteBuffer.allocateDirect(1).isDirect();
			} catch (Throwable t) {
				sysLib = Boolean.FALSE;
			}
		}
		return sysLib;
	}

	protected int readAt(long pos, byte[] buf, int off, int len) throws IOException {
		FileChannel ch = file.getChannel();
		int done = 0;
		while (done < len) {
			direct.clear();
			// The limit caps each channel read at what is still wanted.
			direct.limit(Math.min(direct.capacity(), len - done));
			int r = ch.read(direct, pos + done);
			if (r <= 0)
				break;
			direct.flip();
			direct.get(buf, off + done, r);
			done += r;
		}
		// As in the parent's readAt, bytes past the file's end read as zeros and len is always
		// returned.
		for (int i = done; i < len; i++)
			buf[off + i] = 0;
		return len;
	}

	protected void writeAt(long pos, byte[] buf, int off, int len) throws IOException {
		FileChannel ch = file.getChannel();
		int done = 0;
		while (done < len) {
			direct.clear();
			int n = Math.min(direct.capacity(), len - done);
			direct.put(buf, off + done, n);
			direct.flip();
			while (direct.hasRemaining())
				ch.write(direct, pos + done + (n - direct.remaining()));
			done += n;
		}
	}
}
