package com.wm.xmldata;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

import java.util.ArrayDeque;

/**
 * An XML-shaped IData together with the document type that describes it, walked one level at a
 * time: map positions the map inside an item of a field of the current level (creating the
 * field or item when it is missing), mapExisting does so only for data already present, and
 * parent goes back up. XmlDataCopy reads the source document through one map and writes the
 * destination document through another.
 *
 * <p>A level is the group content of an element: the IData whose keys are the element's fields.
 * An element whose value is a complex value (attributes with group content) is entered at its
 * group content. The record of a level is the part of the document type that lists those fields;
 * null when the document type does not describe the level.
 */
public class XmlDataMap {

    /** The name of the model records and data keys of group content. */
    private static final String GROUP = "*group";

    /** One saved level. */
    private static final class Level {
        final IData data;
        final NSRecord record;
        final XmlDataContentTag valueTag;

        Level(IData data, NSRecord record, XmlDataContentTag valueTag) {
            this.data = data;
            this.record = record;
            this.valueTag = valueTag;
        }
    }

    private IData data;
    private NSRecord record;
    /** The value tag of the item the current level was entered through; null at the top. */
    private XmlDataContentTag parentValueTag;
    private final ArrayDeque<Level> parents = new ArrayDeque<Level>();

    private XmlDataMap(IData data, NSRecord record) {
        this.data = data;
        this.record = record;
    }

    /**
     * Creates a map at the top of the document, which the record describes.
     */
    public static XmlDataMap create(IData data, NSRecord record) {
        if (data == null) {
            throw new XmlDataException.ArgumentError();
        }
        // The top record also goes through contentRecord, so a wrapper or a record with attributes
        // is resolved just as for an entered field.
        return new XmlDataMap(data, contentRecord(record));
    }

    /** Returns the IData of the current level. */
    public IData getData() {
        return data;
    }

    /** Returns the value tag of the item the current level was entered through. */
    public XmlDataContentTag getParentValueTag() {
        return parentValueTag;
    }

    // -------------------------------------------------------------------------------------------
    // the document type
    // -------------------------------------------------------------------------------------------

    /**
     * Returns the field of the current level's record that the tag names, or null when the
     * record does not describe it (or there is no record). Element fields match by local name and
     * namespace; group, any and substitution fields by their name; several groups of one record
     * are told apart by the particle id, the first group being particle 1.
     */
    public NSField getDefinedField(XmlDataContentTag tag) {
        if (record == null || tag == null) {
            return null;
        }
        NSField[] fields = record.getFields();
        if (fields == null) {
            return null;
        }
        int groups = 0;
        for (NSField f : fields) {
            String name = f.getName();
            if (name == null) {
                continue;
            }
            if (tag.isGroup()) {
                // Counts only the "*group" fields, so a particle id of 2 returns the second group
                // of the record; a particle id of 0 or below is treated as 1 and returns the
                // first.
                if (GROUP.equals(name) && ++groups == Math.max(1, tag.getParticleId())) {
                    return f;
                }
                continue;
            }
            // A field named exactly as the tag's partial name wins before the local name and
            // namespace are compared.
            if (name.equals(tag.getPartialName())) {
                return f;
            }
            String ns = f.getXmlNamespace() == null ? null : f.getXmlNamespace().toString();
            if (tag.getNcName().equals(f.getNCName()) && sameNamespace(ns, tag.getXmlNs())) {
                return f;
            }
        }
        return null;
    }

    private static boolean sameNamespace(String a, String b) {
        if (a == null || a.isEmpty()) {
            // A null and an empty namespace both mean no namespace and match each other.
            return b == null || b.isEmpty();
        }
        return a.equals(b);
    }

