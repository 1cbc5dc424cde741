/*
 * Collects short static factory methods, each a one-line forward to XmlData, XmlNamespaceMap or a
 * tag class, so that data values, namespace maps, cursors and tags can be built in compact nested
 * expressions. Each tag family has a part-based form (aTag, eTag, gTag, anyTag, sTag, iTag, tTag)
 * that calls a constructor. Every family except anyTag also has a *Name form that parses a name or
 * path string instead. The methods keep no state and can be called in any order.
 */
package com.wm.xmldata;

import com.wm.data.IData;

public class XmlDataConstants
{
    // -------------------------------------------------------------------------
    public static IData complexValue()
    {
        return XmlData.createComplexValue();
    }

    public static IData complexValue(IData attribute, Object content)
    {
        // Pairs an attribute record with content of any object type in one complex value built by
        // XmlData.
        return XmlData.createComplexValue(attribute, content);
    }

    public static IData groupValue(Object... items)
    {
        // Items reach XmlData.createGroupValue as a single varargs array.
        return XmlData.createGroupValue(items);
    }

    public static IData[] groups(IData... groups)
    {
        // groups, objects and strings return the varargs array itself: with separate arguments
        // Java builds a fresh array, while an array passed in directly comes back as the same
        // object, not a copy.
        return groups;
    }

    public static Object[] objects(Object... objects)
    {
        return objects;
    }

    public static String[] strings(String... strings)
    {
        return strings;
    }

    public static IData attributes(Object... pairs)
    {
        // The flat pairs list is handed unchanged to XmlData.createAttributes, which decides how
        // it is read.
        return XmlData.createAttributes(pairs);
    }

    public static XmlNamespaceMap nsMap(String pairs)
    {
        // Parses namespace declarations from a single pairs string; the String[] overload below
        // goes through createFromList instead.
        return XmlNamespaceMap.createFromPairs(pairs);
    }

    public static XmlDataCursor xCursor(IData data)
    {
        // Both cursor helpers wrap the given IData; xCursor returns an XmlDataCursor and
        // xTreeCursor an XmlDataTreeCursor, each obtained from XmlData.
        return XmlData.getXmlDataCursor(data);
    }

    public static XmlDataTreeCursor xTreeCursor(IData data)
    {
        return XmlData.getXmlDataTreeCursor(data);
    }

    public static XmlNamespaceMap nsMap(String[] pairs)
    {
        return XmlNamespaceMap.createFromList(pairs);
    }

    // -------------------------------------------------------------------------
    public static XmlDataAttributeTag aTag(String ncName)
    {
        // aTag builds an attribute tag from a local name and optional namespace; aTagName parses a
        // full name and resolves any prefix through a map or a pairs string.
        return new XmlDataAttributeTag(ncName);
    }

    public static XmlDataAttributeTag aTag(String ncName, String namespace)
    {
        return new XmlDataAttributeTag(ncName, namespace);
    }

    public static XmlDataAttributeTag aTagName(String fullName)
    {
        return XmlDataAttributeTag.createFromFullName(fullName);
    }

    public static XmlDataAttributeTag aTagName(String fullName, XmlNamespaceMap nsDecls)
    {
        return XmlDataAttributeTag.createFromFullName(fullName, nsDecls);
    }

    public static XmlDataAttributeTag aTagName(String fullName, String pairs)
    {
        return XmlDataAttributeTag.createFromFullName(fullName, pairs);
    }

    // -------------------------------------------------------------------------
    public static XmlDataElementTag eTag(String ncName)
    {
        // The eTag overloads add, in turn, a namespace, a particle id, and then either a numeric
        // index or an iterator tag.
        return new XmlDataElementTag(ncName);
    }

    public static XmlDataElementTag eTag(String ncName, String namespace)
    {
        return new XmlDataElementTag(ncName, namespace);
    }

    public static XmlDataElementTag eTag(String ncName, int particleId)
    {
        return new XmlDataElementTag(ncName, particleId);
    }

