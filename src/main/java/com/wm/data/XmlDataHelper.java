package com.wm.data;

import com.wm.xmldata.XmlDataTag;

/**
 * Reads the parts of the element keys of XML-shaped IData, such as "{2}name#urn:example": the
 * local name and the namespace after "#".
 */
public class XmlDataHelper {

    private XmlDataHelper() {
    }

    /** Returns the namespace of the key, or null when it has none. */
    public static String getXmlNamespace(String key) {
        if (key == null) {
            return null;
        }
        return XmlDataTag.createFromFullName(stripIndex(key)).getXmlNs();
    }

    /** Returns the local name of the key, without particle id and namespace. */
    public static String getNCName(String key) {
        if (key == null) {
            return null;
        }
        return XmlDataTag.createFromFullName(stripIndex(key)).getNcName();
    }

    /** Drops an index suffix such as "[2]". */
    private static String stripIndex(String key) {
        int i = key.indexOf('[');
        // Requiring i > 0 keeps a key that starts with '[' whole. "name[2]" gives "name", and
        // "a[1]b" is kept because it does not end in ']'.
        return (i > 0 && key.endsWith("]")) ? key.substring(0, i) : key;
    }
}
