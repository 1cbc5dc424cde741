package com.wm.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * Debug2 is the facility based debugging front end. Messages are identified
 * by a message code and a facility number and are handed to the journal
 * logger; per-component trace objects can be registered and configured.
 * <p/>
 * A typical check before producing log text looks like<br><br>
 * <code>if (Debug2.isLogEnabledForCode(Debug2.LOG_MSG, Debug2.FAC_LICENSE_MGR) != 0)</code>
 */
public class Debug2 extends com.wm.util.Debug
{
	/** Log Msg: Trace Log Output */
	public static final int LOG_MSG = 9999;
	/** Log Exception: Trace Log Output */
	public static final int LOG_EXCEPTION = 9998;

	/** Debug Msg: Trace Log Output */
	public static final int DEBUG_MSG = 9999;
	/** Exception Msg: Trace Log Output */
	public static final int EXCEPTION_MSG = 9998;

	/** Message offset setting */
	public static final int START_MSG = 13;

	/* Start B2B Facilities */
	/** B2B Group Server Facility */
	public static final String B2B_GROUP_SERVER    = "B2B";
	/** B2B CORE Facility */
	public static final String B2B_COMP_CORE       = "C";
	/** B2B SERVER Facility */
	public static final String B2B_COMP_SERVER     = "S";
	/** B2B Integration Server Facility */
	public static final String B2B_COMP_INTG       = "I";
	/** B2B PACKAGE Facility */
	public static final String B2B_COMP_PCKG       = "P";
	/* B2B ENTERPRISE Component */
	public static final String B2B_COMP_ENTERPROSE = "E";
	/* End B2B Component */

