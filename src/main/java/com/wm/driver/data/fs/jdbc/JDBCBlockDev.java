package com.wm.driver.data.fs.jdbc;

import com.wm.driver.data.fs.FSData;
import com.wm.io.IBlockDevice;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Properties;

/**
 * An extent kept as the rows of one database table named after the extent. Row 0 holds the
 * extent's length and block size; row i+1 holds block i. A block that was never written reads as
 * zeros. Every write is committed before it returns.
 * <p>The connection comes from the properties fsdata.jdbc.driver, fsdata.jdbc.url,
 * fsdata.jdbc.user and fsdata.jdbc.passwordHandle (resolved through the data store's password
 * manager); fsdata.jdbc.blockSize sets the block size of new extents (default 8192 bytes).</p>
 */
class JDBCBlockDev implements IBlockDevice {

	/**
	 * Block i is stored under key String.valueOf(i + 1), so no block row uses the header's key
	 * "0".
	 */
	static final String HEADER_KEY = "0";
	static final int DEFAULT_BLOCK_SIZE = 8192;

	private final String table;
	private final boolean readonly;
	private JDBCConnection conn;
	private long length;
	private int blockSize;

	JDBCBlockDev(FSData fs, String extentName, String mode, long off, long len, Properties prop) throws IOException {
		this(fs, extentName, mode, off, len, prop, false);
	}

	/**
	 * @param create create the extent table with the given length; otherwise the table must
	 * exist and its stored length is used
	 * @throws IOException when the extent does not exist (and is not created) or the database
	 * cannot be reached
	 */
	JDBCBlockDev(FSData fs, String extentName, String mode, long off, long len, Properties prop, boolean create) throws IOException {
		this.table = extentName;
		// Any mode other than exactly "rw", null included, opens the extent read-only.
		this.readonly = !"rw".equals(mode);
		Properties p = prop != null ? prop : new Properties();
		try {
			conn = new JDBCConnection(fs, p.getProperty("fsdata.jdbc.driver"), p.getProperty("fsdata.jdbc.url"),
					p.getProperty("fsdata.jdbc.user", ""), p.getProperty("fsdata.jdbc.passwordHandle", ""), extentName, p);
			if (create) {
				length = len;
				// Read only when creating; an existing extent keeps the block size in its header,
				// whatever the property says now. A value that is not a number fails the open as
				// IOException.
				blockSize = Integer.parseInt(p.getProperty("fsdata.jdbc.blockSize", String.valueOf(DEFAULT_BLOCK_SIZE)));
				conn.createTable(table);
				// The header is 12 bytes: the length as an 8-byte long, then the block size as a
				// 4-byte int, both big-endian.
				conn.insertBlob(HEADER_KEY, ByteBuffer.allocate(12).putLong(length).putInt(blockSize).array());
				conn.commit();
			} else {
				byte[] header = select(HEADER_KEY);
				if (header == null || header.length < 12)
					throw new IOException("Extent " + extentName + " does not exist");
				ByteBuffer b = ByteBuffer.wrap(header);
				length = b.getLong();
				blockSize = b.getInt();
			}
		} catch (SQLException | RuntimeException e) {
			closeQuietly();
			throw new IOException("Cannot open extent " + extentName + ": " + e.getMessage(), e);
		} catch (IOException e) {
			closeQuietly();
			throw e;
		}
	}

	private byte[] select(String key) throws SQLException {
		JDBCResultSet rs = conn.selectBlob(table, key);
		try {
			return rs.next() ? rs.getBytes(JDBCConnection.DATA_BLOB) : null;
		} finally {
			rs.close();
		}
	}

	public long getLength() {
		return length;
	}

	public int read(long pos, byte[] buf, int off, int len) throws IOException {
		if (pos >= length)
			return -1;
		len = (int) Math.min(len, length - pos);
		try {
			int done = 0;
			while (done < len) {
				// For example, blockSize 8192 and position 10000 give block 1 at index 1808,
				// stored under key "2".
				long block = (pos + done) / blockSize;
				int in = (int) ((pos + done) % blockSize);
				int n = Math.min(len - done, blockSize - in);
				byte[] data = select(String.valueOf(block + 1));
				for (int i = 0; i < n; i++)
					buf[off + done + i] = data != null && in + i < data.length ? data[in + i] : 0;
				done += n;
			}
			return done;
		} catch (SQLException e) {
			throw new IOException("Cannot read extent " + table + ": " + e.getMessage(), e);
		}
	}

	public void write(long pos, byte[] buf, int off, int len) throws IOException {
		if (readonly)
			throw new IOException("Extent " + table + " is read-only");
		if (pos < 0 || pos + len > length)
			throw new IOException("Write of " + len + " bytes at " + pos + " is beyond the end of extent " + table);
		try {
			int done = 0;
			while (done < len) {
				long block = (pos + done) / blockSize;
				int in = (int) ((pos + done) % blockSize);
				int n = Math.min(len - done, blockSize - in);
				String key = String.valueOf(block + 1);
				byte[] old = select(key);
				// A row is never longer than its block; the last block may be shorter. With length
				// 10000 and blockSize 8192, block 1 holds 1808 bytes.
				byte[] data = new byte[(int) Math.min(blockSize, length - block * blockSize)];
				if (old != null)
					System.arraycopy(old, 0, data, 0, Math.min(old.length, data.length));
				System.arraycopy(buf, off + done, data, in, n);
				if (old == null)
					conn.insertBlob(table, key, data);
				else
					conn.updateBlob(table, key, data);
				done += n;
			}
			// One commit covers the whole write. On a failure the rollback also undoes rows
			// changed earlier in the same call.
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e2) {
				e.addSuppressed(e2);
			}
			throw new IOException("Cannot write extent " + table + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Drops the extent table with all its rows.
	 */
	void drop() throws IOException {
		try {
			conn.dropTable(table);
		} catch (SQLException e) {
			throw new IOException("Cannot drop extent " + table + ": " + e.getMessage(), e);
		}
	}

	public void flush() throws IOException {
		try {
			conn.commit();
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void close() throws IOException {
		// Closing twice does nothing. conn is cleared even when the commit or close throws.
		if (conn == null)
			return;
		try {
			conn.commit();
			conn.close();
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			conn = null;
		}
	}

	private void closeQuietly() {
		if (conn != null) {
			try {
				conn.rollback();
				conn.close();
			} catch (SQLException e) {
				// the open failed already
			}
			conn = null;
		}
	}
}
