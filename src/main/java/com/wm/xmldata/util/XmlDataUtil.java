package com.wm.xmldata.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.xmldata.XmlData;
import com.wm.xmldata.XmlDataAttributeTag;
import com.wm.xmldata.XmlDataContentTag;
import com.wm.xmldata.XmlDataCursor;
import com.wm.xmldata.XmlDataElementTag;
import com.wm.xmldata.XmlDataTreeCursor;

import java.util.ArrayList;

public class XmlDataUtil {

	private static final String NAMESPACE = "*namespace";
	private static final String INSTANCE = "*instance";

	/*
	 * Output fields for getGroupObjects and getGroupValues
	 */
	private static final String XMLDATA_NCNAME = "ncName";
	private static final String XMLDATA_NAMESPACE = "namespace";
	private static final String XMLDATA_VALUE = "value";
	private static final String XMLDATA_VALUE_TYPE = "valueType";
	private static final String XMLDATA_PARTICLEID = "particleId";
	private static final String XMLDATA_INDEX = "index";
	private static final String XMLDATA_ATTRIBUTES = "attributes";
	private static final String XMLDATA_CONTENT = "complexContent";

	private static final String XMLDATA_OBJECT = "object";
	private static final String XMLDATA_OBJECT_TYPE = "objectType";
	private static final String XMLDATA_TAG_TYPE = "tagType";
	private static final String XMLDATA_SIZE = "size";
	private static final String XMLDATA_HAS_REPEATING_VALUES = "hasRepeatingValues";

	private static final String XMLDATA_CONTENT_TYPE = "complexContentType";
	private static final String XMLDATA_CONTENT_REPEATING = "repeatingComplexContent";
	private static final String XMLDATA_OBJECT_INDEX = "objectIndex";

	/**
	 * Return the string value of the attribute specified by tag, or
	 * null if the field is not found or is not of type String.
	 * 
	 * @param data the IData document to search for the attribute.
	 * @param tag the XmlDataAttributeTag for the attribute to lookup.
	 * @return the String value of the attribute.
	 */
	public static String getAttributeValue(IData data, XmlDataAttributeTag tag) {
		// Looks up the attribute by the tag's full name. Non-String values are reported as null,
		// the same as a missing attribute.
		IDataCursor idc = data.getCursor();
		if (idc.first(tag.getFullName())) {
			Object o =  idc.getValue();
			if (o instanceof String) {
				idc.destroy();
				return(String)o;
			}
		}
		idc.destroy();
		return null;
	}

	/**
	 * Either set or delete the xml attribute specified by tag to the
	 * specified value.  If the value argument is null the attribute implied
	 * by tag is deleted from data.  A new attribute is appended at the end of data.
	 * 
	 * @param data the IData document to set the attribute value within.
	 * @param tag the XmlDataAttributeTag for the attribute to set.
	 * @param value the value of the attribute tag specified.  If value is
	 *        null the attribute implied by tag is deleted.
	 */
	public static void setAttributeValue(IData data, XmlDataAttributeTag tag, String value) {
		IDataCursor idc = data.getCursor();
		if (idc.first(tag.getFullName())) {
			// A null value deletes an existing attribute. When no attribute exists, a null value
			// does nothing.
			if (value == null) {
				idc.delete();
			} else {
				idc.setValue(value);
			}
		} else {
			if (value != null) {
				// New attributes go after all existing fields, so the attribute order in data
				// follows the order they were added.
				idc.last();
				idc.insertAfter(tag.getFullName(), (Object)value);
			}
		}
		idc.destroy();
    }

    /**
     * <p>
     * Helper method to return the namespace declared for the specified prefix
     * for the element identified by tag.  The namespace declarations are stored
     * as meta-data in the IData document in a field called <b>*namespace</b>.
     * If the <b>*namespace</b> IData object contained in the document does not exist, or
     * does not contain the prefix, a null is returned.
     * </p>
     *
     * @param data the IData document
     * @param tag the element tag whose full name locates the declarations.
     * @param prefix the namespace prefix to look up.
     * @return the namespace declared for the prefix, or null if there is none.
     */
	public static String getNamespacePrefix(IData data, XmlDataElementTag tag, String prefix) {
		IData nsIData = findNamespaceMeta(data, false);
		if (nsIData == null) {
			return null;
		}
		return (String)processSimpleGetValue(nsIData, tag, prefix);
	}

