/*
 * Round-trips data through the binary coders and checks what comes back. The cases are plain
 * values, shared documents kept by identity, Codable objects, reference-only objects, the legacy
 * encoding and the RPC coder. Nested IDataDeserializable documents and a typed array whose last
 * element cannot be rebuilt are covered too. The nested classes are the custom types these cases
 * encode.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataDeserializable;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;
import com.wm.util.Values;
import java.math.BigDecimal;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class BinCodersTest {

    /** A codable written key by key and rebuilt with its no-argument constructor. */
    public static class Point implements Codable {
        /**
         * The only state, written and restored under the key x.
         */
        int x;
        public Point() {}
        Point(int x) { this.x = x; }
        public String[] getValueKeys() { return new String[] {"x"}; }
        /**
         * Returns x for any key, as x is the only key listed.
         */
        public Object getValue(String key) { return Integer.valueOf(x); }
        /**
         * Expects an Integer, the type getValue wrote.
         */
        public void setValue(String key, Object value) { x = ((Integer) value).intValue(); }
    }

    /** Kept only by key in the coder's reference manager. */
    static class Handle implements RemoteReferenceCodable {
        public String getValue() { return "handle-1"; }
    }

    /** Filled by the binary coder in one call. */
    public static class Bag extends ISMemDataImpl implements IDataDeserializable {
        public static IData create() { return new Bag(); }
        /**
         * keysAndValues alternates keys and values and ends at the first null key; the loop
         * depends on that null, since it never checks the array length.
         */
        public void deserialize(Object[] keysAndValues) {
            IDataCursor c = getCursor();
            for (int i = 0; keysAndValues[i] != null; i += 2) {
                c.insertAfter((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            // The cursor is released once all pairs have been inserted.
            c.destroy();
        }
    }

    /** A point the coder cannot rebuild, as it has no no-argument constructor. */
    public static class FixedPoint extends Point {
        /**
         * Declaring only this constructor leaves the class without a no-argument one.
         */
        FixedPoint(int x) { super(x); }
    }

    @Test
    void idataBinCoderRoundTrip() throws Exception {
        // shared is placed under doc and twice in docs, so identity across entries can be checked
        // after decoding.
        IData shared = IDataFactory.create(new Object[][] {{"k", "v"}});
        Vector<Object> vec = new Vector<Object>();
        vec.add("e");
        Handle handle = new Handle();
        // none maps to null to check that a key with a null value survives, not just its absence.
        IData in = IDataFactory.create(new Object[][] {
            {"s", "text"}, {"i", 42}, {"d", new BigDecimal("1.5")}, {"b", Boolean.TRUE},
            {"bytes", new byte[] {1, 2}}, {"strings", new String[] {"a", "b"}},
            {"doc", shared}, {"docs", new IData[] {shared, shared}}, {"vec", vec},
            {"point", new Point(7)}, {"ref", handle}, {"none", null}});
        IDataBinCoder coder = new IDataBinCoder();
        IData out = coder.decodeFromBytes(coder.encodeToBytes(in));
        IDataCursor c = out.getCursor();
        assertEquals("text", IDataUtil.getString(c, "s"));
        assertEquals(42, IDataUtil.get(c, "i"));
        assertEquals(new BigDecimal("1.5"), IDataUtil.get(c, "d"));
        assertEquals(Boolean.TRUE, IDataUtil.get(c, "b"));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) IDataUtil.get(c, "bytes"));
        assertArrayEquals(new String[] {"a", "b"}, IDataUtil.getStringArray(c, "strings"));
        IData doc = IDataUtil.getIData(c, "doc");
        assertEquals("v", IDataUtil.getString(doc.getCursor(), "k"));
        IData[] docs = IDataUtil.getIDataArray(c, "docs");
        assertSame(doc, docs[0]);                  // one object written once, referenced after
        assertSame(docs[0], docs[1]);
        assertEquals(vec, IDataUtil.get(c, "vec"));
        assertEquals(7, ((Point) IDataUtil.get(c, "point")).x);
        assertSame(handle, IDataUtil.get(c, "ref"));  // resolved from the reference manager
        // first returning true proves the key exists, and getValue then shows its value is null.
        assertTrue(c.first("none"));
        assertNull(c.getValue());
    }

    @Test
    void idataBinCoderKeepsDataClass() throws Exception {
        IData in = IDataFactory.create(new Object[][] {{"v", new Values(new Object[][] {{"a", "1"}})}});
        IDataBinCoder coder = new IDataBinCoder();
        // Legacy encoding is used here, and the value still decodes as a Values rather than a
        // plain IData.
        IData out = coder.decodeFromBytes(coder.encodeLegacyToBytes(in));
        Object v = IDataUtil.get(out.getCursor(), "v");
        assertTrue(v instanceof Values);
        assertEquals("1", ((Values) v).getString("a"));
    }

    @Test
    void rpcBinCoder2RoundTrip() throws Exception {
        // The coder is built for the highest version it supports, so the round trip uses the
        // newest format.
        RPCBinCoder2 coder = new RPCBinCoder2(RPCBinCoder2.getHighestVersionSupported());
        Values v = new Values(new Object[][] {{"name", "x"}, {"rows", new Values[] {new Values(new Object[][] {{"n", "1"}})}}});
        Values out = coder.decodeFromBytes(coder.encodeToBytes(v));
        assertEquals("x", out.getString("name"));
        assertEquals("1", out.getValuesArray("rows")[0].getString("n"));
    }

    @Test
    void nestedDeserializableKeepsOuterEntries() throws Exception {
        Bag inner = new Bag();
        IDataUtil.put(inner.getCursor(), "b", "2");
        Bag outer = new Bag();
        IDataCursor oc = outer.getCursor();
        IDataUtil.put(oc, "a", "1");
        IDataUtil.put(oc, "inner", inner);
        IDataUtil.put(oc, "c", "3");
        IData in = IDataFactory.create(new Object[][] {{"outer", outer}});
        IDataBinCoder coder = new IDataBinCoder();
        IData back = IDataUtil.getIData(coder.decodeFromBytes(coder.encodeToBytes(in)).getCursor(), "outer");
        IDataCursor c = back.getCursor();
        assertEquals("1", IDataUtil.getString(c, "a"));
        assertEquals("2", IDataUtil.getString(IDataUtil.getIData(c, "inner").getCursor(), "b"));
        assertEquals("3", IDataUtil.getString(c, "c"));
        assertNull(IDataUtil.get(c, "b"));
    }

    @Test
    void typedArrayKeepsEarlierElementsWhenLaterOneDoesNotFit() throws Exception {
        // The first two elements rebuild as Point, the third cannot, yet the array keeps the two
        // already rebuilt and holds the third as a Values carrying x.
        IData in = IDataFactory.create(new Object[][] {{"points", new Point[] {new Point(1), new Point(2), new FixedPoint(3)}}});
        IDataBinCoder coder = new IDataBinCoder();
        Object[] points = (Object[]) IDataUtil.get(coder.decodeFromBytes(coder.encodeToBytes(in)).getCursor(), "points");
        assertEquals(1, ((Point) points[0]).x);
        assertEquals(2, ((Point) points[1]).x);
        assertEquals(3, ((Values) points[2]).get("x"));
    }
}
