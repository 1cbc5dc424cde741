package com.wm.net;

import com.zallador.net.IPAddressUtil;
import com.zallador.net.NetUtil;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.HTTPEntity;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.SocketWrapper;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Streams;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Generic HTTP connection class.
 */
public abstract class HttpURLConnection extends java.net.HttpURLConnection {

    public static final int NETSVC0011 = 11;   // WARNING

    public static final int NETSVC0019 = 19;  // Sending http header

    public static final int MSG_INVALID_INTEGER = 30;
    public static final int DEF_HTTP_PORT  = 80;
    public static final int DEF_HTTPS_PORT = 443;
    public static final int DEF_SOCKS_PORT = 1080;

    public static final String FALSE = "false";

    protected static int maxRedirects = 5;
    protected int gTimeout = 0;
    protected int maxKeepAliveConns = 5;
    protected int clientKeepAliveTimeout = 180;
    protected Vector<HttpCookie> cookies = null;

    protected boolean outputOpen = false;  // true if output stream is accessed by the user

    protected String baseUrl = null;
    protected HttpHeader requestHeader;
    protected HttpHeader responseHeader;
    protected int defaultPort;
    protected String host;
    protected int port;

    protected HttpPostBufferStream postOutput;
    protected HttpInputStream inputStream;
    protected HttpOutputStream outputStream;
    protected Socket socket;
    protected SocketWrapper socketWrapper;
    protected SocketPoolManager socketPoolMgr;
    protected String certKey;
    protected String username;
    protected Values context;
    protected String proxyAlias;

    protected String protocol;
    protected ISProxy proxy = null;
    protected boolean usingProxy = false;
    protected boolean proxyInfoGiven = false;
    protected boolean proxyConClosed = false;
    protected boolean closeSocket = false;    // should socket be closed in disconnect? If true socket will be closed.

    // maxRetries indicates the number of times to retry after a connection failure
    // The default value is 1 retry and may be overridden by a value supplied through
    // a context value or by configuration value (watt.net.maxRetries).
    //
    protected int maxRetries = 1;
    protected boolean isDigestAuthentication = false;
    protected String digestUser = null;
    protected String digestPassword = null;
    protected HTTPEntity entity = null;
    protected DigestAuthScheme digestScheme = null;
    protected boolean followRedirect = true;

    // SSRF check
    protected boolean performSSRFcheckOnConnect = false;
    protected boolean performSSRFcheckOnRedirect = false;
    protected Set<String> urlRegexAllowList = null;

    //NTLM specific variables
    protected boolean isNTLMAuthentication = false;
    private static String clientWorkStation = null;

    private static HttpAuthListener authTarget = null;
    protected AuthenticationHandler authHandler = null;
    protected NTLMCredentials ntlmCredentials = null;

    public static final HttpAuthListener getAuthListener() {
        return authTarget;
    }

    public static final void setAuthListener(HttpAuthListener newTarget) {
        authTarget = newTarget;
    }

    public static final HttpURLConnection getHttpURLConnection(URL u, Values context) {
        NetURLConnection netURLConnection = new NetURLConnection(u, context);
        if (isDebug(u)) {
            SocketPoolManager.log("<HttpURLConn> Creating NetURLConnection URL="+u);
        }
        return netURLConnection;
    }

    public static final HttpURLConnection getHttpURLConnection(URL u) {
        NetURLConnection netURLConnection = new NetURLConnection(u);
        if (isDebug(u)) {
            SocketPoolManager.log("<HttpURLConn> Creating NetURLConnection URL="+u);
        }
        return netURLConnection;
    }

    protected HttpURLConnection(URL u, Values context) {
        super(u);
        init(u, context);
    }

    protected HttpURLConnection(URL u) {
        super(u);
        init(u, new Values());
    }

