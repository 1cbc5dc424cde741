package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.ServiceExceptionBundle;

/**
 * A request that matches no operation of an API: neither its path nor its method fits.
 */
public class InvalidRequestException extends ServiceException
{
    private static final long serialVersionUID = 1L;

    public InvalidRequestException()
    {
        // The message is always the bundle's invalid-request entry, and no details of the request
        // are kept.
        super(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_INVALID_REQUEST, "");
    }
}
