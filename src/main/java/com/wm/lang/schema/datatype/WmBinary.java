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

/**
 * Binary datatype holding enumeration, encoding and length facets, where -1 in any int facet means
 * the facet is not set. Lengths here are counted as twice the number of characters in the value.
 */
public class WmBinary extends Datatype
{
	/** encoding faceet specifies how the binary data is represented */
	public static final int HEX_ENCODING = 0;
    public static final int BASE64_ENCODING = 1;
	public static final String HEX = "Hex";
	public static final String BASE64 = "Base64";
	
    /** Enum - enumeration values for binary types */
    String[] _enum;
    
    /** encoding - how the binary data is represented, has two possible values - 
	base64 and hex */
    int _encoding;
    
    /** length - fixed length, -1 if not set */
    int _length;
    
	/** minLength, maxLength - minimum and maximum length, -1 if not set */
    int _minLength = -1;
    int _maxLength = -1;
    
	/**
	 * Shared by all instances and built lazily without locking, so two threads can each build a
	 * record on first use; both records hold the same fields.
	 */
	private static NSRecord _nsRecord = null;
	
	public WmBinary()
	{
		// Length and encoding start unset (-1), the same as the min and max length initializers.
		_length = -1;
        _encoding = -1;
	}
	
    /**
     * Returns null when the encoding is unset or holds any value other than the two constants.
     */
    public String getEncodingString()
    {
        if(_encoding == HEX_ENCODING)
            return HEX;
        else if(_encoding == BASE64_ENCODING)
            return BASE64;
        else
            return null;
    }
    
    public int getEncoding()
    {
        return _encoding;
    }
    
    public int getLength()
    {
        return _length;
    }
    
    public int getMinLength()
    {
        return _minLength;
    }
    
    public int getMaxLength()
    {
        return _maxLength;
    }
    
    public String[] getEnumeration()
    {
        return _enum;
    }
    
    public void setEncoding(int encoding)
    {
        _encoding = encoding;
    }
    public void setLength(int length)
    {
        _length = length;
    }
    public void setMinLength(int lengthmin)
    {
        _minLength = lengthmin;
    }
    public void setMaxLength(int lengthmax)
    {
        _maxLength = lengthmax;
    }
    
    public void setEnumeration(String[] enumeration)
    {
        _enum = enumeration;
    }
    
