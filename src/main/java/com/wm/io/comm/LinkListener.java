package com.wm.io.comm;

/**
 * Is told when the state of a communication link changes: it went down, an exchange failed, or
 * it works again after a failure.
 */
public interface LinkListener
{
    /** The link is down; messages cannot reach the remote end until it is built again. */
    public void linkDown();

    /** An exchange failed, though the link may still work. */
    public void linkError(CommException e);

    /** The link works again after a failure. */
    public void linkReconnect();
}
