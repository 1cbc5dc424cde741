package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.util.Values;

/**
 * The 'totalDigits' facet: the greatest number of significant digits of a decimal value.
 */
public class FTotalDigits extends Facet
{
	public static final String FACET_TOTAL_DIGITS_CVALUE = "FacetTDCValue";

	VDecimal _cValue = null;
	boolean _isFixed = false;

	/**
	 * Parses the facet value as a decimal, whatever the primitive type; an invalid value leaves
	 * the facet unchanged.
	 */
	public void setFacetValue(String facetRep, int pType)
	{
		try {
			// The digit count is always parsed as a decimal. Invalid text keeps the earlier value.
			_cValue = (VDecimal) CanonicalValue.createCanonicalValue(TYPE_DECIMAL, facetRep);
		}
		catch (NSException nse) {
			// the facet keeps its value
		}
	}

	/**
	 * True when the value has at most as many digits as the facet value; a value that is not a
	 * decimal fails.
	 */
	public boolean validate(String lexicalRep, CanonicalValue cValue)
	{
		if (cValue == null || _cValue == null)
			return false;
		int digits = cValue.totalDigits();
		// totalDigits() of -1 means the value is not a decimal, and it fails.
		return digits != -1 && digits <= _cValue.getIntValue();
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
		// The fixed flag is always overwritten. The count is replaced only when a saved one is
		// present.
		_isFixed = value.getBoolean(FACET_FIXED);
		Values temp = (Values) value.get(FACET_TOTAL_DIGITS_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setValues(temp);
			_cValue = vd;
		}
	}

	public Values getValues()
	{
		Object[][] pairs = {
			{FACET_TOTAL_DIGITS_CVALUE, _cValue != null ? _cValue.getValues() : null},
			{FACET_FIXED, _isFixed ? "true" : "false"}
		};
		return new Values(pairs);
	}

	public void setIData(IData value)
	{
		IDataCursor ic = value.getCursor();
		// A missing fixed key gives false.
		_isFixed = ic.first(FACET_FIXED) && IDataUtil.getBoolean(ic);
		IData temp = (IData) IDataUtil.get(ic, FACET_TOTAL_DIGITS_CVALUE);
		ic.destroy();
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setFromData(temp);
			_cValue = vd;
		}
	}
}
