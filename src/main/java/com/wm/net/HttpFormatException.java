package com.wm.net;

/**
 * A malformed HTTP message or URL.
 */
public class HttpFormatException extends NetException
{
    private static final long serialVersionUID = 1L;

    /**
     * A malformed message; status is the HTTP status code (for example 400 or 413) a server
     * answers it with, which the message bundle key already stands for.
     */
    public HttpFormatException(Class bundleClass, String bundleKey, String sourceID, int status)
    {
        // status is neither stored nor passed on; the bundle key alone carries it.
        super(bundleClass, bundleKey, sourceID);
    }

    public HttpFormatException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }
}