	/** License Manager Facility */
	public static final int FAC_LICENSE_MGR        = 1;
	/** LDAP Facility */
	public static final int FAC_LDAP               = 2;
	/** Database Connection Facility */
	public static final int FAC_DATABASE_CON       = 3;
	/** JDBC Connection Facility */
	public static final int FAC_JDBC_CON           = 4;
	/** B2BSVC Facility */
	public static final int FAC_B2BSVC             = 5;
	/** SSL Facility */
	public static final int FAC_SSL                = 6;
	/** NIS Facility */
	public static final int FAC_NIS                = 8;
	/** Certificate Facility */
	public static final int FAC_CERTIFICATE        = 9;
	/** OAuth Facility */
	public static final int FAC_OAUTH        	   = 10;
	/**
	 * Proxy Facility.
	 */
	public static final int FAC_PROXY			   = 11;
	/** Authentication Facility */
	public static final int FAC_AUTHENTICATION     = 12;
	/** CT Handler Facility */
	public static final int FAC_CTHANDLER          = 13;
	/** Server Facility */
	public static final int FAC_SERVERCORE         = 14;
	/** Server Manager Facility */
	public static final int FAC_SRVMGR             = 15;
	/** Cache Facility */
	public static final int FAC_CACHE              = 16;
	/** EHCache Facility */
	public static final int FAC_EHCACHE            = 17;
	/** Utility Facility */
	public static final int FAC_UTIL           	   = 18;
	/** Cache Disabled Flag Facility */
	public static final int FAC_CACHEDISABLED      = 19;
	/** Cache Miss Facility */
	public static final int FAC_CACHESMISS         = 20;
	/** wIDL Facility */
	public static final int FAC_WIDLSRVMGR         = 21;
	/** Code Generator Facility */
	public static final int FAC_CODEGENERATOR      = 22;
	/** Template Loader Facility */
	public static final int FAC_TEMPLATELOADER     = 23;
	/** User Manager Facility */
	public static final int FAC_USERMANAGER        = 24;
	/** Initialization Facility*/
	public static final int FAC_INITIALIZATION     = 25;
	/** wIDL Service Facility */
	public static final int FAC_SERVICE            = 26;
	/** Server Config Facility */
	public static final int FAC_SERVERCONFIG       = 27;
	/** WM Package Facility */
	public static final int FAC_PACKAGE            = 28;
	/** Package Replication Facility */
	public static final int FAC_PACKAGEREPL        = 29;
	/** Admin API Facility */
	public static final int FAC_ADMINAPI           = 30;
	/** Package Manifest Facility */
	public static final int FAC_MANIFEST           = 31;
	/** Package State Facility */
	public static final int FAC_STATEMGR           = 32;
	/** Cluster Facility */
	public static final int FAC_CLUSTER            = 33;
	/** Access Control List Facility */
	public static final int FAC_ACL                = 34;
	/** Log Facility */
	public static final int FAC_LOG                = 35;
	/** wIDL Context Facility */
	public static final int FAC_CONTEXT            = 36;
	/** wIDL Default Context Facility */
	public static final int FAC_TCONTEXT           = 37;
	/** Http Header Facility */
	public static final int FAC_HTTPHDR            = 38;
	/** Http Request Facility */
	public static final int FAC_HTTPREQ            = 39;
	/** Http Response Facility */
	public static final int FAC_HTTPRSP            = 40;
	/** Http Cookies Facility */
	public static final int FAC_HTTPCOOK           = 41;
	/** XML Parser Facility */
	public static final int FAC_XMLPARSER          = 42;
	/** Parser Stream Facility */
	public static final int FAC_PARSESTREAM        = 43;
	/** RMT Listener Facility */
	public static final int FAC_RMTLSTN            = 44;
	/** Http Listener Facility */
  public static final int FAC_HTTPLSTN           = 46;
  /** Https Listener Facility */
  public static final int FAC_HTTPSLSTN          = 47;
	/** Server Log Facility */
	public static final int FAC_SRVLOG             = 48;
	/** flowOp Facility */
	public static final int FAC_FLOWOP             = 49;
	/** flowMap Facility */
	public static final int FAC_FLOWMAP            = 50;
	/** Port Manager Facility */
	public static final int FAC_PORTMGR            = 51;
	/** Connect Handler Facility */
	public static final int FAC_CONNECTHNDLR       = 52;
	/** Http Dispatch Facility */
	public static final int FAC_HTTPDISPATCH       = 53;
	/** Http Doc Handler Facility */
	public static final int FAC_HTTPDOCHNDLR       = 54;
	/** Java Service Facility */
	public static final int FAC_JAVASERVICE        = 55;
	/** Mailer Facility */
	public static final int FAC_MAILER             = 56;
	/* Service Thread Facility */
	public static final int FAC_SVCTHRD            = 59;
	/** WebTap Facility */
	public static final int FAC_WEBTAP             = 60;
	/** Remote Server Facility */
	public static final int FAC_RMTSVR             = 61;
	/** CORSVC Facility */
	public static final int FAC_CORSVC			   = 62;
	/** Trx Job Service Facility */
	public static final int FAC_TRXJOB             = 63;
	/** Net Service Facility */
	public static final int FAC_NETSVC             = 64;
	/** OBI Facility */
	public static final int FAC_OBI                = 65;
	/** VALHSH Facility */
	public static final int FAC_VALHSH             = 66;
	/** Repository Facility */
	public static final int FAC_REPOSITORY         = 67;
	/* Email Service Facility */
	public static final int FAC_EMAIL              = 68;
	/** Cron Facility */
	public static final int FAC_CRON               = 69;
	/** Listener Facility */
	public static final int FAC_LISTENER           = 70;
	/** FTP Listener Facility */
	public static final int FAC_FTPLSTN            = 71;
	/** WX Reporter Facility */
	public static final int FAC_REPORTER           = 72;
	/** WxGatewayManager Facility */
	public static final int FAC_GATEWAY_MGR        = 73;
	/** Transaction Manager Facility */
	public static final int FAC_XTN_MGR            = 74;
	/** Database Facility */
	public static final int FAC_DB                 = 75;
	/** Coder Facility */
	public static final int FAC_CODER              = 76;
	/** WMUtil Facility */
	public static final int FAC_WMUTIL             = 77;
	/** Proxy Handler Facility */
	public static final int FAC_PRXHDL             = 78;
	/** REVINV Facility */
	public static final int FAC_REVINV             = 79;
	/** Connect API Facility */
	public static final int FAC_CONAPI             = 80;
	/** NS Facility */
	public static final int FAC_NS                 = 81;
	/** XML Schema Facility */
	public static final int FAC_XMLSCHEMA          = 82;
	/** XQL Facility */
	public static final int FAC_XQL                = 83;
	/** Access Control Facility */
	public static final int FAC_ACCESS             = 84;
	/** WM Facility */
	public static final int FAC_WMROOT             = 85;
	/** WM Public Facility */
	public static final int FAC_WMPUBLIC           = 86;
	/** WM Win Facility */
	public static final int FAC_WMWIN32            = 87;
	/** SOAP Facility */
	public static final int FAC_SOAP               = 88;
	/** Queue Facility */
	public static final int FAC_QUEUE              = 89;
	/** Flow Service Facility */
	public static final int FAC_FLOW_SVC           = 90;
	/** Admin Facility */
	public static final int FAC_ADMIN              = 91;
	/** WSDL Facility */
	public static final int FAC_WSDL               = 92;
	/** ISM Facility */
	public static final int FAC_ISM				   = 93;
	/** Audit Log Facility */
	public static final int FAC_AUDITLOG           = 95;