    private void init(URL u, Values context) {
        this.context = context;
        connected = false;
        socketPoolMgr = SocketPoolManager.getCurrent();

        proxyAlias        = context.getString("proxyAlias");
        protocol          = u.getProtocol();
        isDigestAuthentication = context.getBoolean("isDigestAuthentication");

        if (isDigestAuthentication) {
            digestUser = context.getString("digestUser");
            digestPassword = context.getString("digestPassword");
            entity = (HTTPEntity)context.get("entity");
        }

        isNTLMAuthentication = context.get("NTLM") != null;
        // Get maxRetries from config. Default to 1 if not available.
        //
        int globalMaxRetries = 1;
        try {
            String maxRetriesStr = Config.getProperty("watt.net.maxRetries");
            if (maxRetriesStr != null) {
                // A malformed value is logged and the retry count stays at 1; a context
                // "maxRetries" still wins below.
                globalMaxRetries = Integer.parseInt(maxRetriesStr);
            }
        } catch (NumberFormatException e) {
            JournalLogger.logWarning( NETSVC0011, 64, e );
        }

        // Check if maxRetries specified in context. If not use global maxRetries.
        // Note that this may be overridden by caller after constructor executes.
        //
        maxRetries = context.getInt("maxRetries", globalMaxRetries);

        try {
            String maxRedirectsStr = Config.getProperty("watt.net.maxRedirects");
            if (maxRedirectsStr != null) {
                // maxRedirects is static, so a value read here changes the limit for every
                // connection, not just this one.
                maxRedirects = Integer.parseInt(maxRedirectsStr);
            }
        }
         catch (NumberFormatException e) {
            JournalLogger.logWarning( NETSVC0011, 64, e );
        }

        String propValue = null;

        try {
            int timeout = context.getInt("timeout", -1);
            if (timeout < 0) {
                propValue = Config.getProperty("watt.net.timeout");
                if (propValue != null)
                    gTimeout = Integer.parseInt(propValue)*1000;
            } else
                gTimeout = timeout;

        } catch (NumberFormatException e) {
            // A bad number leaves gTimeout at its previous value, 0 unless set earlier.
            JournalLogger.logWarning( MSG_INVALID_INTEGER, 64, "watt.net.timeout", propValue );
        }

        try {
            int kpconns = context.getInt("keepalive", -1);
            if (kpconns < 0) {
                // The "0" and "180" arguments appear to be fallbacks if the property is absent, so
                // the null check below guards only the case where Config returns null anyway.
                propValue = Config.getProperty("0" ,"watt.net.maxClientKeepaliveConns");
                if (propValue != null)
                    maxKeepAliveConns = Integer.parseInt(propValue);
            } else
                maxKeepAliveConns = kpconns;

        } catch (NumberFormatException e) {
            JournalLogger.logWarning( MSG_INVALID_INTEGER, 64, "watt.net.maxClientKeepaliveConns", propValue );
        }

        try {
            int kptimeout = context.getInt("keepAliveTimeout", -1);
            if (kptimeout < 0) {
                propValue = Config.getProperty("180", "watt.net.clientKeepaliveTimeout");
                if (propValue != null)
                    clientKeepAliveTimeout = Integer.parseInt(propValue);
            } else
                clientKeepAliveTimeout = kptimeout;

        } catch (NumberFormatException e) {
            JournalLogger.logWarning( MSG_INVALID_INTEGER, 64, "watt.net.clientKeepaliveTimeout", propValue );
        }


        String followRedirectStr = this.context.getString("followRedirect");
        String redirProp = Config.getProperty("watt.net.http.followRedirect");
        followRedirect = true;

        // A context value decides on its own; the server property is consulted only when the
        // context leaves followRedirect empty. Only the exact string "false" turns redirects off
        // in either place.
        if (Strings.isEmpty(followRedirectStr)) {
            if (!Strings.isEmpty( redirProp ) && FALSE.equals(redirProp)){
                followRedirect = false;
            }
        } else if (FALSE.equals(followRedirectStr)) {
            followRedirect = false;
        }

        // SSRF check properties - for both connect and redirect.
        String performSSRFpropOnConnect = Config.getProperty("watt.net.http.connect.performSSRFcheck");
        String performSSRFpropOnRedirect = Config.getProperty("watt.net.http.redirect.performSSRFcheck");
        String urlWhitelistString = Config.getProperty("watt.net.http.ssrf.allowlist");
        urlRegexAllowList = new HashSet<String>();

        if(!Strings.isEmpty(urlWhitelistString)){
            String urls[] = urlWhitelistString.split(",");
            for(String url : urls){
                // Each comma-separated allowlist entry becomes a regular expression: dots are
                // escaped and "*" becomes ".*", so "*.example.com" turns into ".*\.example\.com".
                // Entries are not trimmed, so spaces after commas stay part of the pattern.
                String newURL = url.replace(".","\\.");
                newURL = newURL.replace("*",".*");
                urlRegexAllowList.add(newURL);
            }
        }

        performSSRFcheckOnConnect = false;
        // Anything but exactly "true" leaves the connect check off.
        if (!Strings.isEmpty(performSSRFpropOnConnect) && "true".equals(performSSRFpropOnConnect)){
            performSSRFcheckOnConnect = true;
        } else if (FALSE.equals(performSSRFpropOnConnect)){
            performSSRFcheckOnConnect = false;
        }

        // When the redirect property is unset, the redirect check copies the connect setting; any
        // value other than "true" or "false" keeps the field's prior value, which is false.
        if(Strings.isEmpty(performSSRFpropOnRedirect)){
            performSSRFcheckOnRedirect = performSSRFcheckOnConnect;
        } else if("true".equals(performSSRFpropOnRedirect)){
            performSSRFcheckOnRedirect = true;
        } else if(FALSE.equals(performSSRFpropOnRedirect)){
            performSSRFcheckOnRedirect = false;
        }

        requestHeader = new HttpHeader(1, u);
        String userAgent = Config.getProperty("watt.net.userAgent");
        if (userAgent != null) {
            requestHeader.addField("User-Agent",userAgent);
        } else {
            requestHeader.addField("User-Agent","webMethods");
        }
        // This is read from JVM system properties, not from Config like the other settings.
        String accept = System.getProperty("watt.net.default.accept");
        if (!Strings.isEmpty(accept)) {
            requestHeader.addField("Accept", accept);
        }

        //Obtain the host and port# information from the url passed to this constructor
        String hostHeader = u.getHost();
        int portNum = u.getPort();
        // URL.getPort returns -1 when no port is given, so the Host header then carries the bare
        // host name; an explicit port, even the default one, is appended.
        if (portNum > 0) {
            hostHeader = IPAddressUtil.concatHostAndPortString(hostHeader, portNum);
        }
        //set the Host information from the url information
        requestHeader.addField("Host", hostHeader);

        cookies = new Vector<HttpCookie>();
    }

