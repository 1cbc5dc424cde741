package com.wm.cacheddom;

import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Base class for stores that can throttle local heap usage of cached documents.
 */
public abstract class XMLStoreThrottledBase implements XMLStore
{
    /**
     * Read once at construction, so every share-based limit below is a fraction of the JVM max
     * heap as seen then.
     */
    private long maxHeapBytes;		// max memory this jvm can address
	
    private long maxSystemLocalBytes = -1; 	// max 'system cached' memory to use for document partitions
    // value of -1 indicates not yet known

    private long maxDocumentLocalBytes = -1; // max 'documnet cached' memory for any given document 
    									// value of -1 indicates not yet known
    
    private Double systemShare = -1.0;
    /**
     * Negative shares mean unset; the getters replace them with 0.75 on first read.
     */
    private Double documentShare = -1.0;
    private int defaultPartitionBytes = -1;
    private boolean isWaiting;
    
    // track max local buffer space used
    private int peakSystemLocalKBytes = 0; 
    private int peakDocumentLocalKBytes = 0;
    
    /**
     * Only settable before initialize(); when false, localBytes is never created and the reserve
     * and release methods return early.
     */
    private boolean throttleHeapUsage;  // will this store try to control memory use?
    
    protected boolean initialized;
    
	final static long KILOBYTES = 1024;
	final static long MEGABYTES = 1048576;
	final static long GIGABYTES = 1073741824;

	/**
	 * Permits count approximate kilobytes, sized as bytes/1000 in initialize(), while the
	 * KILOBYTES constant is 1024.
	 */
	Semaphore localBytes;
	/**
	 * Each registered partition table holds one permit, so waiting for all 10000 permits means
	 * every table has been removed.
	 */
	Semaphore activeDocCount;
	int maxLocalKBytes;
	
	final static int MAX_ACTIVE_DOC_PERMITS = 10000; 
	
	HashSet<PartitionTable> activeBTs = new HashSet<PartitionTable>();
	
    public static boolean traceMemory;	
    public static boolean traceReserve;
    
    public static void setTraceMemory(boolean trace)
    {
    	traceMemory = trace;
    }

    public static void setTraceReserve(boolean trace)
    {
    	traceReserve = trace;
    }
	
	public XMLStoreThrottledBase()
	{
		maxHeapBytes = Runtime.getRuntime().maxMemory();
	}
	
	public PartitionTable[] getPartitionTables()
	{
		// The result is a fresh array, so callers can iterate it while tables are being added or
		// removed.
		return activeBTs.toArray(new PartitionTable[0]);
	}

	/**
	 * Slots for null tables stay 0; the index advances before the null check so sizes stay aligned
	 * with iteration order.
	 */
	public int[] getPartitionTableSizes()
	{
		int sizes[] = new int[this.activeBTs.size()];
		int i = -1;
		for (PartitionTable pt : activeBTs) {
			i++;
			if (pt != null)
				sizes[i] = pt.getPartitionCount();
		}
		return sizes;
	}


    // set the system cache share memory to use as a percent of the maximum available 
    // heap memory. values > 100 will be interpreted as 100 %. Ignored once initialized.
	public synchronized void setSystemSharePct(int pct)
	{
		if (isInit())
			return;
		if (pct > 100)
			pct = 100;
        // Integer percent becomes a fraction, e.g. 40 gives 0.4. A negative value reads as unset
        // and falls back to 0.75.
        systemShare = pct / 100.0;
	}
	
    // set the document cache share memory to use as a percent of the maximum available 
    // heap memory. values > 100 will be interpreted as 100 %. Ignored once initialized.
	public synchronized void setDocumentSharePct(int pct)
	{
		if (isInit())
			return;
		if (pct > 100)
			pct = 100;
        documentShare = pct / 100.0;
	}
	
    // set the system cache share memory to a fraction of max heap memory. values > 1 will be switched to 1. 
    // This call clears any previous system memory absolute value that might be in effect and 
    // restores to share-based.
	public synchronized void setSystemShare(double share)
	{
		if (isInit())
			return;

		if (share > 1.0)
			share = 1.0;
        // An absolute byte limit outranks the share, so it is reset to -1 here to make this share
        // take effect.
        systemShare = share;
        maxSystemLocalBytes = -1;
	}
	
    // set the document cache share memory to a fraction of max heap memory. values > 1 will be switched to 1.
    // This call clears any previous document memory absolute value that might be in effect and 
    // restores to share-based.
	public synchronized void setDocumentShare(double share)
	{
		if (isInit())
			return;
		if (share > 1.0)
			share = 1.0;
        documentShare = share;
        maxDocumentLocalBytes = -1;
	}