	/* Debug Clear all Setting */
	public static final int CLEAR_ALL_FACILITIES = 1000;
	/* Debug Set all Setting */
	public static final int SET_ALL_FACILITIES = 999;

	/**
	 * Passes through to the shared dbg instance, as do the other static wrappers here; none of
	 * them check dbg for null, so only isEnabled is usable before dbg exists.
	 */
	public static void scheduleLogRotate()
	{
		dbg.scheduleLogRotate();
	}

	public static void rotate(Object dest)
	{
		dbg.rotate(dest);
	}

	public static void setLogOutputFormat(String outputFormat)
	{
		dbg.setLogOutputFormat(outputFormat);
	}

	public static void setFacility(String facs)
	{
		dbg.setFacility(facs);
	}

	public static void setFacility(int iFacility)
	{
		dbg.setFacility(iFacility);
	}

	public static boolean isFacilitySet(int iFacility)
	{
		return dbg.isFacilitySet(iFacility);
	}

	/**
	 * Returns an int rather than a boolean; callers test the result against 0, as in the class
	 * example.
	 */
	public static int isLogEnabledForCode(int code, int fac)
	{
		return dbg.isLogEnabledForCode(code, fac);
	}

	/**
	 * Writes code to the server log.
	 */
	public static void log(int code, int facility)
	{
		// Overloads without a severity always journal at severity 4.
		JournalLogger.log(code, facility, 4);
	}
	
	/**
	 * Caller severities 0 to 2 pass through unchanged and 3 or more are raised by one, so 3
	 * becomes 4 and 4 becomes 5; the overloads without a severity pass 4 directly without this
	 * shift.
	 */
	public static void log(int code, int facility, int severity)
	{
		// Severities of 3 and above are shifted up by one before journaling.
		if (severity >= 3) {
			severity += 1;
		}
		JournalLogger.log(code, facility, severity);
	}

	/**
	* Writes exception code to the server log.
	*/
	public static void log(int facility, Throwable e)
	{
		// Logs under the fixed LOG_EXCEPTION code, so only the facility and the throwable tell
		// such entries apart.
		JournalLogger.log(Debug2.LOG_EXCEPTION, facility, 4, e);
	}

	/**
	* Writes code and exception to the server log.
	*/
	public static void log(int code, int facility, Throwable e)
	{
		JournalLogger.log(code, facility, 4, e);
	}

	public static void log(int code, int facility, int severity, Throwable e)
	{
		if (severity >= 3) {
			severity += 1;
		}
		JournalLogger.log(code, facility, severity, e);
	}

	/**
	 * Writes code and args to the server log.
	 */
	public static void log(int code, int facility, Object[] args)
	{
		JournalLogger.log(code, facility, 4, args);
	}

	/**
	 * Writes code and args to the server log.
	 */
	public static void log(int code, int facility, int severity, Object[] args)
	{
		if (severity >= 3) {
			severity += 1;
		}
		JournalLogger.log(code, facility, severity, args);
	}

	/**
	 * Writes code and argument to the server log.
	 */
	public static void log(int code, int facility, String arg1)
	{
		JournalLogger.log(code, facility, 4, arg1);
	}

	/**
	 * Writes code and argument to the server log.
	 */
	public static void log(int code, int facility, int severity, String arg1)
	{
		if (severity >= 3) {
			severity += 1;
		}
		JournalLogger.log(code, facility, severity, arg1);
	}

	/**
	 * Writes code and arguments to the server log.
	 */
	public static void log(int code, int facility, String arg1, String arg2)
	{
		JournalLogger.log(code, facility, 4, arg1, arg2);
	}

	public static void log(int code, int facility, int severity, String arg1, String arg2)
	{
		if (severity >= 3) {
			severity += 1;
		}
		JournalLogger.log(code, facility, severity, arg1, arg2);
	}

	/**
	 * Writes code and argument to the server log.
	 */
	public static void log(int code, int facility, long arg1)
	{
		// The long is boxed because the journal call takes object arguments.
		JournalLogger.log(code, facility, 4, new Long(arg1));
	}

	/**
	 * Writes code and argument to the server log.
	 */
	public static void log(int code, int facility, int severity, long arg1)
	{
		if (severity >= 3) {
			severity += 1;
		}
		JournalLogger.log(code, facility, severity, new Long(arg1));
	}

	/**
	 * Writes code and argument to the server log.
	 */
	public static void log(int code, int facility, long arg1, long arg2)
	{
		JournalLogger.log(code, facility, 4, new Long(arg1), new Long(arg2));
	}

	/**
	 * Writes code and argument to the server log.
	 */
	public static void log(int code, int facility, int severity, long arg1, long arg2)
	{
		if (severity >= 3) {
			severity += 1;
		}
		JournalLogger.log(code, facility, severity, new Long(arg1), new Long(arg2));
	}

