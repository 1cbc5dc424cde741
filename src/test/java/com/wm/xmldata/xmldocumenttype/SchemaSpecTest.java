/*
 * Checks that XmlDataWorkspace turns compact schema text into NSRecord document types, with the
 * global element wrapping an element record whose fields follow the sequence. It also checks that
 * XmlRecordComparator lists the differences between two records, that a prefix declaration puts an
 * element into a namespace, and that elementRef passes occurrence limits to the field it returns.
 */
package com.wm.xmldata.xmldocumenttype;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.xmldata.XmlDataElementTag;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class SchemaSpecTest {

    @Test
    void specBuildsDocumentTypesAndComparesThem() {
        XmlDataWorkspace ws = new XmlDataWorkspace();
        ws.convertSchema("element{order complexType{sequence{id line}}} element{id} element{line}");
        NSField order = ws.getElement(new XmlDataElementTag("order"));
        assertTrue(order instanceof NSRecord);
        // the global element wraps the element record, whose fields follow the sequence
        NSRecord element = (NSRecord) ((NSRecord) order).getFields()[0];
        assertEquals("order", element.getName());
        assertEquals("id", element.getFields()[0].getName());
        assertEquals("line", element.getFields()[1].getName());

        XmlDataWorkspace other = new XmlDataWorkspace();
        other.convertSchema("element{order complexType{sequence{id}}} element{id}");
        ArrayList<String> same = new ArrayList<String>();
        // Comparing the record with the same element fetched again yields no messages.
        new XmlRecordComparator().compare(same, order, ws.getElement(new XmlDataElementTag("order")));
        assertTrue(same.isEmpty(), same.toString());
        ArrayList<String> diff = new ArrayList<String>();
        // other's order has only id against two fields here, so the field counts differ.
        new XmlRecordComparator().compare(diff, order, other.getElement(new XmlDataElementTag("order")));
        assertTrue(diff.toString().contains("field-count"), diff.toString());
        XmlDataWorkspace po = new XmlDataWorkspace();
        // "{p urn:po}" binds prefix p to urn:po, so p:order is found under that namespace.
        new XmlDataSchemaConverter(po).parseSchema("{p urn:po} element{p:order}");
        assertNotNull(po.getElement(new XmlDataElementTag("order", "urn:po")));
        // An unknown component name is rejected with InvalidComponent.
        assertThrows(SchemaConverterException.InvalidComponent.class, () -> new XmlDataWorkspace().convertSchema("bogus{}"));
    }

    @Test
    void elementRefKeepsItsOccurrenceLimits() {
        XmlDataWorkspace ws = new XmlDataWorkspace();
        ws.convertSchema("element{id} element{head complexType{sequence{id}}}");
        // true refers to the simple id element and false to the complex head; both must carry min
        // 0 and max 5.
        for (boolean fieldRef : new boolean[] {true, false}) {
            NSField ref = ws.elementRef(new XmlDataElementTag(fieldRef ? "id" : "head"), 0, 5, fieldRef).getField();
            assertEquals(0, ref.getMin());
            assertEquals(5, ref.getMax());
        }
    }
}
