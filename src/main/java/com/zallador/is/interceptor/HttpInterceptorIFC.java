/*
 * Contract for two hooks, one around a request before it is handled and one around the response.
 * preProcess may throw HttpInterceptorException, while postProcess declares no checked exception.
 */
package com.zallador.is.interceptor;

import java.util.Map;

public interface HttpInterceptorIFC
{
    public abstract void preProcess(String requestMethod, String requestUri, String protocol, Map<String, String> headers, byte[] body, String contentType) throws HttpInterceptorException;

    public abstract void postProcess(int statusCode, String statusMessage, Map<String, String> headers, byte[] body, String contentType);
}
