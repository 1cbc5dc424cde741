package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSName;

/**
 * Names of the namespace nodes that XML document types are kept under: each schema namespace has
 * its own folder below the workspace folder, made safe for node names, with one sub-folder for
 * elements, attributes, types and element wrappers (roots).
 */
public class XmlDocumentConverter
{
    public static final String NO_NAMESPACE = "noNamespace";

    static final String ELEMENTS   = "elements";
    static final String ATTRIBUTES = "attributes";
    static final String TYPES      = "types";
    static final String ROOTS      = "roots";

    private XmlDocumentConverter()
    {
    }

    /**
     * A namespace URI as a node name part: the scheme separator is dropped, every run of
     * characters other than letters, digits and '_' becomes one '_', and a leading digit gets a
     * '_' before it; a null or empty URI gives "noNamespace". For example
     * "http://example.com/po-1" gives "http_example_com_po_1".
     */
    public static String getSafeXmlNs(String xmlNs)
    {
        if (xmlNs == null || xmlNs.isEmpty())
        {
            return NO_NAMESPACE;
        }
        StringBuilder sb = new StringBuilder();
        // sep marks a pending separator. It is written only before the next kept character and
        // only once something has been written, so leading and trailing runs vanish, and a run
        // like "://" becomes a single '_'.
        boolean sep = false;
        for (int i = 0; i < xmlNs.length(); i++)
        {
            char c = xmlNs.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')
            {
                if (sep && sb.length() > 0)
                {
                    sb.append('_');
                }
                sb.append(c);
                sep = false;
            }
            else
            {
                sep = true;
            }
        }
        // A URI with no letters, digits or '_' at all, such as "://", also maps to "noNamespace".
        if (sb.length() == 0)
        {
            return NO_NAMESPACE;
        }
        if (Character.isDigit(sb.charAt(0)))
        {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    public static NSName getElementNSName(String folder, String xmlNs, String ncName)
    {
        return create(folder, xmlNs, ELEMENTS, ncName);
    }

    public static NSName getAttributeNSName(String folder, String xmlNs, String ncName)
    {
        return create(folder, xmlNs, ATTRIBUTES, ncName);
    }

    public static NSName getTypeNSName(String folder, String xmlNs, String ncName)
    {
        return create(folder, xmlNs, TYPES, ncName);
    }

    /**
     * The name of the wrapper document type of a global element.
     */
    public static NSName getRootNSName(String folder, String xmlNs, String ncName)
    {
        return create(folder, xmlNs, ROOTS, ncName);
    }

    private static NSName create(String folder, String xmlNs, String kind, String ncName)
    {
        // For example, folder "pkg", a null URI, ELEMENTS and "po" give node
        // "pkg.noNamespace.elements" with local name "po". Different URIs can share a folder:
        // "a-b" and "a.b" both give "a_b".
        return NSName.create(folder + "." + getSafeXmlNs(xmlNs) + "." + kind, ncName);
    }
}
