package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.net.NetURLConnection;
import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustManager;
import com.wm.util.Streams;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * A client class which makes JSON RPC calls to an integration server.
 */
public class JSONClient extends Context {

	/**
	 * Creates a JSONClient with the connection type set to 3.
	 */
	public JSONClient() {
		super(3);
	}
	
	//UTF-8 is default encoding for data payloads. This can be modified by users.
	private String encoding = "UTF-8";
	
	/**
	 * Sets the character encoding to use for the JSON string data. Defaults to UTF-8 if not called.
	 * <p>Note: This method must be invoked before any subsequent invocations.
	 * 
	 * @param jsonEncoding
	 *            the character encoding to use for the JSON string data.
	 */
	public void setEncoding(IDataJSONCoder.JSON_ENCODING jsonEncoding) {
		
		this.encoding = jsonEncoding.toString();
	}
	
	/**
	 * Gets the character encoding this class will use for JSON string data.
	 * 
	 * @return the current JSON encoding.
	 */
	public IDataJSONCoder.JSON_ENCODING getEncoding() {
		
		return IDataJSONCoder.JSON_ENCODING.fromString(this.encoding);
	}
	
	
	/** 
	 * Invokes an integration server service. 
	 * 
	 * @param ifc any package/folder to search if a node does not contain an interface component
	 * @param svc the service to invoke
	 * @param jsonData JSON document containing any input parameters to the service
	 * @return JSON Document containing any output parameters from the service or null if there are none
	 * @throws ServiceException thrown if an error occurs during the invocation of the service.
	 */
	public String invoke(String ifc, String svc, String jsonData) throws ServiceException {
		
		// The response body is decoded only when non-empty, so result stays null for an empty
		// reply; checkError and the token extraction below both accept null.
		String result = null;		
		checkConnection();
						
		// A null payload is sent as an empty object so the token insertion below always finds an
		// opening brace.
		if(jsonData == null){
			jsonData = "{}";
		}
	    
	    if(null != csrfToken) {
          	// The token goes in after the first brace; insertJsonNVPair throws
          	// IllegalArgumentException if the payload has no brace at all.
          	jsonData = insertJsonNVPair(jsonData, "secureCSRFToken", csrfToken);
        }
	    
		// set up the invoke
		URLConnection uc = null;
		// The thread's current key and chain are saved here and passed to cleanupInvoke in the
		// finally block, so the credentials set on each attempt do not leak past this call.
		ISKeyAndCert  savedCredentials = TrustManager.getKeyAndChain();
		boolean retry = false;
		int bindFailures = 0;
		InputStream ipStream = null;
		OutputStream opStream = null;
		boolean releaseConn = true;
		boolean retriedSockFailure=false;
		
		// The loop repeats only on a BindException (up to 3 attempts) or on one socket failure
		// that the connection reports as retryable.
		do {
		    retry = false;
		    
		    try {

		        TrustManager.setKeyAndChain(gSSLCredentials);
			
		        // initialize connection and output stream
		        uc = getURLConnection(ifc, svc); // connection set up;

		        setCommonRequestHeaders(uc, "application/json");
		        
		        opStream = uc.getOutputStream();
		        // The payload is encoded with the same charset used to decode the response, so
		        // setEncoding must be called before invoking.
		        opStream.write(jsonData.getBytes(encoding));
		        opStream.flush();
		    
		        ipStream = uc.getInputStream();		        
		        // If the port actually used does not appear in the server string, the server is
		        // replaced with the connection's host and port so later calls target the same
		        // endpoint.
		        if (server.indexOf(Integer.toString(uc.getURL().getPort())) == -1) {
		            server = uc.getURL().getAuthority();
		        }
		        // collect results
		        String respMessage = ((NetURLConnection)uc).getResponseMessage();
		        if (respMessage.indexOf("Unsupported RPC") >= 0)
		        {
		            // Connections that end in an error are not returned for reuse; releaseConn is
		            // cleared before each throw and before each retry.
		            releaseConn = false;
		            throw new AccessException(respMessage);
		        }
			
		        byte[] resultBytes = Streams.readFully(ipStream);					    
		        if(resultBytes.length > 0)
		        {
		        	result = new String(resultBytes, encoding);
		        }

		        // In a clustered environment an empty reply is treated as an unreachable server
		        // instead of a null result.
		        if (result == null && isClusteredEnv())
		        {
		            releaseConn = false;
		            throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "");
		        }

		        // see if we have any SetCookieRequest headers
		        saveResponseCookies((NetURLConnection)uc);

		    } catch (java.io.FileNotFoundException e) {
		        //Provide a better diagnostic for the end user					
		        throw newServiceException (ServiceExceptionBundle.SVC_SESSION_EXPIRED, "", e);
		    } catch (java.net.BindException be) {
		        releaseConn = false;
		        retry = true;
		        // After the third bind failure the exception escapes; the loop condition also
		        // stops at 3, so both limits must change together.
		        if (++bindFailures >= 3) { // that's enough.lets go.
		            throw new ServiceException(be);
		        }
		    } catch (java.net.ConnectException ce) {
		        releaseConn = false;
		        throw new ServiceException(ce);
			
		    } catch (java.net.UnknownHostException uhe) {
		        handleAccessErrors(uhe);
			
		        ServiceException ex = new ServiceException(uhe);
		        // Use this exception's message from the original exception, overwriting the local error code
		        ex.message = uhe.toString();
		        releaseConn = false;
		        throw ex;
		    } catch (java.io.IOException ioe) {
		        handleAccessErrors(ioe);
			
		        // retriedSockFailure limits this path to one retry per call, after the pool is
		        // flushed so the retry does not reuse a stale socket.
		        if( !retriedSockFailure && uc instanceof com.wm.net.HttpURLConnection && 
		                ((com.wm.net.HttpURLConnection)uc).shouldRetry(ioe)){
		        	// flush the pooled connections before retrying
		        	retriedSockFailure=true; //only retry once
					((com.wm.net.HttpURLConnection) uc).flushPool();
					releaseConn = false;
					retry=true;
				}else{
		            releaseConn = false;
		            throw new ServiceException(ioe);
				}
		    } catch (RuntimeException re) {
		        releaseConn = false;
		        if (isClusteredEnv() && isPipeBroken(ifc, svc)) 
		            throw newServiceException (ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "", re);
		            // Only the clustered broken-pipe case is rewrapped; every other runtime
		            // exception is rethrown unchanged.
		            throw re; 
			
		    } catch (Throwable t) {
			    // Any other Throwable, including a ServiceException raised above, ends the call and
			    // is reported to the caller as a ServiceException.
			    releaseConn = false;
			    throw newServiceException(t);
		    } finally {
		        cleanupInvoke(uc, savedCredentials, releaseConn);		
		    }
		}
		while (retry && (bindFailures < 3));
		setNeedPing(false);

