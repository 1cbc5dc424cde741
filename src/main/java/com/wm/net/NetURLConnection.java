package com.wm.net;

import com.zallador.net.IPAddressUtil;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.StaleSocketException;
import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustManager;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.lifecycle.LifecycleListener;
import com.wm.util.lifecycle.LifecycleManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Vector;

public class NetURLConnection extends HttpURLConnection
{

	static public final int NETSVC0012 = 12;
	static public final int NETSVC0013 = 13;
	static public final int NETSVC0014 = 14;
	static public final int NETSVC0015 = 15;
	static public final int NETSVC0016 = 16;
	static public final int NETSVC0017 = 17;
	static public final int NETSVC0018 = 18;
	static public final int NETSVC0020 = 20;
	static public final int NETSVC0021 = 21;
	static public final int NETSVC0029 = 29;
	static public final int NETSVC0037 = 37;
	static public final int NETSVC0038 = 38;
	static public final int NETSVC0039 = 39;

	/** proxy protocol */
	static public final String SOCKS = "socks"; // $NON-NLS-1$

	/** sever and proxy protocol */
	static public final String HTTPS = "https"; // $NON-NLS-1$

	private boolean responseHeaderRead = false;

	/**
	 * Create a new connection object 
	 */
	public NetURLConnection(URL u, Values context) {
		super(u, context);
		initialize();
	}
	
	public NetURLConnection(URL u) {
		super(u);
		initialize();
	}
	
	private void initialize() {
		setPersonality();
	}

	public static void init() {
	}

	/**
	 * Changes the "personality" of the connection to match the
	 * designated protocol.
	 */
	private void setPersonality() {
		// The scheme is compared case-insensitively. Anything other than https gets port 80.
		if (protocol.equalsIgnoreCase(HTTPS)) {
			defaultPort = 443;
		}
		else {
			defaultPort = 80;
		}
	}

	/**
	 * Searches from index i onward and returns "" when no further WWW-Authenticate field exists.
	 */
	private String findNextOccurence(HttpHeader responseHeader, int i) {
		String retValue = "";
		
		for (; i < responseHeader.getNumFields(); i++) {
			if (responseHeader.getFieldAttribute(i).equalsIgnoreCase("WWW-Authenticate")) {
				return responseHeader.getFieldValue(i);
			}
		}
		
		return retValue;
	}
	
	/**
	 * Set the Proxy-Authorization Header
	 */
	private void setProxyAuthorizationHeader() throws IOException {
		if (proxy!= null && proxy.getUsername()!= null && proxy.getUsername().length()>0) {
			// if password is missing throw exception
			if (proxy.getPassword() == null || proxy.getPassword().length()==0) {
				NetException ae = new NetException(NetExceptionBundle.class,NetExceptionBundle.PROXY_AUTH_PASSWORD_MISSING,null);
				throw new IOException(ae.getMessage());
			}
			// The value is "Basic " followed by the UTF-8 Base64 of "user:password".
			requestHeader.addField("Proxy-Authorization", Strings.cat("Basic " , Base64.encodeUTF8(Strings.cat(proxy.getUsername(),":",proxy.getPassword()))));
		}
	}

	
	/**
	 * Open the connection to host.
	 */
	synchronized public void connect() throws IOException {
		connect(false);
	}

