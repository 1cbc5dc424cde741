package com.wm.lang.ns;

import com.wm.lang.ns.resources.NSExceptionBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the path formats that address a step (or an attribute of a step) inside a service body,
 * such as FlowPathInfo. A path is the version header "[tag number]" followed by items
 * "/type(index)" with an optional "{attrPath}"; index -2 marks an attribute named by the type.
 * The characters \ / ( ) { } inside the text parts are escaped with a backslash.
 */
public abstract class ServicePathInfo {

    static final String SPECIAL = "\\/(){}";

    /** Attribute items addressing the service signature: its input and its output record. */
    public static final String SIGNATURE_INPUT = "input";
    public static final String SIGNATURE_OUTPUT = "output";

    /** Signature types: a path into the input (start), the output (end), or elsewhere. */
    public static final int SIGNATURE_NONE = 0;
    public static final int SIGNATURE_START = 1;
    public static final int SIGNATURE_END = 2;

    /** The format made last; the service body format (FlowPathInfo) makes its one instance. */
    private static volatile ServicePathInfo current;

    protected ServicePathInfo() {
        // Every construction replaces the current format, so the last instance made wins. The
        // field is volatile so other threads see the new instance.
        current = this;
    }

    /**
     * The service path format in use. Service bodies are flow bodies, so when no format has been
     * made yet the flow format is loaded, which makes its instance.
     */
    public static ServicePathInfo current() {
        // The check is not locked. Two threads may both load the class, which is harmless because
        // loading runs its static setup once.
        if (current == null) {
            try {
                // Loading with initialize set to true runs the flow format's static setup, and
                // that setup is what creates the instance. If the class loads but makes none, null
                // is returned.
                Class.forName("com.wm.lang.flow.FlowPathInfo", true, ServicePathInfo.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // Without the flow format on the class path there is no service path format, and
                // callers get null.
                return null;
            }
        }
        return current;
    }

    /**
     * Which part of the signature a path addresses: SIGNATURE_START for a single "input"
     * attribute item, SIGNATURE_END for "output", otherwise (and for paths that do not parse)
     * SIGNATURE_NONE.
     */
    public int getSignatureType(String path) {
        ServicePathItem[] items;
        try {
            items = parsePath(path);
        } catch (NSException e) {
            return SIGNATURE_NONE;
        }
        // Only a path of exactly one attribute item counts. For example, "[T 2]/input(-2)" gives
        // SIGNATURE_START, while "[T 2]/input(0)" or a longer path gives SIGNATURE_NONE.
        if (items.length == 1 && items[0].getIndex() == -2) {
            if (SIGNATURE_INPUT.equals(items[0].getType())) {
                return SIGNATURE_START;
            }
            if (SIGNATURE_OUTPUT.equals(items[0].getType())) {
                return SIGNATURE_END;
            }
        }
        return SIGNATURE_NONE;
    }

    protected abstract String getVersionTag();

    protected abstract String getVersionNumber();

    /** The header every path of this format starts with. */
    protected String createVersion() {
        // For example, tag "T" and number "2" give "[T 2]". parsePath requires paths to start with
        // exactly this text.
        return "[" + getVersionTag() + " " + getVersionNumber() + "]";
    }

    /**
     * Splits a path of this format into its items. Throws ILLEGAL_PATH_NULL for null,
     * VERSION_TAG_MISMATCH when the header is not this format's, and ILLEGAL_ARGUMENT_PATH when
     * an item cannot be read.
     */
    public ServicePathItem[] parsePath(String path) throws NSException {
        if (path == null) {
            throw new NSException(NSExceptionBundle.class, NSExceptionBundle.ILLEGAL_PATH_NULL, "");
        }
        String version = createVersion();
        if (!path.startsWith(version)) {
            throw new NSException(NSExceptionBundle.class, NSExceptionBundle.VERSION_TAG_MISMATCH, "");
        }
        List<ServicePathItem> items = new ArrayList<ServicePathItem>();
        int i = version.length();
        int n = path.length();
        // A path that is only the header gives an empty array.
        while (i < n) {
            if (path.charAt(i) != '/') {
                throw illegal(path);
            }
            i++;
            StringBuilder type = new StringBuilder();
            while (i < n && path.charAt(i) != '(') {
                char ch = path.charAt(i);
                // A backslash takes the next character literally. A backslash at the very end of
                // the path is kept as a plain character.
                if (ch == '\\' && i + 1 < n) {
                    ch = path.charAt(++i);
                } else if (ch == '/' || ch == '{') {
                    throw illegal(path);
                }
                type.append(ch);
                i++;
            }
            // The index runs to the first ')' after '('. No escapes are read inside it.
            int close = path.indexOf(')', i);
            // If i reached the end, no '(' followed the type.
            if (i >= n || close < 0) {
                throw illegal(path);
            }
            int index;
            try {
                // Spaces around the number are allowed: "( 3 )" reads as 3.
                index = Integer.parseInt(path.substring(i + 1, close).trim());
            } catch (NumberFormatException e) {
                throw illegal(path);
            }
            i = close + 1;
            String attrPath = null;
            // The attribute path is optional and ends at the first unescaped '}'.
            if (i < n && path.charAt(i) == '{') {
                StringBuilder ap = new StringBuilder();
                i++;
                while (i < n && path.charAt(i) != '}') {
                    char ch = path.charAt(i);
                    if (ch == '\\' && i + 1 < n) {
                        ch = path.charAt(++i);
                    }
                    ap.append(ch);
                    i++;
                }
                // An attribute path with no closing '}' is illegal.
                if (i >= n) {
                    throw illegal(path);
                }
                i++;
                attrPath = ap.toString();
            }
            items.add(new ServicePathItem(type.toString(), index, attrPath));
        }
        return items.toArray(new ServicePathItem[0]);
    }

    private static NSException illegal(String path) {
        return new NSException(NSExceptionBundle.class, NSExceptionBundle.ILLEGAL_ARGUMENT_PATH, "", new Object[] {path});
    }

    /**
     * Null gives "". The backslash is escaped too, so parsePath restores the text exactly: "a(b"
     * becomes "a\(b" and reads back as "a(b".
     */
    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (SPECIAL.indexOf(ch) >= 0) {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * One step of a service path: the type of the step (or the name of an attribute), its child
     * index (-1 not found, -2 an attribute) and, for attributes holding field paths, that path.
     */
    public static class ServicePathItem {

        private final String type;
        private final int index;
        private final String attrPath;

        public ServicePathItem(String type, int index, String attrPath) {
            this.type = type;
            this.index = index;
            this.attrPath = attrPath;
        }

        public String getType() {
            return type;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            // The item text carries no version header. Prefix createVersion() to get a path
            // parsePath accepts.
            StringBuilder sb = new StringBuilder("/").append(escape(type)).append('(').append(index).append(')');
            if (attrPath != null) {
                sb.append('{').append(escape(attrPath)).append('}');
            }
            return sb.toString();
        }
    }
}
