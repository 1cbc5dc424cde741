package com.wm.net.socket.pool;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocket;

/**
 * Wrapper class for wrapping the socket connections.
 * This class maintains the lastused for the socket.
 */
public class SocketWrapper {
	Socket socket;
	long lastused;
	long timeCreated;
	int usageCount;
	int keepAliveTimeout;
	String host;
	int port;
	boolean isNew = false;
	
	/**
	 *Constructs a new instance of this class.
	 *
	 *@param socket Socket
	 */
	public SocketWrapper(Socket socket){
		this.socket = socket;
		lastused = System.currentTimeMillis();
		timeCreated = lastused;
	}
	
	/**
	 * Constructs a new instance of this class.
	 * @param socket Socket
	 * @param isNew new flag
	 */
	public SocketWrapper(Socket socket, boolean isNew) {
		this.socket = socket;
		this.lastused = System.currentTimeMillis();
		this.isNew = isNew;
		timeCreated = lastused;
	}

	/**
	 * Construct a new instance of this class
	 * @param socket Socket
	 * @param lastUsed Last used
	 */
	public SocketWrapper(Socket socket, long lastUsed){
		this.socket = socket;
		this.lastused = lastUsed;
		timeCreated = lastused;
	}
	
	/**
	 * Constructs a new instance of this class
	 * @param host
	 * @param port
	 * @param socket
	 */
	public SocketWrapper(String host, int port, Socket socket){
		this.host  = host;
		this.port  = port;
		this.socket = socket;
		this.lastused = System.currentTimeMillis();
		timeCreated = lastused;
	}

	/**
	 *Return the socket
	 *@return Socket
	 */
	public Socket getSocket() {
		return socket;
	}

	/**
	 *Set the socket
	 *@param socket The socket to be set
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	/**
	 * If there is support for persistent HTTP connections, this returns the
	 * time that the last request was made using this socket
	 * @return Long Last time this socket was used
	 */
	public long getLastused() {
		return lastused;
	}

	/**
	 * If there is support for persistent HTTP connections, this sets the
	 * time that the last request was made using this socket. 
	 * @param lastused Last time this socket was used
	 */
	public void setLastused(long lastused) {
		this.lastused = lastused;
	}
	/**
	 * Set a socket's soTimeout.
	 * @param timeout
	 * @throws SocketException
	 */
	public void setSoTimeout(int timeout) throws SocketException {
		if (SocketPoolManager.isDebug(socket.getInetAddress().getHostName())) {
			SocketPoolManager.log("<SocketWrapper> set socket soTimeout = " + timeout + " " + socket.hashCode());
		}
		socket.setSoTimeout(timeout);
	}

	/**
	 * Increment the usage count for a socket wrapped in the SocketWrapper
	 */
	public void incrUsage() {
		usageCount++;
	}

	/**
	 * Get the number of times the socket was reused (since the usage increments after each reuse)
	 * @return Usage count
	 */
	public int getUsageCount() {
		return usageCount;
	}

	/**
	 * Get the time created
	 * @return The time created
	 */
	public long getTimeCreated() {
		return timeCreated;
	}

	/**
	 * @param keepAliveTimeout
	 * @param isRG
	 * @return
	 */
	public boolean isStale(int keepAliveTimeout, boolean isRG){
		// Non-RG sockets are first checked against the timeout, age and usage limits; RG sockets
		// are checked only for liveness.
		if (!isRG) {
			if (isExpired(keepAliveTimeout)){
				return true;
			}
		}
		
		if(isRG){
			return !isValidRGSocket(socket); 
		}
			 
		// Perform a quick test on this socket
		if(!passesQuickTest(socket, true)){
			return true;
		}
		
		return false; 
	}

	/**
	 * @param keepAliveTimeout
	 * @return
	 */
	public boolean isExpired(int keepAliveTimeout) {
		
		// Timeout is in seconds; for example, 180 expires a socket idle for more than 180000 ms.
		if ( System.currentTimeMillis() - lastused > keepAliveTimeout * 1000) {
			if (SocketPoolManager.isDebug(host)) {				
				SocketPoolManager.log("<SocketWrapper> KeepAlive timeout expired for socket " + socket.hashCode());
			}
			return true;
		}
		
		// Age is measured from creation, not from last use, so even a busy socket is retired once
		// the limit is reached.
		if ( System.currentTimeMillis() - getTimeCreated() >= SocketPoolManager.getCurrent().getAgingLimit()) {
			if (SocketPoolManager.isDebug(host)) {				
				SocketPoolManager.log("<SocketWrapper> Aging limit reached for socket " + socket.hashCode());
			}
			return true;
		}
		
		// Usage is incremented on every put, so with a limit of 100 the socket is considered
		// expired after its 100th return to the pool.
		if ( getUsageCount() >= SocketPoolManager.getCurrent().getUsageLimit() ) {
			if (SocketPoolManager.isDebug(host)) {				
				SocketPoolManager.log("<SocketWrapper> Usage limit reached for socket " + socket.hashCode());
			}
			return true;
		}

		return false;
	}

	/**
	 * Close the wrapped socket
	 */
	public void close() {
		close(socket);
		socket = null;
	}

