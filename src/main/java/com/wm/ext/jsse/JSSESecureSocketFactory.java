/*
 * Builds TLS server sockets and client sockets on top of JSSE, using key and trust material that
 * it looks up by keystore, key and truststore alias. On the server path, createServerSocket reads
 * the listener's Values, has setupServer build a new SSLContext, and then applies client-auth
 * mode, enabled protocols and configured cipher suites to the bound socket. On the client path,
 * the private createSocket picks a SOCKS, HTTP CONNECT or pre-made tunnel, and newSocket wraps the
 * connection with the SSLContext that setupClient caches in gClientContext. newSocket then applies
 * protocols and ciphers, runs the handshake under a timeout and finishes with extended certificate
 * checks. Instance fields hold the aliases, client-auth flags and trust managers for both paths,
 * while the filtered cipher lists are cached in static fields shared by every instance.
 * trustStoreRefreshed reloads the wrapped trust managers in place, so contexts already built pick
 * up truststore changes.
 */
package com.wm.ext.jsse;

import com.zallador.net.IPAddressUtil;
import com.talrero.sc.WmSecureString;
import com.wm.net.HttpHeader;
import com.wm.net.HttpInputStream;
import com.wm.net.HttpOutputStream;
import com.wm.net.ISProxy;
import com.wm.net.JSocksUtil;
import com.wm.net.SocketProviderIf;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.security.ClientSecurityCredentials;
import com.wm.security.ISKeyAndCert;
import com.wm.security.Util;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISKeyStoreWrapper;
import com.wm.security.keystore.ISKeyStoresHelper;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.text.Strings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * One object serves as a server socket provider, a client socket factory and, once setupServer has
 * registered it, a listener for truststore reloads.
 */
public class JSSESecureSocketFactory implements SocketProviderIf, ISocketFactory, ISTruststoreListenerIf {
	static final int debugLevel = 1;
	static final int traceLevel = 5;
	static final String CLIENT_TIMEOUT_PROPERTY = "watt.net.ssl.server.clientHandshakeTimeout";
	static final int CLIENT_TIMEOUT_DEFAULT = 20000;
	/**
	 * Read timeout in milliseconds that startHandshake applies while the handshake runs. It is
	 * static, so each initProperties call resets it for every instance; a missing or non-numeric
	 * property gives 20000.
	 */
	static int clientTimeout;
	/**
	 * Message numbers handed to JournalLogger.logError and logDebugPlus.
	 */
	static final int SSL_NOT_STRONG_CIPHER					= 19;
	static final int SSL_CIPHER_NOT_FOUND					= 20;
	static final int NULL_PEER_CERT_CHAIN					= 13;
	static final int PEER_CERT_CHAIN_NOT_TRUSTED			= 15;
	
	static final int PROTOCOL_NOT_SUPPORTED_SERVER = 35;
	static final int PROTOCOL_NOT_SUPPORTED_CLIENT = 36;
	static final int PROTOCOL_SUPPORTED_SERVER = 37;
	static final int PROTOCOL_SUPPORTED_CLIENT = 38;

	/**
	 * The Values most recently given to initProperties. The private createSocket treats null here
	 * as "not yet initialised" and then loads its properties from the call's context.
	 */
	protected Values _context;

	protected boolean _usingServerDefaults = false;	// Currently not used in this class

	/**
	 * Set from the clientAuth property. "require" sets both flags, and createServerSocket checks
	 * _requireCerts first, so need-auth wins over want-auth.
	 */
	protected boolean _requestCerts = false;
	protected boolean _requireCerts = false;

	/**
	 * These are aliases, not file paths; ISKeyStoreAccessorUtil and ISKeyStoresHelper resolve
	 * them. setupServer and setupClient replace blank values with the server-wide watt.security
	 * properties.
	 */
	protected String _alias;
	protected String _keyStore;
	protected String _trustStore;
	
	// SSL Cipher Suite properties
	public static final String CLIENT_CIPHERS_PROP = "watt.net.jsse.client.enabledCipherSuiteList";
	public static final String SERVER_CIPHERS_PROP = "watt.net.jsse.server.enabledCipherSuiteList";
	public static final String SERVER_DISABLED_PROTOCOLS_PROP = "watt.net.jsse.server.disabledProtocols";
	public static final String CLIENT_DISABLED_PROTOCOLS_PROP = "watt.net.jsse.client.disabledProtocols";
	public static final String SERVER_SSL_SESSION_TIMEOUT = "watt.net.jsse.server.SSLSessionTimeout";
	/**
	 * convertDisabledToEnabledProtocols removes these names from the JVM's supported set. For a
	 * JVM supporting SSLv3, TLSv1, TLSv1.1, TLSv1.2 and TLSv1.3, only TLSv1.2 and TLSv1.3 remain
	 * enabled.
	 */
	public static final String DEFAULT_CLIENT_DISABLED_PROTOCOLS = "SSLv2Hello,SSLv3,TLSv1,TLSv1.1";
	public static final String DEFAULT_SERVER_DISABLED_PROTOCOLS = "SSLv2Hello,SSLv3,TLSv1,TLSv1.1";
	
	// previously read cipher suite property values
	static String prevClientCiphersProp = "default";
	/**
	 * Both start as "default", and the cipher getters return null for that value before they
	 * compare, so the first real property value always gets processed.
	 */
	static String prevServerCiphersProp = "default";
	// previously processed cipher suites
	static String[] customClientCiphers = null;
	static String[] customServerCiphers = null;
	static boolean isUnlimitedPolicyFound = false;
	static boolean runningInFipsMode = false;
	
	/**
	 * When true, newSocket runs startHandshake before it returns the socket. The constructor sets
	 * it, and the HTTP proxy path forces it back to true.
	 */
	protected boolean gAutoHandshake;
	/**
	 * Kept so trustStoreRefreshed can re-initialise the same factory; _trustMgrs holds the
	 * JSSETrustManager wrappers in the same index order as the factory's managers.
	 */
	protected TrustManagerFactory _trustMgrFactory;
	protected TrustManager[] _trustMgrs;
	protected KeyManager[] _keyMgrs;
	/**
	 * Record that a value was filled from server defaults. getProperties then reports it as null;
	 * both alias and keyStore follow useDefKS there.
	 */
	boolean useDefKS = false;
	boolean useDefAlias = false;
	boolean useDefTS = false;
	ClientSecurityCredentials clientSecurityCredentials=null;
	/**
	 * Client SSLContext built once by setupClient and reused by every later newSocket call. The
	 * private createSocket clears it when a call brings new credentials, which forces a rebuild.
	 */
	private SSLContext gClientContext=null;
	
	
	static{		
		
	  // Any failure, a NumberFormatException included, falls back to the 20000 ms default.
	  try {	
            clientTimeout = Integer.parseInt(System.getProperty(CLIENT_TIMEOUT_PROPERTY,Integer.toString(CLIENT_TIMEOUT_DEFAULT)));
	  }catch (Throwable t){
		  /* ignore */
		  clientTimeout = CLIENT_TIMEOUT_DEFAULT;
	  }
	}

	/**
	 * Leaves _context null, so the first client createSocket call with a context loads its
	 * properties from that call.
	 */
	public JSSESecureSocketFactory() {
		super();
		gAutoHandshake = true;
	}

