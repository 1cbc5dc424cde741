/*
 * Wraps one JDBC connection to a table of keyed binary rows, with an integer dataIndex key column
 * and a binary dataBlob column. The constructor loads the driver, resolves the password through
 * the file system's password manager, copies "fsdata.jdbc.dbProp." properties into the connection
 * properties, turns off auto-commit and picks the binary column type from the database product
 * name. Insert, select, update and delete each prepare their statement lazily once per table and
 * cache it under the table name plus an operation suffix. close releases the cached statements
 * before the connection, and callers end transactions with commit or rollback.
 */
package com.wm.driver.data.fs.jdbc;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.wm.driver.data.fs.FSData;
import com.wm.passman.PasswordManagerException;
import com.wm.util.BasisSQLException;
import com.wm.util.JournalLogger;
import com.talrero.sc.WmSecureString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

class JDBCConnection {
    protected Connection _connection = null;
    /**
     * Prepared statements keyed by table name plus an operation constant, so table "blocks" gives
     * keys such as "blocksInsertBlob". The init methods fill it and close empties nothing but
     * closes each entry.
     */
    private Hashtable _statements = new Hashtable();
    /**
     * Applied by resetIsolationLevel. setIsolationLevel changes only the connection, so a later
     * reset returns to read committed.
     */
    private int _isolationLevel = java.sql.Connection.TRANSACTION_READ_COMMITTED;
    private static final String MERANT_OEM = "webMethods";
    private static final String MSSQL_BINARY_DT = "image";
    private static final String ORACLE_BINARY_DT = "blob";
    /**
     * Column type used by createTable. It stays "image" unless the product name matches the Oracle
     * check in the constructor.
     */
    private String _binaryDataType = MSSQL_BINARY_DT;
    /**
     * Set only through setDirtyConnection and never cleared here. Reads and writes synchronize on
     * this instance.
     */
    private boolean _dirtyConnection = false;
    /**
     * Table used by the overloads that take no table argument.
     */
    private String _table;
    private FSData fs;


    /**
     * Column names built into every generated SQL string and into createTable.
     */
    public final static String DATA_INDEX = "dataIndex";
    public final static String DATA_BLOB = "dataBlob";
    /**
     * Suffixes appended to a table name to form statement-cache keys.
     */
    public final static String INSERTBLOB = "InsertBlob";
    public final static String DELETEBLOB = "DeleteBlob";
    public final static String SELECTBLOB = "SelectBlob";
    public final static String UPDATEBLOB = "UpdateBlob";


    public JDBCConnection(FSData fs, String jdbcdriver, String dbUrl, String username, String passwordHandle,  String table, Properties prop)
	        throws SQLException { 
        try {
            // Loading the class lets DriverManager find the driver. Any failure is rethrown
            // wrapped in BasisSQLException.
            Class.forName(jdbcdriver);
        } catch (Exception e) {
            // might throw a useful SQLException if not.
           throw new BasisSQLException(e);
        }
	this.fs = fs;
	Properties connectionProp = new Properties();
        connectionProp.setProperty("user", username);
	// A null result, from a missing manager or a manager error, leaves the "password" property
	// unset.
	String pswd = resolvePasswordHandle(passwordHandle);
        if (pswd != null) {
            connectionProp.setProperty("password", pswd);
        }

	if (prop != null)
      	{
		Enumeration propKeys = prop.propertyNames();
	    	while (propKeys.hasMoreElements())  
	    	{
			String pkey = (String)propKeys.nextElement();
			if (pkey.startsWith("fsdata.jdbc.dbProp."))
			{
				// The prefix is 19 characters, so "fsdata.jdbc.dbProp.loginTimeout" is passed to
				// the driver as "loginTimeout".
				connectionProp.setProperty(pkey.substring(19), prop.getProperty(pkey));
			}
	    	} 
        	
       }

        _connection = DriverManager.getConnection(dbUrl, connectionProp);

        // If the embedded-driver extension class is absent, NoClassDefFoundError is swallowed and
        // the connection is used as it is.
        try {
            // If an Merant embedded driver, unlock it
            if ( _connection instanceof ExtEmbeddedConnection ) {
                ((ExtEmbeddedConnection)_connection).unlock( MERANT_OEM );
            }
        } catch ( NoClassDefFoundError e) { // probably another driver
        }

        // With auto-commit off, every statement joins a transaction that stays open until commit
        // or rollback is called.
        _connection.setAutoCommit(false);
        resetIsolationLevel();
        DatabaseMetaData metadata = _connection.getMetaData();
        String vendor = metadata.getDatabaseProductName().toLowerCase();
        // The check is a substring match on the lowercased product name, so "Oracle" becomes
        // "oracle", contains "ora", and selects "blob".
        if (vendor.indexOf("ora") >= 0) {
            _binaryDataType = ORACLE_BINARY_DT;
        }

        //Setup the datatable
	_table = table;
    }

