package com.zallador.is.util;

import com.zallador.lang.Closure;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Strings;

import java.math.BigDecimal;

/**
 * Helper class for dealing with IData in IS Java services.
 * In particular, for obtaining values as a known type: String, Integer, Long, IData, IData[], etc.
 * @see com.wm.data.IData
 */
public class DataConverter
 {
	/**
	 * Gets the specified value from the object as the desired type. If the value cannot be extracted, returns the default value.
	 * @param cls the class of the target return type
	 * @param value the value to extract
	 * @param defVal the default value to use if the extraction fails
	 * @param closure perform the conversion
	 * @return the extracted value, or default value if extraction failed
	*/
	@SuppressWarnings("unchecked")  // Apply unchecked cast warnings here. Suppress downstream.
	public static <Type> Type getAsType(Class cls, Object value, Type defVal, Closure<Object, Type> closure) {
		// A null value never reaches the closure, so every closure below may call toString on its
		// argument without a null check.
		if (value == null) {
			return defVal;
		}
		// A value already of the target type, or a subtype, is returned as is, even when a closure
		// is given; e.g. a Boolean passed to getAsBoolean skips the String parsing.
		if (cls.isAssignableFrom(value.getClass())) {
			return (Type) value;
		}
		// Without a closure an unconvertible value yields null, not defVal: getAsIData("x",
		// someDefault) returns null. Only a null value yields defVal on this path.
		if (closure == null) {
			return null; 
		}
		// A closure returning null also falls back to defVal, so closures may return either null
		// or defVal on failure.
		Type val = closure.invoke(value);
		return (val == null) ? defVal : val;
	}

	@SuppressWarnings("unchecked")  // Suppress unchecked cast warnings for default implementation
	public static <Type> Type getAsType(Class cls, Object value, Type defVal) {
		// Passing no closure means only null values and already-matching types are handled;
		// anything else becomes null.
		return getAsType(cls, value, defVal, null);
	}
	
	/**
	 * Looks up an Boolean value. Uses false as the default value if the extraction fails.
	 * @param value the value to extract
	 * @return the extracted value, or false if extraction failed
	 */
	public static Boolean getAsBoolean(Object value) {
		return getAsBoolean(value, false);
	}

	/**
	 * Looks up an Boolean value.
	 * @param value the value to extract
	 * @param defVal the default value to use if the extraction fails
	 * @return the extracted value, or default value if extraction failed
	 */
	public static Boolean getAsBoolean(Object value, final Boolean defVal) {
		return getAsType(Boolean.class, value, defVal, 
			new Closure<Object, Boolean>() {
				public Boolean invoke(Object val) {
					// Only Strings are parsed; Boolean.valueOf gives true for "true" in any case
					// and false for every other string, so "yes" and "1" become false, not defVal.
					// Numbers and other types get defVal.
					return (val instanceof String) ? Boolean.valueOf(val.toString()) : defVal;
				}
			}
		);
	}
	
	/**
	 * Looks up an IData value.
	 * @param value the value to extract
	 * @return the extracted value, or null if extraction failed
	 */
	public static IData getAsIData(Object value) {
		return getAsIData(value, null);
	}
	
	/**
	 * Looks up an IData value.
	 * @param value the value to extract
	 * @param defVal the default value to use if the extraction fails
	 * @return the extracted value, or default value if extraction failed
	 */
	public static IData getAsIData(Object value, IData defVal) {
		return getAsType(IData.class, value, defVal);
	}

	/**
	 * Looks up an IData[] value.
	 * @param value the value to extract
	 * @return the extracted value, or null if extraction failed
	 */
	public static IData[] getAsIDataArray(Object value) {
		return getAsIDataArray(value, null);
	}
	
	/**
	 * Looks up an IData[] value.
	 * @param value the value to extract
	 * @param defVal the default value to use if the extraction fails
	 * @return the extracted value, or default value if extraction failed
	 */
	public static IData[] getAsIDataArray(Object value, IData[] defVal) {
		return getAsType(IData[].class, value, defVal);
	}
	
	/**
	 * Converts the value into an Integer.
	 * @param value the value to extract
	 * @return the extracted value, or null if extraction failed
	 */
	public static Integer getAsInteger(Object value) {
		return getAsInteger(value, null);
	}
	
	/**
	 * Converts the value into an Integer.
	 * @param value the value to extract
	 * @param defVal the default value to use if the extraction fails
	 * @return the extracted value, or default value if extraction failed
	 */
	public static Integer getAsInteger(Object value, final Integer defVal) {
		return getAsType(Integer.class, value, defVal, 
			new Closure<Object, Integer>() {
				public Integer invoke(Object val) {
					try {
						// Uses toString, so a Long 5 becomes 5, but a Long above the int range, a
						// Double like 5.0, or text with spaces fails parsing and yields defVal.
						return Integer.parseInt(val.toString());
					} catch (NumberFormatException ex) {
						return defVal;
					}
				}
			}
		);
	}
	
	/**
	 * Looks up the value and converts it into a Long.
	 * @param value the value to extract
	 * @return the value as Long, or null if the extraction failed 
	 */
	public static Long getAsLong(Object value) {
		return getAsLong(value, null);
	}
	
	/**
	 * Looks up the value and converts it into a Long.
	 * @param value the value to extract
	 * @param defVal the default value to use if the extraction fails
	 * @return the value as Long, or default value if the extraction failed 
	 */
	public static Long getAsLong(Object value, final Long defVal) {
		return getAsType(Long.class, value, defVal, 
			new Closure<Object, Long>() {
				public Long invoke(Object val) {
					try {
						// Same rule as getAsInteger: "12" parses, "12.0" or " 12" yields defVal.
						return Long.parseLong(val.toString());
					} catch (NumberFormatException ex) {
						return defVal;
					}
				}
			}
		);
	}
	
	/**
	 * Looks up the value and converts it to a BigDecimal.
	 * Returns null if the value is missing or can't be parsed.
	 * @param value the value to extract
	 * @return the value as a BigDecimal, or null if extraction failed
	 */
	public static BigDecimal getAsBigDecimal(Object value) {
		return getAsBigDecimal(value, null);
	}
	
	/**
	 * Unlike the Integer and Long versions, the text is trimmed first, so " 1.50 " parses to 1.50
	 * with its scale kept.
	 */
	public static BigDecimal getAsBigDecimal(Object value, final BigDecimal defVal) {
		return getAsType(BigDecimal.class, value, defVal, 
			new Closure<Object, BigDecimal>() {
				public BigDecimal invoke(Object val) {
					try {
							// Never true here, since getAsType already returned BigDecimal values
							// before calling the closure.
							if (val instanceof BigDecimal) {
								return (BigDecimal) val;
							} else {
								String decimalString = Strings.getAsTrimmedString(val);
								if (decimalString == null) {
									return defVal;
								} else {
									return new BigDecimal(decimalString);
								}
							}
					} catch (NumberFormatException ex) {
						return defVal;
					}
				}
			}
		);
	}

	/**
	 * Looks up the value and converts it to a String.
	 * @param value the value to extract
	 * @return the value as a String, or null if the extraction failed
	 */
	public static String getAsString(Object value) {
		return getAsString(value, null);
	}
	
	/**
	 * Looks up the value and converts it to a String.
	 * @param value the value to extract
	 * @param defVal the default value to use if the extraction fails
	 * @return the value as a String, or default value if the extraction failed
	 */
	public static String getAsString(Object value, final String defVal) {
		return getAsType(String.class, value, defVal, 
			new Closure<Object, String>() {
				public String invoke(Object val) {
					// Any non-null non-String becomes its toString, so this never falls back to
					// defVal for a non-null value.
					return val.toString();
				}
			}
		);
	}
	
	/**
	 * Looks up the value and returns it as a String unless the value is missing or converts to an empty String.
	 * @param value the value to extract
	 * @return the value as a String, or null if the extraction failed
	 */
	public static String getAsNonEmptyString(Object value) {
		return getAsNonEmptyString(value, null);
	}
	
	/**
	 * Looks up the value and returns it as a String unless the value is missing or converts to an empty String.
	 * @param value the value to extract
	 * @param defVal the default value to use if the extraction fails
	 * @return the value as a String, or default value if the extraction failed
	 */
	public static String getAsNonEmptyString(Object value, String defVal) {
		// Called without defVal so the empty-string test below sees the raw conversion; defVal is
		// applied once, here.
		String str = getAsString(value);
		return (str == null || str.length() == 0) ? defVal : str;
	}
	
	/**
	 * Looks up the value and returns it as a String[] (if it is one).
	 * @param value the value to extract
	 * @return the value as a String[], or null if the extraction failed
	 */
	public static String[] getAsStringArray(Object value) {
		return getAsStringArray(value, null);
	}
	
	/**
	 * Looks up the value and returns it as a String[] (if it is one).
	 * @param value the value to extract
	 * @param defVal the default value to use if the value is null
	 * @return the value as a String[], the default value if the value is null, or null if it is not a String[]
	 */
	public static String[] getAsStringArray(Object value, String[] defVal) {
		// No closure: a non-array value, or an Object[] holding Strings, yields null rather than
		// defVal.
		return getAsType(String[].class, value, defVal);
	}

	/**
	 * Looks up the value and returns it as an Integer[] (if it is one).
	 * @param value the value to extract
	 * @param defVal the default value to use if the value is null
	 * @return the value as an Integer[], the default value if the value is null, or null if it is not an Integer[]
	 */
	public static Integer[] getAsIntegerArray(Object value, Integer[] defVal) {
		return getAsType(Integer[].class, value, defVal);
	}
	
	/**
	 * Looks up the value and returns it as an Long[] (if it is one).
	 * @param value the value to extract
	 * @param defVal the default value to use if the value is null
	 * @return the value as an Long[], the default value if the value is null, or null if it is not a Long[]
	 */
	public static Long[] getAsLongArray(Object value, Long[] defVal) {
		return getAsType(Long[].class, value, defVal);
	}

	/**
	 * Looks up the value and returns it as an IDataMap.
	 * @param value the value to extract
	 * @return the extracted value, or null if the extraction failed
	 */
	public static IDataMap getAsIDataMap(Object value) {
		return getAsIDataMap(value, null);
	}

	/**
	 * Looks up the value and returns it as an IDataMap.
	 * @param value the value to extract
	 * @param defVal the default value to use if the extraction fails
	 * @return the extracted value, or default value if the extraction failed
	 */
	public static IDataMap getAsIDataMap(Object value, final IDataMap defVal) {
		return getAsType(IDataMap.class, value, defVal,
			new Closure<Object, IDataMap>() {
				public IDataMap invoke(Object val) {
					// Wraps a plain IData in a new IDataMap; any other type yields defVal.
					return (val instanceof IData) ? new IDataMap((IData) val) : defVal; 
				}
			}
		);
	}
}
