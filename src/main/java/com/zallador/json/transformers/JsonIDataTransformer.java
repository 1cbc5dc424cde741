/*
 * Builds an IData document from one decoded JSON key/value pair and checks it against the schema
 * field of the enclosing record. The constructor fixes the key, the value, the target IData and
 * the Types category. transformToIData maps the category to a code through setJsonType, finds the
 * field by name and, by dimension, hands off to processScalar or processArrays. Accepted values
 * are appended through an IDataCursor's insertAfter on the target, and the same target is
 * returned. Failures inside transformToIData come out as InvalidTransformationException, and
 * NumberFormatException is reported under its own bundle key.
 */
package com.zallador.json.transformers;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * This transformer class builds the IData data. 
 * Client code calls the transformToIData() with the field to be setup in IData.
 * Uses switch-case constructs to handle different types of json schema.
 *
 */
public class JsonIDataTransformer {
	
	public enum Types{ STRING, BOOLEAN, OBJECT, ARRAYS, INTEGER, NUMBER, NULL, 
		ARRAY_INTEGER, ARRAY_NUMBER, ARRAY_STRING, ARRAY_OBJECT, ARRAY_BOOLEAN, ARRAY_RECORD};
	
	private boolean strict = false;
	private String key = null;
	private Object value = null;
	private IData decodedJSONObj = null;
	private Types type = null;
	
	/**
	 * Constructor initializes the marker object and other elements
	 * @param strict
	 * @param key
	 * @param value
	 * @param decodedJSONObj
	 * @param type
	 */
	public JsonIDataTransformer(boolean strict, String key, Object value, IData decodedJSONObj, Types type) {
		
		this.strict = strict;
		this.key = key;
		this.value = value;
		this.decodedJSONObj = decodedJSONObj;
		this.type = type;
	}
	
	/**
	 * Returns the decodedJSONObj it was given, with the value for key appended when accepted.
	 * Nothing is added when field or type is null or when field is not an NSRecord, even in
	 * non-strict mode. An empty array value is inserted without checking its type.
	 */
	public IData transformToIData(NSField field) throws InvalidTransformationException{ 
		boolean keyFound = false;
		NSField [] fields;
		int fieldType = -1;
		int jsonStrType = -1;
		int dimension = -1;
		
		try{
			jsonStrType = setJsonType(type);
			if(field!=null && type!= null){
				if(field instanceof NSRecord){
					fields = ((NSRecord) field).getFields();
					if(fields!=null){
						for (int i = 0; i < fields.length; i++) {
				    		if(fields[i].getName().equals(key)) {
				    			keyFound = true;
								fieldType = fields[i].getType();
								dimension = fields[i].getDimensions();
								if(dimension == 0) {
									processScalar(key, value, type, decodedJSONObj, fieldType, jsonStrType, fields[i]);
									
								}else if(dimension == 1 || dimension == 2){
									IDataCursor cursor = decodedJSONObj.getCursor();
									boolean isValid = false;
									if(value!=null && value.getClass().isArray() && ((Object[])value).length == 0){
										isValid = true;
									}else{
										isValid = processArrays(fieldType, jsonStrType, fields[i]);
									}
									if(isValid){
										cursor.insertAfter(key, value);
									}
								}
							}
				    	}
						//In non strict mode a key that is not in the schema is still added to the IData
						if(!keyFound && !strict){
							IDataCursor cursor = decodedJSONObj.getCursor();
							cursor.insertAfter(key, value);
						}
					}
				}
			}
		
        } catch (NumberFormatException nfe) {
		  // A NumberFormatException comes from the BigDecimal parsing in processScalarObject, for
		  // example a value of "abc" for a wrapper type 11 field.
		  throw new InvalidTransformationException(CoderExceptionBundle.class,
				 CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_NFE, "", new Object[] { key, nfe} ); 

		} catch (Exception e) { 
			// Every other exception, including an InvalidTransformationException from the helpers,
			// is rewrapped with only its message, so the original bundle key and cause are not
			// carried over.
			throw new InvalidTransformationException(e.getMessage());
		}
		
		return decodedJSONObj;
	}