    public abstract void connect() throws IOException;
    /** connect.
     *
     * @param allowRetry
     * @throws IOException
     */
    public abstract void connect(boolean allowRetry) throws IOException;
    public abstract InputStream getInputStream() throws IOException;

    public Vector<HttpCookie> getCookies() {
        return cookies;
    }

    public void setCookies(Vector<HttpCookie> cookies) {
        this.cookies = cookies;
    }

    public void setUserName(String username) {
          this.username = username;
    }

    public String getClientId() {
        if (certKey != null)
            return certKey;
        else
            return username;
      }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getContentType()
     */
    public String getContentType() {
        return (responseHeader == null) ? null :
            responseHeader.getFieldValue("Content-Type");
    }

    /**
     * Get the Content-Encoding response header.
     *
     * @return The Content-Encoding response header or null if not present.
     */
    public String getContentEncoding() {
        return (responseHeader == null) ? null :
            responseHeader.getFieldValue("Content-Encoding");
    }

    public int getResponseCode() {
        return (responseHeader == null) ? -1 :
            responseHeader.getResponseCode();
    }

    public String getResponseMessage() {
        return (responseHeader == null) ? null :
            responseHeader.getResponseMessage();
    }

    public void setRequestProperty(String attr, String value) {
        requestHeader.setField(attr, value);
    }



    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getHeaderField(java.lang.String)
     */
    public String getHeaderField(String attr) {
        return (responseHeader == null) ? null :
            responseHeader.getFieldValue(attr);
    }

