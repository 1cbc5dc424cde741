package com.wm.lang.xql;

import com.wm.lang.xml.WMDocumentException;

/**
 * The value types of XQL results and the conversion of values to the type a comparison is made
 * in.
 */
class TypedValue
{
    static final int BOOLEAN   = 0;
    static final int INTEGER   = 1;
    static final int FLOAT     = 2;
    static final int STRING    = 3;
    static final int NODE      = 4;
    /**
     * TYPE_STRINGS is indexed by these codes; code 5 has a name there but no constant here.
     */
    static final int ATTRIBUTE = 6;

    static final String[] TYPE_STRINGS = {
        "boolean", "integer", "float", "string", "node", "object", "attribute"
    };

    static String getTypeString(int type)
    {
        // A code outside the table, e.g. -1 or 9, gives "unknown" rather than an exception.
        return type >= 0 && type < TYPE_STRINGS.length ? TYPE_STRINGS[type] : "unknown";
    }

    /**
     * Returns the type two operands are compared in: a literal or computed rvalue decides
     * (an integer against a float lvalue compares as float); when the rvalue is a node, a
     * numeric or boolean lvalue decides, else the comparison is on strings.
     */
    static int comparedType(int leftType, int rightType)
    {
        // An integer rvalue against a float lvalue compares as FLOAT, so comparedType(FLOAT,
        // INTEGER) is FLOAT.
        if (rightType == INTEGER && leftType == FLOAT) return FLOAT;
        // Relies on BOOLEAN..STRING being 0..3: any plain rvalue decides, e.g. (INTEGER, STRING)
        // gives STRING.
        if (rightType <= STRING) return rightType;
        // With a node rvalue, a plain lvalue decides, e.g. (INTEGER, NODE) gives INTEGER; (NODE,
        // ATTRIBUTE) gives STRING.
        if (leftType <= FLOAT) return leftType;
        return STRING;
    }

    /**
     * Converts a result value (a node of the model or a plain value) to the type: Boolean,
     * Long, Double or String; an integer comparison takes a number with a fraction as Double.
     * Returns null when the value has no such form, e.g. "abc" as a number.
     */
    static Object convert(Object value, int type, ObjectModel model) throws WMDocumentException
    {
        if (value == null) return null;
        String s;
        // Nodes are read through the model; plain values use their own string form.
        if (value instanceof String) s = (String)value;
        else if (value instanceof Number || value instanceof Boolean) s = value.toString();
        else s = model.getTargetValue(value);
        // A value without a string form has no form in any type.
        if (s == null) return null;
        switch (type) {
        case BOOLEAN:
            // A Boolean is kept as it is; strings match "true" or "false" ignoring case and
            // surrounding space.
            if (value instanceof Boolean) return value;
            s = s.trim();
            if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
            if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
            return null;
        case INTEGER:
            // Integer and Long widen to Long; other numbers, e.g. Double 2.5, stay Double so the
            // fraction survives.
            if (value instanceof Integer || value instanceof Long) return Long.valueOf(((Number)value).longValue());
            if (value instanceof Number) return Double.valueOf(((Number)value).doubleValue());
            try {
                // "2.5", "1e3" or a whole number too large for a long fall back to Double; "abc"
                // gives null.
                return Long.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return toDouble(s);
            }
        case FLOAT:
            if (value instanceof Number) return Double.valueOf(((Number)value).doubleValue());
            return toDouble(s);
        default:
            // STRING and the node types compare on the string form.
            return s;
        }
    }

    private static Double toDouble(String s)
    {
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