	/**
	 * 
	 * @param key
	 * @param value
	 * @param type
	 * @param decodedJSONObj
	 * @param fieldType
	 * @param jsonStrType
	 * @param field
	 * @throws InvalidTransformationException
	 */
	private void processScalar(String key, Object value, Types type, IData decodedJSONObj, int fieldType,
			int jsonStrType, NSField field) throws InvalidTransformationException {
		
		// Handles a dimension-0 field. Type 1 stores value.toString() when the code is 1 (STRING)
		// or 3 and the enum check passes; an OBJECT value (code 2) is not stored, and a null value
		// throws. addEnum reads the field value, not this local string. Types 2 and 4 add nothing,
		// and type 3 goes to processScalarObject.
		IDataCursor cursor= decodedJSONObj.getCursor();
    	switch (fieldType) {
    	case 1: if(value!=null) {
    				value = value.toString();
    				if(jsonStrType == 3 || jsonStrType == 1) {
    					if(addEnum(field)) {
    						cursor.insertAfter(key, value);
    					} else {
    						throw new InvalidTransformationException(CoderExceptionBundle.class,
    								 CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ENUM, "", key ); 
    					}
    				}
    			}  else {
    				throw new InvalidTransformationException(CoderExceptionBundle.class,
							 CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_GENERIC, "", key ); 
    			}
    			break;
    			
    	case 4://handle the record ref ?
    	
    	case 2: break;
    		
    	case 3: int javaWrapperType = field.getJavaWrapperType();
    			processScalarObject(field, javaWrapperType);
    			break;
    		
    	default: throw new InvalidTransformationException(CoderExceptionBundle.class,
   							 CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_GENERIC, "", key ); 
    			
    	}
	}
	
	/**
	 * Accepts an array value when its category fits the field: record arrays need ARRAY_RECORD and
	 * type 1 needs ARRAY_STRING. Type 3 pairs the category with the wrapper type, for example
	 * ARRAY_INTEGER with wrapper 6 or 11; it also accepts code 2 or any field that isEmptyArray
	 * approves. The method returns true or throws.
	 */
	private boolean processArrays(int fieldType, int jsonStrType, NSField field) throws InvalidTransformationException {
		boolean isValid = false;
		
		switch (fieldType) {
    	
    	case 4://handle the record ref ?
    	
    	case 2: if(Types.ARRAY_RECORD.equals(type)){
    				isValid = true;
    			}	
    		    break;
    	
    	case 1: if(Types.ARRAY_STRING.equals(type)) {
    				isValid = true;
    			}
	    		break;
	    	
	    case 3: if((Types.ARRAY_BOOLEAN.equals(type) && 1 == field.getJavaWrapperType())
	    			|| ((Types.ARRAY_INTEGER.equals(type) || Types.ARRAY_NUMBER.equals(type)) && (6 == field.getJavaWrapperType() || 11 == field.getJavaWrapperType()))
	    			|| (Types.ARRAY_OBJECT.equals(type) && 0 == field.getJavaWrapperType())
	    			|| jsonStrType == 2) {
	    			isValid = true;
	    		}else{
	    			//this condition is to cover empty array
	    			if(isEmptyArray(field)){
	    				isValid = true;	
	    			}
	    		}
	    		break; 
	    	
    	default: break;
    	}
		
		if(!isValid){
			throw new InvalidTransformationException(CoderExceptionBundle.class,
							 CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ARRAY, "", key ); 
		}
		
		return isValid;
	}

	/**
	 * 
	 * @param field
	 * @param javaWrapperType
	 * @throws NumberFormatException
	 */
	private void processScalarObject(NSField field, int javaWrapperType) throws InvalidTransformationException {
		
		// Wrapper 6 is parsed through BigDecimal before intValue, so "12.9" is stored as Integer
		// 12 and "1e3" as 1000.
		IDataCursor cursor= decodedJSONObj.getCursor();
		switch(javaWrapperType) {
		case 11 : //BIGDECIMAL
				 if(value!=null) {
					 cursor.insertAfter(key, new BigDecimal(value.toString()));
				 }  else {
		    			throw new InvalidTransformationException(CoderExceptionBundle.class,
														 CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_NUMBER, "", key );
		    		  }
				 break;
		
		case 6  : //INTEGER
				 if(value!=null) {
					 BigDecimal dec = null;
					 dec = new BigDecimal(value.toString());
					 Integer intObj = dec.intValue();
					 cursor.insertAfter(key, intObj);
				 }  else {
		    			throw new InvalidTransformationException(CoderExceptionBundle.class,
														 CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_INTEGER, "", key );
		    		  }
				 break;
				
		case 1  : //BOOLEAN
				 if(value!=null) { 
					     cursor.insertAfter(key, Boolean.parseBoolean(value.toString()));
				  }else{
						// Boolean.parseBoolean(null) is false, so a null value is stored as
						// Boolean.FALSE.
						cursor.insertAfter(key, Boolean.parseBoolean(null));
				  }
				  break;
				
		case 0  : //handle objects
				  // A JSON-null field stores null under key whatever the value holds.
				  if(field.IsNullJson()){
					  cursor.insertAfter(key, (Object)null); 
				  }else if(addEnumObj(field)){
					  cursor.insertAfter(key, value); 
				   }else{
	        	    throw new InvalidTransformationException(CoderExceptionBundle.class,
	  							 CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ENUM, "", key ); 
	           }
				  break;	
				  
		// Other wrapper types store nothing.
		default :
				  break;
		}
	}

