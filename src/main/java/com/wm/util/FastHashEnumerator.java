package com.wm.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the keys or the values of a {@link FastHash} table, bucket by bucket from the last
 * bucket to the first.
 */
class FastHashEnumerator implements Enumeration
{
    private final FastHashEntry[] table;
    private final boolean keys;
    private int index;
    private FastHashEntry entry;

    FastHashEnumerator(FastHashEntry[] table, boolean keys)
    {
        this.table = table;
        this.keys = keys;
        // Starts past the last bucket; hasMoreElements steps down to index 0.
        this.index = table.length;
    }

    public boolean hasMoreElements()
    {
        // Skips empty buckets. Repeated calls do not advance while entry is set.
        while (entry == null && index > 0)
            entry = table[--index];
        return entry != null;
    }

    public Object nextElement()
    {
        if (!hasMoreElements())
            throw new NoSuchElementException("FastHashEnumerator");
        FastHashEntry e = entry;
        // Walks the table array captured at construction.
        entry = e.next;
        return keys ? e.key : e.value;
    }
}
