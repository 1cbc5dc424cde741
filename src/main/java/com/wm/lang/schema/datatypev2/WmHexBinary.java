package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * The hexBinary datatype: octets written as pairs of hex digits; lengths count octets.
 */
public class WmHexBinary extends Datatype
{
	/**
	 * Facet key codes accepted for hexBinary. This array object is shared by every caller.
	 */
	private static int[] _nFacetKeys = { 0, 1, 2, 3, 4, 11 };
	private static int[] _invalidFacetKeys = { 5, 6, 7, 8, 9, 10, 13 };

	/**
	 * Shared by all instances; built on first use.
	 */
	private static NSRecord _nsRecord = null;

	public int[] getNumValidKeys()
	{
		return _nFacetKeys;
	}

	public int[] getNumInValidKeys()
	{
		return _invalidFacetKeys;
	}

	public NSRecord getFacetsMetadata()
	{
		// Built once; every instance and caller then gets this same record object.
		if (_nsRecord == null) {
			_nsRecord = new NSRecord(null);
			NSField nsf;
			nsf = new NSField(null, "enumeration", 1, 1);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "length", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "minLength", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "maxLength", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "pattern", 1, 1);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}

	/**
	 * True when both texts are valid and stand for the same value.
	 */
	public boolean equals(String data1, String data2)
	{
		// Hex case does not matter, so "0a" equals "0A". Whitespace is trimmed only at the ends;
		// inner whitespace makes the text invalid.
		return CanonicalValue.equalValues(getPrimitiveType(), data1, data2);
	}

	public int getPrimitiveType()
	{
		return Datatype2Keys.TYPE_HEXBINARY;
	}
}
