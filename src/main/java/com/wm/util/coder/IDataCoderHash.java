/*
 * Maps objects to int ids by identity, not equals: put adds or overwrites an id, and get returns
 * it or -1 when absent. The bucket array and count are shared by both, and put grows the array
 * through rehash before an insert would exceed one entry per bucket.
 */
package com.wm.util.coder;

/**
 * The legacy ObjectCache: a chained hash table keyed by object identity that doubles its bucket
 * array when it holds more entries than buckets.
 */
public class IDataCoderHash implements ObjectCache {

    private static final class Entry {
        final Object key;
        /**
         * Kept so rehash can re-index an entry without hashing its key again.
         */
        final int hash;
        int id;
        Entry next;

        Entry(Object key, int hash, int id, Entry next) {
            this.key = key;
            this.hash = hash;
            this.id = id;
            this.next = next;
        }
    }

    private Entry[] table = new Entry[IDataBinCoder.INIT_HASH];
    private int count;

    public int get(Object o) {
        int hash = System.identityHashCode(o);
        // Masking clears the sign bit so the remainder is a valid, non-negative bucket index.
        for (Entry e = table[(hash & 0x7FFFFFFF) % table.length]; e != null; e = e.next) {
            if (e.key == o) {
                return e.id;
            }
        }
        return -1;
    }

    public void put(Object o, int id) {
        int hash = System.identityHashCode(o);
        int index = (hash & 0x7FFFFFFF) % table.length;
        for (Entry e = table[index]; e != null; e = e.next) {
            if (e.key == o) {
                e.id = id;
                return;
            }
        }
        // With length 11 and 11 entries, the array grows to 23 before the twelfth is added; the
        // index must be recomputed because the length changed.
        if (count >= table.length) {
            rehash();
            index = (hash & 0x7FFFFFFF) % table.length;
        }
        table[index] = new Entry(o, hash, id, table[index]);
        count++;
    }

    private void rehash() {
        Entry[] old = table;
        // Doubling plus one keeps the length odd.
        table = new Entry[old.length * 2 + 1];
        for (Entry head : old) {
            for (Entry e = head; e != null;) {
                Entry next = e.next;
                int index = (e.hash & 0x7FFFFFFF) % table.length;
                e.next = table[index];
                table[index] = e;
                e = next;
            }
        }
    }
}
