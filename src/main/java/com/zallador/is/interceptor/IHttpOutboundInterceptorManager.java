/*
 * Contract for outbound HTTP interception. isEnabled reports whether interception applies,
 * preProcess takes the outgoing request's parts, and postProcess takes the response's status,
 * headers, body and content type.
 */
package com.zallador.is.interceptor;

import java.io.IOException;
import java.util.Map;

public interface IHttpOutboundInterceptorManager
{

	/**
	 * Interface for HttpOutbound interception.
	 * 
	 */
    
	void postProcess(int statusCode, String statusMessage, Map<String, String> headers, byte[] body,
			String contentType) throws IOException;

	boolean isEnabled();

	void preProcess(String requestMethod, String requestUri, String protocol, Map<String, String> headers,
			byte[] body, String contentType) throws HttpInterceptorException;
}
