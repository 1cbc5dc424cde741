/*
 * Checks the JSON coders. JSONCoder maps JSON types to Java types and writes the same text back.
 * IDataJSONCoder keeps root arrays and scalars under reserved keys, takes decode options and
 * rejects malformed input. The binary-aware coder swaps byte arrays for cid references backed by a
 * map of streams.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class JsonCodersTest {

    /**
     * Feeds the UTF-8 bytes of the text to the stream decoder.
     */
    private static IData decode(IDataJSONCoder c, String json) throws Exception {
        return c.decode(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Encodes to bytes and reads them back as UTF-8 text.
     */
    private static String encode(IDataJSONCoder c, IData d) throws Exception {
        return new String(c.encodeToBytes(d), StandardCharsets.UTF_8);
    }

    @Test
    void jsonCoderRoundTrip() throws Exception {
        JSONCoder coder = new JSONCoder();
        // By default, integers that fit an int become Integer. 3000000000 exceeds 2147483647 and
        // becomes Long, and 1.5 becomes Float.
        Values v = coder.decodeFromBytes(
                "{\"s\":\"x\",\"i\":1,\"big\":3000000000,\"r\":1.5,\"t\":true,\"n\":null,\"o\":{\"a\":\"b\"},\"arr\":[\"p\",\"q\"],\"recs\":[{\"k\":1}]}"
                        .getBytes(StandardCharsets.UTF_8));
        assertEquals("x", v.getString("s"));
        assertEquals(Integer.valueOf(1), v.get("i"));
        assertEquals(Long.valueOf(3000000000L), v.get("big"));
        assertEquals(Float.valueOf(1.5f), v.get("r"));
        assertEquals(Boolean.TRUE, v.get("t"));
        // A JSON null keeps its key.
        assertTrue(v.containsKey("n"));
        assertEquals("b", v.getValues("o").getString("a"));
        assertArrayEquals(new String[] {"p", "q"}, v.getStringArray("arr"));
        assertEquals(Integer.valueOf(1), v.getValuesArray("recs")[0].get("k"));
        String json = new String(coder.encodeToBytes(v), StandardCharsets.UTF_8);
        // Encoding reproduces the input exactly, keys in their original order.
        assertEquals("{\"s\":\"x\",\"i\":1,\"big\":3000000000,\"r\":1.5,\"t\":true,\"n\":null,\"o\":{\"a\":\"b\"},"
                + "\"arr\":[\"p\",\"q\"],\"recs\":[{\"k\":1}]}", json);
    }

    @Test
    void rootArrayAndScalar() throws Exception {
        IDataJSONCoder c = new IDataJSONCoder();
        IData arr = decode(c, "[1,2]");
        // A top-level array is held under $rootArray and written back as a bare array; a top-level
        // scalar likewise sits under $rootValue.
        assertArrayEquals(new Integer[] {1, 2}, (Object[]) IDataUtil.get(arr.getCursor(), "$rootArray"));
        assertEquals("[1,2]", encode(c, arr));
        IData scalar = decode(c, "\"hi\"");
        assertEquals("hi", IDataUtil.getString(scalar.getCursor(), "$rootValue"));
        assertEquals("\"hi\"", encode(c, scalar));
        IData bad = IDataFactory.create(new Object[][] {{"$rootValue", "x"}, {"other", "y"}});
        // $rootValue beside another key cannot be written as one JSON value, so encoding fails.
        assertThrows(InvalidDatatypeException.class, () -> encode(c, bad));
        // Two top-level values in one input are rejected.
        assertThrows(InvalidDatatypeException.class, () -> decode(c, "\"a\" \"b\""));
    }

    @Test
    void decodeOptionsAndErrors() throws Exception {
        IDataJSONCoder c = new IDataJSONCoder();
        // These switch reals to Double and integers to Long.
        c.setDecodeRealAsDouble(true);
        c.setDecodeIntegerAsLong(true);
        IData d = decode(c, "{\"r\":2.5,\"i\":2}");
        assertEquals(Double.valueOf(2.5), IDataUtil.get(d.getCursor(), "r"));
        assertEquals(Long.valueOf(2), IDataUtil.get(d.getCursor(), "i"));
        c.setDecodeRealAsString(true);
        // Even an empty object fails, so the option conflict is raised whatever the input holds.
        assertThrows(InvalidDatatypeException.class, () -> decode(c, "{}"));  // both real options set
        IDataJSONCoder plain = new IDataJSONCoder();
        // Both an unclosed object and a stray closing brace raise InvalidDatatypeException.
        assertThrows(InvalidDatatypeException.class, () -> decode(plain, "{\"a\":1"));
        assertThrows(InvalidDatatypeException.class, () -> decode(plain, "}"));
        // fromString matches the lowercase charset name.
        assertEquals(IDataJSONCoder.JSON_ENCODING.UTF16_LE, IDataJSONCoder.JSON_ENCODING.fromString("utf-16le"));
    }

    @Test
    void cyclesAndBinaryDataSupport() throws Exception {
        IData self = IDataFactory.create();
        IDataUtil.put(self.getCursor(), "me", self);
        // self contains itself; the encoder writes null where the cycle would repeat.
        assertEquals("{\"me\":null}", encode(new IDataJSONCoder(), self));
        IDataJSONCoderWithBinaryDataSupport c = new IDataJSONCoderWithBinaryDataSupport();
        IData doc = IDataFactory.create(new Object[][] {{"file", new byte[] {65}}});
        String json = encode(c, doc);
        // The binary-aware coder writes a cid reference in the JSON and keeps the bytes as a
        // stream in its map under the same key, _file.
        assertEquals("{\"file\":\"cid:_file\"}", json);
        InputStream part = c.getBinaryContentMap().get("_file");
        assertEquals('A', part.read());
        IDataJSONCoderWithBinaryDataSupport dec = new IDataJSONCoderWithBinaryDataSupport();
        // Decoding resolves the reference through the decoder's own map, so the content is B from
        // there, not the A that was encoded.
        dec.getBinaryContentMap().put("_file", new ByteArrayInputStream(new byte[] {66}));
        Object back = IDataUtil.get(decode(dec, json).getCursor(), "file");
        assertEquals('B', ((InputStream) back).read());
        // The plain coder writes bytes as Base64 text: bytes 1 and 2 give AQI=.
        assertEquals("{\"b64\":\"AQI=\"}", encode(new IDataJSONCoder(),
                IDataFactory.create(new Object[][] {{"b64", new byte[] {1, 2}}})));
    }
}
