package com.zallador.client.registry.http;

import com.wm.net.HttpContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stateless client to send http/https requests
 *
 */
public class HttpClient {

    /**
     * Sends a http request and returns a response
     * 
     * @param httpRequest http request object
     * @return http response object
     * @throws HttpException
     */
    public static HttpResponse sendRequest(HttpRequest httpRequest) throws HttpException {
        // A null request is rejected before any connection is built, so callers get an
        // HttpException rather than a NullPointerException.
        if (httpRequest == null) {
            throw new HttpException("HttpRequest is required");
        }
        try {
            HttpContext context = createContext(httpRequest);
            InputStream in = null;
            int httpMethod = httpRequest.getHttpMethod();
            // 0 = GET, 6 = DELETE, 1 = PUT, anything else is sent as POST
            if (0 == httpMethod) {
                in = context.get(httpRequest.getRequestUrl());
            } else if (6 == httpMethod) {
                in = context.del(httpRequest.getRequestUrl());
            } else if (null != httpRequest.getRequestBodyAsString()) {
                // A string body takes precedence over bytes and stream; only the first non-null
                // body form is sent.
                if (1 == httpMethod) {
                    in = context.put(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsString(), httpRequest.getContentType());
                } else {
                    in = context.post(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsString(), httpRequest.getContentType());
                }
            } else if (null != httpRequest.getRequestBodyAsBytes()) {
                if (1 == httpMethod) {
                    in = context.put(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsBytes(), httpRequest.getContentType());
                } else {
                    in = context.post(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsBytes(), httpRequest.getContentType());
                }
            } else {
                // With neither string nor byte body set, the stream body is sent, even if it is
                // null.
                if (1 == httpMethod) {
                    in = context.put(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsStream(), httpRequest.getContentType());
                } else {
                    in = context.post(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsStream(), httpRequest.getContentType());
                }
            }
            // Set http response object
            HttpResponse response = new HttpResponse(context.getResponseHeader(), in);
            // The body stream is handed over unread; the caller owns it and must consume or close
            // it.
            return response;
        } catch (IOException ioe) {
            // IOExceptions are wrapped so callers only need to handle HttpException.
            throw new HttpException(ioe);
        }
    }

    /**
     * Creates http/https context using <code>com.wm.net.HttpContext</code> 
     * 
     * @param httpRequest http request object
     * @return HttpContext http/https context
     */
    private static HttpContext createContext(HttpRequest httpRequest) {
        HttpContext context;
        // Set userName & password, if provided
        if (httpRequest.getUserName() != null) {
            // Credentials are used only when a user name is set; a password without a user name is
            // ignored.
            context = new HttpContext(httpRequest.getUserName(), httpRequest.getPassword());
        } else {
            context = new HttpContext();
        }
        // Set connection context, if provided
        if (null != httpRequest.getConnectionContext()) {
            // The connection context is applied only when present, leaving the HttpContext default
            // otherwise.
            context.setConnectionContext(httpRequest.getConnectionContext());
        }
        return context;
    }
}
