package com.wm.data;

import com.wm.util.Values;

/**
 * The keyed reads and writes of Values, done on any IData: each call looks up the first entry
 * with the key, and put replaces its value or appends a new entry.
 */
public class ValuesEmulator {

    private ValuesEmulator() {
    }

    public static Object get(IData data, String key) {
        // A null data reads as a missing key.
        if (data == null) {
            return null;
        }
        IDataCursor c = data.getCursor();
        // The finally releases the cursor on every path, including an exception from the lookup.
        try {
            return IDataUtil.get(c, key);
        } finally {
            c.destroy();
        }
    }

    public static void put(IData data, String key, Object value) {
        // Unlike the reads, data must not be null here.
        IDataCursor c = data.getCursor();
        try {
            IDataUtil.put(c, key, value);
        } finally {
            c.destroy();
        }
    }

    /**
     * Returns the value as text: a String as it is, a number, boolean or character as its text,
     * anything else as null.
     */
    public static String getString(IData data, String key) {
        if (data == null) {
            return null;
        }
        IDataCursor c = data.getCursor();
        try {
            return IDataUtil.getString(c, key);
        } finally {
            c.destroy();
        }
    }

    /**
     * Returns a String[] value as it is, a single text as a one-element array, else null.
     */
    public static String[] getStringArray(IData data, String key) {
        Object o = get(data, key);
        // Unlike IDataUtil.getStringArray, a single String is wrapped: "x" gives {"x"}.
        if (o instanceof String[]) {
            return (String[]) o;
        }
        return o instanceof String ? new String[] {(String) o} : null;
    }

    /**
     * Returns a Boolean value as it is, a text as true when it reads "true"; else false.
     */
    public static boolean getBoolean(IData data, String key) {
        // A null data, a missing key or a value that is neither Boolean nor text all give false.
        if (data == null) {
            return false;
        }
        IDataCursor c = data.getCursor();
        try {
            return IDataUtil.getBoolean(c, key);
        } finally {
            c.destroy();
        }
    }

    /**
     * Returns an IData value as a Values over the same entries, else null.
     */
    public static Values getValues(IData data, String key) {
        Object o = get(data, key);
        return o instanceof IData ? Values.use((IData) o) : null;
    }

    /**
     * Returns the keys in entry order; a repeated key is listed once per entry.
     */
    public static String[] getKeys(IData data) {
        if (data == null) {
            return new String[0];
        }
        java.util.ArrayList<String> keys = new java.util.ArrayList<String>();
        IDataCursor c = data.getCursor();
        while (c.next()) {
            keys.add(c.getKey());
        }
        c.destroy();
        return keys.toArray(new String[keys.size()]);
    }
}
