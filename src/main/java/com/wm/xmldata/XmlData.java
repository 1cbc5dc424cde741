package com.wm.xmldata;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.xmldata.util.XmlDataUtil;

/**
 * Utility methods for building and manipulating XML IData documents.
 *
 */
public class XmlData {

    /**
     * Read on every call by useDeprecatedAny, so changing the system property at runtime switches
     * new any items between the "*content" and "*value" keys.
     */
    private static final String PROPERTY_USE_DEPRECATED = "watt.core.xmldata.useDeprecatedAnyFormat";
    /**
     * Key of the single group entry in a complex value; createComplexValue stores IData or IData[]
     * content under it.
     */
    static final String TOP_GROUP = "{1}*group";

    /**
     * Not meant to be instantiated; every helper is static.
     */
    private XmlData() {}

    /**
     * Copies the given user data object. The in data object must contain String
     * values only.
     *
     * @param in
     *            An IData or IData[] object.
     * @return An IData or IData[] object.
     */
    public static Object copy(Object in) {
        // Strings are returned as they are, so a copy shares its String leaves with the source and
        // only the IData and array containers are new.
        if (in instanceof String) {
            return in;
        } else if (in instanceof IData) {
            final IData iin = (IData) in;
            final IDataCursor idcIn = iin.getCursor();
            final IData out = newData();
            final IDataCursor idcOut = out.getCursor();
            // Keys are appended in cursor order, so the copy keeps the source's key order and any
            // duplicate keys, which equalTo relies on.
            while (idcIn.next()) {
                idcOut.insertAfter(idcIn.getKey(), copy(idcIn.getValue()));
            }
            idcIn.destroy();
            idcOut.destroy();
            return out;
        } else if (in instanceof IData[]) {
            final IData[] iina = (IData[]) in;
            final IData[] out = new IData[iina.length];
            int ix = 0;
            for (final Object o : iina) {
                // Each element must copy to an IData; a null element reaches the null branch and
                // throws FormatError.
                out[ix++] = (IData) copy(o);
            }
            return out;
        } else if (in instanceof String[]) {
            final String[] ina = (String[]) in;
            final String[] out = new String[ina.length];
            int ix = 0;
            for (final String s : ina) {
                out[ix++] = s;
            }
            return out;
        } else if (in == null) {
            throw new XmlDataException.FormatError();
        } else if (in.getClass().equals(Object[].class)) {
            final Object[] oin = (Object[]) in;
            final Object[] out = new Object[oin.length];
            int ix = 0;
            for (final Object o : oin) {
                // Directly nested Object[] is rejected, so mixed lists are one level deep. IData[]
                // and String[] are Object[] too and are rejected here as well.
                if (o instanceof Object[]) {
                    throw new XmlDataException.FormatError();
                }
                out[ix++] = copy(o);
            }
            return out;
        } else {
            throw new XmlDataException.FormatError();
        }
    }

    /**
     * Creates a new IData element for insertion into an array of anything() type
     * using the string content.
     *
     * @param tag
     *            The union tag for the value.
     * @param value
     *            The string value for the item.
     * @return The new IData value.
     */
    public static IData createAnyItem(XmlDataElementTag tag, Object value) {
        // Produces an any item with the keys "*ncName", "*namespace" and then "*value" or
        // "*content", in that order.
        final IData id = newData();
        final IDataCursor idc = id.getCursor();
        String ns = tag.getXmlNs();
        // A missing namespace is stored as an empty string, so getAnyItemTag always finds
        // "*namespace" on items built here.
        if (ns == null) {
            ns = "";
        }
        commonCreateAny(idc, tag.getNcName(), ns, value);
        idc.destroy();
        return id;
    }

    /**
     * Creates a new IData element for insertion into an array of anything() type
     * using the substitution group member data.
     *
     * @param tag
     *            The union tag for the value.
     * @param substitutionItem
     *            An IData containing a pair of String for the substitution group
     *            member tag and its string value.
     * @return The new IData value.
     */
    public static IData createAnyItem(XmlDataSubstitutionTag tag, IData substitutionItem) {
        // check contents of substitutionItem
        IDataCursor idc = substitutionItem.getCursor();
        // The substitution item must hold at least one entry; its first key is read later as the
        // member element tag.
        if (!idc.first()) {
            idc.destroy();
            throw new XmlDataException.ArgumentError();
        }
        idc.destroy();

        final IData id = newData();
        idc = id.getCursor();
        // Unlike the element-tag overload, a null namespace is not replaced here; commonCreateAny
        // turns it into an empty string.
        final String ns = tag.getXmlNs();
        commonCreateAny(idc, tag.getNcName(), ns, substitutionItem);
        idc.destroy();
        return id;
    }

    /**
     * Creates a new IData element for insertion into an array of anything() type
     * using the associate content part of the item.
     *
     * @param tag
     *            The union tag for the value.
     * @param item
     *            Either a String or IData value holding the appropriate data.
     * @return The new IData item.
     */
    public static IData createAnyItem(XmlDataContentTag tag, Object item) {
        // Substitution tags need IData content holding the member entry; any other tag type is
        // cast to XmlDataElementTag and throws ClassCastException if it is something else.
        if (tag instanceof XmlDataSubstitutionTag) {
            if (item instanceof IData) {
                return createAnyItem((XmlDataSubstitutionTag) tag, (IData) item);
            }
            throw new XmlDataException.TagAndContentConflict();
        } else {
            return createAnyItem((XmlDataElementTag) tag, item);
        }
    }

    /**
     * Creates a new IData element for insertion into an array of anything() type
     * using the substitution group member data.
     *
     * @param subsTag
     *            The union tag for the value.
     * @param eTag
     *            The element tag that must be a member of the substitution group as
     *            given by subsTag.
     * @param value
     *            The string value for the item.
     * @return The new IData item.
     */
    public static IData createAnyItem(XmlDataSubstitutionTag subsTag, XmlDataElementTag eTag, Object value) {
        final IData id = newData();
        final IDataCursor idc = id.getCursor();
        // Wraps the value as a one-entry member document keyed by eTag's full name before it is
        // stored as the item's content.
        value = createSubstitutionItem(eTag, value);
        commonCreateAny(idc, subsTag.getNcName(), subsTag.getXmlNs(), value);
        idc.destroy();
        return id;
    }

