package com.wm.util;

/**
 * An object that can be marked as destroyed (removed from its schema or namespace) so that holders
 * of a reference to it can tell that the reference is stale.
 */
public interface Destroyable
{
    /** True once the object has been marked destroyed. */
    boolean isDestroyed();

    /** Marks the object destroyed. */
    void setDestroyed();
}
