package com.wm.cacheddom;

/**
 * Thrown when the partition store of the cached DOM fails in a way the document cannot recover
 * from, e.g. a partition is missing from the store.
 */
public class UnexpectedCachingError extends Error
{
    private static final long serialVersionUID = 1L;

    public UnexpectedCachingError(String message)
    {
        super(message);
    }

    /**
     * Keeps the cause, so the I/O or deserialization failure behind a store error stays visible.
     */
    public UnexpectedCachingError(String message, Throwable cause)
    {
        super(message, cause);
    }
}