    /**
     * This will be where the "Authorization" header will be added.  If the
     * user is null, nothing is added. A user of "Bearer" sends the password as a
     * bearer token; otherwise digest, NTLM or basic authentication is used.
     * @param user The user for the authentication.
     * @param password The password for the authentication.
     */
    public void setHttpAuth(String user, String password) {
        if (user != null) {
            // The user name "Bearer" is a marker: the password is sent as the token and no user is
            // encoded.
            if ("Bearer".equalsIgnoreCase(user)) {
                requestHeader.addField("Authorization", Strings.cat("Bearer", " ", password));
            } else if (isDigestAuthentication && null != digestScheme) {
                    // If building the digest header fails, auth stays null and a null
                    // Authorization value is added.
                    String auth = null;
                    try {
                        auth = digestScheme.getAuthHeader(null);
                    } catch (Exception e) {
                    }
                    requestHeader.addField("Authorization", auth);
            } else if (isNTLMAuthentication) {
                //clear the Authorization header
                requestHeader.clearField("Authorization");
            } else {
                requestHeader.addField("Authorization", Strings.cat("Basic ", Base64.encode(Strings.cat(user, ":",password), false)));
            }
        }
    }

    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getHeaderField(int)
     */
    public String getHeaderField(int idx) {
        return (responseHeader == null) ? null :
            responseHeader.getFieldValue(idx);
    }

    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getHeaderFieldKey(int)
     */
    public String getHeaderFieldKey(int idx) {
        return (responseHeader == null) ? null :
            responseHeader.getFieldAttribute(idx);
    }

    public HttpHeader getResponseHeader() {
        return responseHeader;
    }

    public HttpHeader getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(HttpHeader requestHeader) {
        this.requestHeader = requestHeader;
    }

    public String getBaseURL() {
        return baseUrl;
    }

    void genQuery(int type) {
        requestHeader.setRequestType(type);
        requestHeader.setUsingProxy(usingProxy);

        if(cookies == null){
            cookies = new Vector<HttpCookie>();
        }
        // With a client id, only cookies stored under that same id are sent; with none, every
        // matching cookie is sent.
        String cookieOut = buildCookieMatch(cookies, getURL(), getClientId());
        if (cookieOut != null) {
            JournalLogger.logDebugPlus(3, NETSVC0019, 64, "Cookie");
            setRequestProperty("Cookie", cookieOut);
        }
    }

    /**
     * Opens the output stream to write the POST data to.
     *
     * @return OutputStream to write to.
     * @throws IOException
     *
     * NOTE: Use getOutputStream(InputStream) instead of this for reading from input stream
     * (File, InputStream) and writing to output stream in case of POST. This method works for
     * callers who don't want to specify the POST data through an input stream but still want to
     * write data to the output stream.
     */
    @Override
    public synchronized OutputStream getOutputStream() throws IOException {
        return getOutputStream(null);
    }