	/**
	 * <p>
	 * Helper method to return the namespace declared for the specified prefix
	 * for the element identified by tag.  The namespace declarations are stored
	 * as meta-data in the IData document in a field called <b>*namespace</b>.
	 * If the <b>*namespace</b> IData object contained in the document does not exist, or
	 * does not contain the prefix, a null is returned.  For this method
	 * the caller specifies an index value for repeating elements of type <b>tag</b>.  If the
	 * specified index does not refer to a repeating element, or no repeating element exists
	 * the method returns null.
	 * </p>
	 *
	 * @param data the IData document
	 * @param tag the element tag whose full name locates the declarations.
	 * @param index the index for the repeated element array.
	 * @param prefix the namespace prefix to look up.
	 * @return the namespace declared for the prefix, or null if there is none.
	 */
	public static String getNamespacePrefix(IData data, XmlDataElementTag tag, int index, String prefix) {
		IData nsIData = findNamespaceMeta(data, false);
		if (nsIData == null) {
			return null;
		}
		return (String)processRepeatingGetValue(nsIData, tag, index, prefix);
	}

	/**
	 * Return all the namespace prefix to Uri associations contained in data for tag.
	 * This method returns null if no namespace prefixes are declared.
	 *
	 * @param data the IData document
	 * @param tag the element tag to match with namespace prefix mappings.
	 * @return the namespace prefixes defined for tag.
	 */
	public static IData getNamespacePrefixes(IData data, XmlDataContentTag tag) {
		IData nsIData = findNamespaceMeta(data, false);
		if (nsIData == null) {
			return null;
		}
		return (IData)processSimpleGetValue(nsIData, tag, null);
	}

	/**
	 * Return all the namespace prefix to Uri associations contained in data.  This method
	 * returns null if no namespace prefixes are declared for data.
	 *
	 * @param data the IData document
	 * @return the namespace prefixes defined for tag.
	 */
	public static IData getNamespacePrefixes(IData data, XmlDataContentTag tag, int index) {
		IData nsIData = findNamespaceMeta(data, false);
		if (nsIData == null) {
			return null;
		}
		return (IData)processRepeatingGetValue(nsIData, tag, index, null);
	}

    /**
     * <p>
     * Helper method to set the prefix assigned to the specified xml
     * namespace.  The prefix information is used when data is serialized
     * to generate the prefix to namespace mapping within an xml document.
     * Namespace prefix mappings are stored as meta-data within an
     * IData object called <b>*namespace</b>.  The mappings for an element are stored
     * in an object within <b>*namespace</b> named by the full name of tag.  The
     * meta-data information is created or updated using this method.
     * The meta-data namespace mapping information is removed from the
     * IData document if a namespace prefix is deleted.  If the last namespace
     * prefix is deleted the meta-data atom <b>*namespace</b> is removed.
     * </p>
     *
     * @param data IData document
     * @param tag used to specify the location under an element tag this application will
     *	          use as meta-data.
     * @param nsprefix the prefix for the specified xml namespace.  The namespace declaration
     *                 is added using "xmlns:nsprefix="URI" or for the default prefix "xmlns=URI"
     *                 The nsprefix variable cannot be null and must be specified.
     * @param nsuri the  URI for the namespace.  nsuri can be null to delete the specified prefix.
     */
	public static void setNamespacePrefix(IData data, XmlDataContentTag tag, String nsprefix, String nsuri) {
		// Creates "*namespace" if needed, so the null check only guards the lookup contract of the
		// helper.
		IData nsIData = findNamespaceMeta(data, true);
		if (nsIData == null) {
			return;
		}
		processSimpleSetValue(nsIData, tag, nsprefix, nsuri);
		// Only a delete can empty the meta document, so the cleanup runs only for a null nsuri.
		if (nsuri == null) {
			removeEmptyNamespaceMeta(data);
		}
	}

    /**
     * <p>
     * Helper method to set the prefix assigned to the specified xml
     * namespace.  This variant of the method is used when tag is set to
     * a repeated element.
     * The prefix information is used when data is serialized
     * to generate the prefix to namespace mapping within an xml document.
     * Namespace prefix mappings are stored as meta-data within an
     * IData object called <b>*namespace</b>.  The mappings for an element are stored
     * in an array within <b>*namespace</b> named by the full name of tag.  The
     * meta-data information is created or updated using this method.
     * The meta-data namespace mapping information is removed from the
     * IData document if a namespace prefix is deleted.  If the last namespace
     * prefix is deleted the meta-data atom <b>*namespace</b> is removed.
     * </p>
     *
     * @param data IData document
     * @param tag used to specify the location under an element tag this application will
     *	          use as meta-data.
     * @param index the index for the repeated element array.
     * @param nsprefix the prefix for the specified xml namespace.  The namespace declaration
     *                 is added using "xmlns:nsprefix="URI" or for the default prefix "xmlns=URI"
     * @param nsuri the  URI for the namespace.  nsuri can be null to delete the entry at index.
     */
	public static void setNamespacePrefix(IData data, XmlDataContentTag tag, int index, String nsprefix, String nsuri) {
		IData nsIData = findNamespaceMeta(data, true);
		if (nsIData == null) {
			return;
		}
		processRepeatingSetValue(nsIData, tag, index, nsprefix, nsuri);
		if (nsuri == null) {
			removeEmptyNamespaceMeta(data);
		}
	}