    /**
     * Creates an IData complex attribute map given attribute keys and string
     * attribute values. If an even number of arguments is not supplied an
     * ArgumentError exception is thrown.
     *
     * @param pairs
     *            An even number of alternating attribute keys and string values.
     * @return The IData object containing the attribute/value pairs keyed by the
     *         attribute's string representation without namespaces.
     */
    public static IData createAttributes(Object... pairs) {
        final IData id = newData();
        // No arguments yields an empty attribute map; an odd count means a tag has no value.
        if (pairs.length == 0) {
            return id;
        } else if (pairs.length % 2 > 0) {
            throw new XmlDataException.ArgumentError();
        }
        final IDataCursor xdc = id.getCursor();
        for (int i = 0; i < pairs.length; i += 2) {
            final Object otag = pairs[i];
            if (!(otag instanceof XmlDataAttributeTag)) {
                throw new XmlDataException.TagAndContentConflict();
            }
            final Object aval = pairs[i + 1];
            if (!(aval instanceof String)) {
                throw new XmlDataException.UnsupportedType(typeString(aval));
            }
            // The key is the tag's toString form, so lookups must use the same string form of the
            // attribute tag.
            xdc.insertAfter(otag.toString(), pairs[i + 1]);
        }
        xdc.destroy();
        return id;
    }

    /**
     * Creates a new IData element for insertion as a complex type value. The
     * content of the complex type is typically either a group or a simple value.
     * The attributes for a complex type is set with the setAttributes method.
     *
     * @return The empty IData value.
     */
    public static IData createComplexValue() {
        return newData();
    }

    /**
     * Creates a new IData element for insertion as a complex type value. The
     * content of the complex type is typically either a group or a simple value.
     *
     * @param attributes
     *            An existing IData document created by create attributes. If no
     *            attributes are required pass null.
     * @param itemContent
     *            Either IData or String value defining the content.
     * @return The new IData item.
     */
    public static IData createComplexValue(IData attributes, Object itemContent) {
        final IData id = newData();
        final IDataCursor idc = id.getCursor();
        // IData content always gets an attributes entry, even an empty one. isComplexValue treats
        // a non-array group without "*attributes" as not complex, so this entry keeps the value
        // recognisable.
        if (attributes == null) {
            if (itemContent instanceof IData) {
                attributes = newData();
            }
        }
        if (attributes != null) {
            // "*attributes" is inserted before the content key, which matches the order
            // setAttributes keeps.
            idc.insertAfter("*attributes", attributes);
        }
        // With null content and no attributes the result is an empty IData, which valueType
        // reports as "empty".
        if (itemContent != null) {
            if ((itemContent instanceof IData) || (itemContent instanceof IData[])) {
                idc.insertAfter(XmlData.TOP_GROUP, itemContent);
            } else if (itemContent instanceof String) {
                idc.insertAfter("*simple", itemContent);
            } else {
                throw new XmlDataException.UnsupportedType(typeString(itemContent));
            }
        }
        return id;
    }

    /**
     * Creates an empty array of IData objects would be passed as a value to an
     * XmlDataElementTag. If the XmlDataElementTag represents an array and not a
     * scalar value.
     *
     * @param size
     *            The desired size of the empty array.
     * @return The IDAta array object with empty elements.
     */
    public static IData[] createEmptyGroupList(int size) {
        // A negative size throws NegativeArraySizeException from the array allocation.
        final IData[] out = new IData[size];
        for (int i = 0; i < size; i++) {
            out[i] = newData();
        }
        return out;
    }

    /**
     * Creates an empty array of String objects would be passed as a value to an
     * XmlDataElementTag. If the XmlDataElementTag represents an array and not a
     * scalar value.
     *
     * @param size
     *            The desired size of the empty array.
     * @return The String array object with empty elements.
     */
    public static String[] createEmptyStringList(int size) {
        final String[] out = new String[size];
        for (int i = 0; i < size; i++) {
            // Elements start as empty strings rather than null, so isEmpty can check the array
            // without hitting its null-element FormatError.
            out[i] = "";
        }
        return out;
    }

    /**
     * Creates an IData group for the content of a group content value. It builds a
     * document given a list of pairs of objects beginning with a
     * XmlDataContentTag. The second of each pair is either a String or IData
     * object.
     *
     * @param pairs
     *            XmlDataContentTag object paired to String or IData contents
     * @return The IData object that is the contents of the group.
     */
    public static IData createGroupValue(Object... pairs) {
        final IData id = newData();
        if (pairs.length == 0) {
            return id;
        } else if (pairs.length % 2 > 0) {
            throw new XmlDataException.ArgumentError();
        }
        final XmlDataCursor xdc = getXmlDataCursor(id);
        for (int i = 0; i < pairs.length; i += 2) {
            final Object otag = pairs[i];
            if (!(otag instanceof XmlDataContentTag)) {
                throw new XmlDataException.TagAndContentConflict();
            }
            final Object o = pairs[i + 1];
            // Object[] is allowed so mixed String/IData lists can be stored; their contents are
            // not checked here.
            if (!(o instanceof IData) && !(o instanceof String) && !(o instanceof String[]) && !(o instanceof IData[])
                    && !(o instanceof Object[])) {
                throw new XmlDataException.UnsupportedType(typeString(o));
            }
            xdc.insertObjectAfter((XmlDataContentTag) otag, o);
        }
        xdc.destroy();
        return id;
    }

    /**
     * Converts a Java Object array into an Object array. The Java Object array is
     * expected to contain only String or IData items.
     *
     * @param list
     *            The Java Object array.
     * @return The new Object array.
     */
    public static Object[] createObjectList(Object[] list) {
        final Object[] out = new Object[list.length];
        int i = 0;
        for (final Object o : list) {
            if (o instanceof IData) {
                // The casts only confirm the type; the same references go into the new array, and
                // a null element throws UnsupportedType.
                out[i++] = (IData) o;
            } else if (o instanceof String) {
                out[i++] = (String) o;
            } else {
                throw new XmlDataException.UnsupportedType(typeString(o));
            }
        }
        return out;
    }

