/*
 * Decodes JSON text into an IData document guided by an NSRecord that describes the expected
 * fields, and hands members the record does not describe to a separate selection coder when the
 * record is open. decodeWithoutDuplicate is the entry point: it rejects a scalar root and passes
 * the parser to decodeJSONObject. decodeJSONObject walks the members and picks a matching field
 * for each. It converts scalars through the handle*Values and get*Value helpers, decodes arrays
 * through decodeJSONArrays and buildResultArray, and recurses for nested objects. Values not
 * already written by a nested decode go, with the shared type field, to a
 * JsonTransformerForIDataDocument. When a record declares several fields with one name,
 * handleDuplicates first chooses one through a per-member map that the helpers and transformer
 * then read.
 */
package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.zallador.json.transformers.IDataJsonTransformer;
import com.zallador.json.transformers.InvalidTransformationException;
import com.zallador.json.transformers.JsonTransformerForIDataDocument;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for decoding incoming JSON content to IData document
 *
 */
public class IDataJSONCoderWithDoc extends IDataJSONCoder {

	/*
	 * Stores reference to instance of JSON document
	 */
	public final NSRecord jsonRootRec; 

	/*
	 * To hold the type of JSON String which has been decoded
	 */

	private JsonTransformerForIDataDocument.Types type = null;

	/*
	 * To hold the Selection Coder used for content not described by the document
	 */
	IDataJSONCoderWithDataSelection selectionCoder;
/*
 * Stores the JSONRecord Reference and initializes the Json Record Coder instance with JSON Document
 */
	public IDataJSONCoderWithDoc(NSRecord jsonDocument) {
		// Only keeps the root record; the selection coder used for undescribed content stays null
		// until setDataSelectionCoder runs, so that must be called before any open-record path is
		// decoded.
		jsonRootRec = jsonDocument;
	}

	/**
	 * Sets the user configurable properties
	 *@param boolAs setter for cfg param decodeBooleanAs
			 * @param integerAs setter for cfg param decodeIntegerAs
			 * @param realAs setter for cfg param decodeRealAs
	 */
	public void setDataSelectionCoder(String boolAs, String integerAs, String realAs) {
		// A fresh selection coder is created on each call, so settings from an earlier call are
		// replaced rather than merged.
		selectionCoder  = new IDataJSONCoderWithDataSelection();
		selectionCoder.setDecodeBooleanAs(boolAs);
		selectionCoder.setDecodeIntegerAs(integerAs);
		selectionCoder.setDecodeRealAs(realAs);
	}
/**
 * Returns the SelectionCoder object
 * @return IDataJSONCoderWithDataSelection object
 *
 */
	public IDataJSONCoderWithDataSelection getDataSelectionCoder() {
	return selectionCoder;
	}
	@Override
	public void encode(OutputStream os, IData data) throws IOException, InvalidDatatypeException {
	}

	@Override
	public IData decode(InputStream is) throws IOException, InvalidDatatypeException, InvalidTransformationException {
		return null;
	}

