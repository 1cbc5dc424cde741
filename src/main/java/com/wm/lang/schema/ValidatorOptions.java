package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.IntEnum;
import com.wm.util.Values;

/**
 * Wrapper class which stores the validator options chosen by the user in 
 * Designer ServiceStudio. 
 *
 */
public class ValidatorOptions implements CodableSymbol, Cloneable
{
	int _option;
	int _maxErrors;
	boolean _ignoreContent;
	boolean _validationEnabled;
	
	/**
	 * Shared by every instance and built on the first getMetaData call. It offers only "none" and
	 * "default".
	 */
	private static NSRecord _nsRecord = null;
	
	public static final int NO_VALIDATION = 1;
	public static final int DEFAULT_VALIDATION = 2;
	public static final int DYNAMIC_VALIDATION = 3;
	
	public static final String SYS_PROP_MAX_ERRORS = "watt.core.validation.maxErrors", 
								SYS_PROP_IGNORE_CONTENT = "watt.core.validation.ignoreContent",
								SYS_PROP_VALIDATION_ENABLED = "watt.core.validation.validationEnabled";
	public static final String KEY_VALIDATION_OPTION = "validation_option";
	/**
	 * Constructor, initializes the object to NO_VALIDATION
	 */
	public ValidatorOptions()
	{
		this(NO_VALIDATION);
	}
	/**
	 * Constructor 
	 * @param userSelection the initial validation option to set in the object
	 */
	public ValidatorOptions(int userSelection)
	{
		// For DEFAULT_VALIDATION the system properties are read here. Later changes to them are
		// seen only after setUserOption is called again.
		setUserOption(userSelection);
	}
	
	/**
	 * Constructor 
	 * @param values the validation options represented in an IData 
	 */
	public ValidatorOptions(IData values)
	{
		setIData(values);
	}
	/**
	 * Returns the maximum number of Errors the user wants to be generated when
	 * the Validator find invalid data
	 * @return the maximum number of errors wanted
	 */
	public int getMaximumErrors()
	{
		return _maxErrors;
	}
	
	/**
	 * Returns whether the content should be ignored by the Validator
	 * @return true if the content should be ignored by the Validator
	 */
	public boolean getIgnoreContent()
	{
		return _ignoreContent;
	}
	
	/**
	 * Returns true if the Validator should validate
	 * strings against the restrictions imposed by their schema and false otherwise
	 * @return true if validation is enabled
	 */
	public boolean isValidationEnabled()
	{
		return _validationEnabled;
	}
	
	/**
	 * Returns the user option base on what is defined in this object. It can 
	 * return either:
	 * <ul>
	 * <LI>NO_VALIDATION</LI>
	 * <LI>DEFAULT_VALIDATION</LI>
	 * </ul>
	 * @return the validation option chosen by user
	 */
	public int getUserOption()
	{
		return _option;
	}
	/**
	 * Method used to set the user-chosen validation option out of:
	 * <ul>
	 * <LI>NO_VALIDATION</LI>
	 * <LI>DEFAULT_VALIDATION</LI>
	 * </ul>
	 * @param userSelection the option chosen by the user, out of the 
	 * listed possibilities
	 */
	public void setUserOption(int userSelection)
	{
		switch(userSelection)
		{
			case DEFAULT_VALIDATION:
				_option = DEFAULT_VALIDATION;
				try
				{
					// An unset property reaches the Integer constructor as null and throws
					// NumberFormatException, as a non-numeric value does, giving 1. Zero and
					// negative numbers pass through as given.
					_maxErrors = (new Integer(System.getProperty(SYS_PROP_MAX_ERRORS))).intValue();
				}
				catch(NumberFormatException ne)
				{
					_maxErrors = 1;	
				}
				
				// Only "true", in any case, gives true. An unset property gives false.
				_ignoreContent = (new Boolean(System.getProperty(SYS_PROP_IGNORE_CONTENT))).booleanValue();
					
				String propValue = System.getProperty(SYS_PROP_VALIDATION_ENABLED);
				// Unlike ignoreContent, an unset property enables validation. A set value other
				// than "true" disables it.
				if (propValue != null)
					_validationEnabled = (new Boolean(propValue)).booleanValue();
				else
					_validationEnabled = true;
						
				break;
			// DYNAMIC_VALIDATION is not matched above, so it is stored as NO_VALIDATION.
			case NO_VALIDATION:
			default:
				// default (any other value produces NO_VALIDATION)
				_option = NO_VALIDATION;
				_maxErrors = 1;
				_ignoreContent = false;
				_validationEnabled = false;
				break;
		}
	}
	
	
	/**
	 * The names registered here are the stored form written by getValues, getIData and
	 * encodeToString. Renaming one stops saved options from mapping back to their constant.
	 */
	static final IntEnum optionEnum = new IntEnum(0);
	static {
		optionEnum.addInt("none", NO_VALIDATION);
		optionEnum.addInt("default", DEFAULT_VALIDATION);
		optionEnum.addInt("dynamic", DYNAMIC_VALIDATION);
	}
	
	/**
	 * Sets the object from a Values
	 * @param values the Values which contains the option to set
	 */
	public void setValues(Values values)
	{
		// Any failure while reading the key, such as a null Values, is printed and swallowed,
		// leaving the current option in place.
		try
		{
			setUserOption
				(optionEnum.getInt(values.getString(KEY_VALIDATION_OPTION),NO_VALIDATION));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the validation options chosen in this object into a Values
	 * @return the Values object which represents the user's option
	 */
	public Values getValues()
	{
		Object[][] o = { 
				{KEY_VALIDATION_OPTION,optionEnum.getString(getUserOption(),"none")} 
				};
			return new Values(o);
	}
	
	/**
	 * Sets the user's validation option from an IData representation
	 * @param values the options chosen by the user represented in an IData
	 */
	public void setIData(IData values)
	{
		// values must not be null.
		IDataCursor ic = values.getCursor();
		
		setUserOption
			(optionEnum.getInt(IDataUtil.getString(ic, KEY_VALIDATION_OPTION), 
				NO_VALIDATION));
		
		ic.destroy();
	}
	
	/**
	 * Returns an IData representation of this user option
	 * @return an IData representation of this user option
	 */
	public IData getIData()
	{
		Object[][] o = { 
				{KEY_VALIDATION_OPTION,optionEnum.getString(getUserOption(),"none")} 
				};
			return IDataFactory.create(o);
			
	}
	/**
	 * Returns a String representation of this option
	 * @return returns a String representing this user option
	 */
	public String encodeToString() 
	{
		return optionEnum.getString(getUserOption(),"none");
	}
	
	/**
	 * Creates an object from a String representation of the user option
	 * @param str the String containing the validation option
	 * @return a ValidatorOption set to the given string
	 */
	public static final ValidatorOptions createFromString(String str) 
	{ 
		return new ValidatorOptions(optionEnum.getInt(str, NO_VALIDATION)); 
	}

	/**
	 * Returns the NSRecord describing the selectable validation options
	 * @return returns the NSRecord Element related to this object
	 */
	public com.wm.lang.ns.NSRecord getMetaData() 
	{
		if(_nsRecord == null)
		{
			// Only the two options that setUserOption keeps are offered.
			String[] temp = { "none", "default" };

			_nsRecord = new NSRecord(null);
			NSField nsf = new NSField(null, KEY_VALIDATION_OPTION, 1, 0);
			nsf.setStringOptions(temp);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}
	
	
	
}
