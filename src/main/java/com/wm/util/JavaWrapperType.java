/*
 * Maps the JAVA_TYPE_* codes to wrapper type names, classes and constructors held in three
 * parallel arrays, each indexed by the code, and turns string values into objects of the chosen
 * type. valueOf is the conversion entry point: it passes null and the UNKNOWN and byte-array codes
 * through unchanged, converts each element of an object array into a new array of the target
 * class, and sends a single string to the private per-type parser. The arrays must stay aligned
 * with the constants, since every lookup indexes them directly and an out-of-range code throws
 * ArrayIndexOutOfBoundsException.
 */
package com.wm.util;

import com.wm.util.xform.DateTimeDT;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class JavaWrapperType {
	
	/**
	 * Each code is also the index into java_wrapper_types, java_wrapper_classes and
	 * java_wrapper_constructors, so adding a type means adding a constant and an entry at the same
	 * position in all three arrays.
	 */
	public static final int JAVA_TYPE_UNKNOWN 		  = 0;
	public static final int JAVA_TYPE_BOOLEAN 		  = 1;
	public static final int JAVA_TYPE_BYTE    		  = 2;
	public static final int JAVA_TYPE_CHARACTER 	  = 3;
	public static final int JAVA_TYPE_DOUBLE 		  = 4;
	public static final int JAVA_TYPE_FLOAT 	      = 5;
	public static final int JAVA_TYPE_INTEGER 	      = 6;
	public static final int JAVA_TYPE_LONG 		      = 7;
    public static final int JAVA_TYPE_SHORT 	      = 8;
    public static final int JAVA_TYPE_DATE            = 9; 
    public static final int JAVA_TYPE_byte_ARRAY      = 10;
    public static final int JAVA_TYPE_BIG_DECIMAL     = 11;
    public static final int JAVA_TYPE_BIG_INTEGER     = 12;
    public static final int JAVA_TYPE_XOP_OBJECT      = 13;
	
    private static final String[] java_wrapper_types = new String[] {
    	"UNKNOWN",
        "java.lang.Boolean",
        "java.lang.Byte",
        "java.lang.Character",
        "java.lang.Double",
        "java.lang.Float",
        "java.lang.Integer",
        "java.lang.Long",
        "java.lang.Short",
        "java.util.Date",
        "byte [ ]",
        "java.math.BigDecimal",			//JAXB mapping of xsd:decimal
        "java.math.BigInteger",			//JAXB mapping of xsd:integer
        XOPObject.class.getName()		//JAXB mapping of optimized binary data
    };
	
    
    /**
     * void.class fills slot 0 so that JAVA_TYPE_UNKNOWN still has a class entry and the later
     * indices line up with their codes.
     */
    private static final Class[] java_wrapper_classes = new Class[] {
    	void.class,
    	Boolean.class,
        Byte.class,
        Character.class,   
        Double.class,    
        Float.class,    
        Integer.class,    
        Long.class,       
        Short.class,         
        Date.class,        
        byte[].class,   
        BigDecimal.class,
        BigInteger.class,
        XOPObject.class
    };
    
    /**
     * Stays null if any constructor lookup in the static block throws, and then
     * getJavaWrapperTypeConstructor returns null for every code.
     */
    private static Constructor[] java_wrapper_constructors;
    
    private static String[] _displayNames;
    
    
	static {
    	
    	try {
			// Slots 0 and 10 (unknown and byte array) hold null because neither type has a String
			// constructor; Character is looked up with a char parameter because it has no String
			// constructor.
			java_wrapper_constructors = new Constructor[] {
										null,
										java_wrapper_classes[1].getDeclaredConstructor(
							                    new Class[] { String.class }),
							            java_wrapper_classes[2].getDeclaredConstructor(
							                    new Class[] { String.class }),    		
							            java_wrapper_classes[3].getDeclaredConstructor(
							                    new Class[] { char.class }),    
							            java_wrapper_classes[4].getDeclaredConstructor(
							                    new Class[] { String.class }),
							            java_wrapper_classes[5].getDeclaredConstructor(
							                    new Class[] { String.class }),					                    
							            java_wrapper_classes[6].getDeclaredConstructor(
							                    new Class[] { String.class }),    					          
							            java_wrapper_classes[7].getDeclaredConstructor(
							                    new Class[] { String.class }),
							            java_wrapper_classes[8].getDeclaredConstructor(
							                    new Class[] { String.class }),
							            java_wrapper_classes[9].getDeclaredConstructor(
							                    new Class[] { String.class }),
							            null,
							            java_wrapper_classes[11].getDeclaredConstructor(
							            		new Class[] { String.class }),
							            java_wrapper_classes[12].getDeclaredConstructor(
							            		new Class[] { String.class }),
							          	java_wrapper_classes[13].getDeclaredConstructor(
							            		new Class[] { String.class })
										};
    	} catch (SecurityException e) {
			// A lookup failure is only printed; the class still loads, but the whole constructor
			// array remains unset.
			System.err.println(e.toString());
		} catch (NoSuchMethodException e) {
			System.err.println(e.toString());
		}
    }
	
	
	/**
	 * Returns the internal array itself, so a caller that writes into it changes the names seen by
	 * every other caller.
	 */
	public static String[] getNames() {
		return java_wrapper_types;
	}
	
	public static Class[] getClasses() {
		return java_wrapper_classes;
	}
	
	public static Class getClazz(int type) {
		return java_wrapper_classes[type];
	}
	
	/**
	 * Built on the first call as a copy of java_wrapper_types and reused afterwards, so edits to
	 * the display names do not reach getNames.
	 */
	public static String[] getDisplayNames() {
		if ( _displayNames == null ) {
        	_displayNames = new String[ java_wrapper_types.length ];
        	System.arraycopy( java_wrapper_types, 0, _displayNames, 0, java_wrapper_types.length );
		}
		return _displayNames;
	}
	

	/**
	 * @deprecated Use <code>valueOf(int,Object)</code> method instead.
	 */
	public static Constructor getJavaWrapperTypeConstructor(int type) {
		if ( java_wrapper_constructors == null ) { // static initialization failed
			return null;
		} else {
			return java_wrapper_constructors[type];
		}
	}
	
        
	/**
	 * Returns wrapper object based on type and passed as value.
	 * <br> <code>null</code> values are not changed at all.
	 * <br> For array values each of its objects will be parsed into different objects. 
	 *      Same data structure is returned.  
	 * <br> JAVA_TYPE_UNKNOWN and JAVA_TYPE_byte_ARRAY values are not parsed
	 * @param type as per values of this class.
	 * @param value
	 * @return object corresponding to type if <code>value</code> is non null. 
	 */
	public static Object valueOf(int type, Object value) {
		if(value == null) {
			return null;
		} else if(type == JAVA_TYPE_UNKNOWN || type == JAVA_TYPE_byte_ARRAY) {
			return value;
		} else if(value.getClass().isArray()) {
			// The array branch expects an Object array; the result takes the element class of the
			// type, so type 6 with {"1", null, "3"} yields an Integer[] {1, null, 3}, and nulls
			// are left in place.
			Object[] objectValues = (Object[]) value;
			Object[] returnValues = (Object[]) Array.newInstance(java_wrapper_classes[type], objectValues.length);
			for (int i = 0; i < objectValues.length; i++) {
				if(objectValues[i] != null) {
					// The cast to String makes the call resolve to the private String overload
					// rather than recursing into this method; a non-String element throws
					// ClassCastException.
					returnValues[i] = valueOf(type, String.class.cast(objectValues[i]));
				}
			}
			return returnValues;
		} else {
			return valueOf(type, String.class.cast(value));
		}
	}
	
	private static Object valueOf(int type, String value) {
		switch (type) {
		case JAVA_TYPE_BOOLEAN:
			// Boolean.valueOf yields true only for "true" in any letter case and false for any
			// other text; the numeric parsers below throw NumberFormatException on malformed text.
			return Boolean.valueOf(value);
		case JAVA_TYPE_BYTE:
			return Byte.valueOf(value);
		case JAVA_TYPE_CHARACTER:
			// Only the first character is kept, so "yes" gives 'y'; an empty string throws
			// StringIndexOutOfBoundsException.
			return value.charAt(0);
		case JAVA_TYPE_DOUBLE:
			return Double.valueOf(value);
		case JAVA_TYPE_FLOAT:
			return Float.valueOf(value);
		case JAVA_TYPE_INTEGER:
			return Integer.valueOf(value);
		case JAVA_TYPE_LONG:
			return Long.valueOf(value);
		case JAVA_TYPE_SHORT:
			return Short.valueOf(value);
		case JAVA_TYPE_DATE:
			return DateTimeDT.decode(value);
		case JAVA_TYPE_BIG_DECIMAL:
			return new BigDecimal(value);
		case JAVA_TYPE_BIG_INTEGER:
			return new BigInteger(value);
		case JAVA_TYPE_XOP_OBJECT:
			return new XOPObject(value);
		default:
			return value;
		}
	}
	
	
}
