/*
 * Configuration contract for one JDBC connection pool, convertible to and from an IData document
 * through setFromData and getAsData. Accessors cover the pool alias, URL, credentials, connection
 * limits, idle timeout, pool threshold, waiting thread, driver alias, description, and the spy and
 * snoop parameters. Constants supply field keys, default limits, database type names, driver class
 * names with their display aliases, and function alias names. A PasswordManager can be attached
 * next to the password and its handle, and cleanup is part of the contract.
 */
package com.wm.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.talrero.sc.security.passman.PasswordManager;

public interface IJDBCConnPoolConfig extends IDataPortable {
    /**
     * Key strings, all sharing the "db." prefix.
     */
    public static final String ALIAS = "db.alias";
    public static final String DBURL = "db.url";
    public static final String USERID = "db.username";
    public static final String PSWD = "db.password";
    public static final String DBTYPE = "db.type";
    public static final String FUNCALIAS = "db.funcAlias";
    public static final String ENCODED = "db.encoded";
    /**
     * Defaults whose names match the minConn, maxConn, idleTimeout, poolThreshold and
     * waitingThread accessors; minimum 0 and maximum 10 connections.
     */
    public static final int JDBCPOOL_MIN_CONNS_DEFAULT = 0;
    public static final int JDBCPOOL_MAX_CONNS_DEFAULT = 10;
    public static final int JDBCPOOL_IDLE_TIMOUT_DEFAULT = 60000;
    public static final int JDBCPOOL_POOLTHRESHOLD_DEFAULT = 0;
    public static final int JDBCPOOL_WAITINGTHREAD_DEFAULT = 0;
    /**
     * These hold property names, not values, for the default spy and snoop settings.
     */
    public static final String WATT_PARM_SPY_DEFAULT = "watt.server.jdbc.datadirect.spy.default";
    public static final String WATT_PARM_SNOOP_DEFAULT = "watt.server.jdbc.datadirect.snoop.default";
    /**
     * Type names differ in case: DB2 is upper case while the others are lower case. Derby and
     * Sybase have driver and alias constants below but no type name here.
     */
    public final static String ORACLE = "oracle";
    public final static String DB2 = "DB2";
    public final static String SQLSERVER = "sqlserver";
    public final static String MYSQLCE = "mysqlce";
    public final static String MYSQLEE = "mysqlee";
    public final static String POSTGRESQL = "postgresql";
    public final static String TIBERO = "tibero";
    /**
     * Each driver class name has a display name with the same prefix in the *_DRIVER_ALIAS group,
     * such as ORACLE_DRIVER and ORACLE_DRIVER_ALIAS.
     */
    public final static String ORACLE_DRIVER = "com.wm.dd.jdbc.oracle.OracleDriver";
    public final static String SQLSVR_DRIVER = "com.wm.dd.jdbc.sqlserver.SQLServerDriver";
    public final static String SYBASE_DRIVER = "com.wm.dd.jdbc.sybase.SybaseDriver";
    public final static String DB2_DRIVER = "com.wm.dd.jdbc.db2.DB2Driver";
    public final static String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    public final static String MYSQL_CE_DRIVER = "com.mysql.jdbc.Driver";
    public final static String MYSQL_EE_DRIVER = "com.wm.dd.jdbc.mysql.MySQLDriver";
    public final static String POSTGRESQL_DRIVER = "com.wm.dd.jdbc.postgresql.PostgreSQLDriver";
    /**
     * MySQL CE alone also has a driver-name string separate from its alias.
     */
    public final static String MYSQL_CE_DRIVER_NAME = "MySQL Connector Java";
    public final static String TIBERO_DRIVER = "com.tmax.tibero.jdbc.TbDriver";
    public final static String ORACLE_DRIVER_ALIAS = "DataDirect Connect JDBC Oracle Driver";
    public final static String SQLSVR_DRIVER_ALIAS = "DataDirect Connect JDBC SQL Server Driver";
    public final static String SYBASE_DRIVER_ALIAS = "DataDirect Connect JDBC Sybase Driver";
    public final static String DB2_DRIVER_ALIAS = "DataDirect Connect JDBC DB2 Driver";
    public final static String MYSQL_EE_DRIVER_ALIAS = "DataDirect Connect JDBC MySQL Driver";
    public final static String DERBY_DRIVER_ALIAS = "Embedded Database Driver";
    public final static String MYSQL_CE_DRIVER_ALIAS = "MySQL Database Java Connector Driver";
    public final static String POSTGRESQL_DRIVER_ALIAS = "DataDirect Connect JDBC PostgreSQL Driver";
    public final static String TIBERO_DRIVER_ALIAS = "Tibero Database Java Connector Driver";

    /* Function alias names, one per DB function. */
    public static final String ADAPTERS_FUNCALIAS            = "Adapters";
    public static final String CENTRALUSERS_FUNCALIAS        = "CentralUsers";
    public static final String DOCUMENTHISTORY_FUNCALIAS     = "DocumentHistory";
    public static final String ISCOREAUDIT_FUNCALIAS         = "ISCoreAudit";
    public static final String ISINTERNAL_FUNCALIAS          = "ISInternal";
    public static final String ISDASHBOARD_STATS             = "ISDashboardStats";
    public static final String MOBILESUPPORT_FUNCALIAS       = "MobileSupport";
    public static final String PROCESSAUDIT_FUNCALIAS        = "ProcessAudit";
    public static final String PROCESSENGINE_FUNCALIAS       = "ProcessEngine";
    public static final String TN_FUNCALIAS                  = "TN";
    public static final String XREF_FUNCALIAS                = "Xref";

    public void setFromData(IData data);
    public IData getAsData();

    public String getName();
    public void setName(String name);

    /**
     * getURLWithParms stands apart from getURL, while setURL takes only the plain URL.
     */
    public String getURL();
    public String getURLWithParms();
    public void setURL(String url);

    public String getUserid();
    public void setUserid(String userid);

    /**
     * The password exists both as a value and as a handle, each with its own setter.
     */
    public String getPassword();
    public String getPasswordHandle();
    public void setPassword(String password);
    public void setPasswordHandle(String passwordHandle);

    public int getMinConn();
    public void setMinConn(int minConn);

    public int getMaxConn();
    public void setMaxConn(int maxConn);
	
    public int getIdleTimeout();
    public void setIdleTimeout(int idleTimeout);

    public String getDriverAlias();
    public void setDriverAlias(String driverAlias);

    public String getDescription();
    public void setDescription(String description);

    public void setPasswordManager(PasswordManager passwordManager);
    public PasswordManager getPasswordManager();
	
    public void cleanup();

    /**
     * Spy and snoop each have a parameter string and a separate enabled flag.
     */
    public void setSpyParms(String spyParms);
    public String getSpyParms();
    public void setSnoopParms(String snoopParms);
    public String getSnoopParms();
    public void setSpyEnabled(boolean spyEnabled);
    public boolean isSpyEnabled();
    public void setSnoopEnabled(boolean snoopEnabled);
    public boolean isSnoopEnabled();

    public int getPoolThreshold();
    public void setPoolThreshold(int poolThreshold);	

    public int getWaitingThread();
    public void setWaitingThread(int waitingThread);	
}