	/**
	 * Returns metadata describing this datatype for the display of the
	 * details dialog.
	 * @return NSRecord
	 */
	public NSRecord getFacetsMetadata()
	{
		// The record is built once and then reused; fields added here show up for every WmBinary.
		if(_nsRecord == null)
		{
			// create enum fields
			_nsRecord = new NSRecord(null);
			NSField nsf = new NSField(null,
                                        "enumeration",  
                                        1, 
										1);
			_nsRecord.addField(nsf);

			// create encoding field
			nsf = new NSField(null, 
				"encoding", 
                1, 
				0);
			_nsRecord.addField(nsf);
			
			// create length fields
			nsf = new NSField(null, 
				"length", 
                1,
				0);
			_nsRecord.addField(nsf);
			
			// create minLength fields
			nsf = new NSField(null, 
                                "minLength", 
                                1, 
				0);
			_nsRecord.addField(nsf);
			
			// create maxLength fields
			nsf = new NSField(null, 
				"maxLength", 
                1, 
				0);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}
	/**
	 * Returns an IData describing the WmBinary datatype.
	 * @return IData
	 */
	public IData getFacets()
	{
		// Unset int facets (-1) and an unknown encoding become null entries, so the facet view
		// only carries facets that were set.
		Object[][] entries =
		{
            {"enumeration", _enum}, 
            {"encoding", (_encoding == HEX_ENCODING)?HEX: (_encoding == BASE64_ENCODING)?BASE64:null},
            {"length", (_length > -1)?Integer.toString(_length):null},
			{"minLength", (_minLength > -1)?Integer.toString(_minLength):null}, 
            {"maxLength", (_maxLength > -1)?Integer.toString(_maxLength):null},                                    
        };
		IData val = super.getFacets();
		// The entries here are merged into the superclass facets.
		IDataUtil.merge(IDataFactory.create(entries), val);
		return val;
	}
	
	/**
	 * Sets the properties of this WmBinary type from an IData. The IData
	 * contains name-value pairs for fields in the NSRecord describing this
	 * type.
	 * @param args IData containing name-value pairs for the fields in
	 * NSRecord describing this datatype
	 * @exception com.wm.lang.ns.NSException Thrown if NSRecord used to create
	 * the record is invalid.
	 */
	public void setFacets(IData args, Locale locale) throws NSException
	{
		// The superclass facets are applied first, and can throw before any binary facet is
		// checked.
		super.setFacets(args, locale);
        Pattern[] patterns = null;
        // Every facet error is collected here so a single NSException can report all of them
        // together.
        List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
		IDataCursor ic = args.getCursor();
		boolean foundLength = false;
		int length = -1;
		String data = IDataUtil.getString(ic, "length");
		try
		{
			if (data != null)
			{
				length = Integer.parseInt(data);
				// A value of -1 is taken as "not set" and is not an error; only values below -1
				// are rejected.
				if(length > -1) { foundLength = true; }
				else if(length < -1)
				{
				    addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
				}
			}
		}
		catch (NumberFormatException nfe) 
		{
		    addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
		}
		boolean foundMinLength = false;
		int minLength = -1;
		data = IDataUtil.getString(ic, "minLength");
		try
		{
			if(data != null)
			{
				minLength = Integer.parseInt(data);
				// Unlike length and maxLength, minLength rejects every negative value, including
				// -1.
				if(minLength > -1) { foundMinLength = true; }
				else if(minLength < 0)
				{
				    addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
				}
			}
		}
		catch (NumberFormatException nfe) 
		{
		    addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
		}
		int maxLength = -1;
		boolean foundMaxLength = false;
		data = IDataUtil.getString(ic, "maxLength");
		try
		{
			if(data != null)
			{
				maxLength = Integer.parseInt(data);
				if(maxLength > -1) { foundMaxLength = true; }
				else if(maxLength < -1)
				{
				    addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
				}
			}
		}
		catch (NumberFormatException nfe) 
		{
		    addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
		}
		
		// A fixed length cannot be combined with a min or max length.
		if(foundLength && (foundMinLength || foundMaxLength))
		{
			addError(errors, DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR);
		}
		  
		// If minLength is unset (-1), every maxLength of 0 or more passes this check.
		if(foundMaxLength && maxLength < minLength)
		{
            addError(errors, DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN);
		}
		int encoding = -1;
		data = IDataUtil.getString(ic, "encoding");
		if(data != null)
		{
		    // The encoding name is matched without regard to case, so "hex" and "BASE64" are both
		    // accepted.
		    if(data.equalsIgnoreCase(HEX))
                encoding = HEX_ENCODING;
		    else if(data.equalsIgnoreCase(BASE64))
		        encoding = BASE64_ENCODING;
        	else
        	{
        	    addError(errors, DatatypeMessageBundle.HEX_OR_BASE);
        	}
		}
        
        // Each entry must be a non-null String, because s.length() below would throw on a null
        // entry.
        String[] enumeration = (String[]) IDataUtil.get(ic, "enumeration");
		
		if(enumeration != null)
        {
			int len = enumeration.length;
			for(int i=0;i<len;i++)
			{
				String s = enumeration[i];
				// Enumeration values are measured the same way validate measures a value: a
				// 3-character entry counts as length 6.
				int enumlength = (s.length()) * 2;
				// When a fixed length is set, only the fixed-length check applies; min and max are
				// checked only otherwise.
				if(length > -1)
				{
					if(enumlength != length)
                        addError(errors, DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH, s);
				}
				else
				{
					// With minLength unset (-1), no entry can be shorter, so this check only fires
					// when a minimum is set.
					if(enumlength < minLength)
                    {
					    addError(errors, DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH, s);
					}
					if(maxLength > -1 && enumlength > maxLength)
                    {   
                        addError(errors, DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH, s);
                    }
				}
				// patterns is always null in this method, so the entries are checked against a
				// null pattern array.
				if(!checkEnumPattern(s, patterns))
                {
				    addError(errors, DatatypeMessageBundle.ENUM_NOT_MATCH_PATTERN, s);
				}
			}
        }
		// The cursor is released before fields change or the exception is thrown, so neither path
		// leaks it.
		ic.destroy();
        // Fields are assigned only when there are no errors, so a rejected facet set leaves the
        // earlier state untouched.
        if (errors.isEmpty())
        {
		    _length = length;
		    _minLength = minLength;
		    _maxLength = maxLength;	
	        _encoding = encoding;
            _enum = enumeration;
            _patterns = patterns;
        }
        else
        {
            throwNSException(errors, locale);
        }
	}
	
	/**
	 * Validation of a Wm binary value
	 * @param value, called with the binary String
	 * @param context -ValidationWorkspace w/ error list
	 * @return boolean
	 */
	public boolean validate(String value, Object context)
	{	
        // Whitespace is handled before any check, so the enumeration and length checks see the
        // processed value.
        value = handleWhiteSpace(value, 3);
		boolean valid = true;
		valid = super.validate(value, context);
		
		if(!valid) return false;
		
		ValidationWorkspace vs = (ValidationWorkspace)context;
		// A null context makes the value invalid instead of causing a NullPointerException on vs.
		if(vs == null) return false;
		// When an enumeration is set it decides the result by itself; length facets are not
		// checked for such values.
		if(_enum != null)
		{	
			for(int i=0;i<_enum.length;i++)
			{
				if(value.equals(_enum[i])) {
					return valid;
				}
			}
			valid = false;
        	vs.addError("DT-Binary001", new LocalizedMessage(DatatypeMessageBundle.class, 
                    DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
			return valid;
		}

		int length = -1;
		if(value != null)
		{
			// A null value gives length -1, so it fails a fixed length but passes a min or max
			// check only when those are unset.
			length = (value.length())*2;
		}
		if(_length > -1) 
		{
			if(_length != length) {
				valid = false;
	        	vs.addError("DT-Binary004", new LocalizedMessage(DatatypeMessageBundle.class, 
                        DatatypeMessageBundle.NOT_EQUAL_LENGTH, ""));
			}
		} else {
			if(_minLength > -1 && length < _minLength) {
				valid = false;
	        	vs.addError("DT-Binary002", new LocalizedMessage(DatatypeMessageBundle.class, 
                        DatatypeMessageBundle.SHORTER_THAN_LENGTH, ""));
			}
			
			// Stops after the min-length error once the workspace reports it is complete, so the
			// max-length check is skipped.
			if(vs.isCompleted()) return valid;
			
			if (_maxLength > -1 && length > _maxLength) {
				valid = false;
	        	vs.addError("DT-Binary003", new LocalizedMessage(DatatypeMessageBundle.class, 
                        DatatypeMessageBundle.LONGER_THAN_LENGTH, ""));
			}
		}
		
		if(vs.isCompleted()) return valid;
		
		return valid;
	}
	/**
	* Fills in the Values using the properties of this WmBinary
	* @param values The Values object to which the properties for this
	* WmBinary are set
	*/
	public void setValues(Values values)
	{
		super.setValues(values);
		
		_enum = (String[])values.get("enumeration");
		 
		String encodingString = values.getString("encoding");
        
		if (encodingString != null)
		{
            // Unlike setFacets, these names are matched with case, so "hex" becomes unset (-1)
            // here.
            if(encodingString.equals(HEX))
                _encoding = HEX_ENCODING;
            else if(encodingString.equals(BASE64))
                _encoding = BASE64_ENCODING;
            else
			  _encoding = -1;
		} else {
			_encoding = -1;
		}
			
		// A missing int facet comes back as -1, which means unset.
		_length = values.getInt("length", -1);
		_minLength = values.getInt("minLength", -1);
		_maxLength = values.getInt("maxLength", -1);
	}

	/**
	* Returns a Values of WmBinary fields
	* @return values Values object of all fields and their settings
	*/
	public Values getValues()
	{
		Object[][] entries =
		{
            {"enumeration", _enum}, 
            {"encoding", (_encoding == HEX_ENCODING)?HEX: (_encoding == BASE64_ENCODING)?BASE64:null},        	
            {"length", (_length > -1)?Integer.toString(_length):null},	
			{"minLength", (_minLength > -1)?Integer.toString(_minLength):null}, 
            {"maxLength", (_maxLength > -1)?Integer.toString(_maxLength):null},  
        };
		return super.getValues().copyFrom(new Values(entries));
	}

	/**
	* Fills in the IData object with this WmBinary
	* @param values IData object to which the properties for this WmBinary are set
	*/
	public void setIData(IData values)
	{
		super.setIData(values);
		IDataCursor ic = values.getCursor();
		_enum = (String[])IDataUtil.get(ic, "enumeration");
		 
		String encodingString = IDataUtil.getString(ic, "encoding");
		if (encodingString != null)
		{
            // Matched with case, the same as setValues.
            if(encodingString.equals(HEX))
                _encoding = HEX_ENCODING;
            else if(encodingString.equals(BASE64))
                _encoding = BASE64_ENCODING;
            else
			  _encoding = -1;
		} else {
			_encoding = -1;
		}
			
		_length = IDataUtil.getInt(ic, "length", -1);
		_minLength = IDataUtil.getInt(ic, "minLength", -1);
		_maxLength = IDataUtil.getInt(ic, "maxLength", -1);
		// The cursor is released only after all fields are read.
		ic.destroy();
	}

	/**
	* Returns an IData of WmBinary fields
	* @return values IData object of all fields and their settings
	*/
	public IData getIData()
	{
		Object[][] entries =
		{
            {"enumeration", _enum}, 
            {"encoding", (_encoding == HEX_ENCODING)?HEX: (_encoding == BASE64_ENCODING)?BASE64:null},
            {"length", (_length > -1)?Integer.toString(_length):null},
			{"minLength", (_minLength > -1)?Integer.toString(_minLength):null}, 
            {"maxLength", (_maxLength > -1)?Integer.toString(_maxLength):null},                        
        };
		IData val = super.getIData();
		IDataUtil.merge(IDataFactory.create(entries), val);
		return val;
	}

	/**
	* Returns a list of properties for this wmBinary for use in the various views
	* @return text	list of settings
	*/
	public Values getView()
	{
		Object[][] entries =
		{
            {"enumeration", _enum}, 
            {"encoding", (_encoding == HEX_ENCODING)?HEX: (_encoding == BASE64_ENCODING)?BASE64:null},  			
            {"length", (_length > -1)?Integer.toString(_length):null},
			{"minLength", (_minLength > -1)?Integer.toString(_minLength):null}, 
            {"maxLength", (_maxLength > -1)?Integer.toString(_maxLength):null}, 
       	};
		return super.getView().copyFrom(new Values(entries));
	}

	/**
	 * Plain string comparison with no decoding, so the same bytes written in different case or
	 * encoding are not equal. Two nulls are also not equal.
	 */
	public boolean equals(String v1, String v2)
	{
		if(v1 == null || v2 == null)
		{
			return false;
		} else if(v1.equals(v2))
		{
			return true;
		}
		return false;
	}
}