    /**
     * Opens the output stream to write the POST data to.
     *
     * NOTE: Use this method instead of getOutputStream() for reading from input stream (File,
     * InputStream), do not use getOutputStream() in case of this method.
     *
     * @param is - stream containing the POST data.
     * @return OutputStream to write to.
     * @throws IOException
     */
    public synchronized OutputStream getOutputStream(InputStream is) throws IOException {
        // If already connected, too late to get output stream
        //
        if ( connected ) {
            throw new NetException( NetExceptionBundle.class,
                    NetExceptionBundle.CANNOT_WRITE,"" );
        }
        OutputStream streamToBeReturned = null;
        boolean retriedOnce = false;
        boolean marked = false;

        while(true) {
            try {
                if (isDebug(url)){
                    SocketPoolManager.log("<HttpURLConn> getOutputStream for POST..");
                }
                // Make sure the stream is open
                // force connect to use a new socket for retry
                connect(retriedOnce);

                // Without a source stream, or when not chunking, the caller gets a buffer that
                // holds the body; chunked requests with no source write straight to the socket
                // stream.
                if(is == null || !requestHeader.isChunked()) {
                    if (is == null && requestHeader.isChunked()) { //for chunked with no inputstream (e.g. setting byte array then adapter calls)
                        streamToBeReturned = outputStream;
                    } else { //when not chunking
                        // Create output buffer stream to buffer data
                        postOutput = new HttpPostBufferStream(requestHeader, is);

                        // Save the stream we're going to return
                        streamToBeReturned = postOutput;
                    }
                }

                // set request type
                if (getRequestMethod().equals(HttpHeader.reqStrType[2])) {
                    genQuery(2);
                } else if (getRequestMethod().equals(HttpHeader.reqStrType[1])) {
                    genQuery(1);
                }else if (getRequestMethod().equals(HttpHeader.reqStrType[6])) {
                    genQuery(6);
                }else if (getRequestMethod().equals(HttpHeader.reqStrType[8])) {
                    genQuery(8);
                } else {
                    // Any method other than those listed is sent as reqStrType[2].
                    genQuery(2);
                }

                // If we have an input source and chunking is requested, then process the input stream immediately
                // so that on a connection failure the socket can be discarded and a new connection used for the retry
                 if(is != null && requestHeader.isChunked()){
                     try {
                         if(!marked){  // this is the first time
                             if(is.markSupported()) {
                                 // The mark lets a retry rewind the source to its start; a stream
                                 // without mark support can never be retried.
                                 is.mark(Integer.MAX_VALUE);
                                 marked = true;
                             }
                         }else{
                             // Reached only on the retry pass, after the first attempt marked the
                             // stream.
                             is.reset();
                             marked = false; // we can mark again
                         }

                         outputStream.setHeader(requestHeader);
                         if(is != null){
                             // pipe the stream to the socket
                             Streams.pipe(is, outputStream, 2048, 0, false);
                         }

                         // if we have no failures, we return the output stream
                         streamToBeReturned = outputStream;

                     }catch(IOException ioe){
                         /*
                             We will retry if - its the first time we have seen this exception
                                              - we had already marked the input stream ( so that we can reset it back to this position!)
                                              - if the exception is caused by some connection error
                          */
                         if(retriedOnce){
                             if (isDebug(url)){
                                 SocketPoolManager.log("<HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-1) - exception msg : "+ioe.getMessage());
                             }
                             closeSocket = true;
                             throw ioe;
                         }
                         // not a retry
                         // check if we are allowed to retry
                         if(!marked){
                             if (isDebug(url)){
                                 SocketPoolManager.log("<HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-2) - exception msg : "+ioe.getMessage());
                             }
                             closeSocket = true;
                             throw ioe;
                         }
                         // check if this is a connection failure
                         if (SocketPoolManager.isSocketFailure(ioe,true)){
                             if (isDebug(url)){
                                 SocketPoolManager.log("<HTTPURLCon>.getOutputStream() RETRY conn failure for msg("+ioe.getMessage()+")");
                             }
                             // close the failed socket so that it is not reused
                             flushPool();
                             // we allow retry - we mark this to true
                             retriedOnce = true;
                             continue;
                         }
                         if (isDebug(url)){
                             SocketPoolManager.log("<HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-3) - exception msg : "+ioe.getMessage());
                             ioe.printStackTrace();
                         }
                         closeSocket = true;
                         throw ioe;
                     }
                 }
                outputOpen = true;
                if (isDebug(url)){
                    SocketPoolManager.log("<HttpURLConn> OutputStream opened for sending Request..");
                }
            } finally {
                // If connect did not succeed, clear the buffered output so a failed call leaves no
                // half-open stream.
                if (! connected) {
                    postOutput = null;
                    outputOpen = false;
                }
            }
            // successfully processed input stream and obtained output stream
            break;
        }
        return streamToBeReturned;
   }

    public void setDoOutput(boolean b) {
        super.setDoOutput(b);
    }

    /**
     * Returns the socket to the pool if the connection can be kept alive, otherwise closes it.
     */
    public void disconnect() {
        // Both references are nulled after a release or close, so a second call returns here.
        if (socket == null || socketWrapper == null) {
            //client must have called this method more than once
            return;
        }
        //if not connected yet
        if (!connected) {
            return;
        }
        //Do not return the socket back to the pool
        if (closeSocket) {
            close();
            return;
        }

        String version = null;
        String connectionHeader = null;
        boolean keepAlive = false;

        if (responseHeader != null) {
            connectionHeader = responseHeader.getFieldValue("Connection");

            // A proxy that closed its connection, or a "Connection: close" reply, means the socket
            // cannot be reused.
            if ( (usingProxy() && proxyConClosed) ||
                 (connectionHeader != null && connectionHeader.equalsIgnoreCase("close")) ) {
                if (isDebug(url)){
                    SocketPoolManager.log("<HttpURLConn> Found Close header in response; closing socket " + socket.hashCode());
                }
                close();
                return;
            }
            version = responseHeader.getVersion();
            if (version != null) {
                // HTTP/1.1 keeps the connection by default; HTTP/1.0 only when the server sends
                // Keep-Alive. With no response header or version, keepAlive stays false and the
                // socket is closed.
                if (version.equals("HTTP/1.1")) {
                    keepAlive = true;
                } else if ((version.equals("HTTP/1.0")) &&
                           (connectionHeader != null) &&
                           (connectionHeader.equalsIgnoreCase("Keep-Alive"))) {
                    keepAlive = true;
                } else {
                    keepAlive = false;
                }
            }
        }

        if (!keepAlive) {
            if (isDebug(url)){
                SocketPoolManager.log("<HttpURLConn> Not Keep-Alive; closing socket " + socket.hashCode());
            }
            close();
            return;
        }

        // Drain any remaining response content before the socket is returned to the pool.
        //
        if(getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED && requestHeader.getRequestType() != 3 && getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
            try {
                String drained = new String(Streams.readFully(inputStream));
                if (Debug2.getLevel() > 9) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("*** Releasing connection to pool... Drained input stream.  Remaining content was: [");
                    sb.append(drained);
                    sb.append("]\n");
                    Debug2.log(10, sb.toString());
                }
            } catch (IOException e) {

            }
        }

