/*
 * Writes one key/value pair of an IData document into a Jackson JsonGenerator and checks it
 * against the schema field that describes the parent record. The constructor fixes the key, the
 * value, its Types category and the coder. transformToJsonString finds the key among the record's
 * fields and, by dimension, hands off to processScalar or processArray, which then branch on field
 * type and Java wrapper type. Nested records and untyped values go back to the coder, which
 * recurses with the shared alreadyVisitedData set. A value that does not fit its field raises
 * InvalidTransformationException; in non-strict mode a key missing from the schema is encoded
 * generically.
 */
package com.zallador.json.transformers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.wm.data.IData;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.coder.IDataJSONCoderWithJSONDoc;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * This transformer converts IData to JSON string data. The client code calls transformToJsonString() after any required validation.
 * The transformer class converts the IData data in IData cursor to JSON data in JSON generator. 
 * Uses switch-case constructs to handle different types of json schema.
 *
 */
public class IDataJsonTransformer {
	
	/**
	 * Coarse category of the value being written, supplied by the caller; the convert and array
	 * methods compare it with the field's wrapper type to decide whether a conversion is allowed.
	 */
	public enum Types {
		DATE, STRING, BOOLEAN, NUMBER, RECORD, NULL, ARRAY_NUMBER, ARRAY_STRING, ARRAY_OBJECT, ARRAY_BOOLEAN, ARRAY_RECORD
	};
	private IDataJSONCoderWithJSONDoc coder = null;
	private boolean strict = false;
	/**
	 * Set when the parent record declares an empty field list, so the generic fallback at the end
	 * of transformToJsonString does not write the key a second time.
	 */
	private boolean skipTransform = false;
	private String key = null;
	private Object value = null;
	private Types type = null;
	
	/**
	 * Constructor stores the coder instance
	 * @param strict
	 * @param key
	 * @param value
	 * @param type
	 * @param instance
	 */
	public IDataJsonTransformer(boolean strict, String key, Object value, IDataJsonTransformer.Types type, IDataJSONCoderWithJSONDoc instance) {
		
		this.strict = strict;
		this.key = key;
		this.value = value;
		this.type = type;
		this.coder = instance;
	}
	
	
	/**
	 * Writes the field name and then the value for key. With an NSRecord that declares no fields,
	 * the value goes straight to the coder. Otherwise the first field named key decides the path:
	 * dimension 0 goes to processScalar, and 1 or 2 go to processArray. If no field matched, or
	 * recField is null or not an NSRecord, a non-strict transformer encodes the pair generically
	 * and a strict one writes nothing.
	 */
	public void transformToJsonString(JsonGenerator jg, Set<Object> alreadyVisitedData, NSField recField) throws IOException, InvalidTransformationException {
		
		boolean keyFound = false;
		NSField [] fields;
		int dimension = -1;
		
		if(recField!=null && recField instanceof NSRecord){
			fields = ((NSRecord) recField).getFields();
			if(fields!=null){
				if(fields.length == 0){
					jg.writeFieldName(key);
					coder.encodeObject(value, jg, alreadyVisitedData);
					
					//Set skipTransform to true.
					skipTransform = true;
					
				}else{
					for (int i = 0; i < fields.length; i++) {
						// Names are compared case-sensitively and the loop stops at the first
						// match, so a later field with the same name is never consulted.
						if(fields[i].getName().equals(key)) {
							keyFound = true;
							jg.writeFieldName(key);
							dimension = fields[i].getDimensions();
							
							if(dimension == 0) {
								processScalar(jg, alreadyVisitedData, fields[i]);
								break;
							} else if(dimension == 1 || dimension == 2){
								processArray(jg, alreadyVisitedData, fields[i]);
								break;
							} else {
								break;
							}
						}
					}
				}
			}
		}
		
		//Considering any non strict field to be always an Object and any Object will have key, value pairs
		if(!keyFound && !strict && !skipTransform){
			jg.writeFieldName(key);
			coder.encodeObject(value, jg, alreadyVisitedData);
		}
	}
	
