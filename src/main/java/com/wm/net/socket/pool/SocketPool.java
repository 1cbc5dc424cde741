package com.wm.net.socket.pool;

import com.wm.net.socket.ISocketFactory;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pools socket connections to a single host and port.
 */
public class SocketPool {

	private static final int NETSVC0027 = 27;
	private ConcurrentLinkedQueue<SocketWrapper> socketCache;
	private String hostname;
	private int port;
	private String protocol;
	private String certKey;
	private boolean handshake; //triggers handshake
	private boolean isRG =false;	
	private AtomicInteger count;
	private int maxKeepAliveConns;
	private int keepAliveTimeout;
	private AtomicInteger waiters = new AtomicInteger(0);
	private String key = null;
	
	
	
	
	public SocketPool(String host, int port, String protocol, boolean handshake) {
		this.hostname = host;
		this.port = port;
		this.protocol = protocol;
		this.handshake = handshake;
		this.socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
		this.count = new AtomicInteger();
	}
	
	public SocketPool(String host, int port, String protocol, boolean handshake, String certKey) {
		this.hostname = host;
		this.port = port;
		this.protocol = protocol;
		this.certKey = certKey;
		this.handshake = handshake;
		this.socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
		this.count = new AtomicInteger();
	}
	
	/**
	 * Pool for RG sockets. It has no hostname or protocol, and its size is not capped by
	 * maxKeepAliveConns.
	 */
	public SocketPool(int port) { //rg
		this.port = port;
		setRG(true);
		this.socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
		this.count = new AtomicInteger();
	}
	
	/**
	 * @return the hostname
	 */
	public String getHostname() {
		return hostname;
	}

	/**
	 * @param hostname the hostname to set
	 */
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the protocol
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * @param protocol the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getCertKey() {
		return certKey;
	}

	public void setCertKey(String certKey) {
		this.certKey = certKey;
	}

	public void setRG(boolean isRG) {
		this.isRG = isRG;
	}

	public boolean isRG() {
		return isRG;
	}

	/**
	 * @return the maxKeepAliveConns
	 */
	public int getMaxKeepAliveConns() {
		return maxKeepAliveConns;
	}


	public void setMaxKeepAliveConns(int maxKeepAliveConns) {
		this.maxKeepAliveConns = maxKeepAliveConns;
	}


	public int getKeepAliveTimeout() {
		return keepAliveTimeout;
	}

	
	public void setKeepAliveTimeout(int keepAliveTimeout) {
		this.keepAliveTimeout = keepAliveTimeout;
	}

	public int getSize(){
		// Reports the pool's own counter, which is adjusted on every add and remove, rather than
		// the queue's size.
		return count.intValue();
	}
	
	public boolean isEmpty(){
		return socketCache.isEmpty();
	}

	public void put(SocketWrapper sockwrap) {
		addToCache(sockwrap);
	}
	
