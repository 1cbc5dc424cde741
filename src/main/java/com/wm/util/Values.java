package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.Codable;
import com.wm.util.sort.Sortable;

import java.io.Serializable;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A key/value record read and written by key, in the manner of a table: put replaces the first
 * entry with the key or appends one, get reads the first entry with the key. It is an IData, and
 * it can wrap any other IData (use, wrapIData) so that both see the same entries. Besides the
 * entries it holds private data that is not part of the record and is never coded (the flow steps
 * read, remove and pass it on; nothing in this library writes it), and a sort key by which arrays
 * of Values are sorted. As a Codable it is written key by key.
 */
public class Values implements IData, Codable, Sortable, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** The entries; a Values made by wrapIData shares them with the wrapped IData. */
    private IData data;

    /** Private data, kept apart from the entries; created when first copied in. */
    private Hashtable<String, Object> privateData;

    /** The key whose value compare() sorts by. */
    private String sortKey;

    public Values() {
        // Every constructor ends up in the private one, so entries always live in an IData.
        this(IDataFactory.create());
    }

    /**
     * Creates an empty Values; size is the number of entries expected.
     */
    public Values(int size) {
        this(IDataFactory.create(size));
    }

    /**
     * Creates a Values holding the rows of pairs, each a key and its value, in their order.
     */
    public Values(Object[][] pairs) {
        this(IDataFactory.create(pairs));
    }

    /**
     * Creates a Values holding a copy of the map's entries; the map is not changed.
     */
    public Values(Map map) {
        this(IDataFactory.create());
        if (map != null) {
            IDataCursor c = data.getCursor();
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // Keys go through String.valueOf, so a null key becomes "null". Keys of different
                // types with the same text become duplicate entries.
                c.insertAfter(String.valueOf(e.getKey()), e.getValue());
            }
            c.destroy();
        }
    }

    /**
     * Shares the given IData rather than copying it, so changes made through either are seen by
     * both.
     */
    private Values(IData data) {
        this.data = data;
    }

    // -------------------------------------------------------------------------------------------
    // creation and wrapping
    // -------------------------------------------------------------------------------------------

    /**
     * Returns a new, empty Values.
     */
    public static Values create() {
        return new Values();
    }

    /**
     * Returns the IData itself when it is a Values, else a Values over the same entries; null
     * stays null.
     */
    public static Values use(IData data) {
        if (data == null) {
            return null;
        }
        // A Values is returned itself, so its private data and sort key stay with it.
        if (data instanceof Values) {
            return (Values) data;
        }
        return new Values(data);
    }

    /**
     * Wraps an IData that is no Values with use(IData), and an IData[] element by element into a
     * Values[]; any other object is returned as it is.
     */
    public static Object wrapIData(Object o) {
        if (o instanceof IData) {
            return use((IData) o);
        }
        // A Values[] is already right and is returned as it is. Any other IData[] gets a new array
        // whose elements wrap the same records; null elements stay null.
        if (o instanceof IData[] && !(o instanceof Values[])) {
            IData[] in = (IData[]) o;
            Values[] out = new Values[in.length];
            for (int i = 0; i < in.length; i++) {
                out[i] = use(in[i]);
            }
            return out;
        }
        // Null and any non-IData object pass through unchanged.
        return o;
    }

    /**
     * Returns the IData that holds the entries.
     */
    public IData getIData() {
        // The same object, not a copy; writing to it changes this Values.
        return data;
    }

    // -------------------------------------------------------------------------------------------
    // IData
    // -------------------------------------------------------------------------------------------

    public IDataCursor getCursor() {
        // Cursors come straight from the shared IData, so edits made through them show in every
        // wrapper of it.
        return data.getCursor();
    }

    public IDataSharedCursor getSharedCursor() {
        return data.getSharedCursor();
    }

    @Deprecated
    public IDataIndexCursor getIndexCursor() {
        return data.getIndexCursor();
    }

    @Deprecated
    public IDataTreeCursor getTreeCursor() {
        return data.getTreeCursor();
    }

    @Deprecated
    public IDataHashCursor getHashCursor() {
        return data.getHashCursor();
    }

    // -------------------------------------------------------------------------------------------
    // keyed access
    // -------------------------------------------------------------------------------------------

    /**
     * Returns the value of the first entry with the key, or null.
     */
    public Object get(String key) {
        return ValuesEmulator.get(data, key);
    }

    /**
     * Replaces the value of the first entry with the key, or appends a new entry; returns the
     * value it replaced, or null.
     */
    public Object put(String key, Object value) {
        IDataCursor c = data.getCursor();
        try {
            // Only the first entry with the key is replaced; later duplicates are left as they
            // are.
            if (c.first(key)) {
                Object old = c.getValue();
                c.setValue(value);
                return old;
            }
            // A new key is appended after all entries, so entry order follows insertion.
            c.last();
            c.insertAfter(key, value);
            return null;
        } finally {
            // The cursor is released on every path, including the early returns.
            c.destroy();
        }
    }

    /**
     * Removes the first entry with the key and returns its value, or null when there is none.
     */
    public Object remove(String key) {
        IDataCursor c = data.getCursor();
        try {
            // Only the first of several entries with the key is removed.
            if (c.first(key)) {
                Object old = c.getValue();
                c.delete();
                return old;
            }
            return null;
        } finally {
            c.destroy();
        }
    }

    /**
     * Same as get; with getValueKeys and setValue it lets the coders write a Values as a Codable.
     */
    public Object getValue(String key) {
        return get(key);
    }

    /**
     * Same as put; it lets a Values be filled like a Codable.
     */
    public void setValue(String key, Object value) {
        put(key, value);
    }

    public boolean containsKey(String key) {
        IDataCursor c = data.getCursor();
        try {
            // True even when the stored value is null.
            return c.first(key);
        } finally {
            c.destroy();
        }
    }

    /**
     * Returns the value as text: a String as it is, a number, boolean or character as its text,
     * anything else as null.
     */
    public String getString(String key) {
        return ValuesEmulator.getString(data, key);
    }

    /**
     * Like getString, but an empty or blank text reads as null.
     */
    public String getNonEmptyString(String key) {
        String s = getString(key);
        // Blank means nothing left after trim. Otherwise the untrimmed text is returned.
        return (s == null || s.trim().length() == 0) ? null : s;
    }

    /**
     * Returns a String[] value as it is, a single text as a one-element array, else null.
     */
    public String[] getStringArray(String key) {
        return ValuesEmulator.getStringArray(data, key);
    }

    /**
     * Returns a Boolean value as it is and a text as true when it reads "true" in any case;
     * anything else is false.
     */
    public boolean getBoolean(String key) {
        return ValuesEmulator.getBoolean(data, key);
    }

    /**
     * Returns a Number value as its int, a text parsed as a decimal integer; a missing or
     * unreadable value gives -1.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    /**
     * Returns a Number value as its int, a text parsed as a decimal integer; a missing or
     * unreadable value gives the default.
     */
    public int getInt(String key, int defaultValue) {
        // The cast keeps only the low 32 bits of the long, e.g. 4294967297 gives 1. A Double 3.9
        // gives 3.
        return (int) toLong(get(key), defaultValue);
    }

    /**
     * Returns a Number value as its long, a text parsed as a decimal integer; a missing or
     * unreadable value gives -1.
     */
    public long getLong(String key) {
        // A missing value and a stored -1 both give -1; containsKey tells them apart.
        return toLong(get(key), -1);
    }

    private static long toLong(Object o, long dflt) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String) {
            try {
                // Surrounding whitespace is ignored. A decimal point or digit grouping makes the
                // text unreadable and gives the default.
                return Long.parseLong(((String) o).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }

    /**
     * Returns an IData value as a Values over the same entries, else null.
     */
    public Values getValues(String key) {
        return ValuesEmulator.getValues(data, key);
    }

    /**
     * Returns an IData[] value as a Values[] over the same records, else null.
     */
    public Values[] getValuesArray(String key) {
        Object o = get(key);
        // A Values[] is returned as the same array. Another IData[] is wrapped into a new array,
        // so writes to its slots do not reach the stored one.
        if (o instanceof Values[]) {
            return (Values[]) o;
        }
        return o instanceof IData[] ? (Values[]) wrapIData(o) : null;
    }

    /**
     * Returns the value at a path of keys separated by "/", each key naming an entry of the record
     * the previous one found; a key may end in [n] to pick element n of an array or List value.
     * Returns null when a step finds nothing.
     */
    public Object getNode(String path) {
        Object o = this;
        // split drops trailing empty strings, so "a/b/" reads the same as "a/b".
        for (String step : path.split("/")) {
            if (!(o instanceof IData)) {
                return null;
            }
            int index = -1;
            int br = step.indexOf('[');
            // A key must come before the bracket; "[0]" alone is taken as a key. "items[2]" reads
            // element 2 of items.
            if (br > 0 && step.endsWith("]")) {
                try {
                    index = Integer.parseInt(step.substring(br + 1, step.length() - 1).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
                step = step.substring(0, br);
            }
            o = ValuesEmulator.get((IData) o, step);
            if (index >= 0) {
                // List here is java.util.List. This package's List class matches it too, being a
                // Vector.
                if (o instanceof Object[]) {
                    Object[] a = (Object[]) o;
                    // An index past the end gives null instead of throwing.
                    o = index < a.length ? a[index] : null;
                } else if (o instanceof List) {
                    List l = (List) o;
                    o = index < l.size() ? l.get(index) : null;
                } else {
                    return null;
                }
            }
        }
        return o;
    }

    /**
     * Puts the value at a path of keys separated by "/", creating a record for each missing step
     * before the last; a step whose value is no record is replaced by a new one.
     */
    public void putNode(String path, Object value) {
        String[] steps = path.split("/");
        // Missing steps are filled with plain IData from IDataFactory, not with Values.
        IData d = this;
        for (int i = 0; i < steps.length - 1; i++) {
            Object o = ValuesEmulator.get(d, steps[i]);
            if (!(o instanceof IData)) {
                o = IDataFactory.create();
                ValuesEmulator.put(d, steps[i], o);
            }
            d = (IData) o;
        }
        // The last step is put as a plain key. Unlike getNode, a "[n]" there is not parsed.
        ValuesEmulator.put(d, steps[steps.length - 1], value);
    }

    /**
     * Returns the number of entries.
     */
    public int size() {
        // Walks the cursor, so this is linear in the number of entries, and each duplicate counts.
        int n = 0;
        IDataCursor c = data.getCursor();
        while (c.next()) {
            n++;
        }
        c.destroy();
        return n;
    }

    public boolean isEmpty() {
        IDataCursor c = data.getCursor();
        try {
            // Looks only for a first entry, so this does not walk the record as size does.
            return !c.first();
        } finally {
            c.destroy();
        }
    }

    /**
     * Returns the keys in entry order; a repeated key is listed once per entry.
     */
    public String[] getValueKeys() {
        return ValuesEmulator.getKeys(data);
    }

    /**
     * Returns the keys as getValueKeys does, as an Enumeration.
     */
    public Enumeration keys() {
        // A snapshot; later changes to this Values are not seen.
        return Collections.enumeration(Arrays.asList(getValueKeys()));
    }

    /**
     * Puts every entry of src into this Values, replacing values of keys it already has, and
     * returns this Values.
     */
    public Values copyFrom(IData src) {
        // Only entries are merged. The private data and sort key of src are not copied.
        IDataUtil.merge(src, data);
        return this;
    }

    // -------------------------------------------------------------------------------------------
    // private data
    // -------------------------------------------------------------------------------------------

    public Object getPrivate(String key) {
        // The table is null until copyPrivateDataFrom first copies something in.
        return privateData == null ? null : privateData.get(key);
    }

    public Object removePrivate(String key) {
        return privateData == null ? null : privateData.remove(key);
    }

    /**
     * Copies the private values of src into this Values, replacing those with the same key.
     */
    public void copyPrivateDataFrom(Values src) {
        // Copying from itself is skipped, and no table is made when src has none.
        if (src != null && src.privateData != null && src != this) {
            if (privateData == null) {
                // Hashtable rejects null keys and values. Entries copied from another Hashtable
                // never hold any.
                privateData = new Hashtable<String, Object>();
            }
            privateData.putAll(src.privateData);
        }
    }

    // -------------------------------------------------------------------------------------------
    // sorting, cloning, text
    // -------------------------------------------------------------------------------------------

    /**
     * Sets the key whose value compare() sorts by.
     */
    public void setSortKey(String key) {
        this.sortKey = key;
    }

    /**
     * Compares the values under this Values' sort key: two numbers by value, anything else by the
     * text of the value in the default locale's order. A missing value sorts first; a Sortable
     * that is no Values, or a Values without a sort key, compares as equal.
     */
    public int compare(Sortable cmp, boolean reverse, int sortBy) {
        // Anything compared with a non-Values, or without a sort key, is equal. Sort order then
        // depends on the sort algorithm alone.
        if (!(cmp instanceof Values) || sortKey == null) {
            return 0;
        }
        Object a = get(sortKey);
        Object b = ((Values) cmp).get(sortKey);
        int result;
        if (a == null || b == null) {
            // A missing value sorts before any other, e.g. [null, 2, 10]. With reverse it comes
            // last.
            result = a == null ? (b == null ? 0 : -1) : 1;
        } else if (a instanceof Number && b instanceof Number) {
            // Integer 2 and Double 2.0 compare equal. Double.compare puts NaN above every other
            // number.
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else {
            // A number against a text compares by text, so "10" sorts before 9. The collator is
            // fetched for the default locale on each call.
            result = Collator.getInstance().compare(a.toString(), b.toString());
        }
        return reverse ? -result : result;
    }

    /**
     * Returns a Values with its own entries, in the same order, holding the same values; private
     * data is copied too.
     */
    public Object clone() {
        Values v = new Values(IDataUtil.clone(data));
        // The clone keeps the sort key, so it sorts like the original.
        v.sortKey = sortKey;
        // The clone is given a table of its own, so later private changes do not reach the
        // original. The stored objects themselves are shared.
        v.copyPrivateDataFrom(this);
        return v;
    }

    /**
     * Returns the entries as {key=value, ...}.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        IDataCursor c = data.getCursor();
        boolean first = true;
        while (c.next()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            // Values print through their own toString, so a nested Values shows in the same {…}
            // form and null shows as "null".
            sb.append(c.getKey()).append('=').append(c.getValue());
        }
        c.destroy();
        return sb.append('}').toString();
    }
}
