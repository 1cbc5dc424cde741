/*
 * Walks an XData tree with its cursor and writes it as XML text, recursing into nested XData two
 * spaces deeper each level. Items are told apart by role: 1 for elements, 2 for body text, 3 for
 * processing instructions and 4 for comments. Each element value's attribute cursor gives role 5
 * for attributes, 6 for namespace declarations and 7 for xsi attributes. setTextHandling decides
 * whether body text is written and whether output is pretty-printed.
 */
package com.wm.xmldata.util;

import com.wm.data.XData;
import com.wm.data.XDataCursor;
import com.wm.data.XmlAttributeCursor;

import javax.xml.namespace.QName;

/** Produces either pretty or compressed XML from XData.
 *
 */
public class XDataToXmlStringConverter {
    /**
     * ALL writes body text, while NONE and PRETTY drop it. PRETTY also indents elements and ends
     * each with a newline.
     */
    public static final int ALL = 0;
    public static final int NONE = 1;
    public static final int PRETTY = 2;

    int textHandling = ALL;

    /**
     * indent must not exceed this length, or substring throws, which bounds how deep pretty output
     * can nest.
     */
    static final String pad = "                                                                                                                    ";

    public String convert(XData in) {
        StringBuilder sb = new StringBuilder();
        appendXData(sb, 0, in, false, false);
        return sb.toString();
    }

    public void setTextHandling(int level) {
        this.textHandling = level;
    }

    void appendXData(StringBuilder sb, int indent, XData data, boolean extra, boolean nometa) {
        XDataCursor cursor = data.getXDataCursor();

        String prefix = pad.substring(0, indent);

        while (cursor.next()) {
            switch (cursor.role()) {
            case 1: // element
                // An item may hold several values, and each prints as a sibling with the same
                // name. For example, values "1" and "2" under a print as <a>1</a><a>2</a>.
                for (int i = 0; i < cursor.count(); i++) {
                    String name = null;
                    if (textHandling == 2) sb.append(prefix);
                    sb.append("<");
                    Object key = cursor.getKey();
                    if (key instanceof String) name = (String) key;
                    else if (key instanceof QName) {
                        QName q = (QName) key;
                        name = q.getLocalPart();
                        String px = q.getPrefix();
                        if (!px.equals("")) {
                            name = px + ":" + name;
                        }
                    }
                    sb.append(name);
                    // Attributes are fetched per value index, so each repeated element gets its
                    // own set.
                    XmlAttributeCursor ic = cursor.getXmlAttributeCursor(i);
                    if (ic != null) {
                        while (ic.next()) {
                            key = ic.getKey();
                            Object value = ic.getValue();
                            if (value == null) value = "";
                            if (ic.role() == 6) { // namespace declaration
                                sb.append(" xmlns");
                                // An empty key is the default namespace and prints as a bare
                                // xmlns.
                                if (!key.equals("")) {
                                    sb.append(":" + key); // String
                                }
                                sb.append("=" + enquote( String.valueOf(value) ));
                                continue;
                            }
                            if (ic.role() == 7) { // xsi attribute
                                sb.append(" xsi:" + key + "=" + enquote( String.valueOf(value) ));
                                continue;
                            }
                            if (ic.role() == 5) { // standard attribute
                                sb.append(" ");
                                QName qk = (QName) key;
                                if (!qk.getPrefix().equals("")) {
                                    sb.append( qk.getPrefix() + ":" );
                                }
                                sb.append(qk.getLocalPart());
                                sb.append("=" + enquote((String) value));
                            }
                        }
                    }

                    Object value = cursor.getValue(i);
                    // A String prints inline as text. Nested XData is indented in pretty mode. Any
                    // other value, null included, gives a self-closing tag.
                    if (value instanceof String) {
                        sb.append(">");
                        sb.append(escape(String.valueOf(value)));
                        sb.append("</" + name + ">");
                        if (textHandling == 2) {
                            sb.append("\n");
                        }
                    } else if (value instanceof XData) {
                        sb.append(">");
                        if (textHandling == 2) sb.append("\n");
                        appendXData(sb, indent + 2, (XData) value, extra, nometa);
                        if (textHandling == 2) sb.append(prefix);
                        sb.append("</" + name + ">");
                        if (textHandling == 2) sb.append("\n");
                    } else {
                        sb.append("/>");
                        if (textHandling == 2) sb.append("\n");
                    }
                }
                break;
            case 2: // body text
                if (textHandling != ALL) continue;
                sb.append(escape(String.valueOf(cursor.getValue())));
                break;
            case 3: // processing instruction
                String[] pi = (String[]) cursor.getValue();
                // The array holds the target first and the data second.
                sb.append("<?" + pi[0] + " " + pi[1] + "?>");
                break;
            case 4: // comment
                sb.append("<!--" + cursor.getValue() + " -->");
                break;
            }
        }
    }

    // Escapes XML markup characters in text and attribute values
    String escape(String x) {
        // & is replaced first so the entities added by the later replacements are not escaped a
        // second time.
        return x.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    String enquote(String x) {
        return "\"" + escape(x) + "\"";
    }

}
