package com.wm.txn;

/**
 * A transaction that data objects supporting transactions (IDataSharedCursor.isTXNSupported)
 * start with startTXN and join with txnJoin; the cursor is told its outcome through txnCommitted
 * or txnAborted.
 */
public interface ITransaction {
}
