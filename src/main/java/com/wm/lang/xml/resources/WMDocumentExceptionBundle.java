/*
 * Supplies the message texts of WMDocumentException as a list resource bundle. Each key constant
 * is paired with a message pattern in the contents table, and getContents hands that table to the
 * bundle base class.
 */
package com.wm.lang.xml.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of {@link com.wm.lang.xml.WMDocumentException}: failures while parsing an XML document
 * and while navigating or editing its nodes.
 */
public class WMDocumentExceptionBundle extends B2BListResourceBundle
{
    /**
     * Reports the facility number of the bundle; TokenCharConversionExceptionBundle returns the
     * same value.
     */
    public int getFacility()
    {
        return 42;
    }

    // resource bundle keys
    public static final String PARSE_ERROR           = String.valueOf(1001);
    /**
     * Keys are the decimal strings of consecutive numbers, and each one needs exactly one row in
     * contents below.
     */
    public static final String IO_ERROR              = String.valueOf(1002);
    public static final String NODE_REFERENCE_NULL   = String.valueOf(1003);
    public static final String INVALID_NAME          = String.valueOf(1004);
    public static final String UNDECLARED_PREFIX     = String.valueOf(1005);
    public static final String WRONG_DOCUMENT        = String.valueOf(1006);
    public static final String HIERARCHY_REQUEST     = String.valueOf(1007);
    public static final String NOT_A_CHILD           = String.valueOf(1008);
    public static final String NO_INPUT              = String.valueOf(1009);
    public static final String PARSER_CONFIGURATION  = String.valueOf(1010);
    public static final String INVALID_CONTENT_MODEL = String.valueOf(1011);

    /**
     * Each row pairs a key with its pattern, whose {0}, {1}, {2} are filled from the substitutions
     * given to WMDocumentException; a doubled single quote prints one quote, so XmlName's
     * INVALID_NAME for "1a" reads Invalid XML name '1a'.
     */
    static final Object[][] contents = {
        { PARSE_ERROR, "XML parsing error at line {0}, column {1}: {2}" },
        { IO_ERROR, "I/O error while reading XML document: {0}" },
        { NODE_REFERENCE_NULL, "Node reference is null" },
        { INVALID_NAME, "Invalid XML name ''{0}''" },
        { UNDECLARED_PREFIX, "Namespace prefix ''{0}'' is not declared" },
        { WRONG_DOCUMENT, "Node belongs to a different document" },
        { HIERARCHY_REQUEST, "A node of type {0} cannot be inserted here" },
        { NOT_A_CHILD, "The reference node is not a child of this node" },
        { NO_INPUT, "The document has no input to load" },
        { PARSER_CONFIGURATION, "XML parser could not be configured: {0}" },
        { INVALID_CONTENT_MODEL, "Invalid content model ''{0}'' for element ''{1}''" }
    };

    /**
     * Returns the shared static table itself.
     */
    public Object[][] getContents()
    {
        return contents;
    }
}