    /**
     * <p>
     * Helper method to set the namespace prefixes and the associated namespace uris
     * for all namespace declarations in data.  The prefix information is used when
     * data is serialized to generate the prefix to namespace mapping within an
     * xml document.
     * Namespace prefix mappings are stored as meta-data within an
     * IData object called <b>*namespace</b>.  The namespace prefixes are stored
     * in an object within <b>*namespace</b> named by the full name of tag.  This
     * method replaces all existing namespace declarations with a new set of namespace
     * declarations.  The meta-data information is created or updated using this method.
     * </p>
     *
     * @param data IData document
     * @param tag used to specify the location under an element tag this application will
     *	          use as meta-data.
     * @param nsDecls the IData structure that declares all namespace declarations for data.
     *	              The values of the IData structure declare the namespace
     *                URI.  The field names are the prefix names. 
     */
	public static void setNamespacePrefixes(IData data, XmlDataContentTag tag, IData nsDecls) {
		// Always creates "*namespace" when absent, because a full replacement always writes an
		// entry.
		IData nsIData = findNamespaceMeta(data, true);
		processSimpleSetValueAll(nsIData, tag, nsDecls);
	}

    /**
     * <p>
     * Helper method to set the namespace prefixes and the associated namespace uris
     * for all namespace declarations in data.  This variant of the method is used
     * when tag is set to a repeated element.
     * The prefix information is used when data is serialized
     * to generate the prefix to namespace mapping within an xml document.
     * Namespace prefix mappings are stored as meta-data within an
     * IData object called <b>*namespace</b>.  The namespace prefixes are stored
     * in an array within <b>*namespace</b> named by the full name of tag.  This
     * method replaces all existing namespace declarations at index with a new set of namespace
     * declarations.  The meta-data information is created or updated using this method.
     * </p>
     *
     * @param data IData document
     * @param tag used to specify the location under an element tag this application will
     *	          use as meta-data.
     * @param index the index for the repeated element array.
     * @param nsDecls the IData structure that declares all namespace declarations for data.
     *	              The values of the IData structure declare the namespace
     *                URI.  The field names are the prefix names. 
     */
	public static void setNamespacePrefixes(IData data, XmlDataContentTag tag, int index, IData nsDecls) {
		IData nsIData = findNamespaceMeta(data, true);
		processRepeatingSetValueAll(nsIData, tag, index, nsDecls);
	}

	/**
	 * <p>
	 * A helper method to get the value associated with a specific
	 * xml instance property.  XML instance properties are stored as meta-data within
	 * the IData document in a dictionary called "*instance".
	 * Instance properties for specific elements within the document are stored in an object
	 * within "*instance" named by the full name of tag.  If key is xsi:type, then a string
	 * is returned representing the schema type for the element identified by tag.  If key
	 * is xsi:nil then a string is returned that will be the value 'true' or 'false'.
	 * </p>
	 *
	 * @param data the IData document
	 * @param tag the tag identifying the element that has the xsi property.
	 * @param key the instance property requested, such as xsi:nil or xsi:type.
	 * @return the value of the instance property, or null for a non-existent instance property.
	 */
	public static String getInstanceProp(IData data, XmlDataElementTag tag, String key) {
		IData nsIData = findInstanceMeta(data, false);
		if (nsIData == null) {
			return null;
		}
		return (String)processSimpleGetValue(nsIData, tag, key);
	}

	/**
	 * <p>
	 * A helper method to get the value associated with a specific
	 * xml instance property.  XML instance properties are stored as meta-data within
	 * the IData document in a dictionary called "*instance".
	 * Instance properties for specific elements within the document are stored in an array
	 * within "*instance" named by the full name of tag.  If key is xsi:type, then a string
	 * is returned representing the schema type for the element identified by tag.  If key
	 * is xsi:nil then a string is returned that will be the value 'true' or 'false'.
     * This variant of the method is used when tag refers to a repeated array.
	 * </p>
	 *
	 * @param data the IData document
	 * @param tag the tag identifying the element that has the xsi property.
	 * @param index value used to identify which xml element in the repeated array is to be accessed. 
	 * @param key the instance property requested, such as xsi:nil or xsi:type.
	 * @return the value of the instance property, or null for a non-existent instance property.
	 */
	public static String getInstanceProp(IData data, XmlDataElementTag tag, int index, String key) {
		IData nsIData = findInstanceMeta(data, false);
		if (nsIData == null) {
			return null;
		}
		return (String)processRepeatingGetValue(nsIData, tag, index, key);
	}

