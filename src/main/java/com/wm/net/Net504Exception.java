package com.wm.net;

/**
 * Raised for an HTTP 504 (Gateway Timeout) reply, so callers can tell a timed out gateway from
 * other server errors.
 */
public class Net504Exception extends NetException
{
    private static final long serialVersionUID = 1L;

    /**
     * Passes one substitution, which fills {0} of the bundle message, like any NetException.
     */
    public Net504Exception(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }
}