    /**
     * Returns the record that lists the fields of the content of a field: the record itself (the
     * element record inside a global element's wrapper), or the group record of a complex type
     * that holds attributes and group content.
     */
    private static NSRecord contentRecord(NSField field) {
        if (!(field instanceof NSRecord)) {
            return null;
        }
        // A record reference is followed to the record it names, so both forms describe the same
        // content.
        NSRecord rec = field instanceof NSRecordRef ? ((NSRecordRef) field).getNSRecord() : (NSRecord) field;
        if (rec == null) {
            return null;
        }
        NSField[] fields = rec.getFields();
        // a global element is kept as a wrapper record around the element's own record
        if (rec.isWrapper() && fields != null && fields.length == 1 && fields[0] instanceof NSRecord) {
            rec = (NSRecord) fields[0];
            fields = rec.getFields();
        }
        if (fields != null) {
            boolean attributes = false;
            NSRecord group = null;
            for (NSField f : fields) {
                if ("*attributes".equals(f.getName())) {
                    attributes = true;
                } else if (GROUP.equals(f.getName()) && f instanceof NSRecord && group == null) {
                    group = (NSRecord) f;
                }
            }
            if (attributes) {
                // A record with attributes lists its content in its group, so null is returned
                // when it has attributes but no group field.
                return group;
            }
        }
        return rec;
    }

    // -------------------------------------------------------------------------------------------
    // reads
    // -------------------------------------------------------------------------------------------

    /** Returns the object of the field (an item or an array of items), or null. */
    public Object getObject(XmlDataContentTag tag) {
        return XmlData.getObject(data, tag);
    }

