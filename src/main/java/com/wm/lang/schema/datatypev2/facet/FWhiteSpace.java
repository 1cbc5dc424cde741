package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.util.Values;

/**
 * The 'whiteSpace' facet: how whitespace of a value is normalized before it is checked, kept as a
 * number: 1 collapse, 2 replace, 3 preserve (WS_COLLAPSE, WS_REPLACE, WS_PRESERVE). A smaller
 * number is more restrictive.
 */
public class FWhiteSpace extends Facet
{
	public static final String FACET_WHITE_SPACE_CVALUE = "FacetWSCValue";

	VDecimal _cValue = null;
	boolean _isFixed = false;

	/**
	 * Takes the number (1, 2 or 3) or the name (collapse, replace, preserve); anything else
	 * leaves the facet unchanged.
	 */
	public void setFacetValue(String facetRep, int pType)
	{
		String rep = facetRep;
		// Names are mapped to their numbers first, so both spellings go through the same parse and
		// range check.
		if ("collapse".equals(facetRep))
			rep = Integer.toString(WS_COLLAPSE);
		else if ("replace".equals(facetRep))
			rep = Integer.toString(WS_REPLACE);
		else if ("preserve".equals(facetRep))
			rep = Integer.toString(WS_PRESERVE);
		try {
			VDecimal value = (VDecimal) CanonicalValue.createCanonicalValue(TYPE_DECIMAL, rep);
			int ws = value.getIntValue();
			// A number outside the three codes, such as 4, is ignored and the facet keeps its
			// value.
			if (ws == WS_COLLAPSE || ws == WS_REPLACE || ws == WS_PRESERVE)
				_cValue = value;
		}
		catch (NSException nse) {
			// the facet keeps its value
		}
	}

	public CanonicalValue getValue()
	{
		return _cValue;
	}

	public void setFixed(boolean fix)
	{
		_isFixed = fix;
	}

	public boolean isFixed()
	{
		return _isFixed;
	}

	public void setValues(Values value)
	{
		// A restored value is taken as saved, without the range check of setFacetValue. The fixed
		// flag is always overwritten.
		_isFixed = value.getBoolean(FACET_FIXED);
		Values temp = (Values) value.get(FACET_WHITE_SPACE_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setValues(temp);
			_cValue = vd;
		}
	}

	public Values getValues()
	{
		Object[][] pairs = {
			{FACET_WHITE_SPACE_CVALUE, _cValue != null ? _cValue.getValues() : null},
			{FACET_FIXED, _isFixed ? "true" : "false"}
		};
		return new Values(pairs);
	}

	public void setIData(IData value)
	{
		IDataCursor ic = value.getCursor();
		// A missing fixed key gives false. The code is replaced only when a saved one is present.
		_isFixed = ic.first(FACET_FIXED) && IDataUtil.getBoolean(ic);
		IData temp = (IData) IDataUtil.get(ic, FACET_WHITE_SPACE_CVALUE);
		ic.destroy();
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setFromData(temp);
			_cValue = vd;
		}
	}
}