	/**
     * <p>
     * Helper method to set the value of the specified xml
     * metadata field.  The metadata field specifies a xsi tag for an element.
     * The xsi tag information is stored as metadata, associated with an IData document.
     * Xsi tags for elements within the document are organized in a document named by
     * the full name of tag within metadata document <b>*instance</b>.
     * </p>
     *
     * @param data IData document
     * @param tag used to specify the location under an element tag this application will
     *	          use as meta-data.
     * @param xsitag the xsi tag to set, such as <b>xsi:nil</b> or <b>xsi:type</b>.
     * @param xsivalue the  value of the property represented by xsitag.  xsivalue can be null
     *		               to delete the meta-atom that identifies xsitag.
     */
	public static void setInstanceProp(IData data, XmlDataElementTag tag, String xsitag, String xsivalue) {
		// Creates "*instance" if needed. A null xsivalue then removes the property and, if nothing
		// is left, the meta field as well.
		IData nsIData = findInstanceMeta(data, true);
		if (nsIData == null) {
			return;
		}
		processSimpleSetValue(nsIData, tag, xsitag, xsivalue);
		if (xsivalue == null) {
			removeEmptyInstanceMeta(data);
		}
	}

    /**
     * <p>
     * Helper method to set the value of the specified xml
     * metadata field.  The metadata field specifies a xsi tag for an element.
     * This variant of the method is used when tag refers to a repeated array.
     * The xsi tag information is stored as metadata, associated with an IData document.
     * Xsi tags for elements within the document are organized in an array named by
     * the full name of tag within metadata document <b>*instance</b>.
     * </p>
     *
     * @param data IData document
     * @param tag used to specify the location under an element tag this application will
     *	          use as meta-data.
     * @param index value used to identify which xml element in the repeated array is to be accessed. 
     * @param xsitag the xsi tag to set, such as <b>xsi:nil</b> or <b>xsi:type</b>.
     * @param xsivalue the  value of the property represented by xsitag.  xsivalue can be null
     *		               to delete the entry at index.
     */
	public static void setInstanceProp(IData data, XmlDataElementTag tag, int index, String xsitag, String xsivalue) {
		IData nsIData = findInstanceMeta(data, true);
		if (nsIData == null) {
			return;
		}
		processRepeatingSetValue(nsIData, tag, index, xsitag, xsivalue);
		if (xsivalue == null) {
			removeEmptyInstanceMeta(data);
		}
	}

