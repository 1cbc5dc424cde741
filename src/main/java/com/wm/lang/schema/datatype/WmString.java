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

import java.util.regex.Pattern;

/**
 * The string Datatype class.  An extension of Datatype.
 */
public class WmString extends Datatype{

    private static final String ERR001 = "DT-STR001";
    private static final String ERR002 = "DT-STR002";
    private static final String ERR003 = "DT-STR003";
    private static final String ERR005 = "DT-STR005";

    /**
     * The enumeration associated with this Datatype.
     */
    String[] _enumeration;

    /**
     * The length value associated with this Datatype.
     */
    int _length;

    /**
     * The minLength value associated with this Datatype.
     */
    int _minLength = -1;

    /**
     * The maxLength value associated with this Datatype.
     */
    int _maxLength = -1;

    /**
     * The white space type associated with this Datatype.
     */
    String _whiteSpace;

    /**
     * Lazily built description of the facet fields.
     */
    private static NSRecord _nsRecord = null;


    /**
     * Default constructor; sets length to -1.
     */
    public WmString()
    {
        // A length of -1 means no fixed length is set; every length check in this class tests for
        // "> -1" before using it.
        _length = -1;
    }


    /**
     * Get enumeration.
     * @return the enumeration, as a String array.
     */
    public String[] getEnumeration()
    {
        return _enumeration;
    }

    /**
     * Set enumeration.
     * @param enumeration	new enumeration 
     */
    public void setEnumeration(String[] enumeration)
    {
        _enumeration = enumeration;
    }

    /**
     * Get minLength.
     * @return the minLength.
     */
    public int getMinLength()
    {
        return _minLength;
    }

    /**
     * Set minLength.
     * @param minLength	new min length 
     */
    public void setMinLength(int minLength)
    {
        _minLength = minLength;
    }

    /**
     * Get maxLength.
     * @return the maxLength.
     */
    public int getMaxLength()
    {
        return _maxLength;
    }


    /**
     * Set maxLength.
     * @param maxLength	new maxLength 
     */
    public void setMaxLength(int maxLength)
    {
        _maxLength = maxLength;
    }


    /**
     * Get white space.
     * @return the white space
     */
    public String getWhiteSpace()
    {
        return _whiteSpace;
    }


    /**
     * Set white space.
     * @param wsType	new white space type
     */
    public void setWhiteSpace(String wsType)
    {
        _whiteSpace = wsType;
    }


    /**
     * For the WmString Datatype the only facets can be
     * <ul>
     * <li> enumeration
     * <li> length
     * <li> minLength
     * <li> maxLength
     * <li> pattern
     * </ul>
     *
     * @return the NSRecord describing the facet fields.
     */
    public NSRecord getFacetsMetadata()
	{
		// The record is static and built on first use, so all WmString instances share one facet
		// description. Note that whiteSpace is not among the fields listed here.
		if ( _nsRecord == null )
		{
			_nsRecord = new NSRecord( null );
			NSField nsf;
			nsf = new NSField( null, "enumeration", 1, 1 );
			_nsRecord.addField( nsf );
			nsf = new NSField( null, "length", 1, 0 );
			_nsRecord.addField( nsf );  
			nsf = new NSField( null, "minLength", 1, 0 );
			_nsRecord.addField( nsf );
			nsf = new NSField( null, "maxLength", 1, 0 );
			_nsRecord.addField( nsf );
			nsf = new NSField( null, "pattern", 1, 1 );
			_nsRecord.addField( nsf );
		}
		return _nsRecord;
	}

    /**
     * Get the IData representation of this Datatype, which provides
     * read only access to the Datatype facets.
     * 
     * @return the IData containing the Datatype facet information.
     */
    public com.wm.data.IData getFacets() 
    {
        Object[][] facetPairs =
            { { "enumeration", _enumeration },
              { "length", _length > -1 ? Integer.toString( _length ) : null },
              { "minLength", _minLength > -1 ? Integer.toString( _minLength ) : null },
              { "maxLength", _maxLength > -1 ? Integer.toString( _maxLength ) : null },
              { "whiteSpace", _whiteSpace } };
		// The facets from the superclass are merged with this class's facets into one IData.
		com.wm.data.IData facetData = super.getFacets();
        com.wm.data.IDataUtil.merge( com.wm.data.IDataFactory.create( facetPairs ),
                                     facetData );
        return facetData;
	}