	/**
	 * * this method is used for decoding json content to Idata by using Jsontokens and if any duplicate entries
	 * are found,it ignores all of them except the first one
	 *
	 * @param jp
	 *            to extract tokens from JSON input text.
	 * @return decodedJSONObject(Idata Content).
	 * @throws IOException
	 * @throws InvalidDatatypeException
	 * @throws InvalidTransformationException
	 */
	protected IData decodeWithoutDuplicate(JsonParser jp)
			throws IOException, InvalidDatatypeException, InvalidTransformationException {
		// The caller must already have advanced the parser to the first token, since this reads
		// getCurrentToken without calling nextToken first.
		JsonToken currentToken = jp.getCurrentToken();
		IData decodedJSONObject = new Values();
		// A bare scalar root is rejected here and a root array is rejected in decodeJSONObject, so
		// only an object reaches field matching.
		if (isCurrentTokenScalarValue(currentToken)) {
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ROOT_SCALAR, "", currentToken.name());
		}
		decodeJSONObject(jp, decodedJSONObject, currentToken, jsonRootRec);
		// The parser is closed here once the whole object is decoded, so callers must not read
		// from it afterwards.
		jp.close();
		return decodedJSONObject;
	}

	/**
	 * this method is used for decoding JSONObject to Idata by using Jsontokens and if any duplicate entries
	 * are found,it ignores all of them except the first one
	 *
	 * @param jp
	 *            to extract tokens from JSON input text.
	 * @param decodedJSONObject
	 *            Idata document to fill.
	 * @param currentToken
	 *            the current component of the JSON Object
	 * @param jsonRec NSField referencing to the JSONRoot record.
	 *
	 * @throws IOException
	 * @throws InvalidDatatypeException
	 * @throws InvalidTransformationException
	 *
	 *
	 */

	private void decodeJSONObject(JsonParser jp, IData decodedJSONObject, JsonToken currentToken, NSField jsonRec)
			throws IOException, InvalidDatatypeException, InvalidTransformationException {
		JsonToken nextToken;
		// Contract shared by the decode methods: entered with the parser on START_OBJECT and
		// returning with it on the matching END_OBJECT, so the caller's own nextToken steps past
		// the object.
		if (currentToken == JsonToken.START_OBJECT) {
			nextToken = jp.nextToken();
			IDataCursor cursor = decodedJSONObject.getCursor();
			// A record reference is unwrapped so that getFields, isClosed and the transformer see
			// the referenced record's definition.
			if (jsonRec instanceof NSRecordRef) {
				jsonRec = ((NSRecordRef) jsonRec).getNSRecord();
			}
			NSField[] fields = ((NSRecord) jsonRec).getFields();
			while (nextToken != JsonToken.END_OBJECT) {
				// A new map for each member: handleDuplicates stores the same-named field this
				// member's value fits, and the value helpers and transformer read only this
				// member's choice.
				Map<String, NSField> processedMap = new HashMap<String, NSField>();
				// Running out of tokens before END_OBJECT means the input was truncated.
				if (nextToken == null) {
					throw new InvalidDatatypeException(CoderExceptionBundle.class,
							CoderExceptionBundle.JSONCODER_NO_OBJECT_END, "");
				}
				Object value = null;
				String key = null;
				// Set when a nested decode has already written the member into the target, so the
				// transformer must not write it a second time.
				boolean skipTransform = false;
				switch (nextToken) {
				case FIELD_NAME:
					key = jp.getText();
					key = escapeSpecialChars(key);
					nextToken = jp.nextToken();
					// Must run before the value is read so that, for duplicated field names, the
					// chosen field is already in processedMap when the value helpers look it up.
					handleDuplicates(key, nextToken, jsonRec, jp, processedMap);
					switch (nextToken) {
					case START_OBJECT:
						IData decodedObject = new Values();
						// Stays -1 when no usable field is named key; handleObjectTypes otherwise
						// returns that field's position.
						int index = -1;
						if (fields != null && fields.length > 0) {
							index = handleObjectTypes(jsonRec, cursor, fields, key, decodedObject, index);
						}
						// An undescribed object in an open record is inserted first and then
						// filled by the selection coder without record guidance.
						if (!((NSRecord) jsonRec).isClosed() && index ==-1) {
							cursor.insertAfter(key, decodedObject);
							selectionCoder.decodeJSONObject(jp, decodedObject, nextToken);
							skipTransform = true;
							break;
						}
						// A described object is decoded against that field's record, or freely
						// when the field resolves to no record or to an open record with no
						// fields.
						if (index != -1) {
							skipTransform = getRecordAndDecodeJsonObject(jp, nextToken, fields, decodedObject, index);
						}
						break;
					case START_ARRAY:
						// Moves the parser onto the first element, the position decodeJSONArrays
						// expects on entry.
						nextToken = jp.nextToken();
						ArrayList<Integer> javaTypes = new ArrayList<>();
						int indexField = -1;
						boolean keyAvailable = false;
						if (fields != null) {
							// keyAvailable marks that some field is named key, and indexField
							// keeps the first such field.
							for (int i = 0; i < fields.length; i++) {
								if (fields[i].getName().equals(key)) {
									if (!keyAvailable) {
										indexField = i;
									}
									keyAvailable = true;
								}
								// indexField is set from the field matching the key, or from the
								// first field of the record when no field matches.
								if (indexField == -1) {// take the index of the first field
									indexField= i;
								}
								javaTypes.add(fields[i].getJavaWrapperType());
							}
						}
						
						// Default type for the member; buildResultArray replaces it with an
						// element-specific type for a non-empty array, while an empty array keeps
						// this one.
						type = JsonTransformerForIDataDocument.Types.ARRAYS;
						// Only an array whose key is undeclared in an open record goes to the
						// selection coder; in a closed record it is decoded against the first
						// field, as described above.
						if (!keyAvailable && !((NSRecord) jsonRec).isClosed()) {// dynamically
																				// create
																				// array
							Object decodedArray = selectionCoder.decodeJSONArrays(jp, nextToken, key);
							cursor.insertAfter(key, decodedArray);
							skipTransform = true;
							break;
						}
						if (indexField != -1) {
							// A type 4 field is cast to NSRecordRef, so its elements are decoded
							// against the referenced record; any other field decodes against the
							// current record.
							if (fields[indexField].getType() == 4) {
								value = decodeJSONArrays(jp, nextToken, key,
										((NSRecordRef) fields[indexField]).getNSRecord());
							} else {
								value = decodeJSONArrays(jp, nextToken, key, jsonRec);
							}
						}
						break;

					case VALUE_FALSE:
					case VALUE_TRUE:
						value = handleBooleanValues(jp, jsonRec, value, key);
						break;

					// Numbers are converted to the Java type of the matching field, or handed to
					// the selection coder when the key is undeclared in an open record.
					case VALUE_NUMBER_FLOAT:
						value = handleFloatValues(jp, jsonRec, processedMap, value, key);
						break;
					case VALUE_NUMBER_INT:
						value = handleIntValues(jp, jsonRec, processedMap, value, key);
						break;
					case VALUE_STRING:
						// Strings are not checked against the field type at this point; the
						// transformer receives the text with the STRING type.
						value = escapeSpecialChars(jp.getText());
						type = JsonTransformerForIDataDocument.Types.STRING;
						break;
					case VALUE_NULL:
						value = null;
						type = JsonTransformerForIDataDocument.Types.NULL;
						break;
					default:
						throw new InvalidDatatypeException(CoderExceptionBundle.class,
								CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
					}

					// Every scalar, and any array not taken by the selection coder, reaches the
					// transformer with key, value, target document, type and this member's
					// processedMap, and transformToIData is applied with the current record.
					if (!skipTransform) {
						JsonTransformerForIDataDocument jsonStrToDocTransformer = new JsonTransformerForIDataDocument(
								key, value, decodedJSONObject, type);
						jsonStrToDocTransformer.setProcessedMap(processedMap);
						jsonStrToDocTransformer.transformToIData(jsonRec);
					}
					break;
				default:
					// Any token other than a field name inside an object ends this object's
					// decoding without an error.
					return;
				}
				nextToken = jp.nextToken();
			}
			// The cursor served only for inserting nested documents and arrays; members written by
			// the transformer do not go through it.
			cursor.destroy();
		} else if (currentToken == JsonToken.START_ARRAY) {
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ROOT_ARRAY, "");
		} else {
			throw new InvalidDatatypeException(CoderExceptionBundle.class,
					CoderExceptionBundle.JSONCODER_NO_OBJECT_START, "");
		}
	}

	/**
	 * Reads the boolean when the record declares key; otherwise an open record lets the selection
	 * coder convert it, and a closed one leaves value null. The BOOLEAN type is set in every case.
	 */
	private Object handleBooleanValues(JsonParser jp, NSField jsonRec, Object value, String key) throws IOException {
		NSField[] fieldsForKey = ((NSRecord) jsonRec).getFieldsByName(key);
		if (fieldsForKey != null && fieldsForKey.length > 0) {
			value = jp.getBooleanValue();
		} else if (!((NSRecord) jsonRec).isClosed()) {
			value = selectionCoder.addBoolObjectToCursor(jp);
		}
		type = JsonTransformerForIDataDocument.Types.BOOLEAN;
		return value;
	}

	/**
	 * Resolves the field at index to a concrete record and copies the field's closed flag onto it,
	 * so the nested decode applies that field's open or closed setting. Both branches report
	 * skipTransform true because the nested decode fills decodedObject, which handleObjectTypes
	 * already inserted under key.
	 */
	private boolean getRecordAndDecodeJsonObject(JsonParser jp, JsonToken nextToken, NSField[] fields,
			IData decodedObject, int index) throws IOException {
		boolean isClosed = false;
		boolean skipTransform;
		NSRecord rec = null;

		if (fields[index].getType() == 4) {
			isClosed = ((NSRecordRef) fields[index]).isClosed();
			rec = ((NSRecordRef) fields[index]).getNSRecord();// get the reference
			rec.setClosed(isClosed);
		} else if(fields[index].getType() == 2) {
			isClosed = ((NSRecord) fields[index]).isClosed();
			rec = ((NSRecord) fields[index]);
			rec.setClosed(isClosed);
		}
		// A non-record field, or an open record with no declared fields, is decoded as free content;
		// every other record is decoded against its fields.
		if (rec == null || rec.getFields() != null && rec.getFields().length == 0 && !rec.isClosed()) {
			selectionCoder.decodeJSONObject(jp, decodedObject, nextToken);
			skipTransform = true;
		} else {
			decodeJSONObject(jp, decodedObject, nextToken, rec);
			skipTransform = true;
		}
		return skipTransform;
	}

	/**
	 * Finds the first usable field named key and inserts the empty target document before it is
	 * filled, returning that field's position, or the incoming index when no field is named key.
	 * Type 2 and type 4 fields always qualify; when the name is duplicated, other fields are
	 * skipped; otherwise another field must be accepted by IDataJsonTransformer.addCombiner, or
	 * the member is reported as not an object.
	 */
	private int handleObjectTypes(NSField jsonRec, IDataCursor cursor, NSField[] fields, String key,
			IData decodedObject, int index) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(key)) {
				// ignore the values except Record types
				if (isPartofDuplicates(jsonRec, key)) {
					if (fields[i].getType() != 2 && fields[i].getType() != 4) {
						continue;
					}
				}
				if (fields[i].getType() == 2 || fields[i].getType() == 4) {
					index = i;
					cursor.insertAfter(key, decodedObject);// dynamically create a record
					break;
				}
				if (IDataJsonTransformer.addCombiner(fields[i])) {
					index = i;
					cursor.insertAfter(key, decodedObject);
					break;
				} else {
					throw new InvalidTransformationException(CoderExceptionBundle.class,
							CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_NOT_OBJECT, "", key);
				}
			}
		}
		return index;
	}

	/**
	 * For a declared key, getDecimalValueType converts the text to the chosen field's type; a null
	 * result while text is present means no field accepted it and becomes a type mismatch. An
	 * IOException from the parser is logged at debug level and rethrown as the same mismatch.
	 */
	private Object handleFloatValues(JsonParser jp, NSField jsonRec, Map<String, NSField> processedMap, Object value,
			String key) throws IOException {
		try {
			NSField[] fieldsForKey = ((NSRecord) jsonRec).getFieldsByName(key);
			if (fieldsForKey != null && fieldsForKey.length > 0) {
				value = getDecimalValueType(fieldsForKey, processedMap, key, jp, jsonRec);
				if (value == null && jp.getText() != null) {
					throw new InvalidTransformationException(CoderExceptionBundle.class,
							CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
							new Object[] { jp.getText(), key });
				}
			} else if (!((NSRecord) jsonRec).isClosed()) {
				value = selectionCoder.addFloatObjectToCursor(jp, key);
			}
			type = JsonTransformerForIDataDocument.Types.NUMBER;
		} catch (IOException ex) {
			JournalLogger.logDebug(9998, 0, ex.getMessage());
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
					new Object[] { jp.getText(), key });
		}
		return value;
	}

	/**
	 * Mirrors handleFloatValues for integer tokens, converting through getValueType and setting
	 * the INTEGER type.
	 */
	private Object handleIntValues(JsonParser jp, NSField jsonRec, Map<String, NSField> processedMap, Object value,
			String key) throws IOException {

		try {
			NSField[] fieldsForKey = ((NSRecord) jsonRec).getFieldsByName(key);
			if (fieldsForKey != null && fieldsForKey.length > 0) {
				value = getValueType(fieldsForKey, processedMap, key, jp, jsonRec);
				if (value == null && jp.getText() != null) {
					throw new InvalidTransformationException(CoderExceptionBundle.class,
							CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
							new Object[] { jp.getText(), key });
				}
			} else if (!((NSRecord) jsonRec).isClosed()) {
				value = selectionCoder.addIntObjectValueToCursor(jp, key);
			}
			type = JsonTransformerForIDataDocument.Types.INTEGER;
		} catch (IOException e) {
			JournalLogger.logDebug(9998, 0, e.getMessage());
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
					new Object[] { jp.getText(), key });
		}
		return value;
	}

	/**
	 * Turns a null conversion result into a type mismatch for key; callers skip this check for the
	 * wrapper types they deliberately ignore.
	 */
	private void checkForValueNull(String key, Object value) {
		if (value == null) {
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
					new Object[] { value, key });
		}
	}
