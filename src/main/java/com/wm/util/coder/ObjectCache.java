package com.wm.util.coder;

/**
 * The objects a coder has already written in one run, each with the id under which later
 * references to the same object are written.
 */
public interface ObjectCache {

    /** Returns the id of the object, or -1 when it was not written yet. */
    int get(Object o);

    /** Records the id of the object. */
    void put(Object o, int id);
}
