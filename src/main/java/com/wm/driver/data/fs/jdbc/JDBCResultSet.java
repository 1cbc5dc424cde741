package com.wm.driver.data.fs.jdbc;

import com.wm.util.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows of an extent table returned by JDBCConnection, read column by column name. Binary
 * columns are read as streams, which works for both image and blob columns.
 */
class JDBCResultSet {

	private final ResultSet rs;

	JDBCResultSet(ResultSet rs) {
		this.rs = rs;
	}

	boolean next() throws SQLException {
		return rs.next();
	}

	int getInt(String column) throws SQLException {
		return rs.getInt(column);
	}

	/**
	 * Returns the whole value of a binary column of the current row, or null for SQL NULL.
	 */
	byte[] getBytes(String column) throws SQLException {
		// A binary stream works for both image and blob columns. SQL NULL gives a null stream and
		// so null. A failure reading the stream becomes SQLException, the one type callers handle.
		try (InputStream in = rs.getBinaryStream(column)) {
			return in == null ? null : Streams.readFully(in);
		} catch (IOException e) {
			throw new SQLException("Cannot read column " + column, e);
		}
	}

	void close() throws SQLException {
		rs.close();
	}
}
