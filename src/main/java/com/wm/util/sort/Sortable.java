package com.wm.util.sort;

/**
 * An object that {@link QuickSort} can order.
 */
public interface Sortable
{
    /**
     * Compares this object with cmp: negative when this one comes first, 0 when they are equal,
     * positive when cmp comes first.
     *
     * @param cmp the object to compare with
     * @param reverse true to reverse the order
     * @param sortBy which of the object's columns to compare by, as the object defines them
     */
    int compare(Sortable cmp, boolean reverse, int sortBy);
}
