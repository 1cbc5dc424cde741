package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.math.BigInteger;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Represents wm:integer datatype.
 */
public class WmInteger extends Datatype { 

	/**
	 * validation error when value does not match an enumerated value
	 */
	private static final String ERR001 = "DT-INTEGER001";
	
	/**
	 * error message when value does not match an enumerated value
	 */
	private static final String MSG001 = "No matching choice value"; 

	/**
	 * validation error when value does not conform to the data type
	 */
	private static final String ERR002 = "DT-INTEGER002";
	
	/**
	 * error message when value does not conform to the data type
	 */
	private static final String MSG002 = "Value does not conform to datatype "; 

	/**
	 * validation error when value is less than minimum
	 */
	private static final String ERR003 = "DT-INTEGER003";
	
	/**
	 * error message when value is less than minimum
	 */
	private static final String MSG003 = "Value is less than minimum"; 

	/**
	 * validation error when value is greater than maximum
	 */
	private static final String ERR004 = "DT-INTEGER004";
	
	/**
	 * error message when value is greater than maximum
	 */
	private static final String MSG004 = "Value is greater than maximum"; 

	
	/**
	 * an array of valid values for the data type
	 */
	BigInteger[] _enum;
	
	/**
	 * maximum value supported for the data type
	 */
	BigInteger _maxInclusive;
	
	/**
	 * maximum value supported for the data type
	 */
	BigInteger _maxExclusive;

	/**
	 * minimum value supported for the data type
	 */
	BigInteger _minInclusive;
	
	/**
	 * minimum value supported for the data type
	 */
	BigInteger _minExclusive;

	/**
	 * These flags are set during setFacets when a bound key is present, even if its value fails to
	 * parse. No code shown here reads them or resets them.
	 */
	boolean _foundMinI = false;
	boolean _foundMinE = false;
	boolean _foundMaxI = false;
	boolean _foundMaxE = false;


	
	/**
	 * method to get the enumerated values
	 */
	public BigInteger[] getEnumeration() {
		return _enum;
	}
	
	/**
	 * method to get the maximum value supported for the data type
	 */
	public BigInteger getMaxInclusive() {
		return _maxInclusive;
	}
	/**
     * method to get the maximum value supported for the data type
     */
	public BigInteger getMaxExclusive() {
		return _maxExclusive;
	}
	

	/**
	 * method to get the minimum value supported for the data type
	 */
	public BigInteger getMinInclusive() {
		return _minInclusive;
	}
	/**
     * method to get the minimum value supported for the data type
     */
    public BigInteger getMinExclusive() {
        return _minExclusive;
    }
	

	/**
	 * method to set the enumerated values
	 * @param sa list of enumerated values
	 */
	public void setEnumeration(BigInteger sa[]) {
		_enum = sa;
	}
	
	/**
	 * method to set the maximum value supported for the data type
	 */
	public void setMaxInclusive(BigInteger maxInclusive) {
		_maxInclusive = maxInclusive;
	}

	/**
	 * method to set the maximum value supported for the data type
	 */
	public void setMaxExclusive(BigInteger maxExclusive) {
		_maxExclusive = maxExclusive;
	}


	/**
	 * method to set the minimum value supported for the data type
	 */
	public void setMinInclusive(BigInteger minInclusive) {
		_minInclusive = minInclusive;
	}
	
	/**
     * method to set the minimum value supported for the data type
     */
    public void setMinExclusive(BigInteger minExclusive) {
        _minExclusive = minExclusive;
    }


