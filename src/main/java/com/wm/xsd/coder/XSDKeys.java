package com.wm.xsd.coder;

import com.wm.util.QName;

/**
 * Names of the XML Schema types the XSD coders treat specially. QNames are interned, so they may
 * be compared with ==.
 */
public interface XSDKeys
{
    /**
     * This is the same namespace CoderContext declares under the xsd prefix.
     */
    public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    /**
     * QName and NOTATION are the XML Schema types whose values are prefixed names.
     */
    public static final QName TYPE_QNAME    = QName.create(XSD_NAMESPACE, "QName");
    public static final QName TYPE_NOTATION = QName.create(XSD_NAMESPACE, "NOTATION");
}
