package com.wm.net;

import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.net.resources.FtpExceptionBundle;
import com.wm.net.socket.ISocketFactory;
import com.wm.security.ClientSecurityCredentials;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;

/**
 *  This class extends the basic functionality provided by FTPSession to
 *  provide secure access to FTP servers supporting FTP over TLS security.
 *  It multiplexes the secure FTP features on the existing non secure
 *  FTP sessions and provides a common interface for interacting with
 *  those sessions.
 *
 **/
public final class FTPSSession extends FTPSession
{
	static boolean sslDebug = false;
	
	public static final String AUTH_SSL = "SSL";
	public static final String AUTH_TLS = "TLS";
	public static final String AUTH_TLSP = "TLS-P";
	boolean controlSecured  = false;
	boolean secureDataChannel = false; // value set based on user selection
	boolean dataSecured     = false;
	/**
	 * If we ever call the PROT command to secure the channel
	 * with either C (clear) or P (private), make sure both
	 * channels are in the correct state before proceeding.
	 */
	boolean sentProtCmdOnce = false; 
	String  authMechanism    = AUTH_SSL;

	// sets a clientsocket factory for secure data channel to the client.
	ISocketFactory clientSockProv = null;

	private String keystoreAlias;
	private String keyAlias;
	private String truststoreAlias;
	private Values props = new Values();

	static
	{
		// The flag is read once, when the class loads; changing the system property afterwards has
		// no effect on this class.
		sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");
	}
	
    public FTPSSession(String serverhost, int serverport, String username, String passwd, int dport, boolean active, int timeout, boolean secureDataChannel)
        throws ftpCException, IOException
    {
    	this(serverhost, serverport, username, passwd, null, dport, active, timeout, null, null, secureDataChannel, AUTH_TLS, null, null, null, null);
    }

	public FTPSSession ( String serverhost, int serverport, String username, String passwd, int dport, boolean active, int timeout, String enc, boolean secureDataChannel)
     throws ftpCException, IOException
  {
	    this(serverhost, serverport, username, passwd, null, dport, active, timeout, enc, null, secureDataChannel, AUTH_TLS, null, null, null, null);
  }

  public FTPSSession ( String serverhost, int serverport, String username, String passwd, String acct, int dport, boolean active, int timeout, String enc, boolean secureDataChannel)
    throws ftpCException, IOException
  {
	    this(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, null, secureDataChannel, AUTH_TLS, null, null, null, null);
  }
	
	public FTPSSession(String serverhost, int serverport, String username, String passwd, String acct, int dport, boolean active, int timeout,
	                   String enc, String svrEnc, boolean secureDataChannel, 
			           String authMechanism, 
			           String keystoreAlias, String keyAlias, String truststoreAlias,
					   ClientSecurityCredentials clientSecurityCredentials)
		throws ftpCException, IOException
	{
		addToProps(serverhost, serverport, username, passwd, acct, dport, active, timeout,
				enc, svrEnc, secureDataChannel, 
				authMechanism, 
				keystoreAlias, keyAlias, truststoreAlias, 
				clientSecurityCredentials);

		this.authMechanism = authMechanism;

		// TLS-P forces a secure data channel whatever the caller passed, so the secureDataChannel
		// argument is ignored for that mechanism.
		if (AUTH_TLSP.equals(authMechanism))
		{
			//'TLS-P' - TLSP is same as TLS except that client - server data channel
			//          communication always uses secure channel.
			this.secureDataChannel = true;
		}
		else
		{
			this.secureDataChannel = secureDataChannel;
		}
		// The socket factory is built from props, so addToProps must run before this call; the
		// aliases are stored after it and are read only later, in secureControlChannel.
		setupSSL();

		this.keystoreAlias = keystoreAlias;
		this.keyAlias = keyAlias;
		this.truststoreAlias = truststoreAlias;

		// init is called last because it may connect and log in, which reaches preLogin and needs
		// the factory and aliases already in place.
		init(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, svrEnc, null);
	}

	private void addToProps(String serverhost, int serverport, String username, String passwd, String acct, int dport, boolean active, int timeout, String enc, String svrEnc, 
							boolean secureDataChannel, 
							String authMechanism, String keystoreAlias, String keyAlias, 
							String truststoreAlias, ClientSecurityCredentials clientSecurityCredentials)
	{
		props.put("serverhost",				serverhost);
		props.put("serverport",				serverport);
		props.put("username",				username);
		props.put("passwd",						passwd);
		props.put("timeout",						timeout);
		props.put("authMechanism",			authMechanism);
		props.put("keyStore",			keystoreAlias);
		props.put("alias",					keyAlias);
		props.put("trustStore",		truststoreAlias);
		props.put("clientSecurityCredentials",	clientSecurityCredentials);
	}

