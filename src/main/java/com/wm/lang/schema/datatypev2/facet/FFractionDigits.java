/*
 * Stores the fractionDigits facet as a decimal and passes a value whose fractionDigits count is no
 * more than it. The decimal and a fixed flag are saved and restored through Values and IData under
 * FACET_FRACTION_DIGITS_CVALUE and "facetFixed".
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.util.Values;

/**
 *         This class presents the 'fractionDigits' facet.
 *         
 */
											   
public class FFractionDigits extends Facet {
	
	VDecimal _cValue = null;
	boolean _isFixed = false;
	
	public void setFacetValue(String facetRep, int pType)
	{
		try {
			// pType is ignored; the text is always parsed with type code 4, and a parse failure is
			// swallowed, leaving any earlier value in place.
			_cValue = (VDecimal)CanonicalValue.createCanonicalValue(4, facetRep);
		} catch (NSException nse) {
			// no opt...do we need to pass info up?
		}	
	}
	
	public boolean validate(String lexicalRep, CanonicalValue cValue)
	{
		boolean valid = false;
		// No facet value means every input fails. Otherwise, with a facet of 2, a value with 2
		// fraction digits passes and one with 3 fails.
		if(_cValue == null)
			return false;
		if(cValue.fractionDigits() <= _cValue.getIntValue())
			valid = true;
		return valid;
		
	}
	
	public void setFixed(boolean fix)
	{
		_isFixed = fix;
	}
	
	public boolean isFixed()
	{
		return _isFixed;
	}
	
	public CanonicalValue getValue()
	{
		return _cValue;
	}
	

	public static final String FACET_FRACTION_DIGITS_CVALUE = "FacetFDCValue";
	
    public void setValues(Values value)
    {
    	_isFixed = value.getBoolean("facetFixed");
		Values temp = (Values) value.get(FACET_FRACTION_DIGITS_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setValues(temp);
			_cValue = vd;
		}
    }
 
    public Values getValues()
    {
    	Object[][] pairs = 
    		{{FACET_FRACTION_DIGITS_CVALUE, _cValue.getValues()},
    		 {"facetFixed", _isFixed ? "true" : "false"}};
    		    		 
   		return new Values(pairs);
    }

    public void setIData(IData value)
    {
		IDataCursor ic = value.getCursor();
		
		// An absent facetFixed key resets the flag to false; an absent value key keeps the current
		// decimal.
		if(ic.first("facetFixed"))
			_isFixed = IDataUtil.getBoolean(ic);
		else
			_isFixed = false;
		IData temp = (IData)IDataUtil.get(ic, FACET_FRACTION_DIGITS_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setFromData(temp);
			_cValue = vd;
		}
		ic.destroy();
    }
 
    public IData getIData()
    {
    	Object[][] pairs = 
    		{{FACET_FRACTION_DIGITS_CVALUE, _cValue.getAsData()},
    		 {"facetFixed", _isFixed ? "true" : "false"}};
   		return IDataFactory.create(pairs);
			
    }
}