	/**
	 * Helper method to extract the property information for the elements for the input IData referred to by
	 * groupContent.
	 *
	 * @param groupContent the XML instance data to be analyzed.
	 * @param ncName if specified, only the elements matching this input ncName value will be returned.
	 * @param namespace if specified, only the elements matching this input namespace value will be returned.
	 *                  An empty namespace matches elements without a namespace.
	 * @param particleId if specified and positive, only the elements matching this input particleId value will be returned.
	 * @return the metadata information for the elements in groupContent.  The content of each object is defined below:
	 * <pre>
	 * Field Name       Field Type    Description
	 * ncName           String        Name of the element being described.
	 * namespace        String        Namespace of the element being described
	 * particleId       String        particleId used for ordering the tag elements in the schema.
	 * tagType          String        Kind of tag being described: element, substitution, group, any.
	 * object           Object        The object associated with the tag
	 * hasRepeatingValues
	 *                  String        true if the object is an array, otherwise false.
	 * objectType       String        Type of object associated with tag: Object, String, Document.
	 * size             String        The number of objects (repeating count).
	 * </pre>
	 */
	public static IData[] getGroupObjects(IData groupContent, String ncName, String namespace, String particleId) {
		XmlDataCursor  xdc = XmlData.getXmlDataCursor(groupContent);
		// -1 means no particle filter. Any supplied particleId must parse as an int, otherwise a
		// NumberFormatException is thrown.
		int pId = -1;
		if (particleId != null) {
			pId = Integer.parseInt(particleId);
		}
		ArrayList<IData> items = new ArrayList<IData>();
		while (xdc.next()) {
			XmlDataContentTag  ct = xdc.getTag();
			String curNcName = ct.getNcName();
			if (ncName != null && !ncName.equals(curNcName)) {
				continue;
			}
			String curXmlNs = ct.getXmlNs();
			if (namespace != null) {
				// An empty namespace selects only tags with a null namespace. A non-empty
				// namespace must match exactly.
				if (namespace.isEmpty()) {
					if (curXmlNs != null) {
						continue;
					}
				} else {
					if (!namespace.equals(curXmlNs)) {
						continue;
					}
				}
			}
			int curPId = ct.getParticleId();
			// Only a positive particleId filters, so "0" or a negative value returns all
			// particles.
			if (pId > 0  &&  pId != curPId) {
				continue;
			}
			IData oneItem = newData();
			IDataCursor rc = oneItem.getCursor();
			rc.insertAfter(XMLDATA_NCNAME, xdc.getTag().getNcName());
			String ns = xdc.getTag().getXmlNs();
			// Tags without a namespace are reported as an empty string, matching the empty
			// namespace filter.
			if (ns == null) {
				ns = "";
			}
			rc.insertAfter(XMLDATA_NAMESPACE, ns);
			rc.insertAfter(XMLDATA_PARTICLEID, String.valueOf(xdc.getTag().getParticleId()));
			String tagType = "element";
			// Group is checked before substitution and any, so a tag reporting more than one kind
			// is labelled by the first match.
			if (xdc.isGroup()) {
				tagType = "group";
			} else if (xdc.isSubstitution()) {
				tagType = "substitution";
			} else if (xdc.isAny()) {
				tagType = "any";
			}
			rc.insertAfter(XMLDATA_TAG_TYPE, tagType);
			Object o = xdc.getObject();
			rc.insertAfter(XMLDATA_OBJECT, o);
			// Any object array counts as repeating, whatever its element type.
			boolean isArray = o instanceof Object[];
			rc.insertAfter(XMLDATA_HAS_REPEATING_VALUES, String.valueOf(isArray));
			String oType = "Object";
			// Document and String cover both single values and arrays. Anything else is reported
			// as Object.
			if (o instanceof IData || o instanceof IData[]) {
				oType = "Document";
			} else if (o instanceof String || o instanceof String[]) {
				oType = "String";
			}
			rc.insertAfter(XMLDATA_OBJECT_TYPE, oType);
			// The count comes from the cursor, not from the object, so it is the repeat count for
			// the current tag.
			rc.insertAfter(XMLDATA_SIZE, String.valueOf(xdc.count()));
			rc.destroy();
			items.add(oneItem);
		}
		// An input with no matching tags yields an empty array, not null.
		IData[] result = items.toArray(new IData[items.size()]);
		xdc.destroy();
		return result;
	}

