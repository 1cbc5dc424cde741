package com.wm.app.b2b.client;

import com.zallador.net.IPAddressUtil;
import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.net.HttpHeader;
import com.wm.net.HttpURLConnection;
import com.wm.security.ClientSecurityCredentials;
import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustManager;
import com.wm.util.Base64;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.coder.XMLCoder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Locale;

/**
 * This is the base class for client context.
 * It provides utility routines for services implemented in client.
 *
 * This is an abstract class; its abstract methods must be
 * implemented in the derived class.
 * Although this class implements most of the methods needed for
 * connecting to the server and invoking services, it does not
 * implement public methods like connect or invoke. These are
 * implemented in the derived class.
 */

public abstract class BaseContext {
    protected int rpc_type;
    protected int rpc2Ver;
    protected int binVer;
    protected boolean secure;
    protected boolean connected;

    // server is a <hostname>:<portnumber>
    protected String server;
    protected String basicAuth;
    protected String fixedUri;

    /** The caller URI that is used instead of the server URI
      * when sending a request to IS.
      */
    protected String callerUri = null;
    /** The callerQuery is appended to the URI that is sent to the server
      */
    protected String callerQuery = null;

    /**
     * In clustered environment, implement load balancing
     */
    protected Values gServers;
    protected int gMaxTries;
    protected int gNumHosts;
    protected String[] gHosts;
    protected Values gErrorVal;
    protected int gAllowRedir;
    protected String gRetryServer;
    protected int gCurrentSvrIndex;
    protected ISKeyAndCert gSSLCredentials;

    /**
     * Locale of the client
     */
    protected String locale;

    // wait time before retrying a locked (sticky) session
    protected int gStickyWait;

    // Support for connection pool feature
    protected int maxKeepAliveConns;
    protected int keepAliveTimeout;

    // Set when the server answers with an HTTP/1.1 response.
    protected boolean supportHttp11 = false;

    protected Values context;
    private ClassLoader classloader;

    // lock guarding the session state
    private java.util.concurrent.locks.ReentrantLock mutex = new java.util.concurrent.locks.ReentrantLock();

    // SAML assertion helps in single sign-on
    protected String samlAssertion;
    
    /** The client security credentials is used for outbound 
     *  authentication. If user sets the client certificate using
     *  setSSLCertificates the same will be set here.
     */ 
    protected ClientSecurityCredentials clientSecurityCreds;
    
	static {
		// Runs once when the class loads, before any context is created.
		com.wm.security.Config.setupProviders();
	}

    // Reserved keys for communication with Web browser client for CSRF
    protected static final String CSRF_TOKEN = "secureCSRFToken";
    protected static final String SAML_ASSERTION = "SAMLAssertion";

    // specifies the timeout value to be used when reading messages from the connection
    protected int gReadTimeout ;
    
    // specifies the time out value to be used when making the connection to the server
    protected int gConnectTimeout ;
    
    public BaseContext(Values context) {
	this(RPC_BIN, context);
    }

    protected BaseContext(int rpcType, Values context) {
	this.rpc_type = rpcType;
	initVars(context);
    }

    public BaseContext(){
	this(RPC_BIN);
    }

    protected BaseContext(int rpcType){
	this(rpcType, new Values());
    }

    private void initVars(Values context) {

	gCurrentSvrIndex = 0;
	gMaxTries = 10;
	gNumHosts = -1;
	gHosts = null;
	gServers = null;
	gAllowRedir = ALLOW_REDIR;
	gRetryServer = null;

	rpc2Ver = RPCBinCoder2.getHighestVersionSupported();
	binVer = IDataBinCoder.getHighestVersionSupported();

	this.context = context;
        
	// The sticky wait is in milliseconds, 10000 by default. A non-numeric property value makes the
	// constructor throw NumberFormatException.
	String tmp = com.wm.util.Config.getProperty ("10000", "watt.server.cluster.stickyWait") ;
	gStickyWait = Integer.parseInt(tmp);

	supportHttp11 = false;

        // added for configuring custom read and connect timeout values
	gReadTimeout    = context.getInt ("timeout", -1) ;
	gConnectTimeout = context.getInt ("connectTimeout", -1) ;
    }

