package com.wm.util.sort;

/**
 * Sorts arrays of {@link Sortable} in place with quicksort (median of three, insertion sort for
 * short ranges). The sort is not stable.
 */
public final class QuickSort
{
    private static final int SHORT = 8;

    private QuickSort()
    {
    }

    /** Sorts a ascending by column 0. */
    public static void sort(Sortable[] a)
    {
        sort(a, false, 0);
    }

    /** Sorts a by column sortBy, descending when reverse is set. Null elements are not allowed. */
    public static void sort(Sortable[] a, boolean reverse, int sortBy)
    {
        if (a != null && a.length > 1)
            sort(a, 0, a.length - 1, reverse, sortBy);
    }

    private static void sort(Sortable[] a, int lo, int hi, boolean reverse, int sortBy)
    {
        while (hi - lo > SHORT)
        {
            int mid = (lo + hi) >>> 1;
            if (a[mid].compare(a[lo], reverse, sortBy) < 0) swap(a, lo, mid);
            if (a[hi].compare(a[lo], reverse, sortBy) < 0) swap(a, lo, hi);
            if (a[hi].compare(a[mid], reverse, sortBy) < 0) swap(a, mid, hi);
            Sortable pivot = a[mid];
            int i = lo, j = hi;
            while (i <= j)
            {
                while (a[i].compare(pivot, reverse, sortBy) < 0) i++;
                while (a[j].compare(pivot, reverse, sortBy) > 0) j--;
                if (i <= j)
                    swap(a, i++, j--);
            }
            // recurse into the smaller part, loop over the larger one
            if (j - lo < hi - i)
            {
                sort(a, lo, j, reverse, sortBy);
                lo = i;
            }
            else
            {
                sort(a, i, hi, reverse, sortBy);
                hi = j;
            }
        }
        for (int i = lo + 1; i <= hi; i++)
        {
            Sortable x = a[i];
            int j = i - 1;
            while (j >= lo && a[j].compare(x, reverse, sortBy) > 0)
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
