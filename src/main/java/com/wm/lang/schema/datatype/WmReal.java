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

/**
 * Real (double) datatype with enumeration, minimum and maximum facets.
 * 
 * @scope public
 */
public class WmReal extends Datatype {
 
   /**
    * Double.MIN_VALUE is the smallest positive double, not the most negative one. The negated
    * MAX_VALUE is used as the unbounded lower limit.
    */
   private static final double MIN_VALUE = -Double.MAX_VALUE;
    // -- value not in enumeration
	private static final String ERR001 = "DT-REAL001";
	// -- invalid value
	private static final String ERR002 = "DT-REAL002";
	// -- value is less than min
	private static final String ERR003 = "DT-REAL003";
	// -- value is greater than max
	private static final String ERR004 = "DT-REAL004";

  /**
	 * Facet key for "enum".
	 * @scope public
   */
  public static final String KEY_ENUM = "enum";

  /**
	 * Facet key for "minimum".
	 * @scope public
   */
  public static final String KEY_MIN = "minimum";

  /**
	 * Facet key for "maximum".
	 * @scope public
   */
  public static final String KEY_MAX = "maximum";

    // fields
    double[] _enum = null;
    /**
     * The defaults span every finite double, so a new instance rejects only unparsable text and
     * infinities.
     */
    double _min = MIN_VALUE;
    double _max = Double.MAX_VALUE;
	
	private static NSRecord _nsRecord = null;

  /**
	 * Constructor.
	 * @scope public
   */
  public WmReal ()
  {
		_enum = null;
	}


	// Accessors for the fields
	/**
	 * Accessor for the "enum" field
	 * @return	The list of possible values.
	 */
	public double[] getEnum () {
	  return _enum;
	}
	
	/**
	 * Accessor for the "min" field
	 * @return	The minimum value.
	 */
	public double getMin () {
	  return _min;
	}
	
	/**
	 * Accessor for the "max" field
	 * @return	The maximum value.
	 */
	public double getMax () {
	  return _max;
	}
	
	
	// Setters for the fields
	/**
	 * Setter for the "enum" field
	 * @param	enumvar	The list of possible values.
	 */
	public void setEnum (double[] enumvar) {
	  this._enum = enumvar;
	}
	
	/**
	 * Setter for the "min" field
	 * @param	mn	The minimum value.
	 */
	public void setMin (double mn) {
	  this._min = mn;
	}
	
	/**
	 * Setter for the "max" field
	 * @param	mx	The maximum value.
	 */
	public void setMax (double mx) {
	  this._max = mx;
	}
	
	/**
	 * Returns a list of facets and the type of value for each.
	 *
	 * @return	NSRecord containing the list of facets and the type of value for each.
	 */
	public NSRecord getFacetsMetadata () {
		// The metadata record is static and built lazily. It is shared by all instances, and this
		// check is not synchronized.
		if (_nsRecord == null) {
			_nsRecord = new NSRecord(null);
			NSField nsf;
			// The enum field is declared with dimension 1 and the bounds with dimension 0,
			// matching the String[] and String values written by getFacets.
			nsf = new NSField(null, KEY_ENUM, 1, 1);
			_nsRecord.addField(nsf);
	
			nsf = new NSField(null, KEY_MIN, 1, 0);
			_nsRecord.addField(nsf);
			
			nsf = new NSField(null, KEY_MAX, 1, 0);
			_nsRecord.addField(nsf);
	
		}
		return _nsRecord;
	}

	/**
	 * Returns an IData containing all of the content facets and their values.
	 * <p>
	 * The IData returned by this method is expected to conform to the
	 * NSRecord returned by {@link #getFacetsMetadata()}.
	 *
	 * @return IData containing all of the content's facets and their values.
	 */
	public IData getFacets() {
		// Bounds are written with Double.toString so that Double.valueOf in setIData and setValues
		// reads them back exactly.
		Object[][] o = {{KEY_ENUM, convertToStringArray(_enum)},
						{KEY_MIN, Double.toString(_min)},
						{KEY_MAX, Double.toString(_max)}};
		return IDataFactory.create(o);
	}

