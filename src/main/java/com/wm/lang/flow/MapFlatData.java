package com.wm.lang.flow;

/**
 * The documents holding the value of a path, flattened in path order, with the number of
 * elements taken from every document level. A spanning level contributes the same number of
 * elements for each document above it (the longest list; shorter lists are padded with null),
 * so two containers built with the same sizes pair up element by element.
 */
public class MapFlatData
{
    /**
     * With sizes {2, 3}, data holds 2 × 3 = 6 holders, the three of the first outer element first.
     */
    Object[] data;
    int[] sizes;

    public MapFlatData(Object[] data, int[] sizes)
    {
        this.data = data;
        this.sizes = sizes;
    }

    public Object[] getData()
    {
        return data;
    }

    /** One entry per document level (all items but the last): 1 for a single document. */
    public int[] getSizes()
    {
        return sizes;
    }
}
