package com.wm.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The interface for implementing a JDBC connection pool. 
 *
 */
public interface IJDBCConnPool {
    /** Indicators for Vendor Types */
    public int VENDOR_DERBY       = 0;
    /**
     * getDBVendor returns one of these codes, numbered 0 to 8. Interface fields are implicitly
     * public static final, so these are compile-time constants copied into callers, and
     * renumbering them requires recompiling every user. The MySQL community and enterprise
     * variants have separate codes.
     */
    public int VENDOR_ORACLE      = 1;
    public int VENDOR_SQLSERVER   = 2;
    public int VENDOR_DB2         = 3;
	public int VENDOR_SYBASE	  = 4;
	public int VENDOR_MYSQL_CE    = 5;
	public int VENDOR_MYSQL_EE    = 6;
	public int VENDOR_POSTGRESQL = 7;
	public int VENDOR_TIBERO      = 8;

    /**
     * the method to retrieve the DB vendor type.
     * 
     * @return The integer value of the vendor type
     */
    public int getDBVendor();
    
    /**
     * The method to get the DB vendor type as a String.
     * @return The string of the DB vendor type
     */
    public String getDBVendorString();
    	
    /**
     * Returns the connection back to the pool when the caller is done with
     * the connection.
     *
     * @param conn
     *		The connection to be returned.
     * @exception java.sql.SQLException 
     *		thrown for generic errors in the case of exceptional operations
     */
    public void releaseConnection(Connection conn) throws SQLException;

    /**
     * Removes the connection if it is in the pool.
     *
     * @param conn
     *		The JDBC connection to be removed.
     * @exception java.sql.SQLException 
     *		thrown for generic errors in the case of exceptional operations
     */
    public void removeConnection(Connection conn) throws SQLException;

    /**
     * Returns a JDBC Connection instance from the pool.
     *
     * @exception java.sql.SQLException 
     *		thrown for generic errors in the case of exceptional operations
     */
    public Connection getConnection() throws SQLException;

    /**
     * Returns a JDBC Connection instance from the pool.
     *
     * @param millis 
     *        number of milliseconds to wait for a connection when none
     *        is available.
     * @exception java.sql.SQLException 
     *		thrown for generic errors in the case of exceptional operations
     */
    public Connection getConnection(int millis) throws SQLException;

    /**
     * Returns a JDBC Connection instance from the pool.
     *
     * @param millis 
     *        number of milliseconds to wait for a connection when none
     *        is available.
	 * @param allowDeviantThread
	 *       whether another thread may create the Connection on behalf of the
	 *       requesting thread when none is available.
     * @exception java.sql.SQLException 
     *		thrown for generic errors in the case of exceptional operations
     */
	public Connection getConnection(int millis, Boolean allowDeviantThread) throws SQLException;

     /**
     * Adds a PreparedStatement to the cache.
     *
     * @param stmtKey unique key for cached statements
     * @param conn Connection for cached PreparedStatements
     * @param stmt PreparedStatement to cache in the list
     * @throws SQLException if error occurs
     */
    public void addCacheStatement(String stmtKey, Connection conn, Statement stmt) throws SQLException;
    
    /**
     * Removes a PreparedStatement from the cache.
     *
     * @param stmtKey unique key for cached statements
     * @param conn Connection in which to remove PreparedStatement
     * @throws SQLException
     */
    public void removeCacheStatement(String stmtKey, Connection conn) throws SQLException;
    
     /**
     * Returns a cached PreparedStatement for use.
     *
     * @param stmtKey unique key for cached statement
     * @param conn Connection for cached PreparedStatement
     * @throws SQLException if error occurs
     */
    public Statement getCacheStatement(String stmtKey, Connection conn) throws SQLException;
    
    /**
     * Is the connection pool in "fail-fast" mode?
     * @return boolean true returned if in "fail-fast" mode, false otherwise
     */
    public boolean isInFailFastMode();
    
    /**
     * Requests entering or leaving "fail-fast" mode.
     */
    public void setInFailFastMode(boolean failfastRequest);
    
    /**
     * Refresh function pools that share this connection pool in "fail-fast" mode.
     */
    public void refreshFunctionFailFastMode(boolean inFailFastMode);
    
    /**
     * Close the connection pool.
     *
     * @exception java.sql.SQLException
     *		thrown for generic errors in the case of exceptional operations
     */
    public void close() throws SQLException;

    /** This method will return the maximum number of connections for this pool */
    public int getMaxConnections();

    /** This method will return the minimum number of connections for this pool */
    public int getMinConnections();

    /** This method returns the total number of connections created by this pool */
    public int size();

    /** This method returns the number of connections available for getConnection */
    public int avail();

    /**
     * Pool lifecycle hooks. Neither the interface nor its documentation defines an ordering
     * between these and close().
     */
    public void start();

    public void stop();

    /**
     * Supplies the statement text for an implementation to use when testing connections. This
     * interface does not constrain its content.
     */
    public void setTestConnStatement(String testConnStatement);
    
    /**
     * Tests whether the given connection is usable.
     *
     * @param    conn, the connection to test
     */
    public boolean testConnection(Connection conn);

    /**
     * A name for the pool, separate from the vendor code and the URL.
     */
    public String getPoolName();

    /**
     * The method to return the jdbc/odbc database url.
     */
    public String getUrl();
}