	/**
	 * Builds a snapshot of the local and remote endpoints of each pooled socket. The port argument
	 * is not used, and finalPool only controls whether the list is filled.
	 */
	public ArrayList<SocketPoolInfo> getAllSockets(int port,SocketPool finalPool){
		
		ArrayList<SocketPoolInfo> socketList = new ArrayList<SocketPoolInfo>();
		
		if(finalPool !=null){
			ConcurrentLinkedQueue<SocketWrapper> queue = socketCache;
			
			if(!queue.isEmpty()){			
				Iterator<SocketWrapper> e = queue.iterator();
				while(e.hasNext()){
					SocketPoolInfo details = new SocketPoolInfo();
					SocketWrapper sw = e.next();
					Socket s = sw.getSocket();
					
					details.setSrcPort(Integer.toString(s.getLocalPort()));
					details.setSrcIP(s.getLocalAddress().toString());	
					details.setDestPort(Integer.toString(s.getPort()));
					details.setDestIP(s.getInetAddress().toString());
					details.setConnected(s.isConnected());
					socketList.add(details);
				}
			}
			
		}
		
		
		return socketList;
		
	}
	
	
	/**
	 * Adds the socket to the cache. 
	 *
	 * @param sockwrap the socket wrapper
	 * @return added
	 */
	private boolean addToCache(SocketWrapper sockwrap){

		boolean closeSocket = false;
		// Age is measured from when the wrapper was created, not from its last use. The socket is
		// discarded once this reaches the global aging limit.
		long aging = System.currentTimeMillis() - sockwrap.getTimeCreated();
				
		//check keepalive size
		if(!isRG()){
			// A limit of 0 means this pool never keeps sockets. At or above the limit the socket
			// is closed rather than queued. RG pools skip this size cap but still face the aging
			// and usage limits below.
			if(maxKeepAliveConns == 0 || count.intValue() >= maxKeepAliveConns){
				if (SocketPoolManager.isDebug(sockwrap.host)) {
					if(maxKeepAliveConns == 0) {
						SocketPoolManager.log("<SocketPool> Discarding socket; max cache size is set to 0");
					} else {
						SocketPoolManager.log("<SocketPool> Discarding socket; already pooled "+count.intValue()+" sockets");
					}
				}
				closeSocket = true;
			}
		}
		
		//global aging limit reached or usage limit reached for socket.
		if (aging >= SocketPoolManager.getCurrent().getAgingLimit() || 
				sockwrap.getUsageCount() >= SocketPoolManager.getCurrent().getUsageLimit()) {          
			if(SocketPoolManager.isDebug(hostname)) {
				SocketPoolManager.log("<SocketPool> Discarding socket "+
						(sockwrap !=null?sockwrap.getSocket().hashCode():"NULL")+" as Usage limit/Aging limit reached");
			}
			closeSocket = true;   
		}

		// Returns true only when the socket was queued. A false return means the wrapper has
		// already been closed, so the caller must not use it again.
		if (closeSocket == false) {
			socketCache.add(sockwrap);
			count.incrementAndGet();
			if(SocketPoolManager.isDebug(hostname)) {
				SocketPoolManager.log("<SocketPool> adding socket "+
						(sockwrap !=null?sockwrap.getSocket().hashCode():"NULL")+" to the cache");
			}
		} else {
			//close socket
			sockwrap.close();
		}
		return (!closeSocket);
	}
	
	
	/**
	* Method Used to access the connection from the pool. If a connection is available it is returned
	* from the pool else a new one is created.
	* @return connection to the server
	*/
	protected SocketWrapper getSocketWrapper(Values context) throws IOException{

		boolean isRetry = context.getBoolean("isRetry");
		Socket sock = null;
		SocketWrapper sw = null;
		// When isRetry is set, the cache is skipped entirely and a fresh socket is always created.
		// This keeps a retry from getting another pooled socket that may have gone bad.
		while(!isRetry && !socketCache.isEmpty()){
			try{
				sw = removeFromCache();

				// An expired socket is closed and dropped, and the loop keeps looking. Only an
				// unexpired socket is handed out.
				if(sw.isExpired(getKeepAliveTimeout())){
					if(SocketPoolManager.isDebug(hostname)) {						
						SocketPoolManager.log("<SocketPool> Found an existing socket "+sw.getSocket().hashCode()+
								" but it has expired so closing it and, looking for another.");
					}
					sw.close();
					continue;
				}else{
					if(SocketPoolManager.isDebug(hostname)) {
						SocketPoolManager.log("\tSocketpool is not empty... returning existing socket "+sw.getSocket().hashCode());
					}
					return sw;
				}
			}catch(NoSuchElementException ne){
				continue;
			}			
		}
		
		long begin = System.currentTimeMillis();
		long end = -1;

		//Obtain the socket factory for this context and protocol
		ISocketFactory fac = SocketFactoryManager.getInstance().getScoketFactory(context,key,protocol);
		// create the socket while holding the factory's lock
		synchronized(fac) {
			//Create new socket
			fac.setAutoHandshake(handshake);
			
			try {    	
				if(SocketPoolManager.isDebug(hostname)) {
					SocketPoolManager.log("<SocketPool> Creating new socket to "+hostname+":"+port+" using context ("+context+")");
				}
				sock = fac.createSocket(hostname, port, context);
				end = System.currentTimeMillis();
				if(SocketPoolManager.isDebug(hostname)) {				
					SocketPoolManager.log("<SocketPool> <SocketPool> Created Socket  "+sock.hashCode()+
							" SUCCEEDED in "+ (end - begin)+" ms using "+fac.getClass());
				}
			} catch (IOException ioe) {
				end = System.currentTimeMillis();
				if(SocketPoolManager.isDebug(hostname)) {
					SocketPoolManager.log("<SocketPool> Connection attempt FAILED in "+(end - begin)+" ms. Exception: "+ioe.getMessage());
				}
				throw ioe;
			}
			// Nagle's algorithm is turned off on every socket this method creates.
			sock.setTcpNoDelay(true);
			sw = new SocketWrapper(sock,true);
		}
		return sw;
	}



	/**
	 * Returns an existing socket to the caller. The socket is removed from the
	 * head of the cache.
	 * 
	 * @return a Socket from the cache, or null if the cache is empty
	 */
	public Socket getSocket(){
		return getSocket(false);
	}