    public void setMaxKeepaliveConns(int maxConns) {
      maxKeepAliveConns = maxConns;
    }
    
    public void setKeepAliveTimeout(int keepalive) {
      keepAliveTimeout = keepalive;
    }

    protected void enableHttp11() {
	supportHttp11 = true;
    }

    protected void disableHttp11() {
	supportHttp11 = false;
    }

    protected boolean isHttp11Enabled()  {
	return supportHttp11;
    }

    /**
     * Sets the version of the RPCBinCoder2 to use
     */
    public void setRpc2Ver(int v){
	int highest = RPCBinCoder2.getHighestVersionSupported();
	// Versions above the highest supported one are clamped to it. Lower values are kept as given,
	// with no lower bound.
	if (v > highest) rpc2Ver = highest;
	else rpc2Ver = v;
    }

    /**
     * Lock the context.
     */
    public void lock() {
	// Each lock must be paired with an unlock on the same thread. ReentrantLock throws
	// IllegalMonitorStateException when a thread that does not hold it unlocks.
	mutex.lock();
    }

    /**
     * Unlock the context.
     */
    public void unlock() {
	mutex.unlock();
    }

    /**
     * Sets the version of the IDataBinCoder to use
     */
    public void setBinVer(int v){
	int highest = IDataBinCoder.getHighestVersionSupported();
	// Clamped the same way as setRpc2Ver.
	if (v > highest) binVer = highest;
	else binVer = v;
    }

    public synchronized void setServers(Values servers) {
	gServers = servers;
	// A null list disables clustering but leaves the previous gHosts array in place.
	if (gServers == null) {
	    gNumHosts = 0;
	    return;
	}
	// The "hosts" entry must be present; a missing one throws NullPointerException here.
	Values[] hosts = (Values[])servers.get("hosts");
	// At most gMaxTries hosts are kept (10 by default), so a list of 15 keeps the first 10.
	gNumHosts = (hosts.length > gMaxTries) ? gMaxTries : hosts.length;
	gHosts = new String[gNumHosts];
	for (int j = 0; j < gNumHosts; j++) {
	    gHosts[j] = (String)hosts[j].get("server");
	}
    }

    public synchronized Values getServers() {
	return gServers;
    }

    public String getConnectedServer() {
	return server;
    }


    public synchronized int getNumHosts() {
	return gNumHosts;
    }


    public boolean isClusteredEnv() {
	return (getNumHosts() > 0) ? true : false;
    }

    public void setAllowRedir(boolean val) {
	gAllowRedir = val? ALLOW_REDIR : NO_REDIR;
    }
    public void setRetryServer(String retryServer) {
	gRetryServer = retryServer;
    }

    public void setAllowRedir(int level) {
	gAllowRedir = level;
    }

    protected synchronized void checkConnection() throws ServiceException {
	if (!connected)
	    throw new ServiceException(
		ServiceExceptionBundle.class,
		ServiceExceptionBundle.SVC_NOT_CON_TO_SERVER, // error code
		"");
    }

    /**
     * Null or empty means no proxy and is valid. Only a port that is present and not an integer is
     * rejected.
     */
    protected boolean isProxyValid(String hostport) {

        String portVal;
        String[] hostPortArray;

        if (hostport == null || hostport.length() == 0) {
            return true;
        }

        hostPortArray = IPAddressUtil.splitHostAndPortString(hostport);
        portVal = hostPortArray[1];
        if (portVal == null || portVal.isEmpty()) {
            return true;
        } else {
            try {
                Integer.parseInt(portVal);
            } catch (NumberFormatException nfe) {
                return false;
            }
        }

        return true;
    }

