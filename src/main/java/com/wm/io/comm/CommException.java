package com.wm.io.comm;

import com.wm.util.LocalizedException;

/**
 * A failure of a communication link: the remote end could not be reached, the exchange broke
 * off, or the remote end reported an error for a message.
 */
public class CommException extends LocalizedException
{
    /**
     * Fixed serialization version; change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public CommException(String msg)
    {
        super(msg);
    }

    public CommException(Throwable t)
    {
        super(t);
    }
}