    public static XmlDataElementTag eTag(String ncName, String namespace, int particleId)
    {
        return new XmlDataElementTag(ncName, namespace, particleId);
    }

    public static XmlDataElementTag eTag(String ncName, String namespace, int particleId, int index)
    {
        return new XmlDataElementTag(ncName, namespace, particleId, index);
    }

    public static XmlDataElementTag eTag(String ncName, String namespace, int particleId, XmlDataIteratorTag iterator)
    {
        return new XmlDataElementTag(ncName, namespace, particleId, iterator);
    }

    public static XmlDataElementTag eTagName(String fullName)
    {
        // The eTagName forms parse a path name through createFromPath, optionally with a namespace
        // map or pairs string.
        return XmlDataElementTag.createFromPath(fullName);
    }

    public static XmlDataElementTag eTagName(String fullName, XmlNamespaceMap nsDecls)
    {
        return XmlDataElementTag.createFromPath(fullName, nsDecls);
    }

    public static XmlDataElementTag eTagName(String pathName, String nsPairs)
    {
        return XmlDataElementTag.createFromPath(pathName, nsPairs);
    }

    // -------------------------------------------------------------------------
    public static XmlDataGroupTag gTag()
    {
        // gTag builds a group tag with the default particle, a given particle, or a particle and
        // index; gTagName parses a path.
        return new XmlDataGroupTag();
    }

    public static XmlDataGroupTag gTag(int particleId)
    {
        return new XmlDataGroupTag(particleId);
    }

    public static XmlDataGroupTag gTag(int particleId, int index)
    {
        return new XmlDataGroupTag(particleId, index);
    }

    public static XmlDataGroupTag gTagName(String fullName)
    {
        return XmlDataGroupTag.createFromPath(fullName);
    }

    // -------------------------------------------------------------------------
    public static XmlDataAnyTag anyTag()
    {
        // anyTag forwards to the matching XmlDataAnyTag constructor; the qualifier overloads pick
        // an element, substitution or iterator qualifier by the argument's static type.
        return new XmlDataAnyTag();
    }

    public static XmlDataAnyTag anyTag(int particleId)
    {
        return new XmlDataAnyTag(particleId);
    }

    public static XmlDataAnyTag anyTag(int particleId, int index)
    {
        return new XmlDataAnyTag(particleId, index);
    }

    public static XmlDataAnyTag anyTag(XmlDataElementTag contentTag)
    {
        return new XmlDataAnyTag(contentTag);
    }

    public static XmlDataAnyTag anyTag(int particleId, int index, XmlDataElementTag contentTag)
    {
        return new XmlDataAnyTag(particleId, index, contentTag);
    }

    public static XmlDataAnyTag anyTag(XmlDataSubstitutionTag contentTag)
    {
        return new XmlDataAnyTag(contentTag);
    }

    public static XmlDataAnyTag anyTag(int particleId, int index, XmlDataSubstitutionTag contentTag)
    {
        return new XmlDataAnyTag(particleId, index, contentTag);
    }

    public static XmlDataAnyTag anyTag(int particleId, int index, XmlDataIteratorTag qualifierIterator)
    {
        // Here the int is the index and the iterator is the qualifier; the next overload uses an
        // iterator for the index as well.
        return new XmlDataAnyTag(particleId, index, qualifierIterator);
    }

    public static XmlDataAnyTag anyTag(int particleId, XmlDataIteratorTag indexIterator, XmlDataIteratorTag qualifierIterator)
    {
        return new XmlDataAnyTag(particleId, indexIterator, qualifierIterator);
    }

    // -------------------------------------------------------------------------
    public static XmlDataSubstitutionTag sTag(String ncName)
    {
        // sTag builds up from name, namespace and particle to an index or iterator, in the same
        // steps as eTag.
        return new XmlDataSubstitutionTag(ncName);
    }

    public static XmlDataSubstitutionTag sTag(String ncName, String namespace)
    {
        return new XmlDataSubstitutionTag(ncName, namespace);
    }