    protected String getHost (String hostport) {

	// Null or empty yields null. Without a ':' the string is returned unchanged.
	if (hostport == null || hostport.length() == 0) {
	    return null;
	}
	int pos = hostport.indexOf (':');
	if (pos < 0) {
	    return hostport;
	} else {
            String[] hostPortArray = IPAddressUtil.splitHostAndPortString(hostport);
            return hostPortArray[0];
	}
    }

    protected String getPort (String hostport, String defPort) {

	// Null input yields an empty string, not defPort.
	if (hostport == null) {
	    return "";
	}
        String portVal;
        String[] hostPortArray;
        hostPortArray = IPAddressUtil.splitHostAndPortString(hostport);
        portVal = hostPortArray[1];
        if (portVal == null || portVal.isEmpty()) {
            return defPort;
        } else {
            return portVal;
        }
    }

    protected void cleanupSession() {
	lock();
	connected = false;
	fixedUri = null;
	unlock();
    }

    // internal use only
    /**
     * Gets the correct Coder based on the rpc type.
     * The Coder must be cast somewhere else.
     */
    protected Object getCoder() {
	switch (rpc_type) {
	  case RPC_XML:
	    return new XMLCoder(true);
	  case RPC_IDAT:
	    IDataBinCoder idb = new IDataBinCoder();
	    idb.setVersion(binVer);
	    // The class loader is applied only to the IData coder.
	    if (classloader != null)
		idb.setPriorityClassLoader(classloader);
	    return idb;
	  case RPC_BIN:
	  // Any unknown rpc_type falls back to the binary RPC coder.
	  default :
	    return new RPCBinCoder2(rpc2Ver);
	}
    }
    
    /**
     * gives the hook to assign server specific class loader to daisy-chain the
     * functionality.
     */
    public void setClassLoader(ClassLoader cl)
    {
      classloader = cl;
    }

    protected URLConnection getURLConnection (String ifc, String svc)
		throws ServiceException, IOException
	{
		return getURLConnection(ifc, svc, null);
	}
    
    protected URLConnection getURLConnection (String ifc, String svc, IData data)
			throws ServiceException, IOException {

		String directive = com.wm.util.Config.getProperty ("invoke",	"watt.server.invokeDirective");
		try {
			StringBuilder urlBuffer = new StringBuilder();
			if (callerUri == null || callerUri.isEmpty()) {
				urlBuffer.append(secure ? "https://" : "http://");
				urlBuffer.append(IPAddressUtil.concatHostAndPortString(getHost(
						server), getPort(server, "5555")));
				if (fixedUri == null) {
					urlBuffer.append('/').append(directive);
					urlBuffer.append('/').append(ifc);
					urlBuffer.append('/').append(svc);
				} else {
					// With a fixed URI the interface and service travel as query parameters, and
					// the Base64 credentials go in the auth parameter.
					urlBuffer.append(fixedUri);
					urlBuffer.append("?ifc=").append(ifc);
                    urlBuffer.append("&svc=").append(svc);
					if (basicAuth != null) {
						urlBuffer.append("&auth=").append(basicAuth);
					}
				}
			} else {
				// A caller URI replaces the whole path, so ifc and svc are not sent in the URL.
				urlBuffer.append(secure ? "https://" : "http://");
				urlBuffer.append(IPAddressUtil.concatHostAndPortString(getHost(server), getPort(server, "5555")));
				urlBuffer.append(callerUri);
			}
			// Continue with caller's query
			if (callerQuery != null) {
				if (urlBuffer.indexOf("?") == -1)
					urlBuffer.append('?');
				urlBuffer.append(callerQuery);
			}

			Values props = new Values();
			// SAML SSO support. Add "sagsso" param to the URL string
			if (samlAssertion != null && !isConnected()) {
			if (data != null) IDataUtil.put(data.getCursor(), SAML_ASSERTION, samlAssertion);
			if (urlBuffer.indexOf("?") == -1) urlBuffer.append('?');
			else urlBuffer.append('&');
			urlBuffer.append("sagsso=true");
			}

            // customized connect and read timeout values are set .
			if (gConnectTimeout != -1)
				props.setValue("connectTimeout", gConnectTimeout);
			if (gReadTimeout != -1)
				props.setValue("timeout", gReadTimeout);

			URL url = new URL(urlBuffer.toString());

			// keep the credentials out of the log
			String logUrl = url.toString();
			// basicAuth can appear in the URL through the auth parameter, so it is masked before
			// logging.
			if (basicAuth != null)
				logUrl = logUrl.replace(basicAuth, "****");
			JournalLogger.logDebugPlus(1, 1, 36, logUrl);
			
			if(clientSecurityCreds != null){
				props.put("clientSecurityCredentials",
					clientSecurityCreds);
			}
			
			URLConnection uc = HttpURLConnection.getHttpURLConnection(url, props);

			// track whether the server answered with HTTP/1.1
			if (uc instanceof HttpURLConnection) {
				HttpHeader resp = ((HttpURLConnection) uc).getResponseHeader();				
				// SAML initialization has to be sent over the POST method
				if(samlAssertion != null && !isConnected()) ((HttpURLConnection) uc).setRequestMethod("POST");  

				// A missing response header counts as not HTTP/1.1.
				if ((resp != null) && (resp.getVersion().equals("HTTP/1.1"))) {
					supportHttp11 = true;
				} else
					supportHttp11 = false;
			}

			// Enabled so the caller can write the request body to the connection.
			uc.setDoOutput(true);
			return uc;
		} catch (MalformedURLException e) {
			JournalLogger.logError(2, 36, e);
			throw new ServiceException(e);
		}
	}  
    
