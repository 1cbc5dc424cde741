package com.wm.util;

import java.util.Vector;

/**
 * The growable list of objects used throughout the library: a synchronized Vector.
 */
public class List extends Vector<Object>
{
    private static final long serialVersionUID = 1L;

    /**
     * Starts with Vector's default capacity and doubles it as it grows.
     */
    public List()
    {
        super();
    }

    public List(int initialCapacity)
    {
        super(initialCapacity);
    }
}
