package com.wm.net;

import com.zallador.client.kerberos.KerberosUtil;
import com.zallador.is.interceptor.HttpInterceptorException;
import com.zallador.is.interceptor.HttpOutboundInterceptorManagerProxy;
import com.wm.data.ValuesEmulator;
import com.wm.net.resources.HttpFormatExceptionBundle;
import com.wm.net.socket.HTTPEntity;
import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.io.Streams;
import com.wm.util.text.UUID;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.ietf.jgss.GSSCredential;

/** Provides an easy way to call HTTP methods for a single connection. 
 * Methods for GET, POST, PUT, PATCH and DELETE are provided including a syntax for posting utf8 encoded strings, byte 
 * arrays and streams.
 * An AuthList can be recorded which allows setting Authentication based on the URL accessed.
 */
public class HttpContext implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;
	
    public static final int NETSVC0001= 1;
    public static final int NETSVC0002= 2;
    public static final int NETSVC0003= 3;
    public static final int NETSVC0004= 4;
    public static final int NETSVC0032= 32;
    public static final int NETSVC0033= 33;
    public static final int NETSVC0034= 34;
    public static final int NETSVC0035= 35;
    public static final int NETSVC0036= 36;
    private static final String FILE_TYPE_PREFIX = "file://";
    /**
     * Holds the last requested or redirected URL; the connection below is replaced on every
     * request and redirect.
     */
    String url        = null;
    URLConnection connection = null;
	Values        connectionContext = new Values();  /* the connection context passed to HttpURLConnection.getHttpURLConnection() 	*/
    Values        headerInfo        = new Values();
    /**
     * Keyed by user name; see getUserCookies.
     */
    Map<String, Vector<HttpCookie>> cookieMap = Collections.synchronizedMap(new HashMap<String, Vector<HttpCookie>>());
    String        httpUser          = null;  // user encoded in http request
    String        httpPass          = null;  // password encoded in http request
    boolean       useCookies        = false; // flag indicating we should keep cookies
    
    /**
     * Per-call overrides, cleared by finishInputStream after every request.
     */
    Values        tempHeaderInfo    = null;
    String        tempHttpUser      = null;
    String        tempHttpPass      = null;
    /**
     * HttpAuth entries matched against the request URL path by checkUrlAuth.
     */
    Vector        authList          = new Vector();
    static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    String        defaultContentType = DEFAULT_CONTENT_TYPE;
    private DigestAuthScheme digestScheme;
    private boolean isDigestAuthentication;
    private boolean isNTLMAuthentication;
	private HTTPEntity entity = new HTTPEntity(null, true);    // Make sure the HTTPEntity is not null. 
	/**
	 * Content type of the last body request, used for the digest header.
	 */
	String        rContentType = null;
    /**
     * Index into HttpHeader.reqStrType; -1 until the first request.
     */
    private int contextHttpMethod = -1;
    boolean       newlyCreatedSession = false;
    
	
	
	public boolean isDigestAuthentication() {
		return isDigestAuthentication;
	}


	public void setDigestAuthentication(boolean isDigestAuthentication) {
		this.isDigestAuthentication = isDigestAuthentication;
	}


	public DigestAuthScheme getDigestScheme() {
		return digestScheme;
	}


	public void setDigestScheme(DigestAuthScheme digestScheme) {
		this.digestScheme = digestScheme;
	}


	/** Create an HttpContext with user/password and cookie usage taken from the system properties
	 */
    public HttpContext()
    { 
    	// Unset properties leave user and password null. Cookies stay off unless the property
    	// reads "true" in any case.
    	httpUser = System.getProperty("watt.net.httpUser");
        httpPass = System.getProperty("watt.net.httpPass");
        String s = System.getProperty("watt.net.useCookies");
        useCookies = Boolean.parseBoolean(s);    
    }

    /** Create an HttpContext with the specified user/password
     * @param user the username to login as
     * @param pass the password for the login
     */
    public HttpContext(String user, String pass)
    { 
        // Explicit credentials override those taken from the system properties.
        this();
        setAuth(user,pass);
    }
    
    /**
     * super.clone copies every field shallowly. The per-call and per-connection state is then
     * replaced, so the clone starts without a connection, URL, request headers, temp credentials
     * or digest entity.
     */
    public HttpContext getClone()
    {
        try
		{
        	HttpContext ctx = (HttpContext) super.clone();
        	
        	// The digest scheme is shared with this context, not copied, so this reset also resets
        	// the scheme the original holds.
        	ctx.digestScheme = this.digestScheme;
			if(ctx.digestScheme!=null){
				ctx.digestScheme.reset();
			}
        	
        	
            ctx.entity =  new HTTPEntity(null,true);
            
        	ctx.url        = null;
            ctx.connection = null;
            ctx.connectionContext  = new Values();
            ctx.headerInfo         = new Values();
	    	Map<String, Vector<HttpCookie>> original = this.cookieMap;
            Map<String, Vector<HttpCookie>> copy = Collections.synchronizedMap( new HashMap<String, Vector<HttpCookie>>());
        
            // Each user's cookie vector is copied, so cookies stored by the clone do not appear in
            // this context. The HttpCookie objects themselves are shared.
            for (Map.Entry<String, Vector<HttpCookie>> entry : original.entrySet()) 
            {
            	String key = entry.getKey();
            	Vector v = new Vector(entry.getValue());  //copy vector
            	copy.put(key, v);
            }
            
            ctx.cookieMap  = copy;
            
            if (this.httpUser!=null) ctx.httpUser = this.httpUser;
            if (this.httpPass!=null) ctx.httpPass = this.httpPass;
            
    	    ctx.useCookies = this.useCookies;
    	    ctx.tempHeaderInfo = null;    
    	    ctx.tempHttpUser   = null;    
    	    ctx.tempHttpPass   = null;
            Vector authList = this.authList;
            // New list, same HttpAuth objects. Adding an entry to either context does not affect
            // the other.
            Vector copyList = new Vector();
            Iterator iterator = authList.iterator();
            
            while (iterator.hasNext())
      	    {
      		  HttpAuth httpAuth = (HttpAuth) iterator.next();
              copyList.add(httpAuth);
      	    }    	    
    	    ctx.authList = copyList;
    	    return ctx;
		} 
        catch (CloneNotSupportedException e)
		{
            JournalLogger.logError(1, 64);
        	return new HttpContext(); // should not happen
		}
    }
    
    public String getURLPath(String url)
    {
        if (url == null)
            return null;
        String path = url;
        // Strip the query string only when the URL contains a protocol
        int i = path.indexOf("//");
        if (i >= 0)
        {
            int k = path.indexOf('?', i + 2);
            if (k > i)
                path = path.substring(0, k);
        }
        return path;
    }
    
    public void addAuth(String user, String pass, String urlString)
    {
        // The URL is unescaped, as checkUrlAuth unescapes the URL it matches. An entry equal to an
        // existing one replaces it in place, so the list keeps its order and holds no duplicates.
        HttpAuth auth = new HttpAuth(user,pass,HttpHeader.unescape(urlString));        
        if (!authList.contains(auth))
            authList.addElement(auth);
        else
        {
            int ndx = authList.indexOf(auth);
            authList.setElementAt(auth, ndx);
        }
    }
    
    public void checkUrlAuth(URL url)
    {
        // Temp credentials already set win over the auth list.
        if (tempHttpUser != null && tempHttpPass != null) // temp auth has already been set
            return;
        if (url == null)
            return;
        if (authList.isEmpty())
            return;

        // Get the path of the url (without query string)
        String toMatch = getURLPath(HttpHeader.unescape(url.toString()));        
        // Every entry is tested, and the last matching one is applied.
        for (int i=0;i<authList.size();i++)
        {
            HttpAuth a = (HttpAuth)authList.elementAt(i);
            if (a.match(toMatch))
            {
                setTempAuth(a.user,a.pass);                
            }
        }
    }
    
    public Vector<HttpCookie> getUserCookies()
    {
        Vector cookies = null;
        // Cookies are kept per user name, and the temp user takes precedence. With no user at all,
        // nothing is returned or stored.
        String userName    = (tempHttpUser!=null) ? tempHttpUser : httpUser;
        if (userName != null)
        	cookies = (Vector)cookieMap.get(userName);
        return cookies;
    }
   
    private void setUserCookies(Vector<HttpCookie> cookies)
    {
        String userName = (tempHttpUser != null) ? tempHttpUser : httpUser;
        if (userName != null)
        	cookieMap.put(userName, cookies);
    }

    /** Set to true to enable browser or server cookies for session tracking
     * @param useCookies Set this to true to enable cookies for a session
     */
    public void setUseCookies(boolean useCookies)
    {
        this.useCookies = useCookies;
    }

    /** Method for finding out if cookies will be use for this session
     * @return boolean identifying if cookies have been enabled for this session
     */
    public boolean isUseCookies()
    {
		return this.useCookies;
    }
    
    /** This sets a temporary auth for the current call
     **/
    public void setTempAuth(String user, String pass)
    {
        tempHttpUser = user;
        tempHttpPass = pass;
    }
    
    /** This sets a temporary header value for the current call
     **/
    public void setTempHdr(Values hdrInfo)
    {
        tempHeaderInfo  = hdrInfo;
    }

	/** Sets the connection context passed to the HttpURLConnection.getHttpURLConnection() factory method.
	 * Keys read here include "isDigestAuthentication", "digestUser", "digestPassword", "NTLM",
	 * "kerberos", "delegation" and "redirURL".
     **/
    public void setConnectionContext(Values connectionContext)
    {
        this.connectionContext = connectionContext;
    }
    
    /**
     * @param user the username to login as
     * @param pass the password for the login
     */
    public void setAuth(String user, String pass)
    {
        httpUser = user;
        httpPass = pass;
    }    
    
    public void setDefaultContentType(String ct)
    {
        defaultContentType = ct;
    }
    
    public void setContextHttpMethod(int contextHttpMethod){
    	
    	this.contextHttpMethod = contextHttpMethod;
    }

    /**
     * @param header name of the HTTP header attribute
     * @param value value of the HTTP header attribute
     */
    public void setRequestHeader(String header, String value)
    {
        headerInfo.put(header,value);
    }

    public HttpHeader getRequestHeader()
    {
        if (connection instanceof HttpURLConnection)
            return ((HttpURLConnection)connection).getRequestHeader();
        else
            return null;
    }

    public HttpHeader getResponseHeader()
    {
        if (connection instanceof HttpURLConnection)
            return ((HttpURLConnection)connection).getResponseHeader();
        else
            return null;
    }

    public String getResponseHeader(String header)
    {
        if (connection == null) return null;
        return connection.getHeaderField(header);
    }

    /** Returns the URL for the current connection
     * @return the URL connection
     */
    public URL getConnectionURL() throws HttpFormatException
    {
    	URL urlValue = null;
    	try
    	{
    		// A null url or a rejected string yields HttpFormatException.
    		urlValue = new URL(url);
    	}
    	catch (MalformedURLException e)
    	{
    		throw new HttpFormatException(
    				HttpFormatExceptionBundle.class, 
	    			HttpFormatExceptionBundle.MALFORMED_URL,
	    			"",
	    			url);
    	}
    	return urlValue;        
    }

    /** Makes a generic GET request to a URL returning an InputStream
     * @param urlString Get a resource from the url.
     * @return The InputStream contains the response from the server
     */
    public InputStream getInputStream(String urlString) throws IOException
    {
        return getInputStream(0,urlString);
    }
    
    /** Makes a request with the given method to a URL returning an InputStream
     * This method supports file urls and plain file paths.
     * @param urlString Get a resource from the url.
     * @return The InputStream contains the response from the server
     **/
    public InputStream getInputStream(int method, String urlString) throws IOException
    {
        if (isFileURL(urlString))
        {
            return new URL(urlString).openStream();
        }
        
        if (urlString.indexOf("://") < 0)
        {
            // The query is cut off and the url field gets a file form, e.g. "C:\dir\a.txt?x=1"
            // opens "C:\dir\a.txt" and records "file:/C|/dir/a.txt".
            int qpos = urlString.indexOf('?');
            if (qpos < 0)
                qpos = urlString.length();
            urlString = urlString.substring(0, qpos);
            url = "file:/" + urlString.replace(':', '|').replace('\\', '/');
            return new FileInputStream(urlString);
        }
        
        if (urlString.startsWith(FILE_TYPE_PREFIX))
        {
            String filePath = urlString.substring(FILE_TYPE_PREFIX.length());
            url = FILE_TYPE_PREFIX + filePath.replace(':', '|').replace('\\', '/');
            return new FileInputStream(filePath);
        }
        
        URL urlValue;
        try
        {
        	// The url field is set before parsing, so after a malformed URL it still holds the
        	// rejected string.
        	url = urlString;
        	urlValue = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
        	throw new HttpFormatException(
        			HttpFormatExceptionBundle.class, 
	        		HttpFormatExceptionBundle.MALFORMED_URL,
	        		"",
	        		urlString);
        }
        return getInputStream(method, urlValue);
    }
    
    private boolean isFileURL(String urlString)
    {
		try {
			URL urlValue = new URL(urlString);
			return "file".equals(urlValue.getProtocol());
		} 
		catch (Exception e) {
			return false;
		}
		
	}
 
    public InputStream getInputStream(URL url) throws IOException
    {
        return getInputStream(0,url);
    }
    
    
    public InputStream getInputStream(int method, URL url) throws IOException
    {
        // contextHttpMethod is set before the connection is created, since setConnectionInfo uses
        // it for the Content-Type default and setHttpAuth for the digest header. Callers here pass
        // 0 for GET, 1 PUT, 2 POST, 3 HEAD, 5 OPTIONS, 6 DELETE, 7 TRACE and 8 PATCH. The casts
        // assume getURLConnection returned this package's HttpURLConnection.
        this.url = (url==null) ? "" : url.toString();
        contextHttpMethod = method;
        connection = getURLConnection();
        ((HttpURLConnection)connection).setRequestMethod(HttpHeader.reqStrType[method].toUpperCase());

        ((HttpURLConnection)connection).setDigestScheme(this.digestScheme);
        
        // Pre-process runs once the connection and its request header exist. Requests without a
        // body pass no data.
        String correlationID = executeOutboundInterceptorPreProcess(null,(url==null) ? "" : url.toString(), HttpHeader.reqStrType[method].toUpperCase());       
        
        return getFinalInputStream(correlationID);

    }
    
     
    /** Makes a  GET request to a URL returning an InputStream
     * @param urlString Get a resource from the url.
     * @return The InputStream contains the response from the server
     **/
    public InputStream get(String urlString) throws IOException
    {
        if (JournalLogger.isLogEnabledDebugPlus(5,
                                                NETSVC0002,
                                                64)) {
            JournalLogger.logDebugPlus(5,
                                       NETSVC0002,
                                       64, urlString);
        }
        InputStream is = getInputStream(0, urlString);
        return is;
    }

    /** Get a resource from the url and an argument
     **/
    public InputStream get(String url, String arg) throws IOException
    {
        // arg must not be null; an empty arg adds no "?".
        return get(url + (arg.length()>0 ? "?" + arg : ""));
    }
    
    /** Send an HTTP options command to the specified url.
     * @param urlString Get a resource from the url.
     * @return The InputStream contains the response from the server
     **/
    public InputStream options(String urlString) throws IOException
    {
        if (JournalLogger.isLogEnabledDebugPlus(5,
                                                NETSVC0035,
                                                64)) {
            JournalLogger.logDebugPlus(5,
                                       NETSVC0035,
                                       64, urlString);
        }
        InputStream is = getInputStream(5,urlString);
        return is;
    }
    
    /** Send an HTTP del command to the specified url.
     * @param urlString Get a resource from the url.
     * @return The InputStream contains the response from the server
     **/
    public InputStream del(String urlString) throws IOException
    {
        if (JournalLogger.isLogEnabledDebugPlus(5,
                                                NETSVC0033,
                                                64)) {
            JournalLogger.logDebugPlus(5,
                                       NETSVC0033,
                                       64, urlString);
        }
        InputStream is = getInputStream(6,urlString);
        return is;
    }

    /** Send an HTTP del command to the specified url.
     * @param url Get a resource from the url.
     * @return The InputStream contains the response from the server
     **/
    public InputStream del(String url, String arg) throws IOException
    {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0033, 64))
        {
			JournalLogger.logDebugPlus(5, NETSVC0033, 64, url);
        }
        return del(url + (arg.length()>0 ? "?" + arg : ""));
    }
    
    /** Send an HTTP delete command to the specified url.
     * @param urlString Get a resource from the url.
     * @return The InputStream contains the response from the server
     **/
    public InputStream del(String urlString, byte[] data, String contentType) throws IOException
    {               
      String uuidStr = null ;
      boolean isDataNotEmpty = data != null && data.length != 0;
  	  setHTTPEntity(data, isDataNotEmpty);
      rContentType =contentType;
      OutputStream outStream = getOutputStream(6,urlString, contentType);  
      uuidStr = executeOutboundInterceptorPreProcess(data,urlString,HttpHeader.reqStrType[6]);
      if(isDataNotEmpty)
      {
    	if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0003, 64))
        {
    		JournalLogger.logDebugPlus(5, NETSVC0003, 64, new String(data));
        }
        outStream.write(data);
      }     
      InputStream is = finishInputStream(getFinalInputStream(uuidStr));
      return is;
    }

    /**
     * Detaches the digest scheme and entity from the connection so the next request does not reuse
     * them. This context keeps a clone of the connection's scheme, which is then reset below
     * together with the entity. A failed clone is only printed.
     */
    public void cleanupDigestAuth()
    {
    	if (connection instanceof HttpURLConnection)
	    {
	    	//Digest Auth --Start
		    	if(((HttpURLConnection)connection).getDigestScheme()!=null){
		    		
		    		try {
		    			this.digestScheme =((HttpURLConnection)connection).getDigestScheme().clone();
						((HttpURLConnection)connection).getDigestScheme().reset();
				    	((HttpURLConnection)connection).setDigestScheme(null);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
		    		    		
		    		
		    	}
		    					
				if(((HttpURLConnection)connection).getEntity()!=null){
					((HttpURLConnection)connection).getEntity().reset();
					((HttpURLConnection)connection).setEntity(null);
				}				
	    	//Digest Auth --End
	    }
    	
		if(digestScheme!=null){
			digestScheme.reset();
		}
		if(entity!=null){
			entity.reset();
			// The entity is dropped here; setHTTPEntity(byte[], boolean) creates a fresh one for
			// the next digest body.
			entity = null;
			
		}
			
		// Removes the entity that setHTTPEntity published for the connection factory.
		if(this.connectionContext!=null)
			this.connectionContext.remove("entity");
		
		isDigestAuthentication = false;
    		
    }
    
    
    /** HEAD method - almost like a GET, but only returns a header and no data.
     */
    public InputStream head(String urlString) throws IOException 
    {
        if (JournalLogger.isLogEnabledDebugPlus(5,
                                                NETSVC0034,
                                                64)) {
            JournalLogger.logDebugPlus(5,
                                       NETSVC0034,
                                       64, urlString);
        }
        InputStream is = getInputStream(3,urlString);
        return is;
    }
    
    /** HEAD method - almost like a GET, but only returns a header and no data.
     */
    public InputStream head(String url, String arg) throws IOException {
        return head(url + (arg.length()>0 ? "?" + arg : ""));
    }

    /** TRACE method - returns the non-modified input.
     */
    public InputStream trace(String url, String arg) throws IOException {
        return trace(url + (arg.length()>0 ? "?" + arg : ""));
    }
    
    /** TRACE method - returns the non-modified input.
     */
    public InputStream trace(String urlString) throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5,
                                                NETSVC0036,
                                                64)) {
            JournalLogger.logDebugPlus(5,
                                       NETSVC0036,
                                       64, urlString);
        }
        InputStream is = getInputStream(7,urlString);
        return is;
    }
    
    /** Send an HTTP post command to the specified url.
     * @param urlString Get a resource from the url.
     * @return The InputStream contains the response from the server
     **/
    public InputStream post(String urlString, String data) throws IOException 
    {
        return post (urlString,data,null);
    }

    /** Send an HTTP post command with string data to the specified url.
     */
    public InputStream post(String urlString, String data, String contentType) throws IOException 
    {
      String uuidStr = null;
      boolean isDataNotEmpty = data != null && data.length() != 0;
   	  setHTTPEntity(data, isDataNotEmpty);
      rContentType =contentType;
      OutputStream outStream = getOutputStream(2, urlString, contentType);
      
      if(isDataNotEmpty){
    	if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0003, 64))
        {
    		JournalLogger.logDebugPlus(5, NETSVC0003, 64, data);
        }
        
        // The interceptor sees the same net-encoded bytes that are written.
        uuidStr = executeOutboundInterceptorPreProcess(EncUtil.getNetBytes(data), urlString, HttpHeader.reqStrType[2]);
        outStream.write(EncUtil.getNetBytes(data));
      }
      else
      {
        uuidStr = executeOutboundInterceptorPreProcess(null,urlString,HttpHeader.reqStrType[2]); 
      }
      return finishInputStream(getFinalInputStream(uuidStr));
    }

    public InputStream post(String urlString, InputStream sourceStream, String contentType) throws IOException 
    {
        return transmitStream(2, urlString, sourceStream, contentType);
    }
    
    /** Send an HTTP post command to the specified url.
     * @param urlString Get a resource from the url.
     * @return The InputStream contains the response from the server
     **/
    public InputStream post(String urlString, byte[] data) throws IOException 
    {
        return post (urlString,data,null);
    }

    /** Send an HTTP post command with byte data to the specified url.
     */
    public InputStream post(String urlString, byte[] data, String contentType) throws IOException 
    {
      String uuidStr = null;
      boolean isDataNotEmpty = data != null && data.length != 0;
      setHTTPEntity(data, isDataNotEmpty);
      
    	
      rContentType = contentType;
      OutputStream outStream = getOutputStream(2, urlString, contentType);
      uuidStr = executeOutboundInterceptorPreProcess(data,urlString,HttpHeader.reqStrType[2]);
      if (isDataNotEmpty)
      {
    	if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0003, 64))
        {
    		JournalLogger.logDebugPlus(5, NETSVC0003, 64, new String(data));
        }
        outStream.write(data);
      }      
      InputStream is = finishInputStream(getFinalInputStream(uuidStr));
      return is;
    }
    
    /** Send an HTTP put command to the specified url.
     * @param urlString Get a resource from the url.
     * @return The InputStream contains the response from the server
     **/
    public InputStream put(String urlString, String data) throws IOException 
    {
    	return put (urlString,data,null);
    }
    /** Send an HTTP put command to the specified url.
     * @param urlString Get a resource from the url.
     * @param data Data to send to the server.
     * @param contentType MIME Content-Type of the data.
     * @return The InputStream contains the response from the server
     */
    public InputStream put(String urlString, String data, String contentType) throws IOException {
    	String uuidStr = null;
        boolean isDataNotEmpty = data != null && data.length() != 0;
        setHTTPEntity(data, isDataNotEmpty);
      	rContentType =contentType;
        OutputStream outStream = getOutputStream(1, urlString, contentType);
        if (data != null && data.length() != 0)
        {
      	if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0032, 64))
          {
      		JournalLogger.logDebugPlus(5, NETSVC0032, 64, data);
          }
          uuidStr = executeOutboundInterceptorPreProcess(EncUtil.getNetBytes(data),urlString,HttpHeader.reqStrType[1]);
          outStream.write(EncUtil.getNetBytes(data));
        }
        else
        {
            uuidStr = executeOutboundInterceptorPreProcess(null,urlString,HttpHeader.reqStrType[1]);            
        }
        InputStream is = finishInputStream(getFinalInputStream(uuidStr));
        return is;
    }
    /** Send an HTTP put command to the specified url.
     * @param urlString Get a resource from the url.
     * @param sourceStream Data to send to the server.
     * @param contentType MIME Content-Type of the data.
     * @return The InputStream contains the response from the server
     */
    public InputStream put(String urlString, InputStream sourceStream, String contentType) throws IOException {
    	
    	return transmitStream(1, urlString, sourceStream, contentType);
    }
    
    /**
     * A stream can be read only once, so the digest entity is marked non-repeatable. With
     * interceptors enabled the whole body is buffered first: the interceptor gets the bytes and
     * the connection gets a copy to send. Without them the caller's stream goes straight to the
     * connection and no correlation id is created.
     */
    private InputStream transmitStream(int method, String urlString, InputStream sourceStream, String contentType) throws IOException
	{
		String uuidStr = null;
		byte[] arr = null;
		rContentType = contentType;
		if(entity!=null) entity.setRepetable(false);
		InputStream ins = null;

		if (isInterceptorEnabled())
		{
            if(sourceStream instanceof HttpInputStream){
                arr = ((HttpInputStream)sourceStream).cloneStream(-1L);
                ins = ((HttpInputStream)sourceStream).getClonedStream(-1L);
            }else{
    			arr = getClonedBytes(sourceStream);
    			ins = new BufferedInputStream(new ByteArrayInputStream(arr));
            }
            getOutputStream(method, urlString, contentType, ins);
			uuidStr = executeOutboundInterceptorPreProcess(arr, urlString, HttpHeader.reqStrType[method]);
		}
		else
		{
			getOutputStream(method, urlString, contentType, sourceStream);
		}
		InputStream is = finishInputStream(getFinalInputStream(uuidStr));
		return is;
	}
    
    
    
    /**
     * Converts with EncUtil.getNetBytes, the same conversion used when the string is written, so
     * the digest entity matches the bytes sent.
     */
    private void setHTTPEntity(String data, boolean isDataNotEmpty){
    	isDigestAuthentication = connectionContext.getBoolean("isDigestAuthentication");
 
    	
   	    if(isDataNotEmpty && isDigestAuthentication){
   		 setHTTPEntity(EncUtil.getNetBytes(data), isDataNotEmpty);
   	    }
   	
    }

    
	public InputStream delete(String urlString, InputStream sourceStream, String contentType) throws IOException
	{
		return transmitStream(6, urlString, sourceStream, contentType);
	}
    
	/** Send an HTTP Delete command to the specified url.
	 **/
    public InputStream delete(String urlString, String data, String contentType) throws IOException {
    	String uuidStr = null;
        boolean isDataNotEmpty = data != null && data.length() != 0;
        setHTTPEntity(data, isDataNotEmpty);
      	rContentType =contentType;
        OutputStream outStream = getOutputStream(6, urlString, contentType);
        if(isDataNotEmpty)
        {
      	if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0003, 64))
          {
      		JournalLogger.logDebugPlus(5, NETSVC0003, 64, data);
          }          
          uuidStr = executeOutboundInterceptorPreProcess(EncUtil.getNetBytes(data), urlString, HttpHeader.reqStrType[6]);
          outStream.write(EncUtil.getNetBytes(data));
        }
        else
        {            
            uuidStr = executeOutboundInterceptorPreProcess(null,urlString,HttpHeader.reqStrType[6]);
        }
        return finishInputStream(getFinalInputStream(uuidStr));
    }

	/** Send an HTTP Delete command to the specified url.
	 **/
    public InputStream delete(String urlString, byte[] data, String contentType) throws IOException
    {
    	return del(urlString, data, contentType);
    }
    
    /** Send an HTTP put command to the specified url.
     * @param urlString Get a resource from the url.
     * @param data Data to send to the server.
     * @return The InputStream contains the response from the server
     */
    public InputStream put(String urlString, byte[] data) throws IOException {
    	return put (urlString,data,null);
    }

    public InputStream put(String urlString, byte[] data, String contentType) throws IOException {
    	String uuidStr = null;
    	boolean isDataNotEmpty = data != null && data.length != 0;
    	setHTTPEntity(data, isDataNotEmpty);
      	rContentType =contentType;
        OutputStream outStream = getOutputStream(1, urlString, contentType);
        uuidStr = executeOutboundInterceptorPreProcess(data, urlString, HttpHeader.reqStrType[1]);
        if (data != null && data.length != 0)
        {
      	if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0032, 64))
          {
      		JournalLogger.logDebugPlus(5, NETSVC0032, 64, new String(data));
          }
          
          outStream.write(data);
        }      
        InputStream is = finishInputStream(getFinalInputStream(uuidStr));
        return is;
    }
    
    /**
     * Only a non-empty body under digest authentication gets an entity; otherwise the entity and
     * connectionContext are left as they were. This must run before getOutputStream, because
     * creating the connection reads connectionContext and setHttpAuth hands the entity to the
     * digest scheme.
     */
    private void setHTTPEntity(byte[] data, boolean isDataNotEmpty){
    	isDigestAuthentication = connectionContext.getBoolean("isDigestAuthentication");
   	    if(isDataNotEmpty && isDigestAuthentication){
   		   
   		 if(entity==null){
   			 entity = new HTTPEntity(data, true);
   		 }else{
   			 entity.setBody(data);
   		 }
   			
			 
			if(digestScheme!=null){
				digestScheme.setEntity(this.entity);
			}
				
			// The connection factory receives connectionContext, so this is how the body reaches
			// it. cleanupDigestAuth removes it again.
			this.connectionContext.putNode("entity", this.entity);
   	    }
   	
    }
    
    /** Send an HTTP patch command to the specified url.
    * @param urlString Get a resource from the url.
    * @param data Data to send to the server.
    * @return The InputStream contains the response from the server
    */
    
    public InputStream patch(String urlString, String data) throws IOException {
    	return patch (urlString,data,null);
    }

    public InputStream patch(String urlString, String data, String contentType) throws IOException {    	
        byte [] bytes = (null != data) ? EncUtil.getNetBytes(data) : new byte[0];
    	return processPatchRequest(urlString, bytes, data, contentType);    
    }
        
    /** Send an HTTP patch command to the specified url.
    * @param urlString Get a resource from the url.
    * @param sourceStream Data to send to the server.
    * @return The InputStream contains the response from the server
    */
    
    public InputStream patch(String urlString, InputStream sourceStream, String contentType) throws IOException {
    	
    	return transmitStream(8, urlString, sourceStream, contentType);
    }
    
    
    /** Send an HTTP patch command to the specified url.
     * @param urlString Get a resource from the url.
     * @param data Data to send to the server.
     * @return The InputStream contains the response from the server
     */
       public InputStream patch(String urlString, byte[] data) throws IOException {
       	return patch (urlString,data,null);
       }

       public InputStream patch(String urlString, byte[] data, String contentType) throws IOException {
           return processPatchRequest(urlString, data, null, contentType);
       }

       /**
        * PATCH always writes a body, an empty array when there is none, and logs it either way.
        * When the original string is given, it is logged instead of decoding the bytes again.
        */
       private InputStream processPatchRequest(String urlString, byte[] data, String dataString, String contentType) throws IOException {
           String uuidStr = null;
           boolean isDataNotEmpty = data != null && data.length != 0;
          
           // Need to set HTTPEntity for digest auth workflow
           setHTTPEntity(data, isDataNotEmpty);
     
           rContentType =contentType; 
           if(!isDataNotEmpty) data = new byte[0];
           OutputStream outStream = getOutputStream(8, urlString, contentType);
           if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0032, 64))
             {
                 JournalLogger.logDebugPlus(5, NETSVC0032, 64, (null != dataString) ? dataString : new String(data));
             }
             uuidStr = executeOutboundInterceptorPreProcess( data, urlString, HttpHeader.reqStrType[8]);
             outStream.write(data);
           InputStream is = finishInputStream(getFinalInputStream(uuidStr));
           return is;
       }

    public String getURL()
    {
        // Prefers the live connection's URL, which after a redirect can differ from the requested
        // one.
        if (connection != null)
        {
            return connection.getURL().toString();            
        }
        else if (url!=null) 
        {
            return url;
        }
        return null;
    }

    public String getBaseURL()
    {
        // Falls back to getURL when the connection has no base URL.
        if (connection instanceof HttpURLConnection)
        {
            String baseUrl = (((HttpURLConnection)connection).getBaseURL());
            if(baseUrl!=null) return baseUrl;
        }
        
        return getURL();        
    }    
    
    public String getRedirURL()
    {
        String redirURL = null;
        if (connectionContext != null)
        {
            // Read from connectionContext under "redirURL"; null when absent.
            redirURL = (String)connectionContext.get("redirURL");
        }
            
        return redirURL;
    }
    
    public Hashtable getHeaderInfo()
    {
        // Returns null before any connection. Header names are lowercased, a repeated name keeps
        // the last value, and the loop ends at the first index whose key is null.
        if (connection == null) return null;
        Hashtable h = new Hashtable();
        int i=0;
        for (;;i++)
        {
            String n = connection.getHeaderFieldKey(i);
            if (n == null) return h;
            n = n.toLowerCase();
            String v = connection.getHeaderField(i);
            h.put(n,v);
        }
    }
    
    public Vector getCookieInfo()
    {
        if (connection instanceof HttpURLConnection)
        {
            return ((HttpURLConnection)connection).getCookies();
        }
        return null;
    }
    
    /**
     * Picks one scheme, and the first match wins: Kerberos with delegation, then a "kerberos"
     * node, then digest, then Basic or Bearer unless "NTLM" is present. The flags are re-read from
     * connectionContext on every call, so a context set by setConnectionContext takes effect on
     * the next request.
     */
    public void setHttpAuth(URLConnection c, String user, String password)
    {
    	//Digest Auth --Start
    	    	isDigestAuthentication = connectionContext.getBoolean("isDigestAuthentication");
    	isNTLMAuthentication = connectionContext.get("NTLM")!=null;
    	  Values kerberos =  ValuesEmulator.getValues(connectionContext, "kerberos");
    	  // The delegation branch reads its settings from the "kerberos" node and expects it to be
    	  // present.
    	  if(connectionContext.getString("delegation")!=null && connectionContext.getString("delegation").equalsIgnoreCase("kerberos")){
    		  byte[] ticket = null;
    		  GSSCredential delegatedGSSCredential = (GSSCredential)ValuesEmulator.get(connectionContext, "delegatedGSSCredential");  
    		  String spn =kerberos.getNonEmptyString("servicePrincipal");
    		  String spnForm =kerberos.getNonEmptyString("servicePrincipalForm");
    		  String jaasContext =kerberos.getNonEmptyString("jaasContext");
    		  boolean requestDelegatableToken = kerberos.getBoolean("requestDelegatableToken");
    		  try {
  	    		ticket =KerberosUtil.getKerberosToken(delegatedGSSCredential,spn,spnForm, kerberos,requestDelegatableToken,jaasContext);
  	        	
  	    		} catch (Exception e) {
  	    			// A failed token lookup leaves the request without an Authorization header
  	    			// rather than failing it.
  	    			e.printStackTrace();
  	    		}
  	    	    if(ticket!=null){
  	    		setAuthorizationHeader(c, ticket);
  	           }
    	  }else if(kerberos!=null ){
    		  byte[] ticket = null;
    		  try {
      	    		ticket =KerberosUtil.retrieveServiceTicket(kerberos);
      	    		} catch (Exception e) {
      	    			e.printStackTrace();
      	    		}
      	    	    if(ticket!=null){
      	    		setAuthorizationHeader(c, ticket);
      	           }   		  
    	  }else if(isDigestAuthentication){    		  
    		    if(digestScheme!=null){
					try {
						digestScheme.setUrl(this.getConnectionURL());
						digestScheme.setUser(connectionContext.getString("digestUser"));
						digestScheme.setPassword(connectionContext.getString("digestPassword"));
						digestScheme.setEntity(entity);
						// contextHttpMethod indexes HttpHeader.reqStrType and must already be set
						// by the request method. Any exception in this block, including a bad
						// index, is swallowed, and no Authorization header is sent.
						digestScheme.setHttpMethod(HttpHeader.reqStrType[this.contextHttpMethod].toUpperCase());
						
						// The content type passed to the last body request wins over the default,
						// e.g. "application/json" instead of "application/x-www-form-urlencoded".
						if(this.rContentType!=null){
							digestScheme.setContentType(this.rContentType);
						}else{
							digestScheme.setContentType(this.defaultContentType);
						}

						c.setRequestProperty("Authorization", digestScheme.getAuthHeader(null));
					} catch (Exception e) {
						
					}
						
    		    }
    	  }else if(!isNTLMAuthentication){
    	    	 // A null or empty user sends no Basic or Bearer header.
    	    	 if(user != null && user.length() > 0){
    	    		 // A user named "bearer", in any case, turns the password into a token:
    	    		 // "Bearer <password>". Otherwise Basic is used, e.g. user "a" and password
    	    		 // "b" encode "a:b" to "YTpi".
    	    		 if(user.equalsIgnoreCase("bearer")){    	    		 	 
    	    			 c.setRequestProperty("Authorization", Strings.cat("Bearer"," ",password ));    	    			 
    	 			}else{    	 				
    	 				c.setRequestProperty("Authorization", "Basic " + Base64.encode(user+":"+password, false));
    	 			}
    	         }
		}
       
    	//Digest Auth --End
    }
    
    private void setAuthorizationHeader(URLConnection c, byte[] ticket) 
    {
        // Produces "Negotiate <base64 token>". Only the header name is logged, never the token.
        byte[] encoded = Base64.encode(ticket, false);
        StringBuilder sb = new StringBuilder();
        sb.append("Negotiate").append(' ').append(new String(encoded));
        //Set Authorization Header
       c.setRequestProperty("Authorization", sb.toString());
		 JournalLogger.log(63,
		             12,
		             5,
		             "Authorization");
    }
    
    /**
     * Reads the whole stream into memory and consumes it. A null stream gives null.
     */
    static byte[] getClonedBytes(InputStream in) throws IOException{
		byte[] clonedBytes = null;
		
		if (in!=null){
			clonedBytes = Streams.readFully(in);
			InputStream dataBytes = new BufferedInputStream(new ByteArrayInputStream(clonedBytes));
		}
		
		return clonedBytes;
	}
    
    public void setConnectionInfo(URLConnection c)
    {
        // Temp credentials, when set, replace the context's own for this request only.
        if (tempHttpUser != null)
        {
            setHttpAuth(c, tempHttpUser, tempHttpPass);
            if (connection instanceof HttpURLConnection)
            {
                ((HttpURLConnection)connection).setUserName(tempHttpUser);               
                if (isNTLMAuthentication) {
                	  ((HttpURLConnection)connection).setNTLMCredentials(tempHttpUser, tempHttpPass);
                }
            } 
            
        }
        else
        {
            setHttpAuth(c, httpUser, httpPass);             
            if (connection instanceof HttpURLConnection)
            {
                ((HttpURLConnection)connection).setUserName(httpUser);               
            }
            if (isNTLMAuthentication) {
          	  ((HttpURLConnection)connection).setNTLMCredentials(httpUser, httpPass);
            }
           
        }
        // Non-GET requests get the default content type
        if (contextHttpMethod != 0 && defaultContentType != null)
            c.setRequestProperty ("Content-Type", defaultContentType);
        // A later setRequestProperty replaces an earlier value. Per-call headers therefore
        // override persistent headers, which override the default Content-Type.
        addRequestHeaderInfo(c, headerInfo);
        addRequestHeaderInfo(c, tempHeaderInfo);
        if (useCookies && (connection instanceof HttpURLConnection)) 
        {
            ((HttpURLConnection)connection).setCookies(getUserCookies());
        }
    }
    private InputStream finishInputStream(InputStream is)
    {
        // Temp credentials and headers apply to one request; clearing them here keeps them out of
        // the next call.
        tempHttpUser = null;
        tempHttpPass = null;
        tempHeaderInfo = null;
        return is;
    }
    private void addRequestHeaderInfo(URLConnection c, Values hash)
    {
        if (hash ==null) return;
        Enumeration e = hash.keys();
        while (e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            String value = (String)hash.get(key);
            c.setRequestProperty (key, value);
        }
    }

    /** Open an OutputStream to a destination url
     * @param urlString the destination for the request
     * @param contentType a string defining the contenttype to be posted
     * @return OutputStream where data can be written to the url server
     * @throws IOException
     */
    public OutputStream getOutputStream(int method, String urlString, String contentType) throws IOException
    {
        return getOutputStream(method, urlString, contentType, null);
    }
    
    private OutputStream getOutputStream(int method, String urlString, String contentType, InputStream is) throws IOException
    {
    	// Set first so setConnectionInfo sees this request's method. The url field is assigned
    	// before validation and keeps the rejected string on failure.
    	contextHttpMethod = method;
        try
        {
        	url = urlString;
        	new URL(urlString);
        }
        catch (MalformedURLException e)
        {
        	throw new HttpFormatException(
	    			HttpFormatExceptionBundle.class, 
                    HttpFormatExceptionBundle.MALFORMED_URL,
                    "",
                    urlString);
        }
        connection = getURLConnection();
        connection.setDoOutput(true);
        ((HttpURLConnection)connection).setRequestMethod(HttpHeader.reqStrType[method].toUpperCase());
        // Set after getURLConnection, so an explicit content type overrides the default and any
        // Content-Type in the header maps.
        if(contentType!=null)
        	connection.setRequestProperty("Content-Type",contentType);
        if (connection instanceof HttpURLConnection)
        {
            return ((HttpURLConnection)connection).getOutputStream(is);            
        }
        return connection.getOutputStream();
    }
    
    /**
     * Follows redirects. Each RedirectException replaces the connection with one built for the
     * redirect target, and the loop reads again for as many hops as the server sends. The
     * interceptor post-process runs once per call, after the final hop or on the first
     * IOException. It uses the correlation id the pre-process returned, which is null when
     * interceptors are off.
     */
    public InputStream getFinalInputStream(String uuidStr) throws IOException
    {
        InputStream is = null;
    	boolean redir;
        do
        {
        	redir = false;
        	try 
        	{
        		is = connection.getInputStream();
        		if (connection instanceof HttpURLConnection)
				{
        			Vector /*HttpCookie*/ currentCookies  = ((HttpURLConnection)connection).getCookies();
        			if((currentCookies!=null) && (!currentCookies.isEmpty()))
        			{
        				// Cookies are stored under the current user name only when the response
        				// carried some, so an empty response keeps the ones already held.
        				setUserCookies(currentCookies);
        			}
				}
        	} 
        	catch (RedirectException r)
        	{
        		redir = true;
        		// The url field follows the redirect because redirectURLConnection builds the next
        		// connection from getConnectionURL(). A null target becomes "", which then fails
        		// there as a malformed URL.
        		url         = (r.url==null) ? "" : r.url.toString();
        		setUserCookies(r.cookies);
        		connection = redirectURLConnection(r.requestHeader);
        	}
        	catch (IOException ioe)
        	{
        		// Post-process is told about the failure with a null stream before the original
        		// exception is rethrown.
        		executeOutboundInterceptorPostProcess(null, uuidStr);  
        		throw ioe;
        	}
        } while (redir);
        
        executeOutboundInterceptorPostProcess(is, uuidStr);
        
        return finishInputStream(is);
    }

    /** Initialize the UrlConnection to be used by this HttpContext.
     * @return the URLConnection that has been initialized for use.
     **/
    protected URLConnection getURLConnection() throws IOException
    {
        // checkUrlAuth runs before the connection is built, so a URL-matched credential is in
        // place when setConnectionInfo applies auth.
        URL urlValue = new URL(url);
        checkUrlAuth(urlValue);
        connection = HttpURLConnection.getHttpURLConnection(urlValue, connectionContext);
        setConnectionInfo(connection);
        return connection;
    }
    
    public void disconnect()
    {
        // Persistent request headers are dropped too. The connection field is cleared only for
        // this package's HttpURLConnection.
        if (connection instanceof HttpURLConnection)
        {            
            ((HttpURLConnection)connection).disconnect();            
            connection = null;
        }
        headerInfo = new Values(); 
    }
    
    public void close()
    {
        // Like disconnect, but closes. Interceptor failures call this.
        if (connection instanceof HttpURLConnection)
        {            
            ((HttpURLConnection)connection).close();            
            connection = null;
        }
        headerInfo = new Values(); 
    }

    // Call preProcess interceptor and set up to call postProcess interceptor
    public String executeOutboundInterceptorPreProcess(byte [] data, String requestURL, String method) throws IOException
    {
    	// A fresh UUID ties this pre-process call to the matching post-process call; it stays null
    	// when interceptors are off. An interceptor rejection closes the connection and surfaces
    	// as an IOException carrying the interceptor's code and message.
    	String uuidStr = null;
    	if (isInterceptorEnabled())
    	{	
	    	Map<String, String> headers = null;
	    	String httpVersion = null;
	        if (connection instanceof HttpURLConnection)
            {
                HttpHeader reqHeaders = ((HttpURLConnection)connection).getRequestHeader();
                httpVersion = reqHeaders.getVersion();
                headers = reqHeaders.getFieldsMap();
            }
            uuidStr =UUID.generate();
	        try {
                HttpOutboundInterceptorManagerProxy.getInstance().getOutboundInterceptorManager().preProcess(requestURL, method, httpVersion, headers, data, uuidStr);
            } catch (HttpInterceptorException e) {
                close();
                throw new IOException("Request encountered HttpInterceptorException - "+e.getCode() + ":"+e.getMessage());
            }
    	}
    	return uuidStr;
    }
    
    // Call postProcess interceptor
    public void executeOutboundInterceptorPostProcess(InputStream is, String uuidStr) throws IOException
    {
    	
    	// Without a response header the interceptor sees code 0 and a null message and headers.
    	// The body is handed over as a cloned stream read fully into memory.
    	if (isInterceptorEnabled())
    	{
	    	Map<String, String> headers = null;
	    	InputStream inStream = null;
	    	HttpHeader respHeaders = null;
	    	int responseCode = 0;
	    	String responseMsg = null;
	        if (connection instanceof HttpURLConnection)
            {
	            respHeaders = ((HttpURLConnection)connection).getResponseHeader();
	            if (respHeaders != null)
	            {
	                headers = respHeaders.getFieldsMap();
	                responseCode = respHeaders.getResponseCode();
	                responseMsg = respHeaders.getResponseMessage();
	            }
            }
	        
	        try
            {
	            if(is!=null){	
	    			if(is instanceof HttpInputStream){	
	    				inStream = ((HttpInputStream)is).getClonedStream(-1L);
	    			}else{
	    				HttpInputStream in = new HttpInputStream(is, respHeaders);
	    				inStream = in.getClonedStream(-1L);
	    			}
		        }
                HttpOutboundInterceptorManagerProxy.getInstance().getOutboundInterceptorManager().postProcess(responseCode, responseMsg, headers, getClonedBytes(inStream), uuidStr);
            }
            catch(IOException e){
                // Close the connection on failure
                close();
                throw e;
            }
            
            
    	}
    }
    
    public static boolean isInterceptorEnabled()
    {
    	// Checked on every call, so pre-process and post-process each decide independently.
    	return (HttpOutboundInterceptorManagerProxy.getInstance() != null
    			&& HttpOutboundInterceptorManagerProxy.getInstance().getOutboundInterceptorManager() != null
    			&& HttpOutboundInterceptorManagerProxy.getInstance().getOutboundInterceptorManager().isEnabled());
    }
    
    private URLConnection redirectURLConnection(HttpHeader requestHeader) throws IOException
    {
        // The one-argument factory is used here, not the one taking connectionContext. For this
        // package's HttpURLConnection the previous request header is reused, so auth and custom
        // headers carry over without setConnectionInfo. Other connections get the full
        // setConnectionInfo.
        connection = HttpURLConnection.getHttpURLConnection(getConnectionURL());        
        if (! (connection instanceof HttpURLConnection))
        {
            // Not an HTTP connection: apply the connection info directly
            setConnectionInfo(connection);
            return connection;        
        }

        // set the request header from the previous request
        // process
        ((HttpURLConnection)connection).setRequestHeader(requestHeader);
       
        if (useCookies)
        {
            ((HttpURLConnection)connection).setCookies(getUserCookies());
        }

        return connection;
    }

    /**
     * Test whether or not the web session is newly created.
     */ 
    public boolean isNewlyCreatedSession() {
        return newlyCreatedSession;
    }

    /**
     * Set to true to indicate newly create web session.
     */
    public void setNewlyCreatedSession(boolean newlyCreatedSession) {
        this.newlyCreatedSession = newlyCreatedSession;
    }
}
