/*
 * Validates one decoded JSON key/value pair against the matching field of a document-type record
 * and inserts the converted value into a target IData. transformToIData looks up fields named
 * after the key. Scalar fields go through processScalar, which handles string, boolean, number,
 * character and date checks. Array fields go through processArrays and checkAgainstDocument, whose
 * build methods overwrite the value and type fields with a typed array before that array is
 * inserted. When the record holds several fields with the same name, the shared processedMap
 * records which array field was chosen, so setProcessedMap must be called first. Any failure
 * reaches the caller as an InvalidTransformationException carrying the type-mismatch code.
 */
package com.zallador.json.transformers;

import com.ibm.icu.util.TimeZone;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonTransformerForIDataDocument {
	private String key = null;
	/**
	 * Starts as the raw decoded JSON value; the build methods replace it with a typed array
	 * (Integer[], Date[] and so on), and that replacement is what transformToIData inserts.
	 */
	private Object value = null;
	private IData decodedJSONObj = null;
	/**
	 * JSON kind of the value; the build methods narrow it along with value, for example to
	 * ARRAY_INTEGER after an Integer[] is built.
	 */
	private Types type = null;
	/**
	 * Maps the key to the one NSField chosen among same-named fields; read by both duplicate
	 * checks and written only by isArrayToBeProcessed, and only for array-dimension fields.
	 */
	private Map<String, NSField> processedMap = null;
	
	//Timestamp with Zone e.g. 2001-10-26T21:32:52.040-08:00
	private String regex1 = "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}-\\d{2}:\\d{2}$";
	//Seconds, Minutes, Date e.g. 2001-10-26T21:32:52
	private String regex2 = "^(\\d{4}-\\d{2}-\\d{2}(T\\d{2}:\\d{2})?(:\\d{2}))$";
	//Duration ISO8601, e.g. PT01H02M03S
	private String regex3 = "^PT\\d{2}H\\d{2}M\\d{1,2}S$";
	//Date only, No time, No Zone e.g. 2001-10-26
	private String regex4 = "^\\d{4}-\\d{2}-\\d{2}$";

	/**
	 * JSON kinds reported for a decoded value; setJsonType collapses them into the coarse codes 1,
	 * 2, 3 or -1 used by the string and object checks.
	 */
	public enum Types {
		STRING, BOOLEAN, OBJECT, ARRAYS, INTEGER, NUMBER, NULL, ARRAY_INTEGER, ARRAY_NUMBER, ARRAY_STRING, ARRAY_OBJECT, ARRAY_BOOLEAN, ARRAY_RECORD, CHARACTER, ARRAY_DOUBLE, ARRAY_FLOAT, ARRAY_LONG, ARRAY_BIGDECIMAL, ARRAY_BIGINTEGER, ARRAY_NULL, ARRAY_DATE;
	}

	/**
	 * One instance serves one key; decodedJSONObj is the target that transformToIData inserts into
	 * and then returns.
	 */
	public JsonTransformerForIDataDocument(String key, Object value, IData decodedJSONObj, Types type) {
		this.key = key;
		this.value = value;
		this.decodedJSONObj = decodedJSONObj;
		this.type = type;
	}

	/**
	 * Needed before transforming a key that occurs more than once in the record; with a null map
	 * the duplicate checks throw, and that surfaces as an InvalidTransformationException.
	 */
	public void setProcessedMap(Map<String, NSField> processedMap) {
		this.processedMap = processedMap;
	}

	/**
	 * Returns decodedJSONObj, unchanged when field is null or not an NSRecord, after inserting the
	 * converted value under key for each matching field that passes its checks.
	 */
	public IData transformToIData(NSField field) throws InvalidTransformationException {
		boolean keyFound = false;
		int fieldType = -1;
		int jsonStrType = -1;
		int dimension = -1;
		try {
			// This runs before the null check on type, so a null type already throws inside the
			// try and is reported as a type mismatch.
			jsonStrType = setJsonType(type);
			if (field != null && type != null && field instanceof NSRecord) {
				NSField[] fields = ((NSRecord) field).getFields();
				if (fields != null) {
					for(int i=0;i<fields.length;i++) {
						// Every field with this name is visited, so same-named fields can each
						// insert an entry unless the duplicate checks below filter them.
						if (fields[i].getName().equals(key)) {
							keyFound = true;
							fieldType = fields[i].getType();
							dimension = fields[i].getDimensions();
							if (dimension == 0) {
								// A scalar field is used either when its name is unique or when
								// processedMap already holds this exact field for the key.
								if (!(isPartofDuplicates(field)) || isTobeConsideredForProcessing(fields[i])) {
									processScalar(key, value, type, decodedJSONObj, fieldType, jsonStrType, fields[i]);
								}
							} else if (dimension == 1 || dimension == 2) {
								IDataCursor cursor = decodedJSONObj.getCursor();
								boolean isValid = false;
								// For a duplicated name, only the array field that
								// isArrayToBeProcessed selects is processed. Dimensions other than
								// 0, 1 or 2 insert nothing.
								if (!(isPartofDuplicates(field)) || (isArrayToBeProcessed(field, fields[i], jsonStrType, value))) {
									isValid = processArrays(fieldType, jsonStrType, fields[i], value);
									if (isValid) {
										// value here is the field, which processArrays may have
										// replaced with a typed array; processArrays returns true
										// or throws, so reaching this point means insert.
										cursor.insertAfter(key, value);
									}
								}
							}
						}
					}
					// An unknown key is kept as-is only when the record is open; on a closed
					// record it is dropped without error.
					if (!keyFound && !((NSRecord) field).isClosed()) {
						IDataCursor cursor = decodedJSONObj.getCursor();
						cursor.insertAfter(key, value);
					}
				}
			}
			
		} catch (Exception e) {
			// Any exception from the steps above, including array and character errors or a
			// generic error from processScalarObject, reaches the caller with this one
			// type-mismatch code; the message shows value as it stands, possibly already
			// converted.
			throw new InvalidTransformationException(CoderExceptionBundle.class,CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE,"", new Object[] {valueToPrint(), key});
		} 
		return decodedJSONObj;
	}

	/**
	 * Builds the text of the value for error messages: null gives null, a non-array gives
	 * toString(), and an array is handled below.
	 */
	private String valueToPrint() {
		String valueToPrint = "";

		if(value == null) {
			return null;
		}
		
		// Assumes an object array; the elements are copied so encoding works on a snapshot.
		if(value.getClass().isArray()) {
			Object []  strArray = new Object[((Object[]) value).length];
			System.arraycopy( value, 0, strArray, 0, ((Object[]) value).length);
			
			boolean isIData = false;
			ByteArrayOutputStream encodedStream = new ByteArrayOutputStream();
			IDataJSONCoder coder = new IDataJSONCoder();
			StringBuilder builder = new StringBuilder();
			
			for(Object obj : strArray) {
				if(builder.length() > 0) {
					builder.append(" , ");
				}
				// An IData element is encoded to JSON with the platform default charset, so the
				// message shows document content instead of an object reference.
				if(obj instanceof IData) {
					try {
						isIData = true;
						encodedStream.reset();
						coder.encode(encodedStream, (IData)obj);
						builder.append(new String (encodedStream.toByteArray()));
					} catch (Exception e) {
						// An encoding failure only logs at debug level; the separator is already
						// appended, so the element simply appears empty.
						JournalLogger.logDebugPlus(0, 0, "Exception while creating the error message due to " + e.getMessage());
					}
				} else {
					builder.append(String.valueOf(obj));
				}
			}
			// value is not IData -> handle normal way and return
			if(!isIData) {
				// Without any IData element, the standard bracketed form is used, e.g. [1, 2]
				// gives "[1, 2]"; otherwise the elements are joined with " , ".
				valueToPrint = Arrays.toString(strArray);
			} else {
				valueToPrint = builder.toString();
			}
		} else {
			valueToPrint = value.toString();
		}

		return (valueToPrint);
	}

	/**
	 * Chooses among same-named fields: the first one with dimension 1 or 2 that processArrays
	 * accepts is stored in processedMap, and the method answers whether oneField is that chosen
	 * field.
	 */
	private boolean isArrayToBeProcessed(NSField field, NSField oneField, int jsonStrType, Object value) {
		
		NSField[] dupKeys = ((NSRecord) field).getFieldsByName(key);
		boolean isToBeConsidered = false;
		int dupKeyFieldType = -1;
		// processArrays rewrites value and type through the build methods, so the originals are
		// saved and restored after this trial run.
		Object originalValue = this.value;
		Types originalType = this.type;
		
		for(int j=0;j<dupKeys.length;j++) {
			try {
				dupKeyFieldType = dupKeys[j].getType();
				if(dupKeys[j].getDimensions() == 1 || dupKeys[j].getDimensions() == 2) {
					// The choice is made once per key; later calls for the same key only compare
					// against the stored field.
					if(!processedMap.containsKey(key)) {
						try {
							processArrays(dupKeyFieldType, jsonStrType, dupKeys[j], value);
							processedMap.put(key, dupKeys[j]);
						} finally {
							this.value = originalValue;
							this.type = originalType;
						}
					}
					// Reached only after a successful trial or when the key is already stored; a
					// failed trial skips the break and jumps to the catch instead.
					break;
				}
			} catch (InvalidTransformationException e) {
				// The rejected candidate is skipped and the next same-named field is tried.
				// Exceptions other than InvalidTransformationException are not caught here.
				continue;
			}
		}
		
		NSField nsField = processedMap.get(key);
		// The comparison is by reference, so only the exact NSField instance stored earlier
		// counts.
		if(nsField != null && (nsField.getDimensions() == 1 || nsField.getDimensions() == 2) && nsField == oneField) {
			isToBeConsidered = true;
		}
		
		return isToBeConsidered;
	}

	/**
	 * True only when processedMap holds this exact field instance for the key.
	 */
	private boolean isTobeConsideredForProcessing(NSField field) {
		
		boolean isPresent = false;
		NSField nsField = processedMap.get(key);
		if(nsField != null && nsField == field) {
			isPresent = true;
		}
		
		return isPresent;
	}

	/**
	 * True when the record has two or more fields named key.
	 */
	private boolean isPartofDuplicates(NSField field) {

		boolean isPartOfDuplicate = false;
		NSField[] dupKeys = ((NSRecord) field).getFieldsByName(key);
		if(dupKeys != null && dupKeys.length > 1) {
			isPartOfDuplicate = true;
		}
		
		return isPartOfDuplicate;
	}

	/**
	 * Dispatches on the field's type code: 3 checks by Java wrapper type, 1 checks strings, 2 and
	 * 4 insert nothing, and any other code throws.
	 */
	private void processScalar(String key, Object value, Types type, IData decodedJSONObj, int fieldType, int jsonStrType, NSField field)
			throws InvalidTransformationException {
		int javaWrapperType = -1;
		IDataCursor cursor = decodedJSONObj.getCursor();
		switch (fieldType) {
		// Types 2 and 4 leave decodedJSONObj without an entry for this key.
		case 2:
			break;
		case 3:
			javaWrapperType = field.getJavaWrapperType();
			processScalarObject(javaWrapperType);
			break;
		case 1:
			processStringValue(value, type, jsonStrType, field, cursor);
			break;
		case 4:
			break;
		default:
			// Caught by transformToIData and rethrown there with the same code.
			throw new InvalidTransformationException(CoderExceptionBundle.class,CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE,"", new Object[] {valueToPrint(), key});
		}
	}

	/**
	 * A STRING value is inserted when its enum check passes, a NULL-typed null value is inserted
	 * as null, and a STRING typed null inserts nothing.
	 */
	private void processStringValue(Object value, Types type, int jsonStrType, NSField field, IDataCursor cursor) {
		if(value != null && type == Types.STRING) {
			// Only this local copy becomes a String; addEnum and the error message still read the
			// value field.
			value = value.toString();
			// STRING always maps to 1, so for a STRING value this test always holds.
			if (jsonStrType == 3 || jsonStrType == 1){
				if (addEnum(field)) {
					cursor.insertAfter(key, value);
				} else {
					throw new InvalidTransformationException(CoderExceptionBundle.class,CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE,"", new Object[] {valueToPrint(), key});
				}
			}
		} else if(type == Types.NULL && value == null) {
			cursor.insertAfter(key, value);
		} else if(type != Types.STRING){
			// Any non-STRING kind other than a null NULL is rejected, e.g. a NUMBER value for a
			// string field.
			throw new InvalidTransformationException(CoderExceptionBundle.class,CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE,"", new Object[] {valueToPrint(), key});
		}
	}
	
	/**
	 * True when the text is the exact, case-sensitive name of a Types constant, e.g. "ARRAY_LONG"
	 * but not "array_long".
	 */
	private boolean fieldAvailbleInType(String type) {
		try {
			Types.valueOf(type);
			return true;
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}

	/**
	 * Returns true or throws the array error. The kind check below and checkAgainstDocument must
	 * both pass, and checkAgainstDocument always runs, so its conversions happen even when the
	 * kind check fails.
	 */
	private boolean processArrays(int fieldType, int jsonStrType, NSField field, Object value) throws InvalidTransformationException {
		boolean isValid = false;
		// A null or all-null array is accepted by kind for every field type, leaving the decision
		// to checkAgainstDocument.
		if (type == Types.NULL || Types.ARRAY_NULL == type)
			isValid = true;
		
		switch (fieldType) {
		case 2:
		case 4:
			if(Types.ARRAY_RECORD == type)
				isValid = true;
			break;
		case 3:
			isValid = checkFieldObject(field,jsonStrType);
			break;
		case 1:
			if( Types.ARRAY_STRING == type || Types.ARRAYS == type) {
				isValid = true;
			}
			break;
		default:
			break;
		}
		// ARRAY_RECORD passes the kind check for any field type.
		if(type == Types.ARRAY_RECORD) {
			isValid = true;
		}
		// Reads the type field, which is still the original kind at this point because no build
		// method has run yet.
		boolean isValidAgainstDoc = checkAgainstDocument(type, field, value);
		if(isValid && isValidAgainstDoc) {
			return isValid;
		} else {
			// transformToIData converts this into a type-mismatch error; isArrayToBeProcessed
			// catches it to try the next candidate.
			throw new InvalidTransformationException(CoderExceptionBundle.class,CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ARRAY,"", key);
		}
	}
	
	/**
	 * Because type is itself a Types constant, fieldAvailbleInType(type.toString()) holds for
	 * every non-null type, so this returns true whenever type is set and isEmptyArray is not
	 * reached.
	 */
	private boolean checkFieldObject(NSField field, int jsonStrType) {
		boolean isValid = false;
		
		// && binds tighter than ||, so each wrapper-type test pairs only with the kind beside it.
		if( Types.ARRAY_BOOLEAN == type
			&& 1 == field.getJavaWrapperType() 
			|| (Types.ARRAY_INTEGER == type || Types.ARRAY_NUMBER == type)
			&&  (6 == field.getJavaWrapperType() || 11 == field.getJavaWrapperType())
			|| Types.ARRAY_OBJECT == type
			&& 0 == field.getJavaWrapperType()
			|| jsonStrType == 2 
			|| (fieldAvailbleInType(type.toString())) 
			|| isEmptyArray(field)) {
			isValid = true;
		}
			
		return isValid;
	}
	
	/**
	 * Checks the value field against the Java wrapper type and inserts it when it matches. A null
	 * value is inserted as null, except for wrapper type 3, where it is rejected. Unlisted wrapper
	 * types insert nothing.
	 */
	private void processScalarObject(int javaWrapperType) throws InvalidTransformationException {
		
		IDataCursor cursor = decodedJSONObj.getCursor();
		try {
			switch (javaWrapperType) {
				case 1:
					if (value != null) {
						// Case-insensitive, so "TRUE" or "False" become Boolean values; any other
						// text such as "yes" is rejected.
						if (value.toString().equalsIgnoreCase(Boolean.TRUE.toString()) || value.toString().equalsIgnoreCase(Boolean.FALSE.toString())) {
							cursor.insertAfter(key, Boolean.valueOf(value.toString()));
						} else {
							throw new InvalidTransformationException(CoderExceptionBundle.class, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE,"", new Object[] {valueToPrint(), key});
						}
					} else {
						cursor.insertAfter(key, null);
					}
					break;
				case 6:
					if (value instanceof Integer) {
						// Only an Integer is accepted; the BigDecimal round trip gives back the
						// same int, e.g. 42 stays 42.
						BigDecimal dec = new BigDecimal(value.toString());
						cursor.insertAfter(key, dec.intValueExact());
					} else {
						checkNullOrError(cursor, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE);
					}
					break;
				case 7:
					if (value instanceof Long)
						cursor.insertAfter(key, value);
					else
						checkNullOrError(cursor, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE);
					break;
				case 8:
					if (value instanceof Short)
						cursor.insertAfter(key, value);
					else
						checkNullOrError(cursor, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE);
					break;
				case 5:
					if (value instanceof Float)
						cursor.insertAfter(key, value);
					else
						checkNullOrError(cursor, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE);
					break;
				case 4:
					if (value instanceof Double)
						cursor.insertAfter(key, value);
					else
						checkNullOrError(cursor, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE);
					break;
				case 3:
					// Exactly one character is required: "A" becomes 'A', while "AB", an empty
					// string or null is rejected.
					if (value != null && value.toString().length() == 1) {
						Character charValue = value.toString().charAt(0);
						cursor.insertAfter(key, charValue);
					} else {
						throw new InvalidTransformationException(CoderExceptionBundle.class,CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_CHARACTER,"", key);
					}
					break;
				case 9:
					// Text the parser cannot read throws here and ends as the generic error below.
					cursor.insertAfter(key, getDateValue(value));
					break;
				case 11:
					if (value instanceof BigDecimal)
						cursor.insertAfter(key, value);
					else
						checkNullOrError(cursor, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE);
					break;
				case 12:
					if (value instanceof BigInteger)
						cursor.insertAfter(key, value);
					else
						checkNullOrError(cursor, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// Also catches the specific errors thrown above, so every failure from this method
			// carries the generic code before transformToIData rewraps it.
			throw new InvalidTransformationException(CoderExceptionBundle.class,CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_GENERIC,"", key);
		}
	}
	
	/**
	 * Null passes as a null entry; any other value that failed the caller's instanceof test is a
	 * mismatch.
	 */
	private void checkNullOrError(IDataCursor cursor, String errorMessage) {
		if(value == null) {
			cursor.insertAfter(key, null);
		} else {
			throw new InvalidTransformationException(CoderExceptionBundle.class,errorMessage,"", new Object[] {valueToPrint(), key});
		}
	}

	/**
	 * Tries the four field patterns in order, then falls back to an ISO offset date-time; null
	 * gives null, and text that none of them can parse throws DateTimeParseException.
	 */
	private Date getDateValue(Object value) {
		Date date=null;
		
		if(value!=null) {
			// The patterns are compiled again on every call.
			Pattern pattern1 = Pattern.compile(regex1);
			Matcher matcher1 = pattern1.matcher(value.toString());
			
			Pattern pattern2 = Pattern.compile(regex2);
			Matcher matcher2 = pattern2.matcher(value.toString());
			
			Pattern pattern3 = Pattern.compile(regex3);
			Matcher matcher3 = pattern3.matcher(value.toString());

			Pattern pattern4 = Pattern.compile(regex4);
			Matcher matcher4 = pattern4.matcher(value.toString());

			// Only a negative offset with exactly three millisecond digits matches, e.g.
			// 2001-10-26T21:32:52.040-08:00 gives the instant 2001-10-27T05:32:52.040Z.
			if(matcher1.matches()) {
				OffsetDateTime odt = OffsetDateTime.parse(value.toString());
				return Date.from(odt.toInstant());
			}
			else if(matcher2.matches()) {
				// The text is read as a local date-time in the system default zone, so the time of
				// day is kept.
				LocalDateTime localDateTime = LocalDateTime.parse(value.toString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
				return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
			} else if(matcher3.matches()) {
				Duration duration = Duration.parse(value.toString());
				// The duration becomes a clock time on 1970-01-01: PT01H02M03S is 3,723,000 ms,
				// and with a raw offset of +01:00 (3,600,000 ms) the Date is 00:02:03Z, which
				// reads as 01:02:03 local. Daylight saving is ignored.
				return new Date(duration.toMillis() - TimeZone.getDefault().getRawOffset());
			} else if(matcher4.matches()) {
				// A bare date becomes midnight in the system default zone.
				java.time.Instant instant = java.time.Instant.from(LocalDate.parse(value.toString()).atStartOfDay(ZoneId.systemDefault()));
				return Date.from(instant);
			}
			
			// understand date as per ISO 8601
			String testValue =  value.toString();
			// if its a leap second and not handled then change it to 59 seconds
			if (testValue.contains(":59:60"))
			{
				// java.time rejects second 60, so 23:59:60 is read as 23:59:59, one second early.
				testValue= testValue.replace(":59:60", ":59:59");
			}
			// ZonedDateTime parses the value with or without milliseconds
			ZonedDateTime zonedDateTime = ZonedDateTime.parse(testValue, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
			// The fallback requires an offset, e.g. 2001-10-26T21:32:52Z or +05:30; a string
			// without one throws.
			return Date.from(zonedDateTime.toInstant());
		}
				
		return date;
	}

	/**
	 * True when the field has no enum property or the value is null; otherwise only the first enum
	 * entry found is used.
	 */
	private boolean addEnum(NSField field) throws InvalidTransformationException {
		// if an enum property is defined, the value must match one of its items
		boolean result=true;
		
		List<JsonPropertiesContainer> jsonPropertiesList = field.getJsonContentType();
		if (jsonPropertiesList != null) {

			for (JsonPropertiesContainer jsonProperty : jsonPropertiesList) {
				String properykey = jsonProperty.getKey();
				if ("enum".equalsIgnoreCase(properykey)) {
					
					String[] enumArr = (String[]) jsonProperty.getValue();
					if(value!=null)
					{	
						// The value's own equals is used, so the match is case-sensitive and a
						// non-String value never matches.
						result = Arrays.stream(enumArr).anyMatch(value::equals);
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * True when the field's JSON properties contain an itemsSchemas entry or the field has Java
	 * wrapper type 0; array contents are not inspected.
	 */
	private boolean isEmptyArray(NSField nsField) throws InvalidTransformationException {
		// accepted if the array is defined as a tuple (itemsSchemas) or has no java wrapper type

		boolean result = false;
		boolean arrayTuple =false;
		
		List<JsonPropertiesContainer> jsonPropertiesList = nsField.getJsonContentType();
		// if there is details about array and it has some items.
		if (jsonPropertiesList != null && !jsonPropertiesList.isEmpty()) {

			for (JsonPropertiesContainer jsonProperty : jsonPropertiesList) {
				String properykey = jsonProperty.getKey();
				if ("itemsSchemas".equalsIgnoreCase(properykey)) {					
					// so its multi-type tuples.
					arrayTuple=true;
					break;
				}
			}
		}
		
		// An empty or null property list can still pass through wrapper type 0.
		if(arrayTuple || nsField.getJavaWrapperType() == 0)
		{
			result=true;
		}
		else
		{
			result=false;
		}
		
		return result;

	}
	
	/**
	 * STRING gives 1, OBJECT gives 2, ARRAYS gives -1, and every other kind gives 3, e.g.
	 * ARRAY_STRING falls to the default and yields 3.
	 */
	private int setJsonType(Types type) {
		int jsonStrType = -1;
		switch (type) {
		case STRING:
			jsonStrType = 1;
			break;
		case BOOLEAN:
			jsonStrType = 3;
			break;
		case NUMBER:
			jsonStrType = 3;
			break;
		case INTEGER:
			jsonStrType = 3;
			break;
		case NULL:
			jsonStrType = 3;
			break;
		case OBJECT:
			jsonStrType = 2;
			break;
		case ARRAYS:
			break;
		default:
			jsonStrType = 3;
		}
		return jsonStrType;
	}

	/**
	 * Compare Input Data value with DocTypeDef  
	 */
	private boolean checkAgainstDocument(Types type, NSField field, Object value)  {
		// Only one wrapper-type block below can match, because each tests a different wrapper
		// type. The matching block may replace value and type with a converted array. value must
		// be non-null here.
		boolean isValid = false;
		
		// These kinds start as valid, and a later block only sets true or keeps the incoming
		// result, except the ARRAY_RECORD check.
		if(Types.ARRAYS.equals(type) || Types.NULL.equals(type)) {
			isValid = true;
		}
		
		// Each element must be an exact short: [1, 2.0] becomes Short{1, 2}, while 1.5 or 40000
		// fails; type becomes ARRAY_INTEGER.
		if(field.getJavaWrapperType() == 8 && (Types.ARRAY_INTEGER.equals(type) || Types.ARRAY_BIGDECIMAL.equals(type) || Types.ARRAY_NULL.equals(type))) {
			if(isShortArrayPossible(value)) {
				buildShortArray(value);
				isValid = true;
			}
		}

		 // Same rule for int: 2147483648 or 3.7 fails the check, and the array is then left
		 // unconverted.
		 if(field.getJavaWrapperType() == 6 && ( Types.ARRAY_BIGDECIMAL.equals(type) || Types.ARRAY_INTEGER.equals(type))) {
			if(isIntArrayPossible(value)) {
				buildIntArray(value);
				isValid = true;
			}
		}
		 
		 // Whatever the elements are, an all-null Integer array of the same length replaces the
		 // value.
		 if(field.getJavaWrapperType() == 6 && ( Types.ARRAY_NULL.equals(type))) {
			buildNullIntArray(value);
			isValid = true;
		}
		 
		 //for long datatype
		 if(field.getJavaWrapperType() == 7) {
			 // The long check leaves isValid unchanged for kinds it does not handle.
			 isValid = checkAgainstDocLongArray(type, value, isValid);
		 }
		 
		//for BigInteger
		 if(field.getJavaWrapperType() == 12) {
			 // The BigInteger conversion has no prior check, so a fractional element throws
			 // ArithmeticException out of this method.
			 isValid = checkAgainstDocBigIntegerArray(type, value, isValid);
		 }
		 
		 //for Float
		 if(field.getJavaWrapperType() == 5) {
			 // Only ARRAY_BIGDECIMAL and ARRAY_NULL are converted for this wrapper type; other
			 // kinds keep the earlier result.
			 if(Types.ARRAY_BIGDECIMAL.equals(type)) {
				 if(isFloatArrayPossible(value)) {
					 buildFloatArray(value);
					 isValid = true;
				 }
			}
			
			if(Types.ARRAY_NULL.equals(type)) {
				buildNullFloatArray(value);
				isValid = true;
			}
		}
		 
		 //for double datatype
		 if(field.getJavaWrapperType() == 4) {
			 isValid = checkAgainstDocDoubleArray(type, value, isValid);
		 }

		//for BigDecimal
		 if(field.getJavaWrapperType() == 11) {
			 isValid = checkAgainstDocBigDecimalArray(type, value, isValid);
		 }
		 
		// Wrapper type 0 is decided by the field's own type code: ARRAY_RECORD is checked for
		// strings, code 3 accepts scalar arrays as Object[], and code 1 takes string or all-null
		// arrays.
		if(field.getJavaWrapperType() == 0) {
			if(type == Types.ARRAY_RECORD) {
				// This can replace a true result set earlier for ARRAYS or NULL, but only when the
				// kind is ARRAY_RECORD.
				isValid = checkAgainstDocMultiDimArray(type, value);
			}else if(field.getType()==3) {
				isValid = checkAgainstDocObjectArray(type, value, isValid);
			}else if(field.getType() == 1) {	
				if(Types.ARRAY_STRING.equals(type)) {
					isValid = true;
				}
				if(Types.ARRAY_NULL.equals(type)){
					buildNullStringArray(value);
					isValid = true;
				}
			} else if(Types.ARRAY_RECORD.equals(type))
			{
				isValid = true;
			}
		}

		// A boolean array is accepted without checking its elements.
		if(field.getJavaWrapperType() == 1) {
			if(Types.ARRAY_BOOLEAN.equals(type)) {
				isValid = true;
			} 
			if(Types.ARRAY_NULL.equals(type)) {
				buildNullBooleanArray(value);
				isValid = true;
			}
		}

		// Date fields accept string arrays whose entries look like dates and convert them to
		// Date[].
		if(field.getJavaWrapperType() == 9) {
			isValid = checkAgainstDateFormats(value, type, isValid);
		}
		
		return isValid;
	}

	/**
	 * Any scalar array kind is copied into a plain Object[], and type becomes ARRAY_OBJECT.
	 */
	private boolean checkAgainstDocObjectArray(Types type, Object value, boolean isValid) {
		if(Types.ARRAY_OBJECT.equals(type)) {
			isValid = true;
		}
		if(Types.ARRAY_INTEGER.equals(type) || Types.ARRAY_LONG.equals(type) ||
			Types.ARRAY_BIGINTEGER.equals(type) || Types.ARRAY_FLOAT.equals(type) ||
			Types.ARRAY_DOUBLE.equals(type) || Types.ARRAY_BIGDECIMAL.equals(type) ||
			Types.ARRAY_BOOLEAN.equals(type) || Types.ARRAY_STRING.equals(type) ||
			Types.ARRAY_NULL.equals(type)) {
			
			buildObjectArray(value);
			isValid = true;
		}
		return isValid;
	}

	/**
	 * ARRAY_OBJECT is converted only when every non-null element is a Float, Double or BigDecimal;
	 * the decimal kinds are converted without a check, and a non-numeric element makes BigDecimal
	 * parsing throw.
	 */
	private boolean checkAgainstDocBigDecimalArray(Types type, Object value, boolean isValid) {
		if(Types.ARRAY_OBJECT.equals(type)) {
			if(isBigDecimalArrayPossible(value)) {
				buildBigDecimalArray(value);
				isValid = true;
			}
		} 
		
		if(Types.ARRAY_BIGDECIMAL.equals(type) || Types.ARRAY_DOUBLE.equals(type) || Types.ARRAY_FLOAT.equals(type) || Types.ARRAY_NULL.equals(type)) {
			buildBigDecimalArray(value);
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Converts to Double[] after the range check. Other kinds such as ARRAY_DOUBLE keep the
	 * incoming result.
	 */
	private boolean checkAgainstDocDoubleArray(Types type, Object value, boolean isValid) {
		if(Types.ARRAY_BIGDECIMAL.equals(type) || Types.ARRAY_OBJECT.equals(type) || Types.ARRAY_NULL.equals(type)) {
			if(isDoubleArrayPossible(value)) {
				buildDoubleArray(value);
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Every numeric, object or null array kind is accepted and converted; success depends only on
	 * the conversion itself.
	 */
	private boolean checkAgainstDocBigIntegerArray(Types type, Object value, boolean isValid) {
		
		if(Types.ARRAY_BIGINTEGER.equals(type) || Types.ARRAY_LONG.equals(type) || Types.ARRAY_INTEGER.equals(type) || 
			Types.ARRAY_FLOAT.equals(type) || Types.ARRAY_DOUBLE.equals(type) || Types.ARRAY_BIGDECIMAL.equals(type) || 
			Types.ARRAY_OBJECT.equals(type) || Types.ARRAY_NULL.equals(type) ) {
			buildBigIntegerArray(value);
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Accepts long, int, object, decimal or null arrays when every element is an exact long; e.g.
	 * 9223372036854775808 fails.
	 */
	private boolean checkAgainstDocLongArray(Types type, Object value, boolean isValid) {
		if(Types.ARRAY_LONG.equals(type) || Types.ARRAY_INTEGER.equals(type) || Types.ARRAY_OBJECT.equals(type) || Types.ARRAY_BIGDECIMAL.equals(type) || Types.ARRAY_NULL.equals(type)) {
			if(isLongArrayPossible(value)) {
				buildLongArray(value);
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Null arrays are accepted without inspecting their elements.
	 */
	private boolean checkAgainstDateFormats(Object value, Types type, boolean isValid) {
		if(Types.ARRAY_STRING.equals(type)) {
			if(isDateArrayPossible(value)) {
				buildDateArray(value);
				isValid = true;
			}
		}
		
		if(Types.ARRAY_NULL.equals(type)) {
			buildNullDateArray();
			isValid = true;
		}
		
		return isValid;
	}
	
	/**
	 * This method is going to check if the given object value can be formatted to date or not
	 */
	private boolean isDateArrayPossible(Object value) {
		// A non-array value counts as possible. Null entries are skipped.
		boolean isDateArrayPossible = true;
		if(value.getClass().isArray()) {
			Object[] b = (Object[])value;
			
			for(int j=0;j<b.length;j++) {
				// Elements are cast to String, so a non-null element of another class throws
				// ClassCastException.
				String str = (String)b[j];
				if(str != null && !isDateFormatValid(str)) {
					isDateArrayPossible = false;
					break;
				}
			}
		}
		return isDateArrayPossible;
	}
	
	/**
	 * This method is going to check if the given string can be formatted to date or not
	 */
	private boolean isDateFormatValid(String str) {
		boolean isValid = false;
		// Matches forms like 2001-10-26, 2001-10-26T21:32:52Z, 2001-10-26T21:32:52.040-08:00 and
		// PT01H02M03S; this pattern is separate from getDateValue's, whose parse decides the
		// actual conversion.
		String regex = "(^(\\d{4}-\\d{2}-\\d{2}(T\\d{2}:\\d{2}:\\d{2})?Z?[.-]?(((\\d{6}Z)?)|(\\d{2}:\\d{2})|(\\d{3}-\\d{2}:\\d{2})|(\\d{7}\\+\\d{2}:\\d{2})))$)|(^PT\\d{2}H\\d{2}M\\d{1,2}S$)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);

		if(matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * The range test can never fail, because shortValueExact already throws for fractions or
	 * values outside the short range, and the catch turns that into false.
	 */
	private boolean isShortArrayPossible(Object value) {
		boolean isShortArrayPossible = true;
		if(value.getClass().isArray()) {
			Object[] b = (Object[])value;
			
			for(int j=0;j<b.length;j++) {
				if(b[j] != null) {
					try {
						BigDecimal number = new BigDecimal(b[j].toString());
						// For 32768, shortValueExact throws, so the result becomes false through
						// the catch.
						if( (number.shortValueExact() > Short.MAX_VALUE) || (number.shortValueExact() < Short.MIN_VALUE)) {
							isShortArrayPossible = false;
						}
					} catch (java.lang.ArithmeticException e) {
						isShortArrayPossible = false;
					} 
				}
			}
		}
		return isShortArrayPossible;
	}
	
	/**
	 * As with shorts, intValueExact throws for fractions or overflow and decides the result; null
	 * entries are skipped.
	 */
	private boolean isIntArrayPossible(Object value) {
		boolean isIntArrayPossible = true;
		if(value.getClass().isArray()) {
			Object[] b = (Object[])value;
			
			for(int j=0;j<b.length;j++) {
				if(b[j] != null) {
					try {
						BigDecimal number = new BigDecimal(b[j].toString());
						if( (number.intValueExact() > Integer.MAX_VALUE) || (number.intValueExact() < Integer.MIN_VALUE)) {
							isIntArrayPossible = false;
						}
					} catch (java.lang.ArithmeticException e) {
						isIntArrayPossible = false;
					} 
				}
			}
		}
		return isIntArrayPossible;
	}

	/**
	 * longValueExact decides the result; 1.0 passes, 1.5 fails.
	 */
	private boolean isLongArrayPossible(Object value) {
		boolean isLongArrayPossible = true;
		if(value.getClass().isArray()) {
			Object[] b = (Object[])value;
			
			for(int j=0;j<b.length;j++) {
				if(b[j]!=null) {
					try {
						BigDecimal d = new BigDecimal(b[j].toString());
						if( (d.longValueExact() > Long.MAX_VALUE) || (d.longValueExact() < Long.MIN_VALUE)) {
							isLongArrayPossible = false;
						}
					} catch (java.lang.ArithmeticException e) {
						isLongArrayPossible = false;
					} 
				}
			}
		}
		return isLongArrayPossible;
	}
	
	/**
	 * Only BigDecimal elements are checked; other element classes and nulls pass unchecked.
	 */
	private boolean isDoubleArrayPossible(Object value) {
		boolean isDoubleArrayPossible = true;
		if(value.getClass().isArray()) {
			Object[] b = (Object[])value;
			
			for(int j=0;j<b.length;j++) {
				
				if(b[j] instanceof BigDecimal) {
					try {
						BigDecimal d = (BigDecimal)b[j];
						// A value beyond double range converts to infinity, e.g. 1E400, which
						// fails both bounds tests and is rejected.
						if( !(d.doubleValue() <= Double.MAX_VALUE) || !(d.doubleValue() >= - Double.MAX_VALUE)) {
							isDoubleArrayPossible = false;
						}
					} catch (java.lang.ArithmeticException e) {
						isDoubleArrayPossible = false;
					}
				}
			}
		}
		return isDoubleArrayPossible;
	}
	
	/**
	 * Same scheme as for doubles, with float bounds: 1E39 becomes infinity and is rejected.
	 */
	private boolean isFloatArrayPossible(Object value) {
		boolean isFloatPossible = true;
		if(value.getClass().isArray()) {
			Object[] b = (Object[])value;
			
			for(int j=0;j<b.length;j++) {
				try {
					if(b[j] instanceof BigDecimal) {
						BigDecimal d = (BigDecimal)b[j];
						if( !(d.floatValue() <= Float.MAX_VALUE) || !(d.floatValue() >= - Float.MAX_VALUE)) {
							isFloatPossible = false;
						}
					}
				} catch (java.lang.ArithmeticException e) {
					isFloatPossible = false;
				}
			}
		}
		return isFloatPossible;
	}
	
	/**
	 * False when any non-null element is outside Float, Double and BigDecimal, e.g. an Integer or
	 * String.
	 */
	private boolean isBigDecimalArrayPossible(Object value) {
		boolean isBigDecimalArrayPossible = true;
		if(value.getClass().isArray()) {
			Object[] b = (Object[])value;
			
			for(int j=0;j<b.length;j++) {
				if(b[j] != null && !(b[j] instanceof Float || b[j] instanceof Double || b[j] instanceof BigDecimal)) {
					isBigDecimalArrayPossible = false;
				}
			}
		}
		return isBigDecimalArrayPossible;
	}
	
	/**
	 * Each non-null string is parsed by getDateValue, keeping the positions of nulls; type becomes
	 * ARRAY_DATE.
	 */
	private void buildDateArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Date [] dateArray = new Date[b.length];

			for(int j=0;j<b.length;j++) {
				if(b[j] != null) {
					dateArray[j] = getDateValue(b[j]);
				} else {
					dateArray[j] = null;
				}
			}
			this.value = dateArray;
			this.type = Types.ARRAY_DATE;
		}
	}
	
	/**
	 * Expects the elements to have passed isShortArrayPossible; otherwise the exact conversion
	 * throws.
	 */
	private void buildShortArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Short [] shortArray = new Short[b.length];

			for(int j=0;j<b.length;j++) {
				if(b[j]!=null) {
					shortArray[j] = (new BigDecimal(b[j].toString())).shortValueExact();
				} else {
					shortArray[j] = null;
				}
			}
			this.value = shortArray;
			this.type = Types.ARRAY_INTEGER;
		}
	}
	
	/**
	 * Elements are parsed from their text, so a Long 7 and a String "7" both become Integer 7.
	 */
	private void buildIntArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Integer [] intArray = new Integer[b.length];

			for(int j=0;j<b.length;j++) {
				if(b[j]!=null) {
					intArray[j] = (new BigDecimal(b[j].toString())).intValueExact();
				} else {
					intArray[j] = null;
				}
			}
			this.value = intArray;
			this.type = Types.ARRAY_INTEGER;
		}
	}
	
	/**
	 * The input array only supplies the length.
	 */
	private void buildNullIntArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Integer [] intArray = new Integer[b.length];
			
			for(int i=0; i < intArray.length; i++) {
				intArray[i] = null;
			}
			
			this.value = intArray;
			this.type = Types.ARRAY_INTEGER;
		}
	}
	
	private void buildNullFloatArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Float [] floatArray = new Float[b.length];
			
			for(int i=0; i < floatArray.length; i++) {
				floatArray[i] = null;
			}
			
			this.value = floatArray;
			this.type = Types.ARRAY_FLOAT;
		}
	}
	
	private void buildNullBooleanArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Boolean [] booleanArray = new Boolean[b.length];
			
			for(int i=0; i < booleanArray.length; i++) {
				booleanArray[i] = null;
			}
			
			this.value = booleanArray;
			this.type = Types.ARRAY_BOOLEAN;
		}
	}
	
	private void buildNullStringArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			String [] stringArray = new String[b.length];
			
			for(int i=0; i < stringArray.length; i++) {
				stringArray[i] = null;
			}
			
			this.value = stringArray;
			this.type = Types.ARRAY_STRING;
		}
	}
	
	/**
	 * Reads and replaces the value field directly, unlike the other null builders, which take the
	 * array as an argument.
	 */
	private void buildNullDateArray() {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Date [] dateArray = new Date[b.length];
			
			for(int i=0; i < dateArray.length; i++) {
				dateArray[i] = null;
			}
			
			value = dateArray;
			type = Types.ARRAY_DATE;
		}
	}
	
	/**
	 * A shallow copy: the elements keep their original classes.
	 */
	private void buildObjectArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Object [] objArray = new Object[b.length];
			System.arraycopy(value, 0, objArray, 0, b.length);
			this.value = objArray;
			this.type = Types.ARRAY_OBJECT;
		}
	}

	private void buildLongArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Long [] lng = new Long[b.length];

			for(int j=0;j<b.length;j++) {
				if(b[j]!=null) {
					lng[j] = (new BigDecimal(b[j].toString())).longValueExact();
				} else {
					lng[j] = null;
				}
			}
			this.value = lng;
			this.type = Types.ARRAY_LONG;
		}
	}
	
	/**
	 * toBigIntegerExact throws ArithmeticException for 2.5, and nothing here catches it.
	 */
	private void buildBigIntegerArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			BigInteger [] bigIntArray = new BigInteger[b.length];

			for(int j=0;j<b.length;j++) {
				if(b[j]!=null) {
					bigIntArray[j] = (new BigDecimal(b[j].toString())).toBigIntegerExact();
				} else {
					bigIntArray[j] = null;
				}
			}
			this.value = bigIntArray;
			this.type = Types.ARRAY_BIGINTEGER;
		}
	}
	
	/**
	 * The parse goes through BigDecimal text, so precision beyond double is rounded, e.g.
	 * 0.1000000000000000055 becomes 0.1.
	 */
	private void buildDoubleArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Double [] doubleArray = new Double[b.length];

			for(int j=0;j<b.length;j++) {
				if(b[j]!=null) {
					doubleArray[j] = (new BigDecimal(b[j].toString())).doubleValue();
				} else {
					doubleArray[j] = null;
				}
			}
			this.value = doubleArray;
			// The Double[] is tagged ARRAY_BIGDECIMAL, not with a double-specific kind.
			this.type = Types.ARRAY_BIGDECIMAL;
		}
	}
	
	/**
	 * Values are rounded to float precision and tagged ARRAY_BIGDECIMAL.
	 */
	private void buildFloatArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			Float [] floatArray = new Float[b.length];

			for(int j=0;j<b.length;j++) {
				if(b[j]!=null) {
					floatArray[j] = (new BigDecimal(b[j].toString())).floatValue();
				} else {
					floatArray[j] = null;
				}
			}
			this.value = floatArray;
			this.type = Types.ARRAY_BIGDECIMAL;
		}
	}
	
	/**
	 * Each element's text becomes a BigDecimal, so a Double 0.1 stays exactly "0.1" rather than
	 * its binary expansion.
	 */
	private void buildBigDecimalArray(Object value) {
		if(value.getClass().isArray()) {
			Object []  b = (Object[])value;
			BigDecimal [] bidDecimalArray = new BigDecimal[b.length];

			for(int j=0;j<b.length;j++) {
				if(b[j]!=null) {
					bidDecimalArray[j] = new BigDecimal(b[j].toString());
				} else {
					bidDecimalArray[j] = null;
				}
			}
			this.value = bidDecimalArray;
			this.type = Types.ARRAY_BIGDECIMAL;
		}
	}

	/**
	 * True unless the value is a two-dimensional array holding a non-String element; a
	 * one-dimensional or non-array value passes.
	 */
	private boolean checkAgainstDocMultiDimArray(Types type, Object value) {
		boolean checkifString = true;
		
		if(Types.ARRAY_RECORD.equals(type)) {
			// A String[][] also passes this test; [["a","b"],["c",1]] returns false at the 1.
			if(value instanceof Object [][]) {
				Object [][] obj = (Object[][]) value;
				
				for(int i=0;i<obj.length;i++) {
					for(int j=0;j<obj[i].length;j++) {
						if(!(obj[i][j] instanceof String)){
							checkifString = false;
							break;
						}
					}
					if (!checkifString)	break;
				}
			}
		}
		return checkifString;
	}
}
