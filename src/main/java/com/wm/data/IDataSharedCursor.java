package com.wm.data;

import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

/**
 * A cursor over an IData that may be shared with other holders. Unlike IDataCursor it reports
 * reads and writes on an unpositioned cursor with a DataException, and it may take part in a
 * transaction.
 */
public interface IDataSharedCursor {

    /**
     * Reads and writes on an unpositioned cursor throw a DataException instead of quietly giving
     * nothing.
     */
    void home() throws DataException;

    String getKey() throws DataException;

    Object getValue() throws DataException;

    /** Returns the value itself rather than a copy of it. */
    Object getValueReference() throws DataException;

    void setKey(String key) throws DataException;

    void setValue(Object value) throws DataException;

    boolean delete() throws DataException;

    void insertBefore(String key, Object value) throws DataException;

    void insertAfter(String key, Object value) throws DataException;

    IData insertDataBefore(String key) throws DataException;

    IData insertDataAfter(String key) throws DataException;

    boolean next() throws DataException;

    boolean previous() throws DataException;

    boolean first() throws DataException;

    boolean last() throws DataException;

    boolean hasMoreData() throws DataException;

    void destroy();

    IDataSharedCursor getCursorClone() throws DataException;

    boolean first(String key) throws DataException;

    boolean last(String key) throws DataException;

    boolean next(String key) throws DataException;

    boolean previous(String key) throws DataException;

    /** Returns true when the cursor can join a transaction. */
    boolean isTXNSupported();

    ITransaction startTXN() throws TransactionException;

    /**
     * Check isTXNSupported before joining or starting a transaction.
     */
    void txnJoin(ITransaction txn) throws TransactionException;

    /**
     * Called when the joined transaction ends, with either an abort or a commit.
     */
    void txnAborted();

    void txnCommitted();
}
