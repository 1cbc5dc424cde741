/*
 * Builds and reads IData maps that stand for XML element values, using reserved keys:
 * '*attributes', '*simple' and TOP_GROUP for complex values, '*ncName', '*namespace' and
 * '*content' for wildcard values, and a single tag-named entry for substitution values. The create
 * methods check their arguments and throw XmlDataException subtypes on bad pairs or types. The
 * matching get and set methods find those keys through IDataCursor lookups. Group creation and
 * substitution reads go through an XmlDataCursor, and instance-property and namespace-prefix
 * access is handed to XmlDataUtil. getContentDocument and getContentKey sort a map into simple,
 * single-group or mixed content.
 */
package com.wm.data.obsolete;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.xmldata.XmlDataAttributeTag;
import com.wm.xmldata.XmlDataContentTag;
import com.wm.xmldata.XmlDataElementTag;
import com.wm.xmldata.XmlDataException;
import com.wm.xmldata.util.XmlDataUtil;

/**
 * Helpers that create and read IData objects representing XML elements,
 * their attributes, and wildcard (any) and substitution content.
 *<P>The following keys are used:
 *<ul>
 *<li>'*simple' holds the simple content of an element.
 *<li>'{1}*group' holds the complex content of an element as a nested IData object.
 *<li>'*attributes' holds the attributes of an element.
 *<li>'*ncName', '*namespace' and '*content' hold the tag and content of a wildcard element.
 *</ul>
 */

public class XmlData {
	
    /**
     * Key under which createComplexValue stores IData content and under which getContent looks for
     * it, after '*simple' and before '*content'.
     */
    static final String TOP_GROUP = "{1}*group";

/** 
    Creates an IData object that holds the ncName and namespace of the given
    tag, and the element content under '*content'.

     @param   theTag
               The XML namespace and tag name of the element whose content is being represented.
     @param   theContent
               The content of the element.
*/
	public static IData createAnyObject(XmlDataElementTag theTag, Object theContent) {
		// The three keys written here are the ones getAnyValueKey, getAnyValue and getContent look
		// up, so renaming any of them breaks those readers.
		IData id = newData();
    	IDataCursor idc = id.getCursor();
    	idc.insertAfter("*ncName", theTag.getNcName());
    	idc.insertAfter("*namespace", theTag.getXmlNs());
    	idc.insertAfter("*content", theContent);
    	idc.destroy();
    	return id;
	}

	/**
	 * Arguments alternate attribute tag and String value, and each pair becomes one entry keyed by
	 * the tag's toString(). For example, (tagA, "x", tagB, "y") gives two entries. No arguments
	 * give an empty IData.
	 */
	public static IData createAttributes(Object... theAttributes) {
		IData id = newData();
		if(theAttributes.length == 0)
			return id;
		// An odd count means a tag without a value: with 3 arguments, 3 % 2 is 1, so this throws
		// before any entry is written.
		if((theAttributes.length % 2) > 0)
			throw new XmlDataException.TagAndContentConflict();
		IDataCursor xdc = id.getCursor();
		for(int i=0 ; i<theAttributes.length ; i+=2) {
			Object otag = theAttributes[i];
			if(!(otag instanceof XmlDataAttributeTag))
				throw new XmlDataException.TagAndContentConflict();
			Object aval = theAttributes[i+1];
			if(!(aval instanceof String))
				throw new XmlDataException.TagAndContentConflict();
			xdc.insertAfter(((XmlDataAttributeTag)otag).toString(), theAttributes[i+1]);
		}
		xdc.destroy();		
		return id;
	}

	public static IData createComplexValue() {
		return XmlData.newData();
	}

	/**
	 * With both arguments null the result is an empty IData. IData content goes under TOP_GROUP
	 * and String content under '*simple'. Any other content type throws UnsupportedType naming its
	 * class.
	 */
	public static IData createComplexValue(IData theAttributes, Object theContent) {
		IData id = newData();
		IDataCursor idc = id.getCursor();
		if(theAttributes != null) {
			if(!(theAttributes instanceof IData))
				throw new XmlDataException.UnsupportedType(typeString(theAttributes));
			idc.insertAfter("*attributes", theAttributes);
		}
		if(theContent != null) {
			if(theContent instanceof IData)
				idc.insertAfter(TOP_GROUP, theContent);
			else {
				if(theContent instanceof String)
					idc.insertAfter("*simple", theContent);
				else
					throw new XmlDataException.UnsupportedType(typeString(theContent));
			}
		}
		return id;
	}

