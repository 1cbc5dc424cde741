/*
 * Implements a URI-reference datatype with length, minLength, maxLength, enumeration and pattern
 * facets. setFacets parses and cross-checks the facets, then commits them together or throws a
 * single NSException listing every error. validate normalizes whitespace, runs the inherited
 * checks, and then applies either the enumeration alone or the length limits followed by patterns.
 * It stops early whenever the ValidationWorkspace reports completion. The Values, IData and view
 * methods move the same four facets through string maps.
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
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WmUriReference extends Datatype {

    /**
     * A value of -1 means the facet is not set; this holds for all three length fields.
     */
    int _length = -1;
    int _minLength = -1;
    int _maxLength = -1;
    String[] _enum;
    /**
     * Static, so one metadata record is built on first use and shared by every instance of this
     * class.
     */
    private static NSRecord _nsRecord = null;

    public WmUriReference() {
        super();
    }

    public int getLength() {
        return _length;
    }
    public int getMinLength() {
        return _minLength;
    }

    public int getMaxLength() {
        return _maxLength;
    }

    public String[] getEnumeration() {
        return _enum;
    }

    public void setLength(int length) {
        _length = length;
    }

    public void setMinLength(int minLength) {
        _minLength = minLength;
    }

    public void setMaxLength(int maxLength) {
        _maxLength = maxLength;
    }

    public void setEnumeration(String[] sa) {
        _enum = sa;
    }
       
    public NSRecord getFacetsMetadata() {
        
        if (_nsRecord==null) {
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null,"enumeration",1,1);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,"length",1,0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,"minLength",1,0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,"maxLength",1,0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,"pattern",1,1);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    /**
     * Unset lengths map to null rather than "-1", and the result is merged into the inherited
     * facets.
     */
    public IData getFacets()
    {
        Object[][] o = {
            {"enumeration", _enum },
            {"length",
                (_length>-1)?Integer.toString(_length):null},
            {"minLength",
                (_minLength>-1)?Integer.toString(_minLength):null},
            {"maxLength",
                (_maxLength>-1)?Integer.toString(_maxLength):null},
            
            };
        IData val = super.getFacets();
        IDataUtil.merge(IDataFactory.create(o), val);
        return val;
    }

    /**
     * Parsed values go into locals, and fields are assigned only after every check has passed.
     */
    public void setFacets(IData facets, java.util.Locale locale)
        throws NSException {
        
       List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();

        super.setFacets(facets, locale);
        IDataCursor ic = facets.getCursor();

        boolean foundLength = false;
        int length = -1;

        // "-1" means unset and is accepted silently, anything below -1 is an error, and
        // non-numeric text is an INVALID_LENGTH error.
        String data = IDataUtil.getString(ic, "length");
        try
        {
            if (data != null)
            {
                length = Integer.parseInt(data);
                if (length>-1) {
                    foundLength = true;
                }
                else if (length<-1) {
                    addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
                }
            }
        }
        catch (NumberFormatException e) {
            addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
        }

        boolean foundMinLength = false;
        int minLength = -1;

        data = IDataUtil.getString(ic, "minLength");
        try
        {
            if (data != null)
            {
                minLength = Integer.parseInt(data);
                // Unlike length and maxLength, minLength rejects -1 as well: "-1" gives
                // INVALID_MIN_LENGTH.
                if (minLength>-1) {
                    foundMinLength = true;
                } else if (minLength<0) {
                    addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
                }
            }
        }
        catch (NumberFormatException e) {
            addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
        }

        boolean foundMaxLength = false;
        int maxLength = -1;

        data = IDataUtil.getString(ic, "maxLength");
        try
        {
            if (data != null)
            {
                maxLength = Integer.parseInt(data);
                if (maxLength>-1) {
                    foundMaxLength = true;
                } else if (maxLength<-1) {
                    addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
                }
            }
        }
        catch (NumberFormatException e) {
            addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
        }

        // can't have both length and (min, max)
        if (foundLength && (foundMinLength || foundMaxLength)) {
            addError(errors, DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR);
        }

        // Example: maxLength 3 with minLength 5 fails, while an unset minLength (-1) can never
        // exceed a set maxLength.
        if (foundMaxLength && maxLength < minLength) {
            addError(errors,DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN);
        }
        
        // check if pattern can be compiled
        String[] enumeration = (String[]) IDataUtil.get(ic, "enumeration");
        String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        Pattern[] patterns = null;
        // Blank pattern strings leave a null slot in the compiled array.
        if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
            for (int i=0; i<strPatterns.length; i++) {
                if (strPatterns[i].length() > 0) {
                    try {
                        patterns[i] = Pattern.compile( strPatterns[i] );
                    }
                    catch ( PatternSyntaxException pse ) {
                        addError(errors,DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
                    }
                }
            }
        }

        // check if enumerations match the datatype status
        if (enumeration!=null) 
        {
            int len = enumeration.length;
            for (int i=0; i < len ; i++) {
                String s = enumeration[i];
                int enumlength = s.length();
                // A fixed length must match exactly; otherwise the minLength and maxLength bounds
                // apply, and minLength -1 never rejects anything.
                if (length > -1) {
                    if (enumlength!=length) {
                        addError(errors,DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH, s);
                    }
                }
                else {
                    if (enumlength < minLength) {
                         addError(errors,DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH, s);
                    }
                    if ((maxLength>-1)&&(enumlength > maxLength)) {
                         addError(errors,DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH, s);
                    }
                }
                // checkEnumPattern receives the compiled array, which may be null or contain null
                // slots for blank or uncompilable patterns.
                if (!checkEnumPattern(s, patterns)) {
                    addError(errors,DatatypeMessageBundle.ENUM_NOT_MATCH_PATTERN, s);
                }
            }
        }
        
        ic.destroy();
        
        // When errors exist, the cursor is already destroyed and no field has changed.
        if (errors.isEmpty())
        {
            _length = length;
            _minLength = minLength;
            _maxLength = maxLength;
            _enum = enumeration;
            _strPatterns = strPatterns;
            _patterns = patterns;
        }
        else
        {
            throwNSException(errors, locale);
        }
    }
    
    /**
     * Returns false when the inherited checks fail, when no workspace is supplied, or when any
     * stage records an error.
     */
    public boolean validate(String s, Object context) {
        s = handleWhiteSpace(s,3);
        boolean valid = true;
        valid = super.validate(s, context);
        if (!valid) 
            return false;

        ValidationWorkspace workspace = (ValidationWorkspace) context;
        if (workspace==null) 
            return false;

        // When an enumeration is set, an exact string match decides the result on its own, and the
        // length and pattern checks are skipped.
        if (_enum != null) {
            for (int i=0; i < _enum.length; i++)
                if (s.equals(_enum[i]))
                    return valid;

            valid = false;
            workspace.addError(
                "DT-Uri001",
                 new LocalizedMessage(DatatypeMessageBundle.class,
                     DatatypeMessageBundle.NO_MATCH_CHOICE,""));
            return valid;
        }

        // validate against length, min and max length
        int length = -1;
        // A null value gets length -1, so a set length or minLength rejects it.
        if (s!=null)
            length = s.length();

        // A fixed length overrides the minimum and maximum; for example, length 5 rejects a
        // 4-character value with DT-Uri004.
        if (_length>-1) {
            if (_length!=length) {
                valid = false;
                workspace.addError(
                    "DT-Uri004",
                    new LocalizedMessage(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.NOT_EQUAL_LENGTH,""));
            }
        }
        else {
            if ((_minLength>-1)&&(length < _minLength)) {
              valid = false;
              workspace.addError(
                "DT-Uri002",
                new LocalizedMessage(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.SHORTER_THAN_LENGTH,""));
            }

            // Stops after the minimum check if the workspace is complete, so a maximum error is
            // not also added.
            if (workspace.isCompleted()) {
                return valid;
            }

            if ((_maxLength>-1)&&(length > _maxLength)) {
                valid = false;
                workspace.addError(
                    "DT-Uri003",
                    new LocalizedMessage(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.LONGER_THAN_LENGTH,""));
            }
            
        }
    
        if (workspace.isCompleted()) {
            return valid;
        }      
                
        if (!checkPattern(s, workspace))
            valid = false;

        return valid;
    }

    /**
     * An absent minLength loads as 0, not -1, while length and maxLength default to -1.
     */
    public void setValues(Values values) {
        super.setValues(values);
        _enum = (String[])values.get("enumeration");
        _length = values.getInt("length", -1);
        _minLength = values.getInt("minLength", 0);
        _maxLength = values.getInt("maxLength", -1);
    }

    /**
     * Writes unset lengths as "-1" strings, unlike getFacets, which writes null; getIData and
     * getView do the same.
     */
    public Values getValues() {
        Object[][] o = {
            {"enumeration", _enum },
            {"length", Integer.toString(_length)},
            {"minLength", Integer.toString(_minLength)},
            {"maxLength", Integer.toString(_maxLength)}
        };
        return (super.getValues().copyFrom(new Values(o)));
    }

    public void setIData(IData data) {
        super.setIData(data);
        IDataCursor ic = data.getCursor();
        _enum = (String[])IDataUtil.get(ic, "enumeration");
        _length = IDataUtil.getInt(ic, "length", -1);
        _minLength = IDataUtil.getInt(ic, "minLength", 0);
        _maxLength = IDataUtil.getInt(ic, "maxLength",  -1);
        ic.destroy();
        
    }

    public IData getIData() {
        Object[][] o = {
            {"enumeration", _enum },
            {"length", Integer.toString(_length)},
            {"minLength", Integer.toString(_minLength)},
            {"maxLength", Integer.toString(_maxLength)}
        };
        IData val = super.getIData();
        IDataUtil.merge(IDataFactory.create(o),val);
        return val;


    }

    public Values getView() {
        Object[][] o = {
            {"enumeration", _enum },
            {"length", Integer.toString(_length)},
            {"minLength", Integer.toString(_minLength)},
            {"maxLength", Integer.toString(_maxLength)}
        };
        return (super.getView().copyFrom(new Values(o)));
    }
        
    /**
     * Plain string equality that is false if either side is null, so two nulls are not equal.
     */
    public boolean equals(String s1, String s2) {
        if ((s1!=null)&&(s2!=null))
            return s1.equals(s2);
        return false;
    }
    
}
