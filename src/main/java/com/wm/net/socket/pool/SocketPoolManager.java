package com.wm.net.socket.pool;

import com.wm.net.ISProxy;
import com.wm.util.Config;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton class to manage socket pools for a JVM and its components.
 * <p>Defines the system-wide defaults for keeping a socket connection alive for HTTP/S persistent connections:
 * <ul>
 * <li>"watt.net.maxClientKeepaliveConns" - <strong>0</strong></li>
 * <li>"watt.net.clientKeepaliveTimeout" - <strong>180</strong> seconds
 * <li>"watt.net.clientKeepaliveAgingLimit" - <strong>180</strong> seconds
 * <li>"watt.net.clientKeepaliveUsageLimit" - <strong>100</strong> usage count
 * <li>"watt.net.socketpool.sweeperInterval" - <strong>60</strong> seconds
 * </ul>
 * <p><strong>MaxKeepAliveConns</strong> specifies the max number of connections to be kept alive when a call is made.
 * <p><strong>KeepAliveTimeout</strong> specifies the time that a connection will be kept alive before being eligible for closure.
 * <p><strong>KeepAliveAgingLimit</strong> Measures the timespan (length of time) of the socket since the socket was created.
 * Once that limit is reached, the socket is considered expired. Use this in combination with the usage limit.
 * <p><strong>KeepAliveUsageLimit</strong> Measures the number of times a socket has been used before being eligible for closure.
 * The usage is increased each time the socket is put back into the pool. Once that count is reached, the socket is considered expired.
 * Use this in combination with the aging limit.
 */

public class SocketPoolManager implements Runnable {

	// tunable constants;
	/** The watt property for max number of HTTP/S connections to be kept alive at any given time */
	public static final String PROP_MAX_KEEPALIVE_CONNS = "watt.net.maxClientKeepaliveConns";
	
	/** The watt property for HTTP/S keepalive timeout before closing a connection */
	public static final String PROP_KEEPALIVE_TIMEOUT   = "watt.net.clientKeepaliveTimeout";

	/** The watt property for the aging limit H/S keepalive. */
	public static final String PROP_KEEPALIVE_AGING_LIMIT = "watt.net.clientKeepaliveAgingLimit";

	/** The watt property for the usage limit H/S keepalive */
	public static final String PROP_KEEPALIVE_USAGE_LIMIT = "watt.net.clientKeepaliveUsageLimit";

	/** The watt property for the interval between removal of stale sockets */
	public static final String PROP_SWEEPER_INTERVAL    = "watt.net.socketpool.sweeperInterval";
	
	private static final String PROP_DEBUG 			= "watt.net.socketpool.debug";
	private static final String PROP_DEBUG_FILE 	= "watt.net.socketpool.debugFile";

	/** The default max number of HTTP/S connections to be kept alive at any given time */
	public static final String  DEFAULT_MAX_KEEPALIVE_CONNS = "0";
	
	/** The default HTTP/S keepalive timeout before closing a connection: 180 seconds (3 minutes) */
	public static final String  DEFAULT_KEEPALIVE_TIMEOUT = "180";

	/** The default HTTP/S keepalive aging limit: 180 seconds (3 minutes) */
	public static final String  DEFAULT_KEEPALIVE_AGING_LIMIT = "180";

	/** The default HTTP/S keepalive usage limit: 100 usages */
	public static final String  DEFAULT_KEEPALIVE_USAGE_LIMIT = "100";
	
	/** The values key for the max number of HTTP/S connections (the value should be an Integer)*/
	public static final String KEY_MAX_KEEPALIVE_CONNS = "maxKeepAliveConns";
	
	/** The values key for the maximum time between requests (subsequent HTTP/S call) while keeping the connection alive */
	public static final String  KEY_KEEPALIVE_TIMEOUT = "clientKeepAliveTimeout";

	public static boolean DEBUG = Boolean.getBoolean(PROP_DEBUG);
	private static String debugFile;
	private static final int DEFAULT_SWEEPER_INTERVAL = 60;
	private static SocketPoolManager _instance = null;
	private static Object lock = new Object();

	private static SocketPoolMonitor poolMonitor = null;
	
	protected static int sweeperInterval = 0;
	private static int agingLimit = 0; // will be in millis
	private static int usageLimit = 0;
	
	private static PrintWriter fileWriter = null;	
	
	private ConcurrentHashMap<String, SocketPool> socketPools = new ConcurrentHashMap<String, SocketPool>();
	private static SocketFactoryMonitor sfm = null;
	