    public void setSecure(boolean sec)
    {
	secure = sec;
    }
        
    public boolean isSecure () {
	return secure;
    }

    public boolean isConnected () {
	return connected;
    }

    public void setFixedUri (String uri) {
	fixedUri = uri;
    }

    protected void setCallerUri(String uri) {
	callerUri = uri;
    }
    protected String getCallerUri() {
        return callerUri;
    }

    protected void setCallerQuery(String query) {
      // One leading '?' is dropped because getURLConnection adds its own. A null query throws
      // NullPointerException.
      if (query.startsWith("?")) callerQuery = query.substring(1);
      else callerQuery = query;
    }

    protected String getCallerQuery() {
      return callerQuery;
    }

    public void setRPCType(int type)
    {
	rpc_type = type;
    }

    /**
     * Proxy settings are JVM-wide system properties, so they apply to every context in the
     * process. Null, empty or ":" clears them. A port that is not a number returns without
     * changing the current settings.
     */
    public void setProxy (String host, String user, String pass) {
        
        // Validate host name and port
        if (!isProxyValid(host)) {
            return;
        }
        
	// Clearing writes empty strings here, whereas setSecureProxy removes its keys.
	if (host == null || host.length() == 0 || host.equals (":")) {
	    System.getProperties().put ("watt.net.proxyHost", "");
	    System.getProperties().put ("watt.net.proxyPort", "");
	    System.getProperties().put ("watt.net.proxyUser", "");
	    System.getProperties().put ("watt.net.proxyPass", "");
	} else {
	    System.getProperties().put ("watt.net.proxyHost", getHost(host));
	    // A host without a port uses 80, for both proxy kinds.
	    System.getProperties().put ("watt.net.proxyPort", getPort(host, "80"));
	    
	    if (user != null)
		System.getProperties().put ("watt.net.proxyUser", user);
	    if (pass != null)
		System.getProperties().put ("watt.net.proxyPass", pass);
	}
    }

