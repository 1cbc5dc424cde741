/*
 * Keeps every item in one list. A Cursor walks that list by index, inserts items or extra values,
 * and attaches attributes to single values of its current item. An AttributeCursor walks the
 * attribute list of one value. All cursors share the same items list, so an insert through one
 * cursor shifts the items under another cursor's index.
 */
package com.wm.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The XData that the DOM converter builds: a list of items, each with its role, key, values and
 * the attributes of each value.
 */
public class BasicXData implements XData {

    /** One attribute of a value. */
    private static final class Attribute {
        final int role;
        final Object key;
        /**
         * Not final, because set overwrites an existing attribute in place instead of adding a
         * second one.
         */
        String value;

        Attribute(int role, Object key, String value) {
            this.role = role;
            this.key = key;
            this.value = value;
        }
    }

    /** One item with its values; attributes.get(i) holds those of value i, or null. */
    private static final class Item {
        final int role;
        final Object key;
        final List<Object> values = new ArrayList<Object>();
        /**
         * This list runs parallel to values, and every insert into values also inserts here at the
         * same index, so attributes.get(i) always belongs to value i.
         */
        final List<List<Attribute>> attributes = new ArrayList<List<Attribute>>();

        Item(int role, Object key, Object value) {
            this.role = role;
            this.key = key;
            values.add(value);
            attributes.add(null);
        }
    }

    /**
     * The cursors only hold indexes into this list, never references to the items.
     */
    private final List<Item> items = new ArrayList<Item>();

    public BasicXData() {
    }

    public XDataCursor getXDataCursor() {
        return new Cursor();
    }

    private final class Cursor implements XDataCursor {

        /** Index of the current item; -1 when unpositioned. */
        private int pos = -1;

        private Item item() {
            if (pos < 0) {
                throw new IllegalStateException("The cursor is not positioned on an item");
            }
            return items.get(pos);
        }

        public boolean next() {
            // At the last item this returns false and leaves the position unchanged; it does not
            // wrap or go unpositioned.
            if (pos + 1 >= items.size()) {
                return false;
            }
            pos++;
            return true;
        }

        public int role() {
            return item().role;
        }

        public Object getKey() {
            return item().key;
        }

        public int count() {
            return item().values.size();
        }

        public Object getValue() {
            return getValue(0);
        }

        public Object getValue(int i) {
            // An index outside 0 to count()-1 throws IndexOutOfBoundsException from the list.
            return item().values.get(i);
        }

        public XmlAttributeCursor getXmlAttributeCursor(int i) {
            List<Attribute> list = item().attributes.get(i);
            if (list == null || list.isEmpty()) {
                return null;
            }
            // The cursor gets the live list, so attributes that are set later for this value show
            // up in it.
            return new AttributeCursor(list);
        }

        public void insertItemAfter(int role, Object key, Object value) {
            int at = insertAt();
            // Moving onto the new item keeps repeated inserts in order: on an empty data,
            // inserting A and then B puts A at 0 and B at 1.
            items.add(at, new Item(role, key, value));
            pos = at;
        }

        /** The place after the current item, or the end when unpositioned. */
        private int insertAt() {
            return pos < 0 ? items.size() : pos + 1;
        }

        public void insertTextAfter(String key, String text) {
            insertItemAfter(TEXT, key, text);
        }

        public void insertValueAfter(Object value, int index) {
            Item it = item();
            // Index -1 inserts before the first value; with values [a, b], insertValueAfter(x, 0)
            // gives [a, x, b]. The null attribute slot shifts b's attributes along with it.
            it.values.add(index + 1, value);
            it.attributes.add(index + 1, null);
        }

        public void setXsiValue(String localName, String value) {
            setXsiValue(localName, value, 0);
        }

        public void setXsiValue(String localName, String value, int i) {
            set(XmlAttributeCursor.XSI_ATTRIBUTE, localName, value, i);
        }

        public void setNsDeclaration(String prefix, String uri) {
            setNsDeclaration(prefix, uri, 0);
        }

        public void setNsDeclaration(String prefix, String uri, int i) {
            set(XmlAttributeCursor.NAMESPACE_DECLARATION, prefix, uri, i);
        }

        public void setAttributeValue(QName name, String value) {
            setAttributeValue(name, value, 0);
        }

        public void setAttributeValue(QName name, String value, int i) {
            set(XmlAttributeCursor.ATTRIBUTE, name, value, i);
        }

        /** Replaces the attribute of the same role and key, or adds it at the end. */
        private void set(int role, Object key, String value, int i) {
            // i picks the value. Both role and key must match, so a namespace prefix and an
            // attribute with the same name are kept as separate entries, in the order they were
            // first set.
            Item it = item();
            List<Attribute> list = it.attributes.get(i);
            if (list == null) {
                list = new ArrayList<Attribute>();
                // The list is created only when the first attribute for this value is set; until
                // then getXmlAttributeCursor returns null.
                it.attributes.set(i, list);
            }
            for (Attribute a : list) {
                if (a.role == role && a.key.equals(key)) {
                    a.value = value;
                    return;
                }
            }
            list.add(new Attribute(role, key, value));
        }
    }

    private static final class AttributeCursor implements XmlAttributeCursor {

        private final List<Attribute> list;
        /**
         * Starts unpositioned, so the first next() moves onto the first attribute.
         */
        private int pos = -1;

        AttributeCursor(List<Attribute> list) {
            this.list = list;
        }

        private Attribute current() {
            if (pos < 0) {
                throw new IllegalStateException("The cursor is not positioned on an attribute");
            }
            return list.get(pos);
        }

        public boolean next() {
            // As with items, a failed next() keeps the cursor on the last attribute.
            if (pos + 1 >= list.size()) {
                return false;
            }
            pos++;
            return true;
        }

        public int role() {
            return current().role;
        }

        public Object getKey() {
            return current().key;
        }

        public Object getValue() {
            return current().value;
        }
    }
}
