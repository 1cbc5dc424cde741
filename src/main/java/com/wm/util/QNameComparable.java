package com.wm.util;

/**
 * Marks an object that stands for a {@link QName} without being the interned instance (for
 * example a QName that carries a node along). {@link QName#equals} hands the comparison to such
 * an object, which decides by namespace and local name.
 */
public interface QNameComparable
{
    /** True when other names the same namespace and local name as this object. */
    boolean equals(Object other);
}
