package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VList;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 *         This class presents the 'enumeration' facet.
 *         
 */

public class FEnumeration extends Facet {

	/**
	 * Holds a single canonical value or, when _isList is true, a VList; getValues and getIData
	 * rely on that pairing to cast.
	 */
	public CanonicalValue _cValue = null;
	boolean _isList = false;

	public void setFacetValue(String facetRep, int pType)
	{
		try {
			// A value that fails to parse leaves _cValue as it was, which may still be null.
			_cValue = CanonicalValue.createCanonicalValue(pType, facetRep);
		} catch (NSException nse) {
			// no opt...do we need to pass info up?
		}			
	}
	
	public void setFacetValue(String facetRep, int pType, ElementNode eNode, QName qname)
	{
		// types 17 and 18 need the element node and qname to resolve prefixes
		if(pType == 17 || pType == 18)
			try {
				_cValue = CanonicalValue.createCanonicalValue(pType, facetRep, eNode, qname);
			} catch (NSException nse) {
				// no opt...do we need to pass info up?
			}	
		else
			setFacetValue(facetRep, pType);
		
	}
	
	/**
	 * Does nothing for a null value or when isList is false, so a non-list caller must use one of
	 * the other overloads. An item that fails to parse is thrown to the caller.
	 */
	public void setFacetValue(String facetReps, int pType, ElementNode eNode, QName qname, boolean isList) throws NSException
	{
		if(facetReps == null || !isList)
			return;
		
		// The flag is set with the fresh VList, so the two stay paired even when an item fails.
		_cValue = new VList();
		_isList = true;
		_cValue.setCanonicalValue(facetReps, pType, eNode, qname);	
	}
	
	/**
	 * Returns false while no value has been set, for example after a failed parse. Only an exact
	 * match with the stored value passes.
	 */
	public boolean validate(String lexicalRep, CanonicalValue cValue)
	{
		boolean valid = false;
		if(_cValue != null && _cValue.equals(cValue))
			valid = true;
		return valid;
	}
	
	public void setFixed(boolean fix)
	{
		// MUST not be used
	}
	
	public boolean isFixed()
	{
		// MUST always return false
		return false;
	}
	
	public CanonicalValue getValue()
	{
		return _cValue;
	}
	
	
	public static String IS_lIST_TYPE = "isList";
	
    public void setValues(Values value)
    {
    	// The flag is read first, since it decides whether lexRep is parsed as one value or as a
    	// list of itemType entries.
    	_isList = value.getBoolean(IS_lIST_TYPE);

		int pType = value.getInt("primitiveType");
		int itemType = value.getInt("lItemType");
		String lexRep = value.getString("lexRep");
		QName qn = null;
		Values temp = (Values)value.get("enumQName");
		if (temp != null) qn = QName.create(temp);
		
		// With no primitive type (-1) or no lexical text, _cValue is left unchanged.
		if (pType != -1 && lexRep != null) {
			try {  
				if(!_isList) {
					if(qn != null)
						_cValue = CanonicalValue.createCanonicalValue(pType, lexRep, null, qn);
					else
						_cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
				
				}
				else {
					_cValue = new VList();
					if(qn != null)
						_cValue.setCanonicalValue(lexRep, itemType, null, qn);
					else
						_cValue.setCanonicalValue(lexRep, itemType);
				}
			}
			catch (NSException nse) {
				// no opt...do we need to pass info up?
			}			
		}
    }
 
    public Values getValues()
    {
		// -1 marks "no value" and becomes a null entry, which setIData turns back into -1 through
		// its default.
		int pType = -1;
		int itemType = -1;
		String lexRep = null;
		QName qn = null;
		
		if (_cValue != null) {
			pType = _cValue.getType();
			// The cast depends on the _isList invariant; a list value is written with its item
			// type under lItemType.
			if(_isList)
				itemType = ((VList)_cValue).getItemType();
			lexRep = _cValue.toString();
			qn = _cValue.getQName();
		}
		
		Object[][] pairs = 
			{{"primitiveType", (pType != -1 ? Integer.toString(pType) : null)},
			 {"lexRep", lexRep},
			 {IS_lIST_TYPE, _isList ? "true" : "false"},
			 {"enumQName", (qn != null ? qn.getValues() : null)},
			 {"lItemType", (itemType != -1 ? Integer.toString(itemType) : null)}};
			 
		    return new Values(pairs);
    }

    public void setIData(IData value)
    {
		IDataCursor ic = value.getCursor();
		// A missing isList key is read as false, not left at the previous value.
		if(ic.first(IS_lIST_TYPE))
			_isList = IDataUtil.getBoolean(ic);
		else
			_isList = false;
		
		int pType = IDataUtil.getInt(ic, "primitiveType", -1);
		int itemType = IDataUtil.getInt(ic, "lItemType", -1);
		String lexRep = (String)IDataUtil.get(ic, "lexRep");
		QName qn = null;
		IData temp = (IData)IDataUtil.get(ic, "enumQName");
		if (temp != null) qn = QName.create(temp);
		// Mirrors setValues, but reads integers with a -1 default instead of relying on the map.
		if (pType != -1 && lexRep != null) {
			try {  
				if(!_isList) {
					if(qn != null)
						_cValue = CanonicalValue.createCanonicalValue(pType, lexRep, null, qn);
					else
						_cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
				}
				else {
					_cValue = new VList();
					if(qn != null)
						_cValue.setCanonicalValue(lexRep, itemType, null, qn);
					else
						_cValue.setCanonicalValue(lexRep, itemType);
				}
			}
			catch (NSException nse) {
				// no opt...do we need to pass info up?
			}			
		}
		ic.destroy();
    }
 
    public IData getIData()
    {
		int pType = -1;
		int itemType = -1;
		String lexRep = null;
		QName qn = null;
		
		if (_cValue != null) {
			pType = _cValue.getType();
			if(_isList)
				itemType = ((VList)_cValue).getItemType();
			
			lexRep = _cValue.toString();
			qn = _cValue.getQName();
		}
		
		Object[][] pairs = 
			{{"primitiveType", (pType != -1 ? Integer.toString(pType) : null)},
			 {"lexRep", lexRep},
			 {IS_lIST_TYPE, _isList ? "true" : "false"},
			 {"enumQName", (qn != null ? qn.getAsData() : null)},
			 {"lItemType", (itemType != -1 ? Integer.toString(itemType) : null)}};
		    
		return IDataFactory.create(pairs);
    }

}
