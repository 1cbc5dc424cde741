package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages for malformed HTTP messages and URLs. Each HTTP_ key names the status code its
 * exception carries; MALFORMED_URL takes the URL as {0}.
 */
public class HttpFormatExceptionBundle extends B2BListResourceBundle
{
    public int getFacility()
    {
        return 64;
    }

    public static final String HTTP_BAD_REQUEST      = String.valueOf(9101);
    public static final String HTTP_NOT_IMPLEMENTED  = String.valueOf(9102);
    public static final String HTTP_NOT_EXPECTED     = String.valueOf(9103);
    public static final String HTTP_REQUEST_INVALID  = String.valueOf(9104);
    public static final String HTTP_HDR_TOO_LONG     = String.valueOf(9105);
    public static final String HTTP_URL_NOTFOUND     = String.valueOf(9106);
    public static final String HTTP_URI_TOO_LONG     = String.valueOf(9107);
    public static final String HTTP_TOO_LARGE        = String.valueOf(9108);
    public static final String HTTP_REQUEST_TIMEOUT  = String.valueOf(9109);
    /**
     * Highest key in use. A new key takes 9111 and needs its own row in contents.
     */
    public static final String MALFORMED_URL         = String.valueOf(9110);

    static final Object[][] contents = {
        { HTTP_BAD_REQUEST, "Bad Request" },
        { HTTP_NOT_IMPLEMENTED, "Not Implemented: unsupported Transfer-Encoding" },
        { HTTP_NOT_EXPECTED, "Expectation Failed" },
        { HTTP_REQUEST_INVALID, "Invalid request: both Content-Length and chunked Transfer-Encoding are set" },
        { HTTP_HDR_TOO_LONG, "Request Header Fields Too Large" },
        { HTTP_URL_NOTFOUND, "Not Found" },
        { HTTP_URI_TOO_LONG, "URI Too Long" },
        { HTTP_TOO_LARGE, "Payload Too Large" },
        { HTTP_REQUEST_TIMEOUT, "Request Timeout: data arrives slower than the permitted minimum rate" },
        { MALFORMED_URL, "Malformed URL: {0}" }
    };

    public Object[][] getContents()
    {
        return contents;
    }
}
