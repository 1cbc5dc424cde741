package com.wm.lang.xql;

import com.wm.util.Values;

/**
 * Substitution of %name% variables in query text.
 */
class VariableUtils
{
    /**
     * Replaces each %name% in the text by the String value of name in the variables.
     * <ul>
     * <li>Returns the text itself (the same reference) when there are no variables, when the
     * text holds no complete %name% pair, or when no variables are given.</li>
     * <li>Returns null when a referenced variable is missing or has a value that is not a
     * String, so that the caller may use the value as a whole.</li>
     * </ul>
     */
    static String substitute(String text, Values variables)
    {
        if (text == null || variables == null || text.indexOf('%') < 0) return text;
        StringBuilder sb = new StringBuilder();
        boolean replaced = false;
        int i = 0;
        for (;;) {
            int start = text.indexOf('%', i);
            int end = start < 0 ? -1 : text.indexOf('%', start + 1);
            // An unmatched '%' ends the scan; the rest of the text is copied unchanged.
            if (end < 0) break;
            String name = text.substring(start + 1, end);
            if (name.length() == 0) {
                // "%%" names nothing; the second '%' may open a pair
                sb.append(text, i, start + 1);
                i = start + 1;
                continue;
            }
            Object value = variables.get(name);
            if (!(value instanceof String)) return null;
            // E.g. "a%x%b" with x = "1" gives "a1b".
            sb.append(text, i, start).append((String)value);
            replaced = true;
            i = end + 1;
        }
        // When only "%%" pairs were seen, the text is returned unchanged, "%%" included.
        if (!replaced) return text;
        sb.append(text, i, text.length());
        return sb.toString();
    }
}
