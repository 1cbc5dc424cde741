package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Values;

/**
 * The 'minInclusive' facet: the least value allowed. The bound is a value of the datatype's
 * primitive type, saved as its type and lexical form.
 */
public class FMinInclusive extends Facet
{
	CanonicalValue _cValue = null;
	boolean _isFixed = false;

	/**
	 * Parses the bound for the primitive type; an invalid bound leaves the facet unchanged.
	 */
	public void setFacetValue(String facetRep, int pType)
	{
		try {
			// The bound is parsed as the primitive type, so the comparison follows that type's
			// ordering. Invalid text keeps the earlier bound.
			_cValue = CanonicalValue.createCanonicalValue(pType, facetRep);
		}
		catch (NSException nse) {
			// the facet keeps its value
		}
	}

	/**
	 * As setFacetValue(String, int); QName and NOTATION bounds (types 17 and 18) resolve their
	 * prefix at the node.
	 */
	public void setFacetValue(String facetRep, int pType, ElementNode eNode)
	{
		// Only QName and NOTATION use the node. Restored bounds take the two-argument form and are
		// parsed without a node.
		if (pType == TYPE_QNAME || pType == TYPE_NOTATION) {
			try {
				_cValue = CanonicalValue.createCanonicalValue(pType, facetRep, eNode);
			}
			catch (NSException nse) {
				// the facet keeps its value
			}
		}
		else {
			setFacetValue(facetRep, pType);
		}
	}

	/**
	 * True when the value is greater than or equal to the bound. Without a bound every value fails.
	 */
	public boolean validate(String lexicalRep, CanonicalValue cValue)
	{
		// Inclusive: a value equal to the bound passes.
		return _cValue != null && _cValue.lessThanOrEqualTo(cValue);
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
		_isFixed = value.getBoolean(FACET_FIXED);
		int pType = value.getInt(PRIMITIVE_TYPE);
		String lexRep = value.getString(LEXICAL_REP);
		// A type of -1 or a missing text means nothing was saved. The current bound is then kept.
		if (pType != -1 && lexRep != null)
			setFacetValue(lexRep, pType);
	}

	public Values getValues()
	{
		Object[][] pairs = {
			{FACET_FIXED, _isFixed ? "true" : "false"},
			{PRIMITIVE_TYPE, _cValue != null ? Integer.toString(_cValue.getType()) : null},
			{LEXICAL_REP, _cValue != null ? _cValue.toString() : null}
		};
		return new Values(pairs);
	}

	public void setIData(IData value)
	{
		IDataCursor ic = value.getCursor();
		_isFixed = ic.first(FACET_FIXED) && IDataUtil.getBoolean(ic);
		// -1 stands for a missing type.
		int pType = IDataUtil.getInt(ic, PRIMITIVE_TYPE, -1);
		String lexRep = IDataUtil.getString(ic, LEXICAL_REP);
		ic.destroy();
		if (pType != -1 && lexRep != null)
			setFacetValue(lexRep, pType);
	}
}
