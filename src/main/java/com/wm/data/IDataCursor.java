package com.wm.data;

/**
 * A position in an IData. A new cursor is unpositioned: next() and first() move it to the first
 * entry, previous() and last() to the last one. A failed move keeps the position, and a keyed
 * search starts after (or before) the current entry. Inserting after an unpositioned cursor
 * appends, inserting before it prepends.
 */
public interface IDataCursor {

    /** Sets how errors are reported; cursors that throw no errors ignore it. */
    void setErrorMode(int mode);

    /** Returns the last error recorded by the cursor, or null. */
    DataException getLastError();

    /** Returns true while recorded errors remain to be read. */
    boolean hasMoreErrors();

    /** Makes the cursor unpositioned again. */
    void home();

    /** Returns the key at the cursor, null when unpositioned. */
    String getKey();

    /** Returns the value at the cursor, null when unpositioned. */
    Object getValue();

    /** Replaces the key at the cursor. */
    void setKey(String key);

    /** Replaces the value at the cursor. */
    void setValue(Object value);

    /** Removes the entry at the cursor; returns true when the cursor stands on an entry after it. */
    boolean delete();

    /** Inserts an entry before the cursor and moves onto it. */
    void insertBefore(String key, Object value);

    /** Inserts an entry after the cursor and moves onto it. */
    void insertAfter(String key, Object value);

    /** Inserts a new, empty IData of the same kind before the cursor and returns it. */
    IData insertDataBefore(String key);

    /** Inserts a new, empty IData of the same kind after the cursor and returns it. */
    IData insertDataAfter(String key);

    /**
     * From an unpositioned cursor this moves to the first entry; at the last entry it returns
     * false and keeps the position.
     */
    boolean next();

    /**
     * With keys a, b, a and the cursor on the first a, next("a") moves to the third entry.
     */
    boolean next(String key);

    /**
     * From an unpositioned cursor this moves to the last entry; at the first entry it returns
     * false and keeps the position.
     */
    boolean previous();

    boolean previous(String key);

    boolean first();

    boolean first(String key);

    boolean last();

    boolean last(String key);

    /** Releases the cursor. */
    void destroy();

    /** Returns true when an entry follows the cursor (any entry, for an unpositioned cursor). */
    boolean hasMoreData();

    /** Returns a new cursor at the same position. */
    IDataCursor getCursorClone();
}
