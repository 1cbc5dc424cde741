package com.wm.net;

import com.zallador.net.IPAddressUtil;
import com.wm.security.ClientSecurityCredentials;
import com.wm.util.Config;
import com.wm.util.Debug;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The FTPSessionManager keeps the table of open FTP sessions and, when run,
 * sweeps out sessions that have been idle longer than their timeout.
 **/
public class FTPSessionManager implements Runnable
{
	// one minute, one second
	private static final int minute = 60000;
	private static final int seconds = 1000;

	/**
	 * The hashtable of sessions
	 **/
	public static Hashtable sessions = new Hashtable(10);

	/**
	 * Default timeout
	 **/
	static long timeout = (long)minute*(long)10; // default timeout of 10 minutes.
	
	/**
	 * is the manager running?
	 **/
	static boolean running = false;
	
	static boolean quiesced = false;
	
	private static int oneUpNumber = 0;
	
	private static long idleTimeout;

	static boolean debug	= false;
	
	public static final String FTP_CLIENT_DEFAULT_TIMEOUT = "600";
	public static final String WATT_NET_FTP_SWEEPINTERVAL = "watt.net.ftpSweepInterval";

	static
	{
		// The value is in seconds. If it is null, matches throws and the catch applies the default
		// of 600 seconds.
		String timeout = Config.getProperty("watt.net.ftpClientTimeout");
		
		try {
			if (timeout.matches("[0-9]+")) {
				
				long tmout = Long.valueOf(timeout);
				setIdleTimeout(tmout);		
			} else {
				setIdleTimeout(Long.valueOf(FTP_CLIENT_DEFAULT_TIMEOUT));
			}
		}
		catch (Exception e) {
			setIdleTimeout(Long.valueOf(FTP_CLIENT_DEFAULT_TIMEOUT));
		}
	}

	public static FTPSession createFTPSession(String serverhost, int sport, String username, String password, String acct, int dport, boolean active, int timeout,
											String encoding, String  svrEnc, String proxyAlias) 
		   throws Exception
	{
		FTPSession session = new FTPSession(serverhost, sport, username, password, acct, dport, active, timeout, encoding, svrEnc, proxyAlias);

		// The counter is an int, so it can never equal Long.MAX_VALUE and this reset never fires;
		// on overflow the counter wraps to negative values.
		if (oneUpNumber == Long.MAX_VALUE) {
			oneUpNumber = 0;
		}
		
		// The counter is not synchronized, so concurrent calls could produce the same suffix.
		session.setID(getFTPSessionID(serverhost, sport, username) + "_" + oneUpNumber++);
		// New sessions take the manager's current idle timeout, in milliseconds.
		session.setIdleTimeout(idleTimeout);
		addFTPSession(session.getID(), session);

		return session;
	}
	
	public static FTPSSession createFTPSSession(String serverhost, int sport, String username, String password, String acct, int dport, boolean active, int timeout,
			String encoding, String svrEnc, 
			boolean secureDataChannel,
			String authMechanism,
			String keystoreAlias, String keyAlias, String truststoreAlias,
			ClientSecurityCredentials clientSecurityCredentials)
	throws Exception
	{
	FTPSSession session = new FTPSSession(serverhost, sport, username, password, acct, dport, active, timeout,
					encoding, svrEnc, 
					secureDataChannel,
					authMechanism, 
					keystoreAlias, keyAlias, truststoreAlias, 
					clientSecurityCredentials);
	
	if (oneUpNumber == Long.MAX_VALUE)
	{
		oneUpNumber = 0;
	}
	
	session.setID(getFTPSessionID(serverhost, sport, username) + "_" + oneUpNumber++);
	session.setIdleTimeout(idleTimeout);
	addFTPSession(session.getID(), session);
	
	return session;
	}

	public static FTPSession getFTPSession(String id)
	{
		FTPSession session;
		synchronized(sessions)
		{
			// IDs are trimmed on add and get but not in remove or getSession, so an ID with
			// surrounding spaces is found only through the trimming methods.
			session = (FTPSession)sessions.get(id.trim());
		}
		return session;
	}
	
	public static void addFTPSession(String id, FTPSession session)
	{
		synchronized(sessions)
		{
			sessions.put(id.trim(), session);
		}
	}

	
	public static void removeFTPSession(String id)
	{		
		synchronized(sessions)
		{			
			sessions.remove(id);			
		}		
	}

