/*
 * Pins down IData behaviour: how cursors are positioned, shared and hash cursors, IDataUtil's
 * typed reads, merge, clone and sort, and Values used as a view over a plain IData. Records are
 * built with IDataFactory.create from key/value pairs, where keys may repeat and order is kept.
 */
package com.wm.data;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;
import org.junit.jupiter.api.Test;

class IDataCoreTest {

    @Test
    void cursorMovesKeepPositionOnFailure() {
        // The duplicate key a, at the first and third positions, is what lets the keyed search be
        // checked.
        IData d = IDataFactory.create(new Object[][] {{"a", "1"}, {"b", "2"}, {"a", "3"}});
        IDataCursor c = d.getCursor();
        assertNull(c.getKey());                      // a new cursor is unpositioned
        assertTrue(c.next());                        // next() acts as first()
        assertEquals("a", c.getKey());
        // Starting on the first a, next("a") skips the current entry and lands on the third, whose
        // value is "3".
        assertTrue(c.next("a"));                     // keyed search starts after the current entry
        assertEquals("3", c.getValue());
        assertFalse(c.next("a"));                    // a failed move keeps the position
        assertEquals("3", c.getValue());
        // There is nothing after the third entry, so next fails and the cursor stays there.
        assertFalse(c.next());
        assertEquals("3", c.getValue());
        c.home();
        c.insertAfter("z", "end");                   // insertAfter on an unpositioned cursor appends
        assertTrue(c.last());
        assertEquals("z", c.getKey());
        c.destroy();
    }

    @Test
    void sharedCursorRejectsUnpositionedReads() {
        IDataSharedCursor sc = IDataFactory.create().getSharedCursor();
        // Unlike the plain cursor, whose unpositioned getKey returns null, the shared cursor
        // throws DataException.
        assertThrows(DataException.class, sc::getKey);
    }

    @Test
    void hashCursorOnFactoryData() {
        IData d = IDataFactory.create(new Object[][] {{"headers", "h"}, {"part", "p"}});
        IDataHashCursor hc = d.getHashCursor();
        assertTrue(hc.first("part"));
        assertEquals("p", hc.getValue());
        // ISEffMemDataImpl refuses to hand out a hash cursor and throws a runtime exception
        // instead.
        assertThrows(RuntimeException.class, () -> ISEffMemDataImpl.create().getHashCursor());
    }

    @Test
    void utilReadsAndMerge() {
        IData dst = IDataFactory.create(new Object[][] {{"x", "old"}, {"n", "12"}, {"t", Boolean.TRUE}});
        // merge copies every source entry into dst: x is overwritten, y is added, and n and t are
        // left alone.
        IDataUtil.merge(IDataFactory.create(new Object[][] {{"x", "new"}, {"y", "added"}}), dst);
        IDataCursor c = dst.getCursor();
        assertEquals("new", IDataUtil.getString(c, "x"));   // the source wins on a clash
        assertEquals("added", IDataUtil.getString(c, "y"));
        // getInt parses the stored string "12"; the default is used only when the key is absent,
        // as with missing giving 7.
        assertEquals(12, IDataUtil.getInt(c, "n", -1));
        assertEquals(7, IDataUtil.getInt(c, "missing", 7));
        assertTrue(IDataUtil.getBoolean(c, "t"));
        assertFalse(IDataUtil.getBoolean(c, "missing", false));
        // A value of only whitespace counts as empty, so getNonEmptyString gives null.
        assertNull(IDataUtil.getNonEmptyString(IDataFactory.create(new Object[][] {{"e", " "}}).getCursor(), "e"));
        IDataUtil.remove(c, "x");
        assertNull(IDataUtil.get(c, "x"));
        c.destroy();
    }

    @Test
    void deepCloneCopiesNestedRecords() {
        IData inner = IDataFactory.create(new Object[][] {{"k", "v"}});
        IData outer = IDataFactory.create(new Object[][] {{"in", inner}, {"list", new IData[] {inner}}});
        // inner appears twice in outer, directly and inside the array, and the deep copy keeps
        // that sharing: both places hold one new copy.
        IData copy = IDataUtil.deepClone(outer);
        assertTrue(IDataUtil.equals(outer, copy));
        IData copiedInner = IDataUtil.getIData(copy.getCursor(), "in");
        assertNotSame(inner, copiedInner);
        assertSame(copiedInner, IDataUtil.getIDataArray(copy.getCursor(), "list")[0]);
        // A shallow clone keeps the original inner record.
        assertSame(inner, IDataUtil.getIData(IDataUtil.clone(outer).getCursor(), "in"));
    }

    @Test
    void sortIDataArrayByKey() {
        IData[] a = {IDataFactory.create(new Object[][] {{"k", "b"}}), IDataFactory.create(new Object[][] {{"k", "a"}})};
        // Sorts the array in place on key k, so the record holding "a" moves to the front.
        IDataUtil.sortIDataArrayByKey(a, "k", 0, false);
        assertEquals("a", IDataUtil.getString(a[0].getCursor(), "k"));
    }

    @Test
    void valuesWrapsAndEmulates() {
        IData plain = IDataFactory.create();
        // Values.use wraps plain rather than copying it, so puts through v are visible to
        // ValuesEmulator reading plain.
        Values v = Values.use(plain);
        v.put("a", "1");
        v.put("a", "2");                                  // put replaces
        assertEquals("2", ValuesEmulator.getString(plain, "a"));   // both see the same entries
        // The path x/y creates a nested record under x, so the top level holds only a and x.
        v.putNode("x/y", "deep");
        assertEquals("deep", v.getNode("x/y"));
        assertEquals(2, v.size());
        assertArrayEquals(new String[] {"a", "x"}, ValuesEmulator.getKeys(v));
        assertEquals(5, v.getInt("none", 5));
        // A non-numeric value such as "x1" makes getInt without a default return -1.
        assertEquals(-1, new Values(new Object[][] {{"s", "x1"}}).getInt("s"));
    }
}