	/**
	 * Close the socket
	 * @param socket Socket
	 */
	public static void close(Socket socket) {

		if (socket == null) {
			return;
		}

		// Prevent TIME_WAIT
		int socketId = socket.hashCode();
		
		try {
			// A linger of zero makes close reset the connection instead of leaving the local side
			// in TIME_WAIT.
			socket.setSoLinger(true, 0);
		}
		catch (SocketException ex) {
		}

		// shutdown streams 
		if(!(socket instanceof SSLSocket)){		
			try { socket.shutdownInput();  }  catch (Throwable t) { }
			try { socket.shutdownOutput(); }  catch (Throwable t) { }
		}
		try { socket.close(); }
		catch (IOException e) { }
		if (SocketPoolManager.isDebug(socket.getInetAddress().getHostName())) {
			SocketPoolManager.log("<SocketWrapper> Closed socket=" + socketId + ")");
		}
		
	}

	/**
	 * Check if this socket is a new socket. This is useful to determine if a retry can be made in case of connection *stale* failure.
	 * @return boolean True if the socket is new.
	 */
	public boolean isNew(){
		return isNew;
	}

	/**
	 * Set this connection state
	 * @param flag boolean
	 */
	public void setIsNew(boolean flag){
		isNew = flag;
	}

	/**
	 * Perform a write test on the socket
	 * @param s Socket
	 * @return boolean True if the socket is broken
	 */
	private static boolean isBrokenSocket(Socket s) {

		boolean isBroken = false;
		int bufsize = -1;

		try{
			// Send Carriage Return and Line Feed as the mock packet
			OutputStream out = s.getOutputStream();

			// Try setting the sendbuffer to the minimum limit of 1
			bufsize = s.getSendBufferSize();
			// A one-byte send buffer pushes the probe out promptly so a dead peer surfaces as an
			// exception; the original size is restored afterwards.
			s.setSendBufferSize(1);
			out.write(13); //carriage return
			out.write(10); //Line Feed

			// If it succeeds, that doesn't mean the socket is fine
			// It might have gone stale at the eleventh hour, but it is less likely to happen
			// So there is a good chance that we are ok to proceed from here 
			out.flush();
		}
		catch(Exception e){
			isBroken = true;
		}
		finally{
			// The buffer size is restored only when the probe succeeded; if restoring it fails,
			// the socket is reported as broken.
			if(!isBroken && bufsize != -1){
				try{
					s.setSendBufferSize(bufsize); 
				}
				catch (SocketException e) {
					isBroken = true;
				}
			}
		}
	
		return isBroken;
	}

	/**
	 * Send a ping over the socket to check its validity.
	 * @param socket
	 * @return  True if ping was sent successfully
	 */
	public static boolean sendRGPing(Socket socket) {
		
		boolean pinged = false;

		try{
			// Send RG pinging packet
			OutputStream out = socket.getOutputStream();
			String ping = "SAG-RG-PING\n";
			out.write(ping.getBytes());
			out.flush();
			pinged = true;
		}
		catch(Exception e){
			if (SocketPoolManager.isDebug(socket.getInetAddress().getHostName())) {
				SocketPoolManager.log("<SocketWrapper> socket " + socket.hashCode() + " is Stale based on the RG-PING test; exception : " + e.getMessage());
			}
			pinged = false;
		}

		return pinged;
	}

	/**
	 * Check if a RG socket is valid
	 * @param socket
	 * @return True if the RG Socket is valid.  
	 */
	public static boolean isValidRGSocket(Socket socket){

		boolean isValid = true;
		
		// First perform a quick test on the socket
		if(!passesQuickTest(socket, false)){
			return false;
		}

		try {
			// Ping the RG for the pooled socket
			if (!sendRGPing(socket))
				isValid = false;
		}
		catch (Exception e){
			isValid = false;
		}
		

		return isValid;
	}

	public static boolean passesQuickTest(Socket socket, boolean fallBackToWriteTest){
		
		boolean isValid = true;

		if (socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()){
			return false;
		}

		// Perform a quick test on this socket
		try {

			// Performing a quickRead test
			BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream());
			if(!inputStream.markSupported()){
				if (fallBackToWriteTest) {
					return !isBrokenSocket(socket);
				} else {
					if (SocketPoolManager.isDebug(socket.getInetAddress().getHostName())) {				
						SocketPoolManager.log("<SocketWrapper>" + " skipping quick read test on socket " + socket.hashCode() + " because its inputstream doesn't support mark/reset; writeTest is not requested so assuming the socket is not Stale");
					}
					return true;
				}
			}

			// Pending data means the peer is alive; it is left unread for the next request.
			if (inputStream.available() > 0) {
				// There is a byte to be read,lets not do anything with that
				// we will read that in the next http request. 
			} else {
				int soTimeout = socket.getSoTimeout();
				try {
					// A 5 ms read timeout makes the probe nearly non-blocking. A
					// SocketTimeoutException counts as healthy, while end of stream means the peer
					// closed.
					socket.setSoTimeout(5);

					// The probe byte is kept in the local buffered stream's mark. reset only
					// restores it there, not to the socket's own stream.
					inputStream.mark(1);		
					int byteRead = inputStream.read();
					if (byteRead == -1) {
						//end of stream. The other side has closed this
						//connection
						isValid = false;
					} else {
						//false-alarm.. put back the byte
						inputStream.reset();
					}
					
				} finally {
					// The caller's timeout is restored even when the read throws.
					socket.setSoTimeout(soTimeout);
				}
			}
		} catch (SocketTimeoutException ste) {
			// Means there wasn't any data to read..so this socket is
			// good to use
			isValid = true;
		}
		catch(IOException e){
			if (SocketPoolManager.isDebug(socket.getInetAddress().getHostName())) {
				SocketPoolManager.log("<SocketWrapper>" + " socket " + socket.hashCode() + " is stale based on the read test; exception : " + e.getMessage());
			}
			isValid = false;
		}
		return isValid;
	}
}
