package com.wm.net.socket.pool;

import java.io.IOException;

/**
 * Raised when a pooled socket turns out to be closed by the peer: the request went out but no
 * reply came back. The request may be sent again on a fresh socket.
 */
public class StaleSocketException extends IOException
{
    private static final long serialVersionUID = 1L;

    public StaleSocketException()
    {
        super("Stale pooled socket: the remote server closed the connection without a response");
    }
}