	/**
	 * Writes a single value according to the field type. Type 1 writes value as a JSON string only
	 * when the category is string-compatible, the value is non-null and the enum check accepts it.
	 * Type 4 is resolved through NSRecordRef to its NSRecord and then handled as type 2, which
	 * requires an IData value and lets the coder encode it against that record. Type 3 branches on
	 * the Java wrapper type, and every other field type is rejected.
	 */
	public void processScalar(JsonGenerator jg, Set<Object> alreadyVisitedData, NSField nsField) throws IOException, InvalidTransformationException{
		int fieldType = nsField.getType();
		int javaWrapperType = nsField.getJavaWrapperType();
		
		switch (fieldType) {
		case 1: if(typeCompatibleWithString() && value!=null && addEnum(nsField)){
					 jg.writeString(value.toString());
				}else 
					throw new InvalidTransformationException(CoderExceptionBundle.class,
						 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_STRING, "", key );
				break;
		// No break: the reference is replaced by the record it points to, and control continues
		// into the type 2 branch with that record.
		case 4: nsField =((NSRecordRef) nsField).getNSRecord();
		case 2: if(value!=null && value instanceof IData){
					coder.encodeIData((IData)value, jg, alreadyVisitedData, nsField);
				}else{
					throw new InvalidTransformationException(CoderExceptionBundle.class,
							 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION, "", key );
				}
				break;
		
		case 3: switch (javaWrapperType) {
				case 11 : convertToBigDecimal(jg);
						  break;
				
				case 6  : convertToInteger(jg);
						  break;
				
				// A null value is written as false rather than as JSON null.
				case 1  : if(value!=null) { 
							  convertToBoolean(jg);
						  }else{
							  jg.writeBoolean(false);
						  }
						  break;
						
				// A field flagged as JSON null is written as null whatever value holds. Otherwise
				// addEnumObj checks the enum list and throws on a mismatch, and a value that
				// passes is encoded by the coder.
				case 0  : if(nsField.IsNullJson()) {
						  	jg.writeNull();
						  }else if(addEnumObj(nsField) || addCombiner(nsField)){
			     	        coder.encodeObject(value, jg, alreadyVisitedData);
						   }else{
			        	    throw new InvalidTransformationException(CoderExceptionBundle.class,
									 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION, "", key );
			           }
				           break;	
						
				// An object field with any other wrapper type is encoded generically from its value.
				default : coder.encodeObject(value, jg, alreadyVisitedData);
						  break;
				}
				break;
				
		default: throw new InvalidTransformationException(CoderExceptionBundle.class,
				 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION, "", key );
				
		}
	}

	/**
	 * Writes an array value. Record arrays (type 2, or type 4 resolved to its record) cast value
	 * to IData[] and encode each element against the record, writing null for null elements. Type
	 * 3 arrays go to processObjectArray, and type 1 arrays need ARRAY_STRING and write each String
	 * or null.
	 */
	public void processArray(JsonGenerator jg, Set<Object> alreadyVisitedData, NSField nsField) throws IOException{
		IData[] iDataArrVal;
		IData oneVal;
		int fieldType = nsField.getType();
		int count = 0;
		
		switch (fieldType) {
		// Same fall-through as in processScalar: the reference is swapped for its record before
		// the type 2 branch runs.
		case 4: nsField =((NSRecordRef) nsField).getNSRecord();
		case 2:
			 	jg.writeStartArray();
			 	iDataArrVal = (IData[])value;
				for(count = 0 ; count < iDataArrVal.length ; count++){
					oneVal = iDataArrVal[count];
					if(oneVal == null){
						jg.writeNull();
					}else{
						coder.encodeIData(oneVal, jg, alreadyVisitedData, nsField);
					}
				}
				jg.writeEndArray();
				break;
				
		case 3: processObjectArray(jg, alreadyVisitedData, nsField);
				break;
				
		case 1: if(type == Types.ARRAY_STRING){
					jg.writeStartArray();
					String[] arrVal = (String[])value;
					String oneValue = null;
					for( count = 0 ; count < arrVal.length ; count++){
						oneValue = arrVal[count];
						if(oneValue == null){
							jg.writeNull();
						}else{
							jg.writeString(oneValue);
						}
					}
					jg.writeEndArray();
				}else 
					throw new InvalidTransformationException(CoderExceptionBundle.class,
							 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ARRAY_STRING, "", key );
				break;
				
		default: throw new InvalidTransformationException(CoderExceptionBundle.class,
				 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ARRAY, "", key );
		}
	}
	
