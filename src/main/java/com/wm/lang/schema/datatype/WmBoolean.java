package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Boolean datatype whose only facet of its own is a list of regex patterns.
 */
public class WmBoolean extends Datatype
{
	/**
	 * Shared lazily built metadata, the same as in WmBinary.
	 */
	private static NSRecord _nsRecord = null;
	
	public WmBoolean()
	{
	}

	/**
	* Returns metadata describing this datatype for the display of the
	* details dialog.
	* @return NSRecord
	*/
	public NSRecord getFacetsMetadata()
	{
		if(_nsRecord == null)
		{
			// create pattern field
			_nsRecord = new NSRecord(null);
			NSField nsf = new NSField(null, 
                        "pattern",  
                        1, 
						1);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}
		
	/**
	* Sets the properties of this WmBoolean type from an IData.
	* @param args IData containing name-value pairs for the fields in
	*            NSRecord describing this datatype
	* @exception com.wm.lang.ns.NSException Thrown if NSRecord used to create
	*            the record is invalid
	*/
	public void setFacets(IData args, Locale locale) throws NSException
	{
		super.setFacets(args, locale);
        Pattern[] patterns = null;
        List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
		IDataCursor ic = args.getCursor();
		String[] strPatterns = (String[])IDataUtil.get(ic,"pattern");	
		// The cursor is released right after the single read it is needed for.
		ic.destroy();	
		if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
			for(int i=0;i<strPatterns.length;i++) {
				// An empty pattern string leaves a null slot in patterns; it is not compiled and
				// not reported as an error.
				if (strPatterns[i].length() > 0) {
                    try
                    {
                        patterns[i] = Pattern.compile(strPatterns[i]);
                    }
                    catch(PatternSyntaxException pse)
                    {   
                        // Bad regexes are collected so that every invalid pattern is reported
                        // together.
                        addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
                    }
				} 
			}			
		}
        // The string and compiled pattern arrays are assigned together, and only when every
        // pattern compiled.
        if(errors.isEmpty())
        {               
            _strPatterns = strPatterns;
            _patterns = patterns;
        }
        else
        {
            throwNSException(errors, locale);
        }
	}
	
	/** 
	 * Validation of a Wm boolean value
	 * @param value, called with the boolean String
	 * @param context -ValidationWorkspace w/ error list
	 * @return boolean
	 */
	public boolean validate(String value, Object context)
	{
		// Whitespace is handled first, so " true " can pass once it is processed.
		value = handleWhiteSpace(value, 3);
		boolean valid = super.validate(value, context);
		if(!valid) return false;
		ValidationWorkspace vs = (ValidationWorkspace)context;
		if(vs == null) return false;
		// Case is ignored, so "TRUE" and "False" are valid along with "0" and "1".
		if( !value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false") && 
			!value.equalsIgnoreCase("0") &&  !value.equalsIgnoreCase("1")) {
			valid=false;
        	vs.addError("DT-Boolean001", new LocalizedMessage(DatatypeMessageBundle.class, 
                    DatatypeMessageBundle.INVALID_VALUE, ""));
		}
		// Once the workspace reports it is complete, the value is not checked against the
		// patterns.
		if(vs.isCompleted()) return valid;
		if(!checkPattern(value, vs)) {
			valid = false;
		}
		
		return valid;
	}
	/**
	 * Compares by logical value, so "true" equals "1" and "FALSE" equals "0". A null or any other
	 * string is never equal to anything.
	 */
	public boolean equals(String v1, String v2)
	{
		if(v1 == null || v2 == null)
		{
			return false;
		} else if(v1.equalsIgnoreCase("true") || v1.equalsIgnoreCase("1"))
		{
			if(v2.equalsIgnoreCase("true") || v2.equalsIgnoreCase("1")) 
			{
				return true;
			}
		} else if(v1.equalsIgnoreCase("false") || v1.equalsIgnoreCase("0"))
		{
			if(v2.equalsIgnoreCase("false") || v2.equalsIgnoreCase("0")) 
			{
				return true;
			}
		}
		return false;
	}
}
