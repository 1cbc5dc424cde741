package com.wm.cacheddom;

/**
 * A store for the partitions of cached DOM documents. Partitions that do not fit into the local
 * memory a document may use are put into the store under an id the store hands out, and taken
 * back when their nodes are read. The store also accounts for the local memory (in approximate
 * kilobytes) that all cached documents use.
 */
public interface XMLStore
{
    /** Returns a new id to store a partition under. */
    Object getXMLStoreId();

    /** Stores the partition under the id. */
    void put(Object xstoreId, Object payload);

    /**
     * Returns the partition stored under the id and removes it from the store.
     * @throws UnexpectedCachingError when the store does not hold the id
     */
    Object getAndRemove(Object xstoreId);

    /**
     * Returns the partition stored under the id and leaves it in the store.
     * @throws UnexpectedCachingError when the store does not hold the id
     */
    Object peek(Object xstoreId);

    /** Drops the partition stored under the id, if any. */
    void remove(Object xstoreId);

    /** Returns the state of the entry stored under the id; 0 is the normal state. */
    int getStatus(Object id);

    /**
     * Prepares the store; false means it could not, with the reason in
     * getInitializationFailureMessage.
     */
    boolean initialize();

    boolean isInit();

    /** Returns why initialize failed, or null. */
    String getInitializationFailureMessage();

    /** Shuts the store down, first waiting for the open documents to be released when wait is set. */
    void shutdown(boolean wait);

    /**
     * Once this is true, XMLStoreFileImpl.getDefault hands out a new store instead of this one.
     */
    boolean isShuttingDown();

    /**
     * XMLStoreFileImpl.shutdown calls this before waiting for open documents, so no new user picks
     * the store up meanwhile.
     */
    void setShuttingDown();

    boolean isShuttingDownWait();

    /** Registers the partition table of an open document. */
    void addPartitionTable(PartitionTable table);

    /** Unregisters the partition table of a released document. */
    void removePartitionTable(PartitionTable table);

    /**
     * Number of partitions written; the file store counts each successful put.
     */
    int getWriteCount();

    /**
     * Number of partitions read back; the file store counts both peek and getAndRemove.
     */
    int getReadCount();

    /** Returns the local memory all documents together may use. */
    long getMaxSystemLocalBytes();

    /** Returns the local memory one document may use. */
    long getMaxDocumentLocalBytes();

    /** Reserves local memory, waiting for it when needed. */
    void reserveKBytes(int approxKSize);

    /** Reserves local memory if it is available now. */
    boolean tryReserveKBytes(int approxKSize);

    /** Gives back reserved local memory. */
    void releaseKBytes(int approxKSize);

    void setDefaultPartitionBytes(int dpsize);

    /** Returns the size partitions are cut at, or a value of 0 or below for the default. */
    int getDefaultPartitionBytes();

    /**
     * The default store turns this on when it is created.
     */
    void setThrottleHeapUsage(boolean throttle);

    void updatePeakDocumentLocalKBytes(int kb);

    void setPeakDocumentLocalKBytes(int kb);

    int getPeakDocumentLocalKBytes();
}
