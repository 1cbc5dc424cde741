/*
 * Outbound pair of hooks. preProcess receives the request's method, URI, protocol, headers, body
 * and content type and may throw HttpInterceptorException. postProcess receives the response's
 * status, message, headers, body and content type and may throw IOException.
 */
package com.zallador.is.interceptor;

import java.io.IOException;
import java.util.Map;

public abstract interface HttpInterceptorOutboundIFC
{
	/**
	 * Interface for HttpInterceptorOutbound.
	 * 
	 */

	public abstract void preProcess(String requestMethod, String requestUri, String protocol, Map<String, String> headers, byte[] body, String contentType) throws HttpInterceptorException;
	public abstract void postProcess(int statusCode, String statusMessage, Map<String, String> headers, byte[] body, String contentType) throws IOException;
}
