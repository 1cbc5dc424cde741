package com.wm.lang.ns;

/**
 * A node that can be marked read-only, for example one generated from an outside definition.
 */
public interface Modifiable {

    boolean isModifiable();

    /**
     * Passing false marks the node read-only; isModifiable reports it.
     */
    void setModifiable(boolean modifiable);
}
