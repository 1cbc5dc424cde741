package com.wm.cacheddom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * A partition store that writes the partitions it is given to a temporary file, so that they
 * take no heap while stored, and that throttles the heap cached documents use (see
 * {@link XMLStoreThrottledBase}). The file is emptied whenever the store holds no partition and
 * deleted at shutdown.
 */
public class XMLStoreFileImpl extends XMLStoreThrottledBase
{
    private static XMLStoreFileImpl defaultStore;

    private File file;
    private RandomAccessFile data;
    /**
     * Maps each stored id to {offset, length} of its serialized bytes in the file; the stored ids
     * are exactly its keys.
     */
    private final HashMap<Object, long[]> index = new HashMap<Object, long[]>();
    private int nextId;
    private int writeCount;
    private int readCount;
    private boolean shuttingDown;
    private String failure;

    /**
     * Returns the store used when a document is parsed without one; it throttles heap usage.
     */
    public static synchronized XMLStoreFileImpl getDefault()
    {
        // A default store that has begun shutting down is replaced, so later callers get a fresh
        // store rather than the one being closed.
        if (defaultStore == null || defaultStore.isShuttingDown()) {
            defaultStore = new XMLStoreFileImpl();
            defaultStore.setThrottleHeapUsage(true);
        }
        return defaultStore;
    }

    /**
     * Opens the temporary file and sets up the memory accounting.
     */
    public synchronized boolean initialize()
    {
        // put calls this lazily, so the file is opened by the first partition written.
        if (isInit()) return true;
        try {
            file = File.createTempFile("wmcacheddom", ".dat");
            // Removes the file at JVM exit even when shutdown is never called.
            file.deleteOnExit();
            data = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            failure = e.toString();
            return false;
        }
        failure = null;
        return super.initialize();
    }

    public String getInitializationFailureMessage()
    {
        return failure;
    }

    public synchronized Object getXMLStoreId()
    {
        // Ids run 1, 2, 3 and so on per store.
        return Integer.valueOf(++nextId);
    }

    public synchronized void put(Object xstoreId, Object payload)
    {
        if (!isInit() && !initialize())
            throw new UnexpectedCachingError("The partition store could not be initialized: " + failure);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(payload);
            out.close();
            // Every write appends at the end of the file; the space of removed partitions comes
            // back only when the last one is removed and the file is truncated.
            long offset = data.length();
            data.seek(offset);
            data.write(bytes.toByteArray());
            // A 300-byte partition written to a 1000-byte file is recorded as {1000, 300}.
            index.put(xstoreId, new long[] { offset, bytes.size() });
            writeCount++;
        } catch (IOException e) {
            throw new UnexpectedCachingError("Partition " + xstoreId + " cannot be written to the cache.", e);
        }
    }

    private Object read(Object xstoreId)
    {
        long[] at = index.get(xstoreId);
        if (at == null)
            throw new UnexpectedCachingError("Partition " + xstoreId + " cannot be located in the cache.");
        try {
            // Each read deserializes a new object; the stored bytes stay in the file.
            byte[] b = new byte[(int)at[1]];
            data.seek(at[0]);
            data.readFully(b);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object o = in.readObject();
            in.close();
            readCount++;
            return o;
        } catch (IOException | ClassNotFoundException e) {
            throw new UnexpectedCachingError("Partition " + xstoreId + " cannot be read from the cache.", e);
        }
    }

    public synchronized Object getAndRemove(Object xstoreId)
    {
        // Read first, so a failed read throws and leaves the partition stored.
        Object o = read(xstoreId);
        remove(xstoreId);
        return o;
    }

    public synchronized Object peek(Object xstoreId)
    {
        return read(xstoreId);
    }

    public synchronized void remove(Object xstoreId)
    {
        // Truncate only when a stored id was removed and none remain, since no offset then points
        // into the file; removing an unknown id does nothing.
        if (index.remove(xstoreId) != null && index.isEmpty()) {
            try {
                data.setLength(0);
            } catch (IOException e) {
                throw new UnexpectedCachingError("The cache file cannot be emptied.", e);
            }
        }
    }

    /**
     * Returns 0 for a stored id, -1 for an id the store does not hold.
     */
    public synchronized int getStatus(Object id)
    {
        return index.containsKey(id) ? 0 : -1;
    }

    public synchronized int getWriteCount()
    {
        return writeCount;
    }

    public synchronized int getReadCount()
    {
        return readCount;
    }

    public synchronized boolean isShuttingDown()
    {
        return shuttingDown;
    }

    public synchronized void setShuttingDown()
    {
        shuttingDown = true;
    }

    /**
     * Shuts down and deletes the file; with wait, the open documents are waited for first.
     */
    public void shutdown(boolean wait)
    {
        // Marked before the wait in super.shutdown, so getDefault stops returning this store while
        // it waits.
        setShuttingDown();
        super.shutdown(wait);
        synchronized (this) {
            index.clear();
            try {
                if (data != null) data.close();
            } catch (IOException e) {
                // A close failure is only recorded; the file is still deleted.
                failure = e.toString();
            }
            data = null;
            if (file != null) file.delete();
        }
    }
}