    public static XmlDataSubstitutionTag sTag(String ncName, String namespace, int particleId)
    {
        return new XmlDataSubstitutionTag(ncName, namespace, particleId);
    }

    public static XmlDataSubstitutionTag sTag(String ncName, String namespace, int particleId, int index)
    {
        return new XmlDataSubstitutionTag(ncName, namespace, particleId, index);
    }

    public static XmlDataSubstitutionTag sTag(String ncName, String namespace, int partcleId, XmlDataIteratorTag iter)
    {
        return new XmlDataSubstitutionTag(ncName, namespace, partcleId, iter);
    }

    // -------------------------------------------------------------------------
    public static XmlDataSubstitutionTag sTag(XmlDataElementTag eTag)
    {
        // These sTag forms wrap an existing element tag, optionally with a value element tag or a
        // qualifier iterator.
        return new XmlDataSubstitutionTag(eTag);
    }

    public static XmlDataSubstitutionTag sTag(XmlDataElementTag eTag, XmlDataElementTag valueTag)
    {
        return new XmlDataSubstitutionTag(eTag, valueTag);
    }

    public static XmlDataSubstitutionTag sTag(XmlDataElementTag eTag, XmlDataIteratorTag qualifierIterator)
    {
        return new XmlDataSubstitutionTag(eTag, qualifierIterator);
    }

    // -------------------------------------------------------------------------
    public static XmlDataSubstitutionTag sTagName(String fullName)
    {
        // sTagName parses a path through XmlDataSubstitutionTag.createFromPath, optionally with a
        // namespace map or pairs string.
        return XmlDataSubstitutionTag.createFromPath(fullName);
    }

    public static XmlDataSubstitutionTag sTagName(String fullName, XmlNamespaceMap nsDecls)
    {
        return XmlDataSubstitutionTag.createFromPath(fullName, nsDecls);
    }

    public static XmlDataSubstitutionTag sTagName(String fullName, String nsPairs)
    {
        return XmlDataSubstitutionTag.createFromPath(fullName, nsPairs);
    }

    // -------------------------------------------------------------------------
    public static XmlDataIteratorTag iTag(String name)
    {
        // iTag builds an iterator tag from a name, optionally with a numeric index or index
        // iterator, and then an indirect qualifier content tag.
        return new XmlDataIteratorTag(name);
    }

    public static XmlDataIteratorTag iTag(String name, int index)
    {
        return new XmlDataIteratorTag(name, index);
    }

    public static XmlDataIteratorTag iTag(String name, XmlDataIteratorTag iter)
    {
        return new XmlDataIteratorTag(name, iter);
    }

    public static XmlDataIteratorTag iTag(String name, int index, XmlDataContentTag indirectQualifier)
    {
        return new XmlDataIteratorTag(name, index, indirectQualifier);
    }

    public static XmlDataIteratorTag iTag(String name, XmlDataIteratorTag indexIterator, XmlDataContentTag indirectQualifier)
    {
        return new XmlDataIteratorTag(name, indexIterator, indirectQualifier);
    }

    public static XmlDataIteratorTag iTagName(String fullName)
    {
        return XmlDataIteratorTag.createFromPath(fullName);
    }

    // -------------------------------------------------------------------------
    public static XmlDataTypeTag tTag(String name)
    {
        // tTag builds a type tag from a name and optional namespace; tTagName parses a full name,
        // optionally with a namespace map or pairs string.
        return new XmlDataTypeTag(name);
    }

    public static XmlDataTypeTag tTag(String name, String namespace)
    {
        return new XmlDataTypeTag(name, namespace);
    }

    public static XmlDataTypeTag tTagName(String fullName)
    {
        return XmlDataTypeTag.createFromFullName(fullName);
    }

    public static XmlDataTypeTag tTagName(String fullName, XmlNamespaceMap nsDecls)
    {
        return XmlDataTypeTag.createFromFullName(fullName, nsDecls);
    }

    public static XmlDataTypeTag tTagName(String fullName, String pairs)
    {
        return XmlDataTypeTag.createFromFullName(fullName, pairs);
    }
}
