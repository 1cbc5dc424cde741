package com.wm.util;

/**
 * Marks an object that stands for a {@link QName} without being the interned instance (for
 * example a QName that carries a node along). {@link QName#equals} hands the comparison to such
 * an object, whose equals decides by namespace and local name.
 */
public interface QNameComparable
{
}
