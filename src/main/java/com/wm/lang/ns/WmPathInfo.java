package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

/**
 * A WmPath: the address of a field inside a record tree, written as a list of items
 * "/name(position)[arrayIndex][tableIndex];type.subtype;dim;nsName" in which every part after the
 * name is optional (see WmPathItem.toString). The characters \ / ; ( ) [ ] in a name are escaped
 * with a backslash. A ";" part that is not a number is the NS name of a referenced document type.
 * <p>
 * The static methods build and parse path strings; an instance holds one parsed path.
 */
public class WmPathInfo {

    static final String SPECIAL = "\\/;()[]";

    /**
     * getPathItems returns this array itself, so changes made by callers show up here.
     */
    protected WmPathItem[] pathItems;

    protected WmPathInfo(WmPathItem[] pathItems) {
        this.pathItems = pathItems;
    }

    public WmPathItem[] getPathItems() {
        return pathItems;
    }

    /** The path as a string, one item after the other. */
    public String getPathString() {
        // Null items give "".
        StringBuilder sb = new StringBuilder();
        if (pathItems != null) {
            for (WmPathItem item : pathItems) {
                sb.append(item.toString());
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getPathString();
    }

    /** Escapes the path characters of a field name; null gives "". */
    public static String encodePathName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (SPECIAL.indexOf(ch) >= 0) {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Parses a path string into its items. Null gives null, "" an empty array, and a string that
     * is not a path (bad numbers, unclosed brackets) null. A path without the leading "/" is
     * relative: "a/b" reads as "/a/b".
     */
    public static WmPathItem[] parsePath(String path) {
        if (path == null) {
            return null;
        }
        // "" stays "" and parses to an empty array. "a" is read as "/a".
        if (!path.isEmpty() && path.charAt(0) != '/') {
            path = "/" + path;
        }
        List<WmPathItem> items = new ArrayList<WmPathItem>();
        int i = 0;
        int n = path.length();
        while (i < n) {
            if (path.charAt(i) != '/') {
                return null;
            }
            i++;
            StringBuilder name = new StringBuilder();
            // A name ends at the first unescaped '/', '(', '[' or ';'. An unescaped ')' or ']'
            // inside it makes the whole path invalid.
            while (i < n && path.charAt(i) != '/' && path.charAt(i) != '(' && path.charAt(i) != '['
                && path.charAt(i) != ';') {
                char ch = path.charAt(i);
                if (ch == '\\' && i + 1 < n) {
                    i++;
                    ch = path.charAt(i);
                } else if (ch == ')' || ch == ']') {
                    return null;
                }
                name.append(ch);
                i++;
            }
            // A position of -1 means no "(n)" was given.
            int position = -1;
            if (i < n && path.charAt(i) == '(') {
                int close = path.indexOf(')', i);
                if (close < 0) {
                    return null;
                }
                // Spaces are trimmed, so "( 2 )" gives position 2. A non-number such as "(x)"
                // makes the path invalid.
                Integer p = toInt(path.substring(i + 1, close));
                if (p == null) {
                    return null;
                }
                position = p.intValue();
                i = close + 1;
            }
            int[] index = {WmPathItem.INDEX_NONE, WmPathItem.INDEX_NONE};
            String[] var = {null, null};
            // At most two bracket groups are read: the array index, then the table index. A third
            // '[' falls through to the final check and gives null.
            for (int k = 0; k < 2 && i < n && path.charAt(i) == '['; k++) {
                StringBuilder idx = new StringBuilder();
                i++;
                while (i < n && path.charAt(i) != ']') {
                    char ch = path.charAt(i);
                    if (ch == '\\' && i + 1 < n) {
                        i++;
                        ch = path.charAt(i);
                    }
                    idx.append(ch);
                    i++;
                }
                if (i >= n) {
                    return null;
                }
                i++;
                // A bracket that holds no number is kept as a variable. For example, "[i]" gives
                // INDEX_VAR with the variable name "i".
                Integer v = toInt(idx.toString());
                if (v != null) {
                    index[k] = v.intValue();
                } else {
                    index[k] = WmPathItem.INDEX_VAR;
                    var[k] = idx.toString();
                }
            }
            int type = WmPathItem.TYPE_ANY;
            int subType = 0;
            int dim = WmPathItem.DIMENSION_ANY;
            String nsName = null;
            int numbers = 0;
            while (i < n && path.charAt(i) == ';') {
                int end = i + 1;
                // A ';' part runs to the next ';' or '/'. No escapes are read in it.
                while (end < n && path.charAt(end) != ';' && path.charAt(end) != '/') {
                    end++;
                }
                String part = path.substring(i + 1, end);
                i = end;
                // The first numeric part is the type with an optional subtype: ";2.1" gives type
                // 2, subtype 1. The next whole number is the dimension. For example, "/a;2.1;1"
                // gives type 2, subtype 1, dimension 1.
                if (numbers == 0 && part.matches("-?\\d+(\\.\\d+)?")) {
                    int dot = part.indexOf('.');
                    type = Integer.parseInt(dot < 0 ? part : part.substring(0, dot));
                    subType = dot < 0 ? 0 : Integer.parseInt(part.substring(dot + 1));
                    numbers++;
                } else if (numbers == 1 && part.matches("-?\\d+")) {
                    dim = Integer.parseInt(part);
                    numbers++;
                } else {
                    // Any other part is the NS name. An empty part clears it, and every part after
                    // it is also read as a name, never as a number.
                    nsName = part.isEmpty() ? null : part;
                    numbers = 2;
                }
            }
            // Any character left before the next '/' makes the whole path invalid.
            if (i < n && path.charAt(i) != '/') {
                return null;
            }
            // An empty name is stored as null, for example in "/(2)".
            String nm = name.length() == 0 ? null : name.toString();
            items.add(new WmPathItem(nm, nsName, position, index[0], var[0], index[1], var[1], type, subType, dim));
        }
        return items.toArray(new WmPathItem[0]);
    }

    private static Integer toInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "/name;type;dim". */
    public static String getPath(String name, int type, int dim) {
        return getPath(name, type, dim, (NSName) null);
    }

    /** "/name;type;dim" followed by ";refName" for a reference. */
    public static String getPath(String name, int type, int dim, NSName refName) {
        return new WmPathItem(name, refName != null ? refName.getFullName() : null, -1, -1, -1, type, dim).toString();
    }

    public static String getPath(String[] names, int[] types, int[] dims) {
        return getPath(names, null, types, dims, null);
    }

    public static String getPath(String[] names, int[] types, int[] dims, NSName[] refNames) {
        return getPath(names, null, types, dims, refNames);
    }

    /** One item per name; indices (may be null) are array indices, -1 for none. */
    public static String getPath(String[] names, int[] indices, int[] types, int[] dims) {
        return getPath(names, indices, types, dims, null);
    }

    public static String getPath(String[] names, int[] indices, int[] types, int[] dims, NSName[] refNames) {
        // Null names give null. types and dims must be at least as long as names. indices and
        // refNames may be null or shorter, and missing entries mean none.
        if (names == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < names.length; k++) {
            int index = indices != null && k < indices.length ? indices[k] : WmPathItem.INDEX_NONE;
            NSName ref = refNames != null && k < refNames.length ? refNames[k] : null;
            sb.append(new WmPathItem(names[k], ref != null ? ref.getFullName() : null, -1, index, -1,
                types[k], dims[k]).toString());
        }
        return sb.toString();
    }

    /**
     * The full path of a field from the top of its tree, the top record left out; the target
     * record of a reference adds no item of its own, the reference does.
     */
    public static String createPath(NSField field) {
        if (field == null) {
            return null;
        }
        // A field with no parent gives just its own item.
        if (field.parent == null) {
            return field.getPathItem().toString();
        }
        StringBuilder sb = new StringBuilder();
        // The walk stops below the top record, so the top record contributes nothing. For top > a
        // > b the result is item a followed by item b.
        for (NSField f = field; f != null && f.parent != null; f = f.parent) {
            // A reference target is skipped, because the reference above it already supplies the
            // item.
            if (!f.isRefTarget()) {
                sb.insert(0, f.getPathItem().toString());
            }
        }
        return sb.toString();
    }
}