	/**
	 * Helper method to extract the metadata information for the values for the input IData referred to by
	 * groupContent.
	 *
	 * @param groupContent the XML instance data to be analyzed.
	 * @param ncName if specified, only the elements matching this input ncName value will be returned.
	 * @param namespace if specified, only the elements matching this input namespace value will be returned.
	 *                  An empty namespace matches elements without a namespace.
	 * @param particleId if specified, only the elements matching this input particleId value will be returned.
	 * @param objectIndex if specified, only the elements matching this input objectIndex value will be returned.
	 * @return the following fields are populated for the values in groupContent.  The content of each object is defined below:
	 * <pre>
	 * Field Name       Field Type    Description
	 * ncName           String        Name of the element being described.
	 * namespace        String        Namespace of the element being described
	 * particleId       String        particleId used for ordering the tag elements in the schema.
	 * index            String        index value for the item.
	 * tagType          String        Kind of tag being described: element, group.
	 * value            Object        The value of the item.
	 * valueType        String        Type of the value.
	 * attributes       Object        Attributes of a complex value, if any.
	 * complexContent   Object        Content of a complex value, if any.
	 * complexContentType
	 *                  String        Kind of complex content: none, simple, group.
	 * repeatingComplexContent
	 *                  String        true if the complex content is a document list, otherwise false.
	 * objectIndex      String        Position of the object the item belongs to.
	 * </pre>
	 */
	public static IData[] getGroupValues(IData groupContent, String ncName, String namespace, String particleId, String objectIndex) {
		// Walks individual values, so a repeating tag produces one item per occurrence.
		XmlDataTreeCursor  xdc = XmlData.getXmlDataTreeCursor(groupContent);
		int pId = -1;
		if (particleId != null) {
			pId = Integer.parseInt(particleId);
		}
		int index = -1;
		if (objectIndex != null) {
			index = Integer.parseInt(objectIndex);
		}
		ArrayList<IData> items = new ArrayList<IData>();
		// A sentinel tag no real tag is expected to equal, so the first item always increments
		// offset from -1 to 0 and objectIndex starts at zero.
		XmlDataContentTag prevTag = new XmlDataElementTag("$$$$$");
		int offset = -1;
		while (xdc.nextItem()) {
			// Offset counts tag objects, not values: it advances only when the tree cursor moves
			// to a different tag, so every value of one repeating tag shares the same objectIndex.
			// For example, tags a, a, b yield offsets 0, 0, 1.
			if (!xdc.getTag().equals(prevTag)) {
				offset++;
				prevTag = xdc.getTag();
			}
			XmlDataContentTag  ct = xdc.getValueTag();
			String curNcName = ct.getNcName();
			if (ncName != null && !ncName.equals(curNcName)) {
				continue;
			}
			String curXmlNs = ct.getXmlNs();
			if (namespace != null) {
				if (namespace.isEmpty()) {
					if (curXmlNs != null) {
						continue;
					}
				} else {
					if (!namespace.equals(curXmlNs)) {
						continue;
					}
				}
			}
			int curPId = ct.getParticleId();
			// Unlike getGroupObjects, any supplied particleId is compared exactly, including zero
			// and negative values. A negative objectIndex disables the offset filter.
			if ((particleId != null && pId != curPId) || (index >= 0 && index != offset)) {
				continue;
			}
			IData oneItem = newData();
			IDataCursor rc = oneItem.getCursor();
			rc.insertAfter(XMLDATA_NCNAME, ct.getNcName());
			String ns = ct.getXmlNs();
			if (ns == null) {
				ns = "";
			}
			rc.insertAfter(XMLDATA_NAMESPACE, ns);
			rc.insertAfter(XMLDATA_PARTICLEID, String.valueOf(xdc.getTag().getParticleId()));
			rc.insertAfter(XMLDATA_INDEX, String.valueOf(xdc.currentIndex()));
			String tagType = "element";
			if (ct.isGroup()) {
				tagType = "group";
			}
			rc.insertAfter(XMLDATA_TAG_TYPE, tagType);
			Object o = xdc.getValue();
			rc.insertAfter(XMLDATA_VALUE, o);
			String vType = XmlData.valueType(o);
			rc.insertAfter(XMLDATA_VALUE_TYPE, vType);
			// Attribute and content fields are added only for complex values. Simple values carry
			// just value and valueType.
			if (vType.equals("complex")) {
				Object  ats = xdc.getAttributes();
				if(ats != null) {
					rc.insertAfter(XMLDATA_ATTRIBUTES, ats);
				}
				Object c = xdc.getComplexValueContent();
				if (c != null) {
					rc.insertAfter(XMLDATA_CONTENT, c);
				}
				// The complex content type is "none" when there is no content. Content that is
				// neither a document, a document list nor a String keeps an empty type.
				String cType = "";
				if (c == null) {
					cType = "none";
				} else if (c instanceof IData || c instanceof IData[]) {
					cType = "group";
				} else if (c instanceof String) {
					cType = "simple";
				}
				rc.insertAfter(XMLDATA_CONTENT_TYPE, cType);
				// Only a document list counts as repeating content. A single document reports
				// "false".
				rc.insertAfter(XMLDATA_CONTENT_REPEATING, (c instanceof IData[]) ? "true" : "false");
			}
			// Offset is updated before the filters run, so objectIndex reflects the position among
			// all tags, not among matching ones.
			rc.insertAfter(XMLDATA_OBJECT_INDEX, String.valueOf(offset));
			rc.destroy();
			items.add(oneItem);
		}
		IData[] result = items.toArray(new IData[items.size()]);
		xdc.destroy();
		return result;
	}

	/*
	 * private helper methods below
	 */

	private static Object processSimpleGetValue(IData nsIData, XmlDataContentTag tag, String key) {
		IDataCursor idc = nsIData.getCursor();
		if (idc.first(tag.getFullName())) {
			// Each element's entry under the meta document is itself a document keyed by prefix or
			// property name.
			Object o = idc.getValue();  //value is IData of key to value.
			if (!(o instanceof IData)) {
				idc.destroy();
				return null;
			}
			IData elementNsData = (IData)o;
			idc.destroy();
			// A null key asks for the element's whole key-to-value document rather than one value.
			if (key == null) {
				return elementNsData;
			}


			Object value = null;
			idc = elementNsData.getCursor();
			if (idc.first(key)) {
				value = idc.getValue();
				idc.destroy();
			}
			// Only String values are returned. Any other value type reads as absent.
			if (value != null && value instanceof String) {
				return value;
			}
		} else {
			idc.destroy();
		}
		return null;
	}


