/*
 * Checks XmlDataCopy.copy, which reads a value at a path in a source IData described by an
 * NSRecord and writes it at a path in a destination IData described by a record. Schemas come from
 * compact text given to XmlDataWorkspace.convertSchema, and each global element's record serves
 * both sides. A "[!i]" step copies every item of a repeating field, and XmlData.equalTo compares
 * the whole groups afterwards.
 */
package com.wm.xmldata;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;
import com.wm.xmldata.xmldocumenttype.XmlDataWorkspace;
import org.junit.jupiter.api.Test;

class XmlDataCopyTest {

    @Test
    void copiesFieldsAndRepeatsByPath() {
        XmlDataWorkspace ws = new XmlDataWorkspace();
        ws.convertSchema("element{order complexType{sequence{id line}}} element{id} element{line}");
        NSRecord order = (NSRecord) ws.getElement(new XmlDataElementTag("order"));   // the global element's wrapper
        XmlDataElementTag id = new XmlDataElementTag("id");
        XmlDataElementTag line = new XmlDataElementTag("line");
        // id gets one value and line gets two, so line has to be copied as a repeating field.
        IData in = XmlData.createGroupValue(id, "7", line, new String[] {"a", "b"});
        IData out = XmlData.createGroupValue();
        XmlDataCopy.copy(in, order, "/id", out, order, "/id");
        // "[!i]" on both paths steps one index through each source item, so both "a" and "b"
        // arrive in order.
        XmlDataCopy.copy(in, order, "/line[!i]", out, order, "/line[!i]");
        assertTrue(XmlData.equalTo(in, out), out.toString());
        XmlDataCopy.copy(in, order, "/nothing", out, order, "/id");   // a missing source writes nothing
        assertEquals("7", XmlData.getObject(out, id));

        // The same workspace gains a list whose item may repeat without limit.
        ws.convertSchema("element{list complexType{sequence{{item max=*}}}} element{item}");
        NSRecord list = (NSRecord) ws.getElement(new XmlDataElementTag("list"));
        // A one-item array checks that a single item still comes across in array form, since
        // equalTo compares against this array.
        IData one = XmlData.createGroupValue(new XmlDataElementTag("item"), new String[] {"a"});
        IData copy = XmlData.createGroupValue();
        XmlDataCopy.copy(one, list, "/item[!i]", copy, list, "/item[!i]");
        assertTrue(XmlData.equalTo(one, copy), copy.toString());
    }

    @Test
    void copiesAnyItemsWithAnIndexIteratorButNoQualifier() {
        XmlDataWorkspace ws = new XmlDataWorkspace();
        ws.convertSchema("element{bag complexType{sequence{any{max=*} {line max=*}}}} element{line}");
        NSRecord bag = (NSRecord) ws.getElement(new XmlDataElementTag("bag"));
        IData in = XmlData.createGroupValue(new XmlDataAnyTag(), new IData[] {
                XmlData.createAnyItem(new XmlDataElementTag("a"), "x"), XmlData.createAnyItem(new XmlDataElementTag("b"), "y")});
        IData out = XmlData.createGroupValue();
        // The any items are walked by index with no tag qualifier, and each item's value is
        // written into line.
        XmlDataCopy.copy(in, bag, "/*any[!i]", out, bag, "/line[!i]");
        // Only the values arrive; the tags a and b of the any items are not carried over.
        assertArrayEquals(new Object[] {"x", "y"}, (Object[]) XmlData.getObject(out, new XmlDataElementTag("line")));
    }

    @Test
    void createsNestedRecordsOnTheDestination() {
        XmlDataWorkspace ws = new XmlDataWorkspace();
        // doc refers to the global head element, so the path /head/id crosses a nested record.
        ws.convertSchema("element{doc complexType{sequence{ref=head}}} element{head complexType{sequence{id}}} element{id}");
        NSRecord doc = (NSRecord) ws.getElement(new XmlDataElementTag("doc"));
        XmlDataElementTag head = new XmlDataElementTag("head");
        XmlDataElementTag id = new XmlDataElementTag("id");
        IData in = XmlData.createGroupValue(head, XmlData.createGroupValue(id, "9"));
        IData out = XmlData.createGroupValue();
        // out starts empty, so copy must create the head group before it can write id inside it.
        XmlDataCopy.copy(in, doc, "/head/id", out, doc, "/head/id");
        assertTrue(XmlData.equalTo(in, out));
    }
}
