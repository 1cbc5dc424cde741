/*
 * Exercises the in-memory IData stores and the helpers beside them through their public calls. It
 * covers cursor inserts and deletes over many entries, how cursors behave after another cursor
 * writes, a map view over an IData, a Table used as a list of rows, a byte-array coder wrapper,
 * FastHash lookup, and the static DataUtils settings. Each test builds its own store. DataUtils
 * settings are static and shared, so that test restores them in a finally block.
 */
package com.wm.util.data;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ISEffMemDataImpl;
import com.wm.util.FastHash;
import com.wm.util.Table;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.pluggable.WmIndexException;
import com.zallador.util.IDataMap;
import java.util.ConcurrentModificationException;
import org.junit.jupiter.api.Test;

class DataStoresTest {

    @Test
    void effMemDataSplitsAndMergesNodes() {
        IData d = new Mem();
        IDataCursor c = d.getCursor();
        // Fifty entries here plus the one inserted before k10 give the 51 counted below.
        for (int i = 0; i < 50; i++) {
            c.insertAfter("k" + i, i);             // fills and splits many nodes
        }
        c.first("k10");
        c.insertBefore("mid", "m");                // lands in the middle of a split node
        // After insertBefore the cursor stands on "mid", so a single next() reaching k10 shows the
        // new entry sits directly before it.
        assertTrue(c.next());
        assertEquals("k10", c.getKey());
        IDataCursor walk = d.getCursor();
        // A fresh cursor starts before the first entry, so each successful next() counts exactly
        // one entry.
        int n = 0;
        while (walk.next()) {
            n++;
        }
        assertEquals(51, n);
        c.first();
        // delete() returns true while it removed an entry, so the loop stops only once nothing is
        // left under the cursor.
        while (c.delete()) {
            // deleting from the front merges the emptied nodes back
        }
        // first() on a new cursor fails only when the store holds no entries.
        assertFalse(d.getCursor().first());
        // The clone is taken after every entry was deleted, so two empty stores are compared.
        assertEquals(d, ((Mem) d).clone());        // equal content, same class
    }

    @Test
    void cursorsAfterAnotherCursorWrote() {
        IData eff = ISEffMemDataImpl.create();
        IDataCursor e1 = eff.getCursor();
        IDataCursor e2 = eff.getCursor();
        e1.insertAfter("a", "1");
        // e2 was opened before e1's insert, so its first move after that write must throw.
        assertThrows(ConcurrentModificationException.class, () -> e2.first("a"));  // EffMemData fails fast
        IData mem = IDataFactory.create(new Object[][] {{"a", "1"}, {"b", "2"}});
        IDataCursor c1 = mem.getCursor();
        IDataCursor c2 = mem.getCursor();
        c1.first("b");
        // c2 stands on "a", so insertBefore gives the order z, a, b while c1 stays on b.
        c2.first();
        c2.insertBefore("z", "0");              // another cursor writes
        assertEquals("b", c1.getKey());         // the MemData cursor finds its entry again
        c1.insertAfter("c", "3");
        // After c1 adds c behind b the order is z, a, b, c, and a backward search from c finds z.
        assertTrue(c1.previous("z"));
    }

    @Test
    void homeAfterAnotherCursorWrote() {
        IData mem = IDataFactory.create(new Object[][] {{"a", "1"}, {"b", "2"}});
        IDataCursor c1 = mem.getCursor();
        IDataCursor c2 = mem.getCursor();
        c1.first("b");
        c2.insertAfter("z", "0");               // another cursor writes
        // home() resets c1 regardless of the other cursor's write, and reaching "a" first shows z
        // did not go to the front.
        c1.home();
        assertTrue(c1.next());
        assertEquals("a", c1.getKey());         // home goes back before the first entry
    }

    @Test
    void iDataMapViewsTheSameEntries() {
        IData d = IDataFactory.create(new Object[][] {{"n", "5"}, {"inner", IDataFactory.create(new Object[][] {{"x", "y"}})}});
        // The put and remove below are checked through d's own cursor, so the map must act on d's
        // entries rather than a copy.
        IDataMap map = new IDataMap(d);
        // The stored value is the string "5"; getAsInteger converts it to 5.
        assertEquals(Integer.valueOf(5), map.getAsInteger("n"));
        // getNested follows "inner" into the nested IData and then reads "x" there.
        assertEquals("y", map.getNested("inner", "x"));
        map.put("added", "z");
        assertEquals("z", IDataUtil.getString(d.getCursor(), "added"));
        map.remove("n");
        assertNull(IDataUtil.get(d.getCursor(), "n"));
    }

    @Test
    void tableAsIDataList() throws Exception {
        Table t = new Table("t", new String[] {"a", "b"});
        t.addRow(new Object[] {"1", "2"});
        // The single row, index 0, is read as an IData keyed by the column names a and b.
        IData row = t.getItemAt(0);
        assertEquals("2", IDataUtil.getString(row.getCursor(), "b"));
        // Index 3 lies past the one row and -1 below zero; both raise WmIndexException, and the
        // message must carry the bad index.
        assertThrows(WmIndexException.class, () -> t.getItemAt(3));
        try {
            t.deleteItemAt(-1);
            fail();
        } catch (WmIndexException e) {
            assertTrue(e.getMessage().contains("-1"), e.getMessage());
        }
        IDataBinCoder coder = new IDataBinCoder();
        // The table is encoded and decoded inside an IData under key "t"; the decoded value must
        // still be a Table with its one row.
        IData back = coder.decodeFromBytes(coder.encodeToBytes(IDataFactory.create(new Object[][] {{"t", t}})));
        assertEquals(1, ((Table) IDataUtil.get(back.getCursor(), "t")).getRowCount());
    }

    @Test
    void coderWrapperAndFastHash() {
        CoderWrapper w = new CoderWrapper(new byte[] {9});
        CoderWrapper back = new CoderWrapper();
        // The byte array passes through an IData from one wrapper into a second wrapper built
        // without arguments.
        back.setFromData(w.getAsData());
        assertArrayEquals(new byte[] {9}, back.getObject());
        FastHash h = new FastHash(11);
        Mem k1 = new Mem();
        Mem k2 = new Mem();                      // equal content, another instance
        h.put(k1, "one");
        assertEquals("one", h.get(k1));
        // k2 has the same content as k1, but get finds nothing, so lookup here matches the k1
        // instance itself.
        assertNull(h.get(k2));
    }

    @Test
    void dataUtilsBlockSizeAndTruncation() {
        try {
            // The finally block uses the same -1 to put the block size back.
            DataUtils.setBlockSize(-1);
            DataUtils.getBlockSize();
            assertTrue(DataUtils.isClassLoaderLegacy());         // the setting's default, read after the block size
            DataUtils.setBlockSize(16384);
            // 16384 is 2 to the 14th, so the bit shift is 14.
            assertEquals(14, DataUtils.getBlockSizeBitShift());
            assertFalse(DataUtils.isUseLegacyBlockBuffer());
            DataUtils.setMaxStringLength(4);
            // With a maximum of 4, the seven characters of "abcdefg" keep only "abcd", followed by
            // " ... ".
            assertEquals("abcd ... ", DataUtils.truncateToString(new StringBuilder("abcdefg")));
        } finally {
            // Both settings are static and reach later tests, so they are reset even when an
            // assertion fails.
            DataUtils.setBlockSize(-1);
            DataUtils.setMaxStringLength(-1);
        }
    }
}