        // Reset the streams that we've given to the user.
        try {
            inputStream.resetStreams();
        } catch (IOException e) {
            // Ignore, most likely cause is that no streams were opened
        }

        try {
            outputStream.close();
        } catch (IOException e) {
            // Ignore, most likely cause is that no streams were opened
        }

        // put the socket back in the pool
        try {
            // Restore the default read timeout so a timeout set for this request does not carry
            // over to the next user of the socket.
            socketWrapper.setSoTimeout(gTimeout);

            if (usingProxy()) {
                //set the proxy parameters
                addProxyParams();
             }

             if (isDebug(url)){
               SocketPoolManager.log("<HttpURLConn> releasing socket "+ socket.hashCode() );
             }

             //put it into the pool - if the URL is using a proxy then use the proxy host as the
             //host string to put it into the pool
             if (usingProxy() && "http".equalsIgnoreCase(protocol)) {
                 socketPoolMgr.put(proxy.getHostName(), proxy.getPort(),
                          protocol, !usingProxy(), socketWrapper, certKey, context);
             } else {
                 socketPoolMgr.put(host, port, protocol,
                          true, socketWrapper, certKey, context);
             }

         } catch (IOException ioe) {
             // A socket that cannot be reset is closed rather than pooled.
             socketWrapper.close();
         }

