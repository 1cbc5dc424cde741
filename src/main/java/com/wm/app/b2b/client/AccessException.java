package com.wm.app.b2b.client;

/**
 * The server refused the client: the credentials were not accepted, the session is no longer
 * valid, or the user may not call the service.
 */
public class AccessException extends ServiceException
{
    private static final long serialVersionUID = 1L;

    public AccessException(String msg)
    {
        super(msg);
    }

    public AccessException(Throwable t)
    {
        super(t);
    }

    /**
     * Here the message is looked up by key in the given bundle class, as in ServiceException.
     */
    public AccessException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }
}
