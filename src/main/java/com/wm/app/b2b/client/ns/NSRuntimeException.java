package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;

/**
 * Unchecked carrier of a ServiceException raised while NSQuery talked to the server, so that the
 * namespace methods keep the signatures of Namespace. Query unwraps it and throws "se".
 */
public class NSRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** The failure reported by the server or the connection. */
    public final ServiceException se;

    /**
     * The message is taken from se when there is one; a null se gives a null message and a null
     * cause.
     */
    public NSRuntimeException(ServiceException se) {
        super(se != null ? se.getMessage() : null, se);
        this.se = se;
    }
}