	private static Object processRepeatingGetValue(IData nsIData, XmlDataContentTag tag, int index, String prefix) {
		IDataCursor idc = nsIData.getCursor();
		if (idc.first(tag.getFullName())) {
			// Repeating elements store one slot per occurrence. A slot may be null or hold a
			// document.
			Object o = idc.getValue();  //value is Object array of IData
			if (!(o instanceof Object[])) {
				idc.destroy();
				return null;
			}
			Object[] elementNsData = (Object[])o;
			if (index >= elementNsData.length) {
				return null;
			}
			
			idc.destroy();
			Object element = elementNsData[index];
			if (element == null) {
				return null;
			}
			// Empty slots and non-document slots both read as absent.
			if (!(element instanceof IData)) {
				return null;
			}
			IData itemData = (IData)element;
			// A null prefix returns the whole document for that occurrence.
			if (prefix == null) {
				return itemData;
			}

			String returnValue = null;
			idc = itemData.getCursor();
			if (idc.first(prefix)) {
				element = idc.getValue();
				if (element instanceof String) {
					returnValue = (String)element;
				}
			}
			idc.destroy();
			return returnValue;
		} else {
			idc.destroy();
		}
		return null;
	}

	private static void processSimpleSetValue(IData nsIData, XmlDataContentTag tag, String key, String value) {
		IData elementNsData;
		IDataCursor idc = nsIData.getCursor();
		if (idc.first(tag.getFullName())) {
			Object o = idc.getValue();  //value is IData of key to value.
			// A non-document value under the tag is replaced by a fresh document when setting. A
			// delete request leaves it alone.
			if (!(o instanceof IData)) {
				if (value == null) {
					idc.destroy();
					return;
				}
				elementNsData = IDataFactory.create();  //new document
				idc.setValue(elementNsData);
			} else {
				elementNsData = (IData)o;
			}
		} else {
			// Deleting a key that was never stored creates nothing.
			if (value == null) {
				idc.destroy();
				return;
			}
			elementNsData = IDataFactory.create();  //new document
			idc.insertAfter(tag.getFullName(), (Object)elementNsData);
		}

		IDataCursor idce = elementNsData.getCursor();
		if (idce.first(key)) {
			if (value == null) {
				idce.delete();
			} else {
				idce.setValue(value);
			}
		} else {
			if (value != null) {
				idce.insertAfter(key, value);
			}
		}
		// With a null value, an element document left empty by the delete is removed from the meta
		// document, so no empty entries remain.
		if (value == null && !idce.first()) {  //if empty remove tag from parent node.
			idc.delete();
		}
		idce.destroy();
		idc.destroy();
	}


	private static void processSimpleSetValueAll(IData nsIData, XmlDataContentTag tag, IData allNsDecls) {
		IDataCursor idc = nsIData.getCursor();
		if (idc.first(tag.getFullName())) {
			// Stores the given document itself, replacing any earlier declarations for this tag
			// wholesale.
			idc.setValue((Object)allNsDecls);
		} else {
			idc.insertAfter(tag.getFullName(), (Object)allNsDecls);
		}
		idc.destroy();
	}


	private static void processRepeatingSetValue(IData nsIData, XmlDataContentTag tag, int index, String prefix, String namespace) {
		Object[] elementNsData;
		IDataCursor idc = nsIData.getCursor();
		if (idc.first(tag.getFullName())) {
			Object o = idc.getValue();  //value is IData[]
			if (!(o instanceof Object[])) {
				if (namespace == null) {
					idc.destroy();
					return;
				}
				// Sized so that index is a valid slot. For example, index 2 gives a three-slot
				// array with slots 0 and 1 null.
				elementNsData = new Object[index + 1];
				idc.setValue(elementNsData);
			} else {
				elementNsData = (Object[])o;
			}
		} else {
			if (namespace == null) {
				idc.destroy();
				return;
			}
			elementNsData = new Object[index + 1];
			idc.insertAfter(tag.getFullName(), elementNsData);
		}


		// Nothing to delete beyond the end of the array, so the array is left as it is.
		if (namespace == null && index >= elementNsData.length) {
			return;  //that index doesn't  exist
		}
		// Grows the array to at least index + 1 slots, keeping existing entries. A larger existing
		// array is returned unchanged, so its length is never reduced.
		Object[] out = shapeArray(elementNsData, index + 1);
		// Only a new array must be written back. An array that was not regrown is already stored
		// under the tag and is updated in place.
		if (out != elementNsData) {
			idc.setValue(out);
		}

		IData itemData;
		// Deleting clears the slot and keeps the array length. The whole tag entry is removed only
		// when every slot is null, so entries at other indexes keep their positions.
		if (namespace == null) {
			out[index] = null;
			for (int i = 0; i < out.length; i++) {
				if (out[i] != null) {
					idc.destroy();
					return;
				}
			}
			idc.delete();  //empty
			idc.destroy();
			return;
		}

		idc.destroy();
		Object o = out[index];
		if (o == null) {
			itemData = IDataFactory.create();	 //new document
		} else {
			itemData = (IData)o;
		}
		idc = itemData.getCursor();
		if (idc.first(prefix)) {
			idc.setValue(namespace);
		} else {
			idc.insertAfter(prefix, namespace);
		}
		out[index] = itemData;
		idc.destroy();

	}