    public void setSecureProxy (String host, String user, String pass) {

	if (host == null || host.length() == 0 || host.equals (":")) {
	    System.getProperties().remove ("watt.net.secureProxyHost");
	    System.getProperties().remove ("watt.net.secureProxyPort");
	    System.getProperties().remove ("watt.net.secureProxyUser");
	    System.getProperties().remove ("watt.net.secureProxyPass");
	} else {
	    System.getProperties().put ("watt.net.secureProxyHost", getHost(host));
	    System.getProperties().put ("watt.net.secureProxyPort", getPort(host, "80"));

	    if (user != null)
		System.getProperties().put ("watt.net.secureProxyUser", user);
	    if (pass != null)
		System.getProperties().put ("watt.net.secureProxyPass", pass);
	}
    }

    public void setAuthentication (String user, String pass)
    {
	if ( user == null || user.length() <= 0 ) {
	    basicAuth = null;
	} else {
	    // Stores Base64 of "user:pass". A null password encodes "user:", and a null or empty user
	    // clears the credentials.
	    basicAuth =
		(pass != null) ? Base64.encode (Strings.cat(user, ":", pass),
                    false) :
		Base64.encode (Strings.cat(user, ":"), false);
	}
    }

    protected void setSAMLAssertion(String samlAssertion) {
	this.samlAssertion = samlAssertion;
    }

    public void setLocale(Locale locale) {
	// Stored as Locale.toString(), for example "en_US". A null locale throws NullPointerException.
	this.locale = locale.toString();
    }

    /**
     * This method is not implemented.
     */
    public byte[] getCertificate(String certPath) throws ServiceException {
	throw new ServiceException (
		ServiceExceptionBundle.class,
			ServiceExceptionBundle.SVC_NOT_IMPL, // error code
			"");
    }

    /**
     * This method accepts the private keyfile and the certificate file paths
     * and do the needed to make the SSL connection possible.
     *
     * Added as a convenience method for easy access. The other method can be used to give keys
     * and certs from any source ..
     */
    public void setSSLCertificates(String cert, String privKey, String cacert) {
	// Errors loading the files are only logged at debug level and leave the previous credentials
	// in place.
	try {
	    String[] certChain = new String[2];
	    // The loader receives the client certificate first and the CA certificates second.
	    certChain[0] = cert; // cert file name and path
	    certChain[1] = cacert; // path of certs file

	    setSSLCertificates(privKey, certChain);
          } catch (CertificateException | IOException | InvalidKeyException e) {
            JournalLogger.logDebugPlus(1, 2, 36, e.getMessage());
	}
    }

    public void setSSLCertificates(String privKey, String[] certChain)
	throws CertificateException, IOException, InvalidKeyException {
	_setSSLCertificates(TrustManager.loadKeyAndChain(privKey, certChain));
    }

    public void setSSLCertificates(PrivateKey privKey,
	Certificate[] certChain) throws CertificateException, IOException,
	InvalidKeyException {
	// The array itself must be an X509Certificate[]. A Certificate[] holding X509 certificates
	// still throws ClassCastException.
	ISKeyAndCert kac = new ISKeyAndCert((X509Certificate[]) certChain,
	    privKey);
	_setSSLCertificates(kac);
    }

    public void setSSLCertificates(ISKeyAndCert kac) {
	_setSSLCertificates(kac);
    }

    private void _setSSLCertificates(ISKeyAndCert kac) {
	// Null is ignored, so the existing credentials stay.
	if (kac != null) {
	    gSSLCredentials = kac;
	    TrustManager.setKeyAndChain(kac);
	    
	    // Set the client security credentials.
	    clientSecurityCreds = new ClientSecurityCredentials();
	    clientSecurityCreds.setKeyAndCert(kac);
	    
	}
    }
    
    public void setInvokeDirective (String directive) {
	// Writes shared configuration through the static Config, not a field of this context.
	if (directive == null || directive.length() == 0)
	    com.wm.util.Config.setProperty ("watt.server.invokeDirective", null);
	else
	    com.wm.util.Config.setProperty ("watt.server.invokeDirective", directive);
    }

