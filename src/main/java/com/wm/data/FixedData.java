package com.wm.data;

import com.wm.util.data.EffMemData;
import com.wm.util.data.MemData;

/**
 * An IData with a fixed list of slots, each a key set at creation. A subclass numbers its slots
 * with nextID() in the order of the rows it passes to the constructor, and reads and writes them
 * with get(id) and set(id, value).
 */
public class FixedData extends MemData {

    private static final long serialVersionUID = 1L;

    /** The id the next call of nextID() returns. */
    private transient int nextId = 0;

    /**
     * Creates the data with one slot per row of slots, each row a key and its first value.
     */
    public FixedData(Object[][] slots) {
        super(slots);
    }

    /**
     * Returns the id of the next slot: 0 on the first call, then 1, 2 and so on.
     */
    protected int nextID() {
        // The nth call returns n - 1, which names the nth slot only when a subclass calls this
        // once per row, in row order.
        return nextId++;
    }

    /**
     * Returns the value of the slot, or null when there is no such slot.
     */
    protected Object get(int id) {
        IDataCursor c = getCursor();
        try {
            return moveTo(c, id) ? c.getValue() : null;
        } finally {
            // Released in finally, so the cursor is freed even when the move or read throws.
            c.destroy();
        }
    }

    /**
     * Sets the value of the slot.
     *
     * @throws IndexOutOfBoundsException when there is no such slot
     */
    protected void set(int id, Object value) {
        IDataCursor c = getCursor();
        try {
            if (!moveTo(c, id)) {
                throw new IndexOutOfBoundsException(String.valueOf(id));
            }
            c.setValue(value);
        } finally {
            c.destroy();
        }
    }

    /**
     * Walks id + 1 steps from an unpositioned cursor: id 2 takes three next() calls and lands on
     * the third entry, so the cost grows with id.
     */
    private static boolean moveTo(IDataCursor c, int id) {
        // Negative ids and ids past the last slot both report no slot.
        if (id < 0) {
            return false;
        }
        for (int i = 0; i <= id; i++) {
            if (!c.next()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new, empty FixedData, as nested records made through a cursor are.
     */
    @Override
    public EffMemData newInstance() {
        return new FixedData(null);
    }
}
