package com.wm.xmldata;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.xmldata.util.XmlDataUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * The XmlDataCursor over one group document (an IData whose keys are element, group, any and
 * substitution tags). The meta entries "*instance" and "*namespace", which hold the instance
 * properties and namespace declarations of the fields, and the "*attributes" and "*simple"
 * entries of a complex value are skipped by every move.
 *
 * <p>A field holds an object: a single item (String or IData) or an array of items (a repeating
 * field). The qualifiers of the read and write methods select an item: none means the whole
 * object, an index selects an item of a repeating field (-1 the last one), and 0 or -1 select the
 * item of a field that does not repeat. The "value" of an item is the item itself, except for any
 * and substitution fields, whose items wrap the element value they carry.
 *
 * <p>With recast on, an indexed write of an item that does not match the type of a repeating
 * field's array (a String into an IData[] or the reverse) turns the array into an Object[]
 * instead of failing with MemberConflict.
 */
class XmlDataCursorImpl implements XmlDataCursor {

    /**
     * Keys of the meta entries. isMeta tests exactly these four, and every move skips them.
     */
    static final String INSTANCE = "*instance";
    static final String NAMESPACE = "*namespace";
    static final String ATTRIBUTES = "*attributes";
    static final String SIMPLE = "*simple";

    /** The group document the cursor moves over. */
    private final IData document;

    /** The cursor on the document; it stands on the current field. */
    private IDataCursor curCursor;

    /**
     * Off by default; copyCursor, newCursor and getValueCursor pass it on.
     */
    private boolean recast = false;

    XmlDataCursorImpl(IData document) {
        this(document, document.getCursor());
    }

    private XmlDataCursorImpl(IData document, IDataCursor cursor) {
        this.document = document;
        this.curCursor = cursor;
    }

    // -------------------------------------------------------------------------------------------
    // cursors
    // -------------------------------------------------------------------------------------------

    public IData data() {
        return document;
    }

    /** Returns an independent cursor on the same document, at the same field. */
    public XmlDataCursor copyCursor() {
        // The clone keeps the position, and moves on either cursor leave the other where it is.
        XmlDataCursorImpl c = new XmlDataCursorImpl(document, curCursor.getCursorClone());
        c.recast = recast;
        return c;
    }

    public XmlDataCursor newCursor(IData other) {
        XmlDataCursorImpl c = new XmlDataCursorImpl(other);
        c.recast = recast;
        return c;
    }

    public void recast(boolean on) {
        recast = on;
    }

    public boolean isRecast() {
        return recast;
    }

    public void destroy() {
        curCursor.destroy();
    }

    // -------------------------------------------------------------------------------------------
    // moves
    // -------------------------------------------------------------------------------------------

    private static boolean isMeta(String key) {
        return INSTANCE.equals(key) || NAMESPACE.equals(key) || ATTRIBUTES.equals(key) || SIMPLE.equals(key);
    }

    public boolean isHome() {
        // A cursor at home has no key, and every positioned check relies on that.
        return curCursor.getKey() == null;
    }

    public void home() {
        curCursor.home();
    }

    /**
     * Moves a clone in the given direction to the next field that is no meta entry and, when a
     * name is given, matches it; the cursor takes the clone's place only on success.
     */
    private boolean move(boolean forward, boolean fromEnd, XmlDataContentTag tag, boolean partial) {
        // Moves work on a clone, so a failed search leaves the cursor where it was.
        IDataCursor t = curCursor.getCursorClone();
        // From home, next reaches the first entry and previous the last; this is how first and
        // last search from an end.
        if (fromEnd) {
            t.home();
        }
        while (forward ? t.next() : t.previous()) {
            String key = t.getKey();
            if (isMeta(key)) {
                continue;
            }
            // Without a tag, any non-meta key stops the move, even one that is no content tag.
            // getTag then throws FormatError.
            if (tag != null && !matches(key, tag, partial)) {
                continue;
            }
            curCursor = t;
            return true;
        }
        return false;
    }

    private static boolean matches(String key, XmlDataContentTag tag, boolean partial) {
        XmlDataTag k = parseTag(key);
        // A key that is no content tag never matches a given tag.
        if (k == null) {
            return false;
        }
        return partial ? k.getPartialName().equals(tag.getPartialName()) : k.getFullName().equals(tag.getFullName());
    }

