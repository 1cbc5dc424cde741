/*
 * Checks the older XmlData cursor API over group values, namely repeating fields, negative
 * indexes, attributes on simple values and the content of a "*any" entry, and also IDataExt's
 * path-based get and set. Each test builds its own data, so no state is shared.
 */
package com.wm.data.obsolete;

import static org.junit.jupiter.api.Assertions.*;

import com.talrero.data.IDataExt;
import com.talrero.util.Pair;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.xmldata.XmlDataAttributeTag;
import com.wm.xmldata.XmlDataElementTag;
import java.util.List;
import org.junit.jupiter.api.Test;

class ObsoleteXmlDataTest {

    @Test
    void olderCursorOverGroup() {
        XmlDataElementTag a = new XmlDataElementTag("a");
        // The group holds a single field a with the value "1".
        IData group = XmlData.createGroupValue(a, "1");
        XmlDataCursor c = XmlData.getXmlDataCursor(group);
        assertTrue(c.first(a));
        // Inserting after occurrence 0 gives a two-value field: index 0 holds "1" and index 1
        // holds "2".
        c.insertValueAfter("2", 0);                       // the field becomes repeating
        assertTrue(c.isRepeating());
        assertEquals("2", c.getValue(1));
        assertEquals("2", c.getValue(-1));                // -1 is the last occurrence
        assertFalse(c.delete(1));
        XmlDataAttributeTag id = XmlDataAttributeTag.createFromFullName("id");
        assertEquals(1, c.count());
        XmlDataCursor single = XmlData.getXmlDataCursor(XmlData.createGroupValue(a, "v"));
        single.first();
        single.setAttributeValue(id, "x");                // the single value becomes complex
        assertEquals("x", single.getAttributeValue(id));
        assertEquals("v", single.getContent());
    }

    @Test
    void contentOfAnAnyElementKeepsItsName() {
        IData doc = IDataFactory.create();
        // The *any key holds an any-object named x whose content is "old".
        IDataUtil.put(doc.getCursor(), "*any", XmlData.createAnyObject(new XmlDataElementTag("x"), "old"));
        XmlDataCursor c = XmlData.getXmlDataCursor(doc);
        assertTrue(c.first());
        c.setContent("new");
        assertEquals("new", c.getValue());
        // setContent replaces only the content; the value's key keeps the local name x.
        assertEquals("x", c.getValueKey().getNcName());
    }

    @Test
    void idataExtNavigation() {
        IDataExt ext = new IDataExt();
        // Setting along a path creates the outer record with inner inside it.
        ext.set(new String[] {"outer", "inner"}, "v");
        assertEquals("v", ext.get(new String[] {"outer", "inner"}));
        // The two-argument get returns the given default when the key is absent.
        assertEquals("d", ext.get("missing", "d"));
        ext.add("k", "1");
        List<Pair<String, Object>> list = ext.asList();
        assertEquals(Pair.create("k", "1"), list.get(0));  // add inserts at the front
        // After add put k at the front, the outer entry is second and prints as a pair beginning
        // "(outer, ".
        assertTrue(list.get(1).toString().startsWith("(outer, "));
        assertTrue(ext.hasKey("k"));
    }
}
