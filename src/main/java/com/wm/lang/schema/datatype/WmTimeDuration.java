/*
 * Defines a duration datatype whose facets are an enumeration, at most one lower and one upper
 * bound (each inclusive or exclusive), and regex patterns. setFacets parses the bound strings
 * through convertToSeconds, checks that the facets agree with each other, and commits them only
 * when no error was collected. validate then checks a value against the enumeration first, then
 * the bounds, then the patterns, and may stop early when the workspace reports it is completed.
 * The get/set pairs for Values and IData carry the found flags and the bound strings, and the
 * setters recompute the numeric bounds from those strings.
 */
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WmTimeDuration extends Datatype {

    /**
     * Enumeration values kept exactly as given; validate compares against them as strings, not as
     * converted numbers.
     */
    String[]    _enum;

	/**
	 * Numeric bounds from convertToSeconds, used in every range comparison; each is meaningful
	 * only while its matching string field is non-null.
	 */
	double 		_minInclusive;
    double 		_minExclusive;
    double 		_maxInclusive;
    double 		_maxExclusive;
    
    /**
     * Original bound strings. A non-null string is what makes validate apply the bound, and it is
     * what gets serialized and reported.
     */
    String 		_sminInclusive;
    String 		_sminExclusive;
    String 		_smaxInclusive;
    String 		_smaxExclusive;
    
    /**
     * Set once setFacets has run. The serializers report a bound only when this flag and the
     * bound's found flag are both true.
     */
    boolean     _initialized = false;
    boolean     _foundMinI = false;
    boolean     _foundMinE = false;
    boolean     _foundMaxI = false;
    boolean     _foundMaxE = false;

    /**
     * Facet description built on first use and then shared by all instances of this class.
     */
    private static NSRecord _nsRecord = null;
    
    public String[] getEnumeration()
    {
        return _enum;
    }
    
	public double getMaxInclusive()
    {
        return _maxInclusive;
    }

    public double getMaxExclusive()
    {
        return _maxExclusive;
    }

    public double getMinInclusive()
    {
        return _minInclusive;
    }

    public double getMinExclusive()
    {
        return _minExclusive;
    }

    public void setEnumeration(String[] sa)
    {
        _enum = sa;
    }

	public void setMaxInclusive(double maxInclusive)
    {
        _maxInclusive = maxInclusive;
    }

    public void setMaxExclusive(double maxExclusive)
    {
        _maxExclusive = maxExclusive;
    }

    public void setMinInclusive(double minInclusive)	{
        _minInclusive = minInclusive;
    }

    public void setMinExclusive(double minExclusive) {
        _minExclusive = minExclusive;
    }

    /**
     * The first call fills the shared record with six fields; later calls return the same object.
     */
    public NSRecord getFacetsMetadata()	{
        if (_nsRecord == null) {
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

    @Override
    public IData getFacets() {
        Object[][] o = new Object[][] {
	 		{"enumeration", _enum},
	 		{"minInclusive", (_initialized && _foundMinI) ? _sminInclusive : null },
	 		{"minExclusive", (_initialized && _foundMinE) ? _sminExclusive : null },
	 		{"maxInclusive", (_initialized && _foundMaxI) ? _smaxInclusive : null },
	 		{"maxExclusive", (_initialized && _foundMaxE) ? _smaxExclusive : null }
	     };
	     
         IData val = super.getFacets();
         IDataUtil.merge(IDataFactory.create(o), val);
	     
         return val;
    }

	
	/**
	 * Validates all facets together and collects every problem before reporting, so one bad facet
	 * does not hide another. Instance fields change only on success, which makes the update
	 * all-or-nothing.
	 */
	public void setFacets(IData facets, java.util.Locale locale) throws com.wm.lang.ns.NSException
	{
	    List errors = new ArrayList();
		String[] enumvar = null;
		double value = Double.MIN_VALUE;

		// The superclass handles its own facets first, and _initialized is set even when this
		// method later throws.
		super.setFacets(facets, locale);
		_initialized = true;
		
		IDataCursor ic = facets.getCursor();
		String minI = null;
		String minE = null;
		String maxI = null;
		String maxE = null;

		minI = IDataUtil.getString(ic, "minInclusive");
		minE = IDataUtil.getString(ic, "minExclusive");
		maxI = IDataUtil.getString(ic, "maxInclusive");
		maxE = IDataUtil.getString(ic, "maxExclusive");
		
		boolean foundMinI = false;
		boolean foundMinE = false;
		boolean foundMaxI = false;
		boolean foundMaxE = false;
		// Defaults for absent bounds; comparisons read them only when the matching found flag is
		// set.
		double minInclusive = Double.MIN_VALUE;
		double minExclusive = Double.MIN_VALUE;
		double maxInclusive = Double.MAX_VALUE;
		double maxExclusive = Double.MAX_VALUE;

		// An inclusive minimum takes precedence: if minExclusive is also given, it is never parsed
		// and an error is recorded, so the call fails.
		if (minI != null) {
		    foundMinI = true;
		    try {
                minInclusive = convertToSeconds(minI); 
		    }
		    catch (NSException e) { // bad value; don't use it.
		        errors.add(e.toString());
		    }
		    if (minE != null) {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
	        }
		}
		else {
		    try {
			    if (minE != null) {
			        foundMinE = true;
                    minExclusive = convertToSeconds(minE); 			        
				}
        	}
        	catch (NSException e) { // bad value; don't use it.
        		errors.add(e.toString());
        	}
		}
		
		if (maxI != null) {
		    foundMaxI = true;
		    try {
                maxInclusive = convertToSeconds(maxI); 		        
        	}
        	catch (NSException e) { // bad value; don't use it.
        		errors.add(e.toString());
        	}
		    if (maxE != null) {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
	        }
		}
		else {
		    try {
    			if (maxE != null) {
			        foundMaxE = true;
    			    maxExclusive = convertToSeconds(maxE);			    
    			}
    		}
        	catch (NSException e) { // bad value; don't use it.
        		errors.add(e.toString());
        	}
		}
		
		// Compares each found upper bound with each found lower bound. For example, maxExclusive
		// 30 and minInclusive 60 add MAXE_LESS_THAN_MINI. Equal values pass here, even for
		// exclusive pairs.
		if (foundMaxI) {
		    if (foundMinI) {
                if (maxInclusive < minInclusive) {
                    addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
                }
		    }
		    if (foundMinE) {
			    if (maxInclusive < minExclusive) {
                    addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
			    }
		    }
		}	

		if (foundMaxE) {
		    if (foundMinI) {
			    if (maxExclusive < minInclusive) {
                    addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
			    }
		    }
		    if (foundMinE) {
			    if (maxExclusive < minExclusive) {
                    addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
			    }
		    }
		}
		
		// Patterns and enumeration are read while the cursor is still open, before ic.destroy.
		String[] strPatterns = (String[])IDataUtil.get(ic, "pattern");
        enumvar = (String[]) IDataUtil.get(ic, "enumeration");
		Pattern[] patterns = null;
        if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; i++) {
				// Empty pattern strings leave a null slot in the array instead of a compiled
				// pattern.
				if (strPatterns[i].length() > 0) {
		            try {
			            patterns[i] = Pattern.compile( strPatterns[i] );
		            }
		            catch (PatternSyntaxException pse) {
		                addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
		            }
	            }
            }	
        }
		
		// Each enumeration item must convert, fall within the bounds, and match the patterns. For
		// example, with minExclusive 10 and maxInclusive 20, an item worth 10 fails and one worth
		// 20 passes.
		if (enumvar != null) {
			for (int i = 0; i < enumvar.length; i++) {
                String enumerationItem = enumvar[i];  
			    try {
			        value = convertToSeconds(enumerationItem);
			    }
        		catch (NSException e) { // bad value; don't use it.
        		    addError(errors, DatatypeMessageBundle.INVALID_ENUM, enumerationItem);
        		}

			    // Range checks run only when both an upper and a lower bound were found; a single
			    // bound alone does not restrict enumeration items here.
			    if (foundMaxI) {
				    if (foundMinI) {
					    if (value < minInclusive || value > maxInclusive) {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
						}
				    }
				    else if (foundMinE) {
					    if (value <= minExclusive || value > maxInclusive) {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
						}
				    }
			    }
			    else if (foundMaxE) {
				    if (foundMinI) {
					    if (value < minInclusive || value >= maxExclusive) {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
						}
				    }
				    else if (foundMinE) {
					    if (value <= minExclusive || value >= maxExclusive) {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
						}
				    }
			    }
			    if ( !checkEnumPattern(enumerationItem, patterns) ) {
				    addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, enumerationItem);
		        }
				enumvar[i] = enumerationItem;  
            }
		}

		ic.destroy();

        // Commit step: every bound field is overwritten, so bounds missing from this call clear
        // their strings and are no longer enforced.
        if (errors.isEmpty())
        {
	        if (foundMinI) {
			    _minInclusive = minInclusive;
			    _sminInclusive = minI;
		    }
		    else {
			    _sminInclusive = null;
		    }
		    if (foundMinE) {
			    _minExclusive = minExclusive;
			    _sminExclusive = minE;
		    }
		    else {
			    _sminExclusive = null;
		    }
		    if (foundMaxI) {
			    _maxInclusive = maxInclusive;
			    _smaxInclusive = maxI;
		    }
		    else {
			    _smaxInclusive = null;
		    }
		    if (foundMaxE) {
			    _maxExclusive = maxExclusive;
			    _smaxExclusive = maxE;
		    }
		    else {
			    _smaxExclusive = null;
		    }

		    _enum = enumvar;
			// Pattern strings and compiled patterns are replaced together, so checkPattern in
			// validate sees a matching pair.
			_strPatterns = strPatterns;
		    _patterns = patterns;

		    // Found flags are replaced together, so switching from an inclusive to an exclusive
		    // bound clears the old flag. The old value stays in its field but is no longer
		    // reported, and its string is cleared above.
		    _foundMinI = foundMinI;
		    _foundMinE = foundMinE;
		    _foundMaxI = foundMaxI;
		    _foundMaxE = foundMaxE;
        }
        else {
            // Reports all collected errors in one NSException, localized with the given locale; no
            // field of this class has changed at that point.
            throwNSException(errors, locale);
        }
	}


    
	/**
	 * Returns true only if every check passes. Errors are added to the ValidationWorkspace given
	 * as context, and a null context fails without recording an error.
	 */
	public boolean validate(String s, Object context)
	{
	    s = handleWhiteSpace(s, 3);
	    boolean valid = true;
	    
        // A failure in the superclass stops validation before any duration checks run.
        valid = super.validate(s, context);
        if (!valid) {
            return false;
        }
        
        ValidationWorkspace workspace = (ValidationWorkspace) context;
        if (workspace == null) {
            return false;
        }
        
	    double value;
	    try {
	        // The value must convert even when an enumeration is set, so unparsable input always
	        // reports DT-TimeDuration004.
	        value = convertToSeconds(s); 
	    } 
	    catch (NSException e) {
	        valid = false;
            workspace.addError("DT-TimeDuration004",
        		new LocalizedMessage(DatatypeMessageBundle.class,
        		    			     DatatypeMessageBundle.INVALID_VALUE,
        		    			     ""));
	        return valid;
	    }
		
        // When an enumeration exists, it decides the result alone: a string match returns at once,
        // and bounds and patterns are never checked.
        if (_enum != null)
        {
            for (int i = 0; i < _enum.length; i++) {
                if (s.equals(_enum[i])) {
                    return valid;
                }
            }
            valid = false;
	        workspace.addError("DT-TimeDuration001",
				new LocalizedMessage(DatatypeMessageBundle.class,
				     			     DatatypeMessageBundle.NO_MATCH_CHOICE,
				     			     ""));
            return valid;
        }
		
		// Bounds apply by string presence, not by the found flags. With _minInclusive at 60, a
		// value of 59 fails and 60 passes; an exclusive minimum also rejects 60.
		if (_sminInclusive != null) {
		    if (value < _minInclusive) {
                workspace.addError("DT-TimeDuration002",
	        	    new LocalizedMessage(DatatypeMessageBundle.class,
	        		    			     DatatypeMessageBundle.LESS_THAN_MIN,
	        		        			 ""));
	            valid = false;
		    }
		}
		// After each bound check, stop if the workspace says collection is complete; otherwise
		// keep going so later errors are also recorded.
		if (workspace.isCompleted()) {
		    return valid;
		}

		if (_sminExclusive != null) {
		    if (value <= _minExclusive) {
                workspace.addError("DT-TimeDuration002",
            		new LocalizedMessage(DatatypeMessageBundle.class,
            				     		 DatatypeMessageBundle.LESS_THAN_MIN,
            			      			 ""));
	            valid = false;
		    }
		}
		if (workspace.isCompleted()) {
		    return valid;
		}

		if (_smaxInclusive != null) {
		    if (value > _maxInclusive) {
                workspace.addError("DT-TimeDuration003",
            		new LocalizedMessage(DatatypeMessageBundle.class,
            		    				 DatatypeMessageBundle.GREATER_THAN_MAX,
            			      			 ""));
	            valid = false;
		    }
		}
		if (workspace.isCompleted()) {
		    return valid;
		}

		if (_smaxExclusive != null) {
		    if (value >= _maxExclusive) {
                workspace.addError("DT-TimeDuration003",
            		new LocalizedMessage(DatatypeMessageBundle.class,
            				    		 DatatypeMessageBundle.GREATER_THAN_MAX,
            			      			 ""));
	            valid = false;
		    }
		}		
        if (workspace.isCompleted()) {
            return valid;
        }
        // Pattern matching runs last and only when no earlier step returned.
        if (!checkPattern(s, workspace)) {	
            valid = false;
		}
		return valid;
	}

    /**
     * Restores state from Values. An enumeration is replaced only when present, so an absent key
     * keeps the current one.
     */
    public void setValues(Values values)
    {
        super.setValues(values);

        String[] sa = (String[])values.get("enumeration");
        if (sa != null)
            _enum = sa;

	    _foundMinI = values.getBoolean("foundMinI");
	    _foundMinE = values.getBoolean("foundMinE");
	    _foundMaxI = values.getBoolean("foundMaxI");
	    _foundMaxE = values.getBoolean("foundMaxE");
	    _initialized = values.getBoolean("initialized");
	    
        // Each bound string is stored and then converted. If conversion throws, the string is
        // cleared so validate ignores that bound, while the numeric field keeps its previous
        // value.
        try {
            String s = values.getString("minInclusive");
	        _sminInclusive = s;
	        if (s != null) {
	            _minInclusive = convertToSeconds(s);
	        }
        }
        catch (NSException e) {
            _sminInclusive = null;
        }
        
        try {
            String s = values.getString("minExclusive");
	        _sminExclusive = s;
	        if (s != null) {
	            _minExclusive = convertToSeconds(s);
	        }
        }
        catch (NSException e) {
            _sminExclusive = null;
        }

        try {
            String s = values.getString("maxInclusive");
	        _smaxInclusive = s;
	        if (s != null) {
	            _maxInclusive = convertToSeconds(s);
	        }
        }
        catch (NSException e) {
            _smaxInclusive = null;
        }

        try {
            String s = values.getString("maxExclusive");
	        _smaxExclusive = s;
	        if (s != null) {
	            _maxExclusive = convertToSeconds(s);
	        }
        }
        catch (NSException e) {
            _smaxExclusive = null;
        }
    }

    /**
     * Booleans are written as strings for the boolean getters on restore. Bound strings appear
     * only while initialized and flagged, which mirrors getFacets.
     */
    public Values getValues()
    {
        Object[][] o = new Object[][] {
            {"enumeration", _enum},
            {"foundMinI", String.valueOf(_foundMinI) },
            {"foundMinE", String.valueOf(_foundMinE) },
            {"foundMaxI", String.valueOf(_foundMaxI) },
            {"foundMaxE", String.            valueOf(_foundMaxE) },
            {"initialized", String.valueOf(_initialized) },
	 		{"minInclusive", (_initialized && _foundMinI) ? _sminInclusive : null },
	 		{"minExclusive", (_initialized && _foundMinE) ? _sminExclusive : null },
	 		{"maxInclusive", (_initialized && _foundMaxI) ? _smaxInclusive : null },
	 		{"maxExclusive", (_initialized && _foundMaxE) ? _smaxExclusive : null }
        };
        
        // This class's entries are copied over the superclass's Values, so keys shared with the
        // superclass take these values.
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     * IData counterpart of setValues, with the same rules: the enumeration is replaced only if its
     * key exists, and an unconvertible bound string is cleared.
     */
    public void setIData(IData data)
    {
        super.setIData(data);

        IDataCursor idc = data.getCursor();
        if (idc.first("enumeration"))
            _enum = IDataUtil.getStringArray(idc);

	    _foundMinI = IDataUtil.getBoolean(idc, "foundMinI");
	    _foundMinE = IDataUtil.getBoolean(idc, "foundMinE");
	    _foundMaxI = IDataUtil.getBoolean(idc, "foundMaxI");
	    _foundMaxE = IDataUtil.getBoolean(idc, "foundMaxE");
	    _initialized = IDataUtil.getBoolean(idc, "initialized");
 
        String s = null;
	    try {
            s = IDataUtil.getString(idc, "minInclusive");
            _sminInclusive = s;
            if (s != null) {
                _minInclusive = convertToSeconds(s);
            }
	    }
	    catch (NSException e) {
		    _sminInclusive = null;
	    }
        
	    try {
            s = IDataUtil.getString(idc, "minExclusive");
            _sminExclusive = s;
            if (s != null) {
                _minExclusive = convertToSeconds(s);
            }
	    }
	    catch (NSException e) {
		    _sminExclusive = null;
	    }

	    try {
            s = IDataUtil.getString(idc, "maxInclusive");
            _smaxInclusive = s;
            if (s != null) {
                _maxInclusive = convertToSeconds(s);
            }
	    }
	    catch (NSException e) {
		    _smaxInclusive = null;
	    }

	    try {
            s = IDataUtil.getString(idc, "maxExclusive");
            _smaxExclusive = s;
            if (s != null) {
                _maxExclusive = convertToSeconds(s);
            }
	    }
	    catch (NSException e) {
		    _smaxExclusive = null;
	    }

	    // The cursor is released only after all reads; an exception other than NSException would
	    // skip this call.
	    idc.destroy();
    }

    public IData getIData()
    {
        Object[][] o = new Object[][] {
            {"enumeration", _enum},
            {"foundMinI", String.valueOf(_foundMinI) },
            {"foundMinE", String.valueOf(_foundMinE) },
            {"foundMaxI", String.valueOf(_foundMaxI) },
            {"foundMaxE", String.valueOf(_foundMaxE) },
            {"initialized", String.valueOf(_initialized) },
	 		{"minInclusive", (_initialized && _foundMinI) ? _sminInclusive : null },
	 		{"minExclusive", (_initialized && _foundMinE) ? _sminExclusive : null },
	 		{"maxInclusive", (_initialized && _foundMaxI) ? _smaxInclusive : null },
	 		{"maxExclusive", (_initialized && _foundMaxE) ? _smaxExclusive : null }
        };

	    // The superclass IData is built first and this class's entries are merged into it.
	    IData data = super.getIData();
		IDataUtil.merge(IDataFactory.create(o), data);

		return data;
    }

    public Values getView()
    {
        Object[][] o = new Object[][] {
            {"enumeration", _enum},
            {"foundMinI", String.valueOf(_foundMinI) },
            {"foundMinE", String.valueOf(_foundMinE) },
            {"foundMaxI", String.valueOf(_foundMaxI) },
            {"foundMaxE", String.valueOf(_foundMaxE) },
            {"initialized", String.valueOf(_initialized) },
	 		{"minInclusive", (_initialized && _foundMinI) ? _sminInclusive : null },
	 		{"minExclusive", (_initialized && _foundMinE) ? _sminExclusive : null },
	 		{"maxInclusive", (_initialized && _foundMaxI) ? _smaxInclusive : null },
	 		{"maxExclusive", (_initialized && _foundMaxE) ? _smaxExclusive : null }
        };

        // Same entries as getValues, layered onto the superclass view.
        return super.getView().copyFrom(new Values(o));
    }

    /**
     * Converts each string in order; null input gives null. An entry that fails conversion is
     * skipped and keeps the array default of 0.0, so the output length always equals the input
     * length.
     */
    static final double[] convertToSecondsArray(String[] isoArray)
    {
        if (isoArray == null) {
            return null;
        }

        double[] seca = new double[isoArray.length];

        for (int index = 0; index < isoArray.length; index ++) {
            try {
                seca[index] = convertToSeconds(isoArray[index]);
            }
            catch (NSException e) { // ignore the bad one
            }
        }

        return seca;
    }
    
    
    /**
     * Two strings are equal when their converted values are numerically equal, so different
     * spellings of the same amount compare equal. A null argument or a failed conversion gives
     * false.
     */
    public boolean equals ( String s1, String s2 )
    {
        if ( s1 != null && s2 != null )
        {
            try
            {
                double b1 = convertToSeconds(s1);
                double b2 = convertToSeconds(s2);
                if ( b1 !=  b2 )
                {
                    return false;
                }
                else
                {
                    return true;
                }
                        
            }
            catch ( NSException e )
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
}
