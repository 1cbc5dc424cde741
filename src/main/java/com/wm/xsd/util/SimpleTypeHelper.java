package com.wm.xsd.util;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;

/**
 * Helpers for writing simple types as XSD.
 */
public class SimpleTypeHelper
{
    private SimpleTypeHelper()
    {
    }

    /**
     * Maps the facet name of a legacy (v1) datatype to the XML Schema facet written for it:
     * precision becomes totalDigits, scale becomes fractionDigits, the schema facets keep their
     * names, and facets with no XML Schema counterpart (encoding, duration, period) give null.
     */
    public static String mapFacets(String facetName)
    {
        // A null name gives null, like any name with no XML Schema facet.
        if (facetName == null)
        {
            return null;
        }
        // Precision and scale are checked before the switch because they are renamed, not passed
        // through.
        if (facetName.equals("precision"))
        {
            return "totalDigits";
        }
        if (facetName.equals("scale"))
        {
            return "fractionDigits";
        }
        // The string switch compares with equals and is case-sensitive, so "MaxLength" gives null.
        switch (facetName)
        {
            case "length":
            case "minLength":
            case "maxLength":
            case "pattern":
            case "enumeration":
            case "whiteSpace":
            case "maxInclusive":
            case "maxExclusive":
            case "minInclusive":
            case "minExclusive":
            case "totalDigits":
            case "fractionDigits":
            // Assertion and explicitTimezone are XML Schema 1.1 facets, so they are kept as well.
            case "assertion":
            case "explicitTimezone":
                return facetName;
            default:
                return null;
        }
    }

    /**
     * The primitive XML Schema type a simple type derives from, for example xsd:QName for a
     * restriction of QName; null for no type or one without a primitive type (a list or union).
     */
    public static QName getBaseTypeQName(Datatype type)
    {
        // No type gives null without asking for a primitive.
        if (type == null)
        {
            return null;
        }
        // A list or union has no primitive type, so this gives null for them.
        return type.getPrimitiveQName();
    }
}