	synchronized public void connect(boolean isRetry) throws IOException {
		if (connected) return;
		URI uri = null;
		try {
		    // The SSRF check runs before any socket is opened.
		    if (performSSRFcheckOnConnect) performSSRFcheck(url, false);
			uri = this.url.toURI();
		}catch(URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
        
        if (proxyAlias == null || proxyAlias.length() == 0) {
			// send request via standard proxy server OR direct connection 
            ISProxySelector proxySelector = ISProxySelector.getDefault();
            Iterator<Proxy> iter= proxySelector.select(uri).iterator();
    		// If this property is unset, the connection falls back to a direct one when every
    		// proxy fails.
    		boolean fallbackToDirect = Config.getBooleanProperty(true, "watt.net.proxy.fallbackToDirectConnection"); // $NON-NLS-1$
            while (iter.hasNext()) {
            	Proxy proxyObj = iter.next();
            	// NO_PROXY in the selector's list means connect directly, and no later candidate
            	// is tried.
            	if(Proxy.NO_PROXY.equals(proxyObj)) {
            		usingProxy=false;
            		this.proxy = null;
            		openDirectConnection(isRetry);
                    break;
            	}
            	try {
					// proxy  is defined  try to connect over it.
					usingProxy = true;
					this.proxy = (ISProxy) proxyObj;
					openProxyConnection(protocol.equalsIgnoreCase("http"),isRetry);
					break;
				} catch (IOException ioe) {
					// Reports the failed proxy to the selector and tries the next candidate. The
					// last failure either falls back to direct or is rethrown.
					proxySelector.connectFailed(uri, proxy.address(), ioe);
                    if (!iter.hasNext()) {
                        if (fallbackToDirect) {
                            usingProxy = false;
                            this.proxy = null;
                            openDirectConnection(isRetry);
                        } else {
                            // Exception on last (default) proxy
                            // We are bound to fail...
                            throw ioe;
                        }
                    }
				}
            }
		} else if (ISProxySelector.bypassProxy(url.getHost())) {
			// bypass proxy
			usingProxy = false;
			this.proxy = null;
			openDirectConnection(isRetry);
		} else {
			// send request via proxy server 
			usingProxy = true;
			setupProxyAlias();
			openProxyConnection(protocol.equalsIgnoreCase("http"),isRetry);
		}
		// The streams are created only after one of the branches above has set the socket.
		inputStream = new HttpInputStream(socket.getInputStream(), responseHeader, this);
		outputStream = new HttpOutputStream(socket.getOutputStream(), requestHeader);
		connected = true;
		if(isDebug(this.url)) {
			SocketPoolManager.log("<NetURLConn> connected=true (isRetry="+ isRetry+")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Gets any requested input data from the server as an
	 * InputStream. 
	 */
	synchronized public InputStream getInputStream() throws IOException {
		IOException ioe = null;
		int countRetries = 0;
		boolean retryAvailable;
		while(true) {
			try {
				if(countRetries>0) {
					try {
						// Waits 100 ms between attempts. wait releases this object's monitor while
						// it pauses, and an interrupt just ends the pause early.
						this.wait(100);
					} catch (InterruptedException intDataExp){}
				}
				if(isDebug(this.url)) {
					SocketPoolManager.log("<NetURLConn> Send request, countRetries= " + countRetries); //$NON-NLS-1$
				}
				// Example: with maxRetries 2, attempts 0 and 1 may retry and attempt 2 is the last
				// one.
				retryAvailable = (countRetries < maxRetries)? true:false;
				return getInputStream(retryAvailable);
			} catch (StaleSocketException sse) {
				ioe = sse;
				if(maxRetries ==0) {
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn>.getInputStream() not retrying because retry disabled - exception : we found this to be a stale socket while reading response header"); //$NON-NLS-1$
					}
					throw sse;
				}
				if(isDebug(this.url)) {
					SocketPoolManager.log("<NetURLConn>.getInputStream() RETRY because we found this to be a stale socket while reading response header"); //$NON-NLS-1$
				}
				flushPool();
				// Throws once countRetries reaches maxRetries. With maxRetries 2 there are at most
				// three attempts in total.
				isMaxRetries(countRetries, ioe);
				
			} catch (IOException e) {
				ioe = e;
				if(isDebug(this.url)) {
					SocketPoolManager.log("<NetURLConn>.getInputStream() ioe:"+ioe.getMessage()); //$NON-NLS-1$
				}
				if(maxRetries == 0) { // no retry
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn>.getInputStream() not retrying because retry disabled - exception msg : "+ioe.getMessage()); //$NON-NLS-1$
					}
					throw ioe;
				}
				// Only failures before the response header was read are retried, and only if they
				// are socket failures. Anything later is final and marks the socket for closing.
				if(!responseHeaderRead) {
					if(SocketPoolManager.isSocketFailure(ioe, true)) {
						if(isDebug(this.url)) {
							SocketPoolManager.log("<NetURLConn>.getInputStream() <NetURLConn>.getInputStream() RETRY conn failure for msg("+ioe.getMessage()+")"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						flushPool();
						isMaxRetries(countRetries, ioe);
					}
					else {
						// was a data transfer failure, not a connection failure.
						if(isDebug(this.url)) {
							SocketPoolManager.log("<NetURLConn>.getInputStream() not Retrying because it is not connection failure (case-1) - exception msg : "+ioe.getMessage()); //$NON-NLS-1$
							JournalLogger.logError(9998, 64, this.getStackTrace(ioe));
						}
						closeSocket = true;
						throw ioe;
					}
				} else {
					// An exception after the response header has been read is never
					// retried and the socket is closed.
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn>.getInputStream() not retrying (case-2) - "+ioe.getClass().getName()+" exception msg : "+ioe.getMessage());
						JournalLogger.logError(9998, 64, this.getStackTrace(ioe));
					}
					closeSocket = true;
					throw ioe;
				}
			}
			countRetries++;
		}
	}

	private void isMaxRetries(int countRetries, IOException ioe) throws IOException {
		// Rethrows the original exception, so the caller sees the last real failure.
		if(countRetries >= maxRetries) {
			throw ioe;
		}
	}

	private String getStackTrace(Throwable throwable) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		String stackTrace = writer.toString();
		return stackTrace;
	}
	
	private void setRedirURL(URL redirURL) {
		if (context == null) {
			context = new Values();
		}
		if (redirURL == null) {
			context.remove("redirURL");
		}
		else {
			context.put("redirURL",redirURL.toString());
		}
	}
	
	private InputStream getInputStream(boolean retryAvailable) throws IOException {

		int redirectCount = 0;
		String redir = null;
		boolean changeMethodOnRedir = true;
		boolean handshakeInProgress = false;
		LifecycleListener listener = null;
		try {
			while (true) {
				boolean reqWritten = false;
				if(isDebug(this.url)) {
					SocketPoolManager.log("<NetURLConn> starting request; (retryAvailable="+ retryAvailable + ") (connected="+connected+") (outputopen="+outputOpen+") (postOutput="+(postOutput==null?"null)":"not-null) (url="+ (this.url!=null?this.url.toString():"null")+")"));
				}
				if (!connected) {
					// reconnect; marked as a retry when no further retries are available
					connect(!retryAvailable);
					responseHeaderRead = false;
				}
	
				/** Acquire a new LifecycleListener on successful connection. */
				if (this.connected && listener == null) {
					listener = new NetURLConnectionLifecycleListener(socket);
					LifecycleManager.registerLifecycleListener(listener);
				}
				/** Set the redirect URL information in the context  */
				
				if (redir != null) {
					setRedirURL(url);
				}
				else {
					setRedirURL(null);
				}
				if (!outputOpen) {
					int method = HttpHeader.getMethodValue(getRequestMethod());
					
					int redirMethod;
					if (redir != null && changeMethodOnRedir) {
						// When the redirect changes the method, method value 0 is used. For 307
						// and 308 the original method is kept.
						redirMethod = 0;
					}
					else {
						redirMethod = method;
					}
					genQuery(redirMethod);
					changeMethodOnRedir = true;
					outputStream.setHeader(requestHeader);
					// Only method values 2, 1 and 6 carry the body. For any other method just the
					// header is written.
					if (postOutput != null && 
						(redirMethod==2 || 
						 redirMethod==1 || 
						 redirMethod ==6)) {
						
							postOutput.writeToStream(outputStream);
							reqWritten = true;
					} else {
						requestHeader.write(outputStream);
					}
				} else if (postOutput != null) {
					int method = HttpHeader.getMethodValue(getRequestMethod());
					Vector<HttpCookie> currentCookies = getCookies();
					// The query is regenerated only when there are cookies to include.
					if (currentCookies!=null && !currentCookies.isEmpty()) {
						genQuery(method);
					}
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn> postOutput is not null, writing to stream."); //$NON-NLS-1$
					}
					outputStream.setHeader(requestHeader);
					postOutput.writeToStream(outputStream);
					reqWritten = true;
				}
	
				// On the last attempt the body is written even if neither branch above wrote it.
				// The final try must not go out without its payload.
				if(!reqWritten && !outputOpen && !retryAvailable && postOutput != null) {
					/**
					 * If the postOutput is not null and this is the last retry, 
					 * then write the postOutput to the stream even though we have not been available
					 * when trying the previous retries. 
					 */
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn> calling to writePostoutput-new (outputOpen="+ outputOpen+") (retryAvailable="+retryAvailable+") (postOutput!=null="+(postOutput!=null)+")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					postOutput.writeToStream(outputStream);
				}
				outputStream.flush(true);
				long time2 = System.currentTimeMillis();
				if(isDebug(this.url)) {
					SocketPoolManager.log("<NetURLConn> posted request; starting to read response; ISresponseValid="+ inputStream.isResponseValid()); //$NON-NLS-1$
				}
				responseHeader = new HttpHeader(2, url);
				inputStream.setHeader(responseHeader);
				responseHeader.read(inputStream);
	
				// check for ISresponsevalidity here...
				if (maxRetries==0 && !inputStream.isResponseValid()) {
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn> Retry disabled; response invalid throwing Connection Closed exception"); //$NON-NLS-1$
					}
					throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, ""); //$NON-NLS-1$
				}
				// check if valid response is received
				if (retryAvailable && socketWrapper!=null && !socketWrapper.isNew() && !inputStream.isResponseValid()) {
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn> failing request; remote server closed connection without sending response"); //$NON-NLS-1$
					}
					/**
					 * The reserved socket is closed when an IOException
					 * is thrown while reading headers, so no reason
					 * to close the socket here.
					 */
					throw new StaleSocketException();
				}
				// the response must be valid from here on
				if (!inputStream.isResponseValid()) {
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn> response invalid throwing Connection Closed exception"); //$NON-NLS-1$
					}
					throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, ""); //$NON-NLS-1$
				}
				responseHeaderRead = true;
				int code = getResponseCode();
				if(isDebug(this.url)) {
					SocketPoolManager.log("<NetURLConn> response code is : " + code + "; elapsed time=" + (System.currentTimeMillis() - time2) + " milliseconds"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				// A single interim 100 response is skipped by reading the next header. A second
				// 100 is not skipped.
				if (code == 100) {
					responseHeader = new HttpHeader(2, url);
					inputStream.setHeader(responseHeader);
					responseHeader.read(inputStream);
					code = getResponseCode();
				}
				if (code == 401) {
					if (getAuthListener() == null) {
						String responseChallenge = null;
						String nextPrefScheme = null;
						String s = null;
						/* check all WWW-Authorization types */
						
						for (int i = 0; responseChallenge == null && i < responseHeader.getNumFields(); i++) {
							if (responseHeader.getFieldAttribute(i).equalsIgnoreCase("WWW-Authenticate")) {
								s = responseHeader.getFieldValue(i);
								if (s.equalsIgnoreCase("NTLM") || s.equalsIgnoreCase("Negotiate")) {
									nextPrefScheme = findNextOccurence(responseHeader, i+1);
								}
								if ((authHandler != null && authHandler.canProcess(s)) ||
										HttpAuthManager.hasAuthHandler(s)) {
											responseChallenge = s;
								}
							}
						}
						if(isDebug(this.url)) {
							SocketPoolManager.log("<NetURLConn> responseChallenge= " + responseChallenge + ", nextPrefScheme= " + nextPrefScheme); //$NON-NLS-1$ //$NON-NLS-2$
						}
	
						if (authHandler == null) {
							authHandler = HttpAuthManager.getAuthHandler(responseChallenge);
						}
						
						if(isDebug(this.url)) {
							SocketPoolManager.log("<NetURLConn> authHandler= " + (authHandler != null? authHandler.toString(): "null")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						
						String newAuth = null;
						if (authHandler != null) {
							if (authHandler instanceof TransparentAuthHandler) {
								newAuth = ((TransparentAuthHandler)authHandler).getHttpAuth(responseChallenge, nextPrefScheme);
							} else if (authHandler instanceof NTLMAuthHandler) {
								newAuth = ((NTLMAuthHandler)authHandler).getHttpAuth(responseChallenge, this.ntlmCredentials);
								if (cookies == null) {
									setCookies(new Vector<HttpCookie>());
								}
								
								// The 401 response may set cookies that the NTLM exchange needs on
								// the next round.
								updateCookieList(cookies, responseHeader.getCookies(), this.getURL().getHost());

								if (newAuth == null) {
									requestHeader.clearField("Cookie");
									removeCookie(this.getURL());
									if(isDebug(this.url)) {
										SocketPoolManager.log("<NetURLConn> cookie removed after 401 response"); //$NON-NLS-1$
									}
								}
							}
						}
						/* digest authentication */
						if (s != null && s.toUpperCase().startsWith("DIGEST") && isDigestAuthentication) {
							digestScheme = new DigestAuthScheme(digestUser, digestPassword, getURL(), getRequestMethod(), this.getContentType(), entity);
							newAuth = digestScheme.getAuthHeader(s);
						}
						if(isDebug(this.url)) {
							SocketPoolManager.log("<NetURLConn> newAuth= " + (newAuth != null ? "****" : "null") + ", Cookie= " + (requestHeader.getFieldValue("Cookie") != null ? "****" : "null")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						// Without a cookie or new credentials, a resend would only get the same
						// 401 again, so this fails instead.
						if (requestHeader.getFieldValue("Cookie") == null && newAuth == null) {
							throw new NetException(NetExceptionBundle.class, NetExceptionBundle.AUTH_REQUIRED, "", getResponseMessage(), inputStream); //$NON-NLS-1$
						}
						if (newAuth != null) {
							requestHeader.setField("Authorization", newAuth);
						}
						else {
							// Retry without the cookie, in case the cookie caused the 401.
							requestHeader.clearField("Cookie");
							removeCookie(this.getURL());
							if(isDebug(this.url)) {
								SocketPoolManager.log("<NetURLConn> cookie removed after 401 response"); //$NON-NLS-1$
							}
						}
						if (authHandler != null && authHandler.needKeepAlive()) {
							requestHeader.setField("Connection", "Keep-Alive");
						}
						
						// Drain whatever is left of the 401 body before the request is sent again,
						// unless the request type is 3. The loop stops at the first read that
						// returns zero or less.
						while (requestHeader.getRequestType() != 3 && inputStream.read() > 0) {
						}
						// The socket is dropped only on the first authentication round. Later
						// rounds of the same handshake keep the connection, so each challenge and
						// its answer travel on one socket.
						if (!handshakeInProgress) {
							handshakeInProgress = true;
							disconnect();
						}
						// Resend the request with the new Authorization header.
						continue;   // restart request
					} else {	// we have a non-null listener
						String newAuth = getAuthListener().getHttpAuth(responseHeader.getFieldValue("WWW-Authenticate"));
						if(isDebug(this.url)) {
							SocketPoolManager.log("<NetURLConn> auth listener is not null, newAuth= " + (newAuth != null ? "****" : "null")); //$NON-NLS-1$
						}
						if (newAuth== null) {
							throw new NetException(NetExceptionBundle.class, NetExceptionBundle.AUTH_REQUIRED, "", getResponseMessage(), inputStream); //$NON-NLS-1$
						}
						requestHeader.setField("Authorization", newAuth);
					}
				} else if (code == 407) {
					String responseChallenge = null;
					String s = null;
					if (getAuthListener() == null) {
						// search for a Proxy-Authenticate challenge that an auth handler can process
						for (int i = 0; responseChallenge == null && i < responseHeader.getNumFields(); i++) {
							if (responseHeader.getFieldAttribute(i).equalsIgnoreCase(
									"Proxy-Authenticate")) {
								s = responseHeader.getFieldValue(i);
								if ((authHandler != null && authHandler
										.canProcess(s))
										|| HttpAuthManager.getAuthHandler(s) != null) {
									responseChallenge = s;
								}
							}
						}
	
						if (authHandler == null) {
							authHandler = HttpAuthManager
									.getAuthHandler(responseChallenge);
						}
						String newAuth = null;
						if (authHandler!= null) {
							newAuth = authHandler.getHttpAuth(responseChallenge);
						}
						if (newAuth == null) {
							IOException ioe = new IOException("Proxy Authorization Required: " + getResponseMessage()); //$NON-NLS-1$
							JournalLogger.log(9998, 64, ioe);
							throw(ioe);
						}
						if (authHandler!= null && authHandler.needKeepAlive()) {
							requestHeader.setField("Proxy-Connection", "Keep-Alive");
						}
						
						requestHeader.setField("Proxy-Authorization", newAuth);
	
						// Drain the rest of the 407 body before the request is sent again, as in
						// the 401 branch.
						while (requestHeader.getRequestType() != 3 && inputStream.read() > 0) {
						}
						// Only the first proxy-authentication round disconnects. Later rounds keep
						// the socket for the rest of the handshake.
						if (!handshakeInProgress) {
							handshakeInProgress = true;
							disconnect();
						}
						continue;  // restart
					} else {			// we have a non-null listener
						String newAuth = getAuthListener().getHttpAuth(responseHeader.getFieldValue("Proxy-Authenticate"));
						if (newAuth== null) {
							IOException ioe = new IOException("Proxy Authorization Required: " + getResponseMessage());
							JournalLogger.logCritical(9998, 64, ioe);
							throw(ioe);
						}
						requestHeader.setField("Proxy-Authorization", newAuth);
					}
				} else if (code >= 501 && code < 600) {
					/**
					 * HTTP response codes 501 to 599 throw an exception unless
					 * watt.net.http501-599.throwException is set to something other than true.
					 */
					String throwEx = System.getProperty("watt.net.http501-599.throwException", "true");
					// Only the value "true", in any case, enables the exception. Any other value
					// lets 501 to 599 responses return normally.
					boolean throwException = ("true".equalsIgnoreCase(throwEx) ? true : false);
					if (throwException) {
						// A 504 gets its own exception type so callers can tell it apart.
						if (code==504) {
							throw(new Net504Exception(NetExceptionBundle.class,NetExceptionBundle.SERVER_ERROR,"",getResponseMessage()));
						}else {
							throw(new NetException(NetExceptionBundle.class,NetExceptionBundle.SERVER_ERROR,"",(code + " " +  getResponseMessage()),inputStream));
						}
					}
				}
	
				if (cookies == null) {
					setCookies(new Vector<HttpCookie>());
				}
				updateCookieList(cookies, responseHeader.getCookies(), this.getURL().getHost());
				baseUrl = responseHeader.getBaseURL();
	
				// A 204 has no body. The socket is released and an empty stream is returned.
				if (code == 204) {
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn> 204 response code!!!!!!!!!!!!!!!"); //$NON-NLS-1$
					}
					disconnect();
					return new ByteArrayInputStream(new byte[0]);
				}
				if (code >= 300 && code < 400) {
					if(followRedirect)
						redir = responseHeader.getFieldValue("location");
					else {
						JournalLogger.logDebugPlus(9999, 64, "Follow redirects is disabled. Not following redirect for URL=" + this.url);
						redir = null;
					}
				} else {
					redir = null;
				}
				if (null != redir) {
					JournalLogger.logDebugPlus(1, 13, 64, redir);
					redirectCount++;
					// Example: with maxRedirects 5, the sixth redirect in one call throws.
					if (redirectCount > maxRedirects) {
						throw new NetException(NetExceptionBundle.class, NetExceptionBundle.MAX_REDIRECTS, "", String.valueOf(maxRedirects)); //$NON-NLS-1$
					}
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn> Redirecting redir=" + redir); //$NON-NLS-1$
					}
					// A relative Location value is resolved against the current URL.
					String prevHost = this.url.getHost();
					this.url = new URL(this.url, redir);
					if (!prevHost.equalsIgnoreCase(this.url.getHost())) {
						requestHeader.clearField("Authorization");
						requestHeader.clearField("Proxy-Authorization");
					}
					// Each redirect target is checked again, so a public URL cannot redirect to a
					// private address when the check is enabled.
					if (performSSRFcheckOnRedirect)  performSSRFcheck(this.url, true);
					// do not reuse the current connection
					responseHeader.setField("Connection", "close");
					
					String redirProtocol = this.url.getProtocol();
					// A scheme change resets the proxy alias and the default port, so the next
					// connect picks a matching proxy and port.
					if (!protocol.equalsIgnoreCase(redirProtocol)) {
						protocol = redirProtocol;
						proxyAlias = null;
						setPersonality();
                    }
					// 307 and 308 keep the request method, other redirects use GET
					if (code != 307 && code != 308) {
						changeMethodOnRedir = true;
					}
					else {
						changeMethodOnRedir = false;
					}
				} else {
					// A 401 or 407 handled through the auth listener falls through and resends the
					// request with the new authorization header.
					if (code != 401 && code != 407) {
						return inputStream;
					}
				}
	
				// Forces the request to be rebuilt and written again on the next pass.
				outputOpen = false;
				if(isDebug(this.url)) {
					SocketPoolManager.log("<NetURLConn> - setting outputOpen to false; redirect?"); //$NON-NLS-1$
				}
	
				requestHeader.setRequestUrl(this.url);
				String hostHeader = this.url.getHost();
				int redirPort = this.url.getPort();
				// The port goes into the Host header only when the URL names one, since getPort
				// returns -1 otherwise.
				if (redirPort > 0) {
					hostHeader = IPAddressUtil.concatHostAndPortString(hostHeader, redirPort);
				}
				requestHeader.setField("Host", hostHeader);
				// Cookies and Content-Length belong to the previous request and target, so they
				// are cleared before rebuilding.
				requestHeader.clearField("Cookie");
				requestHeader.clearField("Content-Length");
				// Drain the redirect body before dropping the socket.
				while ((requestHeader.getRequestType() != 3) && (inputStream.read() > 0)) {
				}
				
				// drain the rest of the response, then drop the current socket
				disconnect();
	
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Runs on every exit, whether the call returns or throws. The auth handler is torn
			// down and the lifecycle listener is unregistered.
			if (authHandler != null) {
				authHandler.tearDown();
			}
			if (listener != null) {
				LifecycleManager.unregisterLifecycleListener(listener);
			}
		}
	}

	/**
	 * Check that the URL is valid according to the SSRF rules. If it is not, then the
	 * appropriate {@link NetException} is thrown.
	 * 
	 * @param url							  - Url to be validated against the rules.
	 * @param isRedirect					- If this is a 'redirected' URL.
	 * 
	 * @throws UnknownHostException
	 * @throws NetException
	 */
	private void performSSRFcheck(URL url, boolean isRedirect)  throws UnknownHostException,NetException {
		// Any scheme that does not start with "http" is rejected before host resolution.
		if(!url.getProtocol().toLowerCase().startsWith("http")) {
			JournalLogger.logError(37, 64, url.toString());
			throw(new NetException(NetExceptionBundle.class, NetExceptionBundle.REDIRECTION_IS_NOT_PERMITTED, "", url.toString()));
		}
		// The host is resolved before the allow list is consulted. A host that cannot be resolved
		// fails with UnknownHostException even if it is allow-listed.
		InetAddress ip = InetAddress.getByName(url.getHost());
		String host = url.getHost();
		for (Iterator<String> iter = urlRegexAllowList.iterator(); iter.hasNext();) {
			String expression = iter.next();
			// String.matches must match the whole host. For example, "api\\.example\\.com" matches
			// only that exact host, not a longer name that contains it.
			if (host.matches(expression)) return;
		}
		// The error message says whether a redirect or the initial connection was refused.
		if (isPrivateIP(ip)) {
			if (isRedirect) {
				JournalLogger.logError(38, 64, url.toString());
				throw new NetException(NetExceptionBundle.class, NetExceptionBundle.REDIRECTION_IS_NOT_PERMITTED, "", url.toString());
			} else {
				JournalLogger.logError(39, 64, url.toString());
				throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_IS_NOT_PERMITTED, "", url.toString());
			}
		}
	}
	
	/**
	 * Returns true if the address is "private" and false otherwise. Wildcard, site local,
	 * link local, loopback and multicast addresses count as "private".
	 * 
	 * @param ip	- The IP to test
	 * 
	 * @return		- True if the address is a valid "private" address.
	 */
	private boolean isPrivateIP(InetAddress ip) throws UnknownHostException {
		// IPv4 and IPv6 ranges are covered by the InetAddress checks, and IPv6 unique local
		// addresses (fc00::/7) by their first byte.
		return ip.isAnyLocalAddress() || ip.isSiteLocalAddress() || ip.isLinkLocalAddress() || 
					 ip.isLoopbackAddress() || ip.isMulticastAddress() ||
					 (ip.getAddress().length == 16 && (ip.getAddress()[0] & 0xfe) == 0xfc);
	}

	/**
	 * Normalizes the port text. For example, "8080" stays "8080", "08080" becomes "8080", and null
	 * or "abc" becomes the default port (443 for https, 80 otherwise).
	 */
	private String getValidPort(String port){
		String validPort;
		if(port != null){
		try{
			validPort = Integer.valueOf(port).toString();
		}catch(NumberFormatException nfe){
			validPort = Integer.toString(this.defaultPort);
		}
		} else
			validPort = Integer.toString(this.defaultPort);
		return validPort;
	}

	private void setupProxyAlias() throws IOException {
		Values proxyDetails = ISProxyManager.getProxyDetails(proxyAlias);
		Object[] errArgs = new Object[] { proxyAlias };
		if(proxyDetails != null) {
			String proxyProtocol = proxyDetails.getString("protocol");
			String proxyStatus  = proxyDetails.getString("status");
			/** 
			 *Proxy Protocol Type "socks" can be configured through a ISProxy alias and can be used internally in the Jvm. 
			 *ISProxy alias is to be made disabled, if one wants the Jvm to bypass socks proxy for any of the requests  */
			if (!(protocol.equalsIgnoreCase(proxyProtocol)) && !SOCKS.equalsIgnoreCase(proxyProtocol)) {
				throw new IOException(new NetException(NetExceptionBundle.class,NetExceptionBundle.PROXY_INVALID,"",errArgs).getLocalizedMessage());
			}
			// A configured but disabled alias is an error, not a silent direct connection.
			if("Enabled".equalsIgnoreCase(proxyStatus)) { // proxy is enabled
				String proxyHost = proxyDetails.getString("host");
				String proxyPort = proxyDetails.getString("port");
				proxyPort = getValidPort(proxyPort);
				String proxyUser = proxyDetails.getString("username");
                String handle = ISProxyManager.getPasswordHandle(proxyAlias);
                String proxyPass = ISProxyManager.getProxyPassword(handle);
                //Populate the socks version if not null
                String ftpType = null;
                String socksVersion = null;		
                
                if (SOCKS.equalsIgnoreCase(proxyProtocol)) {
                    socksVersion = proxyDetails.getString("socksVersion");
                }
                // The address is left unresolved, so the proxy host name is looked up when the
                // socket is opened. A port outside the int range throws NumberFormatException
                // here.
                InetSocketAddress socketAddress = InetSocketAddress.createUnresolved(proxyHost,Integer.parseInt(proxyPort));
				if(proxyProtocol.equalsIgnoreCase(SOCKS)){// for socks use constructor with the SocksVersion
					this.proxy = new ISProxy(Proxy.Type.SOCKS,socketAddress,proxyProtocol,proxyUser,proxyPass,ftpType,socksVersion,true);
				} else {
				this.proxy = new ISProxy(Proxy.Type.HTTP,socketAddress,proxyProtocol,proxyUser,proxyPass,ftpType,socksVersion,true);
				}
			} else {
				throw new IOException(new NetException(NetExceptionBundle.class,NetExceptionBundle.PROXY_DISABLED,"",errArgs).getLocalizedMessage());
			}
		} else {
			throw new IOException(new NetException(NetExceptionBundle.class,NetExceptionBundle.PROXY_INVALID,"",errArgs).getLocalizedMessage());
		}
	}
	/**
	 * Open the connection to proxy host and specified port.
	 */
	private void openProxyConnection(boolean isHTTP, boolean isRetry) throws IOException {
		Object[] logArgs = new Object[2];
		if(isDebug(this.url)) {
			String proxyHostPort = IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort());
			SocketPoolManager.log("<NetURLConn> Opening Proxy Connection to " + proxyHostPort); //$NON-NLS-1$
		}
		try {
			this.context.put("isRetry", Boolean.valueOf(isRetry));
			addProxyParams();
			if(JournalLogger.isLogEnabledDebugPlus(5,14,64)) {
				logArgs[0]=this.url.toString(); //$NON-NLS-1$
				logArgs[1]=IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort());
				JournalLogger.logDebugPlus(5,14,64,logArgs);
			}
			// With SOCKS the socket targets the destination host. With an HTTP proxy, plain http
			// goes to the proxy host, while https targets the destination host with handshake
			// false.
			if(Proxy.Type.SOCKS == this.proxy.type()) {
				getSocket(this.url.getHost(), this.url.getPort()<0?this.defaultPort:this.url.getPort(), context,true);
			}else {
			// Proxy credentials are added only for HTTP-type proxies. A username without a
			// password throws.
			setProxyAuthorizationHeader();
			if(isHTTP) {
				// proxy communication
				getSocket(this.proxy.getHostName(), this.proxy.getPort(), context,true);
			}else {
				// SSL tunnelling
				getSocket(this.url.getHost(), this.url.getPort()<0?this.defaultPort:this.url.getPort(), context,false);
			}
		}
			if(JournalLogger.isLogEnabledDebugPlus(5,21,64)) {
				logArgs[0]=proxy.getHostName();
				logArgs[1]=Integer.toString(proxy.getPort());
				JournalLogger.logDebugPlus(5,21,64,logArgs);
			}
		} catch (IOException ioe) {
			Object[] args = new Object[] { IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort()),ioe };
			JournalLogger.logError(29, 64, args);
			throw ioe;
		} finally {
			// The proxy parameters are cleared on success and on failure alike.
			clearProxyParams();
		}
	}
	/**
	 * Open the connection to host.
	 */
	private void openDirectConnection(boolean isRetry) throws IOException {
		if(isDebug(this.url)) {
			String hostPort = IPAddressUtil.concatHostAndPortString(this.url.getHost(), this.url.getPort()<0?this.defaultPort:this.url.getPort());
			SocketPoolManager.log("<NetURLConn> Opening Direct Connection to "+hostPort); //$NON-NLS-1$
		}
		if(JournalLogger.isLogEnabledDebugPlus(5,15,64)) {
			Object[] args=new Object[]{this.url.toString()}; //$NON-NLS-1$
			JournalLogger.logDebugPlus(5,15,64,args);
		}
        this.context.put("isRetry", Boolean.valueOf(isRetry));
		getSocket(this.url.getHost(), this.url.getPort() < 0 ? this.defaultPort	: this.url.getPort(),context,true);
		if(JournalLogger.isLogEnabledDebugPlus(5,21,64)) {
			Object[] args=new Object[] {host,Integer.toString(port)};
		   JournalLogger.logDebugPlus(5,21,64,args);
		}
	}

	/**
	 * Open the connection to host.
	 * 
	 * Obtains a socket from the socket pool manager. A pooled socket that fails
	 * on setSoTimeout is closed and another one is requested.
	 */
	private void getSocket(String host, int port, Values context, boolean handshake) throws IOException {
		this.host = host;
		this.port = port;
		if (context==null){
			context = new Values();
		}
		// The keep-alive limits travel to the pool inside the context.
		context.put("maxKeepAliveConns", maxKeepAliveConns);
		context.put("clientKeepAliveTimeout", clientKeepAliveTimeout);
		
		if (HTTPS.equalsIgnoreCase(this.protocol)) {
			// The certificate key is computed once, before the loop, and used to pick matching
			// pooled https sockets.
			this.certKey = getCertKey();
		}
		// A pooled socket that fails setSoTimeout is closed and another one is requested. A new
		// socket that fails ends the loop with the exception.
		while(true) {
			if (HTTPS.equalsIgnoreCase(this.protocol)) {
				socketWrapper = this.socketPoolMgr.getSocketWrapper(host, port, this.protocol, handshake, this.certKey, context);
			}else {
				socketWrapper = this.socketPoolMgr.getSocketWrapper(host, port, this.protocol, handshake, context);
			}
			try {
				// if socket is stale/closed we will get SocketException when we 
				// try to set setSoTimeout. so, instead of waiting to get this exception further 
				// retrigger the connection in the case of socketpooled
				if(isDebug(this.url)) {
					SocketPoolManager.log("<NetURLConn> Setting setSoTimeout().. " + gTimeout); //$NON-NLS-1$
				}
				socketWrapper.setSoTimeout(gTimeout);
			} catch (SocketException se) {
				if(!socketWrapper.isNew()) {
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn> SocketException (PooledSocket).Try again"+se.getMessage()); //$NON-NLS-1$
					}
					socketWrapper.close();
				} else {
					if(isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn> SocketException (New Socket).."+se.getMessage()); //$NON-NLS-1$
					}
					throw se;
				}
				continue;
			}
			break;
		}
		socket = socketWrapper.getSocket();
		if(isDebug(this.url)) {
			SocketPoolManager.log("<NetURLConn> received socket "+socket.hashCode()); //$NON-NLS-1$
		}
	}
	/**
	 * Builds a key for the client certificate used for the connection.
	 * 
	 * @return	Subject DN (or issuer DN) and serial number of the first certificate
	 * 			in the chain, or null if there is no key and certificate.
	 */
	private String getCertKey() {
		// Example result: "CN=client,O=Org#1234", where 1234 is the serial number. An empty chain
		// gives null.
		StringBuilder certKey = null;
		ISKeyAndCert keyAndCert = TrustManager.getKeyAndChain();
		if (keyAndCert == null) keyAndCert = getKeyAndCertFromSysProps();
		if (keyAndCert == null) {
			return null;
		} else {
			X509Certificate[] chain = keyAndCert.getCertificateChain();
			if (chain != null && chain.length > 0 ) {
				X509Certificate cert = chain[0];
				certKey =  new StringBuilder();
				if (cert.getSubjectDN() != null) {
					certKey.append(cert.getSubjectDN().toString());
				} else if (cert.getIssuerDN() != null) {
					certKey.append(cert.getIssuerDN().toString());
				} else {
					certKey.append("*NULL_DN*");
				}
			certKey.append("#").append(cert.getSerialNumber()).toString();
			}
		}
		return (certKey == null ? null : certKey.toString());
	}

	private static ISKeyAndCert sysKeyAndCert = null;
	private static String propKeystore  = null;
	private static String  propAlias    = null;

	/**
	 * If the keystore and key alias props are set, obtains the key and certificate chain
	 * from the specified keystore and keeps it in a static field.
	 * 
	 * @return the ISKeyAndCert identified by the props, or null if props are missing or invalid.
	 */
	private synchronized ISKeyAndCert getKeyAndCertFromSysProps() {
		String keystore = Config.getProperty("watt.security.ssl.keyStoreAlias");
		String alias = Config.getProperty("watt.security.ssl.keyAlias");
		// A missing or blank keystore alias or key alias clears the stored entry and returns null.
		if ( ( keystore == null) || (alias == null) || (keystore.trim().isEmpty()) || (alias.trim().isEmpty()))   {
			sysKeyAndCert = null;
			return null;
		}
		// The key is loaded only when the keystore or key alias differs from the stored values. A
		// load error leaves the result null.
		if ( ! ( ( keystore.equals(propKeystore) ) && ( alias.equals(propAlias ))) ) {
			sysKeyAndCert = null;
			try {
				KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystore,  alias);
				sysKeyAndCert = new ISKeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates(keyEntry.getCertificateChain()), keyEntry.getPrivateKey());
			} catch (Throwable t) {
			}
		}
		return sysKeyAndCert;
	}
	
	public boolean usingProxy() {
		return usingProxy;
	}
}