	/**
	 * Tags must be XmlDataContentTag, but values are not type-checked here. Keys and layout come
	 * from the XmlDataCursor's insertAfter rather than from a plain IData key.
	 */
	public static IData createGroupValue(Object... theValues) {
		IData id = newData();
		if(theValues.length == 0)
			return id;
		if((theValues.length % 2) > 0)
			throw new XmlDataException.TagAndContentConflict();
		XmlDataCursor xdc = getXmlDataCursor(id);
		for(int i=0 ; i<theValues.length ; i+=2) {
			Object otag = theValues[i];
			if(!(otag instanceof XmlDataContentTag))
				throw new XmlDataException.TagAndContentConflict();
			xdc.insertAfter((XmlDataContentTag)otag, theValues[i+1]);
		}
		xdc.destroy();		
		return id;
	}

	public static IData createSubstitutionObject(XmlDataElementTag theTag, Object theContent) {
		IData id = newData();
		IDataCursor idc = id.getCursor();
		// The key is rebuilt from the tag's partial name as a full name. getSubstitutionValueKey
		// reverses this by parsing the first key with createFromPath.
		String nm = XmlDataElementTag.createFromPath(theTag.getPartialName()).getFullName();
		idc.insertAfter(nm, theContent);
		idc.destroy();
		return id;
	}

	/**
	 * Two IData maps are equal only if a walk of both cursors finds the same keys in the same
	 * order with recursively equal values. The same entries in a different order compare unequal.
	 * Arrays are compared element by element, and everything else, including an IData against a
	 * non-IData, falls to equals().
	 */
	public static boolean equalTo(Object theObjectA, Object theObjectB) {
		if(theObjectA == theObjectB)
			return true;
		if(theObjectA == null || theObjectB == null)
			return false;
		if(theObjectA instanceof IData && theObjectB instanceof IData) {
			IDataCursor ca = ((IData)theObjectA).getCursor();
			IDataCursor cb = ((IData)theObjectB).getCursor();
			boolean equals = true;
			while(ca.next()) {
				if(!cb.next()) {
					equals = false;
					break;
				}
				if(!ca.getKey().equals(cb.getKey())) {
					equals = false;
					break;
				}
				if(!equalTo(ca.getValue(), cb.getValue())) {
					equals = false;
					break;
				}
			}
			// If A ran out first but B still has an entry, B is longer, so the maps differ.
			if(cb.next())
				equals = false;
			ca.destroy();
			cb.destroy();
			return equals;
		} else {		
			if(theObjectA instanceof Object[] && theObjectB instanceof Object[]) {
				Object[] oa = (Object[]) theObjectA;
				Object[] ob = (Object[]) theObjectB;
				if(oa.length != ob.length)
					return false;
				for(int i=0 ; i<oa.length ; i++) {
					if(!equalTo(oa[i], ob[i]))
						return false;
				}
			} else {
				return theObjectA.equals(theObjectB);
			}
		}
		return true;
	}

	/**
	 * Lookup order is '*simple', then TOP_GROUP, then '*content'. A map with none of them, for
	 * example one holding only '*attributes', is returned itself. A String is returned unchanged,
	 * and any other non-IData gives null.
	 */
	public static Object getContent(Object theParent) {
		if(theParent instanceof String)
			return theParent;
		if(!(theParent instanceof IData))
			return null;
		IData id = (IData) theParent;
		IDataCursor idc = id.getCursor();
		Object result = null;
		if(idc.first("*simple"))
			result = idc.getValue();
		else if(idc.first(TOP_GROUP))
			result = idc.getValue();
		else if(idc.first("*content"))
			return idc.getValue();
		else
			result = theParent;
		return result;
	}

	/**
	 * Returns null when the map lacks '*ncName'. '*namespace' is optional and picks which tag
	 * constructor is used.
	 */
	public static XmlDataElementTag getAnyValueKey(IData theAnyValue) {
		if(theAnyValue == null)
			return null;
		IDataCursor idc = theAnyValue.getCursor();
		if(!idc.first("*ncName")) {
			idc.destroy();
			return null;
		}
		// The cast assumes a String; any other value type throws ClassCastException.
		String ncName = (String) idc.getValue();
		XmlDataElementTag tag = null;
		if(idc.first("*namespace"))
			tag = new XmlDataElementTag(ncName, (String) idc.getValue());
		else
			tag = new XmlDataElementTag(ncName);
		idc.destroy();		
		return tag;
	}

