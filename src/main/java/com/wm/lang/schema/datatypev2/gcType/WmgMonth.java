package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * The gMonth datatype: --mm with an optional timezone. The facets are those of CalendarType.
 */
public class WmgMonth extends CalendarType
{
	/**
	 * True when both texts are valid and stand for the same point or duration.
	 */
	public boolean equals(String data1, String data2)
	{
		// Values are compared, not text, under the primitive type this class reports.
		return CanonicalValue.equalValues(getPrimitiveType(), data1, data2);
	}

	/**
	 * equals passes this code on, so overriding it changes how two gMonths are compared.
	 */
	public int getPrimitiveType()
	{
		return Datatype2Keys.TYPE_GMONTH;
	}
}