	/**
	 *  connect to the server directly, without a proxy
	 **/
	protected void connect()
		throws ftpCException
	{
		try
		{
			usingProxy = false;
			// The proxy flag is cleared first so this overload always makes a direct connection.
			connect(hostName, port); 
		}
		catch(Exception e) 
		{
		    // rc is set to -1 before throwing so callers that check the return code also see the
		    // failure.
		    rc = -1;
		    throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
		}
	}

	
	/**
	 *  Function to get a server socket on a server (secure) port
	 **/
	ServerSocket createServerSocket (int port)
  		throws IOException
  {
		// Until a PROT P command has succeeded, data sockets stay plain and come from the base
		// class.
		if(!dataSecured)
			return super.createServerSocket(port);

		return clientSockProv.createServerSocket(port,-1,props);
  }

	/**
	 *  Function to get client socket on any achievable port
	 **/
	Socket createClientSocket(String host, int port)
		throws IOException
	{
		try
		{
			if(!dataSecured)
				return super.createClientSocket(host, port);

			// The property is read on every data connection, so a change takes effect on the next
			// transfer.
			boolean resumeSession = Config.getBooleanProperty(false, "watt.security.ssl.resumeClientSessions");

			// The factory has auto-handshake turned off, so the socket is put into client mode
			// before any handshake starts.
			Socket sslsock = clientSockProv.createSocket(host, port);
			((SSLSocket) sslsock).setUseClientMode(true);
			
			// Seeding the cache lets the data connection reuse the control channel's TLS session;
			// some servers require that reuse.
			if (resumeSession) {
				// Add the session to the informal session cache
				prepareDataSocket(this.controlChannelSock, sslsock);
			}
			
			return sslsock;
		}
		catch (IOException ioe)
		{
			JournalLogger.logDebugPlus(5, 9998, 64, ioe);
			throw ioe;
		}  
	}

	/**
	 * This reaches into private members of the JSSE session context and socket by reflection. Any
	 * failure is printed and otherwise ignored, and the data socket then negotiates a new session.
	 */
	private void prepareDataSocket(Socket controlChSock, Socket dataSock) {
		SSLSession session = ((SSLSocket)controlChSock).getSession();
		SSLSessionContext context = session.getSessionContext();
		
		try {
		// Gets our informal session cache
			Field sessionHostPortCache = context.getClass().getDeclaredField("sessionHostPortCache");
			sessionHostPortCache.setAccessible(true);
			Object cache = sessionHostPortCache.get(context);
			
		// Gets the "put" method from our informal session cache
			Method putMethod = cache.getClass().getDeclaredMethod("put", Object.class, Object.class);
			putMethod.setAccessible(true);
			
			Method getHostMethod = dataSock.getClass().getDeclaredMethod("getHost");
			getHostMethod.setAccessible(true);
			Object host = getHostMethod.invoke(dataSock);
		
		// Puts the session into the informal session cache
			String key = String.format("%s:%s", host, String.valueOf(dataSock.getPort())).toLowerCase(Locale.ROOT);
			putMethod.invoke(cache, key, session);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setup the handler for handling the SSL protocol.
	 **/
	private void setupSSL()
	{
		clientSockProv	= new JSSESecureSocketFactory(props);
		// Handshakes are started explicitly, on the control channel after AUTH and on accepted
		// data sockets, so automatic handshaking is off.
		clientSockProv.setAutoHandshake(false);
	}
	
	/**
	 *  This is one of the methods that distinguish an ftp SSL session from
     *  regular ftp session. Here we send the command "AUTH" with the configured
	 *  mechanism. If the return code is 234 or 200 the control channel is
	 *  switched to an SSL socket.
	 **/
	public void secureControlChannel()
		throws ftpCException
	{
		try
		{
			int returnCode = ftpCmd("AUTH " + authMechanism);
			// Both 234 and 200 count as acceptance of AUTH; any other code throws and leaves
			// controlSecured false.
			if((returnCode == 234) || (returnCode == 200))
			{
				Values context = new Values();

				// Client-certificate aliases are used only when all three are set; if any one is
				// empty, the plain wrapping path is taken.
				if(!Strings.isEmpty(keystoreAlias) && !Strings.isEmpty(truststoreAlias) && !Strings.isEmpty(keyAlias))
				{
					context = new Values(); 
					context.put("keyStore", keystoreAlias);
					context.put("trustStore", truststoreAlias);
					context.put("alias", keyAlias);
				}

				// context is never null here, so the empty check alone picks the path.
				if (context == null || context.isEmpty())
				{
					controlChannelSock = ((JSSESecureSocketFactory) clientSockProv)
						.newSocket(controlChannelSock, hostName, port, -1);
				}
				else
				{
					// The existing plain control socket is passed in as the tunnel so TLS is
					// layered over the open connection rather than a new one.
					context.put("tunnelSocket", controlChannelSock);
					//recreate the ssl socket based on alias that's set in the context
					controlChannelSock =  ((JSSESecureSocketFactory) clientSockProv)
						.createSocket(hostName, port, context);
				}

				((SSLSocket) controlChannelSock).startHandshake();
				// The reader and writer must be rebuilt over the TLS socket; the old ones would
				// keep writing cleartext to the raw socket.
				secureControlChannelStreams();
			}
			else
			{
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_AUTH_CMD_ERR, "", Integer.toString(returnCode));
			}
		}
		catch ( IOException e )
		{
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_SSL_SETUP_ERR, "", " : " + e.getMessage());
		}
		// Reached only when AUTH was accepted and the handshake succeeded; every failure path
		// throws first.
		controlSecured = true; //switch control channel to secure mode
	}

