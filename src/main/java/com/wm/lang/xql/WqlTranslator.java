package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
 * Translates WQL queries into XQL. A WQL query names elements the way a script addresses the
 * elements of an HTML page: <tt>doc.table[1].tr[].td[0].text</tt>.
 * <ul>
 * <li><tt>doc</tt> is the document; it may be left out.</li>
 * <li><tt>name[i]</tt> is the element of that name with index i (from 0, negative from the end)
 * among those found anywhere below the preceding element; <tt>name[]</tt> all of them;
 * <tt>name</tt> the first; <tt>*</tt> matches any name.</li>
 * <li>A last part <tt>text</tt>, <tt>source</tt> or <tt>value</tt> returns the text, the markup
 * or the value of the selected elements instead of the elements.</li>
 * </ul>
 */
final class WqlTranslator
{
    private WqlTranslator()
    {
    }

    static String toXql(String wql) throws WattExpressionException
    {
        // A '.' always separates parts, so an element name cannot contain one.
        String[] parts = wql.trim().split("\\.");
        StringBuilder xql = new StringBuilder("/");
        // "doc" is skipped only as the first part.
        int start = parts[0].equals("doc") ? 1 : 0;
        for (int i = start; i < parts.length; i++) {
            String part = parts[i].trim();
            boolean last = i == parts.length - 1;
            // i > start makes a lone "text" an element name rather than the text() step.
            if (last && i > start && (part.equals("text") || part.equals("source") || part.equals("value"))) {
                xql.append('/').append(part).append("()");
                break;
            }
            int bracket = part.indexOf('[');
            String name = bracket < 0 ? part : part.substring(0, bracket);
            // No bracket means index 0, the first match; "name[]" gives an empty index, which adds
            // no filter and so selects all.
            String index = bracket < 0 ? "0" : !part.endsWith("]") ? "" : part.substring(bracket + 1, part.length() - 1).trim();
            // Rejects empty names, unclosed brackets and indexes other than an optional minus
            // followed by digits.
            if (name.length() == 0 || (bracket >= 0 && !part.endsWith("]")) || !(index.length() == 0 || index.matches("-?\\d+")))
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNEXPECTED_TOKEN, "", new Object[] { part });
            if (xql.length() > 1) xql.append('/');
            // E.g. "doc.table[1].tr[]" becomes "/(.//table)[1]/(.//tr)".
            xql.append("(.//").append(name).append(')');
            if (index.length() > 0) xql.append('[').append(index).append(']');
        }
        // A query of only "doc" gives "/".
        return xql.toString();
    }
}