	/**
	 * Returns null both for a null map and for a map without '*content'.
	 */
	public static Object getAnyValue(IData theAnyValue) {
		if(theAnyValue == null)
			return null;
		Object content = null;
		IDataCursor idc = theAnyValue.getCursor();
		if(!idc.first("*content"))
			content = null;
		else
			content = idc.getValue();
		idc.destroy();		
		return content;
	}

	/**
	 * Only the first index is used; further indexes are ignored. With no index, the XmlDataUtil
	 * overload without an index is called.
	 */
	public static String getInstanceProp(IData theComplexValue, XmlDataElementTag theTag, String theInstanceProperty, int... theIndex) {
		if(theIndex.length == 0)
			return XmlDataUtil.getInstanceProp(theComplexValue, theTag, theInstanceProperty);
		return XmlDataUtil.getInstanceProp(theComplexValue, theTag, theIndex[0], theInstanceProperty);
	}

	/**
	 * Same index handling as getInstanceProp: zero indexes pick the unindexed XmlDataUtil call,
	 * otherwise only the first is passed.
	 */
	public static String getNamespacePrefixValue(IData theComplexValue, XmlDataElementTag theTag, String theNsName, int... theIndex) {
		if(theIndex.length == 0)
			return XmlDataUtil.getNamespacePrefix(theComplexValue, theTag, theNsName);
		return XmlDataUtil.getNamespacePrefix(theComplexValue, theTag, theIndex[0], theNsName);
	}

	public static IData getNamespacePrefixes(IData theComplexValue, XmlDataElementTag theTag, int... theIndex) {
		if(theIndex.length == 0)
			return XmlDataUtil.getNamespacePrefixes(theComplexValue, theTag);
		return XmlDataUtil.getNamespacePrefixes(theComplexValue, theTag, theIndex[0]);
	}

	/**
	 * A substitution map is read as holding its tag in the first key. An empty map gives null.
	 */
	public static XmlDataElementTag getSubstitutionValueKey(IData theSubstitutionValue) {
		if(theSubstitutionValue == null)
			return null;
		XmlDataElementTag tag = null;
		IDataCursor idc = theSubstitutionValue.getCursor();
		if(idc.first()) {
			String key = idc.getKey();
			tag = XmlDataElementTag.createFromPath(key);
		}
		idc.destroy();		
		return tag;
	}

	public static Object getSubstitutionValue(IData theSubstitutionValue) {
		if(theSubstitutionValue == null)
			return null;
		Object value = null;
		// The value is read through the XmlDataCursor's getObject, so its form depends on that
		// cursor rather than on the raw IData value.
		XmlDataCursor idc = getXmlDataCursor(theSubstitutionValue);
		if(idc.first())
			value = idc.getObject();
		idc.destroy();		
		return value;
	}

	public static XmlDataCursor getXmlDataCursor(IData root) {
		return new XmlDataCursorImpl(root);
	}

	/**
	 * A missing '*ncName' is inserted at the front of the map, after home(). An existing one is
	 * overwritten. '*namespace' is likewise replaced if present or inserted if not.
	 */
	public static void setAnyValueKey(IData theAnyValue, XmlDataElementTag theTag) {
		if(theAnyValue == null)
			throw new XmlDataException.UnsupportedType("null");
		String ncName = theTag.getNcName();
		String nsName = theTag.getXmlNs();
		IDataCursor idc = theAnyValue.getCursor();
		if(!idc.first("*ncName")) {
			idc.home();
			idc.insertBefore("*ncName", ncName);
		} else
			idc.setValue(ncName);
		if(idc.first("*namespace"))
			idc.setValue(nsName);
		else
			idc.insertAfter("*namespace", nsName);
		idc.destroy();		
	}

	public static void setAnyValue(IData theAnyValue, Object theValue) {
		if(theAnyValue == null)
			throw new XmlDataException.UnsupportedType("null");
		IDataCursor idc = theAnyValue.getCursor();
		// When '*content' is missing it is appended after the last entry; otherwise its value is
		// replaced in place.
		if(!idc.first("*content")) {
			idc.last();
			idc.insertAfter("*content", theValue);
		} else
			idc.setValue(theValue);
		idc.destroy();		
	}

