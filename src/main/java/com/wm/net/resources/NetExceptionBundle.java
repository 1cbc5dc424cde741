package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the HTTP client: connection, header state, authentication, proxy, redirect and
 * server errors. Keys are the decimal text of their number, from 9001 upward.
 */
public class NetExceptionBundle extends B2BListResourceBundle
{
    /**
     * Facility code of the network client; the keys are numbered from 9001 within it.
     */
    public int getFacility()
    {
        return 64;
    }

    public static final String CONNECTION_CLOSED            = String.valueOf(9001);
    /**
     * {0} and {2} are the expected and found characters, {1} and {3} their codes and {4} the text
     * read so far.
     */
    public static final String EXPECTING_ERROR              = String.valueOf(9002);
    public static final String INVALID_HTTP_RESP            = String.valueOf(9003);
    public static final String INVALID_HTTP_RESP_STATUS     = String.valueOf(9004);
    public static final String HTTP_HEADER_NOT_READ         = String.valueOf(9005);
    public static final String HTTP_HEADER_READ             = String.valueOf(9006);
    public static final String HTTP_HEADER_NOT_WRITTEN      = String.valueOf(9007);
    public static final String HTTP_HEADER_WRITTEN          = String.valueOf(9008);
    public static final String CANNOT_WRITE                 = String.valueOf(9009);
    /**
     * Its text starts with "Authorization Required", which the client context looks for.
     */
    public static final String AUTH_REQUIRED                = String.valueOf(9010);
    public static final String SERVER_ERROR                 = String.valueOf(9011);
    public static final String MAX_REDIRECTS                = String.valueOf(9012);
    public static final String PROXY_AUTH_PASSWORD_MISSING  = String.valueOf(9013);
    public static final String PROXY_INVALID                = String.valueOf(9014);
    public static final String PROXY_DISABLED               = String.valueOf(9015);
    public static final String REDIRECTION_IS_NOT_PERMITTED = String.valueOf(9016);
    /**
     * Highest key in use. A new key takes 9018 and needs its own row in contents.
     */
    public static final String CONNECTION_IS_NOT_PERMITTED  = String.valueOf(9017);

    static final Object[][] contents = {
        { CONNECTION_CLOSED, "Connection closed by the remote host" },
        { EXPECTING_ERROR, "Malformed HTTP header: expected ''{0}'' ({1}) but found ''{2}'' ({3}) after ''{4}''" },
        { INVALID_HTTP_RESP, "Invalid HTTP response: {0}" },
        { INVALID_HTTP_RESP_STATUS, "Invalid HTTP response status code" },
        { HTTP_HEADER_NOT_READ, "The HTTP header has not been read yet" },
        { HTTP_HEADER_READ, "The HTTP header has already been read" },
        { HTTP_HEADER_NOT_WRITTEN, "The HTTP header has not been written and cannot be written yet" },
        { HTTP_HEADER_WRITTEN, "The HTTP header has already been written" },
        { CANNOT_WRITE, "Cannot write output after the connection has been made" },
        { AUTH_REQUIRED, "Authorization Required: {0}" },
        { SERVER_ERROR, "HTTP server error: {0}" },
        { MAX_REDIRECTS, "Too many redirects: more than {0}" },
        { PROXY_AUTH_PASSWORD_MISSING, "The proxy user is set but its password is missing" },
        { PROXY_INVALID, "Proxy alias ''{0}'' does not exist or does not fit the protocol of the request" },
        { PROXY_DISABLED, "Proxy alias ''{0}'' is disabled" },
        { REDIRECTION_IS_NOT_PERMITTED, "Redirection to ''{0}'' is not permitted" },
        { CONNECTION_IS_NOT_PERMITTED, "Connection to ''{0}'' is not permitted" }
    };

    public Object[][] getContents()
    {
        return contents;
    }
}