	private static NSRecord _nsRecord = null;
	/**
	 * returns a record describing the facet fields of this datatype
	 */
	public NSRecord getFacetsMetadata() {
		// The record is built once and shared by all instances, since the field is static. Fields
		// given 1 as the last NSField argument, enumeration and pattern, are the array-valued
		// facets.
		if (_nsRecord == null) {
			String[] tf = { "true", "false" };
			
			_nsRecord = new NSRecord(null);
            
            NSField nsf = new NSField(null, "enumeration", 1, 1);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minInclusive", 1, 0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minExclusive", 1, 0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxInclusive", 1, 0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxExclusive", 1, 0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "pattern", 1, 1);
            _nsRecord.addField(nsf);
        
		}
		return _nsRecord;
	}

	/**
	 * get the values of the fields for this datatype and write into an IData
	 * @return data
	 */
	public IData getFacets() {
		// The facets built here are merged over those from the superclass.
		Object[][] o = 
        { 
			{"enumeration",convertToStringArray(_enum)},
			{"minInclusive",_minInclusive != null ? _minInclusive.toString() : null},
            {"minExclusive",_minExclusive != null ? _minExclusive.toString() : null},
            {"maxInclusive",_maxInclusive != null ? _maxInclusive.toString() : null},
            {"maxExclusive",_maxExclusive != null ? _maxExclusive.toString() : null},
		};

		// The merge writes these entries into the superclass record, and null bounds are included
		// as nulls.
		IData val = super.getFacets();
		IDataUtil.merge(IDataFactory.create(o), val);
		
		return val;
	}
    
    /**
     * set the facets for the wm:integer datatype using the given Facet values
     * @param facets an IData of facet values
     * @param locale the locale
     * @throws NSException thrown if there are errors in the facet values
     */
    public void setFacets(IData facets, Locale locale) throws NSException {
        // Facets are checked first and stored only if no errors are found: the object's facet
        // fields change only when the whole facet set is consistent, otherwise one NSException
        // carries every collected error.
        int i, len;
        long max = 0L, min = 0L;
        BigInteger minI=null, minE=null, maxI=null, maxE=null;
        Pattern[] patterns = null;
        Vector errors = new Vector();
        
        super.setFacets(facets, locale);
        
        IDataCursor ic = facets.getCursor();
        
        String minIStr = IDataUtil.getString(ic, "minInclusive");
        String minEStr = IDataUtil.getString(ic, "minExclusive");
        String maxIStr = IDataUtil.getString(ic, "maxInclusive");
        String maxEStr = IDataUtil.getString(ic, "maxExclusive");
        
        // When minInclusive is given, minExclusive is never parsed and is only reported as a
        // conflict. The same rule applies to the maximums below.
        if (minIStr != null) {
            _foundMinI = true;
            try {
                minI = new BigInteger(minIStr);
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
            }
            if (minEStr != null)
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
        } else {
            try {
                if (minEStr != null) {
                    _foundMinE = true;
                    minE = new BigInteger(minEStr);
                }
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_E);
            }
        }

        if (maxIStr != null) {
            _foundMaxI = true;
            try {
                maxI = new BigInteger(maxIStr);
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
            }
            if (maxEStr != null)
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
        } else {
            try {
                if (maxEStr != null) {
                    _foundMaxE = true;
                    maxE = new BigInteger(maxEStr);
                }
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
            }
        }
        
        // Only cross pairs are compared, since a min and max of the same kind cannot both be set
        // without an error. Equal values pass, so maxI == minI allows exactly one value.
        if (maxI != null) {
            if (minI != null && maxI.compareTo(minI) < 0)
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
            if (minE != null && maxI.compareTo(minE) < 0)
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
        }
        if (maxE != null) {
            if (minI != null && maxE.compareTo(minI) < 0)
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
            if (minE != null && maxE.compareTo(minE) < 0)
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
        }

        String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        if (strPatterns != null) {
        	patterns = new Pattern[strPatterns.length];
            for (int k=0; k < strPatterns.length; k++) {
            	// An empty pattern string leaves a null slot in the array, and the string array
            	// still keeps it.
            	if (strPatterns[k].length() > 0) {
                    try {
                        patterns[k] = Pattern.compile(strPatterns[k]);
                    } catch (PatternSyntaxException pse) {
                    	addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[k]);
                    }
            	}
            }
        }

        String[] ss = (String[])IDataUtil.get(ic, "enumeration");
        
        // The cursor is released once every facet has been read. The enumeration check below uses
        // only local values.
        ic.destroy();

        if (ss != null) {
            len = ss.length;
            for (i=0; i<len; i++) {
                String s = ss[i];
                try {
                    BigInteger bd = new BigInteger(s);
                    // An enumeration value must fit the new bounds and patterns, or it could never
                    // pass validate. Example: with minInclusive 10, the enumeration entry "5" is
                    // rejected.
                    if ((minI != null && bd.compareTo(minI) < 0) ||
                        (minE != null && bd.compareTo(minE) < 0) ||
                        (maxI != null && bd.compareTo(maxI) > 0) ||
                        (maxE != null && bd.compareTo(maxE) > 0) ||
                        !checkEnumPattern(s, patterns))
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM, s);
                } catch (NumberFormatException e) {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM, s);
                }		    
            }
        }
        
        if (errors.size() == 0) {
            // A null enumeration clears any earlier one, and the same holds for each bound. The
            // enumeration is built only from strings that all parsed in the loop above.
            _enum = convertToBiArray(ss);
            _minInclusive=minI;
            _maxInclusive=maxI;
            _minExclusive = minE;
            _maxExclusive = maxE;
            _strPatterns = strPatterns;
            _patterns = patterns;
        } else {
            throwNSException(errors, locale);
        }
    }
	
	/**
	 * validate the value passed in as Object; calling a chain of validation methods in this order:
	 * validate against built-in enumeration, if no enumeration exists, 
	 * validate against minimum, maximum and patterns
	 * @param s String to be validated
	 * @param context ValidationWorkspace
	 * @return true if valid, false otherwise
	 */
	public boolean validate(String s, Object context) {
		boolean ret = true;

		// Whitespace is handled before any check, so the enumeration match, the parse and the
		// patterns all see the same string.
		s = handleWhiteSpace(s, 3);

		boolean valid = true;
		valid = super.validate(s, context);
		if (!valid) return false;
		
		ValidationWorkspace workspace = (ValidationWorkspace) context;
		if (workspace == null) return false;

		// checking against enumerated value
		if (_enum != null) { 
			int len = _enum.length;
			int i;
			for (i=0; i<len; i++)
				if (s.equals(_enum[i].toString()))
					return ret;
			// After the loop completes without a match, i always equals len, so this branch is
			// always taken.
			if (i == len) {
				workspace.addError(ERR001,
					new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
				ret = false;
			}
			return ret;
		}
			
		BigInteger bi;
		try {
			bi = new BigInteger(s);
		} catch (NumberFormatException e) {
			workspace.addError(ERR002,
				new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
			ret = false;
			return ret;
		}
		
		// Only the first failed bound is reported, because the checks form an else-if chain. The
		// pattern check runs only when every bound passes.
		if (_minInclusive != null && bi.compareTo(_minInclusive) < 0) {
			workspace.addError(ERR003, 
				new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
			ret = false;
		}
		else if (_minExclusive != null && bi.compareTo(_minExclusive) <= 0) {
			workspace.addError(ERR003, 
				new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
			ret = false;
		}
		else if (_maxInclusive != null && bi.compareTo(_maxInclusive) > 0)
			{
			workspace.addError(ERR004, 
				new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
			ret = false;
		}
		else if (_maxExclusive != null && bi.compareTo(_maxExclusive) >= 0) {
			workspace.addError(ERR004, 
				new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
			ret = false;
		} else if (!checkPattern(s, workspace)) ret = false;
		
		return ret;
	}
	
	/**
	 * set values for enumerated values, maximum and minimum value of this data type
	 * @param values Values 
	 */
	public void setValues(Values values) {
		// Legacy keys enum, maximum and minimum are copied to enumeration, maxInclusive and
		// minInclusive before the superclass reads the values.
		if (values.get("enum") != null || values.get("maximum") != null ||
			values.get("minimum") != null) migrate(values);
			
		super.setValues(values);
		
		String sa[] = (String[]) values.get("enumeration");
		if (sa != null) {
			_enum = convertToBiArray(sa);
		}
		
		String s = values.getString("minInclusive");
		// Unlike setFacets, these values are not checked for consistency. A non-numeric string
		// throws NumberFormatException out of this method.
		if (s != null) _minInclusive = new BigInteger(s);
		s = values.getString("minExclusive");
		if (s != null) _minExclusive = new BigInteger(s);
		
        s = values.getString("maxInclusive");
        if (s != null) _maxInclusive = new BigInteger(s);
        
        s = values.getString("maxExclusive");
        if (s != null) _maxExclusive = new BigInteger(s);
		
	}
	
	/**
	 * get a copy of enumerated values, maximum and minimum value of this data type
	 * @return Values
	 */
	public Values getValues() {
		Object[][] o = 
        { 
			{"enumeration",convertToStringArray(_enum)}, 
			{"minInclusive",_minInclusive != null ? _minInclusive.toString() : null},
			{"minExclusive",_minExclusive != null ? _minExclusive.toString() : null},
            {"maxInclusive",_maxInclusive != null ? _maxInclusive.toString() : null},
            {"maxExclusive",_maxExclusive != null ? _maxExclusive.toString() : null}
		};

		return super.getValues().copyFrom(new Values(o));
	}
	
	/**
	 * set enumerated values, maximum and minimum value of this data type from an IData
	 * @param data an IData structure
	 */
	public void setIData(IData data) {
		IDataCursor idc = data.getCursor();
		// The legacy keys are renamed before the superclass and this class read the data, so later
		// lookups see the new names.
		if (IDataUtil.get(idc, "enum") != null || IDataUtil.get(idc, "maximum") != null ||
			IDataUtil.get(idc, "minimum") != null) migrate(data);

		super.setIData(data);
		
		if (idc.first("enumeration")) {
			_enum = convertToBiArray(IDataUtil.getStringArray(idc));
		}
		
		// A key that is present but not numeric throws NumberFormatException here, and the cursor
		// is not destroyed.
		if (idc.first("minInclusive") && idc.getValue() != null) _minInclusive = new BigInteger(IDataUtil.getString(idc));
		if (idc.first("minExclusive") && idc.getValue() != null) _minExclusive = new BigInteger(IDataUtil.getString(idc));
        
        if (idc.first("maxInclusive") && idc.getValue() != null) _maxInclusive = new BigInteger(IDataUtil.getString(idc));
        if (idc.first("maxExclusive") && idc.getValue() != null) _maxExclusive = new BigInteger(IDataUtil.getString(idc));
		
		idc.destroy();
	}
	
	/**
	 * get an IData of the enumerated values, maximum and minimum value of this data type
	 * @return IData
	 */
	public IData getIData() {
		Object[][] o = 
        { 
			{"enumeration",convertToStringArray(_enum)},
			{"minInclusive",_minInclusive != null ? _minInclusive.toString() : null},
			{"minExclusive",_minExclusive != null ? _minExclusive.toString() : null},
            {"maxInclusive",_maxInclusive != null ? _maxInclusive.toString() : null},
            {"maxExclusive",_maxExclusive != null ? _maxExclusive.toString() : null}
		};
		IData data = super.getIData();
		IDataUtil.merge(IDataFactory.create(o), data);
		return data;
	}
	
	/**
	 * get a view of enumerated values, maximum and minimum value of this data type
	 * @return Values
	 */
	public Values getView() {
		Object[][] o = 
		{ 
			{"enumeration",convertToStringArray(_enum)},
			{"minInclusive",_minInclusive != null ? _minInclusive.toString() : null},
			{"minExclusive",_minExclusive != null ? _minExclusive.toString() : null},
            {"maxInclusive",_maxInclusive != null ? _maxInclusive.toString() : null},
            {"maxExclusive",_maxExclusive != null ? _maxExclusive.toString() : null}
		};
		return super.getView().copyFrom(new Values(o));
	}

	
	/**
	 * convert an array of BigInteger into an array of string
	 * @param biArray array of BigInteger
	 * @return array of string
	 */
	private String[] convertToStringArray(BigInteger[] biArray) {
		// A null array stays null, so no enumeration is kept distinct from an empty one.
		if (biArray == null) return null;
		String[] stringArray = new String[biArray.length];
		for (int index=0; index < stringArray.length; index++)
			stringArray[index] = biArray[index].toString();
		return stringArray;
	}
	
	/**
	 * convert an array of string into an array of BigInteger
	 * @param stringArray array of String
	 * @return array of BigInteger
	 */
	private BigInteger[] convertToBiArray(String[] stringArray) {
		// The result keeps the input's length and order. Entries that cannot be parsed become
		// null, so later callers that call toString on each entry would fail on them.
		if (stringArray == null) return null;
		BigInteger[] biArray = new BigInteger[stringArray.length];
		for (int index=0; index < stringArray.length; index++) 
			try {
				biArray[index] = new BigInteger(stringArray[index]);
			} catch (NumberFormatException e) {
				// unparsable entries are left null
			}
		return biArray;
	}
	

	/**
	 * Old keys map only to their inclusive forms, and a missing old key writes null under the new
	 * name. The old keys stay in the data.
	 */
	private static final void migrate(IData data) {
		IDataCursor idc = data.getCursor();
		
		String[] oldDataArray = (String[])IDataUtil.get(idc, "enum");
		IDataUtil.put(idc, "enumeration", oldDataArray);
		String oldData = IDataUtil.getString(idc, "maximum");
		IDataUtil.put(idc, "maxInclusive", oldData);
		oldData = IDataUtil.getString(idc, "minimum");
		IDataUtil.put(idc, "minInclusive", oldData);
		
		idc.destroy();
	}
	
	/**
     * equals test base on the value.
     * @return true if value equals
     */
    public boolean equals(String s1, String s2) {
        // A null on either side always gives false, even when both are null. A non-numeric string
        // throws NumberFormatException. Values are compared numerically, so "007" equals "7".
        if ((s1==null) || (s2==null))
            return false;
        
        BigInteger b1 = new BigInteger(s1);
        BigInteger b2 = new BigInteger(s2);
        
        if (b1.compareTo(b2) == 0)
            return true;
        else
            return false;
    }
	
}
