package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the utility classes (QName validation, endpoint references). Each key is the decimal
 * text of its code and has one row in contents.
 */
public class UtilExceptionBundle extends B2BListResourceBundle
{
    /**
     * The codes run 9001 to 9006 in the order of the rows of contents.
     */
    public static final String INVALID_LOCALNAME0 = String.valueOf(9001);
    public static final String INVALID_LOCALNAME1 = String.valueOf(9002);
    public static final String EMPTY_NAMESPACE_NAME = String.valueOf(9003);
    /** {0} is the local name. */
    public static final String INVALID_LOCALNAME2 = String.valueOf(9004);
    /** {0} endpoint reference part, {1} element name, {2} the XML. */
    public static final String INVALID_REFERENCE_PARAMETER_PROVIDED = String.valueOf(9005);
    /** {0} endpoint reference part, {1} element name, {2} parser message, {3} the XML. */
    public static final String INVALID_XML_PROVIDED = String.valueOf(9006);

    /**
     * The doubled quotes follow MessageFormat quoting: ''{0}'' prints one quote on each side. A
     * single quote would keep {0} from being filled.
     */
    static final Object[][] contents = {
        { INVALID_LOCALNAME0, "The local name is null." },
        { INVALID_LOCALNAME1, "The local name is empty." },
        { EMPTY_NAMESPACE_NAME, "The namespace name is empty; use no namespace name instead." },
        { INVALID_LOCALNAME2, "The local name ''{0}'' is not a valid NCName." },
        { INVALID_REFERENCE_PARAMETER_PROVIDED, "The {0} element ''{1}'' must be namespace qualified: {2}" },
        { INVALID_XML_PROVIDED, "Invalid XML for the {0} element ''{1}'': {2}. XML: {3}" },
    };

    public int getFacility()
    {
        return 77;
    }

    protected Object[][] getContents()
    {
        return contents;
    }
}