    /**
     * Any failure to open or connect counts as broken. A successful connection is disconnected at
     * once, and the finally block closes one that failed.
     */
    protected boolean isPipeBroken(String ifc, String svc) {

	URLConnection uc = null;
	try {
	    uc = getURLConnection (ifc, svc);
	    uc.connect();

	    if (uc != null && uc instanceof HttpURLConnection) {
		((HttpURLConnection) uc).disconnect();
		uc = null;
	    }
	    return false;
	} catch (Exception e) {
	    return true;
	} finally {
	    //always close the previous connection
	    if (uc instanceof HttpURLConnection) {
		((HttpURLConnection) uc).close();
		uc = null;
	    }
	}
    }

    /**
     * Returns the next server to be invoked for the current invocation.
     */
    protected final String getServerToInvoke() {
	int i;
	Values[] hosts;
	// No server is chosen when redirection is off, the context uses SSL, or no cluster list is
	// set. Null means the caller keeps its current server.
	if (gAllowRedir == NO_REDIR || isSecure() || gNumHosts <= 0 || gServers == null)
	    return null;

	// The index is read and advanced under the gServers monitor, so concurrent callers do not race
	// on it. Once it reaches gNumHosts it restarts at 0.
	synchronized (gServers) {
	    i = gCurrentSvrIndex++;
	    if (i >= gNumHosts) {
		gCurrentSvrIndex = 0;
		i = 0;
	    }
	    hosts = (Values[])gServers.get("hosts");
	}	
	if (hosts != null) {
	    Values host = hosts[i];
	    if (host != null) {
		// These entries are read by "host" and "port"/"sport", while setServers reads "server". A
		// missing port entry throws NullPointerException.
		String svr = (String)host.get("host");
		Integer port;
		if (isSecure()) {
		    port = (Integer)host.get("sport");
		}
		else {
		    port = (Integer)host.get("port");
		}
		return IPAddressUtil.concatHostAndPortString(svr, port.toString());
	    }
	}
	return null;
    }

    protected abstract Values clusterSvcInvoke(String ifc, String svc, Values inData) throws Exception;
    protected abstract IData clusterSvcInvoke(String ifc, String svc, IData inData) throws Exception;
 
    protected abstract int clusterConnect( String server, byte[] data, String basicAuth, 
	String sessionID);

    /**
     * It is supposed to wrap up the streams and other relevant stuff used up for
     * the earlier connections and getting ready for the next connection.
     */
    protected abstract void clusterCleanupConnection();

    protected abstract void clusterDisconnect();


    protected abstract void clusterAbort()
    	throws Exception ;

    protected final Values clusterInvoke (Values clusterServers,
        String curSessionID, String curServer, int maxTries,
        String intrfc, String svc, Values inData) throws Exception {

        IData id = null;
        if (inData != null)
            id = inData.getIData();

        IData res = clusterInvoke (clusterServers, curSessionID, curServer,
            maxTries, intrfc, svc, id);

        // Results that are not Values are wrapped, so callers always get Values or null.
        if (res != null && !(res instanceof Values))
            return Values.use(res);
        return (Values)res;
    }