/**
 * This method is used to check whether the incoming key is available as part of record Duplication
 *
 * @param field:NSfield(which includes record duplication)
 * @param key(duplication string)
 * @return boolean value
 */
	private boolean isPartofDuplicates(NSField field, String key) {
		// True only when the record declares more than one field named key; one field or none
		// gives false.
		boolean isPartOfDuplicate = false;
		NSField[] dupKeys = ((NSRecord) field).getFieldsByName(key);
		if (dupKeys != null && dupKeys.length > 1) {
			isPartOfDuplicate = true;
		}
		return isPartOfDuplicate;
	}

	/**
	 * For a name declared more than once, picks the first non-array field whose Java wrapper type
	 * fits the current token and stores it in processedMap under key. Integer tokens fit types 6,
	 * 7 and 12, decimal tokens types 5, 4 and 11, booleans type 1, and strings the listed type
	 * pairs; numeric candidates must also pass checkValue. Objects, arrays and nulls choose
	 * nothing here.
	 */
	private void handleDuplicates(String key, JsonToken nextToken, NSField jsonRec, JsonParser jp,
			Map<String, NSField> processedMap) {
		int fieldType;
		NSField[] dupKeys = ((NSRecord) jsonRec).getFieldsByName(key);
		if (dupKeys != null && dupKeys.length > 1) { // We have duplicate fields present for
														// that key.
			for (int j = 0; j < dupKeys.length; j++) {
				fieldType = dupKeys[j].getJavaWrapperType();
				// Ignore JSON Object and JSON Arrays. We will deal in that case when we are
				// coming across them.
				if (dupKeys[j].getDimensions() == 0) { // Ignore mismatching checks for array fields.
					switch (nextToken) {
					case START_OBJECT:
						break;
					case START_ARRAY:
						break;
					case FIELD_NAME:
						break;
					case VALUE_NUMBER_INT:
						if (fieldType == 6 || fieldType == 7
								|| fieldType == 12) {
							try {
								// With two fields named n of wrapper types 6 and 7, the token
								// 3000000000 fails Integer.parseInt for the first, which is only
								// logged, and passes Long.parseLong for the second, which is then
								// chosen.
								this.checkValue(jp, fieldType);
								processedMap.put(key, dupKeys[j]);
							} catch (Exception ex) {
								JournalLogger.logDebug(9998, 0, ex.getMessage());
							}
						}
						break;
					case VALUE_NUMBER_FLOAT:
						if (fieldType == 5 || fieldType == 4
								|| fieldType == 11) {
							try {
								this.checkValue(jp, fieldType);
								processedMap.put(key, dupKeys[j]);
							} catch (Exception ex) {
								JournalLogger.logDebug(9998, 0, ex.getMessage());
							}
						}
						break;
					case VALUE_FALSE:
					case VALUE_TRUE:
						if (fieldType == 1) {
							processedMap.put(key, dupKeys[j]);
						}
						break;
					case VALUE_NULL:
						break;
					case VALUE_STRING:
						if ((dupKeys[j].getType() == 1 && fieldType == 0)
								|| (dupKeys[j].getType() == 3 && fieldType == 9)
										&& dupKeys[j].getDimensions() == 0) {
							processedMap.put(key, dupKeys[j]);
						}
						break;
					default:
						break;
					}
				}
				// The map is empty on entry because it is created per member, so any entry means
				// this field was chosen and the search stops at the first fit.
				if (!processedMap.isEmpty()) { // If processed field is found break from the loop.
					break;
				}
			}
		}
	}

	/**
	 * Test-parses the current token with the parser matching the wrapper type only to detect a
	 * mismatch; the parsed result is discarded. A NumberFormatException becomes an
	 * InvalidTransformationException, which handleDuplicates catches and logs.
	 */
	private void checkValue(JsonParser jp, int fieldType) throws IOException {
		try {
			switch (fieldType) {
			case 4:
				Double.parseDouble(jp.getValueAsString());
				break;
			case 5:
				Float.parseFloat(jp.getValueAsString());
				break;
			case 6:
				Integer.parseInt(jp.getValueAsString());
				break;
			case 7:
				Long.parseLong(jp.getValueAsString());
				break;
			case 12:
				jp.getBigIntegerValue();
				break;
			case 0:
				escapeSpecialChars(jp.getText());
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
					new Object[] { jp.getText() });
		}
	}

	/**
	 * Converts an integer token for the field chosen for key: with duplicates only the field held
	 * in processedMap qualifies, otherwise any field with that name. Wrapper types 0, 2, 10 and 13
	 * are skipped, types 6, 7, 12 and 8 are read as int, long, BigInteger and short, and the first
	 * non-null value ends the loop. A field that does not qualify sets the value to the escaped
	 * text, so a duplicated name with no fitting field yields a String.
	 */
	private Object getValueType(NSField[] fieldsForKey, Map<String, NSField> processedMap, String key, JsonParser jp,
			NSField jsonRec) throws IOException {
		Object value = null;
		int fieldType;
		try {
			for (int i = 0; i < fieldsForKey.length; i++) {
				boolean isPartofDuplicates = isPartofDuplicates(jsonRec, key);
				if (isPartofDuplicates && isTobeConsideredForProcessing(processedMap, fieldsForKey[i], key)
						|| (!isPartofDuplicates && fieldsForKey[i].getName().equals(key))) {
					fieldType = fieldsForKey[i].getJavaWrapperType();
					boolean isTobeIgnored = false;
					switch (fieldType) {

					case 0:
					case 2:
					case 10:
					case 13:
						isTobeIgnored = true;
						break;
					case 6:
						value = jp.getValueAsInt();
						break;
					case 7:
						value = jp.getValueAsLong();

						break;
					case 12:
						value = jp.getBigIntegerValue();
						break;
					case 8:
						value = jp.getShortValue();
						break;
					default:
						break;
					}
					if (value != null) {
						break;
					} else if (!isTobeIgnored) {
						// Any wrapper type without a case leaves value null and fails here rather
						// than passing a null on.
						checkForValueNull(key, value);
					}
				} else {
					value = escapeSpecialChars(jp.getText());
				}
			}
		} catch (NumberFormatException e) {
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
					new Object[] { jp.getText(), key });
		}
		return value;
	}

	/**
	 * Uses the same field selection as getValueType for decimal tokens, but converts each type
	 * from the token text, so 1e2 becomes 100 for a type 6 field while 1.5 fails Integer.parseInt.
	 * Types 0, 2, 10 and 13 are skipped.
	 */
	private Object getDecimalValueType(NSField[] fieldsForKey, Map<String, NSField> processedMap, String key,
			JsonParser jp, NSField jsonRec) throws IOException {
		int fieldType;
		Object value = null;
		for (int i = 0; i < fieldsForKey.length; i++) {
			boolean isPartofDuplicates = isPartofDuplicates(jsonRec, key);
			if (isPartofDuplicates && isTobeConsideredForProcessing(processedMap, fieldsForKey[i], key)
					|| (!isPartofDuplicates && fieldsForKey[i].getName().equals(key))) {
				boolean isTobeIgnored = false;
				fieldType = fieldsForKey[i].getJavaWrapperType();
				try {
					switch (fieldType) {

					case 5:
						Float d = jp.getFloatValue();
						// getFloatValue yields infinity for text beyond the float range, for
						// example 1e39, which this bound check rejects before Float.valueOf runs.
						if (!(d <= Float.MAX_VALUE && d >= -Float.MAX_VALUE)) {
							throw new InvalidTransformationException(CoderExceptionBundle.class,
									CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
									new Object[] { jp.getText(), key });
						}
						value = Float.valueOf(jp.getText());
						break;
					case 0:
					case 2:
						isTobeIgnored = true;
						break;
					case 4:
						value = Double.valueOf(jp.getText());
						break;
					case 7:
						value = getLongValue(jp.getText(), key);
						break;
					case 12:
						value = getBigIntValue(jp.getText(), key);
						break;
					case 11:
						value = new BigDecimal(jp.getText());
						break;
					case 6:
						value = getIntValue(jp.getText(), key);
						break;
					case 10:
					case 13:
						isTobeIgnored = true;
						break;
					default:
						break;
					}
					if (!isTobeIgnored) {
						checkForValueNull(key, value);
					}
				} catch (NumberFormatException e) {
					throw new InvalidTransformationException(CoderExceptionBundle.class,
							CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
							new Object[] { jp.getText(), key });
				}

				// Double has no bound check above, so Double.valueOf of 1e400 gives Infinity,
				// whose text form is caught here as a mismatch.
				if (value != null && value.toString().equalsIgnoreCase("infinity")) {
					throw new InvalidTransformationException(CoderExceptionBundle.class,
							CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "",
							new Object[] { jp.getText(), key });
				}
				if (value != null) {
					break;
				}

			} else {
				value = escapeSpecialChars(jp.getText());
			}
		}
		return value;
	}

	/**
	 * Exponent notation goes through BigDecimal, so 1.2e3 gives 1200 while 1.5e0 fails
	 * toBigIntegerExact; plain text is parsed directly. Either failure becomes a type mismatch
	 * naming the text and key.
	 */
	private Object getBigIntValue(String str, String key) {
		try {
			if (str.contains("E") || str.contains("e")) {
				return new BigDecimal(str).toBigIntegerExact();
			} else {
				return new BigInteger(str);
			}
		} catch (NumberFormatException | ArithmeticException e) {
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "", new Object[] { str, key });
		}
	}

	/**
	 * Same scheme as getBigIntValue limited to the long range: 1e19 exceeds it, so longValueExact
	 * throws ArithmeticException, which is reported as a mismatch.
	 */
	private Object getLongValue(String str, String key) {
		try {
			if (str.contains("E") || str.contains("e")) {
				return new BigDecimal(str).longValueExact();
			} else {
				return Long.parseLong(str);
			}
		} catch (NumberFormatException | ArithmeticException e) {
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "", new Object[] { str, key });
		}
	}

	/**
	 * Same scheme limited to the int range: 3e9 exceeds it and is rejected, while 2e3 gives 2000.
	 */
	private Object getIntValue(String str, String key) {
		try {
			if (str.contains("E") || str.contains("e")) {
				return new BigDecimal(str).intValueExact();
			} else {
				return Integer.parseInt(str);
			}
		} catch (NumberFormatException | ArithmeticException e) {
			throw new InvalidTransformationException(CoderExceptionBundle.class,
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE, "", new Object[] { str, key });
		}
	}

	/**
	 * Compares by identity, so only the exact NSField instance that handleDuplicates stored for
	 * key qualifies; with nothing stored for key, no field qualifies.
	 */
	private boolean isTobeConsideredForProcessing(Map<String, NSField> processedMap, NSField field, String key) {
		boolean isPresent = false;
		NSField nsField = processedMap.get(key);
		if (nsField != null) {
			if (nsField == field) {
				isPresent = true;
			}
		}
		return isPresent;
	}

	/**
	 * Collects elements until END_ARRAY and leaves the parser on that token for the caller to step
	 * past, then types the list through buildResultArray. Object elements decode against the
	 * record's field named key, or the record itself when there is none. A nested array is entered
	 * by advancing past its START_ARRAY and recursing, and its typed result becomes one element.
	 */
	private Object decodeJSONArrays(JsonParser jp, JsonToken nextToken, String key, NSField jsonRec)
			throws IOException {
		List<Object> arrayElements = new ArrayList<>();
		while (nextToken != JsonToken.END_ARRAY) {
			if (nextToken == null) {
				throw new InvalidDatatypeException(CoderExceptionBundle.class,
						CoderExceptionBundle.JSONCODER_NO_ARRAY_END, "");
			}
			switch (nextToken) {
			case START_OBJECT:
				IData nestedDecodedObject = IDataFactory.create();
				NSField rec = ((NSRecord) jsonRec).getFieldByName(key);
				if (rec == null) {// if the record is not present default to jsonRec
					rec = jsonRec;
				}
				decodeJSONObject(jp, nestedDecodedObject, nextToken, rec);
				arrayElements.add(nestedDecodedObject);
				break;
			case VALUE_NUMBER_INT:
				// Integers take the narrowest of int and long that holds them: 3000000000 becomes
				// a Long, and a value past the long range makes longValueExact throw, so it is
				// kept as a BigInteger.
				BigInteger number = new BigInteger(jp.getText());
				try {
					if (number.longValueExact() <= Integer.MAX_VALUE && number.longValueExact() >= Integer.MIN_VALUE) {
						arrayElements.add(jp.getValueAsInt());
					} else if (number.longValueExact() <= Long.MAX_VALUE
							&& number.longValueExact() >= Long.MIN_VALUE) {
						arrayElements.add(jp.getValueAsLong());
					} else {
						arrayElements.add(jp.getBigIntegerValue());
					}
				} catch (ArithmeticException e) {
					arrayElements.add(jp.getBigIntegerValue());
				}
				break;
			case VALUE_NUMBER_FLOAT:
				// Decimals are kept as BigDecimal built from the exact text, whatever type the
				// record declares.
				BigDecimal floatVal = new BigDecimal(jp.getText());
				arrayElements.add(floatVal);
				break;
			case VALUE_FALSE:
			case VALUE_TRUE:
				arrayElements.add(jp.getBooleanValue());
				break;
			case VALUE_NULL:
				arrayElements.add(null);
				break;
			case VALUE_STRING:
				arrayElements.add(escapeSpecialChars(jp.getText()));
				break;
			case START_ARRAY:
				nextToken = jp.nextToken();
				arrayElements.add(decodeJSONArrays(jp, nextToken, key, jsonRec));
				break;
			default:
				throw new InvalidDatatypeException(CoderExceptionBundle.class,
						CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
			}
			nextToken = jp.nextToken();
		}
		return buildResultArray(arrayElements);
	}

	/**
	 * Checks whether every non-null element shares the class of the first non-null one. An Integer
	 * after a BigDecimal is widened in place, so [2.5, 1] stays homogeneous as BigDecimal, but [1,
	 * 2.5] is mixed because a BigDecimal after an Integer is not widened. Any other class
	 * difference, such as a Long after an Integer, also makes the array mixed and ends the scan.
	 */
	@Override
	protected Object buildResultArray(List<Object> arrayElements) {
		boolean isHomogeneousArray = true;
		Object firstNonNullElement = null;
		if (!arrayElements.isEmpty()) {
			Object oneElement = null;
			for (int count = 0; count < arrayElements.size(); count++) {
				oneElement = arrayElements.get(count);
				if (firstNonNullElement == null && oneElement != null) {
					firstNonNullElement = oneElement;
				}
				if (firstNonNullElement != null && oneElement != null) {
					if (firstNonNullElement.getClass() == BigDecimal.class && oneElement.getClass() == Integer.class) {
						oneElement = new BigDecimal((Integer) oneElement);
						// Inserting at count and then removing count + 1 replaces the element in
						// place, which keeps the list size and the loop index valid.
						arrayElements.add(count, oneElement);
						arrayElements.remove(count + 1);
					} else if (firstNonNullElement.getClass() == Integer.class
							&& oneElement.getClass() == BigDecimal.class
							|| !firstNonNullElement.getClass().isAssignableFrom(oneElement.getClass())) {
						isHomogeneousArray = false;
						break;
					}
				}
			}
		}
		return convertListToArray(arrayElements, isHomogeneousArray, firstNonNullElement);
	}

	/**
	 * A homogeneous list becomes an array of the first non-null element's class with the matching
	 * ARRAY_ type, so [null, "a"] gives a String[] with ARRAY_STRING. Any other class, such as a
	 * decoded document or an inner array, gives ARRAY_RECORD, so [[1,2],[3]] yields an
	 * Integer[][]. An all-null list gives Object[] with ARRAY_NULL, a mixed one Object[] with
	 * ARRAY_OBJECT, and an empty list an empty Object[] without changing type.
	 */
	private Object convertListToArray(List<Object> arrayElements, boolean isHomogeneousArray,
			Object firstNonNullElement) {
		if (!arrayElements.isEmpty()) {
			if (isHomogeneousArray && firstNonNullElement != null) {
				java.lang.Class<? extends Object> clazz = firstNonNullElement.getClass();
				Object[] a = (Object[]) Array.newInstance(clazz, arrayElements.size());
				a = arrayElements.toArray(a);
				if (a != null) {
					if (clazz == Long.class) {
						type = JsonTransformerForIDataDocument.Types.ARRAY_LONG;
						return a;
					} else if (clazz == Integer.class) {
						type = JsonTransformerForIDataDocument.Types.ARRAY_INTEGER;
						return a;
					} else if (clazz == BigInteger.class) {
						type = JsonTransformerForIDataDocument.Types.ARRAY_BIGINTEGER;
						return a;
					} else if (clazz == BigDecimal.class) {
						type = JsonTransformerForIDataDocument.Types.ARRAY_BIGDECIMAL;
						return a;
					} else if (clazz == Boolean.class) {
						type = JsonTransformerForIDataDocument.Types.ARRAY_BOOLEAN;
						return a;
					} else if (clazz == String.class) {
						type = JsonTransformerForIDataDocument.Types.ARRAY_STRING;
						return a;
					} else {
						type = JsonTransformerForIDataDocument.Types.ARRAY_RECORD;
						return arrayElements.toArray(a);
					}
				}
				return null;
			} else if (firstNonNullElement == null) {
				type = JsonTransformerForIDataDocument.Types.ARRAY_NULL;
				return arrayElements.toArray();
			} else {
				type = JsonTransformerForIDataDocument.Types.ARRAY_OBJECT;
				return arrayElements.toArray();
			}
		}
		return arrayElements.toArray();
	}
}