	/**
	 * A null context becomes an empty Values so initProperties can read it; the aliases then stay
	 * null until setupServer or setupClient fill them from configuration.
	 */
	public JSSESecureSocketFactory(Values context) {
		this();
		if (context == null) {
			context = new Values();
		}
		_context = context;
		initProperties(_context);
	}

	/**
	 * Builds and caches the client SSLContext right away, so a bad keystore or truststore fails
	 * here rather than at the first connection.
	 */
	public void setup() throws Exception {
	  setupClient();
	}

	/**
	 * Overwrites this instance's aliases and client-auth flags from the given context and builds a
	 * fresh server SSLContext on every call, so two listeners need separate instances if their
	 * settings differ.
	 */
	public ServerSocket createServerSocket(int port, int backlog, InetAddress localAddress, Values context) throws IOException {
		if(context == null){
			context = new Values();
		}
		initProperties(context);
		SSLContext serverContext = null;
		SSLServerSocket ss = null;
		try{
			serverContext = setupServer();
			
			// A missing property makes parseInt throw, and a negative value is skipped; both keep
			// the JSSE default. Zero is passed on, which SSLSessionContext treats as no time
			// limit.
			int timeout = 0;
			try {
				timeout = Integer.parseInt(Config.getProperty(SERVER_SSL_SESSION_TIMEOUT));
				if (timeout >= 0) {
					serverContext.getServerSessionContext().setSessionTimeout(timeout);
				}
			} catch (Exception e) {
				// ignore, keep the default session timeout
			}

			
			SSLServerSocketFactory sf = serverContext.getServerSocketFactory();
			// With a null localAddress the two-argument factory call binds the port on all local
			// interfaces.
			if (localAddress != null) {
				ss = (SSLServerSocket) sf.createServerSocket(port, backlog, localAddress);
			} else {
				ss = (SSLServerSocket) sf.createServerSocket(port, backlog);
			}
			// Only one of the two calls is made, and need-auth takes priority. "require" therefore
			// rejects clients without certificates, while "request" only asks for them.
			if (_requireCerts) {
				ss.setNeedClientAuth(true);
			} else if (_requestCerts) {
				ss.setWantClientAuth(true);
			}
			
			// Protocols resolve first from the listener context's jsseDisabledProtocols, then from
			// configuration; see getEnabledProtocols for the full precedence.
			String[] enabledProtocolsArray = getEnabledProtocols(true, context);
			logEnabledProtocols(enabledProtocolsArray, true, Integer.toString(port));
			
			ss.setEnabledProtocols(enabledProtocolsArray);

			// get ciphers from configuration and pass it to ServerSocket
			String[] serverCiphers = getServerCipherSuites(ss.getSupportedCipherSuites());
			
			// null means no custom list is configured or none of its names is supported, so the
			// socket keeps the JSSE default suites and the order flag is never applied.
			if (serverCiphers != null) {
				ss.setEnabledCipherSuites(serverCiphers);
				if (Config.getBooleanProperty(false, "watt.net.jsse.server.useCipherSuitesOrder")) {
					SSLParameters sslParameters = ss.getSSLParameters();
					sslParameters.setUseCipherSuitesOrder(true);
					ss.setSSLParameters(sslParameters);
				}
			}
			
			// Debug dumps are built only when the matching log level is on, so the StringBuilder
			// work costs nothing otherwise.
			if (JournalLogger.isLogEnabled(6, 7)){
				StringBuilder sb=new StringBuilder();
				sb.append("Printing details of JSSE listener ("+port+") ...\n");
				printDebug(ss, sb);
				JournalLogger.log(9999, 6, 7, sb.toString());
			}
			
			if (JournalLogger.isLogEnabled(6, 9)){
				StringBuilder sb=new StringBuilder();
				sb.append("Printing enabled ciphersuites of JSSE listener ("+port+") ...\n");
				printStrArray(ss.getEnabledCipherSuites(), sb, ',');
				JournalLogger.log(9999, 6, 9, sb.toString());
			}
		} catch (Throwable e){
			e.printStackTrace();
			throw new IOException(e);
		}
		return ss;
	}
	/**
	 * Resolves and validates the three aliases, then loads the keystore, the key password and the
	 * truststore to build a new TLS context. Unlike setupClient it rejects an empty keystore, key
	 * alias or truststore with a ServerException, and it registers this object as a truststore
	 * listener.
	 */
	public  SSLContext setupServer() throws Exception{
		
	  // Sanity check
	  
	  
	  if(_keyStore == null || _keyStore.trim().length() == 0){
		// The fallback marks the value as a default so getProperties later reports null for it.
		_keyStore = Config.getProperty("watt.security.ssl.keyStoreAlias");
		useDefKS = true;
	  }
	  if(_alias == null || _alias.trim().length() == 0){
		_alias = Config.getProperty("watt.security.ssl.keyAlias");
		useDefAlias = true;
	  }
	  
	  // Trimming, and turning null into "", lets the emptiness checks below raise the bundle
	  // errors instead of a NullPointerException.
	  _keyStore = (_keyStore == null) ? "" : _keyStore.trim();
	  _alias = (_alias == null) ? "" : _alias.trim();
	
	  if (_keyStore.length() == 0){
	  		throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.KEY_STORE_EMPTY, null);
	  }
	  if (_alias.length() == 0){
	  		throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.KEY_ALIAS_EMPTY, null);
	  }
	  if(_trustStore == null || _trustStore.trim().length() == 0){
		_trustStore = Config.getProperty("watt.security.trustStoreAlias");
		useDefTS = true;
	  }
	  
	  _trustStore = (_trustStore == null) ? "" : _trustStore.trim();
	  _alias = (_alias == null) ? "" : _alias.trim();
	  
	  if (_trustStore.length() == 0){
	  		throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.TRUST_STORE_EMPTY, null);
	  }
	  
	  if ("regularinternal".equals(_context.getString("listenerType")) && _keyStore.length() == 0 && _alias.length() == 0)
	  {
		  return null;
	  }

	  // "TLS" only picks the context type; the protocol versions actually allowed are set later
	  // with setEnabledProtocols on each socket.
	  SSLContext serverContext = SSLContext.getInstance("TLS");
	
	  // Load the keystore, throws an exception if the store can not be loaded
	  KeyStore ks = null;
	  // The key password is looked up under "<keystore>.<alias>", so keystore "ks1" with alias
	  // "srv" uses "ks1.srv". When no password is stored, an empty char array is passed.
	  ks = ISKeyStoreAccessorUtil.getKeyStore(_keyStore);
	  
	  // Retrieve the key password
	  WmSecureString keyPasswordString = ISKeyStoresHelper.getKeystorePassword(_keyStore + "." + _alias);
	  
	  // Create key key manager
	  _keyMgrs = getKeyManagers(ks, keyPasswordString != null ? keyPasswordString.getChars() : "".toCharArray(), _alias, false);
	  // The secure password is erased only after getKeyManagers has returned.
	  if (keyPasswordString != null)
		  keyPasswordString.erase();
	
	  // Load trust store
	  _trustMgrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	
	  // register=true subscribes this object to refresh events for the truststore and its
	  // secondary; setupClient and trustStoreRefreshed pass false.
	  initTrustmanagers(_trustMgrFactory, _trustStore, true);
	  _trustMgrs = getTrustManagers(_trustMgrFactory);
	
	  // Initialize the context
	  serverContext.init(_keyMgrs, _trustMgrs, new SecureRandom());
	  
	  
	  return serverContext;
	
	}

	/**
	 * The clientAuth match ignores case. "request" and "requestKrb" set only _requestCerts, and
	 * "require" sets both flags; no value ever resets the flags to false.
	 */
	public void initProperties(Values properties) {
		String clientAuth = properties.getString("clientAuth");
		if ((clientAuth != null) && (clientAuth.length() > 0)) {
			if ((clientAuth.equalsIgnoreCase("request")) || (clientAuth.equalsIgnoreCase("requestKrb"))) {
				_requestCerts = true;
			}
			if (clientAuth.equalsIgnoreCase("require")) {
				_requestCerts = true;
				_requireCerts = true;
			}
		}
		_alias = properties.getString("alias");
		_keyStore = properties.getString("keyStore");
		_trustStore = properties.getString("trustStore");
		_context = properties;
		// Credentials in the context replace the keystore and key alias even when their values are
		// null. The truststore alias is replaced only when the credentials carry a non-empty one.
		clientSecurityCredentials=(ClientSecurityCredentials)properties.get("clientSecurityCredentials");
		
		if(clientSecurityCredentials!=null){
			_keyStore=clientSecurityCredentials.getKeystoreAlias();
			_alias=clientSecurityCredentials.getKeyAlias();
			if(!Strings.isEmpty(clientSecurityCredentials.getTrustStoreAlias()))
				_trustStore=clientSecurityCredentials.getTrustStoreAlias();
		}

		// Reloaded on each initialisation, so a changed system property takes effect for sockets
		// created afterwards.
		try {	
            clientTimeout = Integer.parseInt(System.getProperty(CLIENT_TIMEOUT_PROPERTY,Integer.toString(CLIENT_TIMEOUT_DEFAULT)));
	  }catch (Throwable t){
		  /* ignore */
		  clientTimeout = CLIENT_TIMEOUT_DEFAULT;
	  }
		
		
		
	}

	/**
	 * Convert the server cipher property to string array for use with the ServerSocket.
	 * If the property value is empty or "default", returns null.
	 * 
	 * @return String Array of Cipher suites, or null to keep the socket's default cipher suites
	 * 
	 * @throws ServerException 
	 * **/
	private synchronized String[] getServerCipherSuites(String[] supportedCiphers)
					throws ServerException {
		
		// this method gets called when ever a new ServerSocket created, we
		// need to process the
	    // property only if it is changed since last read.
	    String serverCiphersProp = Config.getProperty( "default", SERVER_CIPHERS_PROP );
	
		// An empty or "default" property returns null before the cache is touched, so the socket
		// keeps the JSSE default suites.
		if (Strings.isEmpty(serverCiphersProp) || "default".equalsIgnoreCase(serverCiphersProp))
			return null;
		// The filtered list is cached against the raw property text alone. It therefore reflects
		// the supported suites of the socket that first saw this value, and it is reprocessed only
		// when the text changes.
		if (!prevServerCiphersProp.equals(serverCiphersProp)) {
			customServerCiphers = processCiphersProp(SERVER_CIPHERS_PROP, serverCiphersProp, supportedCiphers );
			prevServerCiphersProp = serverCiphersProp;
			
		}
	
		return customServerCiphers;
	}

	/**
	 * Convert the client cipher property to string array for use with SSLSocket.
	 * 
	 * If the property value is empty or "default", returns null.
	 * 
	 * @return String Array of Cipher suites, or null to keep the socket's default cipher suites
	 * 
	 * @throws ServerException 
	 * **/
	private synchronized String[] getClientCipherSuites(String[] supportedCiphers)
					throws ServerException {
		// this method gets called when ever a new SSLSocket created, we need to process the
	    // property only if it is changed since last read.
	    String clientCiphersProp = Config.getProperty( "default", CLIENT_CIPHERS_PROP );
	    
	    // Same caching as for server ciphers, but with separate static fields, so client and
	    // server lists never overwrite each other.
	    if (Strings.isEmpty(clientCiphersProp) || "default".equalsIgnoreCase(clientCiphersProp))
			return null;
		if (!prevClientCiphersProp.equals(clientCiphersProp)) {
			customClientCiphers = processCiphersProp(CLIENT_CIPHERS_PROP, clientCiphersProp, supportedCiphers );
			prevClientCiphersProp = clientCiphersProp;
		}
	
		return customClientCiphers;
	}
	/**
	 * Convert cipher property value into the Array removing the invalid/unsupported cipherSuites
	 *    
	 * @param propName name of property
	 * @param newCiphersProp value of the ciphers property 
	 * @param supportedCiphers list of supported cipher suites
	 * 
	 * @return  ciphers in the String array, or null if none is valid
	 * 
	 * @throws ServerException if the ciphers file is not found
	 * 
	 * */
	private static synchronized String[] processCiphersProp(String propName, String newCiphersProp, String[] supportedCiphers) throws ServerException{
		Vector<String> customCiphers = new Vector<String>();
		ArrayList<String> ciphers = new ArrayList<String>();
		try {
			// A FileNotFoundException becomes a CIHPERS_FILE_NOTFOUND ServerException. Any other
			// IOException is only printed, leaving the empty list from above, so the method
			// returns null.
			ciphers = Util.parseCiphersProperty(newCiphersProp);
		} catch (FileNotFoundException fnf) {
			throw new ServerException (ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.CIHPERS_FILE_NOTFOUND, null, new String[]{newCiphersProp, propName});
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean valid = false;
		JournalLogger.log(9999, 6, 7, "JSSEFactory is processing CipherSuites from: " + propName);
		// Matching is exact and case-sensitive, and the configured order is kept. With config
		// "A,B,X" and supported "B,A", the result is [A,B] and X is logged as ignored; a name
		// listed twice is kept twice.
		for (String token : ciphers.toArray(new String[0])) {
			valid = false;
			for (String cipher : supportedCiphers) {
				if (cipher.equals(token)) {
					customCiphers.add(token);
					valid = true;
					break;
				}
			}
			if (!valid) {
				JournalLogger.log(9999, 6, 7, "JSSEFactory ignoring CipherSuite: " + token + " because it is either invalid or unsupported");
			} else {
				JournalLogger.log(9999, 6, 7, "JSSEFactory is keeping valid CipherSuite: " + token);
			}
		}

		// null rather than an empty array, so callers keep the socket's defaults instead of
		// enabling no suites at all.
		if (customCiphers.size() > 0) {
			String[] list = new String[customCiphers.size()];
			list = customCiphers.toArray(list);
			return list;
		}
		return null;
	}
	
	/**
	 * Passing a null local address makes the server socket listen on all interfaces.
	 */
	public ServerSocket createServerSocket(int port, int backlog, Values context) throws IOException {
		return createServerSocket(port, backlog, null, context);
	}

	/**
	 * A null value marks an alias that came from server defaults rather than from the listener's
	 * own settings.
	 */
	public Values getProperties(Values props) {
		props.put("alias", (useDefKS)? null : _alias);
		props.put("keyStore", (useDefKS)? null : _keyStore);
		props.put("trustStore", (useDefTS)? null : _trustStore);

		return props;
	}

	public String getProtocol() {
		return "ssl";
	}

	
	private static void printDebug (SSLServerSocket ss, StringBuilder sb){
		printStrArray("Supported Protocols",ss.getSupportedProtocols(),sb,' ');
		printStrArray("Enabled Protocols",ss.getEnabledProtocols(),sb,' ');
	}
	
	private static void printDebug (SSLSocket ss, StringBuilder sb){
		printStrArray("Supported Protocols",ss.getSupportedProtocols(),sb,' ');
		printStrArray("Enabled Protocols",ss.getEnabledProtocols(),sb,' ');
	
	}
	
	/**
	 * A null array leaves only the label, with no newline after it. The separator follows every
	 * item, the last one included.
	 */
	private static void printStrArray(String msg, String[] input, StringBuilder sb, char seperator){
		sb.append("\t\t");
		sb.append(msg);
		sb.append(" : ");
		if (input==null) return;
		for (String string:input){
			sb.append(string);
			sb.append(seperator);
		}
		sb.append("\n");
	}
	
	private static void printStrArray(String[] input, StringBuilder sb, char seperator){
		sb.append("\t");
		if (input==null) return;
		for (String string:input){
			sb.append(string);
			sb.append(seperator);
		}
		sb.append("\n");
	}
	

	/**
	 * The local address, local port and context are ignored; the peer is reached by its textual
	 * host address with no connect timeout.
	 */
	public Socket createSocket(InetAddress localaddr, int localport, InetAddress clientaddr, int clientport, Values context) throws IOException {
		return newSocket(clientaddr.getHostAddress(), clientport);
	}

	/**
	 * Create SSLSocket using given SSLContext.
	 * 
	 * @param localaddr IP address of the local interface
	 * @param localport port on the local interface
	 * @param clientaddr IP address of the peer to be connected
	 * @param clientport port on the peer
	 * @param context context for the socket
	 * @param sslContext SSLContext
	 * 
	 * @return Socket
	 * @throws IOException
	 */
	public Socket createSocket(InetAddress localaddr, int localport, InetAddress clientaddr, int clientport, Values context, SSLContext sslContext) throws IOException {
		return newSocket(clientaddr.getHostAddress(), clientport, sslContext);
	}

	public Socket createSocket(String clientaddr, int clientport, InetAddress localaddr, int localport, Values context) throws IOException {
		return null;
	}

	/**
	 * Converted to the host address string and passed to the private createSocket with a null
	 * SSLContext.
	 */
	public Socket createSocket(InetAddress clientaddr, int clientport, Values context) throws IOException {
		return createSocket(clientaddr.getHostAddress(), clientport, context);
	}

	/**
	 * Creates SSLSocket using given SSLContext at invocation
	 * 
	 * @param clientaddr IP address of the peer to be connected
	 * @param clientport port on the peer
	 * @param context context for the socket
	 * @param sslContext SSLContext
	 *
	 * @return Socket
	 */
	public Socket createSocket(InetAddress clientaddr, int clientport, Values context, SSLContext sslContext) throws IOException {
		return createSocket(clientaddr.getHostAddress(), clientport, context, sslContext);
	}

	/**
	 * A null SSLContext makes the private createSocket go through setupClient and its cached
	 * context.
	 */
	public Socket createSocket(String clientaddr, int clientport, Values context) throws IOException {
		return createSocket(clientaddr, clientport, context, null);
	}

	public Socket createSocket(String clientaddr, int clientport) throws IOException {
		return newSocket(clientaddr, clientport);
	}

	/**
	 * timeout is the TCP connect timeout in milliseconds; newSocket treats a value of 0 or less as
	 * no explicit connect timeout.
	 */
	public Socket createSocket(String clientaddr, int clientport, int timeout) throws IOException {
		return newSocket(null, clientaddr, clientport, timeout);
	}

	public Socket newSocket(String clientaddr, int clientport) throws IOException {
		return newSocket(null, clientaddr, clientport, -1);
	}

	/**
	 * Method to create a new SSLSocket using the given SSLContext
	 * 
	 * @param clientaddr IP address of the peer to be connected
	 * @param clientport port on the peer
	 * @param sslContext SSLContext
	 * 
	 * @return SSLSocket
	 * @throws IOException
	 */
	public Socket newSocket(String clientaddr, int clientport, SSLContext sslContext) throws IOException {
		return newSocket(null, clientaddr, clientport, -1, sslContext);
	}

	/**
	 * Protocols and cipher suites must be set before the handshake, because they decide what the
	 * ClientHello offers. The socket is connected one of three ways: layered over a tunnel,
	 * connected with a timeout and then layered, or connected directly by the factory.
	 */
	public Socket newSocket(Socket tunnelSocket, String clientaddr, int clientport, int timeout) throws IOException {
		SSLSocket gSocket=null;
		try {

			SSLContext clientContext=setupClient();
			
			
			SSLSocketFactory sf = clientContext.getSocketFactory();

			if (tunnelSocket != null) {
				// autoClose=true, so closing the SSL socket also closes the tunnel or plain socket
				// beneath it.
				gSocket = (SSLSocket) sf.createSocket(tunnelSocket, clientaddr, clientport, true);
			} else if (timeout > 0) {
				// A plain socket is used because the factory's host and port overload offers no
				// connect timeout; TLS is then layered over it with autoClose set.
				Socket sock = new Socket();
				sock.connect(new InetSocketAddress(clientaddr,clientport), timeout);
				gSocket = (SSLSocket) sf.createSocket(sock, clientaddr, clientport, true);
			} else {
				gSocket = (SSLSocket)sf.createSocket(clientaddr, clientport);
			}

			String[] enabledProtocolsArray = getEnabledProtocols(false, _context);
			logEnabledProtocols(enabledProtocolsArray, false, String.format("%s:%s", clientaddr, clientport));

			gSocket.setEnabledProtocols(enabledProtocolsArray);

			// get ciphers from configuration and pass it to SSLSocket
			String[] supportedCiphers=gSocket.getSupportedCipherSuites();
			String[] clientCiphers = getClientCipherSuites(supportedCiphers);
			if (clientCiphers != null)
				gSocket.setEnabledCipherSuites(clientCiphers);
			if (JournalLogger.isLogEnabled(6, 9)){
				StringBuilder sb=new StringBuilder();
				sb.append("Printing details of JSSE client socket ("+clientaddr+":"+clientport+" connectTimeout="+timeout+") ...\n");
				printDebug(gSocket, sb);
				JournalLogger.log(9999, 6, 9, sb.toString());
				sb=new StringBuilder();
				sb.append("Printing enabled ciphersuites of JSSE client socket ("+clientaddr+":"+clientport+") ...\n");
				printStrArray(gSocket.getEnabledCipherSuites(), sb, ',');
				JournalLogger.log(9999, 6, 9, sb.toString());
			}
			// The handshake runs under clientTimeout. JSSEUtils then checks the peer certificate
			// against clientaddr; an exception from either goes to the catch below, which closes
			// the socket.
			if (gAutoHandshake) {
				startHandshake(gSocket);
			}
			
			// perform extended certificate validation
			JSSEUtils.extendedCertificateValidations(gSocket, clientaddr);

			return gSocket;

		} catch (Exception e) {
			
			// Closing here releases the TCP connection, and any layered tunnel, when setup fails
			// after connect.
			if (gSocket != null) {
				try {
					gSocket.close();
				} catch (Exception e1) {/* ignore */ }
			}
			// Stack traces are formatted only when debug logging is on; the exception is then
			// rethrown as an IOException, unwrapped if it already was one.
			if (JournalLogger.isLogEnabledDebugPlus(1, 1, 6)) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				JournalLogger.logDebugPlus(1, 9998, 6, sw.toString());
			}
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw new IOException(e);
			}
		}
	}

	/**
	 * Same steps as the method above, but it uses the caller's SSLContext, so setupClient, cached
	 * credentials and gClientContext play no part. Any Throwable is caught and turned into an
	 * IOException.
	 */
	public Socket newSocket(Socket tunnelSocket, String clientaddr, int clientport, int timeout, SSLContext serverContext) throws IOException {
		Socket gSocket = null;
		try {
			SSLSocketFactory sf = serverContext.getSocketFactory();

			if (tunnelSocket != null) {
				gSocket = sf.createSocket(tunnelSocket, clientaddr, clientport, true);
			} else if (timeout > 0) {
				Socket sock = new Socket();
				sock.connect(new InetSocketAddress(clientaddr,clientport), timeout);
				gSocket = sf.createSocket(sock, clientaddr, clientport, true);
			} else {
				gSocket = sf.createSocket(clientaddr, clientport);
			}

			String[] enabledProtocolsArray = getEnabledProtocols(false, _context);
			logEnabledProtocols(enabledProtocolsArray, false, String.format("%s:%s", clientaddr, clientport));

			
			((SSLSocket) gSocket).setEnabledProtocols(enabledProtocolsArray);

			// get ciphers from configuration and pass it to SSLSocket
			
			String[] supportedCiphers=((SSLSocket)gSocket).getSupportedCipherSuites();
			String[] clientCiphers = getClientCipherSuites(supportedCiphers);
			if (clientCiphers != null)
				((SSLSocket)gSocket).setEnabledCipherSuites(clientCiphers);
			if (JournalLogger.isLogEnabled(6, 9)){
				StringBuilder sb=new StringBuilder();
				sb.append("Printing details of JSSE client socket ("+clientaddr+":"+clientport+" connectTimeout="+timeout+") ...\n");
				printDebug((SSLSocket)gSocket, sb);
				JournalLogger.log(9999, 6, 9, sb.toString());
				sb=new StringBuilder();
				sb.append("Printing enabled ciphersuites of JSSE client socket ("+clientaddr+":"+clientport+") ...\n");
				printStrArray(((SSLSocket)gSocket).getEnabledCipherSuites(), sb, ',');
				JournalLogger.log(9999, 6, 9, sb.toString());
			}
			if (gAutoHandshake) {
				startHandshake((SSLSocket)gSocket);
			}
			
			// perform extended certificate validation
			JSSEUtils.extendedCertificateValidations((SSLSocket)gSocket, clientaddr);

			return gSocket;

		} catch (Throwable e) {
			if (gSocket != null) {
				try {
					gSocket.close();
				} catch (Exception e1) {/* ignore */ }
			}
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw new IOException(e);
			}
		}
	}

	/**
	 * Key material is chosen in this order: the credentials' in-memory key and chain, then a named
	 * keystore, then none. With none, _keyMgrs keeps whatever it held before and may be null. An
	 * empty truststore alias falls back to the JVM default trust managers.
	 */
	private SSLContext setupClient() throws Exception{
		
		if(gClientContext!=null)
			return gClientContext;

		// Same default filling as setupServer, but with no emptiness checks, so a client may run
		// with no keystore or truststore alias at all.
		if(_keyStore == null || _keyStore.trim().length() == 0){
			_keyStore = Config.getProperty("watt.security.ssl.keyStoreAlias");
			useDefKS = true;
		  }
		  if(_alias == null || _alias.trim().length() == 0){
			_alias = Config.getProperty("watt.security.ssl.keyAlias");
			useDefAlias = true;
		  }
		  
		  _keyStore = (_keyStore == null) ? "" : _keyStore.trim();
		  _alias = (_alias == null) ? "" : _alias.trim();
		
		  if(_trustStore == null || _trustStore.trim().length() == 0){
			_trustStore = Config.getProperty("watt.security.trustStoreAlias");
			useDefTS = true;
		  }
		  
		  _trustStore = (_trustStore == null) ? "" : _trustStore.trim();
		  _alias = (_alias == null) ? "" : _alias.trim();
		
		  SSLContext clientContext = SSLContext.getInstance("TLS");

		  
		  // If client security credentials have key and cert, create Key Manager.
		 if(clientSecurityCredentials!=null && clientSecurityCredentials.getKeyAndCert()!=null){
			// A throwaway in-memory JKS holds the credentials' private key and chain under fixed
			// literal alias and password values, only so JSSEKeyManager can read them.
			ISKeyAndCert kac =	clientSecurityCredentials.getKeyAndCert();
			
			KeyStore ks=KeyStore.getInstance("JKS");				
			ks.load(null, null);
			
			String keyAlias="duMmYkey";
			String keyAliasPasswd="duMmypa$$wd";
			
			ks.setKeyEntry(keyAlias, kac.getPrivateKey(), keyAliasPasswd.toCharArray(), kac.getCertificateChain());
			// isClient=true puts the alias in the client slot of JSSEKeyManager.
			_keyMgrs= getKeyManagers(ks, keyAliasPasswd.toCharArray(),keyAlias, true);
			
		}
		else if (!Strings.isEmpty(_keyStore)){
			KeyStore ks = null;
			// throws an exception if the store can not be loaded
			ks = ISKeyStoreAccessorUtil.getKeyStore(_keyStore);		  
			// Same "<keystore>.<alias>" password lookup as on the server side, erased once the key
			// managers are built.
			WmSecureString aliasPasswordString = ISKeyStoresHelper.getKeystorePassword(_keyStore + "." + _alias);
			_keyMgrs = getKeyManagers(ks, aliasPasswordString != null ? aliasPasswordString.getChars() : "".toCharArray(), _alias, true);
			if(aliasPasswordString!=null)
				aliasPasswordString.erase();
		}
		  
		if(!Strings.isEmpty(_trustStore)){
			// Load trust store
			_trustMgrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// register=false: client contexts do not subscribe to truststore refresh events.
			initTrustmanagers(_trustMgrFactory, _trustStore, false);
			_trustMgrs = getTrustManagers(_trustMgrFactory);
		}else{
			//Using default JVM Trustmanagers if truststore is not set
			_trustMgrs= getDefaultTrustManagers();
		}	
		  
		// Initialize the context
		clientContext.init(_keyMgrs, _trustMgrs, new SecureRandom());
		
		// Cached until the private createSocket clears it for new credentials; later calls return
		// this instance without rereading any alias.
		gClientContext = clientContext;
		
		return clientContext;
	
	}

	/**
	 * With false, newSocket returns the socket before any handshake; JSSE then handshakes on first
	 * I/O, which the clientTimeout window does not cover.
	 */
	public void setAutoHandshake(boolean flag) {
		gAutoHandshake = flag;
	}

	public SecureRandom newRandomGenerator() {
		return new SecureRandom();
	}

	public void setRandomGenerator(Object randomGenerator) {
		throw new UnsupportedOperationException("Not Implemented.");
	}

	public boolean handleIOException(IOException e) {
		return false;
	}

	public InputStream getSocketInputStream() throws IOException {
		throw new IOException(new UnsupportedOperationException("Not Implemented."));
	}

	public OutputStream getSocketOutputStream() throws IOException {
		throw new IOException(new UnsupportedOperationException("Not Implemented."));
	}

	/**
	 * Returns null for a null keystore. Otherwise it returns one JSSEKeyManager that gets the
	 * alias in the server slot or the client slot depending on isClient, with the other slot null.
	 */
	protected KeyManager[] getKeyManagers(KeyStore ks, char[] passphrase, String alias, boolean isClient) throws Exception {
		if (ks == null)
			return null;
		KeyManager[] kms = new KeyManager[1];
		// the alias is passed as server alias or as client alias depending on isClient
		kms[0] = new JSSEKeyManager(ks, passphrase, !isClient? alias:null, isClient? alias:null);
		
		return kms;
	}

	/**
	 * Each manager the factory returns is replaced in place by a JSSETrustManager wrapper. The
	 * cast requires X509 managers, and the index order is what trustStoreRefreshed relies on
	 * later.
	 */
	protected TrustManager[] getTrustManagers(TrustManagerFactory tmf) throws Exception {
		if (tmf == null)
			return null;
		TrustManager[] tms = null;
		
		tms = tmf.getTrustManagers();
		for (int i = 0; i < tms.length; i++) {
			tms[i] = new JSSETrustManager((X509TrustManager)tms[i]);
		}
		return tms;
	}
	
	/**
	 * An absent property counts as true. Otherwise parseBoolean applies, so any value other than
	 * "true" in any case means false.
	 */
	protected TrustManager[] getDefaultTrustManagers() throws Exception{
		boolean trustByDefault=(Config.getProperty("watt.security.cert.wmChainVerifier.trustByDefault")==null)?true:Boolean.parseBoolean(Config.getProperty("watt.security.cert.wmChainVerifier.trustByDefault"));
		TrustManager[] tms = new TrustManager[1];
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// init with a null KeyStore loads the JVM's default trust store.
		tmf.init((KeyStore)null);
		
		X509TrustManager jvmDefultTM = null;
		
		for (TrustManager tm : tmf.getTrustManagers())
		    if (tm instanceof X509TrustManager) {
		        jvmDefultTM = (X509TrustManager)tm;
		        break;
		    }
		
		if(trustByDefault){
			// With trustByDefault, the wrapper gets no delegate and receives the JVM manager
			// through a separate setter; otherwise the JVM manager is its delegate.
			tms[0]=new JSSETrustManager(null);
			((JSSETrustManager)tms[0]).setJvmDefaultTrustManager(jvmDefultTM);
		}else{
			tms[0]=new JSSETrustManager(jvmDefultTM);
		}
		return tms;
	}

	/**
	 * The SOCKS socket completes its TCP connect here, honouring timeout, and newSocket then
	 * layers TLS over it as a tunnel with autoClose.
	 */
	private Socket createSocketViaSOCKS(String clientaddr, int clientport, ISProxy proxy, int timeout) throws IOException {
		SSLSocket gSocket=null;
		Socket socksSocket = JSocksUtil.createJSOCKSSocket(clientaddr, clientport, proxy);
		InetSocketAddress dest = new InetSocketAddress(clientaddr, clientport);
		if (timeout > 0) {
			socksSocket.connect(dest, timeout);
		} else {
			socksSocket.connect(dest);
		}

		try {
			SSLContext	clientContext = setupClient();
			
			SSLSocketFactory sf = clientContext.getSocketFactory();
			boolean autoClose=true;// We want to autoClose the underlying Socket when this Socket is closed.
			// Because a tunnel is passed, newSocket skips its own connect, and the timeout only
			// shows up in log text.
			gSocket = (SSLSocket)newSocket(socksSocket, clientaddr, clientport, timeout);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
		
		return gSocket;
	}

	/**
	 * Always returns false, since no socket is passed; real handshakes go through the private
	 * overload.
	 */
	public boolean startHandshake() throws IOException {
		return startHandshake(null);
		
	}
	
	/**
	 * SO_TIMEOUT is swapped to clientTimeout for the handshake only, so a silent peer fails after
	 * that many milliseconds (20000 by default). If startHandshake throws, the restore is skipped
	 * and newSocket's catch closes the socket.
	 */
	private boolean startHandshake(SSLSocket gSocket) throws IOException {
		if (gSocket!=null) {
			int oldTimeout=gSocket.getSoTimeout();
			gSocket.setSoTimeout(clientTimeout);
			gSocket.startHandshake();
			gSocket.setSoTimeout(oldTimeout);
			return true;
		}else{
			return false;
		}
	}

	public void handleHandshake(Socket socket, boolean clientOn) throws IOException { }

	
	/**
	 * Acts only in require mode: a null chain is logged, the socket closed and a
	 * NO_PEER_CERT_CHAIN ServerException thrown. In every other case it returns null.
	 */
	public String checkClientCert( X509Certificate[] clientCertChain, Socket socket) throws IOException, ServerException {
		SSLSocket ss = (SSLSocket) socket;
		if (_requireCerts){
		  if (clientCertChain == null){
		  	JournalLogger.logError(NULL_PEER_CERT_CHAIN, 6);
		  	ss.close();
		  	throw new ServerException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.NO_PEER_CERT_CHAIN, "");
		  }
		}
		return null;
	}

	/**
	 * An unverified peer leaves chain null and is only logged. checkClientCert then decides: in
	 * require mode the socket is closed and an IOException thrown, otherwise null is returned.
	 */
	public X509Certificate[] getCertificateChain(Socket socket) throws IOException {
		X509Certificate[] chain = null;
		SSLSocket ss = (SSLSocket) socket;
		
		try{
			chain = JSSEUtils.convertCertToX509(ss.getSession().getPeerCertificates());
		} catch (SSLPeerUnverifiedException | CertificateException e){
			if (JournalLogger.isLogEnabled(6, 8))
				JournalLogger.log(9998, 6, 8, "Getting peer certificates threw this exception : "+Strings.getErrorText(e, false));
			//This gets logged and may not lead to system error
		}

		try {
			checkClientCert(chain, socket);
		} catch (Exception e) {
			throw new IOException(e);
		}

		return chain;
	}

	/**
	 * Re-initialises the factory from this instance's _trustStore, whichever alias fired the
	 * event, and hot-swaps each wrapper's delegate. Contexts already built therefore trust the new
	 * certificates without being rebuilt, provided the manager count and order match those from
	 * getTrustManagers.
	 */
	@Override
	public void trustStoreRefreshed(String trustStoreAlias) throws ServerException {
		if (_trustMgrFactory != null) {
			try {
				initTrustmanagers(_trustMgrFactory, _trustStore, false);

				TrustManager[] updatedTMs = _trustMgrFactory.getTrustManagers();

				for (int i = 0; i < updatedTMs.length; i++) {
					TrustManager tm = updatedTMs[i];
					((JSSETrustManager) _trustMgrs[i]).reload((X509TrustManager) tm);
				}
			} catch (Exception e) {
				throw new ServerException(e);
			}
		}
	}

	/**
	 * Unregisters the listener for the primary truststore alias only when one is set.
	 */
	public void cleanup() throws ServerException {
		if (_trustStore != null) {
			ISKeyStoreManager.getInstance().unregisterTruststoreListener(this, _trustStore);
		}
	}
	

	/**
	 * The first call with no prior context initialises from this context. Later calls only take
	 * any new client credentials, which also clears gClientContext so setupClient rebuilds the key
	 * managers.
	 */
	private Socket createSocket(String host, int port, Values context, SSLContext sslContext) throws IOException {
		Socket gSocket = null;
		if(_context == null){
			_context = context;
			initProperties(_context);
		} else {
			// Pick up client credentials passed with this call's context.
			ClientSecurityCredentials clientCredentials=(ClientSecurityCredentials)context.get("clientSecurityCredentials");
			//If null, the key store and alias already set from _context are kept.
			if(clientCredentials!=null){
				clientSecurityCredentials=clientCredentials;
				gClientContext=null;
				_keyStore=clientCredentials.getKeystoreAlias();
				_alias=clientCredentials.getKeyAlias();
			}
		}
		ISProxy proxy = (ISProxy) context.get("proxy");
		// A missing connectTimeout gives -1, which newSocket treats as no explicit connect
		// timeout.
		int timeout = context.getInt("connectTimeout", -1);
		Socket tunnel = null;

		if (proxy != null) {
			// A SOCKS proxy returns early through createSocketViaSOCKS, so the sslContext argument
			// and any tunnelSocket in the context are not used.
			if (Proxy.Type.SOCKS == proxy.type()) {	// SOCKS5 or SOCKS4 proxy
				return createSocketViaSOCKS(host, port, proxy, timeout);
			}
			// Otherwise, proxy is HTTP.
			if (SocketPoolManager.isDebug(host))
				SocketPoolManager.log("<JSSESecureSocketFactory> Creating Tunnel Socket..");

			// The connect timeout applies to reaching the proxy itself; the target is reached
			// later through CONNECT.
			if (timeout > 0) {
				tunnel = new Socket();
				tunnel.connect(new InetSocketAddress(proxy.getHostName(), proxy.getPort()), timeout);
			} else {
				tunnel = new Socket(proxy.getHostName(), proxy.getPort());
			}

			if (SocketPoolManager.isDebug(host))
				SocketPoolManager.log("<JSSESecureSocketFactory> Tunnel Socket Created: " + tunnel.hashCode());

			// The context's "timeout" becomes the tunnel's read timeout, with 0 meaning wait
			// forever, and it also bounds the wait for the proxy's CONNECT reply.
			tunnel.setSoTimeout(context.getInt("timeout", 0));

			URL endpointURL = (URL) context.get("url");
			doTunnelHandshake(tunnel, host, port, proxy, endpointURL);

			// The SSL handshake must be started over the tunnel.
			gAutoHandshake = true;
		} else {
			// With no proxy, an optional pre-connected socket from the context is used as the
			// tunnel; if none is given, newSocket connects directly.
			tunnel = (Socket) context.get("tunnelSocket");
		}

		if (sslContext != null) {
			gSocket = newSocket(tunnel, host, port, timeout, sslContext);
		} else {
			gSocket = newSocket(tunnel, host, port, timeout);
		}

		if (tunnel != null && SocketPoolManager.DEBUG) {
			SocketPoolManager.log("<JSSESecureSocketFactory> Created JSSE Socket " + gSocket.hashCode() + " Using Tunnel Socket " + tunnel.hashCode());
		}
		return gSocket;
	}

	// Sends CONNECT request to proxy, waits for proxy's Success response, otherwise throw Exception.
	private void doTunnelHandshake(Socket tunnel, String host, int port, ISProxy proxy, URL endpointURL) throws IOException {
		/* Sends Connect request to proxy
		1. Construct CONNECT HTTP header including target host:port in Host header, includes proxy username and password.
		2. write it on tunnel socket's OutputStream.
		3. Read response from proxy on tunnel socket's InputStream.
		4. Response code 200, means proxy is ready to data tunneling, otherwise throw Exception */

		if (SocketPoolManager.isDebug(host))
			SocketPoolManager.log("<JSSESecureSocketFactory> Sending HTTP CONNECT Request...");

		// The Host header carries the target's host and port, not the proxy's, because CONNECT
		// asks the proxy to open a connection to that target.
		HttpHeader requestHeader = new HttpHeader(1, endpointURL);
		requestHeader.setConnectPort(port);
		requestHeader.setRequestType(4);
		requestHeader.setUsingProxy(true);
		requestHeader.setField("Host", IPAddressUtil.concatHostAndPortString(host, port));		

		// Basic credentials are sent only when both username and password are non-empty. Username
		// "u" and password "p" give "Basic " followed by Base64 of "u:p".
		if(!(Strings.isEmpty(proxy.getUsername())) && !(Strings.isEmpty(proxy.getPassword())))
		{
			String base64passwd = Base64.encodeUTF8(Strings.cat(proxy.getUsername(), ":", proxy.getPassword()));
			//Request must contain username:password credentials if it's UserName and password are not null or empty String.
			requestHeader.addField("Proxy-Authorization", Strings.cat("Basic ", base64passwd));
		}

		// Set request header
		HttpOutputStream outputStream = new HttpOutputStream(tunnel.getOutputStream(), requestHeader);
		// The header is written and flushed before the reply is read, since the proxy answers only
		// after it has the complete request.
		outputStream.setHeader(requestHeader);
		// Write request header.
		requestHeader.write(outputStream);
		outputStream.flush(true);

		// Read response header from proxy.
		HttpHeader responseHeader = new HttpHeader(2);
		HttpInputStream inputStream = new HttpInputStream(tunnel.getInputStream(), responseHeader);
		responseHeader.read(inputStream);

		// Check response header from proxy.
		if (responseHeader.getResponseCode() == 200) {	// 200 means "Connection established" case.
			// The version and Connection checks only produce log lines; they never reject the
			// tunnel.
			if (SocketPoolManager.isDebug(host)) {
				SocketPoolManager.log("<JSSESecureSocketFactory> Proxy response (Success): 200 " + responseHeader.getResponseMessage());

				String version = responseHeader.getVersion();
				String connectionHeader = responseHeader.getFieldValue("Connection");

				if ("HTTP/1.1".equalsIgnoreCase(version) && "close".equalsIgnoreCase(connectionHeader)) {
					SocketPoolManager.log("<JSSESecureSocketFactory> Found Close header in HTTP 1.1 proxy response " + tunnel.hashCode());
				}

				if ("HTTP/1.0".equalsIgnoreCase(version) && !"Keep-Alive".equalsIgnoreCase(connectionHeader)) {
					SocketPoolManager.log("<JSSESecureSocketFactory> Not Found keep-alive header in HTTP 1.0 proxy response " + tunnel.hashCode());
				}
			}
			if (SocketPoolManager.isDebug(host))
				SocketPoolManager.log("<JSSESecureSocketFactory> Tunnel Created Successfully");
		} else { // If not 200, it means tunnel could not be established, throw Exception.
			String error = responseHeader.getResponseCode() + " " + responseHeader.getResponseMessage();
			if (SocketPoolManager.isDebug(host))
				SocketPoolManager.log("<JSSESecureSocketFactory> Proxy response (Error): " + error);
			// Any non-200 code, for example 407 from a proxy that wants authentication, closes the
			// tunnel and becomes the IOException message.
			tunnel.close();
			throw new IOException(error);
		}
	}  

	/**
	 * The secondary truststore alias comes from the wrapper registered for the tenant's truststore
	 * config file. Registration happens only when register is set, and only if that wrapper
	 * exists. The instance's _trustMgrFactory is the one initialised; every caller passes that
	 * same factory.
	 */
	private void initTrustmanagers(TrustManagerFactory trustManagerFactory, String trustStoreAlias, boolean register) throws KeyStoreException, ServerException {
	
		String packageName = ISKeyStoreManager.getInstance().getTenantPackageName();
		String configFileName = ISKeyStoreManager.getInstance().getTrustStoreConfigFileName(packageName, trustStoreAlias);
		ISKeyStoreWrapper keyStoreWrapper = ISKeyStoresHelper.getInstance().getTrustStoreWrapper(configFileName);
	
		String secondaryTS = null;
	
		if (keyStoreWrapper != null) {
			secondaryTS = keyStoreWrapper.getSecondaryTS();
			if (register) {
				ISKeyStoreManager.getInstance().registerTruststoreListener(this, trustStoreAlias);
				if (!Strings.isEmpty(secondaryTS)) {
					ISKeyStoreManager.getInstance().registerTruststoreListener(this, secondaryTS);
				}
			}
		}
		// throws an exception if the store can not be loaded
		KeyStore ts = ISKeyStoreAccessorUtil.getTrustStore(trustStoreAlias);
		
		// With a secondary store, the factory is initialised from a merged copy rather than from
		// the primary store itself.
		if (!Strings.isEmpty(secondaryTS)) {
			ts = mergeTrustStores(ts, ISKeyStoreAccessorUtil.getTrustStore(secondaryTS));
		}
		_trustMgrFactory.init(ts);
	}

	/**
	 * Builds a fresh in-memory store of the default type. Every alias gets a prefix naming its
	 * source, so "root" present in both stores becomes "0.root" and "1.root" instead of one
	 * overwriting the other.
	 */
	private static KeyStore mergeTrustStores(KeyStore primary, KeyStore secondary) throws KeyStoreException, ServerException {
		KeyStore merged = KeyStore.getInstance(KeyStore.getDefaultType());
		try {
			merged.load(null, null);
		} catch (IOException | NoSuchAlgorithmException | CertificateException e) {
			throw new ServerException(e);
		}
		KeyStore[] sources = new KeyStore[]{primary, secondary};
		for (int i = 0; i < sources.length; i++) {
			Enumeration<String> aliases = sources[i].aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				Certificate cert = sources[i].getCertificate(alias);
				if (cert != null) {
					// getCertificate also returns the first certificate of a key entry, so such
					// entries are copied in as trusted certificates.
					merged.setCertificateEntry(i + "." + alias, cert);
				}
			}
		}
		return merged;
	}
	
	/**
	 * Precedence: jsseDisabledProtocols in the context, then the disabled-protocols property, then
	 * jsseEnabledProtocols in the context, then the enabled-protocols property, then the built-in
	 * default list. A null context is treated as empty.
	 */
	public static String[] getEnabledProtocols(boolean server, Values context) throws NoSuchAlgorithmException {
		if (context == null) {
			context = new Values();
		}

		String disabledProtocols = context.getString("jsseDisabledProtocols");
		if (!Strings.isEmpty(disabledProtocols)) {
			return convertDisabledToEnabledProtocols(disabledProtocols);
		}

		disabledProtocols = Config.getProperty(server ? SERVER_DISABLED_PROTOCOLS_PROP : CLIENT_DISABLED_PROTOCOLS_PROP);
		if (!Strings.isEmpty(disabledProtocols)) {
			return convertDisabledToEnabledProtocols(disabledProtocols);
		}
		
		String enabledProtocols = context.getString("jsseEnabledProtocols");
		if (Strings.isEmpty(enabledProtocols)) {
			enabledProtocols = Config.getProperty(server ? "watt.net.jsse.server.enabledProtocols" : "watt.net.jsse.client.enabledProtocols");
		}

		if (!Strings.isEmpty(enabledProtocols)) {
			// An enabled list is turned into a disabled list and then back, so names the JVM does
			// not support drop out, and TLSv1.3 can never end up disabled this way.
			disabledProtocols = convertEnabledToDisabledProtocols(Strings.getPropertyValueAsStringArray(enabledProtocols));
			Config.getProperty(server ? SERVER_DISABLED_PROTOCOLS_PROP : CLIENT_DISABLED_PROTOCOLS_PROP, disabledProtocols);
		} else {
			disabledProtocols = server ? DEFAULT_SERVER_DISABLED_PROTOCOLS : DEFAULT_CLIENT_DISABLED_PROTOCOLS;
		}

		return convertDisabledToEnabledProtocols(disabledProtocols);
	}

	/**
	 * Returns the default context's supported protocols minus the listed names, compared without
	 * case. With supported TLSv1.2 and TLSv1.3 and the value "tlsv1.2", only TLSv1.3 is returned;
	 * listed names that are not supported are simply ignored.
	 */
	private static String[] convertDisabledToEnabledProtocols(String propValue) throws NoSuchAlgorithmException {
		String[] propertyValues = Strings.getPropertyValueAsStringArray(propValue);
		String[] supportedProtocols = SSLContext.getDefault().getSupportedSSLParameters().getProtocols();

		ArrayList<String> enabledProtocols = new ArrayList<String>();

		// use everything not found in the property
		for (String supported : supportedProtocols) {
			if (!doesListContainValue(supported, propertyValues)) {
				enabledProtocols.add(supported);
			}
		}
		return enabledProtocols.toArray(new String[enabledProtocols.size()]);
	}

	/**
	 * Every supported protocol except TLSv1.3 that is missing from the enabled list gets disabled.
	 * With supported SSLv3, TLSv1.2, TLSv1.3 and enabled TLSv1.2, the result is "[SSLv3]" in
	 * ArrayList.toString form.
	 */
	public static String convertEnabledToDisabledProtocols(String[] enabledProtocols) throws NoSuchAlgorithmException {
		String[] supportedProtocols = SSLContext.getDefault().getSupportedSSLParameters().getProtocols();
		ArrayList<String> disabledProtocolList = new ArrayList<String>();

		// disable every supported protocol not found in the enabled list
		for (String supported : supportedProtocols) {
			// TLSv1.3 is never put in the disabled list
			if (!"TLSv1.3".equalsIgnoreCase(supported) && !doesListContainValue(supported, enabledProtocols)) {
				disabledProtocolList.add(supported);
			}
		}
		return disabledProtocolList.toString();
	}
	
	/**
	 * For client sockets the port argument carries "host:port" text and serves only as a log
	 * label.
	 */
	private static void logEnabledProtocols(String[] enabledProtocolsArray, boolean server, String port) {
		if (JournalLogger.isLogEnabled(6, 3)) {
			ArrayList <String> protocolList = new ArrayList<String>();
			
			for (String protocol : enabledProtocolsArray) {
				protocolList.add(protocol);
			}
		
			if (server) {
				JournalLogger.logDebugPlus(PROTOCOL_SUPPORTED_SERVER, 6, new Object[]{port, protocolList.toString()});
			} else {
				JournalLogger.logDebugPlus(PROTOCOL_SUPPORTED_CLIENT, 6, new Object[]{port, protocolList.toString()});
			}
		}
	}
	
	/**
	 * A linear scan comparing without case, so "tlsv1.2" matches "TLSv1.2".
	 */
	private static boolean doesListContainValue(String value, String[] list) {
		for (String listValue : list) {
			if (value.equalsIgnoreCase(listValue)) {
				return true;
			}
		}
		
		return false;
	}
}
