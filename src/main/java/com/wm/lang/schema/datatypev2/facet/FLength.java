/*
 * Stores the length facet as a decimal and passes a value only when its size equals it exactly.
 * The decimal and a fixed flag are saved and restored through Values and IData under
 * FACET_LENGTH_CVALUE and "facetFixed".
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
 *         This class presents the 'length' facet.
 *         
 */
											   
public class FLength extends Facet {
	
	VDecimal _cValue = null;
	boolean _isFixed = false;
	
	public void setFacetValue(String facetRep, int pType)
	{
		try {
			// pType plays no part: the text is parsed with type code 4 and cast to VDecimal, and
			// on a parse error the previous value stays.
			_cValue = (VDecimal)CanonicalValue.createCanonicalValue(4, facetRep);
		} catch (NSException nse) {
			// no opt...do we need to pass info up?
		}	
	}
	
	public boolean validate(String lexicalRep, CanonicalValue cValue)
	{
		boolean valid = false;
		int length = -1;
		
		if(cValue==null)
			return false;
		
		// A size of -1 never passes, and nor does any value while no facet is set. With a facet of
		// 5, a size of 5 passes and a size of 4 fails.
		length = cValue.size();
		if(_cValue!=null)
			if(length != -1 && _cValue.getIntValue() == length)	
				valid=true;			
		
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
	

	public static final String FACET_LENGTH_CVALUE = "FLenCValue";
	
    public void setValues(Values value)
    {
    	_isFixed = value.getBoolean("facetFixed");
		Values temp = (Values) value.get(FACET_LENGTH_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setValues(temp);
			_cValue = vd;
		}
    }
 
    public Values getValues()
    {
    	Object[][] pairs = 
    		{{FACET_LENGTH_CVALUE, _cValue.getValues()},
    		 {"facetFixed", _isFixed ? "true" : "false"}};
    		    		 
   		return new Values(pairs);
   			
    }

    public void setIData(IData value)
    {
		IDataCursor ic = value.getCursor();
		
		
		if(ic.first("facetFixed"))
			_isFixed = IDataUtil.getBoolean(ic);
		else
			_isFixed = false;
		
		IData temp = (IData)IDataUtil.get(ic, FACET_LENGTH_CVALUE);
		// The cursor is destroyed as soon as both keys are read; the decimal is then built from
		// the fetched IData alone.
		ic.destroy();
		
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setFromData(temp);
			_cValue = vd;			
		}		
    }
 
    public IData getIData()
    {
    	Object[][] pairs = 
    		{{FACET_LENGTH_CVALUE, _cValue.getAsData()},
    		 {"facetFixed", _isFixed ? "true" : "false"}};
   		return IDataFactory.create(pairs);
		
    }
}
