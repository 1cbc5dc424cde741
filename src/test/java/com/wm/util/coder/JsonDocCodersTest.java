/*
 * Checks the JSON coders that decode by option or by a document type. The data-selection coder
 * picks Java types from string options, rejects duplicate keys, and keeps fields that the record
 * does not describe. The JSON-document coder writes and reads by an NSRecord: with true it limits
 * output and input to the record's fields, and with false it passes other fields through.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class JsonDocCodersTest {

    /**
     * Wraps the UTF-8 bytes of the text as a stream.
     */
    private static ByteArrayInputStream in(String json) {
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void dataSelectionDecodesByOption() throws Exception {
        IDataJSONCoderWithDataSelection c = new IDataJSONCoderWithDataSelection();
        // Each option names, as a string, the Java type for one kind of JSON value.
        c.setDecodeIntegerAs("INTEGER");
        c.setDecodeRealAs("BIGDECIMAL");
        c.setDecodeBooleanAs("BOOLEAN");
        IData d = c.decodeData(in("{\"i\":5,\"r\":0.1,\"b\":false,\"a\":[1,2],\"o\":{\"s\":\"t\"}}"));
        assertEquals(Integer.valueOf(5), IDataUtil.get(d.getCursor(), "i"));
        assertEquals(new BigDecimal("0.1"), IDataUtil.get(d.getCursor(), "r"));
        assertEquals(Boolean.FALSE, IDataUtil.get(d.getCursor(), "b"));
        // The integer option applies inside arrays too.
        assertArrayEquals(new Integer[] {1, 2}, (Object[]) IDataUtil.get(d.getCursor(), "a"));
        IDataJSONCoderWithDataSelection texts = new IDataJSONCoderWithDataSelection();
        assertEquals("5", IDataUtil.get(texts.decodeData("{\"i\":5}").getCursor(), "i"));   // STRING is the default
        // A key repeated within one object makes decoding fail with IOException.
        assertThrows(IOException.class, () -> texts.decodeData(in("{\"k\":1,\"k\":2}")));
        // A top-level scalar lands under $rootValue.
        assertEquals("x", IDataUtil.getString(texts.decodeData("\"x\"").getCursor(), "$rootValue"));
    }

    @Test
    void documentTypeDecodeKeepsFieldsTheRecordDoesNotName() throws Exception {
        NSRecord rec = new NSRecord(null, "doc", NSField.DIM_SCALAR);
        rec.addField("name", NSField.FIELD_STRING, NSField.DIM_SCALAR);
        rec.addField("list", NSField.FIELD_STRING, NSField.DIM_ARRAY);
        IDataJSONCoderWithDataSelection c = new IDataJSONCoderWithDataSelection();
        c.setDecodeIntegerAs("INTEGER");
        // The record names only name and list, yet free is kept and decoded with the coder's own
        // options, so k becomes Integer.
        IData d = c.decodeWithDocument(in("{\"name\":\"n\",\"list\":[\"a\"],\"free\":{\"k\":1}}"), rec);
        assertEquals("n", IDataUtil.getString(d.getCursor(), "name"));
        assertArrayEquals(new String[] {"a"}, IDataUtil.getStringArray(d.getCursor(), "list"));
        assertEquals(Integer.valueOf(1), IDataUtil.get(IDataUtil.getIData(d.getCursor(), "free").getCursor(), "k"));
    }

    @Test
    void jsonDocumentCoderEncodesByRecord() throws Exception {
        NSRecord rec = new NSRecord(null, "doc", NSField.DIM_SCALAR);
        rec.addField("name", NSField.FIELD_STRING, NSField.DIM_SCALAR);
        // With false, fields the record does not name, as extra, are written after the named ones.
        IDataJSONCoderWithJSONDoc c = new IDataJSONCoderWithJSONDoc(false, rec);
        IData d = IDataFactory.create(new Object[][] {{"name", "n1"}, {"extra", "e"}});
        String json = new String(c.encodeToBytes(d), StandardCharsets.UTF_8);
        assertEquals("{\"name\":\"n1\",\"extra\":\"e\"}", json);
        IDataJSONCoderWithJSONDoc strict = new IDataJSONCoderWithJSONDoc(true, rec);
        // With true only the named field is written, and decoding below drops extra the same way.
        assertEquals("{\"name\":\"n1\"}", new String(strict.encodeToBytes(d), StandardCharsets.UTF_8));
        IData back = strict.decode(in("{\"name\":\"n2\",\"extra\":\"e\"}"));
        assertEquals("n2", IDataUtil.getString(back.getCursor(), "name"));
        assertNull(IDataUtil.get(back.getCursor(), "extra"));
    }

    @Test
    void strictJsonDocumentDecodeSkipsUndescribedObjectsAndArrays() throws Exception {
        NSRecord rec = new NSRecord(null, "doc", NSField.DIM_SCALAR);
        rec.addField("name", NSField.FIELD_STRING, NSField.DIM_SCALAR);
        rec.addField("tail", NSField.FIELD_STRING, NSField.DIM_SCALAR);
        IDataJSONCoderWithJSONDoc strict = new IDataJSONCoderWithJSONDoc(true, rec);
        // x and y are not in the record, so strict decoding skips their objects and arrays whole,
        // nested name keys included, and the top-level name and tail still decode.
        IData d = strict.decode(in("{\"x\":{\"name\":\"bad\"},\"y\":[{\"name\":\"bad\"},[1]],\"name\":\"n\",\"tail\":\"t\"}"));
        assertEquals("n", IDataUtil.getString(d.getCursor(), "name"));
        assertEquals("t", IDataUtil.getString(d.getCursor(), "tail"));
    }

    @Test
    void jsonDocumentDecodeKeepsRecordListsAndNumbers() throws Exception {
        NSRecord rec = new NSRecord(null, "doc", NSField.DIM_SCALAR);
        // addField returns the new field, cast here to NSRecord so the item fields can be added to
        // it.
        NSRecord items = (NSRecord) rec.addField("items", NSField.FIELD_RECORD, NSField.DIM_ARRAY);
        items.addField("id", NSField.FIELD_STRING, NSField.DIM_SCALAR);
        rec.addField("nums", NSField.FIELD_OBJECT, NSField.DIM_ARRAY).setJavaWrapperType(11);
        IDataJSONCoderWithJSONDoc strict = new IDataJSONCoderWithJSONDoc(true, rec);
        IData d = strict.decode(in("{\"items\":[{\"id\":\"a\"}],\"nums\":[1,2.5,3000000000]}"));
        assertEquals("a", IDataUtil.getString(IDataUtil.getIDataArray(d.getCursor(), "items")[0].getCursor(), "id"));
        // Every number in nums comes back as BigDecimal: the integer 1, the real 2.5 and
        // 3000000000.
        assertArrayEquals(new BigDecimal[] {new BigDecimal("1"), new BigDecimal("2.5"), new BigDecimal("3000000000")},
                (Object[]) IDataUtil.get(d.getCursor(), "nums"));
        // id is described only inside items, not at the top level, so with false it decodes by
        // default rules and 3000000000 becomes Long.
        IData free = new IDataJSONCoderWithJSONDoc(false, rec).decode(in("{\"id\":3000000000}"));
        assertEquals(3000000000L, IDataUtil.get(free.getCursor(), "id"));
    }
}
