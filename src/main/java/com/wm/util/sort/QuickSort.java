package com.wm.util.sort;

/**
 * Sorts arrays of {@link Sortable} in place with quicksort (median of three, insertion sort for
 * short ranges). The sort is not stable.
 */
public final class QuickSort
{
    /**
     * Ranges with hi - lo of 8 or less, at most 9 elements, are left to the insertion sort.
     */
    private static final int SHORT = 8;

    private QuickSort()
    {
    }

    /** Sorts a ascending by column 0. Null elements are not allowed. */
    public static void sort(Sortable[] a)
    {
        if (a != null && a.length > 1)
            sort(a, 0, a.length - 1);
    }

    private static int compare(Sortable x, Sortable y)
    {
        // Always column 0 and never reversed.
        return x.compare(y, false, 0);
    }

    private static void sort(Sortable[] a, int lo, int hi)
    {
        while (hi - lo > SHORT)
        {
            // The unsigned shift keeps lo + hi from turning negative on overflow.
            int mid = (lo + hi) >>> 1;
            // After these three swaps a[lo] <= a[mid] <= a[hi]. The median sits at mid, and the
            // ends stop both scans inside the range.
            if (compare(a[mid], a[lo]) < 0) swap(a, lo, mid);
            if (compare(a[hi], a[lo]) < 0) swap(a, lo, hi);
            if (compare(a[hi], a[mid]) < 0) swap(a, mid, hi);
            // The pivot is held by reference, because its slot may move during the swaps.
            Sortable pivot = a[mid];
            int i = lo, j = hi;
            while (i <= j)
            {
                while (compare(a[i], pivot) < 0) i++;
                while (compare(a[j], pivot) > 0) j--;
                if (i <= j)
                    swap(a, i++, j--);
            }
            // recurse into the smaller part, loop over the larger one
            if (j - lo < hi - i)
            {
                sort(a, lo, j);
                lo = i;
            }
            else
            {
                sort(a, i, hi);
                hi = j;
            }
        }
        // The insertion sort finishes whatever short range the loop left.
        for (int i = lo + 1; i <= hi; i++)
        {
            Sortable x = a[i];
            int j = i - 1;
            while (j >= lo && compare(a[j], x) > 0)
            {
                a[j + 1] = a[j];
                j--;
            }
            a[j + 1] = x;
        }
    }

    private static void swap(Sortable[] a, int i, int j)
    {
        Sortable t = a[i];
        a[i] = a[j];
        a[j] = t;
    }
}
