package com.wm.data;

import com.wm.util.coder.StringCodable;

import java.lang.reflect.Array;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Static helpers that read and write IData through a cursor. The keyed forms look up the first
 * entry with the key (the cursor then stands on it); the forms without a key read the entry the
 * cursor stands on.
 */
public class IDataUtil {

    private IDataUtil() {
    }

    // -------------------------------------------------------------------------------------------
    // reads
    // -------------------------------------------------------------------------------------------

    /**
     * Returns the value of the first entry with the key, or null when there is none.
     */
    public static Object get(IDataCursor cursor, String key) {
        // The cursor is positioned by first(key). A null cursor or key, or a missing key, gives
        // null.
        if (cursor == null || key == null || !cursor.first(key)) {
            return null;
        }
        return cursor.getValue();
    }

    /**
     * Returns the value at the cursor as a String: a String as it is, a number, boolean or
     * character as its text, a StringCodable as its value, anything else as null.
     */
    public static String getString(IDataCursor cursor) {
        return cursor == null ? null : toStringValue(cursor.getValue());
    }

    /**
     * Returns the value of the first entry with the key as getString(IDataCursor) does.
     */
    public static String getString(IDataCursor cursor, String key) {
        return toStringValue(get(cursor, key));
    }

    /**
     * Like getString, but an empty or blank text reads as null.
     */
    public static String getNonEmptyString(IDataCursor cursor, String key) {
        String s = getString(cursor, key);
        // Only the check trims; a non-blank text comes back with its spaces.
        return (s == null || s.trim().length() == 0) ? null : s;
    }

    /**
     * Returns the value at the cursor if it is a String[], else null.
     */
    public static String[] getStringArray(IDataCursor cursor) {
        Object o = cursor == null ? null : cursor.getValue();
        return o instanceof String[] ? (String[]) o : null;
    }

    public static String[] getStringArray(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        return o instanceof String[] ? (String[]) o : null;
    }

    /**
     * Returns the value at the cursor if it is an IData, else null.
     */
    public static IData getIData(IDataCursor cursor) {
        Object o = cursor == null ? null : cursor.getValue();
        return o instanceof IData ? (IData) o : null;
    }

    public static IData getIData(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        return o instanceof IData ? (IData) o : null;
    }

    public static IData[] getIDataArray(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        return o instanceof IData[] ? (IData[]) o : null;
    }

    /**
     * Returns the value at the cursor as an int: a Number as its int value, a text parsed as a
     * decimal integer. A missing or unreadable value gives -1.
     */
    public static int getInt(IDataCursor cursor) {
        // A stored -1 cannot be told apart from a missing value.
        return toInt(cursor == null ? null : cursor.getValue(), -1);
    }

    /**
     * Returns the value of the first entry with the key as an int, or the default when the key is
     * missing or its value is no integer.
     */
    public static int getInt(IDataCursor cursor, String key, int defaultValue) {
        return toInt(get(cursor, key), defaultValue);
    }

    /**
     * Returns the value at the cursor as a boolean: a Boolean as it is, a text true when it reads
     * "true" in any case. Anything else is false.
     */
    public static boolean getBoolean(IDataCursor cursor) {
        return toBoolean(cursor == null ? null : cursor.getValue(), false);
    }

    public static boolean getBoolean(IDataCursor cursor, String key) {
        return toBoolean(get(cursor, key), false);
    }

    /**
     * Returns the value of the first entry with the key as a boolean, or the default when the key
     * is missing or its value is neither a Boolean nor a text.
     */
    public static boolean getBoolean(IDataCursor cursor, String key, boolean defaultValue) {
        return toBoolean(get(cursor, key), defaultValue);
    }

    // -------------------------------------------------------------------------------------------
    // writes
    // -------------------------------------------------------------------------------------------

    /**
     * Replaces the value of the first entry with the key, or appends a new entry when there is
     * none. The cursor stands on the entry afterwards.
     */
    public static void put(IDataCursor cursor, String key, Object value) {
        // With duplicate keys only the first entry is replaced; later ones stay as they are.
        if (cursor.first(key)) {
            cursor.setValue(value);
        } else {
            // If the key is missing, the cursor moves to the end so the new entry is appended.
            cursor.last();
            cursor.insertAfter(key, value);
        }
    }