	/**
	 * Socket pool manager
	 */
	public SocketPoolManager() {
		
		// resolve sweeper interval - this guy requires to run in intervals, as soon as required. 
		sweeperInterval = Config.getPositiveIntProperty( 0, "watt.server.rg.gateway.pinginterval");
		// A nonzero ping interval takes precedence, so the sweeper runs at least that often; only
		// when it is unset does the socketpool property (default 60 seconds) apply.
		if(sweeperInterval == 0) {
			sweeperInterval = Config.getPositiveIntProperty( DEFAULT_SWEEPER_INTERVAL, PROP_SWEEPER_INTERVAL);
		}
		
		agingLimit = Config.getPositiveIntProperty(Integer.parseInt(DEFAULT_KEEPALIVE_AGING_LIMIT), PROP_KEEPALIVE_AGING_LIMIT);
		// Stored in milliseconds so it can be compared directly with currentTimeMillis
		// differences; the default of 180 becomes 180000.
		agingLimit = agingLimit * 1000;

		usageLimit = Config.getPositiveIntProperty(Integer.parseInt(DEFAULT_KEEPALIVE_USAGE_LIMIT), PROP_KEEPALIVE_USAGE_LIMIT);
		
		debugFile = Config.getProperty(PROP_DEBUG_FILE);
		if(debugFile != null) {
			try {
				// If the file cannot be opened, fileWriter stays null and log output goes to
				// standard out instead.
				fileWriter = new PrintWriter(debugFile);
			} catch (FileNotFoundException e) {
			}
		}	
	}
	
	/**
	 * Return the pool manager.
	 * 
	 * @return
	 */
	public static SocketPoolManager getCurrent(){
		// Fast path without locking. The field is not volatile, so the re-check inside the lock is
		// what guarantees a single instance.
		if(_instance != null){
			return _instance;
		}
		
		 synchronized (lock) {
			if(_instance == null){
				SocketPoolManager newInstance = new SocketPoolManager();
				// Assigned before startPoolMonitor because the monitor is constructed with
				// _instance as its target; reversing the order would hand it null.
				_instance = newInstance;
				_instance.startPoolMonitor();

				// The factory monitor is started once per JVM, on the same lock as the instance
				// creation.
				if (sfm == null) {
					sfm = SocketFactoryMonitor.getInstance();
					sfm.start();
				}
			}
		}
		
		return _instance;
	}

	/**
	 * Max time a connection should be kept alive (milliseconds)
	 * @return Max aging limit
	 */
	public long getAgingLimit() {
		return agingLimit;
	}

	/**
	 * Max number of times a connection should be reused.
	 * @return Max usage count for connection reuse.
	 */
	public int getUsageLimit() {
		return usageLimit;
	}
	
	/**
	 * Start monitor to remove stale sockets.
	 */
	public void startPoolMonitor() {
		// Interrupting the old monitor ends its loop, so at most one sweeper keeps running after a
		// restart.
		if(poolMonitor != null) {
			poolMonitor.interrupt();
		}
		poolMonitor = new SocketPoolMonitor( "SocketPool Monitor", _instance);
		poolMonitor.start();
	}
	
	/**
	 * Shutdown socket pool manager 
	 */
	public void shutdown() {	
		stopPoolMonitor();
	}
	
	/**
	 * Stop monitor to remove stale sockets.
	 */
	public void stopPoolMonitor() {
		if(poolMonitor != null) {
			poolMonitor.interrupt();
		}
		if (sfm != null)
			sfm.interrupt();
	}