	/**
	 * Returns an existing socket to the caller. The socket is removed from the
	 * head of the cache.
	 * 
	 * @param test try a test connection
	 * 
	 * @return a Socket from the cache, or 
	 *         null if the cache is empty or test is true and the test failed
	 */
	public Socket getSocket(boolean test) {
		if(socketCache.isEmpty()) { return null; }

		Socket socket = null;
		SocketWrapper sw = null;

		// if we are not doing a test, we need not worry so much
		while(true) {
			// if the cache is empty
			try {
				sw = removeFromCache();
			} catch(NoSuchElementException nse) {
				socket = null;
				break;
			}

			if(test == false) { 
				socket = sw.getSocket(); 
				break; 
			}

			if (SocketPoolManager.isDebug(sw.host)) { 
				SocketPoolManager.log("<SocketPool> TEST flag set; TESTING socket "+(socket !=null?socket.hashCode():"NULL"));
			}

			if (SocketWrapper.isValidRGSocket(sw.getSocket())) {
				socket = sw.getSocket(); 
				break;
			}

			sw.close();
		}
		// -2 is kept as the reported value when there is no socket or its timeout cannot be read.
		int sotimeout = -2;
		try {
			if(socket != null) { 
				sotimeout = socket.getSoTimeout(); 
			}
		} catch(Exception e) { }
			
		if (SocketPoolManager.isDebug(sw != null ? sw.host : hostname)) {
			SocketPoolManager.log("<SocketPool> getSocket is returning socket "+(socket !=null? socket.hashCode()+" soTimeout="+sotimeout :"NULL"));
		}
		return socket;
	}

	/**
	 * remove() throws NoSuchElementException on an empty queue. In that case the counter is not
	 * decremented, so count stays matched to successful removals.
	 */
	private SocketWrapper removeFromCache() {
		SocketWrapper sw = socketCache.remove();
		count.decrementAndGet();
		return sw;
	}


	/**
	 * Removes and closes all the sockets from the cache that are stale.
	 */
	public void removeStaleSockets() {
		synchronized(waiters) {
			if (waiters.get()>0) {
				// Logs a critical journal entry with the current waiter count and port whenever
				// any waiters are registered.
				JournalLogger.logCritical(NETSVC0027, 64, 
						new Object[]{Integer.toString(waiters.get()), Integer.toString(port)});
			}
		}

		if (socketCache.isEmpty()) { return; }

		// Only the sockets present at the start are processed. Healthy ones are put back at the
		// tail through addToCache, so without this snapshot the loop would keep finding them and
		// never end.
		int counter = count.intValue();
		// Without an explicit key, the log name is host@port, for example "h@80".
		String poolKey = (key == null) ? (hostname + "@" + port) : key;

		if(SocketPoolManager.isDebug(hostname)) {
			SocketPoolManager.log("<SocketMonitor> Now processing pool "+ poolKey+" (socket count="+counter+")");
		}

		int timeout = getKeepAliveTimeout();

		SocketWrapper sw = null;

		// process as many as there were at start of loop
		for(int i=0; i<counter; i++) {
			// this should NEVER happen, but just in case...
			try {
				sw = socketCache.remove();
				count.decrementAndGet();
			} catch(NoSuchElementException nse) {
				sw = null;
			}

			if (sw==null) { 
				return; 
			} else if (sw.isStale(timeout, isRG())) {
				if(SocketPoolManager.isDebug(hostname)) {
					SocketPoolManager.log("<SocketMonitor> socket "+sw.getSocket().hashCode()+" is Stale; closing it");
				}
				sw.close(); 
			} else if(addToCache(sw)) {
				if(SocketPoolManager.isDebug(hostname)) {
					SocketPoolManager.log("<SocketMonitor> socket "+sw.getSocket().hashCode()+" is NOT Stale");
				}
			}
		} // end for
		if(SocketPoolManager.isDebug(hostname)) {
			SocketPoolManager.log("<SocketMonitor> Finished processing pool "+poolKey+" (socket count="+socketCache.size()+")");
		}
	}



	/*
	* Flush all connections from pool
	*/
	public void flush() {

		Iterator<SocketWrapper> itr = socketCache.iterator();
		SocketWrapper sw = null;
		while( itr.hasNext()) {
			sw = itr.next();
			// remove(sw) succeeds for only one caller. That ensures a socket taken concurrently by
			// another thread is neither closed here nor closed twice.
			if(socketCache.remove(sw)){
				sw.close();
			}
		}
		// The counter is replaced rather than decremented to reset the pooled count after the
		// flush.
		count = new AtomicInteger();
	}

	public void addWaiter() {
		waiters.incrementAndGet();
	}

	public void removeWaiter() {
		waiters.decrementAndGet();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
