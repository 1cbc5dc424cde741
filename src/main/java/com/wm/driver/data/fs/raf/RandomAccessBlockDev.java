package com.wm.driver.data.fs.raf;

import com.wm.io.IBlockDevice;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An extent kept in one file, read and written straight through a RandomAccessFile.
 */
public class RandomAccessBlockDev implements IBlockDevice {

	protected final String name;
	protected final boolean readonly;
	protected RandomAccessFile file;
	protected long length;

	/**
	 * @param name path of the extent file
	 * @param mode "r" or "rw"; "rw" creates a missing file
	 * @param off offset of the extent within its device group
	 * @param len length of the extent; 0 takes the file's length. A shorter file opened "rw" is
	 * extended with zeros.
	 */
	public RandomAccessBlockDev(String name, String mode, long off, long len) throws IOException {
		this.name = name;
		this.readonly = !"rw".equals(mode);
		// A read-only open needs an existing file; "rw" creates a missing one.
		if (readonly && !new File(name).isFile())
			throw new IOException("Extent " + name + " does not exist");
		this.file = new RandomAccessFile(name, readonly ? "r" : "rw");
		long fileLen = file.length();
		// Only a writable file is extended. A shorter read-only file keeps the given length, and
		// the bytes past its end read as zeros.
		if (len > fileLen && !readonly)
			file.setLength(len);
		// For example, len 0 on a 4096-byte file gives a length of 4096.
		this.length = len > 0 ? len : fileLen;
	}

	public long getLength() {
		return length;
	}

	public int read(long pos, byte[] buf, int off, int len) throws IOException {
		if (pos >= length)
			return -1;
		return readAt(pos, buf, off, (int) Math.min(len, length - pos));
	}

	public void write(long pos, byte[] buf, int off, int len) throws IOException {
		check(pos, len);
		writeAt(pos, buf, off, len);
	}

	protected void check(long pos, int len) throws IOException {
		if (readonly)
			throw new IOException("Extent " + name + " is read-only");
		if (pos < 0 || pos + len > length)
			throw new IOException("Write of " + len + " bytes at " + pos + " is beyond the end of extent " + name);
	}

	/** Reads exactly len bytes from the file, or up to its end. */
	protected int readAt(long pos, byte[] buf, int off, int len) throws IOException {
		file.seek(pos);
		int done = 0;
		while (done < len) {
			// RandomAccessFile.read may return fewer bytes than asked, so the loop runs until len
			// bytes are read or the file ends.
			int r = file.read(buf, off + done, len - done);
			if (r < 0)
				break;
			done += r;
		}
		// bytes of a file shorter than the extent read as zeros
		for (int i = done; i < len; i++)
			buf[off + i] = 0;
		return len;
	}

	protected void writeAt(long pos, byte[] buf, int off, int len) throws IOException {
		file.seek(pos);
		file.write(buf, off, len);
	}

	public void flush() throws IOException {
		// sync forces written data to the storage device; a read-only file has nothing to write.
		if (!readonly)
			file.getFD().sync();
	}

	public void close() throws IOException {
		// file is cleared, so a second close does nothing.
		if (file != null) {
			file.close();
			file = null;
		}
	}
}
