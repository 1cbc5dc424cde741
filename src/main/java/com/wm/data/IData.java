package com.wm.data;

/**
 * An ordered list of key/value pairs in which a key may occur more than once. The data is read
 * and changed through cursors; each cursor kind adds its own way of moving over the entries.
 */
public interface IData {

    /**
     * Returns a new, unpositioned cursor; its first next() moves to the first entry.
     */
    IDataCursor getCursor();

    /**
     * Returns a new, unpositioned cursor whose calls throw DataException instead of returning
     * null on an unpositioned state.
     */
    IDataSharedCursor getSharedCursor();

    /**
     * Returns a cursor that moves by position.
     */
    @Deprecated
    IDataIndexCursor getIndexCursor();

    /**
     * Returns a cursor that walks nested records.
     */
    @Deprecated
    IDataTreeCursor getTreeCursor();

    /**
     * Returns a cursor that moves by key.
     */
    @Deprecated
    IDataHashCursor getHashCursor();
}