	/**
	 * 
	 * @param field
	 * @return
	 * @throws InvalidTransformationException
	 */
	private boolean addEnumObj(NSField field) throws InvalidTransformationException  {
		
		// Unlike its counterpart in IDataJsonTransformer, this returns false on a mismatch and
		// leaves the throw to processScalarObject. A null value matches only a null enum entry.
		boolean result = true;
		Object [] enumArr;
		
		List<JsonPropertiesContainer> jsonPropertiesList = field.getJsonContentType();
		if (jsonPropertiesList != null) {
			for (JsonPropertiesContainer jsonProperty: jsonPropertiesList){
				String key = (jsonProperty.getKey());
				if(key.equalsIgnoreCase("enum")) {
					enumArr = ((Object[]) jsonProperty.getValue());
					if(value != null) {
						result = (Arrays.stream(enumArr).anyMatch(value::equals));
					} else {
						result = (Arrays.stream(enumArr).anyMatch(Objects::isNull));
					}
					
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * 
	 * @param field
	 * @return
	 * @throws InvalidTransformationException
	 */
	private boolean addEnum(NSField field) throws InvalidTransformationException  {
		
		// Compares the field value against the String[] enum list. The check passes when there is
		// no list, no enum entry or a null value.
		boolean result = true;
		String [] enumArr;
		List<JsonPropertiesContainer> jsonPropertiesList = field.getJsonContentType();
		if (jsonPropertiesList != null) {
			for (JsonPropertiesContainer jsonProperty: jsonPropertiesList){
				String key = (jsonProperty.getKey());
				if(key.equalsIgnoreCase("enum")) {
					enumArr = ((String[]) jsonProperty.getValue());
					if(value != null) {
						result = (Arrays.stream(enumArr).anyMatch(value::equals));
					}
					break;
				}  
			}
		}
		
		return result;
	}

	/**
	 * Decides from the schema alone: true when a property named itemsSchemas (case-insensitive) is
	 * present or the wrapper type is 0, whatever elements the value holds.
	 */
	private boolean isEmptyArray(NSField nsField) throws InvalidTransformationException  {
		boolean result = false;
		boolean arrayTuple = false;
		List<JsonPropertiesContainer> jsonPropertiesList = nsField.getJsonContentType();
		if (jsonPropertiesList != null && !jsonPropertiesList.isEmpty()) {
			for (JsonPropertiesContainer jsonProperty: jsonPropertiesList){
				String key = jsonProperty.getKey();
				if(key.equalsIgnoreCase("itemsSchemas")) {
					arrayTuple = true;
					break;
				}
			}
		} 

		if(arrayTuple || 0 == nsField.getJavaWrapperType()) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param type
	 * @return
	 */
	private int setJsonType(Types type) {
		// Maps STRING to 1, OBJECT to 2 and ARRAYS to -1. Every other category becomes 3,
		// including BOOLEAN, NUMBER, INTEGER, NULL and all ARRAY_ categories.
		int jsonStrType = -1;
		
		switch(type){
		case STRING : jsonStrType = 1;
					break;
		case BOOLEAN:
		case NUMBER	:
		case INTEGER: //Treat integer as number
		case NULL   : jsonStrType = 3;
					//Handle the BigDecimal, integer and boolean
					break;
		case OBJECT	: jsonStrType = 2;
					break;
		case ARRAYS	: break;
		default		: jsonStrType = 3;
		}
		
		return jsonStrType;
	}
}
