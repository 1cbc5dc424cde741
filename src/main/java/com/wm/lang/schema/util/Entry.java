package com.wm.lang.schema.util;

/**
 * Marks the named schema components that can enter themselves into a symbol table keyed by
 * their name (addTo).
 */
public interface Entry
{
}