		// An error document in the response is turned into a ServiceException here, before the
		// token is stripped from it.
		checkError(result);
		if(result != null)
		{
			StringBuilder sb = new StringBuilder(result);
			// The returned token is stored for the next request and removed from the result, so
			// callers do not see it in the output.
			String pair[] = extractJsonNVPair(sb, "$secureCSRFToken");
			if(pair != null && pair.length == 2)
			{
				csrfToken = pair[1];
			}
			result = sb.toString();
		}
		
		return result;
	}
	
	/**
	 * Invokes an integration server service in a separate thread. 
	 * 
	 * @param svcName qualified service name to invoke
	 * @param jsonData JSON document containing any input parameters to the service
	 * @return InvokeThread (extends Thread) allowing caller to track the thread's progress
	 */
	public InvokeThread invokeThreaded(NSName svcName, String jsonData) {
		
		InvokeThread it = new InvokeThread(this, svcName.getInterfaceName().toString(), svcName.getNodeName().toString(), jsonData);
		it.start();
		return it;
	}
	
	/** 
	 * Invokes an integration server service in a separate thread.
	 * 
	 * @param ifc any package/folder to search if a node does not contain an interface component
	 * @param svc the service to invoke
	 * @param jsonData JSON document containing any input parameters to the service
	 * @return InvokeThread (extends Thread) allowing caller to track the thread's progress
	 */
	public InvokeThread invokeThreaded(String ifc, String svc, String jsonData) {

		InvokeThread it = new InvokeThread(this, ifc, svc, jsonData);
		it.start();
		return it;
	}

	/**
	 * Inserts a name-value pair after the first open curly brace, and returns the
	 * new JSON string.
	 * 
	 * @param origJson
	 *            the original JSON string
	 * @param name
	 *            the name to insert into the JSON string
	 * @param value
	 *            the value to insert into the JSON string
	 * @return the new JSON string
	 */
	protected String insertJsonNVPair(String origJson, String name, String value) {
		
		int idx = origJson.indexOf('{');
		
		if(idx == -1) {
			throw new IllegalArgumentException("Supplied string is not valid JSON. Does not contain a \"{\" character.");
		}
	
		String start = origJson.substring(0, idx + 1);
		String end = origJson.substring(idx + 1);
	
		StringBuilder sb = new StringBuilder();
		sb.append(start);
		sb.append('\"').append(name).append("\":\"").append(value).append('\"');
		// A comma is added only when the rest contains a colon, i.e. the object already has a
		// member; for "{}" the result is {"name":"value"}.
		if(end.contains(":"))
		{
			sb.append(',');
		}
		sb.append(end);
		
		return sb.toString();
	}
	
	/**
	 * Returns the name-value pair for the name specified. The name and value pair
	 * are removed from the JSON string builder that is passed. If there is no
	 * occurrence of the given name, then null is returned.
	 * 
	 * @param jsonData
	 *            The original JSON data to parse
	 * @param name
	 *            The name to be retrieved from the JSON data
	 * @return the name-value pair for the name specified 
	 */
	private String[] extractJsonNVPair(StringBuilder jsonData, String name) {
		
		String jsonStr = jsonData.toString();
		
		// The start is moved back one character to include the opening quote of the name.
		int idx1 = jsonStr.indexOf(name) - 1;
		if (idx1 < 0) {
			return null;
		}
		
		// locate the closing quote of the value following the name
		int idx2 = jsonStr.indexOf(':', idx1);
		// Two quote searches after the colon find the value's opening and closing quotes, so only
		// a quoted string value without embedded quotes or colons is handled.
		idx2 = jsonStr.indexOf('"', idx2+1);
		idx2 = jsonStr.indexOf('"', idx2+1);
		
		String str = jsonStr.substring(idx1, idx2 + 1);
		str = str.replace("\"", "");
		// After quotes are removed the text splits at the colon into name and value, e.g.
		// "$secureCSRFToken":"abc" gives [$secureCSRFToken, abc].
		String[] nvPair = str.split(":");
		
		// A comma directly after the value is removed with the pair so the member before and after
		// join cleanly.
		if(jsonStr.charAt(idx2+1) == ',') {
			idx2 += 1;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(jsonStr.substring(0, idx1));
		sb.append(jsonStr.substring(idx2 + 1));
		
		// check to see if we need to remove a comma
		int len = sb.length();
		// When the pair was the last member, the comma left before the closing brace is dropped:
		// ",}" becomes "}".
		if ((sb.charAt(len - 2) == ',') && (sb.charAt(len - 1) == '}')) {
			sb.setLength(len - 1);
			sb.setCharAt(len - 2, '}');
		}

		// replace the content of the original string
		jsonData.setLength(0);
		jsonData.append(sb);
		
		return nvPair;
	}
	
	private synchronized void checkError(String data) throws ServiceException {
		
		// The response is parsed into IData only when it contains an error marker; other responses
		// are never decoded here.
		if(data != null && (data.contains("$errorInfo") || data.contains("$errorType")))
		{
			try
			{
				IData errData = jsonStringToIData(data);			
				throwIfError(errData);
			}
			catch(InvalidDatatypeException | IOException e)
			{
				throw newServiceException(e);
			}
		}
	}
	
	private IData jsonStringToIData(String jsonData) throws InvalidDatatypeException, IOException {
		
		InputStream jsonStream = new ByteArrayInputStream(jsonData.getBytes(encoding));
		return jsonStreamToIData(jsonStream);
	}
	
	private IData jsonStreamToIData(InputStream jsonData) throws InvalidDatatypeException, IOException {
		
		IDataJSONCoder coder = new IDataJSONCoder();
		return coder.decode(jsonData);
	}

	private ServiceException newServiceException(Throwable t)
	{
		// An existing ServiceException is returned as is; any other Throwable gets its message and
		// stack trace copied into a new one.
		if(t instanceof ServiceException)
		{
			return ((ServiceException)t);
		}
		ServiceException ex = new ServiceException(t.getLocalizedMessage());
		ex.setStackTrace(t.getStackTrace());
		return ex;
	}
}
