package com.wm.xsd.util;

import com.wm.util.QName;

import java.util.HashSet;
import java.util.Set;

/**
 * The simple types XML Schema (2001 namespace, with the 1.1 additions) defines itself.
 */
public class BuiltInSimpleTypes
{
    public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    private static final String[] NAMES = {
        "anySimpleType", "anyAtomicType",
        "string", "boolean", "float", "double", "decimal", "duration", "dateTime", "time", "date",
        "gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth", "hexBinary", "base64Binary",
        "anyURI", "QName", "NOTATION",
        "normalizedString", "token", "language", "NMTOKEN", "NMTOKENS", "Name", "NCName", "ID",
        "IDREF", "IDREFS", "ENTITY", "ENTITIES", "integer", "nonPositiveInteger",
        "negativeInteger", "long", "int", "short", "byte", "nonNegativeInteger", "unsignedLong",
        "unsignedInt", "unsignedShort", "unsignedByte", "positiveInteger",
        "yearMonthDuration", "dayTimeDuration", "dateTimeStamp",
    };

    private static final Set<QName> BUILT_INS = new HashSet<QName>();
    static
    {
        for (String n : NAMES)
        {
            BUILT_INS.add(QName.create(XSD_NAMESPACE, n));
        }
    }

    private BuiltInSimpleTypes()
    {
    }

    /**
     * True when the name is one of the schema namespace's own simple types.
     */
    public static boolean isBuiltIn(QName name)
    {
        return name != null && BUILT_INS.contains(name);
    }
}
