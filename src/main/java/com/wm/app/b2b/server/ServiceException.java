package com.wm.app.b2b.server;

import com.wm.util.LocalizedException;

/**
 * The exception a service raises when it fails: a message looked up by key in a message bundle,
 * a plain message, or a wrapped failure.
 */
public class ServiceException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    public ServiceException(String msg)
    {
        super(msg);
    }

    public ServiceException(Throwable t)
    {
        super(t);
    }

    /**
     * The message is looked up by bundleKey in bundleClass. sourceID names where the error arose.
     */
    public ServiceException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    /**
     * substitutions fill the message's {0}, {1} ... placeholders in order.
     */
    public ServiceException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
