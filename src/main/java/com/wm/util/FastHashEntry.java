package com.wm.util;

/**
 * One key/value pair of a {@link FastHash} bucket chain.
 */
class FastHashEntry
{
    int hash;
    Object key;
    Object value;
    /**
     * Next entry in the same bucket; null ends the chain.
     */
    FastHashEntry next;

    FastHashEntry(int hash, Object key, Object value, FastHashEntry next)
    {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    /** Copies this entry and the rest of its chain; keys and values are shared. */
    protected Object clone()
    {
        // The chain is copied recursively, so the copy keeps the entries in the same order.
        return new FastHashEntry(hash, key, value, next == null ? null : (FastHashEntry) next.clone());
    }
}