    /**
     * Removes the first entry with the key; does nothing when there is none.
     */
    public static void remove(IDataCursor cursor, String key) {
        // Only the first of several entries with the key is removed.
        if (cursor.first(key)) {
            cursor.delete();
        }
    }

    /**
     * Puts every entry of src into dst: an entry whose key dst already has replaces the value
     * there (the source wins), the others are appended in their order.
     */
    public static void merge(IData src, IData dst) {
        if (src == null || dst == null) {
            return;
        }
        IDataCursor sc = src.getCursor();
        IDataCursor dc = dst.getCursor();
        // Duplicate keys in src collapse: with src {a:1, a:2} and an empty dst, dst ends as {a:2},
        // because the second put finds the entry the first appended.
        while (sc.next()) {
            put(dc, sc.getKey(), sc.getValue());
        }
        sc.destroy();
        dc.destroy();
    }

    /**
     * Appends every entry of src at the end of dst, keeping keys that dst already has.
     */
    public static void append(IData src, IData dst) {
        if (src == null || dst == null) {
            return;
        }
        IDataCursor sc = src.getCursor();
        IDataCursor dc = dst.getCursor();
        // Moving to the last entry first puts the new entries after dst's existing ones, in src
        // order.
        dc.last();
        while (sc.next()) {
            dc.insertAfter(sc.getKey(), sc.getValue());
        }
        sc.destroy();
        dc.destroy();
    }

    /**
     * Copies the entries of src into dst as merge does; values are shared, not cloned.
     */
    public static void copy(IData src, IData dst) {
        merge(src, dst);
    }

    /**
     * Returns a new IData with the same entries in the same order; the values are shared.
     */
    public static IData clone(IData src) {
        if (src == null) {
            return null;
        }
        // A nested IData in the clone is the same object as in src, so changing it shows in both.
        IData ret = IDataFactory.create();
        append(src, ret);
        return ret;
    }

    /**
     * Returns a copy in which every nested IData, and every IData inside an array or Object[], is
     * copied too. Other values are shared. A record that contains itself is copied once, so the
     * copy keeps the same structure.
     */
    public static IData deepClone(IData src) {
        if (src == null) {
            return null;
        }
        return (IData) deepCopy(src, new java.util.IdentityHashMap<Object, Object>());
    }

    private static Object deepCopy(Object o, java.util.IdentityHashMap<Object, Object> done) {
        if (o == null) {
            return null;
        }
        // The identity map keeps one copy per original. A record used under two keys stays shared
        // in the copy, and a cycle ends here.
        Object copy = done.get(o);
        if (copy != null) {
            return copy;
        }
        if (o instanceof IData) {
            IData ret = IDataFactory.create();
            // The copy is registered before its entries are copied, so a record that contains
            // itself finds its own copy.
            done.put(o, ret);
            IDataCursor sc = ((IData) o).getCursor();
            IDataCursor dc = ret.getCursor();
            while (sc.next()) {
                dc.insertAfter(sc.getKey(), deepCopy(sc.getValue(), done));
            }
            sc.destroy();
            dc.destroy();
            return ret;
        }
        // Primitive arrays are not copied; they fall through and are shared.
        if (o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive()) {
            int len = Array.getLength(o);
            // The component type is kept, so a String[] copies to a String[] and the instanceof
            // checks in the getters still match.
            Object ret = Array.newInstance(o.getClass().getComponentType(), len);
            done.put(o, ret);
            for (int i = 0; i < len; i++) {
                Array.set(ret, i, deepCopy(Array.get(o, i), done));
            }
            return ret;
        }
        return o;
    }