   private String resolvePasswordHandle( String inHandle )
    {
        /*
         * Using the input parameter 'input', call the password manager.
         * If no password manager is available or an exception is thrown, return null.
         * Return the resolved password, or the input parameter if none is stored.
         */
        String returnPass = null;
        if ( fs.getPasswordManager() == null )
        {
            // no password manager available
	    returnPass = null;
        }
        else
        {
            try
            {
                // attempt to use the password manager to resolve the given input
                WmSecureString secPw = fs.getPasswordManager().retrievePassword( inHandle );

                // handle it appropriately if the password is not found
                returnPass = (secPw==null) ? inHandle: secPw.toString();
            }
            catch ( PasswordManagerException pme )
            {
               returnPass = null;
            }
        }
        return returnPass;
    }

    public final void resetIsolationLevel() throws SQLException {
        _connection.setTransactionIsolation(_isolationLevel);
    }

    public void setIsolationLevel(int level) throws SQLException {
        _connection.setTransactionIsolation(level);
    }

    /**
     * Synchronizes on this instance, matching setDirtyConnection, so the flag is seen consistently
     * across threads.
     */
    boolean isDirty() {		
        synchronized(this) {
            return _dirtyConnection;
        }
    }

    void setDirtyConnection() {
        synchronized(this) {
            _dirtyConnection = true;
        }
    }

    /**
     * Returns null when no statement is cached under the key. The blob methods use that null to
     * decide when to prepare one.
     */
    public PreparedStatement getSQLStmt(String key) {
        return (PreparedStatement)_statements.get(key);
    }


    public void putSQLStmt(String key, PreparedStatement stmt) {
        _statements.put(key, stmt);
    }


    /**
     * Each cached statement is closed with errors ignored, so one failure neither stops the others
     * nor skips closing the connection. The map is not emptied.
     */
    public void close() throws SQLException {	
        Enumeration enumvar = _statements.elements();
        while (enumvar.hasMoreElements()) {
            PreparedStatement stmt = (PreparedStatement)enumvar.nextElement();
            try {
                stmt.close();
            } catch (SQLException e) {
                // don't error on close.
            }
        }
        _connection.close();
    }

    public void commit() throws SQLException {		
        _connection.commit();
    }

    public void rollback() throws SQLException {	
        _connection.rollback();
    }

    public void clearWarnings() throws SQLException {	
        _connection.clearWarnings();
    }

    private PreparedStatement initInsertBlob(String table) throws SQLException {
        PreparedStatement pstmt = null;

        // The positional insert relies on the column order from createTable: key first, blob
        // second.
        String stmt = "insert into " + table + " values(?,?)";
        // With no connection, nothing is prepared or cached, and null is returned.
        if (_connection != null) {
            //  connection should have been set.
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt(table + INSERTBLOB, pstmt );
        }

        return pstmt;
    }


    public int insertBlob(String skey, byte[] bindata) throws SQLException {
	    return insertBlob(_table, skey, bindata);
    }

    /**
     * Reuses or prepares the cached insert, clears any earlier bindings, binds the key and streams
     * the bytes with their exact length. Returns the row count from executeUpdate.
     */
    public int insertBlob(String table, String skey, byte[] bindata) throws SQLException {
        PreparedStatement pstmt = null;
	int rc = 0;

        if ((pstmt = getSQLStmt(table + INSERTBLOB)) == null) {
            pstmt = initInsertBlob(table);
        }

        clearStatement( pstmt );
        pstmt.setString( 1, skey );
	ByteArrayInputStream binStream = new ByteArrayInputStream(bindata);
        pstmt.setBinaryStream( 2, binStream , bindata.length);
        //Execute insert, and return result

        rc = pstmt.executeUpdate();
          // Closing a ByteArrayInputStream has no effect, so the IOException catch is empty.
          try {
              binStream.close();
          } catch (IOException e) {
          }

        return(rc);
    }


    private PreparedStatement initDeleteBlob(String table) throws SQLException {
        PreparedStatement pstmt = null;

        String stmt = "delete " + table +
		       " where " + DATA_INDEX + " = ?";
        if (_connection != null) {
            //  connection should have been set.
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt( table + DELETEBLOB, pstmt );
        }

        return pstmt;
    }


