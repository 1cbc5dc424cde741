package com.wm.cacheddom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The partitions of one cached document. Nodes are appended in document order into partitions
 * of about the store's default partition size. A closed partition stays in local memory while
 * the document's local share allows it and the store grants the memory; otherwise it goes into
 * the store. Reading a node whose partition is in the store brings the partition back, and the
 * partitions used least recently go into the store to make room.
 */
public class PartitionTable
{
    static final int DEFAULT_PARTITION_BYTES = 64 * 1024;

    private final XMLStore store;
    private final int partitionBytes;
    private final long maxLocalBytes;
    private final ArrayList<Integer> starts = new ArrayList<Integer>();
    private final ArrayList<Object> ids = new ArrayList<Object>();
    private final ArrayList<Integer> kbytes = new ArrayList<Integer>();
    /**
     * The map is in access order, so iteration starts at the least recently read partition, which
     * eviction takes first.
     */
    private final LinkedHashMap<Integer, Partition> local = new LinkedHashMap<Integer, Partition>(16, 0.75f, true);
    /** last subtree nodes of elements that ended after their partition had been closed */
    private final HashMap<Integer, Integer> lateEnds = new HashMap<Integer, Integer>();
    private long localKBytes;
    private Partition open;
    private int nodeCount;
    private boolean released;

    PartitionTable(XMLStore store)
    {
        this.store = store;
        if (!store.isInit()) store.initialize();
        int size = store.getDefaultPartitionBytes();
        // A non-positive store setting falls back to 64 KiB.
        partitionBytes = size > 0 ? size : DEFAULT_PARTITION_BYTES;
        maxLocalBytes = store.getMaxDocumentLocalBytes();
        store.addPartitionTable(this);
    }

    /**
     * Returns the number of partitions, including the one being filled.
     */
    public synchronized int getPartitionCount()
    {
        // The open partition is added to ids only when it is closed.
        return ids.size() + (open != null ? 1 : 0);
    }

    public synchronized int getNodeCount()
    {
        return nodeCount;
    }

    //----------------------------------------------------------------------------------------
    // building
    //----------------------------------------------------------------------------------------

    /**
     * Appends a node and returns its index.
     */
    synchronized int addNode(short type, int parent, int prev, int attrCount, String name, String uri, String value)
    {
        // The size is checked before adding, so a partition may exceed partitionBytes by its last
        // node.
        if (open == null || open.bytes >= partitionBytes) {
            if (open != null) close();
            open = new Partition(nodeCount, 64);
        }
        int index = open.add(type, parent, prev, name, uri, value);
        open.attrCount[index - open.start] = attrCount;
        nodeCount++;
        return index;
    }

    /**
     * Records the last node of an element's subtree.
     */
    synchronized void setEnd(int index, int end)
    {
        // A closed partition held in the store is not brought back here. Its end goes into
        // lateEnds instead, and end() reads it from there.
        Partition p = open != null && open.contains(index) ? open : local.get(Integer.valueOf(partitionNumber(index)));
        if (p != null) p.end[index - p.start] = end;
        else lateEnds.put(Integer.valueOf(index), Integer.valueOf(end));
    }

    /**
     * Closes the partition being filled.
     */
    synchronized void finish()
    {
        if (open != null) close();
    }

    private void close()
    {
        // This is checked before open is cleared, so a refused close leaves the partition open.
        if (store.isShuttingDown())
            throw new UnexpectedCachingError("The cached DOM store is shutting down");
        Partition p = open;
        open = null;
        // starts, ids and kbytes are parallel lists indexed by partition number n.
        int n = ids.size();
        starts.add(Integer.valueOf(p.start));
        ids.add(store.getXMLStoreId());
        kbytes.add(Integer.valueOf(p.getKBytes()));
        // The partition stays local only if the document's share allows it and the store grants
        // the memory; otherwise it goes into the store under its new id.
        if (fitsLocally(p.getKBytes()) && store.tryReserveKBytes(p.getKBytes())) keepLocal(n, p);
        else store.put(ids.get(n), p);
    }

    private boolean fitsLocally(int kb)
    {
        // A non-positive maximum means there is no limit per document. Example: 100 KB local plus
        // 65 KB, against a maximum of 200,000 bytes, gives 165,000, which fits.
        return maxLocalBytes <= 0 || (localKBytes + kb) * 1000 <= maxLocalBytes;
    }

    private void keepLocal(int n, Partition p)
    {
        local.put(Integer.valueOf(n), p);
        localKBytes += p.getKBytes();
        store.updatePeakDocumentLocalKBytes((int)localKBytes);
    }

    //----------------------------------------------------------------------------------------
    // reading
    //----------------------------------------------------------------------------------------

    private int partitionNumber(int index)
    {
        int lo = 0, hi = starts.size() - 1;
        while (lo < hi) {
            // Finds the last partition starting at or before the index: starts 0, 120 and 250 with
            // index 130 give 1. Taking the upper middle keeps lo = mid from looping forever.
            int mid = (lo + hi + 1) >>> 1;
            if (starts.get(mid).intValue() <= index) lo = mid; else hi = mid - 1;
        }
        return lo;
    }

    /**
     * Returns the partition holding the node, bringing it into local memory when needed.
     */
    synchronized Partition get(int index)
    {
        if (released) throw new UnexpectedCachingError("The cached document has been released");
        if (index < 0 || index >= nodeCount) throw new IndexOutOfBoundsException(String.valueOf(index));
        if (open != null && open.contains(index)) return open;
        Integer n = Integer.valueOf(partitionNumber(index));
        Partition p = local.get(n);
        if (p != null) return p;
        // Eviction stops once nothing is local, so a partition larger than the document's share is
        // still loaded.
        int kb = kbytes.get(n.intValue()).intValue();
        while (!local.isEmpty() && !fitsLocally(kb)) evictLeastRecentlyUsed();
        p = (Partition)store.getAndRemove(ids.get(n.intValue()));
        // A partition being read has to be local, so unlike close there is no fallback to the
        // store.
        store.reserveKBytes(kb);
        keepLocal(n.intValue(), p);
        return p;
    }

    private void evictLeastRecentlyUsed()
    {
        Iterator<Map.Entry<Integer, Partition>> it = local.entrySet().iterator();
        // The first entry in access order is the least recently read.
        Map.Entry<Integer, Partition> e = it.next();
        it.remove();
        int n = e.getKey().intValue();
        int kb = kbytes.get(n).intValue();
        store.put(ids.get(n), e.getValue());
        store.releaseKBytes(kb);
        localKBytes -= kb;
    }

    /**
     * Returns the last node of the subtree of the node; the node itself when it has none.
     */
    synchronized int end(int index)
    {
        Partition p = get(index);
        int e = p.end[index - p.start];
        if (e < 0) {
            Integer late = lateEnds.get(Integer.valueOf(index));
            e = late == null ? index : late.intValue();
        }
        return e;
    }

    /**
     * Drops all partitions from the store and local memory and unregisters the table.
     */
    synchronized void release()
    {
        // Repeated calls do nothing.
        if (released) return;
        released = true;
        for (int n = 0; n < ids.size(); n++) {
            // Local partitions give back their reserved memory; the others are removed from the
            // store.
            if (local.containsKey(Integer.valueOf(n))) store.releaseKBytes(kbytes.get(n).intValue());
            else store.remove(ids.get(n));
        }
        local.clear();
        localKBytes = 0;
        // The open partition was never put in the store or reserved, so dropping it is enough.
        open = null;
        store.removePartitionTable(this);
    }
}