	public static String getFTPSessionID(String serverhost, int sport, String username)
	{
		String serverKey = null;
		try
		{
			InetAddress ip = InetAddress.getByName(serverhost);
			// Resolving the host makes aliases of the same server share a key prefix; an
			// unresolvable host falls back to its lower-cased name.
			serverKey = ip.getHostAddress();
		} catch (UnknownHostException ex)
		{
			// don't allow the resolution error to throw off the session key, just lower case the serverhost for the key value
			serverKey = serverhost.toLowerCase();
		}

		// The thread hash code ties the key to the creating thread.
		String sessionkey = IPAddressUtil.concatHostAndPortString(serverKey, sport) + ":" + username + ":" + Thread.currentThread().hashCode();
		return sessionkey;
	}
	
	/**
	 * Set the idle timeout to be applied to the next added FTP session.  The timeout tm
	 * is specified in seconds.
	 * @param tm new timeout to be applied to the next FTP session
	 */
	public static void setIdleTimeout(long tm)
	{
		// Converts seconds to milliseconds: 600 becomes 600000. A value of 0 means sessions never
		// expire.
		idleTimeout = tm * (long)1000;
	}
	
	/**
	 * Return the current session idle timeout.  This is the default applied to any new
	 * FTP session.  The value is the length of time in milliseconds and is used by the
	 * session purging algorithm.
	 * @return current session idle timeout in milliseconds.
	 */
	public static long getIdleTimeout()
	{
		return idleTimeout;
	}
	
	/**
	 * Set the FTP session manager's quiesced state
	 * @param b Set the state of the FTP session manager to quiesced (true, or false)
	 */
	public static void setQuiesced(boolean b)
	{
		quiesced = b;
	}

	/**
	 * Is the FTP session manager in a quiesced state?
	 * @return true if the FTP session manager is in a quiesced state, false otherwise.
	 */
	public static boolean isQuiesced()
	{
		return quiesced;
	}
	/**
	 * Return sessions count
	 * @return the current number of sessions
	 **/
	public static int getNumContexts() 
	{
		return sessions.size(); 
	}

	/**
	 * Lookup the current FTP Session object given the session ID associated with it.
	 * @param sid the session ID
	 * @return the FTP Session object, or null if it can't be located
	 */
	public static FTPSession getSession(String sid) 
	{
		return (FTPSession)(sid == null ? null : sessions.get(sid)); 
	}
	
	public static Enumeration getSessionIDs() 
	{
		return sessions.keys(); 
	}	
	
	public void run()
	{
		debug = Boolean.getBoolean("watt.net.ftpDebug");
		
		if (debug) {
			Debug.log(1, "");
			Debug.log(1, "Running FTPSession Sweeper");
		}
		
		// Hashtable key enumerations tolerate removal during iteration, so deleteSession can be
		// called inside this loop.
		Enumeration e = sessions.keys();
		
		while (e.hasMoreElements()) 
		{
			String ssnid;
			FTPSession next;
			
			ssnid = (String)e.nextElement();
			next = (FTPSession)sessions.get(ssnid);
			
			if (next == null) {
				continue;
			}
			
			if (debug) {
				Debug.log(1, "   FTP session " + next.getID());
				Debug.log(1, "     last is " + next.getLast());
				Debug.log(1, "     tmout is " + next.getIdleTimeout() + " ms");
				Debug.log(1, "     busy is " + next.isBusy());
			}			
			
			long last = next.getLast();
			long tmout = next.getIdleTimeout();

			// A session is removed only when its timeout is positive, it has been idle at least
			// that long, and it is not busy.
			if ((tmout > 0) && (System.currentTimeMillis() - last >= tmout) && (!next.isBusy())) {
				if (debug) {
					Debug.log(1, "     deleting session");
				}
				deleteSession(ssnid);
			}
		}
		if (debug) {
			Debug.log(1, "Leaving FTPSession Sweeper\n");
		}
	}	
	
	public static void deleteSession(String ssnid) {
	    if (ssnid != null) {
			FTPSession session = (FTPSession)sessions.get(ssnid);
			
			// sessions with no idle timeout are kept
			if (session != null && session.getIdleTimeout() == 0) {				
				return;				
			}
			
			// Disconnect from the FTP server, to ensure we don't leak controlChannelSock
			// connections
			if (session != null) {
				try {
					// Disconnect failures are swallowed so the session is removed from the table
					// anyway.
					session.disconnect();
				}
				catch (Exception e) {	
				}
				sessions.remove(ssnid);
			}
	    }
	}
}