    protected final IData clusterInvoke (Values clusterServers,
        String curSessionID, String curServer, int maxTries,
        String intrfc, String svc, IData inData) 
        throws Exception 
    {
	IData outVal = null;
	int result, numHosts;
	Hashtable<String, String> hRedirected = new Hashtable<>(10);
	String redirectedServer = null;
	boolean redirected = false;
	String curSrv = null;
	String[] hosts = null;
	String host = null, curPort = null;
	String redirectingServer = null;
	IDataCursor dc;
	boolean succeeded = false;
	String cbasicAuth;
	outVal = null;
	cbasicAuth = basicAuth;

	curSrv = curServer;
	numHosts = gNumHosts;

	if (curServer == null)
	    curSrv = curServer = server;

	// Starting port, replaced by each host entry that contains a ':'.
	curPort = IPAddressUtil.splitHostAndPortString(curServer)[1];
        
	if (gHosts != null) {
	    // Copied so a concurrent setServers cannot change the list during this call. numHosts is
	    // read once above for the same reason.
	    hosts = gHosts.clone();
	}
        
	hRedirected.clear();
        // Put the original server in the redirected 'list' 
        if(curSrv != null && curSrv.length() > 0) {
            hRedirected.put(curSrv, curSrv); 
        }
        
	// The first pass uses the current connection, then the servers in the cluster list are tried.
	for (int i = 0; i <= numHosts; i++) {
	    
            if (i != 0 || redirected) {
	    
            // Every server tried or redirected to is recorded once, including the starting server.
            // The loop stops once more than maxTries distinct servers have been used.
            if (hRedirected.size() > maxTries) break;
	    
            if (!redirected) {

                clusterCleanupConnection();

                // Get the next host from the server list.
                String hostPort = hosts[i-1];
                if (hostPort != null && hostPort.indexOf(':') != -1) {
                    String[] hostPortArray;
                    
                    hostPortArray = IPAddressUtil.splitHostAndPortString(hostPort);
                    host = hostPortArray[0];
                    curPort = hostPortArray[1];
                    
                }
                // Construct the host:port pair to pass to clusterConnect
                if (host == null || curPort == null) continue;
                curSrv = IPAddressUtil.concatHostAndPortString(host, curPort);
            } else {
                // While plain HTTP stays connected, the keep-alive connection is kept for the
                // redirected server.
                if (!isSecure() && isConnected()) {
                    // Don't execute the cleanup for keep-alive.
                } else {
                    clusterCleanupConnection();
                }
                redirectingServer = curSrv;
                curSrv = redirectedServer;
                redirected = false;
            }
            // A server already tried is normally invoked again anyway. Only on the last pass after
            // a redirect is the redirecting server used instead, and further redirection is then
            // limited to the first invocation.
            if (hRedirected.get(curSrv) != null) {
                if (redirectingServer != null && i == numHosts) {
                    // We will allow redirectedServer to be redirected to one
                    // of the servers in our host list because we have tried
                    // all of the hosts in our host list.
                    curSrv = redirectingServer;
                    redirectingServer = null;
                    setAllowRedir(ONE_REDIR);
                }
            }
            hRedirected.put(curSrv, curSrv);
	    
            // Restored on every pass, so each server is connected with the caller's original
            // credentials.
            basicAuth = cbasicAuth;
            // If we're already connected, then there is no
            // reason to try and reconnect ...
            if (!isSecure () && isConnected ()) {
                // Must point to the last successful server
                server = curSrv;
            } else {
                result = clusterConnect (curSrv, null,
                    basicAuth, curSessionID);
                
                // A failed connect moves on to the next host.
                if (result == CLUSTER_CONNECT_FAILED) {
                    continue;
                }
            }
            }
            
            outVal = clusterSvcInvoke (intrfc, svc, inData);
            if (outVal == null) {
                throw new ServiceException(
                    ServiceExceptionBundle.class,
                    ServiceExceptionBundle.SVC_FAILED_INVOKE, // error code
                    "");
            }
            
            dc = outVal.getCursor();   
            
            // A response without cmresult is an ordinary service result, so it counts as success
            // and ends the loop.
            if (dc.first (RESULT_KEY) == false) {
                // Assume service execution was successful
                succeeded = true;
                break;
            }
            
            // cmresult must hold a decimal string; anything else throws NumberFormatException out
            // of this method.
            result = Integer.parseInt((String) dc.getValue());

            // The following cases are handled:
            // 2. There was an error in service execution.
            // 3. The session is already locked: retry.
            // 4. Redirect to a specific server.
            //
            if (result == CLUSTER_INVOKE_FAILED) {
                throw new ServiceException (
                    ValuesEmulator.getString (outVal, RESULT_MSG_KEY));
            }
            
            // A locked sticky session moves on to the next pass after waiting gStickyWait
            // milliseconds. Zero or less moves on at once.
            if (result == CLUSTER_INVOKE_RETRY) {
                if (gStickyWait > 0)
                    Thread.sleep(gStickyWait);
            } else if (result == CLUSTER_INVOKE_REDIRECT) {
		// Used temporary redirectedServer here to prevent 
                // the case where Server A is redirected to Server B
                // and then B is redirected to A.
                
                redirectedServer = ValuesEmulator.getString
                    (outVal, RESULT_MSG_KEY);
		redirected  = true;
                // All of the redirects are now to separate sessions
		setAllowRedir(ONE_REDIR);
		// Decrementing i makes the next pass keep the same index, so a redirect does not use up a
		// host-list slot. The hRedirected size check is what ends a chain of redirects.
		i--; // Repeat this pass so the redirected server is handled next.
            }
	}

	// Reached when no pass succeeded; outVal then holds the last response, or null if nothing was
	// invoked.
	if (succeeded == false)   
	    clusterAbort();
	
	return outVal;
    }
 
