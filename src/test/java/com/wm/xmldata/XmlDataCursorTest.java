/*
 * Drives XmlDataCursor and XmlDataTreeCursor over groups built by XmlData.createGroupValue, where
 * fields are keyed by tags. The tests walk fields, read and change single and repeating values,
 * add attributes and meta entries, and step down into nested any items. Several checks assert
 * which XmlDataException subtype a misused call raises.
 */
package com.wm.xmldata;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import org.junit.jupiter.api.Test;

class XmlDataCursorTest {

    private static final XmlDataElementTag A = new XmlDataElementTag("a");
    /**
     * B carries a namespace, so matching it needs both the local name and the namespace.
     */
    private static final XmlDataElementTag B = new XmlDataElementTag("b", "urn:x");

    @Test
    void buildAndWalkGroup() {
        IData group = XmlData.createGroupValue(A, "1", B, new String[] {"x", "y"});
        XmlDataCursor c = XmlData.getXmlDataCursor(group);
        // A new cursor starts at home, before the first field, so next() lands on A.
        assertTrue(c.isHome());
        assertTrue(c.next());
        assertEquals(A, c.getTag());
        assertEquals("1", c.getValue());
        assertFalse(c.isRepeating());
        // The tag passed is a separate but equal instance, so matching goes by value, not
        // identity.
        assertTrue(c.nextPartial(new XmlDataElementTag("b", "urn:x")));
        assertEquals(2, c.count());
        // A repeating field with two items has no single value, so reading one without an index is
        // refused.
        assertThrows(XmlDataException.IndexRequired.class, () -> c.getValue());
        assertEquals("y", c.getValue(1));
        // Index -1 reads the last item, "y".
        assertEquals("y", c.getItem(-1));
        // Inserting after index 1 appends "z", giving x, y, z.
        c.insertItemAfter("z", 1);
        assertArrayEquals(new String[] {"x", "y", "z"}, (Object[]) c.getObject());
        // An IData cannot be stored in a String[] array, hence MemberConflict.
        assertThrows(XmlDataException.MemberConflict.class, () -> c.setItem(IDataFactory.create(), 0));
        c.recast(true);
        c.setItem(IDataFactory.create(), 0);                 // recast turns the array into Object[]
        assertEquals(Object[].class, c.getObject().getClass());
        // The third item goes, so the count falls from three to two.
        assertFalse(c.deleteItem(2));
        assertEquals(2, c.count());
        assertTrue(c.first(A));
        assertTrue(c.deleteObject());                        // the cursor stands on the next field
        assertEquals(B.getFullName(), c.getTag().getFullName());
        // A group tag cannot take text content.
        assertThrows(XmlDataException.TagAndContentConflict.class,
                () -> c.insertObjectAfter(new XmlDataGroupTag(), "text"));
    }

    @Test
    void attributesAndMetaEntries() {
        IData group = XmlData.createGroupValue(A, "text");
        XmlDataCursor c = XmlData.getXmlDataCursor(group);
        c.first(A);
        XmlDataAttributeTag id = XmlDataAttributeTag.createFromFullName("id");
        c.setAttributeValue(id, "7");                          // the value becomes complex
        assertTrue(XmlData.isComplexValue(c.getValue()));
        // The original text is kept as the content inside the now complex value.
        assertEquals("text", c.getContent());
        assertEquals("7", c.getAttributeValue(id));
        assertTrue(c.hasAttributes());
        assertEquals("7", IDataUtil.getString(XmlData.getAttributes(c.getValue()).getCursor(), id.getFullName()));
        // Meta entries are stored under their own keys, which the field walk below does not count.
        c.setInstanceProp("xsi:nil", "false");
        c.setNamespaceDecl("p", "urn:p");
        assertEquals("false", c.getInstanceProp("xsi:nil"));
        assertEquals("urn:p", c.getNamespaceDecl("p"));
        c.home();
        int fields = 0;
        while (c.next()) {
            fields++;                                          // "*instance" and "*namespace" are skipped
        }
        assertEquals(1, fields);
        XmlDataTreeCursor t = XmlData.getXmlDataTreeCursor(group);
        // nextInOrder returns the change in depth: 0 for a field on the same level, 1 going down,
        // -1 going up, and null when the walk ends.
        assertEquals(Integer.valueOf(0), t.nextInOrder());
        assertNull(t.nextInOrder());                           // attributes and simple content are no children
        // Removing the only attribute leaves the value without attributes.
        assertTrue(c.removeAttribute(id));
        assertFalse(c.hasAttributes());
    }

    @Test
    void anyItemsAndTreeCursor() {
        XmlDataAnyTag any = new XmlDataAnyTag();
        IData inner = XmlData.createGroupValue(A, "deep");
        // The group holds an any field whose item wraps inner under tag B, followed by A with
        // "top".
        IData group = XmlData.createGroupValue(any, XmlData.createAnyItem(B, inner), A, "top");
        XmlDataCursor c = XmlData.getXmlDataCursor(group);
        assertTrue(c.first(any));
        assertTrue(c.isAny());
        // getValueTag gives the tag of the any item, B, not the any tag.
        assertEquals(B.getPartialName(), c.getValueTag().getPartialName());
        assertSame(inner, c.getValue());
        XmlDataCursor vc = c.getValueCursor();
        assertEquals("deep", vc.getValue());

        XmlDataTreeCursor t = XmlData.getXmlDataTreeCursor(group);
        assertEquals(Integer.valueOf(0), t.nextInOrder());      // the any field
        // The copy keeps its own position, so later moves of t leave it on the any field.
        XmlDataCursor copy = t.copyCursor();
        assertEquals(Integer.valueOf(1), t.nextInOrder());      // down into its element
        assertEquals("deep", t.getValue());
        assertEquals(Integer.valueOf(-1), t.nextInOrder());     // up to the next field
        assertEquals("top", t.getValue());
        assertSame(inner, copy.getValue());                     // the copy stays on the any field
        assertNull(t.nextInOrder());
    }
}