    /**
     * Builds the XML for an substitution item given the member element and its
     * content. An assumption made is that substitution group members are disjointed
     * between groups such that a union operation would not match part of the
     * substitution group in another context.
     *
     * @param tag
     *            The tag for the substitution group item.
     * @param content
     *            Either IData or String value defining the content.
     * @return The new IData object containing the substitution.
     */
    public static IData createSubstitutionItem(XmlDataElementTag tag, Object content) {
        final IData id = newData();
        final IDataCursor idc = id.getCursor();
        if (!((content instanceof String) || (content instanceof IData))) {
            throw new XmlDataException.UnsupportedType(typeString(content));
        }
        // The tag is rebuilt from its partial name so the stored key is the full-name form that
        // getSubstitutionItemValueTag parses back with createFromPath.
        idc.insertAfter(XmlDataElementTag.createFromPath(tag.getPartialName()).getFullName(), content);
        idc.destroy();
        return id;
    }

    /**
     * Convenience method that compares two objects recursively and returns whether
     * they are the same.
     *
     * @param objA
     *            Either an IData or an Object.
     * @param objB
     *            Either an IData or an Object.
     * @return boolean value indicting whether they are the same or not.
     */
    public static boolean equalTo(Object objA, Object objB) {
        // Identity is checked first, so two nulls compare equal and a value always equals itself
        // without being walked.
        if (objA == objB) {
            return true;
        } else if ((objA == null) || (objB == null)) {
            return false;
        }
        if ((objA instanceof IData) && (objB instanceof IData)) {
            final IDataCursor ca = ((IData) objA).getCursor();
            final IDataCursor cb = ((IData) objB).getCursor();
            boolean equals = true;
            // Keys and values are compared in order, so two documents holding the same entries in
            // a different order compare unequal.
            while (ca.next()) {
                if (!cb.next()) {
                    equals = false;
                    break;
                } else if (!ca.getKey().equals(cb.getKey())) {
                    equals = false;
                    break;
                }
                if (!equalTo(ca.getValue(), cb.getValue())) {
                    equals = false;
                    break;
                }
            }
            // Also true when B has more entries than A. After an early break this call only moves
            // the cursor, because equals is already false.
            if (cb.next()) {
                equals = false;
            }
            ca.destroy();
            cb.destroy();
            return equals;
        } else if ((objA instanceof Object[]) && (objB instanceof Object[])) {
            final Object[] oa = (Object[]) objA;
            final Object[] ob = (Object[]) objB;
            if (oa.length != ob.length) {
                return false;
            }
            for (int i = 0; i < oa.length; i++) {
                if (!equalTo(oa[i], ob[i])) {
                    return false;
                }
            }
            return true;
        } else {
            // Remaining leaves, usually Strings, use their own equals method; an IData compared
            // with a non-IData ends here.
            return objA.equals(objB);
        }
    }

    /**
     * Gets the tag for the union item represented by the IData value, which may be
     * a simple element tag or a substitutionGroup item.
     *
     * @param anyContent
     *            An IData created by createAnyItem.
     * @return The element or substitution tag for this any item.
     */
    public static XmlDataContentTag getAnyItemTag(IData anyContent) {
        // Any item layout: "*ncName" must be a String, and "*namespace" is optional.
        if (anyContent == null) {
            throw new XmlDataException.FormatError();
        }
        IDataCursor idc = anyContent.getCursor();
        // grab the ncName and namespace if present.
        if (!idc.first("*ncName")) {
            idc.destroy();
            throw new XmlDataException.FormatError();
        }
        final Object o = idc.getValue();
        if (!(o instanceof String)) {
            // The cursor is not destroyed on this path.
            throw new XmlDataException.FormatError();
        }
        final String ncName = (String) o;
        final boolean hasNs = idc.first("*namespace");
        XmlDataContentTag tag;
        // A name beginning with "*substitution" marks a substitution group item; all other names
        // are plain elements.
        if (ncName.startsWith("*substitution")) {
            if (hasNs) {
                // The namespace value is cast without a check, so a non-String value throws
                // ClassCastException.
                tag = XmlDataSubstitutionTag.createFromPartialName(ncName, (String) idc.getValue());
            } else {
                tag = XmlDataSubstitutionTag.createFromPartialName(ncName);
            }
        } else {
            if (hasNs) {
                tag = new XmlDataElementTag(ncName, (String) idc.getValue());
            } else {
                tag = new XmlDataElementTag(ncName);
            }
        }
        idc.destroy();
        return tag;
    }

    /**
     * Gets the raw content of the data. It could be either a simple String or a
     * substitution group value.
     *
     * @param anyItem
     *            An IData created by createAnyItem.
     * @return String or IData item.
     */
    public static Object getAnyItemObject(IData anyItem) {
        if (anyItem == null) {
            throw new XmlDataException.FormatError();
        }
        final IDataCursor idc = anyItem.getCursor();
        // grab the ncName and namespace if present.
        if (!idc.first("*ncName")) {
            // Neither this check nor the one below destroys the cursor before throwing.
            throw new XmlDataException.FormatError();
        }
        // "*content" is looked up before "*value" here, while getAnyItemValue looks up "*value"
        // first; the order only matters if an item holds both keys.
        if (!(idc.first("*content") || idc.first("*value"))) {
            throw new XmlDataException.FormatError();
        }
        final Object obj = idc.getValue();
        idc.destroy();
        return obj;
    }

