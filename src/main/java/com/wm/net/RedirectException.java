package com.wm.net;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * Signals that a request must be sent again to another URL. It holds the target, the cookies
 * collected so far and the request header to send there; HttpContext catches it, opens a
 * connection to url and replays requestHeader.
 */
public class RedirectException extends IOException
{
    private static final long serialVersionUID = 1L;

    public URL url;
    public Vector<HttpCookie> cookies;
    public HttpHeader requestHeader;

    public RedirectException(URL url, Vector<HttpCookie> cookies, HttpHeader requestHeader)
    {
        // Only the message names the target. The catcher reads url, cookies and requestHeader from
        // the public fields, which stay null if passed as null.
        super("Redirected to " + url);
        this.url = url;
        this.cookies = cookies;
        this.requestHeader = requestHeader;
    }
}