    public boolean next() {
        return move(true, false, null, false);
    }

    public boolean next(XmlDataContentTag tag) {
        return move(true, false, tag, false);
    }

    public boolean nextPartial(XmlDataContentTag pattern) {
        return move(true, false, pattern, true);
    }

    public boolean previous() {
        return move(false, false, null, false);
    }

    public boolean previous(XmlDataContentTag tag) {
        return move(false, false, tag, false);
    }

    public boolean previousPartial(XmlDataContentTag pattern) {
        return move(false, false, pattern, true);
    }

    public boolean first() {
        return move(true, true, null, false);
    }

    public boolean first(XmlDataContentTag tag) {
        return move(true, true, tag, false);
    }

    public boolean firstPartial(XmlDataContentTag pattern) {
        return move(true, true, pattern, true);
    }

    public boolean last() {
        return move(false, true, null, false);
    }

    public boolean last(XmlDataContentTag tag) {
        return move(false, true, tag, false);
    }

    public boolean lastPartial(XmlDataContentTag pattern) {
        return move(false, true, pattern, true);
    }

    // -------------------------------------------------------------------------------------------
    // the field
    // -------------------------------------------------------------------------------------------

    private void checkPositioned() {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
    }

    /** Parses a document key into its tag; keys that are no content tag give null. */
    private static XmlDataContentTag parseTag(String key) {
        XmlDataTag t = XmlDataTag.createInstanceFromFullName(key, true);
        return t instanceof XmlDataContentTag ? (XmlDataContentTag) t : null;
    }

    public XmlDataContentTag getTag() {
        checkPositioned();
        XmlDataContentTag tag = parseTag(curCursor.getKey());
        if (tag == null) {
            throw new XmlDataException.FormatError();
        }
        return tag;
    }

    public void setTag(XmlDataContentTag tag) {
        checkPositioned();
        curCursor.setKey(tag.getFullName());
    }

    public Object getObject() {
        checkPositioned();
        return curCursor.getValue();
    }

    public int count() {
        // Home gives 0 rather than UnpositionedCursor.
        if (isHome()) {
            return 0;
        }
        Object o = curCursor.getValue();
        if (o == null) {
            return 0;
        }
        // An array counts its slots, null ones included. A single item, even an empty string,
        // counts 1.
        return o instanceof Object[] ? ((Object[]) o).length : 1;
    }

    public boolean isAny() {
        return getTag().isAny();
    }

    public boolean isSubstitution() {
        return getTag().isSubstitution();
    }

    public boolean isGroup() {
        return getTag().isGroup();
    }

    public boolean isRepeating() {
        checkPositioned();
        return curCursor.getValue() instanceof Object[];
    }

    // -------------------------------------------------------------------------------------------
    // items and values
    // -------------------------------------------------------------------------------------------

    public Object getItem(int... qualifiers) {
        checkPositioned();
        Object o = curCursor.getValue();
        if (qualifiers.length == 0) {
            return o;
        }
        // Only the first qualifier is used; further ones are ignored.
        int index = qualifiers[0];
        if (o instanceof Object[]) {
            Object[] oa = (Object[]) o;
            // -1 means the last item. On an empty array it stays -1 and is rejected below.
            if (index == -1) {
                index = oa.length - 1;
            }
            if (index < 0 || index >= oa.length) {
                throw new XmlDataException.IndexOutOfRange(index);
            }
            return oa[index];
        }
        // A field that does not repeat has only item 0, so 1 is out of range too.
        if (index > 0 || index < -1) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        return o;
    }

    /** Returns the selected item; a repeating field needs a qualifier. */
    private Object singleItem(int... qualifiers) {
        Object o = getItem(qualifiers);
        // A repeating field read without a qualifier has no single item.
        if (o instanceof Object[]) {
            throw new XmlDataException.IndexRequired();
        }
        return o;
    }

