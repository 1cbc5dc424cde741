/*
 * Lists parameter data types as a base type string with an optional format string, and
 * getRestParamType maps such a pair back to a constant. Several constants share a base type and
 * differ only by format; for example, STRING, DATE and EMAIL all have the type "string".
 */
package com.wm.lang.ns.rsd;

import com.talrero.sc.StringUtils;
import com.wm.util.coder.InvalidDatatypeException;

/**
 * Possible data types for REST input parameters
 *
 */
public enum RESTParamType {

	// Predefined types
	STRING("string"),
	BYTE("string", "byte"),
	URI("string", "uri"),
	URL("string", "url"),
	DATE("string", "date"),
	DATE_TIME("string", "date-time"),
	EMAIL("string", "email"),
	BINARY("string", "binary"),
	PASSWORD("string", "password"),
	FLOAT("number", "float"),
	DOUBLE("number", "double"),
	DECIMAL("number"),
	INTEGER("integer", "int32"),
	LONG("integer", "int64"),
	INT("integer"),
	BOOLEAN("boolean"),
	OBJECT("object"),
	REFERENCE("ref"), // user-defined-type
	FILE("file");
	
	private String type;
	private String format;
	
	/**
	 * Leaves format null, so getFormat returns null for STRING, DECIMAL, INT, BOOLEAN, OBJECT,
	 * REFERENCE and FILE.
	 */
	RESTParamType(String type) {
		this.type = type;
	}
	
	RESTParamType(String type, String format) {
		this(type);
		this.format = format;
	}
	
	public String getFormat() {
		return this.format;
	}
	
	public String getType() {
		return this.type;
	}
	
	/**
	 * @param typeStr
	 * @param format
	 * @return RESTParamType
	 * @throws InvalidDatatypeException if the type is not supported
	 */
	public static RESTParamType getRestParamType(final String typeStr, final String format){
		RESTParamType restParamType = null;
		// A null type maps to OBJECT whatever the format is.
		if(typeStr == null){
			restParamType = RESTParamType.OBJECT;
		} else if("string".equals(typeStr)){
			// An unrecognised format falls back to the plain type for that base type; for example,
			// ("string", "uuid") gives STRING.
			if(StringUtils.isEmpty(format)){
				restParamType = RESTParamType.STRING;
			}
			else if("byte".equals(format)){
				restParamType = RESTParamType.BYTE;
			}else if("binary".equals(format)){
				restParamType = RESTParamType.BINARY;
			}else if("uri".equals(format)){
				restParamType = RESTParamType.URI;
			}else if("url".equals(format)){
				restParamType = RESTParamType.URL;
			}else if("date".equals(format)){
				restParamType = RESTParamType.DATE;
			}else if("date-time".equals(format)){
				restParamType = RESTParamType.DATE_TIME;
			}else if("email".equals(format)){
				restParamType = RESTParamType.EMAIL;
			}else if("password".equals(format)){
				restParamType = RESTParamType.PASSWORD;
			}else{
				restParamType = STRING;
			}
		} else if("integer".equals(typeStr)){
			// No format gives INT, "int32" gives INTEGER and "int64" gives LONG, so INTEGER here
			// means the 32-bit form.
			if(StringUtils.isEmpty(format)){
				restParamType = RESTParamType.INT;
			}else if("int32".equals(format)){
				restParamType = RESTParamType.INTEGER;
			}else if("int64".equals(format)){
				restParamType = RESTParamType.LONG;
			}else{
				restParamType = INT;
			}
		} else if("number".equals(typeStr)){
			// For example, ("number", "float") gives FLOAT, and ("number", "xyz") falls back to
			// DECIMAL.
			if(StringUtils.isEmpty(format)){
				restParamType = RESTParamType.DECIMAL;
			}else if("float".equals(format)){
				restParamType = RESTParamType.FLOAT;
			}else if("double".equals(format)){
				restParamType = RESTParamType.DOUBLE;
			}else {
				restParamType = DECIMAL;
			}
		} else if("boolean".equals(typeStr)){
			restParamType = RESTParamType.BOOLEAN;
		} else if("object".equals(typeStr)){
			restParamType = RESTParamType.OBJECT; 
		} else if("ref".equals(typeStr)){
			restParamType = RESTParamType.REFERENCE;
		} else if("file".equals(typeStr)){
			restParamType = RESTParamType.FILE;
		}
		
		// Only a non-null type outside the listed names reaches this point. For example, ("array",
		// null) throws with the message "Format 'null' not supported for data type 'array'".
		if(restParamType == null) throw new InvalidDatatypeException("Format '" + format + "' not supported for data type '" + typeStr + "'");
		return restParamType;
	}
}