	/**
	 * Get a SocketWrapper
	 * @param host  Host
	 * @param port Port
	 * @param protocol HTTP Protocol
	 * @param context context
	 * @return
	 * @throws IOException
	 */
	public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, Values context) throws IOException{
		return getSocketWrapper(host, port, protocol, handshake, null, context);
	}

	public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, String certKey, Values context) throws IOException {
		String key = makeKey(host, port, protocol, certKey, context);
		return _getSocketWrapper(host, port, protocol, handshake, certKey, key, context);
	}

	/**
	 * Return a socket wrapper for given URL and context
	 * 
	 * @param host 
	 * @param port
	 * @param protocol
	 * @param context
	 * @return
	 */
	private SocketWrapper _getSocketWrapper(String host, int port, String protocol, boolean handshake, String certKey, String key, Values context) throws IOException{
		if (isDebug(host)) {
			SocketPoolManager.log("<SockPoolManager> socket request for key " + key);
		}
		SocketPool pool = socketPools.get(key);
		if(pool == null) {
			if (isDebug(host)) {				
				SocketPoolManager.log("<SockPoolManager> socket pool NOT found... creating a new one for key " + key + "; handshake is : " + handshake);
			}
			if(certKey == null) {
				pool = createPool(host, port, protocol, key, handshake);
			}
			else {
				pool = createPool(host, port, protocol, certKey, key, handshake);
			}
			
		}
		// The limits are taken from the context on every request, so the latest caller's settings
		// overwrite whatever the pool held before.
		pool.setMaxKeepAliveConns(context.getInt(KEY_MAX_KEEPALIVE_CONNS));
		pool.setKeepAliveTimeout(context.getInt(KEY_KEEPALIVE_TIMEOUT));
		return pool.getSocketWrapper(context);
	}

	/** 
	 * Store the socket 
	 * 
	 * @param host		Host
	 * @param port		Port
	 * @param protocol	Protocol
	 * @param socketwrap 	Socket wrapper
	 * @param context	Socket Context
	 */
	public void put(String host, int port, String protocol, SocketWrapper socketwrap, Values context) {

		put(host, port, protocol, true, socketwrap, null, context);
	}
	
	/** 
	 * Store the socket 
	 * 
	 * @param host		Host
	 * @param port		Port
	 * @param protocol	Protocol
	 * @param certKey	clientCert alias to which the socket belongs to
	 * @param socketwrap 	Socket wrapper
	 * @param context	Socket Context
	 */
	public void put(String host, int port, String protocol, boolean handshake, SocketWrapper socketwrap, String certKey, Values context) {

		String key = makeKey(host, port, protocol, certKey, context);
		_put(host, port, protocol, handshake, socketwrap, certKey, key, context);
	}

	/** 
	 * Store the socket 
	 * 
	 * @param host		Host
	 * @param port		Port
	 * @param protocol	Protocol
	 * @param certKey	clientCert alias to which the socket belongs to
	 * @param socketwrap 	Socket wrapper
	 * @param context	Socket Context
	 */
	public void _put(String host, int port, String protocol, boolean handshake, SocketWrapper socketwrap, String certKey, String key, Values context) {

		SocketPool pool = socketPools.get(key);
		if (isDebug(host)) {				
			SocketPoolManager.log("<SockPoolManager> sock PUT request for key " + key);
		}
		
		// Marking the wrapper as used before pooling it restarts the keepalive timer and counts
		// toward the usage limit checked in isExpired.
		socketwrap.setLastused(System.currentTimeMillis());
		socketwrap.setIsNew(false);
		socketwrap.incrUsage();
		
		if(pool == null){
			if (isDebug(host)) {				
				SocketPoolManager.log("<SockPoolManager> PUT socket pool NOT found... creating a new one - key " + key + "; handshake is : " + handshake);
			}
			if(certKey == null) {
				pool = createPool(host, port, protocol, key, handshake);
			}
			else {
				pool = createPool(host, port, protocol, certKey, key, handshake);
			}
			// Limits are applied only when the pool is created here; an existing pool keeps its
			// current settings on put.
			pool.setMaxKeepAliveConns(context.getInt(KEY_MAX_KEEPALIVE_CONNS));
			pool.setKeepAliveTimeout(context.getInt(KEY_KEEPALIVE_TIMEOUT));
		}		
		pool.put(socketwrap);
	}

	/**
	 * Get a Socket
	 * @param port Port
	 * @return Socket
	 */
	public Socket get(int port, boolean test, long reqTimeOut) {
		// Port-keyed pools are looked up by the port string alone. A missing pool gives a
		// NullPointerException, so a pool must exist first, for example through addWaiter or put.
		SocketPool pool = socketPools.get(Integer.toString(port));
		Socket sock = null;
		long start = System.currentTimeMillis();
		// Loops until a socket is returned. With a nonpositive timeout it waits indefinitely for
		// notifyAll from put; interrupts are swallowed and the loop continues.
		while ((sock = pool.getSocket(test)) == null) {
			synchronized (pool) {
				try {
					if ((sock = pool.getSocket(test)) != null) {
						break;
					}
					if (isDebug(null)) {
						SocketPoolManager.log("<SocketPoolManager> <EG> Waiting " + reqTimeOut + " ms for socket to available for " +  port);
					}
					if (reqTimeOut > 0) {
						pool.wait(reqTimeOut);
					} else {						
						pool.wait();
					}
					// The total wait is measured from the first attempt, so spurious wakeups
					// cannot stretch the wait beyond reqTimeOut; on expiry null is returned.
					if (reqTimeOut > 0 && (System.currentTimeMillis() - start > reqTimeOut)) {
						if (isDebug(null)) {
							SocketPoolManager.log("<SocketPoolManager> <EG> No socket found within request timeout.." +  reqTimeOut);
						}
						break;
					}
				} catch (InterruptedException e) {
				}
			}
		}
		
		if (isDebug(null)) {				
			SocketPoolManager.log("<SocketPoolManager> <EG> socket GET request for key " + port + ", found Socket " + sock);
		}
		return sock; 
	}
	
	/**
	 * Store a SocketWrapper
	 * @param hostAddress Host
	 * @param localPort Port
	 * @param socket Socket
	 */
	public void put(String hostAddress, int localPort, Socket socket) {
		
		try {
			// Pooled port sockets are held with an infinite read timeout.
			socket.setSoTimeout(0);
		} catch (SocketException ex) {
		}

		SocketWrapper sockwrap = new SocketWrapper(hostAddress, localPort, socket);
		SocketPool pool = socketPools.get(Integer.toString(localPort));
		if(pool != null){
			pool.put(sockwrap);
		}
		else{
			pool = createPool(localPort);
			pool.put(sockwrap);
		}
		if (isDebug(hostAddress)) {				
			SocketPoolManager.log("<SockPoolManager> <EG> socket PUT request for key " + localPort + " <" + socket.hashCode() +">," + socket);
		}
		// Wakes every thread blocked in get(port,...) on this pool so they retry getSocket.
		synchronized (pool) {
			pool.notifyAll();
		}
	}

	/**
	 * Close a socket. 
	 * @param socket
	 */
	public void close(Socket socket){
		SocketWrapper.close(socket);
	}
	
	public static void closeSocket(Socket socket) {
		SocketWrapper.close(socket);
	}
	
	/**
	 * Is the exception a socket failure (e.g. broken pipe, connection reset)
	 * @param e Exception
	 * @return True if socket failure
	 */
	public static boolean isSocketFailure(Exception e, boolean checkExceptionClass) {
		// Socket exception classes count as failures except read timeouts. Matching is by
		// substring of the lowercased class name, so subclasses whose names contain these names
		// also match.
		if (checkExceptionClass && isSocketExceptionClass(e.getClass().getName().toLowerCase())) {
			if ( e.getMessage() != null && isReadTimeOut(e.getMessage().toLowerCase())) {
				return false;
			}
			return true;
		}
		else if ( (e.getMessage() != null) && isSocketExceptionMessage(e.getMessage().toLowerCase()) ) {
			return true;
		}
		return false;
	}

	
	private static boolean isSocketExceptionMessage(String exceptionMsg) {
		if ( exceptionMsg.indexOf("broken pipe") != -1 ||
			 exceptionMsg.indexOf("software caused connection abort") != -1 || 
			 exceptionMsg.indexOf("socket is closed") != -1 ||
			 exceptionMsg.indexOf("connection reset") != -1 ||
			 exceptionMsg.indexOf("connection closed") != -1 || 
			 exceptionMsg.indexOf("server unreachable") != -1 ||
			 exceptionMsg.indexOf("bac.0006.0023") != -1 || 
			 exceptionMsg.indexOf("connection refused") != -1 ||
			 exceptionMsg.indexOf("there is no process to read data written to a pipe") != -1 ||
			 exceptionMsg.indexOf("connection was closed during read") != -1	) {
			return true;
		}

		return false;
	}

	private static boolean isReadTimeOut(String exceptionMsg) {

		if ( exceptionMsg.indexOf("read timed out")  != -1) {
			return true;
		}

		return false;
	}
	
	private static final List<String> SOCKET_EXCEPTION_CLASS_NAMES = Arrays.asList(
		ConnectException.class.getName().toLowerCase(),
		SocketException.class.getName().toLowerCase(),
		SocketTimeoutException.class.getName().toLowerCase()
	);
	
	private static boolean isSocketExceptionClass(String className) {
		final Optional<String> optional = SOCKET_EXCEPTION_CLASS_NAMES.stream()
				.filter(expectedName -> className.indexOf(expectedName) > -1)
				.findFirst();
		if (optional.isPresent())
			return true;
		else
			return false;
	}
	
	/**
	 * Send RgPing to the socket.
	 * @param socket
	 * @return boolean
	 */
	public boolean sendRGPing(Socket socket) {
		return (SocketWrapper.sendRGPing(socket));
	}
	
	/**
	 * Flush all sockets in the pool with the specified port.
	 * @param localPort Port
	 */
	public void flush(int localPort) {
		SocketPool pool = socketPools.get(Integer.toString(localPort));
		if(pool != null){
			pool.flush();
		}		
	}

	/**
	 * Flush all sockets in the pool for the specified host and port.
	 * @param host Host
	 * @param port Port
	 * @param protocol http/https
	 * @param context - Context that defines proxy settings, jssl
	 */
	public void flush(String host, int port, String protocol, String certKey, Values context) {
		String key = makeKey(host, port, protocol, certKey, context);
		SocketPool pool = socketPools.get(key);
		if(pool != null){
			pool.flush();
		}		
	}

	/**
	 * Flush all pooled sockets in the Socketpool Manager.
	 */
	public synchronized void flush() {
		if (isDebug(null)) {				
			SocketPoolManager.log("<SocketPoolManager>" + " flushing all pools");
		}
		Collection<SocketPool> pools = socketPools.values();
		Iterator<SocketPool> itr = pools.iterator();
		while(itr.hasNext()) {
			itr.next().flush();
		}
	}
	

	/** 
	 * Get the current SocketMonitor sleep interval.
	 * @return Sleep interval in seconds.
	 */
	public static int getSweeperInterval()
	{
		return sweeperInterval;
	}

	/**
	 * Get SocketPools 
	 * @return Collection of SocketPools
	 */
	public Collection<SocketPool> getPools() {
		return socketPools.values();
	}
	
	/** Enable debug */
	public static void enableDebug() {
		DEBUG = true;
	}
	
	/** Disable debug */
	public static void disableDebug() {
		DEBUG = false;
	}
	
	
	/**
	 * Creates and caches a new instance of SocketPool based on the key.
	 * 
	 * @param host	Host
	 * @param port	Port
	 * @param protocol	Protocol 
	 * @param key	key associated with the pool
	 * @return	SocketPool created based on the key.
	 */
	private SocketPool createPool(String host, int port, String protocol, String key, boolean handshake) {
		return createPool(host, port, protocol, null, key, handshake);
	}

	/**
	 * Creates and caches a new SocketPool based on the key for a specific clientAuth
	 * by proving the clientCert alias in certKey. 
	 * 
	 * @param host	Host
	 * @param port	Port
	 * @param protocol	Protocol
	 * @param certKey	clientCert alias for which this pool is being created.
	 * @param key	key associated with the pool
	 * @return	SocketPool created based on the key for the specific clientCert alias.
	 */
	private SocketPool createPool(String host, int port, String protocol, String certKey, String key, boolean handshake) {
		SocketPool pool = null;
		if(certKey == null) {
			pool = new SocketPool(host, port, protocol, handshake);
		}
		else {
			pool = new SocketPool(host, port, protocol, handshake, certKey);
		}
		return cachePool(key, pool);
	}	
	
	/**
	 * Creates and caches a new instance of SocketPool keyed by the port.
	 * 
	 * @param port
	 * @return
	 */
	private SocketPool createPool(int port) {
		SocketPool pool = new SocketPool(port);
		return cachePool(Integer.toString(port), pool);
	}
	
	private SocketPool cachePool(String key, SocketPool pool) {
		
		// The key is set before publishing, so a pool is never visible in the map without its key.
		pool.setKey(key);
		// putIfAbsent means two threads racing to create the same key both end up with the one
		// stored pool; the losing instance is discarded.
		SocketPool existingPool = socketPools.putIfAbsent(key, pool);
		if(existingPool != null){
			return existingPool;
		}
		
		return pool;
	}
	
	/**
	 * Returns the key generated from the protocol, host, port, client cert alias and proxy settings.
	 * 
	 * @param host
	 * @param port
	 * @param protocol
	 * @param certKey
	 * @param context
	 * @return
	 */
	private String makeKey(String host, int port, String protocol, String certKey, Values context){
		
		boolean isProxy = context.getBoolean("isProxy");
		
		StringBuilder sb = new StringBuilder(protocol);
		sb.append('@');
		// For plain HTTP through a proxy, the context's host and port replace the target's, so
		// pooling follows the addressed endpoint.
		if(isProxy && ("http".equalsIgnoreCase(protocol))) {
			sb.append(context.getString("host"));
			sb.append('@');
			sb.append(context.getString("port"));
		}
		else {
			sb.append(host);
			sb.append('@');
			sb.append(port);
		}
		
		if(certKey != null) {
			sb.append('@');
			sb.append(certKey);
		}
		
		if(isProxy) {
			ISProxy proxy = (ISProxy)context.get("proxy");
			if(proxy != null) {
				sb.append("@");
				sb.append(proxy.getHostName());
				sb.append('@');
				sb.append(proxy.getPort());
			}
		}

		// HTTPS keys get a distinct suffix so they never share a pool with HTTP on the same host
		// and port. Example: "https@h@443@JSSE".
		if("https".equalsIgnoreCase(protocol)){		
			sb.append("@JSSE");
		}
		
		return sb.toString();
	}
	
	/**
	 * Removes stale sockets from the socket pool.
	 */
	private void removeStaleSockets() {
		
		// Re-reading the system property on each sweep resets any value set through enableDebug or
		// disableDebug.
		DEBUG = Boolean.getBoolean(PROP_DEBUG);
		if (isDebug(null)) {				
			SocketPoolManager.log("<SocketMonitor>" + " sweeping for stale sockets");
		}
		
		Collection<SocketPool> pools	= socketPools.values();
		Iterator<SocketPool> itr	= pools.iterator();
		
		SocketPool pool = null;
		while(itr.hasNext()){
			
			pool = itr.next();
			
			// Skips pools already removed concurrently; contains checks values on a
			// ConcurrentHashMap.
			if(!socketPools.contains(pool))	continue;
			
			pool.removeStaleSockets();
			
			// Empty non-RG pools are dropped from the map; RG pools are kept even when empty.
			if(!pool.isRG())
				if(pool.isEmpty()) itr.remove();
		}		
	}
	
	public static void log(String msg) {
		StringBuilder sb = new StringBuilder();
		// A new formatter is made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z");
		Date date = new Date();
		sb.append(formatter.format(date));
		sb.append(" (tid=");
		sb.append(Thread.currentThread().getId());
		sb.append(") (SocketDebug) ");
		sb.append(msg);	

		if (fileWriter != null) {			
			fileWriter.println(sb.toString());
			fileWriter.flush();
		}
		else
			System.out.println(sb.toString());
	}
	
	public void run() {
		removeStaleSockets();
	}
	
	public void addWaiter(int port) {
		SocketPool pool = socketPools.get(Integer.toString(port));
		if (pool == null) {
			pool = createPool(port);
		}
		pool.addWaiter();
	}
	
	public void removeWaiter(int port) {
		SocketPool pool = socketPools.get(Integer.toString(port));
		if (pool != null) {
			pool.removeWaiter();
		}
	}
	
	/**
	 * Thread that periodically runs its target to remove the stale sockets.
	 */
	static class SocketPoolMonitor extends Thread {
		Runnable target = null;
		
		public SocketPoolMonitor(String name, Runnable target) {
			this.setName(name);
			this.target = target;
			this.setDaemon(true);
		}
		
		public void run()
		{
			// Sleeps first, so the first sweep happens one interval after start. An interrupt
			// during sleep exits, and other errors are ignored so the sweeper keeps running.
			while (!this.isInterrupted())
			{
				try
				{
					// The interval is read on every pass, so a changed sweeperInterval takes
					// effect on the next cycle.
					Thread.sleep(sweeperInterval * 1000);
					if (target != null) {
						target.run();
					}
				}
				catch (InterruptedException e)
				{
					break;
				} 
				catch (Throwable t)
				{
					if(DEBUG)
						t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Check if a given host is enabled for socketpool debugging. Useful when you have too many hosts and want to 
	 * watch the socketpool activity only for a few. 
	 * @param host - host to check
	 * @return true if debugging is enabled for the host. 
	 */
	public static boolean isDebug(String host) {
		String hosts = Config.getProperty("watt.net.socketpool.debug.hosts");
		// With no host filter, the global flag decides. With one, any host containing a listed
		// token is logged even if DEBUG is off; a null host falls back to the flag.
		if ( Strings.isEmpty(hosts)) {
			return DEBUG;
		}
		else {
			if (host == null) return DEBUG;
			StringTokenizer st = new StringTokenizer(hosts, ",");
			while(st.hasMoreTokens()) {
				if (host.indexOf(st.nextToken()) != -1) {
					return true;
				}
			}
			return false;
		}
	}
}