    public int deleteBlob( String skey) throws SQLException {
	return(deleteBlob(_table, skey));
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has the key.
     */
    public int deleteBlob(String table, String skey) throws SQLException {
        PreparedStatement pstmt = null;
	int rc = 0;

        if ((pstmt = getSQLStmt(table+DELETEBLOB)) == null) {
            pstmt = initDeleteBlob(table);
        }
        clearStatement( pstmt );
        pstmt.setString( 1, skey );
	rc = pstmt.executeUpdate();

        return(rc);
    }


    private PreparedStatement initSelectBlob(String table) throws SQLException {
        PreparedStatement pstmt = null;

        String stmt = "select "+ DATA_BLOB + " from " + table +
		       " where " + DATA_INDEX + "  = ? " ;

        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt( table + SELECTBLOB, pstmt );
        }

        return pstmt;
    }



    public JDBCResultSet selectBlob(String skey) throws SQLException {
        return selectBlob(_table, skey);
    }


    /**
     * Returns a wrapper over the open result set, which the caller reads and closes. Because the
     * statement is cached, executing it again for another key closes any result set it still has
     * open, as JDBC specifies.
     */
    public JDBCResultSet selectBlob(String table, String skey) throws SQLException {
        PreparedStatement pstmt = null;


        if ((pstmt = getSQLStmt(table + SELECTBLOB)) == null) {
            pstmt = initSelectBlob(table);
        }


        clearStatement( pstmt );
        pstmt.setString( 1,  skey );

        return (new JDBCResultSet(pstmt.executeQuery()));
    }


    private PreparedStatement initUpdateBlob(String table) throws SQLException {

        PreparedStatement pstmt = null;

        String stmt = "update " + table + " set " + DATA_BLOB +
		        " = ? " + " where " + DATA_INDEX + " = ? ";
	
        if (_connection != null) {
            pstmt = _connection.prepareStatement(stmt);
            putSQLStmt( table + UPDATEBLOB, pstmt );

        }

        return pstmt;

    }


    public int updateBlob(String skey, byte[] bindata) throws SQLException {
	return(updateBlob(_table, skey, bindata));
    }


    /**
     * Parameter order is the reverse of insert: the blob is 1 and the key is 2, because SET
     * precedes WHERE. Returns 0 when no row has the key.
     */
    public int updateBlob(String table, String skey, byte[] bindata) throws SQLException {
        PreparedStatement pstmt = null;
        int  rc = 0;

        if ((pstmt = getSQLStmt(table + UPDATEBLOB)) == null) {
            pstmt = initUpdateBlob(table);
        }


        clearStatement( pstmt );
        pstmt.setString(2, skey );
        ByteArrayInputStream binStream = new ByteArrayInputStream(bindata);
        pstmt.setBinaryStream( 1, binStream, bindata.length);
        //Execute update, and return result

        rc = pstmt.executeUpdate();
        return(rc);

    }


    /**
     * Also creates a unique index named after the table, so "blocks" gets "blocksIdx". The commit
     * at the end also commits any pending work on this connection.
     */
    public void createTable(String table) throws SQLException {
       Statement stmt = _connection.createStatement();
        stmt.execute("create table " + table +
            " ( " + DATA_INDEX + " int NOT NULL, " + DATA_BLOB + " " + _binaryDataType + " NOT NULL)");
       	stmt.execute("create UNIQUE index " + table + "Idx ON " + table + "("+ DATA_INDEX +")" );
       	stmt.close();
        _connection.commit();
    }




    /**
     * Commits after the drop, ending any open transaction on this connection as well.
     */
    public void dropTable(String table) throws SQLException {
        Statement stmt = _connection.createStatement();
        stmt.execute("drop table " + table);
        stmt.close();
        _connection.commit();
    }


    /**
     * Orders all keys descending and reads only the first row, giving the highest key, or 0 for an
     * empty table. An SQLException is logged with its stack trace and also yields 0, so a failure
     * and an empty table return the same value.
     */
    public int getLastKey(String table) throws SQLException {
        int key = 0;
        try {
            Statement stmt = _connection.createStatement();
            JDBCResultSet rs = new JDBCResultSet(stmt.executeQuery("select " + DATA_INDEX + " from " + table + " order by " + DATA_INDEX + " desc"));
            if (rs.next()) {
                key = rs.getInt(DATA_INDEX);
            }
            rs.close();
            stmt.close();
            _connection.commit();
        } catch (SQLException ex) {
            StringWriter writer = new StringWriter();
            PrintWriter sWriter = new PrintWriter(writer);
            ex.printStackTrace(sWriter);
            sWriter.flush();
            String stackTrace = writer.toString();
            JournalLogger.logError(9998, 4, stackTrace);
        }

        return key;
    }


    /**
     * Called before every bind so values and warnings left by the cached statement's previous use
     * do not carry over.
     */
    public void clearStatement(PreparedStatement pstmt) throws SQLException {
        pstmt.clearParameters();
        pstmt.clearWarnings();
    }


}