    /**
     * Returns the value of the field; for a repeating field the array of its values.
     */
    public Object getValue(XmlDataContentTag tag) {
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            if (!c.first(tag)) {
                return null;
            }
            if (!c.isRepeating()) {
                return c.getValue();
            }
            int n = c.count();
            Object[] items = (Object[]) c.getObject();
            // Values of any and substitution items are unwrapped from their items and may differ
            // in type, so they need an Object array; other fields keep the item array's type, so a
            // String[] field yields a String[].
            Object[] values = (Object[]) java.lang.reflect.Array.newInstance(
                    c.isAny() || c.isSubstitution() ? Object.class : items.getClass().getComponentType(), n);
            for (int i = 0; i < n; i++) {
                values[i] = c.getValue(i);
            }
            return values;
        } finally {
            // The cursor is destroyed in finally, so it is released on the early returns and on
            // exceptions too.
            c.destroy();
        }
    }

    /** Returns the value of item index of the field, or null when there is no such item. */
    public Object getValue(XmlDataContentTag tag, int index) {
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            if (!c.first(tag) || !hasItem(c, index)) {
                return null;
            }
            return c.getValue(index);
        } finally {
            c.destroy();
        }
    }

    /** Returns the value tag of the field (see XmlDataCursor.getValueTag), or null. */
    public XmlDataContentTag getValueTag(XmlDataContentTag tag) {
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            if (!c.first(tag)) {
                return null;
            }
            return c.isRepeating() ? c.getValueTag(0) : c.getValueTag();
        } finally {
            c.destroy();
        }
    }

    public XmlDataContentTag getValueTag(XmlDataContentTag tag, int index) {
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            if (!c.first(tag) || !hasItem(c, index)) {
                return null;
            }
            return c.getValueTag(index);
        } finally {
            c.destroy();
        }
    }

    private static boolean hasItem(XmlDataCursor c, int index) {
        // -1 asks for the last item and only needs the field to be non-empty; with 3 items,
        // indices 0 to 2 and -1 pass, while 3 or -2 fail.
        return index == -1 ? c.count() > 0 : index >= 0 && index < c.count();
    }

    // -------------------------------------------------------------------------------------------
    // moving between levels
    // -------------------------------------------------------------------------------------------

    /**
     * Enters item index of the field (-1 or no index: the only, or last, item), creating the
     * field and the item when they are missing. Returns true when the level entered holds data.
     */
    public boolean map(XmlDataContentTag tag, int[] index) {
        return map(tag, null, index);
    }

    /**
     * Appends a new item to the field, creating the field when it is missing, and enters it.
     */
    public boolean map(XmlDataContentTag tag) {
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            // Passing the current count as the index makes enter add an item just past the end:
            // with 2 items the new item is index 2. A missing field starts at 0 but is inserted by
            // enter instead.
            int at = c.first(tag) ? c.count() : 0;
            return enter(c, tag, null, at, true);
        } finally {
            c.destroy();
        }
    }

    /**
     * Enters item index of an any or substitution field whose item carries the element named by
     * valueTag, creating field and item as needed. A null valueTag acts as map(tag, index).
     */
    public boolean map(XmlDataContentTag tag, XmlDataContentTag valueTag, int[] index) {
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            // Only the first element of the index array is used; any further elements are ignored.
            int i = index == null || index.length == 0 ? -1 : index[0];
            return enter(c, tag, valueTag, i, true);
        } finally {
            c.destroy();
        }
    }

    /**
     * Enters item index of the field only when it exists and holds a record; the level is not
     * changed and false returned otherwise.
     */
    public boolean mapExisting(XmlDataContentTag tag, int[] index) {
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            int i = index == null || index.length == 0 ? -1 : index[0];
            if (!c.first(tag) || !hasItem(c, i)) {
                return false;
            }
            return enter(c, tag, null, i, false);
        } finally {
            c.destroy();
        }
    }

    /** Goes back to the level the current one was entered from; does nothing at the top. */
    public void parent() {
        // push and poll both work at the head of the deque, so levels come back in reverse order
        // of entry; poll gives null at the top.
        Level l = parents.poll();
        if (l != null) {
            data = l.data;
            record = l.record;
            parentValueTag = l.valueTag;
        }
    }

    /**
     * Enters the item of the field; with create, a missing field or item (or an item that is no
     * record) is made first.
     */
    private boolean enter(XmlDataCursor c, XmlDataContentTag tag, XmlDataContentTag valueTag, int index,
            boolean create) {
        NSField field = getDefinedField(tag);
        if (!c.first(tag)) {
            if (!create) {
                return false;
            }
            // A missing field is appended after the last key, and its single new item is then
            // entered with index -1.
            c.last();
            c.insertObjectAfter(tag, newItem(tag, valueTag));
            index = -1;
        } else if (index >= c.count() || index == -1 && c.count() == 0) {
            if (!create) {
                return false;
            }
            if (index == -1) {
                c.setItem(newItem(tag, valueTag));
            } else {
                c.setItem(newItem(tag, valueTag), index);
            }
        }
        // For a repeating field -1 selects the last item; a non-repeating field takes an empty
        // index.
        int[] q = index == -1 ? (c.isRepeating() ? new int[] {-1} : new int[0]) : new int[] {index};
        Object value = c.getValue(q);
        if (!(value instanceof IData)) {
            // Only a missing or String value is replaced by a new IData; any other value, or no
            // create, makes the call fail with the level unchanged.
            if (!create || value != null && !(value instanceof String)) {
                return false;
            }
            value = XmlData.newData();
            c.setValue(value, q);
        }
        // The value tag is read after the value may have been replaced, so it belongs to the item
        // actually entered.
        XmlDataContentTag vt = c.getValueTag(q);
        Object content = XmlData.getContent(value);
        // An item without IData group content gets a new empty one as its complex value's content
        // when create is set.
        if (!(content instanceof IData)) {
            if (!create) {
                return false;
            }
            content = XmlData.newData();
            XmlData.setComplexValueContent((IData) value, content);
        }
        // The level being left is saved before the fields change, so parent restores the data, the
        // record and the value tag together.
        parents.push(new Level(data, record, parentValueTag));
        data = (IData) content;
        // Any and substitution items may carry different elements, so their levels get no record.
        record = (tag.isAny() || tag.isSubstitution()) ? null : contentRecord(field);
        parentValueTag = vt;
        // A level just created is empty, so entering a new item returns false.
        return !XmlData.isEmpty(data);
    }

    /** The empty item of a new field or item: an IData, wrapped for any and substitution fields. */
    private static Object newItem(XmlDataContentTag tag, XmlDataContentTag valueTag) {
        // An any item needs some value tag to carry; a substitution item needs an element tag.
        if (tag.isAny() && valueTag != null) {
            return XmlData.createAnyItem(valueTag, XmlData.newData());
        }
        if (tag.isSubstitution() && valueTag instanceof XmlDataElementTag) {
            return XmlData.createSubstitutionItem((XmlDataElementTag) valueTag, XmlData.newData());
        }
        if (tag.isAny() || tag.isSubstitution()) {
            // Without a usable value tag, an any or substitution item cannot be built, so this
            // fails instead of making a bare IData.
            throw new XmlDataException.IndirectItemError(tag.getPathName());
        }
        return XmlData.newData();
    }

    // -------------------------------------------------------------------------------------------
    // writes
    // -------------------------------------------------------------------------------------------

    /**
     * Sets the value of the field, appending the field when it is missing; an array value
     * replaces the whole field.
     */
    public void setValue(XmlDataContentTag tag, Object value) {
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            if (!c.first(tag)) {
                // A missing any or substitution field cannot be created here, since the element of
                // its item is unknown.
                if (tag.isAny() || tag.isSubstitution()) {
                    throw new XmlDataException.IndirectItemError(tag.getPathName());
                }
                c.last();
                c.insertObjectAfter(tag, value);
            } else if (value instanceof Object[] || !c.isRepeating() && !(c.isAny() || c.isSubstitution())) {
                c.setObject(value);
            } else {
                c.setValue(value, c.isRepeating() ? new int[] {-1} : new int[0]);
            }
        } finally {
            c.destroy();
        }
    }

    /**
     * Sets the value of item index of the field; a missing field or item is created, the array
     * growing as needed.
     */
    public void setValue(XmlDataContentTag tag, Object value, int index) {
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            if (!c.first(tag)) {
                if (tag.isAny() || tag.isSubstitution()) {
                    throw new XmlDataException.IndirectItemError(tag.getPathName());
                }
                NSField field = getDefinedField(tag);
                c.last();
                // A single or undescribed field starts with a null placeholder; a repeating field
                // starts with an empty array of IData or String, chosen by the value, for setItem
                // to fill.
                c.insertObjectAfter(tag, field == null || field.getMax() == 1 ? null
                        : value instanceof IData ? new IData[0] : new String[0]);
                c.setItem(value, index);
            } else if (hasItem(c, index) && (c.isAny() || c.isSubstitution())) {
                c.setValue(value, index);
            } else {
                c.setItem(value, index);
            }
        } finally {
            c.destroy();
        }
    }

    /**
     * Sets the value of an any or substitution field as an item carrying the element named by
     * valueTag; for other fields the same as setValue.
     */
    public void setValueAndTag(XmlDataContentTag tag, XmlDataContentTag valueTag, Object value) {
        if (!tag.isAny() && !tag.isSubstitution()) {
            setValue(tag, value);
            return;
        }
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            Object item = itemFor(tag, valueTag, value);
            if (c.first(tag)) {
                c.setObject(item);
            } else {
                c.last();
                c.insertObjectAfter(tag, item);
            }
        } finally {
            c.destroy();
        }
    }

    /**
     * index must not be null; intValue would throw a NullPointerException.
     */
    public void setValueAndTag(XmlDataContentTag tag, XmlDataContentTag valueTag, Object value, Integer index) {
        if (!tag.isAny() && !tag.isSubstitution()) {
            setValue(tag, value, index.intValue());
            return;
        }
        XmlDataCursor c = XmlData.getXmlDataCursor(data);
        try {
            Object item = itemFor(tag, valueTag, value);
            if (!c.first(tag)) {
                c.last();
                // The field starts with a null placeholder, which setItem then fills at index.
                c.insertObjectAfter(tag, null);
            }
            c.setItem(item, index.intValue());
        } finally {
            c.destroy();
        }
    }

    private static Object itemFor(XmlDataContentTag tag, XmlDataContentTag valueTag, Object value) {
        if (tag.isAny()) {
            return XmlData.createAnyItem(valueTag, value);
        }
        // A substitution item must name an element, so any other value tag is rejected.
        if (!(valueTag instanceof XmlDataElementTag)) {
            throw new XmlDataException.IndirectItemError(tag.getPathName());
        }
        return XmlData.createSubstitutionItem((XmlDataElementTag) valueTag, value);
    }
}
