package com.wm.lang.schema.xsd;

import com.wm.util.QName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The built-in simple types of the XML Schema namespaces the compiler reads (1999, 2000/08,
 * 2000/10 and 2001), each with the type it derives from, so that a type's ancestors can be
 * listed.
 */
public class BuiltIns
{
    private static final String[] NAMESPACES = {
        "http://www.w3.org/1999/XMLSchema",
        "http://www.w3.org/2000/08/XMLSchema",
        "http://www.w3.org/2000/10/XMLSchema",
        "http://www.w3.org/2001/XMLSchema",
    };

    /** Type name, base type name; null base for the root of the simple types. */
    private static final String[][] TYPES = {
        {"anySimpleType", null},
        {"anyAtomicType", "anySimpleType"},
        {"string", "anySimpleType"}, {"boolean", "anySimpleType"}, {"float", "anySimpleType"},
        {"double", "anySimpleType"}, {"decimal", "anySimpleType"}, {"duration", "anySimpleType"},
        {"dateTime", "anySimpleType"}, {"time", "anySimpleType"}, {"date", "anySimpleType"},
        {"gYearMonth", "anySimpleType"}, {"gYear", "anySimpleType"}, {"gMonthDay", "anySimpleType"},
        {"gDay", "anySimpleType"}, {"gMonth", "anySimpleType"}, {"hexBinary", "anySimpleType"},
        {"base64Binary", "anySimpleType"}, {"anyURI", "anySimpleType"}, {"QName", "anySimpleType"},
        {"NOTATION", "anySimpleType"},
        {"normalizedString", "string"}, {"token", "normalizedString"}, {"language", "token"},
        {"NMTOKEN", "token"}, {"NMTOKENS", "anySimpleType"}, {"Name", "token"}, {"NCName", "Name"},
        {"ID", "NCName"}, {"IDREF", "NCName"}, {"IDREFS", "anySimpleType"}, {"ENTITY", "NCName"},
        {"ENTITIES", "anySimpleType"},
        {"integer", "decimal"}, {"nonPositiveInteger", "integer"}, {"negativeInteger", "nonPositiveInteger"},
        {"long", "integer"}, {"int", "long"}, {"short", "int"}, {"byte", "short"},
        {"nonNegativeInteger", "integer"}, {"unsignedLong", "nonNegativeInteger"},
        {"unsignedInt", "unsignedLong"}, {"unsignedShort", "unsignedInt"}, {"unsignedByte", "unsignedShort"},
        {"positiveInteger", "nonNegativeInteger"},
        {"yearMonthDuration", "duration"}, {"dayTimeDuration", "duration"}, {"dateTimeStamp", "dateTime"},
        // names of the earlier drafts
        {"binary", "anySimpleType"}, {"uriReference", "anySimpleType"}, {"real", "anySimpleType"},
        {"timeInstant", "anySimpleType"}, {"timeDuration", "anySimpleType"},
        {"recurringDuration", "anySimpleType"}, {"timePeriod", "recurringDuration"},
        {"month", "timePeriod"}, {"year", "timePeriod"}, {"century", "timePeriod"},
        {"recurringDate", "recurringDuration"}, {"recurringDay", "recurringDuration"},
    };

    private static final BuiltIns CURRENT = new BuiltIns();

    private final Map<QName, QName> _bases = new HashMap<QName, QName>();

    private BuiltIns()
    {
        for (String ns : NAMESPACES)
        {
            for (String[] t : TYPES)
            {
                _bases.put(QName.create(ns, t[0]), t[1] != null ? QName.create(ns, t[1]) : null);
            }
        }
    }

    /**
     * The table of built-in types.
     */
    public static BuiltIns current()
    {
        return CURRENT;
    }

    public boolean containsKey(QName name)
    {
        return name != null && _bases.containsKey(name);
    }

    /**
     * The ancestors of a built-in type, nearest first, up to anySimpleType; an empty array for
     * anySimpleType and null for a name that is no built-in type.
     */
    public QName[] getTypeHeirarchy(QName name)
    {
        if (!containsKey(name))
        {
            return null;
        }
        List<QName> ancestors = new ArrayList<QName>();
        for (QName base = _bases.get(name); base != null; base = _bases.get(base))
        {
            ancestors.add(base);
        }
        return ancestors.toArray(new QName[0]);
    }
}
