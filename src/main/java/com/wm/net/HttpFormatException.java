package com.wm.net;

/**
 * A malformed HTTP message or URL. It carries the HTTP status code a server answers such a
 * request with (for example 400 or 413); a client-side failure such as a malformed URL carries
 * none (-1).
 */
public class HttpFormatException extends NetException
{
    private static final long serialVersionUID = 1L;

    private int status = -1;

    public HttpFormatException(Class bundleClass, String bundleKey, String sourceID, int status)
    {
        super(bundleClass, bundleKey, sourceID);
        this.status = status;
    }

    public HttpFormatException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }

    /**
     * Returns the HTTP status code for the reply, or -1 when none applies.
     */
    public int getStatus()
    {
        return status;
    }
}
