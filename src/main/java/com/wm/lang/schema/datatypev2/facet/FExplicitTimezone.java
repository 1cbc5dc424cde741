/*
 * Stores the explicitTimezone facet as a decimal and checks whether a calendar value's timezone
 * presence agrees with it. setFacetValue parses the facet text and validate compares it with each
 * value. The Values and IData methods save and restore the decimal under FACET_TZ_CVALUE, along
 * with a fixed flag under "facetFixed".
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.util.Values;

/**
 *         This class presents the 'explicitTimezone' facet.
 *         
 */
											   
public class FExplicitTimezone extends Facet {
	
	VDecimal _cValue = null;
	boolean _isFixed = false;
	
	public void setFacetValue(String facetRep, int pType)
	{
		try {
			// The type code 4 is used whatever pType is, and the result is cast to VDecimal; a
			// parse failure is rethrown as IllegalArgumentException carrying the facet text.
			_cValue = (VDecimal)CanonicalValue.createCanonicalValue(4, facetRep);
		} catch (NSException nse) {
			// pass the parse error up to the caller
			throw new IllegalArgumentException("Invalid explicitTimezone facet value: " + facetRep, nse);
		}	
	}
	
	public boolean validate(String lexicalRep, CanonicalValue cValue)
	{
		boolean valid = false;
		CalendarValue cal = (CalendarValue)cValue; 
		boolean tzExplicit = cal.isExplicitTZ();
		
		valid = true;
		// Only the facet values 1 and 2 can reject. With 2, a value that has an explicit timezone
		// fails; with 1, a value without one fails; any other number accepts both.
		if ((tzExplicit && _cValue.getIntValue() == 2) || (!tzExplicit && _cValue.getIntValue() == 1)){
			valid = false;
		}

		return valid;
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
	
	public static final String FACET_TZ_CVALUE = "FacetTZCValue";
	
    public void setValues(Values value)
    {
    	_isFixed = value.getBoolean("facetFixed");
		Values temp = (Values) value.get(FACET_TZ_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setValues(temp);
			_cValue = vd;
		}
    }
 
    public Values getValues()
    {
    	Object[][] pairs = 
    		{{FACET_TZ_CVALUE, _cValue.getValues()},
    		 {"facetFixed", _isFixed ? "true" : "false"}};
    		    		 
   		return new Values(pairs);
    }

    public void setIData(IData value)
    {
		IDataCursor ic = value.getCursor();
		
		// A missing facetFixed key resets the flag to false, while a missing value key leaves
		// _cValue as it was.
		if(ic.first("facetFixed"))
			_isFixed = IDataUtil.getBoolean(ic);
		else
			_isFixed = false;
		IData temp = (IData)IDataUtil.get(ic, FACET_TZ_CVALUE);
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
    		{{FACET_TZ_CVALUE, _cValue.getAsData()},
    		 {"facetFixed", _isFixed ? "true" : "false"}};
   		return IDataFactory.create(pairs);
    }
}