	public static void setInstanceProp(IData theComplexValue, XmlDataElementTag theTag, String theInstanceProperty, String theInstanceValue) {
		XmlDataUtil.setInstanceProp(theComplexValue, theTag, theInstanceProperty, theInstanceValue);
	}

	public static void setInstanceProp(IData theComplexValue, XmlDataElementTag theTag, int theIndex, String theInstanceProperty, String theInstanceValue) {
		XmlDataUtil.setInstanceProp(theComplexValue, theTag, theIndex, theInstanceProperty, theInstanceValue);
	}

	public static void setNamespacePrefix(IData theComplexValue, XmlDataElementTag theTag, String theNsName, String theNsValue) {
		XmlDataUtil.setNamespacePrefix(theComplexValue, theTag, theNsName, theNsValue);
	}

	public static void setNamespacePrefix(IData theComplexValue, XmlDataElementTag theTag, int theIndex, String theNsName, String theNsValue) {
		XmlDataUtil.setNamespacePrefix(theComplexValue, theTag, theIndex, theNsName, theNsValue);
	}

	/**
	 * Only the first entry is renamed. An empty map is left unchanged without error, and
	 * setSubstitutionValue behaves the same way.
	 */
	public static void setSubstitutionValueKey(IData theSubstitutionValue, XmlDataElementTag theTag) {
		if(theSubstitutionValue == null)
			throw new XmlDataException.UnsupportedType("null");
		IDataCursor idc = theSubstitutionValue.getCursor();
		if(idc.first())
			idc.setKey(theTag.getFullName());
		idc.destroy();		
	}

	public static void setSubstitutionValue(IData theSubstitutionValue, Object theValue) {
		if(theSubstitutionValue == null)
			throw new XmlDataException.UnsupportedType("null");
		IDataCursor idc = theSubstitutionValue.getCursor();
		if(idc.first())
			idc.setValue(theValue);
		idc.destroy();		
	}

    static IData newData() {
    	return IDataFactory.create();
    }

    // Returns the only group inside the document, or the document itself when it
    // has simple content, no group, or more than one content item.
    static IData getContentDocument(IData top) {
    	IDataCursor idc = top.getCursor();
    	int itemCount = 0;
    	IData firstGroup = null;
    	// '*simple' ends the scan at once. Each key containing "*group" counts as one item, and
    	// the first group's value is kept. Other keys count too, except '*attributes', '*instance'
    	// and '*namespace'. The scan stops as soon as two items are seen.
    	while(idc.next()) {
    		String key = idc.getKey();
			if(key.equals("*simple")) {
				idc.destroy();
				return top;
			}
			if(key.contains("*group")) {
				++itemCount;
				if(firstGroup == null)
					firstGroup = (IData) idc.getValue();
			} else {
				if(!key.equals("*attributes") && !key.equals("*instance") && !key.equals("*namespace"))
					++itemCount;
			}
			if(itemCount > 1)
				break;
    	}
    	idc.destroy();
    	if(itemCount > 1)
    		return top;
    	// A map whose single item is not a group, for example {'*content': x}, counts 1 but has no
    	// group, so the map itself is returned. {'*attributes', '{1}*group'} counts 1 and returns
    	// the group.
    	if(firstGroup == null)
    		return top;
    	return firstGroup;
    }

    // Returns "*simple" or the key of the only group, or null when there is no
    // group or more than one content item.
    static String getContentKey(IData top) {
    	IDataCursor idc = top.getCursor();
    	int itemCount = 0;
    	String firstGroup = null;
    	// Same scan as getContentDocument, but it returns keys. {'{1}*group', '{2}*group'} counts
    	// 2 and gives null, while {'*namespace', '{1}*group'} gives "{1}*group".
    	while(idc.next()) {
    		String key = idc.getKey();
			if(key.equals("*simple")) {
				idc.destroy();
				return key;
			}
			if(key.contains("*group")) {
				++itemCount;
				if(firstGroup == null)
					firstGroup = key;
			} else {
				if(!key.equals("*attributes") && !key.equals("*instance") && !key.equals("*namespace"))
					++itemCount;
			}
			if(itemCount > 1)
				break;
    	}
    	idc.destroy();
    	if(itemCount > 1)
    		return null;
    	if(firstGroup == null)
    		return null;
    	return firstGroup;
    }

	/**
	 * Supplies the class name, or "null", for UnsupportedType messages in createComplexValue.
	 */
	private static String typeString(Object theObject) {
	  if(theObject == null)
	    return "null";
	  return theObject.getClass().getName();
	}
}