	// assumes all data has been flushed already.
	private void secureControlChannelStreams() throws IOException
	{
		socketOutputStream = controlChannelSock.getOutputStream();
		// Autoflush is on so each command reaches the server as soon as it is written.
		ftpOut = new PrintWriter(new OutputStreamWriter(socketOutputStream,
						   ( svrEncoding == null ) ? EncUtil.getNetEncoding() : svrEncoding),
						 true);
		socketInputStream = new BufferedInputStream (controlChannelSock.getInputStream());
		ftpIn = new InputStreamReader(socketInputStream, ( svrEncoding == null ) ? EncUtil.getNetEncoding() :  svrEncoding); 
	}

	/**
	 * secureDataChannel sends PBSZ and PROT commands to secure
	 * the data channel.
	 * TLS requires a change of security parameters of the FTP session,
	 * to change the protection level of the data connection(s)
	 * being opened.
	 * By default, the PROT for a TLS session is set to C (“Clear”)
	 * effectively putting the updated FTP session into cleartext mode.
	 * In order to switch the protection level of subsequently opened
	 * data connections, the PROT command is issued.
	 * @throws ftpCException
	 **/
	public void secureDataChannel() throws ftpCException
	{
		//if the SSL mode is same as we want then no need to changes.
		// no action required.
		if (this.dataSecured == this.secureDataChannel && sentProtCmdOnce)
		{
			return;
		}

		String protCmd = "PROT P";
		if (!this.secureDataChannel)
		{
			protCmd = "PROT C";
		}

		int returnCode;
		try
		{
        	// send PBSZ command
			// just set it to 0, since we
			// will never need a larger value anyway, and we
			// immediately after that send Prot P or Prot C.
			if (((returnCode = ftpCmd("PBSZ 0")) >= 300))
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PBSZ_CMD_ERROR, "", Integer.toString(returnCode));

			if (((returnCode = ftpCmd(protCmd)) >= 300))
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PROT_CMD_ERROR, "", Integer.toString(returnCode));
			
			// The state is updated only after both replies succeed, so a failed PROT leaves the
			// previous protection recorded.
			this.dataSecured = secureDataChannel;
			this.sentProtCmdOnce = true;
			
		} catch (IOException e) {
			// I/O failures during PBSZ or PROT are reported under the login-failed code, with
			// "[PROT]" added to the message.
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", "[PROT] " + e.getMessage());
		} 
	}

	/**
	 * Disconnect control channel connection to the server.
	 **/
	public void disconnect()
		throws IOException
	{
		super.disconnect();
		// Security state is reset so a reconnect runs AUTH and PROT again.
		dataSecured	= false;
		controlSecured = false;
	}

	// it sends AUTH SSL/TLS before the start of base class logon process.
	protected void preLogin() throws ftpCException
	{
		// AUTH must complete before USER and PASS so that credentials travel over TLS.
		secureControlChannel();
	}

	// accepts the incoming data connection and handshakes it when the data channel is secured
	protected void acceptDataConnection()
		throws IOException
	{
		try {
			int tmout = 30000;
			try {
				// The timeout is in milliseconds; a missing or non-numeric property falls back to
				// 30 seconds.
				tmout = Long.valueOf(Config.getProperty("30000", "watt.net.ftpClientDataConnTimeout")).intValue();
			}
			catch (Exception e) {
				tmout = 30000;
			}
			// Without this timeout, accept could block forever if the server never connects in
			// active mode.
			dataChannelServerSock.setSoTimeout(tmout);

			dataChannelClientSock = dataChannelServerSock.accept();

			if ( dataSecured )
			{
				((SSLSocket)dataChannelClientSock).setUseClientMode(true);
				((SSLSocket)dataChannelClientSock).setEnableSessionCreation(true);
				((SSLSocket)dataChannelClientSock).startHandshake();
			}
		}
		catch (IOException ioe)
		{
			JournalLogger.logDebugPlus(5, 9998, 64, ioe);
			throw ioe;
		} 
	}
	
	// secures the data channel before data transfer starts
	protected void preDataChannelSetup() throws ftpCException
	{
		// Runs before every transfer; secureDataChannel skips the commands when nothing has
		// changed.
		secureDataChannel();
	}

	protected void forceDisconnect()
	{
		//reset security parameters
		super.forceDisconnect();
		controlSecured = false;
		dataSecured    = false;
	}
}