    // set the system cache memory to a given number of bytes, capped at the max heap size.
	public synchronized void setMaxSystemLocalBytes(long bytes)
	{
		if (isInit())
			return;
		if (bytes > maxHeapBytes)
			bytes = maxHeapBytes;
        // A value of 0 or below is treated as unset by getMaxSystemLocalBytes and replaced by the
        // share-based default.
        maxSystemLocalBytes = bytes;
	}
	
    // set the document cache memory to a given number of bytes, capped at the max heap size.
	public synchronized void setMaxDocumentBytes(long bytes)
	{
		if (isInit())
			return;

		if (bytes > maxHeapBytes)
			bytes = maxHeapBytes;
        maxDocumentLocalBytes = bytes;
	}
	
	public Double getDocumentShare() {
		if (documentShare < 0.0)
			documentShare = 0.75;
        return documentShare;
	}

	public double getSystemShare() {
		if (systemShare < 0.0)
			systemShare = 0.75;
		return systemShare;
	}
	
	// retrieve the max amount of memory to use for system cache
	@Override
	synchronized public long getMaxSystemLocalBytes()
	{
		// The computed default is cached, so share changes made after the first call have no
		// effect.
		if (maxSystemLocalBytes > 0) return maxSystemLocalBytes;
        // set default max (or max allowable) memory to use if not explicitly set
		maxSystemLocalBytes = (long)(maxHeapBytes * getSystemShare());
		return maxSystemLocalBytes;
	}
	
	// retrieve the max amount of memory to use for document cache for a single document
	@Override
	synchronized public long getMaxDocumentLocalBytes()
	{
		if (maxDocumentLocalBytes > 0) return maxDocumentLocalBytes;
        // set default max (or max allowable) memory to use if not explicitly set by user
		maxDocumentLocalBytes = (long)(maxHeapBytes * getDocumentShare());
		return maxDocumentLocalBytes;
	}
	
	@Override
	synchronized public void addPartitionTable(PartitionTable table) 
	{
	  this.activeBTs.add(table);
	  // One permit per added table; if activeDocCount is still null because initialize() has not
	  // run, the exception is swallowed and the table stays registered without a permit.
	  try { this.activeDocCount.acquire(); } catch ( Exception e) {};
	}

	@Override
	public synchronized void removePartitionTable(PartitionTable table) 
	{
	  this.activeBTs.remove(table);
	  // Releasing adds a permit even if none was taken for this table, so add and remove calls
	  // must pair up.
	  this.activeDocCount.release();
	}
	
	/**
	 * Initialize the store once: sets up the active document permits and, when
	 * throttling heap usage, the local memory permits (in approximate KB).
	 * 
	 * @see com.wm.cacheddom.XMLStore#initialize()
	 */
	@Override
	synchronized public boolean initialize()
	{
		if (initialized) return true;
		// Recreated on every initialize after shutdown, so permits held across a shutdown are not
		// carried over.
		activeDocCount = new Semaphore(MAX_ACTIVE_DOC_PERMITS); 
		if (throttleHeapUsage)
		{
			// find max available system memory
			maxLocalKBytes = (int) (getMaxSystemLocalBytes() / 1000);
			localBytes = new Semaphore(maxLocalKBytes, false);  // no fair-ness
		}
		initialized = true;
		return true;
	}
	
	// get initialization state
	@Override
	synchronized public boolean isInit()
	{
		return this.initialized;
	}
	
	@Override
	public void shutdown(boolean wait)
	{
		if (!isInit()) return;
		this.isWaiting = wait;
		// When waiting, this blocks until every active document releases its permit; an
		// interruption is swallowed and shutdown proceeds.
		System.gc();
		if (wait)
			// wait for all outstanding documents to be released
			try { this.activeDocCount.acquire(MAX_ACTIVE_DOC_PERMITS); } catch ( Exception e) {};
		initialized = false;
	}

	@Override
	public void releaseKBytes (int approxKSize)
	{
		// localBytes exists only when throttling was on at initialize time.
		if (!throttleHeapUsage) return;
		localBytes.release(approxKSize);
		if (traceReserve)
			System.out.println("!!!!! Cached DOM Memory throttle release for thread "+Thread.currentThread().getId()+" -- size req: "+ approxKSize + " -- avail: "+ localBytes.availablePermits());
	}