    /**
     * Set the facets of this Datatype based on the passed IData.  To be
     * considered valid, the following rules apply:
     * <ul>
     * <li> length, if given, must not be lower than -1.
     * </li>
     * <li> minLength, if given, must not be negative.
     * </li>
     * <li> maxLength, if given, must not be lower than -1.
     * </li>
     * <li> length and maxLength are mutually exclusive.
     * </li>
     * <li> length and minLength are mutually exclusive
     * </li>
     * <li> maxLength and minLength cannot have an
     * 		inconsistent range.
     * </li>
     * <li> enumeration values must be equal to length, if present.
     * </li>
     * <li> enumeration values must be no shorter than minLength, if present.
     * </li>
     * <li> enumeration values must be no longer than maxLength, if present.
     * </li>
     * <li> enumeration values must match pattern, if present.
     * </li>
     * <li> pattern, if present, must be a valid regex.
     * </li>
     * </ul>
     * @param facets the IData containing the facet values to set.
     * @param locale the predetermined locale. 
     * @exception NSException if there are validation errors.
     */
    public void setFacets( com.wm.data.IData facets, java.util.Locale locale ) throws NSException
    {
        // Errors are collected rather than thrown one at a time, so a single NSException can
        // report every bad facet together.
        java.util.List<LocalizedMessage> errors = new java.util.ArrayList<LocalizedMessage>();
        super.setFacets( facets, locale );
        com.wm.data.IDataCursor ic = facets.getCursor();

        // The value -1 stands for an absent length. An explicit "-1" is accepted and means unset,
        // while -2 or lower is an error.
        int length = -1;
        boolean foundLength = false;
        String data = IDataUtil.getString( ic, "length" );
        try
        {
            if (data != null)
            {
                length = Integer.parseInt( data );
                if (length > -1)
                    foundLength = true;
                else if (length < -1)
                    addError( errors, DatatypeMessageBundle.INVALID_LENGTH );
            }
        }
        catch (NumberFormatException e)
            { addError(errors, DatatypeMessageBundle.INVALID_LENGTH ); }


        // Unlike length and maxLength, an explicit minLength of "-1" is reported as
        // INVALID_MIN_LENGTH, because only 0 and above are accepted.
        int minLength = -1;
        boolean foundMinLength = false;
        data = IDataUtil.getString( ic, "minLength" );
        try
        {
            if ( data != null )
            {
                minLength = Integer.parseInt( data );
                if (minLength > -1)
                    foundMinLength = true;
                else if (minLength < 0)
                    addError( errors, DatatypeMessageBundle.INVALID_MIN_LENGTH );
            }
        }
        catch ( NumberFormatException e )
            { addError( errors, DatatypeMessageBundle.INVALID_MIN_LENGTH ); }


        // An explicit maxLength of "-1" is accepted and means unset, the same as for length.
        int maxLength = -1;
        boolean foundMaxLength = false;
        data = IDataUtil.getString( ic, "maxLength" );
        try
        {
            if ( data != null )
            {
                maxLength = Integer.parseInt( data );
                if (maxLength > -1)
                    foundMaxLength = true;
                else if (maxLength < -1)
                    addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH );
            }
        }
        catch ( NumberFormatException e )
            { addError( errors, DatatypeMessageBundle.INVALID_MAX_LENGTH ); }

        // length and (maxLength or minLength) are mutually exclusive
        // (but it's OK to have both minLength and maxLength)
        if ( foundLength && (foundMinLength || foundMaxLength) )
            addError( errors, DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR );

        // maxLength >= minLength
        // If there is both min and max length, then max >= min.
        if ( foundMaxLength )
            if (maxLength < minLength)
                addError( errors, DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN );

