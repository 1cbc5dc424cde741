package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.util.Values;

/**
 * The 'maxLength' facet: the greatest length (characters, octets or list items) a value may
 * have.
 */
public class FMaxLength extends Facet
{
	public static final String FACET_MAX_LENGTH_CVALUE = "FMaxLenCValue";

	VDecimal _cValue = null;
	boolean _isFixed = false;

	/**
	 * Parses the facet value as a decimal, whatever the primitive type; an invalid value leaves
	 * the facet unchanged.
	 */
	public void setFacetValue(String facetRep, int pType)
	{
		try {
			// The length is always parsed as a decimal. Invalid text keeps the earlier value
			// rather than clearing it.
			_cValue = (VDecimal) CanonicalValue.createCanonicalValue(TYPE_DECIMAL, facetRep);
		}
		catch (NSException nse) {
			// the facet keeps its value
		}
	}

	/**
	 * True when the value is at most as long as the facet value; a value without a length fails.
	 */
	public boolean validate(String lexicalRep, CanonicalValue cValue)
	{
		if (cValue == null || _cValue == null)
			return false;
		int length = cValue.size();
		// A size of -1 means the value has no length, and it fails.
		return length != -1 && length <= _cValue.getIntValue();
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
		// The fixed flag is always overwritten. The length is replaced only when a saved one is
		// present.
		_isFixed = value.getBoolean(FACET_FIXED);
		Values temp = (Values) value.get(FACET_MAX_LENGTH_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setValues(temp);
			_cValue = vd;
		}
	}

	public Values getValues()
	{
		// The decimal is stored in its own saved form, which setValues reads back.
		Object[][] pairs = {
			{FACET_MAX_LENGTH_CVALUE, _cValue != null ? _cValue.getValues() : null},
			{FACET_FIXED, _isFixed ? "true" : "false"}
		};
		return new Values(pairs);
	}

	public void setIData(IData value)
	{
		IDataCursor ic = value.getCursor();
		// A missing fixed key gives false.
		_isFixed = ic.first(FACET_FIXED) && IDataUtil.getBoolean(ic);
		IData temp = (IData) IDataUtil.get(ic, FACET_MAX_LENGTH_CVALUE);
		ic.destroy();
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setFromData(temp);
			_cValue = vd;
		}
	}
}
