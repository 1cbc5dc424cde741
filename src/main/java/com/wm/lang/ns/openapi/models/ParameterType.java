package com.wm.lang.ns.openapi.models;

import com.talrero.sc.StringUtils;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.openapi.OpenAPIProperties;

/**
 * Each constant pairs an OpenAPI type with an optional format; format stays null for the
 * single-argument constants.
 */
public enum ParameterType {

	// strings
	STRING("string"),
	BYTE("string", "byte"),
	URI("string", "uri"),
	URL("string", "url"),
	DATE("string", "date"),
	DATE_TIME("string", "date-time"),
	EMAIL("string", "email"),
	BINARY("string", "binary"),
	PASSWORD("string", "password"),

	// numeral,
	FLOAT("number", "float"),
	DOUBLE("number", "double"),
	DECIMAL("number"),

	// integers
	INTEGER("integer", "int32"),
	LONG("integer", "int64"),
	BIGINT("integer"),

	// booleans
	BOOLEAN("boolean"),

	//	object
	DOCUMENT("object"),
	/**
	 * "ref" is a local marker type, used to match DOCUMENT_REF in getParameterType.
	 */
	DOCUMENT_REF("ref"),

	//	file
	FILE("file"),

	//	other
	BASE64("base64"),

	UNKNOWN("unknown");


	private String type;
	private String format;

	/**
	 * Constructs a ParameterType with only openapi type,
	 * compatible with openApi type. 
	 * @param type : the openapi type attribute
	 */
	private ParameterType(String type){
		this.type = type;
	}

	/**
	 * Constructs a ParameterType with openapi type as well as format,
	 * compatible with openApi type and format.
	 * @param type : the openapi type attribute
	 * @param format : the openapi format attribute
	 */
	private ParameterType(String type, String format){
		this(type);
		this.format = format;
	}

	/** 
	 * @return type : the openApi format of parameter
	 */
	public String getFormat() {
		return format;
	}
	/**
	 * @return type : the openapi type of parameter
	 */
	public String getType() {
		return type;
	}

	/**
	 * Finds ParameterType from openapi or java datatype of NSRecordField
	 * By default there is only java datatype present for any field {@link NSField},
	 * but if it belongs to any JSON schema, there will be JSON specific properties
	 * such as type and format.
	 * @param field IS variable 
	 * @return ParameterType : the matching type according to openapi definition
	 */
	public static ParameterType getParameterType(NSField field){
		// JSON schema properties take precedence; only fields without them fall back to the IS
		// type codes.
		if(field.isJSONSchemaExtension()){
			OpenAPIProperties props = (OpenAPIProperties)field.getJsonSchemaProperties();
			return getParameterType(props.getType(), props.getFormat());
		} else 
			return getParameterType(field.getType(), field.getJavaWrapperType());
	}

	/**
	 * Finds ParameterType from openapi datatype and openapi format definition.
	 * type and format must be compatible with openapi data type definition.
	 * @param type : openapi data type like integer, string, float etc
	 * @param format : optional openapi string which complements datatype
	 * @return ParameterType : the matching type according to openapi definition
	 */
	public static ParameterType getParameterType(String type, String format){
		ParameterType paramType = null;

		if("string".equals(type)) {
			// An empty format or an unrecognised format both fall back to the plain type of that
			// family, for example "string" with "uuid" gives STRING.
			if(StringUtils.isEmpty(format)) paramType = STRING;
			else if("byte".equals(format)) paramType = BYTE;
			else if("binary".equals(format)) paramType = BINARY;
			else if("base64".equals(format)) paramType = BASE64;
			else if("uri".equals(format)) paramType = URI;
			else if("url".equals(format)) paramType = URL;
			else if("date".equals(format)) paramType = DATE;
			else if("date-time".equals(format)) paramType = DATE_TIME;
			else if("email".equals(format)) paramType = EMAIL;
			else if("password".equals(format)) paramType = PASSWORD;
			else paramType = STRING ;


		}else if("integer".equals(type)){
			// Without a format an integer maps to BIGINT, the unbounded choice, rather than
			// INTEGER or LONG.
			if(StringUtils.isEmpty(format)) paramType = BIGINT ;
			else if("int32".equals(format)) paramType = INTEGER ;
			else if("int64".equals(format)) paramType = LONG ;
			else paramType = BIGINT ;


		}else if("number".equals(type)){
			// Without a format a number maps to DECIMAL; only "float" and "double" pick a
			// fixed-width type.
			if(StringUtils.isEmpty(format)) paramType = DECIMAL ;
			else if("float".equals(format)) paramType = FLOAT ;
			else if("double".equals(format)) paramType = DOUBLE ;
			else paramType = DECIMAL ;


		}else if("boolean".equals(type)){
			paramType = BOOLEAN ;
		}else if("object".equals(type)){
			paramType = DOCUMENT;
		}else if("ref".equals(type)){
			paramType = DOCUMENT_REF;
		}else if("file".equals(type)){
			paramType = FILE;
		} 

		// A null or unrecognised type becomes UNKNOWN, so this overload never returns null.
		if(paramType == null) 
			// default case
			paramType = UNKNOWN ;

		return paramType;
	}

	/**
	 * Finds ParameterType from java datatype
	 * @param type : field type code of the variable
	 * @param javaWrapperType : java wrapper type code of the variable
	 * @return ParameterType : the matching type according to java datatype definition
	 */
	public static ParameterType getParameterType(int type, int javaWrapperType){
		ParameterType paramType = null;
		// Only type codes 1 and 3 are mapped. Any other code returns null rather than UNKNOWN, so
		// callers must handle null.
		if(type == 1){
			paramType = STRING;
		} else if(type == 3){
			// Codes 6 and 8 both give INTEGER, and an unlisted wrapper code gives UNKNOWN.
			switch(javaWrapperType){
			case 2:
				paramType = BYTE;
				break;

			case 1:
				paramType = BOOLEAN;
				break;

			case 3:
				paramType = STRING;
				break;

			case 4:
				paramType = DOUBLE;
				break;

			case 5:
				paramType = FLOAT;
				break;

			case 6:
				paramType = INTEGER;
				break;

			case 7:
				paramType = LONG;
				break;

			case 8:
				paramType = INTEGER;
				break;

			case 9:
				paramType = DATE;
				break;
			case 10:
				paramType = BINARY;
				break;
				
			case 11:
				paramType = DECIMAL;
				break;
				
			case 12:
				paramType = BIGINT;
				break;
				
			default: paramType = UNKNOWN;
			}

		}
		return paramType;
	}
}