	/**
	 * Picks an element writer for a type 3 array. Numbers are checked first: ARRAY_NUMBER with
	 * wrapper 11 or 6, or any Number[] value, is written from each element's toString, so new
	 * BigDecimal("1.50") comes out as 1.50 with its scale kept. Wrapper 1 requires ARRAY_BOOLEAN,
	 * ARRAY_OBJECT elements are encoded one by one by the coder, and anything else throws.
	 */
	private void processObjectArray(JsonGenerator jg, Set<Object> alreadyVisitedData, NSField nsField) throws IOException, InvalidTransformationException {
		
		int count = 0;
		if(Types.ARRAY_NUMBER == type && value!=null && (11 ==  nsField.getJavaWrapperType() || 6 == nsField.getJavaWrapperType() || isNumberArray(value))){
				jg.writeStartArray();
				Number[] arrVal = (Number[])value;
				Number oneVal = null;
				for( count = 0 ; count < arrVal.length ; count++){
					oneVal = arrVal[count];
					if(oneVal == null){
						jg.writeNull();
					}else{
						jg.writeNumber(oneVal.toString());
					}
				}
				jg.writeEndArray();
			} else if(1 == nsField.getJavaWrapperType() && value!=null){
				if(type == Types.ARRAY_BOOLEAN){
					jg.writeStartArray();
					Boolean[] arrVal = (Boolean[])value;
					Boolean oneVal = null;
					for( count = 0 ; count < arrVal.length ; count++){
						oneVal = arrVal[count];
						if(oneVal == null){
							jg.writeNull();
						}else{
							jg.writeBoolean(oneVal);
						}
					}
					jg.writeEndArray();
				}else {
					throw new InvalidTransformationException(CoderExceptionBundle.class,
							 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ARRAY_OBJECT, "", key );
				}
			}else if(Types.ARRAY_OBJECT == type && value!=null){
				// Guards against cycles: an array already being written higher up is written as
				// null instead of recursing. It is removed again afterwards, so the same array may
				// still appear in sibling positions.
				if(!alreadyVisitedData.contains(value)){
					alreadyVisitedData.add(value); 
					jg.writeStartArray();
					Object[] arrVal = (Object[])value;
					Object oneVal = null;
					for( count = 0 ; count < arrVal.length ; count++){
						oneVal = arrVal[count];
						if(oneVal == null){
							jg.writeNull();
						}else{
			        		coder.encodeObject(oneVal, jg, alreadyVisitedData); 
						}
					}
					jg.writeEndArray();
					alreadyVisitedData.remove(value);
				} else{
					jg.writeNull();
				}
			}else {
				throw new InvalidTransformationException(CoderExceptionBundle.class,
						 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ARRAY_OBJECT, "", key );
			}
	}
	
