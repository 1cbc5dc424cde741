/*
 * Holds the maxInclusive bound as a canonical value of its primitive type and passes a value that
 * the bound is greater than or equal to. Facet text becomes the bound, with an element node for
 * types 17 and 18. Persistence writes the type code and lexical text along with the "facetFixed"
 * flag, and the setters parse these back into a new canonical value.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Values;

/**
 *         This class presents the 'maxInclusive' facet.
 *         
 */

public class FMaxInclusive extends Facet {

	CanonicalValue _cValue = null;
	boolean _isFixed = false;

	public void setFacetValue(String facetRep, int pType)
	{	
		try {
			// If parsing fails, the exception is dropped and the earlier bound, or null, remains.
			_cValue = CanonicalValue.createCanonicalValue(pType, facetRep);
		} catch (NSException nse) {
			// no opt...do we need to pass info up?
		}	
	}
	
	public void setFacetValue(String facetRep, int pType, ElementNode eNode)
	{
		// types 17 and 18 need the element node to resolve prefixes
		if(pType == 17 || pType == 18)
			try {
				_cValue = CanonicalValue.createCanonicalValue(pType, facetRep, eNode);
			} catch (NSException nse) {
				// no opt...do we need to pass info up?
			}	
		else
			setFacetValue(facetRep, pType);
		
	}
	
	public boolean validate(String lexicalRep, CanonicalValue cValue)
	{
		// Return true if _cValue is greater than or equals cValue
		boolean valid = false;
		// An unset bound rejects every value.
		if(_cValue != null && _cValue.greaterThanOrEqualTo(cValue))
			valid = true;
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

    public void setValues(Values value)
    {
    	_isFixed = value.getBoolean("facetFixed");
    	int pType = value.getInt("primitiveType");
    	String lexRep = value.getString("lexRep");
    	
        // A type of -1 or missing text skips the rebuild and keeps the current bound, which is how
        // an unset bound written by getValues reads back.
        if (pType != -1 && lexRep != null) {
			try {  
				_cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
			}
			catch (NSException nse) {
				// no opt...do we need to pass info up?
			}			
        }
    }
 
    public Values getValues()
    {
		int pType = -1;
		String lexRep = null;
		if (_cValue != null) {
			pType = _cValue.getType();
			lexRep = _cValue.toString();
		}
		Object[][] pairs = 
			{{"facetFixed", _isFixed ? "true" : "false"},
			 {"primitiveType", (pType != -1 ? Integer.toString(pType) : null)},
			 {"lexRep", lexRep}};
			 
    	return new Values(pairs);
	}

    public void setIData(IData value)
    {
		IDataCursor ic = value.getCursor();
		// Without a facetFixed key, the flag resets to false rather than keeping its old value.
		if(ic.first("facetFixed"))
			_isFixed = IDataUtil.getBoolean(ic);
		else
			_isFixed = false;
		int pType = IDataUtil.getInt(ic, "primitiveType", -1);
		String lexRep = (String)IDataUtil.get(ic, "lexRep");
		// Both keys are read before the cursor is destroyed; the bound is parsed afterwards from
		// the local copies.
		ic.destroy();
			
		if (pType != -1 && lexRep != null) {
			try {  
				_cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
			}
			catch (NSException nse) {
				// no opt...do we need to pass info up?
			}			
		}			
    }
 
    public IData getIData()
    {
    	
		int pType = -1;
		String lexRep = null;
		// Type and text are left null for an unset bound.
		if (_cValue != null) {
			pType = _cValue.getType();
			lexRep = _cValue.toString();
		}
    	Object[][] pairs = 
    		{{"facetFixed", _isFixed ? "true" : "false"},
    		 {"primitiveType", (pType != -1 ? Integer.toString(pType) : null)},
    		 {"lexRep", lexRep}};
    		
   		return IDataFactory.create(pairs);

    }
}