	public static void log(int code, int facility, Date arg1)
	{
		JournalLogger.log(code, facility, 4, arg1);
	}

	public static void log(int code, int facility, int severity, Date arg1)
	{
		if (severity >= 3) {
			severity += 1;
		}
		JournalLogger.log(code, facility, severity, arg1);
	}

	public static void InitDebug2()
		throws FileNotFoundException, IOException
	{
		dbg.Init();
	}

	/**
	 * Registers a resource bundle with the debug trace.
	 *
	 * @param bundle the bundle
	 */
	public static void registerBundle(B2BListResourceBundle bundle)
	{
		dbg.registerBundle(bundle);
	}

	/**
	 * Returns the level of the server log.
	 */
	public static int getLevel()
	{
		return dbg.getLevel();
	}

	public static boolean isLogToConsole()
	{
		return dbg.isLogToConsole();
	}

	public static void setLogToConsole()
	{
		dbg.setLogToConsole();
	}

	/**
	 * The only wrapper that tolerates a missing dbg, reporting false instead of throwing.
	 */
	public static boolean isEnabled()
	{

		return (dbg != null && dbg.isEnabled());
	}

	public static String getLogOutputFormat()
	{
		return dbg.getLogOutputFormat();
	}

	public static void getSettings(Values serverSettings)
	{
		dbg.getSettings(serverSettings);
	}

	public static void getSettings(Values in, Values serverSettings)
	{
		// A null or empty component means the server-wide settings, reported under the name
		// SERVER.
		String component = in.getString("component");
		if (component == null || component.length() == 0) {
			dbg.getSettings(serverSettings);
			serverSettings.put("component", "SERVER");
		} else {
			// Component names are looked up in upper case, matching how registerComponent stores
			// them; an unknown name leaves the settings unfilled but still records the name.
			Trace trace = (Trace) compMap.get(component.toUpperCase());
			if (trace != null) {
				trace.getSettings(serverSettings);
			}
			serverSettings.put("component", component.toUpperCase());
		}
		// Get the known components
		List compList = new List();
		// Builds one entry per registered component for a selection list; the entry whose name
		// matches the requested component, ignoring case, is marked selected.
		String[] keys = compMap.getValueKeys();
		for (int i = 0; i < keys.length; i++) {
			Values v = new Values();
			v.put("dbgComp", keys[i]);
			// See if we need to tag the selected attribute
			if (keys[i].equalsIgnoreCase(component)) {
				v.put("selected", "1");
			}
			compList.addElement(v);
		}
		// Convert the list to an array and add to server settings
		Values[] compVals = new Values[compList.size()];
		compList.copyInto(compVals);
		serverSettings.put("components", compVals);
	}

	public static void setSettings(Values in)
	{
		// Same routing as getSettings: an empty name targets dbg, and an unknown component name is
		// silently ignored.
		String component = in.getString("component");
		if (component == null || component.length() == 0) {
			dbg.setSettings(in);
		} else {
			Trace trace = (Trace) compMap.get(component.toUpperCase());
			if (trace != null) {
				trace.setSettings(in);
			}
		}
	}

	/**
	* Writes a raw line to the log stream.
	*/
	protected static void write(String msg)
	{
		// Use the log encoding when logging to the console but the
		// file encoding for actual log files.
		try {
			String enc = null;
			// Console output uses the log encoding and file output uses the log file encoding; a
			// null encoding falls back to the platform default.
			if (dbg.isLogToConsole()) {
				enc = EncUtil.getLogEncoding();
			} else {
				enc = EncUtil.getLogFileEncoding();
			}
			// Locks on the stream so that lines from concurrent writers are not interleaved.
			synchronized (dbg.log) {
				if (enc == null) {
					dbg.log.write(
						(
							(msg + Trace.sep).getBytes())); // platform default encoding
				} else {
					dbg.log.write(
						(
							(msg + Trace.sep).getBytes(enc))); // use proper encoding
				}
			}
		} catch (IOException e)
			{
			// If encoding or writing fails, the message goes to standard error so it is not lost.
			System.err.println(msg);
		}
	}

	/**
	 * Register a log object.
	 */
	public static void registerComponent(String name, Trace tr)
	{
		// Null or empty names and null traces are ignored; names are stored in upper case, so
		// registering "foo" replaces an earlier "FOO".
		if (name != null && name.length() != 0 && tr != null) {
			compMap.put(name.toUpperCase(), tr);
		}
	}

	/**
	 * Unregister a log object.
	 */
	public static void unRegisterComponent(String name)
	{
		if (name != null && name.length() != 0) {
			compMap.remove(name.toUpperCase());
		}
	}

}