	/**
	 * Only NUMBER, BOOLEAN, STRING and DATE may be written as a JSON string; RECORD, NULL and the
	 * array categories may not.
	 */
	private boolean typeCompatibleWithString() {
		boolean valid = false;
		if(type == Types.NUMBER || type == Types.BOOLEAN || type == Types.STRING || type == Types.DATE) {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * @param jg
	 * @throws NumberFormatException
	 */
	private void convertToBigDecimal(JsonGenerator jg) throws IOException, NumberFormatException {

		// STRING falls through to NUMBER, so both parse value.toString() into a BigDecimal; for
		// example "12.30" is written as 12.30. Any failure, including a null value, is rethrown
		// together with the key.
		switch(type) {
		case STRING	: 
			
		case NUMBER	: 
						try {
							jg.writeNumber(new BigDecimal(value.toString()));
						} catch (Exception e) {
							throw new InvalidTransformationException(CoderExceptionBundle.class,
									 CoderExceptionBundle.EXCEPTION_CAUGHT, "", new Object[] { e, key} );
						}
						break;
							
						  
		default : 	  throw new InvalidTransformationException(CoderExceptionBundle.class,
				 		CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_NUMBER, "", key );
		}
	}
	
	/**
	 * 
	 * @param jg
	 */
	private void convertToInteger(JsonGenerator jg) throws IOException, NumberFormatException {

		// STRING values go through Integer.parseInt, so "7" is written as 7 but "7.5" or a number
		// outside the int range fails. NUMBER values are truncated by intValue, so 7.9 is written
		// as 7.
		switch(type) {
		case STRING	: try {
						  jg.writeNumber(Integer.parseInt(value.toString()));
					  } catch (Exception e) {
						  throw new InvalidTransformationException(CoderExceptionBundle.class,
								  CoderExceptionBundle.EXCEPTION_CAUGHT, "", new Object[] { e, key} );
					  }
					  break;
							
		case NUMBER	: try {
						  jg.writeNumber(((Number)value).intValue());
					  } catch (Exception e) {
						  throw new InvalidTransformationException(CoderExceptionBundle.class,
								  CoderExceptionBundle.EXCEPTION_CAUGHT, "", new Object[] { e, key} );
					  }
					  break;
						  
		default : 	  throw new InvalidTransformationException(CoderExceptionBundle.class,
				  	    		CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_INTEGER, "", key );
		}
	}

	/**
	 * @param jg
	 */
	private void convertToBoolean(JsonGenerator jg) throws IOException {
		 
		// Boolean.parseBoolean is true only for "true" in any letter case, so a NUMBER such as 1
		// is written as false.
		switch(type) {
		case STRING		:
		case NUMBER		:
		case BOOLEAN	: jg.writeBoolean(Boolean.parseBoolean(value.toString()));
						  break;
							
		default : 	  throw new InvalidTransformationException(CoderExceptionBundle.class,
				  			 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_BOOLEAN, "", key );
		}
	}
	
	/**
	 * Checks value against the first property keyed "enum" (case-insensitive), whose value is cast
	 * to Object[]. Matching uses value.equals, and a null value passes only if the list holds
	 * null. With no property list or no enum entry the check passes. A failed check throws, so the
	 * method only ever returns true.
	 */
	private boolean addEnumObj(NSField field) throws InvalidTransformationException  {
		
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
			if (result == false) {
				throw new InvalidTransformationException(CoderExceptionBundle.class,
						 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ENUM, "", key );
			}
		}
		
		return result;
	}

	/**
	 * String variant of addEnumObj: the enum list is cast to String[] and compared with
	 * value.equals, so an Integer 5 never matches "5". A null value is not compared and passes.
	 */
	private boolean addEnum(NSField field) throws InvalidTransformationException  {
		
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
			if (result == false) {
				throw new InvalidTransformationException(CoderExceptionBundle.class,
						 CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ENUM, "", key );
			}
		}
		
		return result;
	}
		
	/**
	 * Reports whether any JSON property key names a schema combiner, ignoring letter case. The
	 * loop does not stop at the first hit, which does not change the result.
	 */
	public static boolean addCombiner(NSField field){
		
		boolean found = false;
		List<String> combiners = new ArrayList<String>(Arrays.asList("allOf", "anyOf", "oneOf", "not"));
		List<JsonPropertiesContainer> jsonPropertiesList = field.getJsonContentType();
		if (jsonPropertiesList != null) {
			for (JsonPropertiesContainer jsonProperty: jsonPropertiesList){
				String key = (jsonProperty.getKey());
				if(combiners.stream().anyMatch(key::equalsIgnoreCase)) {
					found = true;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * True for Number[] and for arrays of its subclasses such as Integer[] or BigDecimal[], by
	 * Java array covariance.
	 */
	private boolean isNumberArray(Object value) {
		
		return (value instanceof Number[]);
	}

}
