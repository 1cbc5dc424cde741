package com.zallador.client.registry.http;

import com.wm.util.Values;

import java.io.InputStream;

/**
 * A request for HttpClient.sendRequest: the method (as a request type of HttpHeader: 0 GET,
 * 1 PUT, 2 POST, 6 DELETE), the URL, a body given as text, bytes or a stream (text first) with
 * its content type, the user and password, and the connection context passed on to
 * HttpContext (proxy alias, timeout and so on).
 */
public class HttpRequest
{
    /**
     * This is an HttpHeader request type code (0 GET, 1 PUT, 2 POST, 6 DELETE). It is not checked
     * here.
     */
    private final int httpMethod;
    private final String requestUrl;
    /**
     * Setting one body form does not clear the others, so text, bytes and a stream can all be set
     * at once.
     */
    private String bodyAsString;
    private byte[] bodyAsBytes;
    /**
     * The stream is only held here; nothing in this class reads or closes it.
     */
    private InputStream bodyAsStream;
    private String contentType;
    private String userName;
    private String password;
    private Values connectionContext;

    /**
     * The method and URL are fixed when the request is made; only the body, content type,
     * credentials and context change afterwards.
     */
    public HttpRequest(int httpMethod, String requestUrl)
    {
        this.httpMethod = httpMethod;
        this.requestUrl = requestUrl;
    }

    public int getHttpMethod()
    {
        return httpMethod;
    }

    public String getRequestUrl()
    {
        return requestUrl;
    }

    public String getRequestBodyAsString()
    {
        return bodyAsString;
    }

    public void setRequestBody(String body)
    {
        bodyAsString = body;
    }

    public byte[] getRequestBodyAsBytes()
    {
        return bodyAsBytes;
    }

    public void setRequestBody(byte[] body)
    {
        // The array is kept as given, not copied, so later changes to it show in the request.
        bodyAsBytes = body;
    }

    public InputStream getRequestBodyAsStream()
    {
        return bodyAsStream;
    }

    public void setRequestBody(InputStream body)
    {
        bodyAsStream = body;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * The user and password are always set together.
     */
    public void setCredentials(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    public Values getConnectionContext()
    {
        return connectionContext;
    }

    public void setConnectionContext(Values connectionContext)
    {
        this.connectionContext = connectionContext;
    }
}