    /**
     * Returns true when both hold the same keys in the same order with equal values. Nested IData
     * are compared the same way and arrays element by element.
     */
    public static boolean equals(IData a, IData b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        IDataCursor ca = a.getCursor();
        IDataCursor cb = b.getCursor();
        try {
            while (true) {
                // Both cursors move in step, so order counts: {a:1, b:2} is not equal to {b:2,
                // a:1}.
                boolean na = ca.next();
                boolean nb = cb.next();
                if (na != nb) {
                    return false;
                }
                if (!na) {
                    return true;
                }
                if (!ca.getKey().equals(cb.getKey()) || !valueEquals(ca.getValue(), cb.getValue())) {
                    return false;
                }
            }
        } finally {
            // Runs on every early return too.
            ca.destroy();
            cb.destroy();
        }
    }

    private static boolean valueEquals(Object x, Object y) {
        if (x == y) {
            return true;
        }
        if (x == null || y == null) {
            return false;
        }
        if (x instanceof IData && y instanceof IData) {
            return equals((IData) x, (IData) y);
        }
        if (x.getClass().isArray() && y.getClass().isArray()) {
            // A primitive array only equals one of the same primitive type and content. An int[]
            // never equals an Integer[].
            if (x.getClass().getComponentType().isPrimitive() || y.getClass().getComponentType().isPrimitive()) {
                return Arrays.deepEquals(new Object[] {x}, new Object[] {y});
            }
            // The component type is not compared: a String[] and an Object[] with equal elements
            // are equal.
            int len = Array.getLength(x);
            if (len != Array.getLength(y)) {
                return false;
            }
            for (int i = 0; i < len; i++) {
                if (!valueEquals(Array.get(x, i), Array.get(y, i))) {
                    return false;
                }
            }
            return true;
        }
        // Other values use their own equals, so an MInteger(1) does not equal an Integer of 1.
        return x.equals(y);
    }

    /**
     * Sorts the array in place by the value each element holds under the key and returns it.
     * compareType 0, the only comparison offered, compares the values as text in the default
     * locale's order; elements without the key, or null elements, sort first. The sort is stable.
     */
    public static IData[] sortIDataArrayByKey(IData[] array, final String key, int compareType,
            boolean descending) {
        // A null or one-element array comes back unchanged.
        if (array == null || array.length < 2) {
            return array;
        }
        final Collator collator = Collator.getInstance();
        Comparator<IData> cmp = new Comparator<IData>() {
            public int compare(IData d1, IData d2) {
                String s1 = valueOf(d1);
                String s2 = valueOf(d2);
                if (s1 == null || s2 == null) {
                    // Nulls sort first here. With descending, the reversed comparator puts them
                    // last.
                    return s1 == null ? (s2 == null ? 0 : -1) : 1;
                }
                return collator.compare(s1, s2);
            }

            private String valueOf(IData d) {
                if (d == null) {
                    return null;
                }
                IDataCursor c = d.getCursor();
                // Numbers compare as text, so 10 sorts before 9.
                String s = getString(c, key);
                c.destroy();
                return s;
            }
        };
        // Equal elements keep their order in both directions, since the reversed comparator still
        // gives 0 for them.
        Arrays.sort(array, descending ? cmp.reversed() : cmp);
        return array;
    }

    // -------------------------------------------------------------------------------------------
    // conversions
    // -------------------------------------------------------------------------------------------

    private static String toStringValue(Object o) {
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof Number || o instanceof Boolean || o instanceof Character) {
            return o.toString();
        }
        if (o instanceof StringCodable) {
            return ((StringCodable) o).getValue();
        }
        return null;
    }

    private static int toInt(Object o, int defaultValue) {
        if (o instanceof Number) {
            // This truncates and wraps: 3.9 gives 3, and a Long of 4294967297 gives 1.
            return ((Number) o).intValue();
        }
        if (o instanceof String) {
            try {
                // The trim lets " 42 " read as 42. Texts like "4.0" or "" give the default.
                return Integer.parseInt(((String) o).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private static boolean toBoolean(Object o, boolean defaultValue) {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        if (o instanceof String) {
            // Any text gives a result, never the default: "yes" or "abc" read as false even when
            // the default is true.
            return Boolean.parseBoolean(((String) o).trim());
        }
        return defaultValue;
    }
}
