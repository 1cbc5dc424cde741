/*
 * Defines an integer datatype constrained by facets: a list of allowed values, lower and upper
 * bounds that are inclusive or exclusive, and regular-expression patterns. setFacets parses the
 * facet strings, cross-checks them, and commits them to the fields only when no error was found.
 * validate then applies the stored facets to a value. The base checks and parsing come first, then
 * either the allowed-value list or the bounds, then the patterns. The getters and setters of
 * Values and IData, and getView, carry the same state, including the found flags and the
 * initialized flag, so it can be saved and restored.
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

public class WmInt extends Datatype
{
    /**
     * Allowed values parsed from the enumeration facet. When this is null, validate goes on to the
     * bound checks; when it is non-null, only membership decides the result.
     */
    int[] _enumeration;
    
    /**
     * Each bound counts only when its matching _found flag is true; otherwise validate ignores the
     * value and serialization writes null for it.
     */
    int _maxInclusive;
    int _maxExclusive;
    int _minInclusive;
    int _minExclusive;

    /**
     * Set to true the first time setFacets runs, even when that call then fails; the bound strings
     * are serialized only once this is true.
     */
    boolean _initialized = false;
    boolean _foundMinI = false;
    boolean _foundMinE = false;
    boolean _foundMaxI = false;
    boolean _foundMaxE = false;
    
    
    public WmInt()
    {
    }
    
    public int[] getEnumeration()
    {
        return _enumeration;
    }
    
    public int getMaxInclusive()
    {
        return _maxInclusive;
    }
    
    public int getMaxExclusive()
    {
        return _maxExclusive;
    }
    
    public int getMinInclusive()
    {
        return _minInclusive;
    }
    
   public int getMinExclusive()
   {
       return _minExclusive;
   }
    
    /**
     * The direct setters change only the value and never its found flag, so a bound set here is
     * neither checked nor reported unless the flag is also true.
     */
    public void setEnumeration(int[] enumeration)
    {
        _enumeration = enumeration;
    }
    
    
    public void setMaxInclusive(int maxInclusive)
    {
        _maxInclusive = maxInclusive;
    }
    
    public void setMaxExclusive(int maxExclusive)
    {
        _maxExclusive = maxExclusive;
    }
    
    public void setMinInclusive(int minInclusive)
    {
        _minInclusive = minInclusive;
    }
    
    public void setMinExclusive(int minExclusive)
    {
        _minExclusive = minExclusive;
    }

    /**
     * Static, so every instance shares one metadata record, built on the first call to
     * getFacetsMetadata.
     */
    private static NSRecord _nsRecord = null;

    /**
     * See Datatype.
     */
    public NSRecord getFacetsMetadata()
    {
        if (_nsRecord == null)
        {
            _nsRecord = new NSRecord(null);
            
            // The fourth argument is 1 for enumeration and pattern, the two facets setFacets reads
            // as string arrays, and 0 for the four bounds, which it reads as single strings.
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
     * See Datatype.
     */
    public IData getFacets()
    {
        // Each bound is written as a decimal string only after setFacets has run and that bound
        // was found; otherwise its entry is null.
        Object[][] pairs =
        {
            {"enumeration", convertToStringArray(_enumeration)},
            {"minInclusive", _initialized && _foundMinI ? Integer.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Integer.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Integer.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Integer.toString(_maxExclusive) : null},
            };
    
        IData data = super.getFacets();
        // These integer facets are merged into the IData built by the superclass, so the result
        // holds the base facets together with these.
        IDataUtil.merge(IDataFactory.create(pairs), data);

        return data;
    }
    
    /**
     * See Datatype.
     */
    public void setFacets(IData facets, Locale locale)
        throws NSException
    {
        // Errors are collected rather than thrown at once, so one call can report every bad facet
        // together.
        List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
        // The superclass handles its own facets first; anything it throws leaves this class's
        // state untouched.
        super.setFacets(facets, locale);

        IDataCursor ic = facets.getCursor();
        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");
        
        // Set before any parsing, so a call that later fails still leaves this flag true.
        _initialized = true;
        
        // The locals start at the int extremes so an unset bound never limits the range checks
        // below.
        int minInclusive = Integer.MIN_VALUE;
        int minExclusive = Integer.MIN_VALUE;
        boolean foundMinI = false;
        boolean foundMinE = false;
        // The inclusive bound takes precedence: when both minimum facets are given, minExclusive
        // is not parsed, foundMinE stays false, and a conflict error is recorded.
        if (minI != null)
        {
            foundMinI = true;
            
            try
            {
                // Integer.valueOf rejects non-numeric text and values outside int range, for
                // example "2147483648", with NumberFormatException.
                minInclusive = Integer.valueOf(minI);
            }
            catch (NumberFormatException e)
            {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
            }
            
            if (minE != null)
            {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
            }
        }
        else
        {
            try
            {
                if (minE != null)
                {
                    // The flag is set before parsing, so it stays true even when the text is bad;
                    // the recorded error still stops the commit.
                    foundMinE = true;
                    minExclusive = Integer.valueOf(minE);
                }
            }
            catch (NumberFormatException e)
            {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_E);
            }
        }
        
        
        
        int maxInclusive = Integer.MAX_VALUE;
        int maxExclusive = Integer.MAX_VALUE;
        boolean foundMaxI = false;
        boolean foundMaxE = false;
        
        if (maxI != null)
        {
            // The same precedence rule as for the minimum: maxInclusive wins, and maxExclusive is
            // then skipped and reported as a conflict.
            foundMaxI = true;
            try
            {
                maxInclusive = Integer.valueOf(maxI);
            }
            catch (NumberFormatException e)
            {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
            }
            
            if (maxE != null)
            {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
            }
        }
        else
        {
            try
            {
                if (maxE != null)
                {
                    foundMaxE = true;
                    maxExclusive = Integer.valueOf(maxE);
                }
            }
            catch (NumberFormatException e)
            {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
            }
        }
        
        // Every bound pair that was found is compared. For example, minInclusive 10 with
        // maxInclusive 5 records MAXI_LESS_THAN_MINI. Equal values are not flagged, so
        // minExclusive 5 with maxExclusive 5 passes this step.
        if (foundMaxI)
        {
            if (foundMinI && maxInclusive < minInclusive)
            {
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
            }
            
            if (foundMinE && maxInclusive < minExclusive)
            {
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
            }
        }
        
        if (foundMaxE)
        {
            if (foundMinI && maxExclusive < minInclusive)
            {
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
            }
            
            if (foundMinE && maxExclusive < minExclusive)
            {
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
            }
        }
        
        Pattern[] patterns = null;
        String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        if (strPatterns != null)
        {
            // The compiled array has the same length as the strings, and each slot lines up with
            // its string by index; empty strings and strings that failed to compile leave null
            // slots.
            patterns = new Pattern[strPatterns.length];
            for (int i=0; i<strPatterns.length; i++)
            {
                //length == 0 => null pattern
                if (strPatterns[i].length() > 0)
                {
                    try
                    {
                        patterns[i] = Pattern.compile(strPatterns[i]);
                    }
                    catch (PatternSyntaxException pse)
                    {
                        // The error carries the pattern text, and its slot stays null.
                        addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
                    }
                }
            }                       
        }

        String strEnumItem;
        int enumerationItem;
        int[] enumeration = null;
        String[] strEnum = (String[]) IDataUtil.get(ic, "enumeration");
        if (strEnum != null)
        {
            enumeration = new int[strEnum.length];
            for (int i=0; i<strEnum.length; i++)
            {
                // Reset for each item, so unparsable text is still range-checked and stored as
                // Integer.MIN_VALUE; its format error still blocks the commit.
                enumerationItem = Integer.MIN_VALUE;
                strEnumItem = strEnum[i];
                
                try
                {
                    enumerationItem = Integer.valueOf(strEnumItem);
                }
                catch (NumberFormatException e)
                {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE, strEnumItem);
                }
    
                // Range checks cover every bound that is set, whether it is paired with a bound
                // on the other side or stands alone.
                if (foundMaxI)
                {
                    if (foundMinI)
                    {
                        // Both bounds are applied together. For example, with minExclusive 0 and
                        // maxInclusive 10, the item "0" is rejected and "10" is accepted.
                        if (enumerationItem < minInclusive || enumerationItem > maxInclusive)
                        {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                        }
                    }
                    else if (foundMinE)
                    {
                        if (enumerationItem <= minExclusive || enumerationItem > maxInclusive)
                        {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                        }
                    }
                    else if (enumerationItem > maxInclusive)
                    {
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                    }
                }
                else if (foundMaxE)
                {
                    if (foundMinI)
                    {
                        if (enumerationItem < minInclusive || enumerationItem >= maxExclusive)
                        {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                        }
                    }
                    else if (foundMinE)
                    {
                        if (enumerationItem <= minExclusive || enumerationItem >= maxExclusive)
                        {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                        }
                    }
                    else if (enumerationItem >= maxExclusive)
                    {
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                    }
                }            
                
                // Covers a lower bound with no upper bound. For example, with minInclusive 5 the
                // item "3" is rejected, and with minExclusive 5 the item "5" is rejected.
                if (!foundMaxI && !foundMaxE
                    && ((foundMinI && enumerationItem < minInclusive)
                        || (foundMinE && enumerationItem <= minExclusive)))
                {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                }
                
                // The item's original text, not its parsed int, is passed for the pattern check.
                if (!checkEnumPattern(strEnumItem, patterns))
                {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, strEnumItem);
                }
                
                // Kept at the same index as its source string, even after an error.
                enumeration[i] = enumerationItem;
            }
        }
        
        // The cursor is released before committing or reporting.
        ic.destroy();
        
        // All or nothing: the fields change only when every facet passed.
        if (errors.isEmpty())
        {
            // A bound value is overwritten only when found, but its flag is always overwritten, so
            // a bound left out of the new facets is switched off while its old number stays in the
            // field.
            if (foundMinI) { _minInclusive = minInclusive; }
            _foundMinI = foundMinI;
    
            if (foundMinE) { _minExclusive = minExclusive; }
            _foundMinE = foundMinE;
            
            if (foundMaxI) { _maxInclusive = maxInclusive; }
            _foundMaxI = foundMaxI;
    
            if (foundMaxE) { _maxExclusive = maxExclusive; }
            _foundMaxE = foundMaxE;
    
            // Replaced even with null, which removes an earlier enumeration when the new facets
            // have none.
            _enumeration = enumeration;
            
            // Both pattern fields are assigned together, so the strings and the compiled forms
            // stay aligned by index.
            _strPatterns = strPatterns;
            _patterns = patterns;
        }
        else
        {
            // Reached only when at least one error was recorded; apart from _initialized, none of
            // this class's fields has changed.
            throwNSException(errors, locale);
        }
    }

    /* (non-Javadoc)
     * @see com.wm.lang.schema.datatype.Datatype#validate(java.lang.String, java.lang.Object)
     */
    public boolean validate(String s, Object context)
    {
        // Whitespace handling runs before both the base checks and parsing, and the resulting
        // string is also the one tested against the patterns.
        s = handleWhiteSpace(s, 3);
        boolean valid = true;
        
        // Check basic facets.
        valid = super.validate(s, context);
        if (!valid) return false;
        
        ValidationWorkspace workspace = (ValidationWorkspace) context;
        // A null context gives false with no error recorded, since there is no workspace to record
        // it in.
        if (workspace == null) return false;
        
        int value;
        try
        {
            value = Integer.valueOf(s);
        }
        catch (NumberFormatException e)
        {
            valid = false;
            // A value that is not an int, or is out of int range, fails here before any facet is
            // checked.
            workspace.addError("DT-Int004", new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.INVALID_VALUE, ""));
            return valid;
        }
        
        // Check enumeration.
        if (_enumeration != null)
        {
            // Linear scan. A match returns true at once, skipping the bound and pattern checks; an
            // empty array rejects every value.
            for (int i=0; i<_enumeration.length; i++)
            {
                if (value == _enumeration[i])
                {
                    return valid;
                }
            }
            
            // Not matched - Failed.
            valid = false;
            workspace.addError("DT-Int001", new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.NO_MATCH_CHOICE, ""));

            return valid;
        }
        
        // minInclusive
        if (_foundMinI && value < _minInclusive)
        {
            workspace.addError("DT-Int002", new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }
        if (workspace.isCompleted()) return valid;

        // minExclusive
        if (_foundMinE && value <= _minExclusive)
        {
            workspace.addError("DT-Int002", new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }
        if (workspace.isCompleted()) return valid;
        
        // maxInclusive
        if (_foundMaxI && value > _maxInclusive)
        {
            workspace.addError("DT-Int003", new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }
        if (workspace.isCompleted()) return valid;

        // maxExclusive
        if (_foundMaxE && value >= _maxExclusive)
        {
            workspace.addError("DT-Int003", new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }
        if (workspace.isCompleted()) return valid;

        // pattern
        if (!checkPattern(s, workspace)) valid = false;
        
        return valid;
    }

    /* (non-Javadoc)
     * @see com.wm.lang.schema.datatype.Datatype#setValues(com.wm.util.Values)
     */
    public void setValues(Values values)
    {
        super.setValues(values);
        
        // The enumeration is replaced only when the key is present; when it is absent, the current
        // array is kept.
        String[] enumStrings = (String[]) values.get("enumeration");
        
        if (enumStrings != null)
        {
            // Entries that do not parse are dropped, so the restored array can be shorter than the
            // stored one.
            _enumeration = convertTointArray(enumStrings);
        }
        
        // The flags are read back from the "true"/"false" strings that getValues writes.
        _foundMinI = values.getBoolean("foundMinI");
        _foundMinE = values.getBoolean("foundMinE");
        _foundMaxI = values.getBoolean("foundMaxI");
        _foundMaxE = values.getBoolean("foundMaxE");
        
        _initialized = values.getBoolean("initialized");
        
        // A missing key keeps the current bound; unparsable text resets it to the open extreme
        // (MIN_VALUE for a minimum, MAX_VALUE for a maximum) and leaves its found flag as read
        // above.
        try
        {
            String s = values.getString("minInclusive");
            if (s != null)
            {
                _minInclusive = Integer.valueOf(s);
            }
        }
        catch (NumberFormatException e)
        {
            _minInclusive = Integer.MIN_VALUE;
        }
        
        try
        {
            String s = values.getString("minExclusive");
            if (s != null)
            {
                _minExclusive = Integer.valueOf(s);
            }
        }
        catch (NumberFormatException e)
        {
            _minExclusive = Integer.MIN_VALUE;
        }

        try
        {
            String s = values.getString("maxInclusive");
            if (s != null)
            {
                _maxInclusive = Integer.valueOf(s);
            }
        }
        catch (NumberFormatException e)
        {
            _maxInclusive = Integer.MAX_VALUE;
        }

        try
        {
            String s = values.getString("maxExclusive");
            if (s != null)
            {
                _maxExclusive = Integer.valueOf(s);
            }
        }
        catch (NumberFormatException e)
        {
            _maxExclusive = Integer.MAX_VALUE;
        }
    }

    /* (non-Javadoc)
     * @see com.wm.lang.schema.datatype.Datatype#getValues()
     */
    public Values getValues()
    {
        // The same layout as getIData and getView. The flags travel as strings, and a bound is
        // null unless it is both initialized and found, which matches what setValues reads back.
        Object[][] pairs =
        {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", String.valueOf(_foundMinI)},
            {"foundMinE", String.valueOf(_foundMinE)},
            {"foundMaxI", String.valueOf(_foundMaxI)},
            {"foundMaxE", String.valueOf(_foundMaxE)},
            {"initialized", String.valueOf(_initialized)},
            {"minInclusive", _initialized && _foundMinI ? Integer.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Integer.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Integer.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Integer.toString(_maxExclusive) : null},
            };
        
        // These entries are copied into the superclass's Values, so the base state travels with
        // them.
        return super.getValues().copyFrom(new Values(pairs));
    }

    /* (non-Javadoc)
     * @see com.wm.lang.schema.datatype.Datatype#setIData(com.wm.data.IData)
     */
    public void setIData(IData data)
    {
        super.setIData(data);
        
        IDataCursor idc = data.getCursor();
        // first positions the cursor on the key, and getStringArray then reads the value at that
        // position.
        if (idc.first("enumeration"))
        {
            _enumeration = convertTointArray(IDataUtil.getStringArray(idc));
        }

        _foundMinI = IDataUtil.getBoolean(idc, "foundMinI");
        _foundMinE = IDataUtil.getBoolean(idc, "foundMinE");
        _foundMaxI = IDataUtil.getBoolean(idc, "foundMaxI");
        _foundMaxE = IDataUtil.getBoolean(idc, "foundMaxE");
        
        _initialized = IDataUtil.getBoolean(idc, "initialized");

        try
        {
            // When the key exists but holds null, Integer.valueOf throws NumberFormatException and
            // the bound falls back to Integer.MIN_VALUE.
            if (idc.first("minInclusive"))
            {
                _minInclusive = Integer.valueOf(IDataUtil.getString(idc));
            }
        }
        catch (NumberFormatException e)
        {
            _minInclusive = Integer.MIN_VALUE;
        }
        
        try
        {
            if (idc.first("minExclusive"))
            {
                _minExclusive = Integer.valueOf(IDataUtil.getString(idc));
            }
        }
        catch (NumberFormatException e)
        {
            _minExclusive = Integer.MIN_VALUE;
        }

        try
        {
            if (idc.first("maxInclusive"))
            {
                _maxInclusive = Integer.valueOf(IDataUtil.getString(idc));
            }
        }
        catch (NumberFormatException e)
        {
            _maxInclusive = Integer.MAX_VALUE;
        }

        try
        {
            if (idc.first("maxExclusive"))
            {
                _maxExclusive = Integer.valueOf(IDataUtil.getString(idc));
            }
        }
        catch (NumberFormatException e)
        {
            _maxExclusive = Integer.MAX_VALUE;
        }
        
        // Released only after all keys are read, because every lookup above moves this one cursor.
        idc.destroy();
    }

    /* (non-Javadoc)
     * @see com.wm.lang.schema.datatype.Datatype#getIData()
     */
    public IData getIData()
    {

        // The same pairs as getValues, so the state written here is what setIData restores.
        Object[][] pairs =
        {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", String.valueOf(_foundMinI)},
            {"foundMinE", String.valueOf(_foundMinE)},
            {"foundMaxI", String.valueOf(_foundMaxI)},
            {"foundMaxE", String.valueOf(_foundMaxE)},
            {"initialized", String.valueOf(_initialized)},
            {"minInclusive", _initialized && _foundMinI ? Integer.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Integer.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Integer.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Integer.toString(_maxExclusive) : null},
            };
    
        IData data = super.getIData();
        IDataUtil.merge(IDataFactory.create(pairs), data);

        return data;
    }

    /* (non-Javadoc)
     * @see com.wm.lang.schema.datatype.Datatype#getView()
     */
    public Values getView()
    {
        // The view carries the same keys as getValues, on top of the superclass's view.
        Object[][] pairs =
        {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", String.valueOf(_foundMinI)},
            {"foundMinE", String.valueOf(_foundMinE)},
            {"foundMaxI", String.valueOf(_foundMaxI)},
            {"foundMaxE", String.valueOf(_foundMaxE)},
            {"initialized", String.valueOf(_initialized)},
            {"minInclusive", _initialized && _foundMinI ? Integer.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Integer.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Integer.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Integer.toString(_maxExclusive) : null},
            };
        
        return super.getView().copyFrom(new Values(pairs));
    }
    
    /**
     * Convert from int array to string array.
     * 
     * @param intArray source int array, could be null.
     * @return in case of intArray is not null, it will be converted into String array.
     */
    String[] convertToStringArray(int[] intArray)
    {
        // A null array passes through as null. Otherwise each int becomes its decimal text, for
        // example {-3, 7} becomes {"-3", "7"}.
        if (intArray == null) return null;        
        String[] stringArray = new String[intArray.length];
        for (int index = 0; index < stringArray.length; index ++)
        {
            stringArray[index] = Integer.toString(intArray[index]);
        }
        
        return stringArray;
    }
    
    /**
     * Entries that fail to parse, including null entries, are skipped, so the result can be
     * shorter: {"1", "x", "3"} becomes {1, 3}. A null array returns null.
     */
    int[] convertTointArray(String[] stringArray)
    {
        if (stringArray == null) return null;
        
        List<Integer> list = new ArrayList<Integer>();
        for (int index = 0; index < stringArray.length; index ++)
        {
            try
            {
                list.add(Integer.valueOf(stringArray[index]));
            }
            catch (NumberFormatException e)
            {
            }
        }

        int[] intArray = new int[list.size()];
        for (int index = 0; index < intArray.length; index ++)
        {
            intArray[index] = list.get(index);
        }
        return intArray;
    }

    
    /**
     * Compares the two strings as ints, so "007" equals "7". A null on either side gives false,
     * and unparsable text throws NumberFormatException.
     */
    public boolean equals(String s1, String s2) 
    {
        if ((s1 == null) || (s2 == null)) return false;

        Integer i1 = Integer.valueOf(s1);
        Integer i2 = Integer.valueOf(s2);
        return i1.equals(i2);            
    }
}
