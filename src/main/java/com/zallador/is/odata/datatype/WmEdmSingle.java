package com.zallador.is.odata.datatype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * The OData Single type: single precision numbers.
 */
public class WmEdmSingle extends Datatype
{
	/**
	 * Same keys as Double and Time, without totalDigits. The two lists must stay disjoint.
	 */
	private static int[] _nFacetKeys = { 3, 4, 5, 6, 7, 8 };
	private static int[] _invalidFacetKeys = { 0, 1, 2, 9, 10, 13 };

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
		// Bounds and enumeration apply, but totalDigits does not.
		if (_nsRecord == null) {
			_nsRecord = new NSRecord(null);
			NSField nsf;
			nsf = new NSField(null, "enumeration", 1, 1);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "minInclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "minExclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "maxInclusive", 1, 0);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "maxExclusive", 1, 0);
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
		return CanonicalValue.equalValues(getPrimitiveType(), data1, data2);
	}

	/**
	 * Sets which comparison rules equals uses.
	 */
	public int getPrimitiveType()
	{
		return Datatype2Keys.TYPE_EDMSINGLE;
	}
}
