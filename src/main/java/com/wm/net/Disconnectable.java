package com.wm.net;

import java.io.IOException;

/**
 * A stream that can be cut off from its socket. close ends only the current message, so the
 * connection can carry the next one; disconnect closes the underlying connection itself.
 */
public interface Disconnectable
{
    /**
     * Unlike close, this ends the connection for every later message as well.
     */
    public void disconnect() throws IOException;
}