        // The socket now belongs to the pool; dropping the references keeps this object from using
        // or closing it again.
        socket = null;
        socketWrapper = null;
        connected = false;
    }

    public void close() {
        if (socket == null) {
            return;
        }
        try {
            int sock = socket.hashCode();
            socket.close();
            if (isDebug(url)){
               SocketPoolManager.log("<HttpURLConn> closed socket  "+ sock );
            }
        } catch (Throwable e) {
        }
        socket = null;
        inputStream = null;
        outputStream = null;
        socketWrapper = null;
        connected = false;
    }

    /**
     * remove the cookie for the matched URL.
     */
    public void removeCookie(URL url) {
        if (cookies == null) {
            return;
        }
        for (int j=0; j<cookies.size(); j++) {
            HttpCookie next = cookies.elementAt(j);
            if (next.match(url)) {
                cookies.removeElementAt(j);
                // Step back after removal so the element that moved into this slot is checked too.
                j--;
            }
        }
    }

    public boolean shouldRetry(Exception e) {
        // Only a reused pooled socket is retried; a failure on a brand-new socket is treated as
        // real.
        if (null != socketWrapper && !socketWrapper.isNew() &&
                SocketPoolManager.isSocketFailure(e, false)) {
            if (isDebug(url)) {
                SocketPoolManager.log("<HttpURLConn> ShouldRetry returing true for msg(" +
                        e.getMessage().toLowerCase() + ")");
            }
            return true;
        }
        return false;
    }

    //close this connection's socket instead of returning it to the pool
      public void flushPool() {
          close();
    }

    /**
     * Update the cookieList with newCookies.
     * The given newCookies will be updated into or removed from the
     * cookies vector.
     *
     * @param cookieList The vector where the cookie collection resides.
     * @param newCookies The new cookies.
     * @param host The domain will be set to a new cookie if it does not have one.
     */
    protected void updateCookieList(Vector<HttpCookie> cookieList, Vector<HttpCookie> newCookies, String host){
        int find;
        HttpCookie next, toMatch = null;

        if (newCookies != null && cookieList != null) {
            for (int i=0; i<newCookies.size(); i++) {
                next = newCookies.elementAt(i);
                // A cookie with no domain is bound to the replying host before matching.
                if (next.domain == null) { // if no domain
                    next.domain = host;
                }
                find = -1;
                for (int j=0; j<cookieList.size(); j++) {
                    toMatch = cookieList.elementAt(j);
                    if (toMatch.match(next)) {
                        find = j;
                        break;
                    }
                }
                // A new cookie that is already expired is dropped, never added.
                if (find == -1) { // not matching, new cookie
                    if (!next.isExpired()) {
                        cookieList.addElement(next);
                    }
                } else {
                    // updateFrom returning false means the new cookie expires the stored one, so
                    // it is removed.
                    if (!toMatch.updateFrom(next)) { // expired, delete matching cookie
                        cookieList.removeElement(toMatch);
                    }
                }
            }
        }
    }

    private static String buildCookieMatch( Vector<HttpCookie> cookies, URL url, String clientId) {
        int j, numMatch;
        StringBuilder sb = new StringBuilder();
        HttpCookie next;
        numMatch = 0;
        for (j=0; j<cookies.size(); j++) {
            next = cookies.elementAt(j);
            // The version prefix is written once, only when the first versioned cookie is met
            // while the buffer is still empty, even if that cookie does not match.
            if (next.version != null && sb.length() == 0) {
                sb.append( "$Version=\"1\"");
            }
            if (next.match(url) &&
                (clientId == null || clientId.equals(next.clientId))) {
                if (  sb.length() != 0){
                    sb.append( "; ");
                }
                sb.append( next.cookieString() );
                numMatch ++;
            }
        }
        // null, not an empty string, when nothing matches, so no Cookie header is set.
        return numMatch == 0 ? null : sb.toString();
    }

    @Override
    public void setRequestMethod(String mtoken) throws ProtocolException {
        // reqStrType[8] is sent with an X-HTTP-Method-Override header and set directly on the
        // method field, bypassing the base class check on method names.
        if(HttpHeader.reqStrType[8].equalsIgnoreCase(mtoken)){
            setRequestProperty("X-HTTP-Method-Override", HttpHeader.reqStrType[8]);
            this.method = HttpHeader.reqStrType[8];
        }else{
            super.setRequestMethod(mtoken);
        }
        int method = HttpHeader.getMethodValue(mtoken);
        switch (method) {
        default:
            break;
        }
    }

    public DigestAuthScheme getDigestScheme() {
        return digestScheme;
    }

    public void setDigestScheme(DigestAuthScheme digestScheme) {
        this.digestScheme = digestScheme;
    }

    public HTTPEntity getEntity() {
        return entity;
    }

    public void setEntity(HTTPEntity entity) {
        this.entity = entity;
    }

    /**
     * Set NTLM Credentials from  the given info
     *
     * @param user
     * @param password
     */

    protected void setNTLMCredentials(String user, String password) {
        ntlmCredentials  = new NTLMCredentials();
        String domain = "";
        //set the workstation
        if (clientWorkStation == null) {
            clientWorkStation = NetUtil.getUniqueIPAddressName();
        }
        //check if domain is given as part of the username
        if (user != null && user.indexOf("\\") > -1) {
            int indexOfSlash = user.indexOf("\\");
            domain = user.substring(0, indexOfSlash);
            user = user.substring(indexOfSlash+1);
        }
        ntlmCredentials.setUsername(user);
        ntlmCredentials.setPassword(password);
        //set the domain
        ntlmCredentials.setDomain(domain);
        //set the workstation
        ntlmCredentials.setWorkstation(clientWorkStation);
    }

    protected void addProxyParams() {
        context.put( "isProxy", "true");
        context.put("host",url.getHost());
        // With no port in the URL, the default port for the protocol is stored.
        context.put("port", (url.getPort() < 0 ) ? defaultPort : url.getPort());
        context.put("proxy",proxy);
        context.put("url", url);
        return;
    }

    protected void clearProxyParams() {
        context.remove( "isProxy");
        context.remove("host");
        context.remove("port");
        context.remove("proxy");
        context.remove("url");
        return;
    }

    /** isDebug.
     *
     * @param url url
     * @return isDebug
     */
    public static boolean isDebug(URL url ) {
        return SocketPoolManager.isDebug(url.getHost());
    }
}
