package com.wm.util.data;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.util.Values;

import java.util.ConcurrentModificationException;
import java.util.function.Supplier;

/**
 * The general-purpose in-memory IData: the EffMemData chain with hash and index cursors (which
 * move like the plain cursor) and with cursors that stay usable while other cursors change the
 * data. A plain EffMemData cursor fails once another cursor has written, but code such as
 * IDataJSONCoderWithDoc keeps one cursor open while helpers insert through their own. A cursor of
 * this class then finds its entry again -- the entry with the same key and the same value object,
 * else the first entry with the key, else none (unpositioned) -- and carries on.
 */
public abstract class MemData extends EffMemData {

    private static final long serialVersionUID = 1L;

    protected MemData() {
        super(DEFAULT_NODE_CAPACITY);
    }

    /**
     * Creates the data with the rows of pairs, each a key and its value, in their order.
     */
    protected MemData(Object[][] pairs) {
        this();
        if (pairs != null) {
            // Each row needs a String key at index 0 and its value at index 1; a shorter row or
            // another key type throws.
            IDataCursor c = getCursor();
            for (int i = 0; i < pairs.length; i++) {
                c.insertAfter((String) pairs[i][0], pairs[i][1]);
            }
            c.destroy();
        }
    }

    @Override
    public IDataCursor getCursor() {
        // A new cursor starts unpositioned, with no key or value recorded to find again.
        return new MemCursor(super.getCursor(), null, null);
    }

    @Override
    public IDataSharedCursor getSharedCursor() {
        // the shared cursor works on a plain chain cursor, as in EffMemData
        return new SharedCursor((Cursor) super.getCursor());
    }

    @Override
    public IDataHashCursor getHashCursor() {
        // One MemCursor serves as hash and index cursor, moving like the plain cursor.
        return (MemCursor) getCursor();
    }

    @Override
    public IDataIndexCursor getIndexCursor() {
        return (MemCursor) getCursor();
    }

    /** The keys and values in their order, as Values shows them: {key=value, ...}. */
    @Override
    public String toString() {
        return Values.use(this).toString();
    }

    /**
     * The cursor of MemData: a chain cursor that records the key and value it stands on after
     * each call, to find its entry again when another cursor has changed the data.
     */
    final class MemCursor implements IDataHashCursor, IDataIndexCursor {

        private IDataCursor c;
        /** The key of the entry the cursor stands on; null when unpositioned. */
        private String key;
        private Object value;

        MemCursor(IDataCursor c, String key, Object value) {
            this.c = c;
            this.key = key;
            this.value = value;
        }

        /** Runs the call; when the chain cursor is stale it is placed again and the call repeated. */
        private <T> T run(Supplier<T> call) {
            T result;
            try {
                result = call.get();
            } catch (ConcurrentModificationException e) {
                resync();
                result = call.get();
            }
            // Recorded after every successful call, so resync knows where the cursor stood before
            // the next change by another cursor.
            key = c.getKey();
            // An unpositioned cursor keeps no value.
            value = key == null ? null : c.getValue();
            return result;
        }

        private void exec(Runnable call) {
            run(() -> {
                call.run();
                return null;
            });
        }

        private void resync() {
            // The fresh chain cursor starts unpositioned; with no recorded key it stays so.
            c = MemData.super.getCursor();
            if (key == null) {
                return;
            }
            // the entry holding the same value object, else the first entry with the key
            IDataCursor sameKey = null;
            while (c.next()) {
                if (key.equals(c.getKey())) {
                    // The value is compared by identity, so an equal but distinct object does not
                    // count as the same entry.
                    if (c.getValue() == value) {
                        return;
                    }
                    if (sameKey == null) {
                        // Cloned because c keeps moving on to the end of the data.
                        sameKey = c.getCursorClone();
                    }
                }
            }
            if (sameKey != null) {
                c = sameKey;
            } else {
                // Neither found: the cursor is left unpositioned.
                c.home();
            }
        }

        public void setErrorMode(int mode) { c.setErrorMode(mode); }
        public DataException getLastError() { return c.getLastError(); }
        public boolean hasMoreErrors() { return c.hasMoreErrors(); }
        // home does not check for changes, so the cursor is checked first, as in hasMoreData
        public void home() { exec(() -> { c.getKey(); c.home(); }); }
        public String getKey() { return run(() -> c.getKey()); }
        public Object getValue() { return run(() -> c.getValue()); }
        public void setKey(String k) { exec(() -> c.setKey(k)); }
        public void setValue(Object v) { exec(() -> c.setValue(v)); }
        public boolean delete() { return run(() -> c.delete()); }
        public void insertBefore(String k, Object v) { exec(() -> c.insertBefore(k, v)); }
        public void insertAfter(String k, Object v) { exec(() -> c.insertAfter(k, v)); }
        public IData insertDataBefore(String k) { return run(() -> c.insertDataBefore(k)); }
        public IData insertDataAfter(String k) { return run(() -> c.insertDataAfter(k)); }
        public boolean next() { return run(() -> c.next()); }
        public boolean next(String k) { return run(() -> c.next(k)); }
        public boolean previous() { return run(() -> c.previous()); }
        public boolean previous(String k) { return run(() -> c.previous(k)); }
        public boolean first() { return run(() -> c.first()); }
        public boolean first(String k) { return run(() -> c.first(k)); }
        public boolean last() { return run(() -> c.last()); }
        public boolean last(String k) { return run(() -> c.last(k)); }
        /**
         * Not run through run: destroy releases the chain cursor as it stands and records nothing.
         */
        public void destroy() { c.destroy(); }

        public boolean hasMoreData() {
            // hasMoreData does not check for changes, so the cursor is checked first
            return run(() -> {
                c.getKey();
                return c.hasMoreData();
            });
        }

        public IDataCursor getCursorClone() {
            return run(() -> {
                c.getKey();
                // The clone starts with this cursor's key and value, so it can find its own entry
                // again after a change.
                return new MemCursor(c.getCursorClone(), key, value);
            });
        }
    }
}