        // When whiteSpace is not given, the string "none" is stored. validate() does not recognise
        // "none", so no white space handling takes place.
        String whiteSpace = IDataUtil.getString( ic, "whiteSpace" );
        if ( whiteSpace == null )
            whiteSpace = "none";

        String[] enumeration = (String[]) IDataUtil.get( ic , "enumeration" );
        String[] strPatterns = (String[]) IDataUtil.get( ic, "pattern" );
        Pattern[] patterns = null;
		
		// The cursor is released here because every facet has already been read into a local
		// variable.
		ic.destroy();

        // compile all regex patterns for comparison with the enumerators.
        if ( strPatterns != null )
        {
            // An empty pattern string is not compiled, so its slot in the array stays null. A
            // pattern that fails to compile also leaves a null slot, but it is recorded as an
            // error.
            patterns = new Pattern[ strPatterns.length ];
            for ( int i=0; i<strPatterns.length; i++ )
			{
				if ( strPatterns[i].length() > 0 )
				{
					try
					{
						patterns[i] = Pattern.compile( strPatterns[i] );
					}
					catch ( java.util.regex.PatternSyntaxException pse )
					{
						// The bad regex text is passed with the error so that the message can name
						// it.
						addError( errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i] );
					}
				}
			}
		}

        // make sure all enumerators make sense
        if ( enumeration != null )
        {
            int len = enumeration.length;
            for ( int i=0; i<len; i++ )
            {
                String s = enumeration[i];
                // Each enumeration value is checked against the new facet values in this same
                // call, not against the ones currently stored.
                int enumlength = s.length();
                
                // if there is length everything is fixed, so there
                // had better be an exact match.
                if ( length > -1 )
                {
                    if ( enumlength != length )
                        addError( errors, DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH, s );
                }
                else // if no length, then there is a variable
                {
                    // When minLength is absent it is -1, so this check never fires. For example,
                    // with minLength 3 the value "ab" (length 2) is reported.
                    if ( enumlength < minLength )
                        addError( errors, DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH, s );

                    if ( maxLength > -1 )
                        if ( enumlength > maxLength )
                            addError( errors, DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH, s );
                }
                // Check for regex match
                if ( ! checkEnumPattern( s, patterns ) )
                    addError( errors, DatatypeMessageBundle.ENUM_NOT_MATCH_PATTERN, s );
            }
        }

		// The new facets are committed only if all checks passed. On any error the instance keeps
		// its previous facets unchanged.
		if ( errors.isEmpty() )
		{
			_length = length;
			_minLength = minLength;
			_maxLength = maxLength;
			_whiteSpace = whiteSpace;
			_enumeration = enumeration;
			_strPatterns = strPatterns;
			_patterns = patterns;
		}
		else
		{
			throwNSException( errors, locale );
		}
    }


    /**
     * Validate that the passed String conforms to the following if present:
     * <ul>
     * <li> enumeration, if present
     * <li> length, if present
     * <li> minLength, if present
     * <li> maxLength, if present
     * <li> pattern, if present
     * </ul>
     * @param s the String to validate.
     * @param context  if passed, the context should contain a workspace into 
     *        which errors will be written.
     * @return false if context is null, otherwise true if it validates.
     */
    public boolean validate( String s, Object context )
    {
        // The whiteSpace names map to handleWhiteSpace codes as follows: preserve is 1, replace is
        // 2 and collapse is 3. Any other value, including "none", leaves s untouched.
        int wsType = -1;
        if ( _whiteSpace != null )
        { 
            if ( _whiteSpace.equals( "replace" ) )
                wsType = 2;
            else if ( _whiteSpace.equals( "collapse" ) )
                wsType = 3;
            else if ( _whiteSpace.equals( "preserve" ) )
                wsType = 1;
        }
        // step 0. Modify the white space first
        if ( wsType != -1 )
            s = handleWhiteSpace( s, wsType );

        // step 1. call super for base type check first.
        boolean valid = super.validate( s, context );
        // a problem in super is fatal.
        if ( valid == false )
            return false;

        // Pull out the workspace.
        ValidationWorkspace workspace = (ValidationWorkspace) context;

        // No workspace to report into.
        if ( workspace == null )
            return false;


        // step 2. check enumeration if present
        if ( _enumeration != null )
        {
            // When an enumeration is set, a match returns at once. This means the length and
            // pattern facets are never checked for enumerated values.
            for ( int i=0; i<_enumeration.length; i++ )
                if ( equals( s, _enumeration[i] ) )
                    return valid;

            // otherwise, we didn't find it.
            valid = false;
            workspace.addError( ERR001,
                                new LocalizedMessage( DatatypeMessageBundle.class,
                                                      DatatypeMessageBundle.NO_MATCH_CHOICE,
                                                      "" ) );
            return valid;
        } 
        else
        {
            // There's no enumeration, so this is a variable so test
            // using the other rules.

            // step 3. check length if present.
            int length = -1;
            // A null s is given a length of -1. It therefore fails any set length and any set
            // minLength, but it passes maxLength.
            if ( s != null )
                length = s.length();

            if ( _length > -1 )
            {
                // Step 3a. exact length if present.
                if ( _length != length )
                { 
                    valid = false;
                    workspace.addError( ERR005,
                                        new LocalizedMessage( DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.NOT_EQUAL_LENGTH,
                                                              "" ) );

                }
            }
            else
            {
                // Step 3b. minimum length if present
                if ( _minLength > -1 && length < _minLength )
                { 
                    valid = false;
                    workspace.addError( ERR002,
                                        new LocalizedMessage( DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.SHORTER_THAN_LENGTH,
                                                              "" ) );
                }
                // If we're fast mode, and we've found an error bail out here.
                if ( workspace.isCompleted() )
                    return valid;
                
                // Step 3c. maximum length if present.
                if ( _maxLength > -1 && length > _maxLength )
                { 
                    valid = false;
                    workspace.addError( ERR003,
                                        new LocalizedMessage( DatatypeMessageBundle.class,
                                                              DatatypeMessageBundle.LONGER_THAN_LENGTH,
                                                              "" ) );
                }
            }
        }
        // If we're fast mode, and we've found an error bail out here.
        if ( workspace.isCompleted() )
            return valid;

        // step 4. check patterns.
        if ( ! checkPattern( s, workspace ) )
            valid = false;

        return valid;
    }

    
    /**
     * A convenience method to set the values of this Datatype.
     * 
     * @param values the Values holding the Datatype specific information.
     */
    public void setValues( Values values ) 
    {
        // If any legacy key is present, the values are converted first, so that the reads below
        // and the superclass call see the new key names.
        if (values.get("enum")         != null ||
            values.get("max_length")   != null ||
            values.get("min_length")   != null ||
            values.get("pattern")      instanceof String )
            migrate(values);

        super.setValues( values );
        _enumeration  = (String[])values.get("enumeration");
        // Absent length facets default to -1, which is the "unset" marker used throughout this
        // class.
        _length       = values.getInt   ("length", -1);
        _minLength    = values.getInt   ("minLength", -1);
        _maxLength    = values.getInt   ("maxLength", -1);
        _whiteSpace   = values.getString("whiteSpace");
	}


    /**
     * Migrate old datatype to enable backward compatibility.
     * Change enum to enumeration, max_length to maxLength, min_length
     * to minLength and the guts of the pattern (i.e. the regex).
     */
    private static final void migrate( IData data )
    {
        // migrate copies values from the old keys to the new ones but does not remove the old
        // keys. If an old key is missing, null is written under the new key.
        IDataCursor icv = data.getCursor();
         
        Object unknown = IDataUtil.get( icv, "pattern" );
        // Only a single-String pattern is converted. A pattern that is already a String[] is left
        // alone.
        if ( unknown instanceof String )
        {
            String s = (String) unknown;
            if ( s.length() > 0 )
			{
				// The legacy regex is wrapped so that it matches anywhere in the value. For
				// example, "abc" becomes ".*abc.*", while ".*abc" is kept unchanged. An empty
				// string stays a plain String.
				if (! s.startsWith(".*") )
					s = ".*" + s + ".*";
				IDataUtil.put( icv, "pattern", new String[]{ s } );
			}
        }

        unknown = (String[]) IDataUtil.get( icv, "enum" );
        IDataUtil.put( icv, "enumeration", unknown );

        unknown = IDataUtil.getString( icv, "max_length" );
        IDataUtil.put( icv, "maxLength", unknown );

        unknown = IDataUtil.getString( icv, "min_length" );
        IDataUtil.put( icv, "minLength", unknown );
		icv.destroy();
	}


    /**
     * Convenience method to get an Values representation of this String.
     * 
     * @return the Values containing this String datatype.
     */
    public Values getValues() 
    {
        Object[][] facetPairs =
            { { "enumeration", _enumeration },
              { "length",      _length > -1 ? Integer.toString( _length ) : null },
              { "minLength",   _minLength > -1 ? Integer.toString( _minLength ) : null },
              { "maxLength",   _maxLength > -1 ? Integer.toString( _maxLength ) : null },
              { "whiteSpace",  _whiteSpace } };

		return super.getValues().copyFrom( new Values( facetPairs ) );
	}

    /**
     * Specialized method to set this Datatype from introspection.  It calls
     * the super method then sets the Datatype facet restrictions of length,
     * minLength and maxLength, enumeration and whiteSpace.
     */
    public void setIData( IData data ) 
    {
        // The cursor is taken before migrate runs, so the facet reads below happen after migration
        // has rewritten the data.
        IDataCursor ic = data.getCursor();
         
         // migrate old field names if present
        if ( ic.first( "enum" ) || ic.first( "max_length" ) ||
             ic.first( "min_length" ) || ( ic.first( "pattern" ) && ic.getValue() instanceof String ))
            migrate(data);

        // The superclass is given the migrated data, so it sees the pattern as a String[].
        super.setIData( data );
        _enumeration  = (String[]) IDataUtil.get     (ic, "enumeration");
        _length       = IDataUtil.getInt     (ic, "length", -1);
        _minLength    = IDataUtil.getInt     (ic, "minLength", -1);
        _maxLength    = IDataUtil.getInt     (ic, "maxLength", -1);
        _whiteSpace   = IDataUtil.getString (ic, "whiteSpace");
        ic.destroy();
	}


    /**
     * Specialized method to get an IData representation of this
     * Datatype as defined by introspection.  It calls the super method
     * then sets the Datatype facets as defined by introspection.
     */
    public IData getIData() 
    {
        Object[][] facetPairs =
            { { "enumeration", _enumeration },
              { "length", _length > -1 ? Integer.toString( _length ) : null },
              { "minLength", _minLength > -1 ? Integer.toString( _minLength ) : null },
              { "maxLength", _maxLength > -1 ? Integer.toString( _maxLength ) : null },
              { "whiteSpace", _whiteSpace } };
		IData facetData = super.getIData();
        IDataUtil.merge( IDataFactory.create( facetPairs ),
                         facetData );
        return facetData;
	}


    /**
     * A convenience method to get the Values mirror image of
     * this Datatype.
     * 
     * @return the Values containing full Datatype information.
     */
    public Values getView() 
    {
        // Unlike getValues and getIData, this view shows unset lengths as "-1" rather than leaving
        // them out.
        Object[][] facetPairs =
		{ { "enumeration", _enumeration },
          { "length",      Integer.toString( _length ) },
          { "minLength",   Integer.toString( _minLength ) },
          { "maxLength",   Integer.toString( _maxLength ) },
          { "whiteSpace",  _whiteSpace } };
		return super.getView().copyFrom( new Values( facetPairs ) );
	}

    /**
     * Compares two strings for equality.
     *
     * @param s1 The first string to compare.
     * @param s2 The second string to compare
     * @return true if both strings are non-null and equal, otherwise false.
     */	
   	public boolean equals( String s1, String s2 )
	{
        // Two null strings are reported as not equal, so a null never matches anything, not even
        // another null.
        if ( s1 != null && s2 != null )
           return s1.equals( s2 );
        else
           return false;
    }
}
