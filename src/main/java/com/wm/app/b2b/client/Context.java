package com.wm.app.b2b.client;

import com.zallador.net.IPAddressUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.lic.ClientKeyInfo;
import com.wm.app.b2b.client.resources.AccessExceptionBundle;
import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.net.HttpCookie;
import com.wm.net.HttpHeader;
import com.wm.net.NetURLConnection;
import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustManager;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataCoder;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class Context extends BaseContext
{
	protected static final boolean DEBUG = false;

	public static final int PING_FAILED_MSG = 9;
	public static final int PING_SERVER_MSG = 10;
	public static final int UNKNOWN_HOST_MSG = 11;
	public static final int UNNOWN_PARTNER_MSG = 12;
	public static final int DISCONNECT_MSG = 13;
	public static final int TIME_OUT_MSG = 14;
	public static final int TRY_PING_MSG = 15;

	public static final int CONTXT0003 = PING_FAILED_MSG;
	public static final int CONTXT0004 = PING_SERVER_MSG;
	public static final int CONTXT0005 = UNKNOWN_HOST_MSG;
	public static final int CONTXT0006 = UNNOWN_PARTNER_MSG;
	public static final int CONTXT0007 = DISCONNECT_MSG;
	public static final int CONTXT0008 = TIME_OUT_MSG;
	public static final int CONTXT0009 = TRY_PING_MSG;
	protected Pinger pinger;

	protected boolean isApplet;
	protected boolean needPing;

	public static final int HTTP_OK_RESPONSE_CODE = 200;
	public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_TYPE_HTML = "text/html";
	protected HashMap<String,String> responseCookies;
	protected String requestCookie;
	protected String sessionId;
	protected Query query;
	private String partner;
	private double serverVersion;
	protected String csrfToken;
	static final int MAX_BIND_FAILURES = 3;

	/**
	 * Constructs a context with the given initial Values.
	 */
	public Context(Values context) {
		this(1, context);
	}

	/**
	 * Constructs a new Context.
	 *
	 * @param rpcType the type of coder representing the
	 *                data.
	 *
	 * @param context Initial context to set
	 */
	public Context(int rpcType, Values context) {
		super(rpcType, context);
		initVars();
	}

	/**
	 * Constructs a new Context with the default coder type.
	 */
	public Context() {
		this(1);
	}

	/**
	 * Constructs a new Context.
	 *
	 * @param rpcType the type of coder representing the
	 * data.
	 */
	public Context(int rpcType) {
		super(rpcType);
		initVars();
	}

	/**
	 * Only the host part of watt.server.partner is kept, and it is empty when the property is
	 * unset. Fetching the cluster nodes makes a service call during construction, and a failure
	 * there is only logged.
	 */
	private void initVars() {
		needPing = true;
		partner = System.getProperty("watt.server.partner", "");
		partner = IPAddressUtil.splitHostAndPortString(partner)[0];
		responseCookies = new HashMap<String,String>(3);
		try {
			if (isClusteredEnv() && gAllowRedir != 0) {
				Values data = invoke("wm.server", "getServerNodes", null);
				if (data != null) {
					setServers((Values)data.get("$members"));
				}
			}
		} catch (Exception e) {
			JournalLogger.logError(9, 36, server, e.getMessage());
		}
	}

	public Context(Applet a) throws ServiceException {
		this();
		appletSetup(a);
	}

	public final void appletSetup(Applet a) throws ServiceException {
		isApplet = true;
		setFixedUri(a.getParameter("FIXEDURI"));
		String s = a.getParameter("SECURE");
		if (s != null)
			setSecure(s.equalsIgnoreCase("true") || s.equals("1"));
		String server = a.getParameter("SERVER");
		String suser = a.getParameter("SERVERUSER");
		String spass = a.getParameter("SERVERPASS");
		if (server != null)
			connect(server, suser, spass);
	}

	/**
	 * Get the namespace associated with this context
	 */
	public Namespace getNamespace() {
		return getQuery().getNamespace();
	}

	/**
	 * Returns a query associated with this context.
	 */
	public Query getQuery() {
		if (query == null)
			query = new Query(this);
		return query;
	}

	/**
	 * This marks the context as connected without contacting a server and without starting a
	 * pinger.
	 */
	public void fakeConnect() {
		connected = true;
	}

	protected synchronized void setNeedPing (boolean ping) {
		needPing = ping;
	}

	private synchronized void pingServer() {

		if(!needPing)
			return;

		if( connected) {
			try	{
				if(pinger != null) {
					JournalLogger.logDebugPlus(3, CONTXT0009, 36, new Date().toString());
					invoke("wm.server", "ping", null);
					// The ping's own invoke cleared needPing at its end, and this restores it.
					setNeedPing(true);
				}
				return;
			} catch (Exception e) {
				JournalLogger.logError(PING_FAILED_MSG, 36, server, e.getMessage());
				if (pinger != null) {
					pinger.shutdown();
					pinger = null;
				}
				setNeedPing(false);
				return;
			}
		}
		else {
			setNeedPing(false);
			if (pinger != null) {
				pinger.shutdown();
				pinger = null;
			}
			return;
		}

	}

	@Override
	protected void finalize() throws Throwable
	{
		disconnect();
		if (pinger != null) {
			pinger.shutdown();
			pinger = null;
		}
		super.finalize();
	}

	/** Invoke asynchronously */
	public InvokeThread invokeThreaded(NSName svcName, Values data) {
		InvokeThread it = new InvokeThread(this, svcName.getInterfaceName().toString(), svcName.getNodeName().toString(), data);
		it.start();
		return it;
	}

	/** Invoke asynchronously */
	public InvokeThread invokeThreaded(String ifc, String svc, Values data) {
		InvokeThread it = new InvokeThread(this, ifc, svc, data);
		it.start();
		return it;
	}

	/** Invoke a service by Namespace name and using local Values. */
	public Values invoke(NSName svcName, Values data) throws ServiceException {
		return invoke(
			svcName.getInterfaceName().toString(),
			svcName.getNodeName().toString(),
			data);
	}

	/** Invoke a service by Namespace name and using local IData. */
	public IData invoke(NSName svcName, IData data) throws ServiceException {
		return invoke(
			svcName.getInterfaceName().toString(),
			svcName.getNodeName().toString(),
			data);
	}

	/**
	 * Invoke a service using Values as the context for passing data.
	 */
	public Values invoke(String ifc, String svc, Values data)
		throws ServiceException
	{
        	// id may be the IData backing the caller's Values, so the token is visible in the
        	// caller's data until it is removed after the call.
        	IData id = null;
		if (data != null)
			id = data.getIData();
		if (id == null)
			id = IDataFactory.create();
		if (csrfToken != null)
			IDataUtil.put(id.getCursor(), "secureCSRFToken", csrfToken);

		IData res = invoke(ifc, svc, id);

		IDataUtil.remove(id.getCursor(),"secureCSRFToken");
		Values v = null;
        	if (res != null && !(res instanceof Values))
            		v = Values.use(res);
		else
			v = (Values)res;
		return v;
	}

	/**
	 * Invoke a service using IData objects as the context for passing data.
	 */
	public IData invoke(String ifc, String svc, IData data)
		throws ServiceException
	{

		if (isClusteredEnv() && gAllowRedir != 0) {
			try {
				return clusterInvoke(getServers(), sessionId, server, 6, ifc, svc, data);
			} catch (Exception e) {
				throw new ServiceException(e);
			}
		} else {
			return invoke(ifc, svc, data, false);
		}
	}

	@Override
	protected Values clusterSvcInvoke(String ifc, String svc, Values in) throws Exception {
		IData id = null;
		if (in != null)
			id = in.getIData();
		IData res = clusterSvcInvoke(ifc, svc, id);
        if (res == null || res instanceof Values)
			return (Values)res;
		else
			return Values.use(res);
	}

	@Override
	protected IData clusterSvcInvoke(String ifc, String svc, IData in) throws Exception {
		IData result;
		String redirSrv = null;

		try {
			result = invoke(ifc, svc, in, false);
		} catch (ServiceException e) {
			result = IDataFactory.create(2);
			// An exception without a message cannot be classified, so it is rethrown.
			if (e.getMessage() == null) {
				throw e;
			}
			String exactError = e.getMessage().toLowerCase();
			String exactErrorType = e.getErrorType();
			// Connection-level failures, matched in the lowercased message or in the error type,
			// are turned into a result carrying cmresult "3" instead of an exception.
			if (exactError.indexOf("server unreachable") != -1 ||
			    exactError.indexOf("connection reset") != -1 ||
			    exactError.indexOf("connection closed") != -1 ||
			    exactError.indexOf("java.net.connectionexception") != -1 ||
			    exactError.indexOf("java.net.socketexception") != -1 ||
			    exactError.indexOf("bac.0006.0023") != -1 ||
			    exactError.indexOf("connection refused") != -1) {
				ValuesEmulator.put(result, "cmresult", Integer.toString(3));
			} else if (exactErrorType != null && 
						((exactErrorType.indexOf("java.net.ConnectException") != - 1) || 
						(exactErrorType.indexOf("java.net.SocketException") != - 1)) ) {
				ValuesEmulator.put(result, "cmresult", Integer.toString(3));
			} else {
				int index = exactError.indexOf("redirected");
				if (index != -1) {
					redirSrv = e.getRedir();
					// A redirect is taken only to a server that passes the partner check.
					if (redirSrv == null || !checkPartnerConnection(redirSrv)) {
						ValuesEmulator.put(result, "cmresult", Integer.toString(3));
					} else {
						ValuesEmulator.put(result, "cmresult", Integer.toString(4));
						ValuesEmulator.put(result, "cmresultStr", redirSrv);
					}
				} else {
					throw e;
				}
			}
		}
		return result;
	}

	/**
	 * Establish a session to a wM server.
	 *
	 * @param host    The server to connect to.
	 * @param port    The port on which the server is running.
	 * @param user  	Login (User) - null means no login
	 * @param pass    Password (for above user)
	 * @throws ServiceException
	 */
	public void connect(String host, int port, String user, String pass)
		throws ServiceException
	{
		String server = IPAddressUtil.concatHostAndPortString(host, port);
		connect(server, user, pass);
	}

	/**
	 * Establish a session to a wM server using a SAML assertion
	 *
	 * @param host    The server to connect to.
	 * @param port    The port on which the server is running.
	 * @param samlAssertion The SAML assertion
	 * @throws ServiceException
	 */
	public void ssoConnect(String host, int port, String samlAssertion)
			throws ServiceException {
		String server = IPAddressUtil.concatHostAndPortString(host, port);
		ssoConnect(server, samlAssertion);
	}
	public void ssoConnect(String server, String samlAssertion)
			throws ServiceException {
		setSAMLAssertion(samlAssertion);
		try {
			connect(server);

		} catch (ServiceException se) {
			if (gRetryServer == null)
				throw se;
			// On failure the servers are swapped: the retry server is connected, and the original
			// server becomes the new retry server. A second failure propagates.
			String connectServer = gRetryServer;
			gRetryServer = server;
			connect(connectServer);
		}
	}
	/**
	 * Establish a session to a wM server using Basic Authentication
	 *
	 * @param server  The server to connect to.
	 * @param user	  Login (User) -- null means no login
	 * @param pass    Password (for above user)
	 * @throws ServiceException
	 */
	public final void connect(String server, String user, String pass)
		throws ServiceException
	{
		setAuthentication(user, pass);
		try {
			connect(server);
		} catch (ServiceException se) {
			if (gRetryServer == null) throw se;
			String connectServer = gRetryServer;
			gRetryServer = server;
			connect(connectServer);
		}
	}

	/**
	 *	Establish a session to a wM server using Basic Authentication
	 *
	 *	@param server 	The server to connect to.
	 * 	@throws ServiceException
	 */
	public void connect(String server) throws ServiceException {
		// This is the version assumed when the server's reply has no $version.
		serverVersion = 2.0;

		if (connected)
			throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_ALREADY_CONED, "");

		if (server == null)
			throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_INVALID_SVR_SETTING, "");

		this.server = server;

		Values send = new Values();
		// gAllowRedir 0 forbids redirection and 1 allows a single one. Any other value sends
		// neither flag.
		if (gAllowRedir == 0) {
			send.put("noRedir", "noRedir");
		} else if (gAllowRedir == 1) {
			send.put("oneRedir", "oneRedir");
		}
		// This RPC version is used for the connect call itself and stays in effect unless the
		// reply overrides it.
		setRpc2Ver(4);

		// isConnect is true because checkConnection would reject the call while connected is still
		// false.
		Values data = invoke("wm.server", "connect", send, true);

		if (data == null)
			throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_TRANSPORT_ERROR, "");

		checkError(data);  // peel apart the result and throw any exceptions...

		String auth = data.getString("$result");

		if (auth != null && auth.equals("ok")) {

			String s = data.getString("$version");
			if (s != null) {
				try {
					serverVersion = Double.parseDouble(s);
				} catch (NumberFormatException e) {
					throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_BAD_VERSION, s);
				}
			}

			s = data.getString("$rpc2ver");
			if (s != null) {
				int i;
				try {
					i = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					// An unparsable $rpc2ver sets the version to -1 rather than failing the
					// connect.
					i = -1;
				}
				setRpc2Ver(i);
			}
			else
				if (serverVersion == 3.0)
					setRpc2Ver(6);

			// For example, $version "4.6" switches rpc_type 1 to 3 and selects binary version 2. A
			// server below 3.5 switches rpc_type 3 back to 1.
			if (serverVersion >= 3.5 && rpc_type == 1)
				rpc_type = 3;
			else if (serverVersion < 3.5 && rpc_type == 3)
				rpc_type = 1;

			if (serverVersion >= 4.0) {
				setBinVer(2);
			} else {
				setBinVer(1);
			}

			setServers((Values)data.get("$members"));

			// The partner check runs after setServers, so it can match against the cluster hosts
			// that were just received.
			if (!checkPartnerConnection(server))
			{
				throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_NOT_PARTNER, "");
			}

			// The old pinger is only flagged to stop. Its thread may still sleep out its current
			// interval.
			if (pinger != null)
				pinger.shutdown();

			try {
				// The interval is in milliseconds, with 1000 as the default. The thread is a
				// daemon, so it does not keep the JVM alive.
				pinger = new Pinger(Config.getIntProperty(1000, "watt.server.ping.interval"));
			} catch (Exception e) {
				pinger = new Pinger();
			}

			pinger.setDaemon(true);
			pinger.start();

			// connected is set only after the partner check and the pinger start have succeeded.
			// The CSRF token is stored last, so the connect request itself carries no newly issued
			// token.
			connected = true;

			csrfToken = data.getString("$secureCSRFToken");

		} else {
			throw new AccessException(AccessExceptionBundle.class, AccessExceptionBundle.NOT_AUTH_USE_SERVER, "");
		}
	}

	/**
	 * Only the host part is compared, with the port stripped. A client without a partner licence
	 * always passes. Otherwise the host must equal the partner by name, by resolved address, or by
	 * a cluster host resolving to the partner's address. An unresolvable partner fails the check.
	 */
	private boolean checkPartnerConnection(String server) {
		server = IPAddressUtil.splitHostAndPortString(server)[0];
		boolean found = false;
		if (!ClientKeyInfo.isPartner())
			found = true;
		else if (server.equals(partner)) {
			found = true;
		} else {
			// compare underlying InetAddress
			try {
				InetAddress partnerI = InetAddress.getByName(partner);
				try {
					InetAddress serverI = InetAddress.getByName(server);
					if (serverI.equals(partnerI)) {
						found = true;
					}
				} catch (UnknownHostException e) {
					// An unresolvable server is logged, and the cluster hosts are still tried.
					JournalLogger.logError(UNKNOWN_HOST_MSG, 36, server);
				}
				// try matching against the cluster hosts
				if (!found && gServers != null) {
					Values[] hosts = (Values[])gServers.get("hosts");
					for (int i = 0; !found && i < hosts.length; i++) {
						try {
							String h = (String)hosts[i].get("host");
							if (partnerI.equals(InetAddress.getByName(h))) {
								found = true;
							}
						} catch (UnknownHostException e) {
							JournalLogger.logError(UNKNOWN_HOST_MSG, 36, server);
						}
					}
				}
			} catch (UnknownHostException e){
				JournalLogger.logError(UNNOWN_PARTNER_MSG, 36, partner);
			}
		}
		return found;
	}

	@Override
	protected int clusterConnect(String server, byte[] certAuth, String basicAuth, String sessionID) {
		// The result is 1 when the connect succeeds and 2 on any failure.
		int result = 1;
		sessionId = sessionID;
		this.basicAuth = basicAuth;

		try {
			connect(server);
		} catch (ServiceException e) {
			result = 2;
		} catch (Exception e) {
			result = 2;
		}
		return result;
	}

	/**
	 * Establish a session to a wM server using certificate authentication
	 * Not implemented; always throws.
	 *
	 *	@param server 	The server to connect to.
	 *	@param certificate 	The client certificate.
	 * 	@throws ServiceException
	 */
	public void connect(String server, byte[] certificate)
		throws ServiceException
	{
		throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_IMPL, "");
	}

	 /**
	 * Disconnect from the server
	 *
	 * @param in Values to be included in the disconnect request
	 */
	public void disconnect(Values in) {
		// A ConnectException is ignored because the server is already gone. Local cleanup runs
		// whether or not the disconnect call succeeded.
		if (connected) {
			try {
				invoke("wm.server", "disconnect", in, false);
			} catch (ServiceException e) {
				if (e.getOriginalException() instanceof ConnectException)
					;// ignore !
				else
					JournalLogger.logError(DISCONNECT_MSG, 36, e);
			}

			this.cleanUpConnection();
		}
	}

	/**
	 * Disconnect from the server
	 */
	public synchronized void disconnect() {
		disconnect(null);
	}

	@Override
	protected void clusterDisconnect() {
		// The "persist" flag is what separates a cluster disconnect from a plain one.
		Values in = new Values();
		in.put("persist", "persist");
		disconnect(in);
	}

	/**
	 * Gets a collection of cookies.
	 *
	 * @return <code>Hashtable</code> collection of cookies received from the previous transaction.
	 */
	public Hashtable<String,String> getCookies() {
		// This returns a copy, so changing it does not affect the cookies stored here.
		return new Hashtable<String,String>(responseCookies);
	}

	/**
	 * Gets cookies.
	 *
	 * @return <code>String[]</code> array of cookies received from the previous transaction.
	 */
	public String[] getCookiesAsArray() {

		ArrayList<String> cookies = null;

		if (responseCookies != null) {
			cookies = new ArrayList<String>(responseCookies.size());

			for (String key : responseCookies.keySet()) {
				cookies.add(key + "=" + responseCookies.get(key));
			}
		}
		else {
			cookies = new ArrayList<String>(0);
		}

		return cookies.toArray(new String[0]);
	}

	/**
	 * Sets the cookie header for the next transaction executed from this context. <code>setCookie</code> should be called every time that you whish to send a cookie.
	 * <pre>
     * Context cx = new Context();
     * cx.setCookie("ssnid=19b38b854d8aad07046121bd10a8d522; Version=1; Expires=Wednesday, July 19, 2112 12:00:00 GMT");
	 * (...)
     * cx.setCookie("thecookie=another+lovely+cookie+value; Version=1; Path=/");
	 * </pre>
	 *
	 * @param cookie The cookie as a String.
	 */
	public void setCookie(String cookie) {
		requestCookie = cookie;
	}


	/**
	 * Close the connection.
	 *
	 */
	public synchronized void cleanUpConnection() {
		if (connected) {
			cleanupSession();
			sessionId = null;
			if (pinger != null)
				pinger.shutdown();
			pinger = null;
		}
	}

	@Override
	protected void clusterCleanupConnection() {
		cleanUpConnection();
	}


	@Override
	protected void clusterAbort() throws Exception {
		throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_FAILED_CLUSTER_INVOKE,"");
	}

	/**
	 * @exclude
	 * The actual remote service invocation.
	 * <p>
	 * Warning: this method is not part of the supported API.
	 *
	 * @param ifc The Interface within which the service will be located.
	 * @param svc The name of the service.
	 * @param data A Values object which will be used to pass 'input' data to
	 *             the service.
	 *
	 * @param isConnect True if this method was invoked by the connect
	 * routine.  A false value indicates that the method was invoked by
	 * public parts of the API.
	 *
	 * @throws ServiceException If the invocation fails.
	 */
	public Values invoke(String ifc, String svc, Values data, boolean isConnect)
		throws ServiceException
	{
		IData id = null;
		if (data != null)
			id = data.getIData();
		IData res = invoke(ifc, svc, id, isConnect);
        if (res == null || res instanceof Values)
			return (Values)res;
		else
			return Values.use(res);
	}

	/**
	 * @exclude
	 * The actual remote service invocation.
	 * <p>
	 * Warning: this method is not part of the supported API.
	 *
	 * @param ifc The Interface within which the service will be located.
	 * @param svc The name of the service.
	 * @param data An IData object which will be used to pass 'input' data to
	 *             the service.
	 *
	 * @param isConnect True if this method was invoked by the connect
	 *                  routine.  A false value indicates that the method
	 *                  was invoked by public parts of the API.
	 *
	 * @throws ServiceException If the invocation fails.
	 */
	public IData invoke(String ifc, String svc, IData data, boolean isConnect)
		throws ServiceException
	{
		if (!isConnect)
			checkConnection();

		if (data == null)
			data = IDataFactory.create();

		// if csrf token, add it to the service request

		if (null != csrfToken) {

			IDataCursor dataCursor = data.getCursor();

			// The token is written into the caller's IData and left there. Only the Values
			// overload removes it again after the call.
			IDataUtil.put(dataCursor, "secureCSRFToken", csrfToken);

			dataCursor.destroy();

		}

		IData result = null;
		URLConnection uc = null;
        Coder valCoder = null;
        IDataCoder idataCoder = null;
        Object coder = null;
		// The thread-wide TrustManager key and chain are swapped for this context's SSL
		// credentials during the call and restored in cleanupInvoke from the finally block, on
		// success, retry and every exception path alike.
		ISKeyAndCert savedCredentials = TrustManager.getKeyAndChain();
		boolean retry = false;
		int bindFailures = 0;
		InputStream ipStream = null;
		OutputStream opStream = null;
		// When this stays true, cleanupInvoke calls disconnect() on the connection. Every error
		// path that clears it makes cleanupInvoke call close() instead. FileNotFoundException and
		// the access-error branches leave it true.
		boolean releaseConn = true;
		boolean retriedSockFailure = false;

		// Each pass gets the coder again and reconnects. The loop repeats only when a
		// BindException or a retryable socket failure sets retry. A BindException allows at most
		// MAX_BIND_FAILURES attempts in all, and a socket failure allows one extra attempt per
		// call.
		do {
			retry = false;
			coder = getCoder();

            if (coder instanceof Coder)
            {
                valCoder = (Coder) coder;
            }
            else
            {
                idataCoder = (IDataCoder)coder;
            }

			try
			{
				TrustManager.setKeyAndChain(gSSLCredentials);
                uc = getURLConnection(ifc, svc, data);

                String requestContentType = null;
                if(valCoder != null)
                {
                    requestContentType = valCoder.getContentType();
                }
                else
                {
                    requestContentType = idataCoder.getContentType();
                }
                setCommonRequestHeaders(uc, requestContentType);

				if (uc instanceof java.net.HttpURLConnection)
					((java.net.HttpURLConnection)uc).setRequestMethod("POST");

				opStream = uc.getOutputStream();

                if(valCoder != null)
                {
                    valCoder.encode(opStream, Values.use(data));
                }
                else
                {
                    idataCoder.encode(opStream, data);
                }

                ipStream = uc.getInputStream();

				/* If the connection ended up on a different port, take the
				   authority of the final URL as the server string.
				*/
				if (server.indexOf(Integer.toString(uc.getURL().getPort())) == -1 ) {
					server = uc.getURL().getAuthority();
				}

				String responseMessage = ((NetURLConnection) uc).getResponseMessage();
				int responseCode = ((NetURLConnection) uc).getResponseCode();
				((NetURLConnection) uc).getHeaderField("Content-Type");

				// An "Unsupported RPC" response is raised as an AccessException before any
				// decoding is attempted.
				if (responseMessage.indexOf("Unsupported RPC") >= 0) {
					releaseConn = false;
					throw new AccessException(responseMessage);
				}

				try {
					if (valCoder != null) {
						result = valCoder.decode(ipStream);
					} else {
						result = idataCoder.decode(ipStream);
					}
				} catch (ClassCastException ex) {
					// A response the coder cannot decode into data becomes a map holding the HTTP
					// code and message. That map is then passed to checkError like any other
					// result.
					result = getErrorResponse(responseCode, responseMessage);
				}

				// Outside a cluster a null result is returned as it is. Inside one it is treated
				// as an unreachable server.
				if (result == null) {
					if (isClusteredEnv()) {
						releaseConn = false;
						throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_UNREACHABLE,"");
					}
				}

				// save/clear HTTP Cookies returned by the server
				if (uc instanceof com.wm.net.HttpURLConnection)
					saveResponseCookies((com.wm.net.HttpURLConnection)uc);

			}
			catch (FileNotFoundException e)
			{
				throw newServiceException(ServiceExceptionBundle.SVC_SESSION_EXPIRED, "", e);
			}
			catch (BindException be) {
				releaseConn = false;
				retry = true;
				// The counter is checked before the loop condition, so with MAX_BIND_FAILURES = 3
				// the first two bind failures retry and the third throws, wrapping the
				// BindException.
				if (++bindFailures >= MAX_BIND_FAILURES)
				{
					throw new ServiceException(be);
				}
			}
			catch(ConnectException ce) {
				releaseConn = false;
				throw new ServiceException(ce);
			}
			catch (IOException e)
			{
				String msg = e.getMessage();
				if (msg != null)
				{
					if (msg.indexOf("Invalid Session") >= 0)
					{
						cleanupSession();

						if (pinger != null)
						{
							setNeedPing (false);
							pinger.shutdown();
							pinger = null;
						}
						throw new AccessException(e);
					}
					else if (msg.indexOf("Authorization Required") >= 0)
					{
						throw new AccessException(e);
					}
					else
					{
						if (e instanceof UnknownHostException) {
							releaseConn = false;
							ServiceException ex = new ServiceException(e);
							ex.message = e.toString();
							throw ex;
						}
						else if (!retriedSockFailure && uc instanceof com.wm.net.HttpURLConnection && 	((com.wm.net.HttpURLConnection)uc).shouldRetry(e))
						{
							retriedSockFailure = true;
							((com.wm.net.HttpURLConnection) uc).flushPool();
							releaseConn = false;
							retry = true;
						} else {
							releaseConn = false;
							throw new ServiceException(e);
						}
					}
				}
				else
				{
					releaseConn = false;
					throw new ServiceException(e);
				}

			}
			catch (RuntimeException re) {
				releaseConn = false;
				if (isClusteredEnv() && isPipeBroken(ifc, svc)) {
					throw newServiceException(ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "", re);
				} else {
					throw re;
				}
			} finally {
				cleanupInvoke(uc, savedCredentials, releaseConn);
			}
		} while (retry && bindFailures < MAX_BIND_FAILURES);

		// A completed call clears needPing, so the pinger skips its next ping and then sets the
		// flag again. A ping therefore goes out only after a full interval with no other
		// invocation.
		setNeedPing (false);
		checkError(result);

		// remove any transient fields
		if (result != null) {

				IDataCursor cursor = result.getCursor();
				IDataUtil.remove(cursor, "secureCSRFToken");
				IDataUtil.remove(cursor, "SAMLAssertion");
				cursor.destroy();

		}
		// data cannot be null here, because a missing input was replaced with a new IData at the
		// start.
		IDataCursor dataCursor = data.getCursor();

		IDataUtil.remove(dataCursor,"SAMLAssertion");
		dataCursor.destroy();

		return result;

	}

	protected void saveResponseCookies(com.wm.net.HttpURLConnection uc){

		// Cookies are cleared on every response, so getCookies reflects only the last transaction.
		// An ssnid cookie replaces the session id used in later requests.
		responseCookies.clear();
		HttpHeader respHdr = uc.getResponseHeader();
		if (respHdr != null){
			ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>(respHdr.getCookies());
			for (HttpCookie cookie: cookies){

				responseCookies.putAll(cookie.values);

				if (cookie.values.containsKey("ssnid"))
					sessionId = cookie.values.get("ssnid");

			}
		}
	}

	protected void setCommonRequestHeaders(URLConnection uc, String contentType) throws IOException
	{
		// Basic authentication is never sent when a fixed URI is set.
		if ((basicAuth != null) && (fixedUri == null))
		{
			uc.setRequestProperty("Authorization", Strings.cat("Basic", " ", basicAuth));
		}

		// an explicitly set cookie takes precedence over the session id
		if (requestCookie != null) {
			uc.setRequestProperty("Cookie", requestCookie);
		} else if (sessionId != null) {
			uc.setRequestProperty("Cookie", Strings.cat("ssnid", "=", sessionId));
		}

		// An explicit cookie is used for exactly one request and then dropped, so later requests
		// fall back to the session id.
		requestCookie = null;

		if (supportHttp11)
			uc.setRequestProperty("Transfer-Encoding","chunked");

		uc.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, contentType);

		// send the Accept-Language header, falling back to the default locale
		if (locale != null) {
			uc.setRequestProperty("Accept-Language", locale);
		} else {
			uc.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		}
	}

	protected void handleAccessErrors(Exception e) throws AccessException
	{
		String msg = e.getMessage();
		if (msg != null)
		{
			if(msg.indexOf("Invalid Session") >= 0)
			{
				cleanupSession();
				if (pinger != null)
				{
					setNeedPing (false);
					// Interrupting wakes the pinger from its sleep. Its run loop catches the
					// resulting exception, clears needPing and stops itself.
					pinger.interrupt();
					pinger = null;
				}
				throw new AccessException(e);
			}
			else if(msg.indexOf("Authorization Required") >= 0)
			{
				throw new AccessException(e);
			}
		}
	}

	protected void cleanupInvoke(URLConnection uc, ISKeyAndCert savedCredentials, boolean releaseConn) {
		TrustManager.setKeyAndChain(savedCredentials);

		if (uc instanceof com.wm.net.HttpURLConnection) {

			if (releaseConn) {
				((com.wm.net.HttpURLConnection) uc).disconnect();
			} else {
				((com.wm.net.HttpURLConnection) uc).close();
			}
		}
	}

	private IData getErrorResponse(int responseCode, String responseMessage) {
		IData data = IDataFactory.create();
		IDataMap map = new IDataMap(data);
		map.put("code", responseCode);
		map.put("message", responseMessage);
		return data;
	}

	private synchronized void checkError(Values data)
		throws ServiceException
	{
		if (data != null)
			throwIfError(data);
	}

	private synchronized void checkError(IData data)
		throws ServiceException
	{
		if (data != null)
			throwIfError(data);
	}

	protected ServiceException newServiceException(String bundleKey, String sourceId, Throwable t) {
		ServiceException ex = new ServiceException(ServiceExceptionBundle.class, bundleKey,sourceId);
		// The cause's stack trace is copied, but the cause itself is not attached.
		ex.setStackTrace(t.getStackTrace());
		return ex;
	}

	double getServerVersion()
		throws ServiceException
	{
		// The version is only meaningful after a successful connect.
		if (isConnected()) {
			return serverVersion;
		} else {
			throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_CON_FIRST, "");
		}
	}

	protected class Pinger extends Thread
	{
		long timeout;
		boolean active;

		public Pinger ()
		{
			this (Config.getIntProperty(1000, "watt.server.ping.interval"));
		}

		public Pinger (int timeout)
		{
			this.timeout = timeout;
			active = true;
			JournalLogger.logDebugPlus(1, TIME_OUT_MSG, 36, fixedUri, String.valueOf(timeout));
		}

		@Override
		public void run ()
		{
			while (active)
			{
				try
				{
					// active is checked after the sleep, so a shutdown during the sleep stops the
					// thread without a final ping. shutdown only sets the flag, so the thread ends
					// no sooner than its current sleep does.
					sleep (timeout);
					if (active)
					{
						pingServer();
						setNeedPing (true);
					}
					else
						return;
				}
				catch (Exception e)
				{
					setNeedPing (false);
					shutdown();
					return;
				}
			}
		}

		public void shutdown ()
		{
			active = false;
		}
	}

}
