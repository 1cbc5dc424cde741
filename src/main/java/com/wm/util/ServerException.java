package com.wm.util;

/**
 * A checked exception raised by server-side helpers (key stores, SSL, mail, endpoint references).
 * Its message is looked up by key in a message bundle, or it is a plain message, or it wraps the
 * failure that caused it.
 */
public class ServerException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    /**
     * A plain message is returned as given, whatever locale is asked for.
     */
    public ServerException(String msg)
    {
        super(msg);
    }

    public ServerException(Throwable t)
    {
        super(t);
    }

    public ServerException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    public ServerException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }

    /**
     * The throwable becomes the cause, while the text comes from the bundle with the
     * substitutions.
     */
    public ServerException(Class bundleClass, String bundleKey, String sourceID, Throwable t, Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, t, substitutions);
    }
}