    /**
     * Gets the value of the union item represented by the IData value, which may be
     * a simple element or a substitutionGroup item. If this is a substitution group
     * item the value of the member element is returned.
     *
     * @param anyItem
     *            An IData created by createAnyItem.
     * @return The value of this any item.
     */
    public static Object getAnyItemValue(IData anyItem) {
        if (anyItem == null) {
            throw new XmlDataException.FormatError();
        }
        final IDataCursor idc = anyItem.getCursor();
        // grab the ncName and namespace if present.
        if (!idc.first("*ncName")) {
            throw new XmlDataException.FormatError();
        }
        Object o = idc.getValue();
        if (!(o instanceof String)) {
            throw new XmlDataException.FormatError();
        }
        final String name = (String) o;
        if (!(idc.first("*value") || idc.first("*content"))) {
            throw new XmlDataException.FormatError();
        }
        Object item = idc.getValue();
        // For substitution items the content is a member document, and the member's value is
        // returned rather than the document.
        if (name.startsWith("*substitution")) {
            if (!(item instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            item = getSubstitutionItemValue((IData) item);
        }
        idc.destroy();
        return item;
    }

    /**
     * Gets the tag for the union item value represented by the IData value, which
     * may be a simple element or a substitutionGroup item. If this is a
     * substitution group item the tag for the value is returned.
     *
     * @param anyItem
     *            An IData created by createAnyItem.
     * @return The element or substitution tag for this any item.
     */
    public static XmlDataElementTag getAnyItemValueTag(IData anyItem) {
        XmlDataElementTag tag;
        final XmlDataContentTag contentTag = getAnyItemTag(anyItem);
        // For a substitution, the returned tag comes from the first key of the member document and
        // not from "*ncName".
        if (contentTag.isSubstitution()) {
            final Object obj = getAnyItemObject(anyItem);
            if (!(obj instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            tag = getSubstitutionItemValueTag((IData) obj);
        } else {
            tag = (XmlDataElementTag) contentTag;
        }
        return tag;
    }

    /**
     * Gets the attribute map of the complex type value. All attribute keys are
     * without namespace qualifications in either the element or values. All
     * attributes are assumed to be in no namespace. The attribute's string value is
     * maintained. It is up to the user to process values with proper namespace
     * awareness.
     *
     * @param value
     *            The IData object containing the complex value.
     * @return The IData object that is the attribute map.
     */
    public static IData getAttributes(Object value) {
        // Non-IData values and values that are not complex both give null, the same result as a
        // complex value that has no attributes.
        if (!(value instanceof IData)) {
            return null;
        } else if (!isComplexValue(value)) {
            return null;
        }
        Object result = null;
        final IDataCursor idc = ((IData) value).getCursor();
        if (idc.first("*attributes")) {
            result = idc.getValue();
        }
        idc.destroy();
        return (IData) result;
    }

    /**
     * Gets the content of a simple or complex type. If it was simple the return
     * value will be a simpleType. If it was group type the return type will be an
     * IData representing the group type.
     *
     * @param complexValue
     *            An IData containing a complex type object.
     * @return The string or IData that is the content of the value.
     * @throws XmlDataException.FormatError
     *             There was an internal inconsistency in the XML content
     */
    public static Object getComplexValueContent(IData complexValue) {
        Object result;
        final IDataCursor idc = complexValue.getCursor();
        boolean hasSimple = false;
        boolean hasAttribs = false;
        boolean hasGroup = false;
        // Complex layout: at most one each of "*attributes", "*simple" and the top group key.
        // Other keys starting with "*" are skipped, and any other key is a FormatError.
        final String group = new XmlDataGroupTag().getFullName();
        while (idc.next()) { // should be ok as an attribute will be one key and
            // the item would be another group key
            final String key = idc.getKey();
            if (key.startsWith("*")) {
                if (key.equals("*attributes")) {
                    if (hasAttribs) {
                        throw new XmlDataException.FormatError();
                    }
                    hasAttribs = true;
                } else if (key.equals("*simple")) {
                    if (hasSimple) {
                        throw new XmlDataException.FormatError();
                    }
                    hasSimple = true;
                } // else skip
            } else if (key.equals(group)) {
                if (hasGroup) {
                    throw new XmlDataException.FormatError();
                }
                hasGroup = true;
            } else {
                throw new XmlDataException.FormatError();
            }
        }
        result = null;
        // If both group and simple content are present, the group content is returned.
        if (hasGroup) {
            idc.first(group);
            result = idc.getValue();
        } else if (hasSimple) {
            idc.first("*simple");
            result = idc.getValue();
        }
        idc.destroy();
        // Only attributes, or nothing at all, gives null.
        if (!(hasSimple || hasGroup)) {
            return null;
        } else if (hasGroup && !hasAttribs && !(result instanceof Object[])) {
            // could be replicable
            throw new XmlDataException.FormatError();
        }
        return result;
    }

    /**
     * Gets the content of a value. A complex value yields its simple or group
     * content; any other value is returned as is.
     */
    public static Object getContent(Object value) {
        if (!isComplexValue(value)) {
            return value;
        }
        Object o = getComplexValueContent((IData) value);
        // A complex value with no content may still be read as a group, for example an empty
        // IData, which is both complex and a group.
        if (o != null) {
            return o;
        } else if (isGroupValue(value)) {
            return value;
        }
        return null;
    }

    /**
     * An empty index calls the non-indexed form; otherwise only index[0] is used and any further
     * indexes are ignored.
     */
    public static String getInstanceProp(IData data, XmlDataElementTag tag, String prop, int... index) {
        if (index.length == 0) {
            return XmlDataUtil.getInstanceProp(data, tag, prop);
        }
        return XmlDataUtil.getInstanceProp(data, tag, index[0], prop);
    }

    public static String getNamespacePrefixValue(IData data, XmlDataElementTag tag, String prefix, int... index) {
        if (index.length == 0) {
            return XmlDataUtil.getNamespacePrefix(data, tag, prefix);
        }
        return XmlDataUtil.getNamespacePrefix(data, tag, index[0], prefix);
    }

    public static IData getNamespacePrefixes(IData data, XmlDataElementTag tag, int... index) {
        if (index.length == 0) {
            return XmlDataUtil.getNamespacePrefixes(data, tag);
        }
        return XmlDataUtil.getNamespacePrefixes(data, tag, index[0]);
    }

    /**
     * Gets an object in a group data object matching a tag in the group.
     *
     * @param groupValue
     *            The group value.
     * @param tag
     *            The tag to look for.
     * @return Object value of matching key.
     */
    public static Object getObject(IData groupValue, XmlDataContentTag tag) {
        final XmlDataCursor xdc = getXmlDataCursor(groupValue);
        Object result;
        // Only the first entry matching the tag is returned; null covers both a missing tag and a
        // stored null.
        if (xdc.first(tag)) {
            result = xdc.getObject();
        } else {
            result = null;
        }
        xdc.destroy();
        return result;
    }

    /**
     * Gets the member value of the substitution item.
     *
     * @param substitutionContent
     *            The substitution item.
     * @return The value of its first member.
     */
    public static Object getSubstitutionItemValue(IData substitutionContent) {
        Object value;
        if (substitutionContent == null) {
            throw new XmlDataException.FormatError();
        }
        value = null;
        final XmlDataCursor idc = getXmlDataCursor(substitutionContent);
        // Only the first entry is read; the member document is expected to hold exactly one entry.
        final boolean hasFirst = idc.first();
        if (hasFirst) {
            value = idc.getItem();
        }
        idc.destroy();
        if (hasFirst) {
            return value;
        }
        throw new XmlDataException.FormatError();
    }

    /**
     * Gets the element tag for the value associated with the union item represented
     * by the IData value, which may be a simple element or a substitutionGroup
     * item. If this is a substitution group item, the tag for the value is
     * returned.
     *
     * @param substitutionItem
     *            An IData created by createAnyItem.
     * @return The element or substitution tag for this any item.
     */
    public static XmlDataElementTag getSubstitutionItemValueTag(IData substitutionItem) {
        if (substitutionItem == null) {
            throw new XmlDataException.FormatError();
        }
        XmlDataElementTag tag = null;
        final IDataCursor idc = substitutionItem.getCursor();
        final boolean found = idc.first();
        if (found) {
            final String key = idc.getKey();
            // The first key must be a full path that createFromPath accepts.
            tag = XmlDataElementTag.createFromPath(key);
        }
        idc.destroy();
        if (found) {
            return tag;
        }
        throw new XmlDataException.FormatError();
    }

    /**
     * Gets the cursor for the value that is expected to be a group data structure.
     *
     * @param value
     *            A value that represents either a group or a none data based
     *            content.
     * @return The cursor for the group data content of the data.
     */
    public static XmlDataCursor getValueCursor(Object value) {
        if (!(value instanceof IData)) {
            return null;
        }
        final IData target = (IData) value;
        // Complex values give null here, so a cursor is only returned for group content.
        if (!isGroupValue(target)) {
            return null;
        }
        final XmlDataCursor xdc = getXmlDataCursor(target);
        // The cursor is already positioned on the first entry; callers should read it before
        // calling next.
        xdc.first();
        return xdc;
    }

    public static XmlDataTreeCursor getValueTreeCursor(Object value) {
        if (!(value instanceof IData)) {
            return null;
        }
        final IData target = (IData) value;
        if (!isGroupValue(target)) {
            return null;
        }
        final XmlDataTreeCursor xdc = getXmlDataTreeCursor(target);
        xdc.first();
        return xdc;
    }

    /**
     * Gets the cursor for the value that is expected to be a group data structure.
     *
     * @param group
     *            A group data based content.
     * @return The cursor for the group data content of the data.
     */
    public static XmlDataCursor getXmlDataCursor(IData group) {
        return new XmlDataCursorImpl(group);
    }

    public static XmlDataTreeCursor getXmlDataTreeCursor(IData group) {
        return new XmlDataTreeCursorImpl(new XmlDataCursorImpl(group));
    }

    /**
     * Sets the state of interning string.
     *
     * @param b
     *            boolean that if true interns the namespace and name values of
     *            elements and attributes.
     */
    public static void internNames(boolean b) {
        // This is a plain static field with no synchronization, so a change affects all threads
        // and may not be seen at once by other threads.
        internNames = b;
    }

    static boolean internNames = true;

    /**
     * tests whether the tag is the special tag *any.
     *
     * @return true if it represents the any.
     */
    public static boolean isAny(XmlDataContentTag tag) {
        return tag.getNcName().equals("*any");
    }

    /**
     * tests an interior IData structure to see if it has the characteristics of a
     * complex type value. A complex type can contain either group content, a simple
     * data content, or simple content with an attribute map.
     *
     * @param value
     *            The IData object format of a complex value. The most complex of
     *            group, attributes, and simple content is present.
     * @return True if the element is complex, otherwise false.
     */
    public static boolean isComplexValue(Object value) {
        if (!(value instanceof IData)) {
            return false;
        }
        final IData complexValue = (IData) value;

        final IDataCursor idc = complexValue.getCursor();
        boolean hasSimple = false;
        boolean hasAttribs = false;
        boolean hasGroup = false;
        while (idc.next()) {
            final String key = idc.getKey();
            // Complex layout rules: "*simple" may not appear with a group, and duplicate
            // "*attributes" or "*simple" keys are a FormatError. Other "*" keys are skipped.
            if (key.startsWith("*")) {
                if (key.equals("*attributes")) {
                    if (hasAttribs) {
                        throw new XmlDataException.FormatError();
                    }
                    hasAttribs = true;
                } else if (key.equals("*simple")) {
                    if (hasSimple || hasGroup) {
                        throw new XmlDataException.FormatError();
                    }
                    hasSimple = true;
                } else {
                    // An early return on any of the later paths leaves the cursor undestroyed.
                    continue;
                }
            } else if (key.contains("*group")) {
                if (hasSimple) {
                    throw new XmlDataException.FormatError();
                } else if (hasGroup) {
                    // A second group key means this is a group, not a complex value.
                    return false;
                } else {
                    hasGroup = true;
                }
                // must be a group or group array (we don't have tag usage)
                if (!((idc.getValue() instanceof Object[]) || hasAttribs)) {
                    return false; // or replicable
                }
            } else {
                // An ordinary element key means this is group content.
                return false;
            }
        }
        idc.destroy();
        return true;
    }

    /**
     * Tests whether the content holds no data.
     *
     * @param content
     *            A String, IData or Object array, or null.
     * @return true if the content is null or all its parts are empty.
     */
    public static boolean isEmpty(Object content) {
        boolean empty;
        if (content == null) {
            empty = true;
        } else if (content instanceof IData) {
            // use cursor to loop through keys
            final XmlDataCursor xdc = getXmlDataCursor((IData) content);
            empty = true;
            while (xdc.next()) {
                // A document is empty only if every entry is empty according to the cursor's
                // isEmpty.
                if (!xdc.isEmpty()) {
                    empty = false;
                    break;
                }
            }
            xdc.destroy();
        } else if (content instanceof String) {
            // use string contents
            empty = ((String) content).isEmpty();
        } else if (content instanceof Object[]) {
            // loop on array contents recursively
            final Object[] oa = (Object[]) content;
            empty = true;
            for (final Object o : oa) {
                // Null array elements are treated as malformed and not as empty.
                if (o == null) {
                    throw new XmlDataException.FormatError();
                }
                if (!isEmpty(o)) {
                    empty = false;
                    break;
                }
            }
        } else {
            // Any other type, including String[] and IData[], matches Object[] above; only types
            // outside those throw.
            throw new XmlDataException.FormatError();
        }
        return empty;
    }

    /**
     * Tests an interior IData structure to see if it has the characteristics of a
     * group type value.
     *
     * @param group
     *            The IData object format of a group value.
     * @return true if the group contents match a pattern precluding a complex type.
     */
    public static boolean isGroupValue(Object group) {
        if (!(group instanceof IData)) {
            return false;
        }
        final IDataCursor idc = ((IData) group).getCursor();
        boolean isGroup = true;
        boolean hasTop = false;
        final String topGroup = new XmlDataGroupTag().getFullName();
        int count = 0;
        while (idc.next()) {
            final String key = idc.getKey();
            // Any "*attributes" or "*simple" key makes the value not a group, whatever else it
            // holds.
            if (key.equals("*attributes") || key.equals("*simple")) {
                isGroup = false;
                break;
            } else if (key.startsWith("*")) { // skip
            } else {
                if (key.equals(topGroup)) {
                    hasTop = true;
                }
                // Only keys starting with "{" are counted; the loop stops once a second one is
                // seen.
                if (key.startsWith("{")) {
                    count++;
                }
                if (count > 1) {
                    break;
                }
            }
        }
        // A document whose only counted key is the top group is complex content, not a group.
        if (hasTop && (count == 1)) {
            isGroup = false;
        }
        idc.destroy();
        return isGroup;
    }

    /**
     * Gets the state of the interning state of elements.
     *
     * @returns true if names are interned.
     */
    public static boolean isIntern() {
        return internNames;
    }

    /**
     * Tests a value to see whether it is simple or not.
     *
     * @param object
     *            The object.
     * @return true is the object is simple.
     */
    public static boolean isSimpleValue(Object object) {
        return object instanceof String;
    }

    /**
     * Tests an XmlDataContentTag to see if it is a substitution tag or not.
     *
     * @param tag
     *            XmlDataContentTag object.
     * @return true if it is a substitution group tag.
     */
    public static boolean isSubstitution(XmlDataContentTag tag) {
        return tag.getNcName().startsWith("*substitution");
    }

    /**
     * Converts the parameter in the corresponding repeating parameter.
     * Repeating is only for simple and group values.
     *
     * @param val
     *            The repeat value value.
     * @return The object repeated.
     */
    public static Object makeRepeating(Object val) {
        // IData becomes an IData[] of length 1 and String becomes a String[] of length 1; the
        // element is shared, not copied.
        if (val instanceof IData) {
            return new IData[] { (IData) val };
        } else if (val instanceof String) {
            return new String[] { (String) val };
        }
        throw new XmlDataException.UnsupportedType(typeString(val));
    }

    /**
     * Sets the name and namespace of the AnyItem from the given tag, creating the
     * keys if necessary.
     *
     * @param anyItem
     *            An IData created by createAnyItem.
     * @param key
     *            The content tag for the item.
     */
    public static void setAnyItemTag(IData anyItem, XmlDataContentTag key) {
        if (anyItem == null) {
            throw new XmlDataException.FormatError();
        }
        final IDataCursor idc = anyItem.getCursor();
        final String ncName = key.getNcName();
        final String nsName = key.getXmlNs();
        if (!idc.first("*ncName")) {
            // "*ncName" is inserted at the cursor's current position, so the key order of existing
            // items can change.
            idc.insertBefore("*ncName", ncName);
        } else {
            idc.setValue(ncName);
        }
        if (idc.first("*namespace")) {
            // A null namespace from the tag is stored as null here, whereas commonCreateAny stores
            // an empty string.
            idc.setValue(nsName);
        } else {
            idc.insertAfter("*namespace", nsName);
        }
        idc.destroy();
    }

    /**
     * Sets the raw content of the data. It could be either a simple String or a
     * substitution group value.
     *
     * @param anyItem
     *            An IData created by createAnyItem.
     * @param indirectItem
     *            Either a simple or an IData item.
     */
    static public void setAnyItemObject(IData anyItem, Object indirectItem) {
        if (anyItem == null) {
            throw new XmlDataException.FormatError();
        }
        final IDataCursor idc = anyItem.getCursor();
        // An existing "*value" or "*content" key is kept; only a new key follows the system
        // property.
        if (!(idc.first("*value") || idc.first("*content"))) {
            idc.last();
            idc.insertAfter((useDeprecatedAny() ? "*content" : "*value"), indirectItem);
        } else {
            idc.setValue(indirectItem);
        }
        idc.destroy();
    }

    /**
     * Sets the value of the union item represented by the IData value, which may
     * also be a substitution group item. If it is a substitution group item then
     * the member element value is set, not the member element tag.
     *
     * @param anyItem
     *            An IData created by createAnyItem.
     * @param indirectItem
     *            The String or IData value to set.
     */
    static public void setAnyItemValue(IData anyItem, Object indirectItem) {
        final XmlDataElementTag valueTag = getAnyItemValueTag(anyItem);
        // The item's structure is validated before the value type, so a malformed item raises
        // FormatError before UnsupportedType.
        if (!((indirectItem instanceof IData) || (indirectItem instanceof String))) {
            throw new XmlDataException.UnsupportedType(typeString(indirectItem));
        }
        Object object;
        object = getAnyItemObject(anyItem);
        // This asks the item tag from "*ncName", so for substitution items only the member value
        // is set.
        if (getAnyItemTag(anyItem).isSubstitution()) {
            if (object instanceof IData) {
                setSubstitutionItemValue((IData) object, indirectItem);
            } else {
                throw new XmlDataException.FormatError();
            }
        } else {
            setAnyItemObject(anyItem, indirectItem);
        }

    }

    /**
     * Sets the value of the union item represented by the IData value, which may be
     * a simple element or a substitutionGroup item. If it is a substitution group
     * item then the tag of the member element is set, not the member element value.
     *
     * @param anyItem
     *            An IData created by createAnyItem.
     * @param name
     *            The element tag to set.
     */
    static public void setAnyItemValueTag(IData anyItem, XmlDataElementTag name) {
        if (anyItem == null) {
            throw new XmlDataException.FormatError();
        }
        Object o;
        final IDataCursor idc = anyItem.getCursor();
        if (!idc.first("*ncName")) {
            // The cursor is not destroyed before this throw.
            throw new XmlDataException.FormatError();
        }
        o = idc.getValue();
        // "*ncName" is cast without a check. For substitution items only the member key is
        // renamed, and "*ncName" is left unchanged.
        if (new XmlDataContentTag((String) o).isSubstitution()) {
            o = getAnyItemObject(anyItem);
            if (o instanceof IData) {
                setSubstitutionItemValueTag((IData) o, name);
            } else {
                throw new XmlDataException.FormatError();
            }
        } else {
            final String ncName = name.getNcName();
            final String nsName = name.getXmlNs();
            idc.setValue(ncName);
            if (idc.first("*namespace")) {
                idc.setValue(nsName);
            } else {
                idc.insertAfter("*namespace", nsName);
            }
        }
        idc.destroy();
    }

    /**
     * Sets the non-namespace attribute collection created by createAttributes on
     * the complex value, replacing any existing one.
     *
     * @param value
     *            The complex value.
     * @param attributes
     *            The attributes of the complex element.
     */
    public static void setAttributes(IData value, IData attributes) {
        boolean hasSimple = false;
        boolean hasAttribs = false;
        boolean hasGroup = false;
        final String group = new XmlDataGroupTag().getFullName();
        final IDataCursor idc = value.getCursor();
        // Uses the same strict layout as getComplexValueContent: an element key other than the top
        // group is a FormatError.
        while (idc.next()) {
            final String key = idc.getKey();
            if (key.startsWith("*")) {
                if (key.equals("*attributes")) {
                    if (hasAttribs) {
                        throw new XmlDataException.FormatError();
                    }
                    hasAttribs = true;
                } else if (key.equals("*simple")) {
                    if (hasSimple) {
                        throw new XmlDataException.FormatError();
                    }
                    hasSimple = true;
                } else { // skip
                }
            } else if (key.equals(group)) {
                if (hasGroup) {
                    throw new XmlDataException.FormatError();
                }
                hasGroup = true;
            } else {
                throw new XmlDataException.FormatError();
            }
        }
        // New attributes always go before the content key, which keeps "*attributes" ahead of the
        // group as isComplexValue expects.
        if (hasAttribs) {
            idc.first("*attributes");
            idc.setValue(attributes);
        } else if (hasGroup) {
            idc.first(group);
            idc.insertBefore("*attributes", attributes);
        } else if (hasSimple) {
            idc.first("*simple");
            idc.insertBefore("*attributes", attributes);
        } else {
            idc.last();
            idc.insertAfter("*attributes", attributes);
        }
        idc.destroy();
    }

    /**
     * Sets the content of a simple or complex data structure. This removes any
     * existing content.
     *
     * @param value
     *            The IData structure.
     * @param content
     *            The simple or complex element.
     */
    public static void setComplexValueContent(IData value, Object content) {
        final IDataCursor idc = value.getCursor();
        // Validation runs only after the cursor is created, so the cursor is left undestroyed when
        // the content is rejected.
        if (!((content instanceof String) || (content instanceof IData) || (content instanceof IData[]))) {
            throw new XmlDataException.ArgumentError();
        }
        boolean hasSimple = false;
        boolean hasAttribs = false;
        boolean hasGroup = false;
        final String group = new XmlDataGroupTag().getFullName();
        while (idc.next()) {
            final String key = idc.getKey();
            if (key.startsWith("*")) {
                if (key.equals("*attributes")) {
                    if (hasAttribs) {
                        throw new XmlDataException.FormatError();
                    }
                    hasAttribs = true;
                } else if (key.equals("*simple")) {
                    if (hasSimple) {
                        throw new XmlDataException.FormatError();
                    }
                    hasSimple = true;
                } else { // skip
                }
            } else if (key.equals(group)) {
                if (hasGroup) {
                    throw new XmlDataException.FormatError();
                }
                hasGroup = true;
            } else {
                throw new XmlDataException.FormatError();
            }
        }
        // Existing content is replaced in place, and the key changes between "*simple" and the
        // group key according to the new content's type.
        if (hasGroup) {
            idc.first(group);
            if (content instanceof String) {
                idc.setKey("*simple");
            }
            idc.setValue(content);
        } else if (hasSimple) {
            idc.first("*simple");
            if (!(content instanceof String)) {
                // The "*simple" entry is renamed to the group key before the value is set.
                idc.setKey(group);
            }
            idc.setValue(content);
        } else {
            // Adding single IData content without attributes also adds an empty "*attributes"
            // entry at the front, so isComplexValue still sees the value as complex.
            if (!hasAttribs) {
                if (content instanceof IData) {
                    idc.home();
                    idc.insertAfter("*attributes", newData());
                }
            }
            idc.last();
            String key = group;
            if (content instanceof String) {
                key = "*simple";
            }
            idc.insertAfter(key, content);
        }
        idc.destroy();
    }

    public static void setInstanceProp(IData data, XmlDataElementTag tag, String xsiTag, String xsiValue) {
        XmlDataUtil.setInstanceProp(data, tag, xsiTag, xsiValue);
    }

    public static void setInstanceProp(IData data, XmlDataElementTag tag, int index, String xsiTag, String xsiValue) {
        XmlDataUtil.setInstanceProp(data, tag, index, xsiTag, xsiValue);
    }

    public static void setNamespacePrefix(IData data, XmlDataContentTag tag, String prefix, String namespace) {
        XmlDataUtil.setNamespacePrefix(data, tag, prefix, namespace);
    }

    public static void setNamespacePrefix(IData data, XmlDataContentTag tag, int index, String prefix, String namespace) {
        XmlDataUtil.setNamespacePrefix(data, tag, index, prefix, namespace);
    }

    /**
     * Set an object in a group data object matching a tag in the group. If one does
     * not exist append it to the end of the group content.
     *
     * @param groupValue
     *            The group value.
     * @param tag
     *            The tag to look for.
     * @param value
     *            Either String or IData.
     */
    public static void setOrAppendObject(IData groupValue, XmlDataContentTag tag, Object value) {
        final XmlDataCursor xdc = getXmlDataCursor(groupValue);
        // Only the first matching entry is replaced; a missing tag is appended after the last
        // entry.
        if (xdc.first(tag)) {
            xdc.setObject(value);
        } else {
            xdc.last();
            xdc.insertObjectAfter(tag, value);
        }
        xdc.destroy();
    }

    /**
     * Sets the member value of the substitution item. The tag of the member value is
     * untouched.
     *
     * @param substitutionItem
     *            The IData structure.
     * @param content
     *            The replacement value.
     */
    public static void setSubstitutionItemValue(IData substitutionItem, Object content) {
        if (substitutionItem == null) {
            throw new XmlDataException.FormatError();
        }
        final IDataCursor idc = substitutionItem.getCursor();
        // Only the first entry of the member document is changed, and its key is left as it is.
        if (idc.first()) {
            idc.setValue(content);
            idc.destroy();
        } else {
            idc.destroy();
            throw new XmlDataException.FormatError();
        }
    }

    /**
     * Sets the member tag of the substitution item. The value of the member item is
     * untouched.
     *
     * @param substitutionItem
     *            The IData structure.
     * @param tag
     *            The replacement member tag.
     */
    public static void setSubstitutionItemValueTag(IData substitutionItem, XmlDataElementTag tag) {
        if (substitutionItem == null) {
            throw new XmlDataException.FormatError();
        }
        final IDataCursor idc = substitutionItem.getCursor();
        if (idc.first()) {
            // The key is replaced with the tag's full name, the form getSubstitutionItemValueTag
            // parses.
            idc.setKey(tag.getFullName());
            idc.destroy();
        } else {
            idc.destroy();
            throw new XmlDataException.FormatError();
        }
    }

    /**
     * Returns a string indicating the type of the value passed. The returned string
     * is either simple, group, complex, empty, error or unsupported.
     */
    public static String valueType(Object value) {
        String o;
        if (value instanceof String) {
            o = "simple";
        } else if (value instanceof IData) {
            final boolean complex = isComplexValue(value);
            final boolean group = isGroupValue(value);
            // An IData that passes both checks, for example an empty one, is reported as "empty".
            if (group && complex) {
                o = "empty";
            } else if (group) {
                o = "group";
            } else if (complex) {
                o = "complex";
            } else {
                o = "error";
            }
        } else {
            o = "unsupported";
        }
        return o;
    }

    /**
     * Common code for creating the anyItem given name, namespace, and the content
     *
     * @param idc
     *            The IDataCursor used to create.
     * @param name
     *            The NCName for the item.
     * @param namespace
     *            The namespace name for the item.
     * @param value
     *            The data for the item.
     */
    static private void commonCreateAny(IDataCursor idc, String name, String namespace, Object value) {
        // The three keys are inserted one after another, giving the order "*ncName", "*namespace",
        // then the value key.
        idc.insertAfter("*ncName", name);
        if (namespace == null) {
            namespace = "";
        }
        idc.insertAfter("*namespace", namespace);
        // The value key is chosen by the system property each time an item is created.
        idc.insertAfter((useDeprecatedAny() ? "*content" : "*value"), value);
    }

    private static boolean testComplex(IData doc) {
        boolean complex;
        final IDataCursor idc = doc.getCursor();
        int groups = 0;
        complex = true;
        while (idc.next()) {
            final String key = idc.getKey();
            if (!key.startsWith("*")) {
                if (key.contains("*group")) {
                    if (++groups > 1) {
                        complex = false;
                        break;
                    }
                    final Object val = idc.getValue();
                    // This test is false only for a null value.
                    if (!(val instanceof Object)) {
                        complex = false;
                        break;
                    }
                } else {
                    complex = false;
                    break;
                }
            } else if (key.equals("*attributes")) {
                break;
            } else if (key.equals("*simple")) {
                break;
            }
        }
        idc.destroy();
        return complex;
    }

    static boolean itemHasAttributes(IData item) {
        boolean present;
        IDataCursor ac = item.getCursor();
        if (!ac.first("*attributes")) {
            ac.destroy();
            return false;
        }
        final Object ats = ac.getValue();
        ac.destroy();
        // A null attributes entry counts as no attributes; a non-IData entry is malformed.
        if (ats == null) {
            return false;
        } else if (ats instanceof IData) {
            item = (IData) ats;
            ac = item.getCursor();
        } else {
            throw new XmlDataException.FormatError();
        }
        // True only if the attribute map holds at least one entry.
        present = ac.first();
        ac.destroy();
        return present;
    }

    static IData newData() {
        return IDataFactory.create();
    }

    static boolean useDeprecatedAny() {
        // Only the exact string "true" turns the setting on; a missing property counts as "false".
        return System.getProperty(XmlData.PROPERTY_USE_DEPRECATED, "false").equals("true");
    }

    private static String typeString(Object o) {
        // Gives a readable type name for UnsupportedType messages, including when the value is
        // null.
        if (o == null) {
            return "null";
        } else {
            return o.getClass().getName();
        }
    }

}
