/*
 * Holds document partitions in memory, one array slot per integer store id. It hands out
 * increasing ids and counts puts and reads made through getAndRemove. getAndRemove returns a
 * partition and empties its slot, while peek leaves it in place; both throw UnexpectedCachingError
 * on an empty slot. There is no heap throttling: the reserve calls return at once and
 * tryReserveKBytes always succeeds. A process-wide instance is created lazily by create() and
 * dropped by destroy() or destroyImmediate().
 */
package com.wm.cacheddomutil;

import com.wm.cacheddom.PartitionTable;
import com.wm.cacheddom.UnexpectedCachingError;
import com.wm.cacheddom.XMLStore;

import java.util.HashSet;

/**
 * Simple in-memory partition store backed by a growable array indexed by store id.
 */
public class XMLStoreSimpleImpl implements XMLStore
{
	private static XMLStoreSimpleImpl globalStore;

    public static boolean traceAccess;
    
    public static void setTraceAccess(boolean trace)
    {
    	traceAccess = trace;
    }

    private int getCount = 0;
    private int putCount = 0;
    private int defaultPartitionBytes = 10000;
    /**
     * Starts with 10000 slots. Slot 0 is never filled through an id from getXMLStoreId, because
     * the counter is incremented before it is returned.
     */
    Object store[] = new Object[10000];
    private int curStoreId = 0;
    
    boolean initialized;
    
    HashSet<PartitionTable> activeBTs = new HashSet<PartitionTable>();
	
	private int peakDocumentLocalKBytes = 0;
	private int peakSystemLocalKBytes = 0;

	public static XMLStore create()
	{
      if (globalStore == null)
    	  globalStore = new XMLStoreSimpleImpl();
      return globalStore;
	}

	@Override
	synchronized public Object getXMLStoreId()
	{
		// Ids start at 1 and rise by one per call within this instance. The lookups cast the id
		// back to Integer, so an id of another type fails with ClassCastException.
		curStoreId++;
		return new Integer(curStoreId);
	}
	
	public static XMLStoreSimpleImpl getGlobalStore()
	{
			return globalStore;
	}

	@Override
	synchronized public void put(Object xstoreId, Object payload)
	{
		int i = ((Integer)xstoreId).intValue();
		// The array doubles once when the id is past its end. For example, 10000 slots and id
		// 10000 give 20000 slots, and the payload lands at index 10000.
		if (i >= this.store.length) {
			Object copy[] = new Object[2*this.store.length];
			System.arraycopy(this.store, 0, copy, 0, this.store.length);
			this.store = copy;
		}
		this.store[i] = payload;
		this.putCount++;
	}
	
	@Override
	synchronized public Object getAndRemove(Object xstoreId)
	{
		Object stored = this.store[((Integer)xstoreId).intValue()];
		if (stored == null)
			throw new UnexpectedCachingError("Partition "+xstoreId+" cannot be located in the cache.");
		// Because the slot is cleared, a second getAndRemove for the same id throws unless the id
		// has been put again.
		this.store[((Integer)xstoreId).intValue()] = null;
		
	    if (traceAccess)
	    	println("+++ XMLStoreEhcache getAndRemove: "+xstoreId);
	    this.getCount++;
		return stored;
	}

	@Override
	synchronized public Object peek(Object xstoreId)
	{
		// peek does not count as a read for getReadCount.
		Object stored = this.store[((Integer)xstoreId).intValue()];
		if (stored == null)
			throw new UnexpectedCachingError("Partition "+xstoreId+" cannot be located in the cache.");
	    if (traceAccess)
	    	println("+++ XMLStoreEhcache getAndRemove: "+xstoreId);
		return stored;
	}

	@Override
	public void shutdown(boolean b)
	{
		// The wait flag is ignored. Shutdown only clears the initialized flag and keeps the stored
		// partitions.
		this.initialized = false;
	}

	@Override
	public String getInitializationFailureMessage()
	{
		return null;
	}
	
	@Override
	public boolean initialize()
	{
		this.initialized = true;	
		return true; 
	}
	
	@Override
	public boolean isInit()
	{
		return this.initialized;
	}
	
	public static void destroy()
	{
        // destroy and destroyImmediate differ only in the flag passed to shutdown, which has no
        // effect here. Both drop the global reference, so the next create() builds a new, empty
        // store.
        if (globalStore != null) 
        	globalStore.shutdown(true);
        globalStore = null;
	}
	
	public static void destroyImmediate()
	{
		if (globalStore != null) globalStore.shutdown(false);
		globalStore = null;
	}

	@Override
	public void remove(Object xstoreId)
	{
		// Ids beyond the array are ignored, and unlike getAndRemove, removing an empty slot is not
		// an error.
		if (((Integer)xstoreId).intValue() >= this.store.length) return;
		this.store[((Integer)xstoreId).intValue()] = null;
	    if (traceAccess) println("+++ XMLStoreEhcache Remove: "+xstoreId);
	}

	@Override
	synchronized public void addPartitionTable(PartitionTable table)
	{
	  this.activeBTs.add(table);
	}
	
	@Override
	synchronized public void removePartitionTable(PartitionTable table) 
	{
		this.activeBTs.remove(table);
	}

	@Override
	public int getWriteCount()
	{
		return putCount;
	}
	
	@Override
	public int getReadCount()
	{
		return getCount;
	}

	@Override
	public long getMaxSystemLocalBytes()
	{
		// The limit is recomputed after a gc() on every call as half of the JVM's free heap. For
		// example, 400 MB free gives 200 MB here and 100 MB from getMaxDocumentLocalBytes.
		System.gc();
		return Runtime.getRuntime().freeMemory()/2;
	}

	@Override
	public long getMaxDocumentLocalBytes()
	{
		return getMaxSystemLocalBytes()/2;
	}

	@Override
	public void releaseKBytes(int approxKSize)
	{
	}

	@Override
	public boolean tryReserveKBytes(int approxKbytes)
	{
		return true;
	}
	
	@Override
	public void reserveKBytes(int approxKSize) 
	{
	}
	
	@Override
	public void setDefaultPartitionBytes(int dpsize)
	{
		this.defaultPartitionBytes = dpsize;
	}
	
	@Override
	public int getDefaultPartitionBytes()
	{
		return this.defaultPartitionBytes;
	}
	
	@Override
	public void setThrottleHeapUsage(boolean throttle)
	{
	}

	@Override
	public int getStatus(Object id) {
		return 0;
	}
	
	private void println(String s)
	{
    	System.out.println(s);
	}
	
	@Override
	public boolean isShuttingDown()
	{
		return false;
	}
	
	@Override
	public void setShuttingDown()
	{
	}
	
	@Override
	public boolean isShuttingDownWait()
	{
		return false;
	}

	@Override
	public void updatePeakDocumentLocalKBytes(int kb)
	{
		if (kb > this.peakDocumentLocalKBytes)
			this.peakDocumentLocalKBytes = kb;
	}
	
	@Override
	public void setPeakDocumentLocalKBytes(int kb)
	{
		this.peakDocumentLocalKBytes = kb;
	}
	
	@Override
	public int getPeakDocumentLocalKBytes()
	{
		return this.peakDocumentLocalKBytes;
	}
}