    public Object getValue(int... qualifiers) {
        Object o = singleItem(qualifiers);
        // An empty item has no value, whatever the kind of the field.
        if (o == null) {
            return null;
        }
        if (isAny()) {
            if (!(o instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            return XmlData.getAnyItemValue((IData) o);
        }
        if (isSubstitution()) {
            if (!(o instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            return XmlData.getSubstitutionItemValue((IData) o);
        }
        return o;
    }

    public Object getContent(int... qualifiers) {
        return XmlData.getContent(getValue(qualifiers));
    }

    /**
     * Returns the group or simple content of a complex value, or null when the value is not
     * complex.
     */
    public Object getComplexValueContent(int... qualifiers) {
        Object v = getValue(qualifiers);
        if (!XmlData.isComplexValue(v)) {
            return null;
        }
        return XmlData.getComplexValueContent((IData) v);
    }

    public XmlDataCursor getValueCursor(int... qualifiers) {
        XmlDataCursor c = XmlData.getValueCursor(getContent(qualifiers));
        // A null cursor is passed back as it is; a new one inherits recast.
        if (c != null) {
            c.recast(recast);
        }
        return c;
    }

    public XmlDataContentTag getValueTag(int... qualifiers) {
        Object o = singleItem(qualifiers);
        if (isAny()) {
            // Empty or malformed items of any and substitution fields give null here, not
            // FormatError.
            return o instanceof IData ? XmlData.getAnyItemValueTag((IData) o) : null;
        }
        if (isSubstitution()) {
            return o instanceof IData ? XmlData.getSubstitutionItemValueTag((IData) o) : null;
        }
        return getTag();
    }

    /**
     * Returns the element or substitution tag that an item of an any field carries, or null for
     * other fields and empty items.
     */
    public XmlDataContentTag getAnyTag(int... qualifiers) {
        Object o = singleItem(qualifiers);
        // Fields that are not any give null instead of throwing.
        if (!isAny() || !(o instanceof IData)) {
            return null;
        }
        return XmlData.getAnyItemTag((IData) o);
    }

    public boolean isEmpty(int... qualifiers) {
        if (isHome()) {
            return true;
        }
        Object o = getItem(qualifiers);
        // A whole array, or a missing object read without a qualifier, is judged as it stands. A
        // single item is judged by its value, so an any item counts as empty when the element it
        // carries is.
        if (o instanceof Object[] || qualifiers.length == 0 && o == null) {
            return XmlData.isEmpty(o);
        }
        return XmlData.isEmpty(getValue(qualifiers));
    }

    public boolean isSimpleValue(int... qualifiers) {
        return XmlData.isSimpleValue(getValue(qualifiers));
    }

    public boolean isComplexValue(int... qualifiers) {
        return XmlData.isComplexValue(getValue(qualifiers));
    }

    public boolean isGroupValue(int... qualifiers) {
        return XmlData.isGroupValue(getValue(qualifiers));
    }

    // -------------------------------------------------------------------------------------------
    // writes of fields and items
    // -------------------------------------------------------------------------------------------

    /** Checks that the object may be stored under the tag. */
    private static void checkObject(XmlDataContentTag tag, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof String || value instanceof String[]) {
            // Items of any, substitution and group fields are IData, so String content conflicts
            // with those tags.
            if (tag.isAny() || tag.isSubstitution() || tag.isGroup()) {
                throw new XmlDataException.TagAndContentConflict();
            }
        } else if (!(value instanceof IData) && !(value instanceof IData[]) && value.getClass() != Object[].class) {
            throw new XmlDataException.UnsupportedType(typeString(value));
        }
    }

    public void insertObjectBefore(XmlDataContentTag tag, Object value) {
        checkObject(tag, value);
        curCursor.insertBefore(tag.getFullName(), value);
    }

    public void insertObjectAfter(XmlDataContentTag tag, Object value) {
        checkObject(tag, value);
        curCursor.insertAfter(tag.getFullName(), value);
    }

    public void setObject(Object value) {
        checkPositioned();
        // A field always holds at least one item; deleteItem removes the field rather than leave
        // an empty array.
        if (value instanceof Object[] && ((Object[]) value).length == 0) {
            throw new XmlDataException.UnsupportedType(typeString(value));
        }
        // The field's own tag is used, so getTag throws FormatError first when the key is no
        // content tag.
        checkObject(getTag(), value);
        curCursor.setValue(value);
    }

    /**
     * Deletes the field. Returns true when the cursor then stands on the field after it; else it
     * stands on the field before it, or at home when none is left.
     */
    public boolean deleteObject() {
        checkPositioned();
        boolean more = curCursor.delete();
        // Deleting may leave the cursor on a meta entry, which no other method expects.
        if (isHome() || !isMeta(curCursor.getKey())) {
            return more;
        }
        // the cursor landed on a meta entry
        if (more && move(true, false, null, false)) {
            return true;
        }
        if (!move(false, false, null, false)) {
            curCursor.home();
        }
        return false;
    }

    /**
     * Deletes the selected item; deleting the only item of a field, or the field without a
     * qualifier, deletes the field and returns true when the cursor then stands on the field
     * after it.
     */
    public boolean deleteItem(int... qualifiers) {
        checkPositioned();
        Object o = curCursor.getValue();
        // Without a qualifier, or on a single item, the whole field goes.
        if (qualifiers.length == 0 || !(o instanceof Object[])) {
            if (qualifiers.length > 0 && (qualifiers[0] > 0 || qualifiers[0] < -1)) {
                throw new XmlDataException.IndexOutOfRange(qualifiers[0]);
            }
            return deleteObject();
        }
        Object[] oa = (Object[]) o;
        int index = qualifiers[0] == -1 ? oa.length - 1 : qualifiers[0];
        if (index < 0 || index >= oa.length) {
            throw new XmlDataException.IndexOutOfRange(qualifiers[0]);
        }
        // Removing the last item deletes the field, so no empty array remains.
        if (oa.length == 1) {
            return deleteObject();
        }
        // The component type is kept, so an IData[] stays IData[]: deleting index 1 of [a, b, c]
        // leaves [a, c].
        Object[] na = (Object[]) Array.newInstance(oa.getClass().getComponentType(), oa.length - 1);
        System.arraycopy(oa, 0, na, 0, index);
        System.arraycopy(oa, index + 1, na, index, oa.length - index - 1);
        curCursor.setValue(na);
        return false;
    }

    /** Returns the array type that holds both the array's items and the new item, or null. */
    private Class<?> componentFor(Object[] oa, Object item) {
        Class<?> ct = oa.getClass().getComponentType();
        // Null fits any array type.
        if (item == null || ct.isInstance(item)) {
            return ct;
        }
        if (recast) {
            // An Object[] holds both kinds; the caller copies the items into it.
            return Object.class;
        }
        throw new XmlDataException.MemberConflict(typeString(item));
    }

    private static void checkItem(Object item) {
        // Items are single values; arrays and other types are rejected.
        if (item != null && !(item instanceof String) && !(item instanceof IData)) {
            throw new XmlDataException.UnsupportedType(typeString(item));
        }
    }

    /** Returns a new array of the component type holding oa with item inserted at pos. */
    private static Object[] inserted(Class<?> ct, Object[] oa, int pos, Object item) {
        Object[] na = (Object[]) Array.newInstance(ct, oa.length + 1);
        System.arraycopy(oa, 0, na, 0, pos);
        // Shifts the tail up one: [a, b, c] with x at 1 gives [a, x, b, c].
        System.arraycopy(oa, pos, na, pos + 1, oa.length - pos);
        na[pos] = item;
        return na;
    }

    /** The two-item array made of a single item and a new one. */
    private Object[] pair(Object first, Object second) {
        // The first non-null item picks String[] or IData[]; two nulls give String[].
        Object probe = first != null ? first : second;
        Class<?> ct;
        if (probe == null || probe instanceof String) {
            ct = (second == null || second instanceof String) && (first == null || first instanceof String)
                    ? String.class : null;
        } else {
            ct = (second == null || second instanceof IData) && (first == null || first instanceof IData)
                    ? IData.class : null;
        }
        if (ct == null) {
            if (!recast) {
                throw new XmlDataException.MemberConflict(typeString(second));
            }
            ct = Object.class;
        }
        Object[] na = (Object[]) Array.newInstance(ct, 2);
        na[0] = first;
        na[1] = second;
        return na;
    }

    /**
     * Inserts an item into the field after item index (-1: after the last); a field that does
     * not repeat becomes a two-item array.
     */
    public void insertItemAfter(Object item, int index) {
        checkPositioned();
        checkItem(item);
        Object o = curCursor.getValue();
        if (!(o instanceof Object[])) {
            if (index < -1 || index > 0) {
                throw new XmlDataException.IndexOutOfRange(index);
            }
            curCursor.setValue(pair(o, item));
            return;
        }
        Object[] oa = (Object[]) o;
        // An empty array has no item to insert after, so every index is rejected there.
        int pos = index == -1 ? oa.length - 1 : index;
        if (pos < 0 || pos >= oa.length) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        curCursor.setValue(inserted(componentFor(oa, item), oa, pos + 1, item));
    }

    /**
     * Inserts an item into the field before item index (-1: before the last, the length: at the
     * end); a field that does not repeat becomes a two-item array, the new item first for index
     * -1 or 0 and second for 1.
     */
    public void insertItemBefore(Object item, int index) {
        checkPositioned();
        checkItem(item);
        Object o = curCursor.getValue();
        if (!(o instanceof Object[])) {
            // A single item accepts only -1, 0 and 1.
            if (index < -1 || index > 1) {
                throw new XmlDataException.IndexOutOfRange(index);
            }
            // -1 and 0 put the new item before the old one; 1 puts it after.
            curCursor.setValue(index < 1 ? pair(item, o) : pair(o, item));
            return;
        }
        Object[] oa = (Object[]) o;
        int pos = index == -1 ? oa.length - 1 : index;
        // pos may equal the length, which appends: [a, b] with index 2 gives [a, b, x], and with
        // -1 gives [a, x, b].
        if (pos < 0 || pos > oa.length) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        curCursor.setValue(inserted(componentFor(oa, item), oa, pos, item));
    }

    /**
     * Sets the selected item; without a qualifier the whole object. An index past the end of a
     * repeating field grows its array, the items between staying null; an index on a field that
     * does not repeat turns it into an array holding the old item first.
     */
    public void setItem(Object newObject, int... qualifiers) {
        if (qualifiers.length == 0) {
            // Without a qualifier the object is replaced whole, arrays included, through
            // setObject's checks.
            setObject(newObject);
            return;
        }
        checkPositioned();
        // An indexed write takes one String or IData item, or null.
        checkItem(newObject);
        int index = qualifiers[0];
        Object o = curCursor.getValue();
        if (o instanceof Object[]) {
            Object[] oa = (Object[]) o;
            if (index == -1) {
                index = oa.length - 1;
            }
            // Indexes below -1, and -1 on an empty array, are rejected.
            if (index < 0) {
                throw new XmlDataException.IndexOutOfRange(qualifiers[0]);
            }
            Class<?> ct = componentFor(oa, newObject);
            Object[] na = oa;
            // A new array is made only when growing or when recast changes the type; otherwise the
            // item is written into the existing array in place. Growing [a, b] with index 3 gives
            // [a, b, null, x].
            if (index >= oa.length || ct != oa.getClass().getComponentType()) {
                na = (Object[]) Array.newInstance(ct, Math.max(index + 1, oa.length));
                System.arraycopy(oa, 0, na, 0, oa.length);
            }
            na[index] = newObject;
            curCursor.setValue(na);
            return;
        }
        if (index == 0 || index == -1) {
            curCursor.setValue(newObject);
            return;
        }
        if (index < 0) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        // pair is called only for its type check and component type, and the array is then sized
        // to the index: a single a with index 2 gives [a, null, x].
        Object[] na = pair(o, newObject);
        Object[] grown = (Object[]) Array.newInstance(na.getClass().getComponentType(), index + 1);
        grown[0] = o;
        grown[index] = newObject;
        curCursor.setValue(grown);
    }

    /** Makes the item that carries a value under the tag, for the kind of the current field. */
    private Object itemFor(XmlDataContentTag tag, Object value) {
        // The current field's kind decides how the value is wrapped. The tag passed in names
        // either the carried element or the field itself.
        XmlDataContentTag field = getTag();
        if (field.isAny()) {
            return XmlData.createAnyItem(tag, value);
        }
        if (field.isSubstitution()) {
            // Substitution items carry element tags only.
            if (!(tag instanceof XmlDataElementTag)) {
                throw new XmlDataException.TagConflict(tag.getPathName());
            }
            return XmlData.createSubstitutionItem((XmlDataElementTag) tag, value);
        }
        // A plain field's item is the value itself, so the tag must name this field.
        if (!field.nameEquals(tag)) {
            throw new XmlDataException.TagConflict(tag.getPathName());
        }
        return value;
    }

    /**
     * Inserts a value after item index of the current field. For an any or substitution field
     * the tag names the element the new item carries; for other fields it must name the field.
     */
    public void insertValueAfter(XmlDataContentTag tag, Object value, int index) {
        checkPositioned();
        insertItemAfter(itemFor(tag, value), index);
    }

    public void insertValueBefore(XmlDataContentTag tag, Object value, int index) {
        checkPositioned();
        insertItemBefore(itemFor(tag, value), index);
    }

    /**
     * Sets the value of the selected item: for an any or substitution field the element value
     * inside the item, keeping its tag (an empty item of an any field gets the value alone).
     */
    public void setValue(Object fieldValue, int... qualifiers) {
        Object o = singleItem(qualifiers);
        if (isAny()) {
            // An empty item of an any field is replaced by a new IData; an existing one is changed
            // in place.
            IData item = o instanceof IData ? (IData) o : XmlData.newData();
            XmlData.setAnyItemObject(item, fieldValue);
            // Only a new item has to be stored; an existing one is already in the field.
            if (item != o) {
                setItem(item, qualifiers);
            }
            return;
        }
        if (isSubstitution()) {
            if (!(o instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            // Changed in place inside the existing item, since an empty substitution item has no
            // element tag to keep.
            XmlData.setSubstitutionItemValue((IData) o, fieldValue);
            return;
        }
        setItem(fieldValue, qualifiers);
    }

    public void setValueTag(XmlDataContentTag nsName, int... qualifiers) {
        Object o = singleItem(qualifiers);
        if (isAny() || isSubstitution()) {
            if (!(o instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            if (!(nsName instanceof XmlDataElementTag)) {
                throw new XmlDataException.TagConflict(nsName.getPathName());
            }
            if (isAny()) {
                XmlData.setAnyItemValueTag((IData) o, (XmlDataElementTag) nsName);
            } else {
                XmlData.setSubstitutionItemValueTag((IData) o, (XmlDataElementTag) nsName);
            }
            return;
        }
        // For other fields the field's own tag is renamed, for all its items.
        setTag(nsName);
    }

    public void setAnyTag(XmlDataContentTag nsName, int... qualifiers) {
        Object o = singleItem(qualifiers);
        if (!isAny()) {
            throw new XmlDataException.TagConflict(getTag().getPathName());
        }
        if (!(o instanceof IData)) {
            throw new XmlDataException.FormatError();
        }
        XmlData.setAnyItemTag((IData) o, nsName);
    }

    /**
     * Sets the content of the selected value: the simple or group content of a complex value, or
     * the value itself otherwise.
     */
    public void setContent(Object value, int... qualifiers) {
        Object v = getValue(qualifiers);
        // A group value is the content itself, so it is replaced whole. Other complex values keep
        // their attributes and change only their content.
        if (v instanceof IData && XmlData.isComplexValue(v) && !XmlData.isGroupValue(v)) {
            XmlData.setComplexValueContent((IData) v, value);
        } else {
            setValue(value, qualifiers);
        }
    }

    /**
     * Sets the content of the selected complex value; a value that is not complex is replaced by
     * a complex value holding the content.
     */
    public void setComplexValueContent(Object field, int... qualifiers) {
        Object v = getValue(qualifiers);
        if (v instanceof IData && XmlData.isComplexValue(v)) {
            XmlData.setComplexValueContent((IData) v, field);
        } else {
            // The new complex value has no attributes.
            setValue(XmlData.createComplexValue(null, field), qualifiers);
        }
    }

    // -------------------------------------------------------------------------------------------
    // attributes
    // -------------------------------------------------------------------------------------------

    /** Returns the selected value if it is an IData (the complex value holding attributes). */
    private IData complexValue(int... qualifiers) {
        // Group fields carry no attributes.
        if (isGroup()) {
            return null;
        }
        Object v = getValue(qualifiers);
        return v instanceof IData ? (IData) v : null;
    }

    private IData findAttributes(int... qualifiers) {
        IData v = complexValue(qualifiers);
        if (v == null) {
            return null;
        }
        IDataCursor c = v.getCursor();
        Object ats = c.first(ATTRIBUTES) ? c.getValue() : null;
        c.destroy();
        // An attributes entry that is not an IData is malformed.
        if (ats != null && !(ats instanceof IData)) {
            throw new XmlDataException.FormatError();
        }
        return (IData) ats;
    }

    /**
     * Returns the attribute map of the selected value, making the value complex first when it is
     * not: a String becomes its simple content, a group its group content.
     */
    private IData createAttributes(int... qualifiers) {
        if (isGroup()) {
            throw new XmlDataException.TagAndContentConflict();
        }
        IData found = findAttributes(qualifiers);
        if (found != null) {
            return found;
        }
        Object v = getValue(qualifiers);
        IData ats = XmlData.newData();
        // A complex value without attributes gets the new map in place.
        if (v instanceof IData && XmlData.isComplexValue(v) && !XmlData.isGroupValue(v)) {
            XmlData.setAttributes((IData) v, ats);
            return ats;
        }
        if (v != null && !(v instanceof String) && !(v instanceof IData)) {
            throw new XmlDataException.FormatError();
        }
        // An empty IData that counts as complex also takes the map in place instead of being
        // wrapped.
        if (v instanceof IData && XmlData.isEmpty(v) && XmlData.isComplexValue(v)) {
            XmlData.setAttributes((IData) v, ats);
            return ats;
        }
        // The new complex value replaces the item through setValue, so an item of an any field
        // keeps its element tag.
        setValue(XmlData.createComplexValue(ats, v), qualifiers);
        return ats;
    }

    public XmlDataAttributeTag[] getAttributeNames(int... qualifiers) {
        IData ats = findAttributes(qualifiers);
        if (ats == null) {
            return null;
        }
        ArrayList<XmlDataAttributeTag> list = new ArrayList<XmlDataAttributeTag>();
        IDataCursor c = ats.getCursor();
        while (c.next()) {
            list.add(XmlDataAttributeTag.createFromFullName(c.getKey()));
        }
        c.destroy();
        // No attributes gives null, not an empty array.
        return list.isEmpty() ? null : list.toArray(new XmlDataAttributeTag[list.size()]);
    }

    /**
     * Returns true when the selected value has at least one attribute; without a qualifier, when
     * any item of the field has one.
     */
    public boolean hasAttributes(int... qualifiers) {
        checkPositioned();
        Object o = curCursor.getValue();
        // Without a qualifier, a repeating field is checked item by item.
        if (qualifiers.length == 0 && o instanceof Object[]) {
            for (int i = 0; i < ((Object[]) o).length; i++) {
                if (hasAttributes(i)) {
                    return true;
                }
            }
            return false;
        }
        IData ats = findAttributes(qualifiers);
        if (ats == null) {
            return false;
        }
        IDataCursor c = ats.getCursor();
        boolean present = c.first();
        c.destroy();
        return present;
    }

    public String getAttributeValue(XmlDataAttributeTag local, int... qualifiers) {
        IData ats = findAttributes(qualifiers);
        return ats == null ? null : XmlDataUtil.getAttributeValue(ats, local);
    }

    public IData getAttributes(int... qualifiers) {
        return findAttributes(qualifiers);
    }

    public void setAttributes(IData attr, int... qualifiers) {
        if (attr == null) {
            throw new XmlDataException.UnsupportedType("null");
        }
        // Order matters: createAttributes first makes the value complex, so complexValue then
        // finds the IData whose map is replaced.
        createAttributes(qualifiers);
        XmlData.setAttributes(complexValue(qualifiers), attr);
    }

    public boolean removeAttribute(XmlDataAttributeTag localName, int... qualifiers) {
        IData ats = findAttributes(qualifiers);
        if (ats == null) {
            return false;
        }
        IDataCursor c = ats.getCursor();
        try {
            if (c.first(localName.getFullName())) {
                c.delete();
                return true;
            }
            return false;
        } finally {
            c.destroy();
        }
    }

    public void setAttributeValue(XmlDataAttributeTag localName, String value, int... qualifiers) {
        XmlDataUtil.setAttributeValue(createAttributes(qualifiers), localName, value);
    }

    // -------------------------------------------------------------------------------------------
    // instance properties and namespace declarations, kept in the document's meta entries
    // -------------------------------------------------------------------------------------------

    /** The current tag as the element tag under whose full name the meta entries are kept. */
    private XmlDataElementTag metaTag() {
        XmlDataContentTag tag = getTag();
        // Meta entries are keyed by an element tag, so other content tags are rebuilt from their
        // full name.
        return tag instanceof XmlDataElementTag ? (XmlDataElementTag) tag
                : XmlDataElementTag.createFromPath(tag.getFullName());
    }

    /** Returns the item index of a repeating field, or -1 for the per-field form. */
    private int metaIndex(int... qualifiers) {
        // A field that does not repeat, or a call without a qualifier, uses the per-field entry.
        if (!isRepeating() || qualifiers.length == 0) {
            return -1;
        }
        int index = qualifiers[0];
        // -1 means the last item, as in getItem.
        return index == -1 ? count() - 1 : index;
    }

    public String getInstanceProp(String propName, int... qualifiers) {
        int i = metaIndex(qualifiers);
        return i < 0 ? XmlDataUtil.getInstanceProp(document, metaTag(), propName)
                : XmlDataUtil.getInstanceProp(document, metaTag(), i, propName);
    }

    public void setInstanceProp(String prop, String value, int... qualifiers) {
        int i = metaIndex(qualifiers);
        XmlDataElementTag tag = metaTag();
        // Taken before the write, while curCursor is still valid.
        Position p = new Position();
        if (i < 0) {
            XmlDataUtil.setInstanceProp(document, tag, prop, value);
        } else {
            XmlDataUtil.setInstanceProp(document, tag, i, prop, value);
        }
        // The write leaves curCursor stale; this puts a fresh one on the same field.
        p.restore();
    }

    public String getNamespaceDecl(String prefix, int... qualifiers) {
        int i = metaIndex(qualifiers);
        return i < 0 ? XmlDataUtil.getNamespacePrefix(document, metaTag(), prefix)
                : XmlDataUtil.getNamespacePrefix(document, metaTag(), i, prefix);
    }

    public IData getNamespaceDecls(int... qualifiers) {
        int i = metaIndex(qualifiers);
        return i < 0 ? XmlDataUtil.getNamespacePrefixes(document, metaTag())
                : XmlDataUtil.getNamespacePrefixes(document, metaTag(), i);
    }

    public void setNamespaceDecl(String prefix, String namespace, int... qualifiers) {
        int i = metaIndex(qualifiers);
        XmlDataElementTag tag = metaTag();
        Position p = new Position();
        if (i < 0) {
            XmlDataUtil.setNamespacePrefix(document, tag, prefix, namespace);
        } else {
            XmlDataUtil.setNamespacePrefix(document, tag, i, prefix, namespace);
        }
        p.restore();
    }

    public void setNamespaceDecls(IData decls, int... qualifiers) {
        int i = metaIndex(qualifiers);
        XmlDataElementTag tag = metaTag();
        Position p = new Position();
        if (i < 0) {
            XmlDataUtil.setNamespacePrefixes(document, tag, decls);
        } else {
            XmlDataUtil.setNamespacePrefixes(document, tag, i, decls);
        }
        p.restore();
    }

    /**
     * The current field as its key and the number of earlier fields with that key. The meta
     * entries are written through cursors of their own, after which the document's cursors are
     * stale; restore() puts a fresh cursor on the same field.
     */
    private final class Position {
        /**
         * A field initializer, so it reads the cursor before the constructor body counts.
         */
        private final String key = curCursor.getKey();
        private final int occurrence;

        Position() {
            int n = 0;
            if (key != null) {
                IDataCursor t = curCursor.getCursorClone();
                // Keys may repeat in a document, so the key alone does not find the field: the
                // third "b" has occurrence 2.
                while (t.previous(key)) {
                    n++;
                }
            }
            occurrence = n;
        }

        void restore() {
            curCursor = document.getCursor();
            // A cursor that was at home stays at home.
            if (key == null) {
                return;
            }
            // Takes occurrence + 1 steps by key: occurrence 2 takes three next calls.
            for (int i = 0; i <= occurrence; i++) {
                if (!curCursor.next(key)) {
                    // When the field is gone, the cursor goes home.
                    curCursor.home();
                    return;
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------

    public String toString() {
        return isHome() ? "home" : curCursor.getKey();
    }

    private static String typeString(Object o) {
        return o == null ? "null" : o.getClass().getName();
    }
}