	@Override
	public boolean tryReserveKBytes(int approxKSize)
	{
		// Lazily initializes so the semaphore exists before the first reserve.
		initialize();
		if (!throttleHeapUsage) return true;
		if (traceReserve)
			System.out.println("!!!!! Cached DOM Memory throttle reserve for thread "+Thread.currentThread().getId()+" -- size req: "+ approxKSize + " -- avail: "+ localBytes.availablePermits());
		// Non-blocking; fails at once if fewer permits remain than asked for.
		boolean acquired = localBytes.tryAcquire(approxKSize);
		if (traceMemory)
			System.out.println("*** tryReserve has actual free memory: " + Runtime.getRuntime().freeMemory()/1000000 + "M");
		if (acquired) {
			// In-use amount is the total minus available permits, e.g. 750,000 - 700,000 = 50,000
			// KB.
			int inuse = maxLocalKBytes - localBytes.availablePermits();
			if (inuse > peakSystemLocalKBytes)
				peakSystemLocalKBytes = inuse;
		}
		return acquired;
	}
	
	/* 
	 * Blocks until the requested local heap space can be reserved, retrying with
	 * doubling waits and a gc() between attempts; throws when all attempts fail.
	 */
	@Override
	public void reserveKBytes(int approxKSize) 
	{
		initialize();
		if (!throttleHeapUsage) return;
		if (traceReserve)
			System.out.println("!!!!! Cached DOM Memory throttle reserve for thread "+Thread.currentThread().getId()+" -- size req: "+ approxKSize + " -- avail: "+ localBytes.availablePermits());
		// wait for enough space to process this documents content
		boolean gotMem;
		// Waits double each cycle: 1+2+4+...+256 = 511 seconds at most before giving up.
		int tries = 9; // max 9 cycles
		int waitTime = 1; // seconds
		while (tries-- > 0)
		{
			gotMem = false;
			try { 
				gotMem = localBytes.tryAcquire(approxKSize, waitTime, TimeUnit.SECONDS); 
			} catch (Exception e) {
				System.out.println("!!!!! Cached Memory throttle unexpectedly interrupted !!!!!");
			}
			// do some book keeping
			if (gotMem) {
				int inuse = maxLocalKBytes - localBytes.availablePermits();
				if (inuse > peakSystemLocalKBytes)
					peakSystemLocalKBytes = inuse;
				return;
			}
			System.out.println("!!!!! Cached DOM Memory throttle has stalled on thread "+Thread.currentThread().getId()+" -- size req: "+ approxKSize + " -- avail: "+ localBytes.availablePermits() + " -- running gc() !!!!!");
			// Runs gc() between attempts; permits return only through releaseKBytes, not through
			// collection itself.
			System.gc();
			waitTime *= 2;
		}
		// failed - throw error back up the stack 
		throw new RuntimeException("!!!!! Cached DOM Memory throttle has failed on thread "+Thread.currentThread().getId()+" !!!!!");
	}	
	
	// set the default partition size when creating the initial table and for any subsequent appends.
	@Override
	public void setDefaultPartitionBytes(int dpsize)
	{
		if (isInit()) return;
		this.defaultPartitionBytes = dpsize;
	}
	
	// get the default partition size when creating the initial table and for any subsequent appends.
	@Override
	public int getDefaultPartitionBytes()
	{
		return this.defaultPartitionBytes;
	}
	
	@Override
	public void setThrottleHeapUsage(boolean throttle)
	{
		if (isInit()) return;
		throttleHeapUsage = throttle;
	}
	
	public int getLocalKBytesInUse()
	{
		// With throttling off, no permits are tracked and this returns maxLocalKBytes, which is 0
		// unless set earlier.
		int kBytesAvail = this.throttleHeapUsage ? this.localBytes.availablePermits() : 0;
		return this.maxLocalKBytes - kBytesAvail;
	}
	
	@Override
	public boolean isShuttingDownWait()
	{
		return this.isWaiting;
	}
	
	public int getPeakSystemLocalKBytes()
	{
		return this.peakSystemLocalKBytes;
	}
	
	public void setPeakSystemLocalKBytes(int kbytes)
	{
		this.peakSystemLocalKBytes = kbytes;
	}
	
	@Override
	public int getPeakDocumentLocalKBytes()
	{
		return this.peakDocumentLocalKBytes;
	}
	
	@Override
	public void setPeakDocumentLocalKBytes(int kbytes)
	{
		this.peakDocumentLocalKBytes = kbytes;
	}
	
	@Override
	public void updatePeakDocumentLocalKBytes(int kb)
	{
		if (kb > this.peakDocumentLocalKBytes)
			this.peakDocumentLocalKBytes = kb;
	}
}