	private static void processRepeatingSetValueAll(IData nsIData, XmlDataContentTag tag, int index, IData nsDecls) {
		Object[] elementNsData;
		IDataCursor idc = nsIData.getCursor();
		if (idc.first(tag.getFullName())) {
			Object o = idc.getValue();  //value is IData[]
			if (!(o instanceof Object[])) {
				elementNsData = new Object[index + 1];
				elementNsData[0] = o;
				idc.setValue(elementNsData);
			} else {
				elementNsData = (Object[])o;
			}
		} else {
			elementNsData = new Object[index + 1];
			idc.insertAfter(tag.getFullName(), elementNsData);
		}

		// The array may be shorter than index + 1 when it already existed, so it is regrown before
		// the slot is assigned.
		Object[] out = shapeArray(elementNsData, index + 1);
		if (out != elementNsData) {
			idc.setValue(out);
		}
		// This replaces the whole declaration set at index with nsDecls. Other slots are left
		// untouched.
		out[index] = nsDecls;
		idc.destroy();
	}

	private static IData findNamespaceMeta(IData data, boolean create) {
		IDataCursor idc = data.getCursor();
		IData nsIData = null;
		if (idc.first(NAMESPACE)) {
			nsIData = (IData)idc.getValue();
		} else if (create) {
			nsIData = IDataFactory.create();  //new document
			idc.first();  //go to first element
			// The meta field is inserted ahead of all other fields, so it comes first in the
			// document. On an empty document, inserting at the cursor still adds the field.
			idc.insertBefore(NAMESPACE, nsIData);
		}
		idc.destroy();
		return nsIData;
	}

	private static void removeEmptyNamespaceMeta(IData data) {
		IDataCursor idc = data.getCursor();
		if (idc.first(NAMESPACE)) {
			IData nsIData = (IData)idc.getValue();
			IDataCursor nsCursor = nsIData.getCursor();
			// The meta field is dropped from data once its last element entry has been removed.
			if (!nsCursor.first()) {  //if empty remove tag from parent node.
				idc.delete();
			}
			nsCursor.destroy();
			idc.destroy();
			return;
		}
		idc.destroy();
	}


	private static IData findInstanceMeta(IData data, boolean create) {
		IDataCursor idc = data.getCursor();
		IData nsIData = null;
		if (idc.first(INSTANCE)) {
			nsIData = (IData)idc.getValue();
		} else if (create) {
			nsIData = IDataFactory.create();  //new document
			// "*instance" is placed directly after "*namespace" when that field exists, otherwise
			// first, so both meta fields stay ahead of the content fields.
			if (idc.first(NAMESPACE)) {
				idc.insertAfter(INSTANCE, nsIData);
			} else {
				idc.first();  //go to first element
				idc.insertBefore(INSTANCE, nsIData);
			}
		}
		idc.destroy();
		return nsIData;
	}

	private static void removeEmptyInstanceMeta(IData data) {
		IDataCursor idc = data.getCursor();
		if (idc.first(INSTANCE)) {
			IData nsIData = (IData)idc.getValue();
			IDataCursor nsCursor = nsIData.getCursor();
			// Same rule as for "*namespace": an empty "*instance" document is removed from data.
			if (!nsCursor.first()) {  //if empty remove tag from parent node.
				idc.delete();
			}
			nsCursor.destroy();
			idc.destroy();
			return;
		}
		idc.destroy();
	}

	/**
	 * Returns an array of at least size slots. A non-array input yields a new empty array. A
	 * shorter array is copied into a larger one, and an array that is already long enough is
	 * returned unchanged.
	 */
	private static Object[] shapeArray(Object inArray, int size) {
		Object[] sa = null;
		if (!(inArray instanceof Object[])) {
			sa = new Object[size];
		} else {
			sa = (Object[])inArray;
		}
		int asize = sa.length;
		if (sa.length < size) {
			Object[] temp = new Object[size];
			
			System.arraycopy(sa, 0, temp, 0, asize);
			sa = temp;
		}
		return sa;
    }

	/*
	 * package level helper methods below
	 */

	static IData newData() {
		return IDataFactory.create();
	}

}