    protected final Values clusterInvoke (Values clusterServers,
        int maxTries, String intrfc, String svc, Values inData)
        throws Exception {
        return clusterInvoke(clusterServers, null, null, maxTries,
            intrfc, svc, inData);
    }

    protected final IData clusterInvoke (Values clusterServers,
        int maxTries, String intrfc, String svc, IData inData) throws Exception {

	return clusterInvoke(clusterServers, null, null, maxTries,
	    intrfc, svc, inData);
    }
    
    public static void throwIfError(Values data) throws ServiceException {
      throwIfError(data.getIData());
    }

    public static void throwIfError(IData data) throws ServiceException {
      // Null data is treated as no error.
      if (data == null) return;
      String errorType = null,
        error = null,
        locError = null,
        dump = null,
        redir = null;

      IDataCursor dc = data.getCursor();
      // $errorInfo takes precedence and wraps the whole data. Otherwise $errorType marks an error,
      // and the other error keys are optional.
      if(dc.first("$errorInfo")) {
        dc.destroy();
        throw new ServiceException(Values.use(data));
      }
      if(dc.first("$errorType")) {
        errorType = (String) dc.getValue();
        if(dc.first("$error"))
          error  = (String) dc.getValue();
        if(dc.first("$localizedError"))
          locError  = (String) dc.getValue();
        if(dc.first("$errorDump"))
          dump  = (String) dc.getValue();
        if(dc.first("$redirected"))
          redir  = (String) dc.getValue();
        dc.destroy();
        throw new ServiceException(error, locError, errorType, dump, redir);
      } else {
        dc.destroy();
      }
    }
    
    public static final int CONTXT0001 = 1;
    public static final int CONTXT0002 = 2;

    public static final int RPC_BIN  = 1;
    public static final int RPC_XML  = 2;
    public static final int RPC_IDAT = 3;

    public static final int NO_SSL  = 0;
    public static final int SSL_128 = 1;
    public static final int SSL_40  = 2;

    // In Server Cluster mode, the following levels of redirection are allowed:

    // NO_REDIR    - no redirection is allowed for Client Side, Server Side
    // ONE_REDIR   - only the initial invocation can redirect, all others 
    //               cannot redirect 
    // ALLOW_REDIR - redirection is allowed for all invocations

    public static final int NO_REDIR    = 0;
    public static final int ONE_REDIR   = 1;
    public static final int ALLOW_REDIR = 2;


    public static final int CLUSTER_INVOKE_SUCCESS  = 1;
    public static final int CLUSTER_INVOKE_FAILED   = 2;
    public static final int CLUSTER_INVOKE_RETRY    = 3;
    public static final int CLUSTER_INVOKE_REDIRECT = 4;

    public static final int CLUSTER_CONNECT_SUCCESS  = 1;
    public static final int CLUSTER_CONNECT_FAILED   = 2;

    public static final String RESULT_KEY = "cmresult";
    public static final String RESULT_MSG_KEY = "cmresultStr";

}