	/**
	 * Validates and sets the facet settings for this field.  If the facet values
	 * are acceptable, then they will be set, otherwise this method will throw 
	 * an exception explaining why the values are invalid.
	 *
	 * @param	facets		The facet values to set and validate.
	 * @param	locale		The locale of the user to help with translating the error messages.
	 * @exception NSException
	 * If a facet is invalid, an exception with that message will be thrown.
	 */
	public void setFacets(IData facets, Locale locale) throws NSException {

		String strEnumItem;
		String[] strEnum; 
		double dEnumItem=0;
		// declare local variables needed in order to perform
		// validation against the facets
		double max = Double.MAX_VALUE;
		double min = MIN_VALUE;
		double[] dEnum = null;
		
		// argument list 
		Object[] oArray = {new Double(min), new Double (max)}; 

		// Check the minimum facet
		// The IDataCursor ic is created and passed to IDataUtil to extract the
		// VALUES of facet.
		IDataCursor ic = facets.getCursor();
		
		// Get the minimum facet. String is
		// necessary to convert into double.
		try
		{
			// An absent key leaves the default bound in place.
			String str = IDataUtil.getString( ic, KEY_MIN ) ;
			
			if(str != null )
				min = Double.valueOf( str ).doubleValue() ;
			
			// Double.valueOf accepts "Infinity" and overflowing text such as "1e400", which
			// becomes infinite. Both are rejected so the bounds stay finite.
			if(Double.isInfinite(min))
				throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_MIN_OUT_OF_RANGE, "",oArray);
		}
		catch( NumberFormatException ne )
		{
			throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_INVALID_MIN, "" );
		}

		// Check the maximum facet
		// Get the maximum facet. String is
		// necessary to convert into double.
		try
		{
			String str = IDataUtil.getString( ic, KEY_MAX ) ;

			if(str != null )
				max = Double.valueOf( str ).doubleValue() ;
			
			if(Double.isInfinite(max))
				throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_MAX_OUT_OF_RANGE, "",oArray);
		
		}
		catch( NumberFormatException ne )
		{
			throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_INVALID_MAX, "" );
		}

		// Equal bounds are allowed and leave a single acceptable value. NaN bounds pass this
		// comparison, because any comparison with NaN is false.
		if( max < min )
				throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_MAX_LESS_THAN_MIN, "" );

		// Check the enumeration facet
		// Get enum facet from Idata cursor
		strEnum = (String[])IDataUtil.get( ic, KEY_ENUM ) ;

		// The cursor is released once all three keys have been read. The enum loop below works on
		// the extracted array only.
		ic.destroy();

		if( strEnum != null )  {

			dEnum = new double[strEnum.length];

			for (int i=0; i < strEnum.length; i++){
				strEnumItem = strEnum[i];
				try{
					dEnumItem = Double.valueOf(strEnumItem).doubleValue();
				}
				catch ( NumberFormatException ne )
				{
						// throw the invalid argument exception
						throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE, "", strEnumItem );
				}
				// Each enum entry must lie within the min and max parsed just above. That is why
				// the bounds are read before the enum.
				if(dEnumItem < min || dEnumItem > max)
						throw new NSException( DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "", strEnumItem );
				dEnum[i] = dEnumItem;
			}
		}

		// assign local copies of the arrays into the fields
		_enum = strEnum != null ? dEnum : null;
		// The fields are assigned only after every check passes. A thrown NSException leaves the
		// previous facets unchanged.
		_min = min;
		_max = max;
	}

	/**
	 * Sets the content facet information from an IData appropriately.
	 * @param	data		The IData to grab the facet information from.
	 */
	public void setIData (IData data) {
		super.setIData(data);
		
		IDataCursor c = data.getCursor();

		// Unparsable entries are dropped silently here. Unlike setFacets, there is no range check
		// against min and max.
		_enum = convertTodoubleArray((String[])IDataUtil.get(c, KEY_ENUM));
		try
		{
			// A missing key yields a null string. Double.valueOf(null) throws NullPointerException
			// rather than NumberFormatException, so only malformed text falls back to the default.
			_min = Double.valueOf(IDataUtil.getString(c, KEY_MIN)).doubleValue();
		}
		catch( NumberFormatException nfe )
		{
			_min = MIN_VALUE;
		}
		try
		{
			_max = Double.valueOf(IDataUtil.getString(c, KEY_MAX)).doubleValue();
		}
		catch( NumberFormatException nfe )
		{
			_max = Double.MAX_VALUE;
		}
			
		c.destroy();
	}

	/**
	 * Creates an IData representation of this datatype including the content
	 * facet information.
	 * 
	 * @return		An IData representation of the datatype.
	 */
	public IData getIData() {
		Object[][] o = {{KEY_ENUM, convertToStringArray(_enum)},
						{KEY_MIN, Double.toString(_min)},
						{KEY_MAX, Double.toString(_max)}};
		IData val = super.getIData();
		// The facet entries are merged into the base IData produced by the superclass.
		IDataUtil.merge(IDataFactory.create(o), val);
		return val;
	}

	/**
	 * Sets the content facet information from a Values object appropriately.
	 * @param	values		The Values object to grab the facet information from.
	 */
	public void setValues (Values values) {
		super.setValues(values);
		_enum = convertTodoubleArray(values.getStringArray(KEY_ENUM));
		try
		{
			// The same null and fallback behaviour as setIData applies to the Values form.
			_min = Double.valueOf(values.getString(KEY_MIN)).doubleValue();
		}
		catch( NumberFormatException nfe )
		{
			_min = MIN_VALUE;
		}
		try
		{
			_max = Double.valueOf(values.getString(KEY_MAX)).doubleValue();
		}
		catch( NumberFormatException nfe )
		{
			_max = Double.MAX_VALUE;
		}
	}

	/**
	 * Creates a Values representation of this datatype including the content
	 * facet information.
	 * 
	 * @return		A Values representation of the datatype.
	 */
	public Values getValues() {
		Object[][] o = {{KEY_ENUM, convertToStringArray(_enum)},
						{KEY_MIN, Double.toString(_min)},
						{KEY_MAX, Double.toString(_max)}};
		return super.getValues().copyFrom(new Values(o));
	}

	/**
	 * This method validates the given <code>str</code> value against the value(s) in 
	 * <code>enum </code> field, or the values specified in <code> minimum, maximum</code> 
	 * fields. In either case this method is expected to return the validation
	 * status (<code>true</code> or <code>false</code>). The <code>validate</code>
	 * method can get the <code>ValidationWorkspace</code> object from the 
	 * <code>context</code> object passed in and can append error information to it,
	 * if the validation fails.
	 * <p>
	 * Returns false if no workspace is available.
	 *
	 * @param str	string to validate as a real value
	 * @param context	an opaque object to pass additional information during 
	 * 			validation
	 * @return		whether the value is valid
	 */
	public boolean validate(String str, Object context) {

		ValidationWorkspace workspace = (ValidationWorkspace)context;

		// if no workspace is available,
		// return false since there is nothing we can do
		// with this value.
		if(workspace == null)
			return false;

		double value;

		// assume we will return true
		boolean retval = true;
			
		try
		{
			value = Double.valueOf(str).doubleValue();
		}
		catch( NumberFormatException nfe )
		{
			retval = false;
			workspace.addError(ERR002, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
			return retval;
		}

		// A non-null enum replaces the range check. If the value is in the list it passes even
		// when outside min/max. An empty array rejects every value.
		if( _enum != null )
		{
			// The == comparison never matches NaN. A "NaN" input therefore fails even if NaN was
			// stored in the enum.
			for( int i = 0; i < _enum.length; i++ )
				if( value == _enum[i] )
					return retval;

			retval = false;
			workspace.addError(ERR001, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
			return retval;
		}

		// NaN compares false against both bounds, so with no enum a parsed "NaN" passes the range
		// checks.
		if( value < _min )
		{
			retval = false;
			workspace.addError(ERR003, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
		}

		// stop checking once the workspace is completed
		if(workspace.isCompleted())
			return retval;

		// if the value is greater than the maximum
		if( value > _max )
		{
			retval = false;
			workspace.addError(ERR004, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
		}

		return retval;
	}

    /* convert double array to String array. */
    String[] convertToStringArray( double[] d )
    {
		if( d == null )
			return null;

        // The output is the same length and order as the input. Each element gets Double.toString,
        // for example 2.5 becomes "2.5".
        String[] s = new String[d.length];
        for( int i = 0; i < s.length; i++ )
            s[i] = Double.toString(d[i]);
        
        return s;
    }

    /* convert string array to double array, skipping unparsable entries */
    double[] convertTodoubleArray( String[] s )
    {
		// if null, return null
		if( s == null )
			return null;

        // The result can be shorter than the input. For example, {"1", "x", "3"} yields {1.0,
        // 3.0}.
        List <Double> temp = new ArrayList<Double>();
        for( int i = 0; i < s.length; i++ )
			try{
                temp.add( new Double(s[i]) );
			}
			catch( NumberFormatException nfe ) {}
				
        double[] d = new double[temp.size()];
        for( int i = 0; i < d.length; i++ )
            d[i] = temp.get(i).doubleValue();
        
        return d;
    }


	/**
	 * Checks if the two string values are equal. The values are parsed
	 * into their respective type and the comparison is performed on the
	 * parsed values.
	 *
	 * @param val1 the first value in the comparison
	 * @param val2 the second value in the comparison
	 * @return 	boolean whether the values are equal or not.
	 */
	public boolean equals(String val1, String val2)
	{
		// if either one is null
		if( val1 == null || val2 == null )
			return false;

		// Double.valueOf throws NumberFormatException on unparsable input, and the exception is
		// not caught here. Double.equals compares bit patterns, so NaN equals NaN while 0.0 and
		// -0.0 are unequal, unlike ==.
		Double d1 = Double.valueOf(val1);
		Double d2 = Double.valueOf(val2);

		return d1.equals(d2);
	}
}
