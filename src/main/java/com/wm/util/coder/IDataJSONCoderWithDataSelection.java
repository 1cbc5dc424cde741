/*
 * Decodes JSON text or a stream into an IData tree, turning integer, real and boolean tokens into
 * Java types picked by three setters, each of which keeps the token text as a String by default.
 * decodeData builds a parser that rejects duplicate keys. It sends a root scalar to
 * decodeJSONScalarRootLevelValue and a root object or array to decodeJSONObject, which recurses
 * with decodeJSONArrays over one shared parser. The AUTO modes pick the narrowest numeric type
 * that holds the value. Because the decode methods read the mode fields, the setters must be
 * called before decoding.
 */
package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.zallador.json.transformers.InvalidTransformationException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IDataJSONCoderWithDataSelection extends IDataJSONCoder {
	/**
	 * Each mode field holds an enum constant name, and the decode methods compare it with
	 * equalsIgnoreCase against the same names.
	 */
	private String decodeIntegerAs = decodeIntegerOptions.STRING.toString();
	private String decodeRealAs = decodeRealOptions.STRING.toString();
	private String decodeBooleanAs = decodeBooleanOptions.STRING.toString();
    private static final Logger LOG = LogManager.getLogger(IDataJSONCoderWithDataSelection.class);
	/**
	 * A null argument keeps the current mode. Otherwise the name must match a constant exactly,
	 * such as "BOOLEAN": valueOf throws IllegalArgumentException for "boolean" or an unknown name,
	 * and the field is left unchanged.
	 */
	public void setDecodeBooleanAs(String decodeBooleanAs) {
		if(decodeBooleanAs != null) {
			this.decodeBooleanAs = decodeBooleanOptions.valueOf(decodeBooleanAs).toString();
		}
	}

	public void setDecodeRealAs(String decodeRealAs) {
		if(decodeRealAs != null) {
			this.decodeRealAs = decodeRealOptions.valueOf(decodeRealAs).toString();
		}
	}

	public void setDecodeIntegerAs(String decodeIntegerAs) {
		if(decodeIntegerAs != null) {
			this.decodeIntegerAs = decodeIntegerOptions.valueOf(decodeIntegerAs).toString();
		}
	}

	public static enum decodeIntegerOptions{
		STRING,
		INTEGER,
		LONG,
		BIGINTEGER,
		AUTO;

		/**
		 * The match is case-sensitive, so contains("LONG") is true and contains("long") is false.
		 * A null name throws NullPointerException at equals.
		 */
		public static boolean contains(String name) {
			for(decodeIntegerOptions item : decodeIntegerOptions.values()) {
				if(name.equals(item.toString())) {
					return true;
				}
			}
			return false;
		}
	}

	public static enum decodeRealOptions{
		STRING,
		FLOAT,
		DOUBLE,
		BIGDECIMAL,
		AUTO;

		/**
		 * Same case-sensitive lookup as the integer options, over the five real-number modes.
		 */
		public static boolean contains(String name) {
			for(decodeRealOptions item : decodeRealOptions.values()) {
				if(name.equals(item.toString())) {
					return true;
				}
			}
			return false;
		}
	}

	public static enum decodeBooleanOptions{
		BOOLEAN,
		STRING;

		/**
		 * Same case-sensitive lookup, over the two boolean modes.
		 */
		public static boolean contains(String name) {
			for(decodeBooleanOptions item : decodeBooleanOptions.values()) {
				if(name.equals(item.toString())) {
					return true;
				}
			}
			return false;
		}
	}

    /**
     * Returns null for input that is neither a String nor an InputStream. Otherwise it returns a
     * parser already positioned on the root token, which must be an object, an array or one of the
     * inherited validScalarTypes.
     */
    protected static JsonParser createJsonParserForNonDuplicate(Object is) throws IOException {
		JsonParser jp = null;
		JsonFactory decodingFactoryForNonDuplicate = new JsonFactory();
		// Duplicate keys within an object are rejected by the parser
		decodingFactoryForNonDuplicate.enable(JsonParser.Feature.STRICT_DUPLICATE_DETECTION);
		if (is instanceof String)
			jp = decodingFactoryForNonDuplicate.createParser((String) is);
		else if (is instanceof InputStream)
			jp = decodingFactoryForNonDuplicate.createParser((InputStream) is);
		// A new Jackson parser has no current token until nextToken is called, so it is advanced
		// once here so that the root check below and the callers can read the root token.
		if(jp != null && !jp.hasCurrentToken()) {
			jp.nextToken();
		}
		if (jp != null && (jp.getCurrentToken() != JsonToken.START_OBJECT) 
				&& (jp.getCurrentToken() != JsonToken.START_ARRAY) 
				&& !validScalarTypes.contains(jp.getCurrentToken())) {
			throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INVALID_JSON_STREAM, "");
		}
		return jp;
	}

	/**
	 * Unsupported input types give an empty Values, because the parser is null and no decoding
	 * runs.
	 */
	public IData decodeData(Object is) throws IOException, InvalidDatatypeException {
		JsonParser jp = createJsonParserForNonDuplicate(is);
		IData decodedJSONObject = new Values();
		if (jp != null) {
			JsonToken currentToken = jp.getCurrentToken();
			if (isCurrentTokenScalarValue(currentToken)) {
				decodeJSONScalarRootLevelValue(jp,decodedJSONObject,currentToken);
			} else {
				decodeJSONObject(jp,decodedJSONObject,currentToken);
			}
			jp.close();
		}
		return decodedJSONObject;
	}

	/**
	 * jsonDoc is cast to NSRecord, so a node of another type fails with ClassCastException. Only
	 * the non-JSON-document coder receives the three decode modes.
	 */
	public IData decodeWithDocument(Object is, NSNode jsonDoc)
			throws IOException, InvalidDatatypeException, InvalidTransformationException {
		JsonParser jp = createJsonParserForNonDuplicate(is);
		if(((NSRecord)jsonDoc).isJson()){
			IDataJSONCoderWithJSONDoc coder = new IDataJSONCoderWithJSONDoc(false, (NSRecord)jsonDoc);
			return coder.decodeWithoutDuplicate(jp, null);
		}else{
			IDataJSONCoderWithDoc coder = new IDataJSONCoderWithDoc((NSRecord)jsonDoc);
			coder.setDataSelectionCoder(decodeBooleanAs, decodeIntegerAs, decodeRealAs);
			return coder.decodeWithoutDuplicate(jp);
		}
	}

	/**
	 * Precondition: the parser is positioned on currentToken. Each loop pass reads one field name,
	 * decodes its value, and leaves the parser on that value's last token, so the single nextToken
	 * at the end of the loop moves on to the next field or to END_OBJECT.
	 */
	@Override
	protected void decodeJSONObject(JsonParser jp, IData decodedJSONObject, JsonToken currentToken) throws IOException {
		/*
		 * The function will be called recursively if a JSON object has other JSON object [One level recursion per object]
		 * When it is an object or leaf of key value pair of a JSON array [Iterative for each object]
		 */
		if (currentToken == JsonToken.START_OBJECT){
			JsonToken nextToken = jp.nextToken();
			/* Handle the case where an object in side an array contains another Array.
			 * { "a":[{"b":["1","2"]}]}
			 */
			IDataCursor cursor = decodedJSONObject.getCursor();
			// A null token means the input ended before the closing brace.
			while (nextToken != JsonToken.END_OBJECT ) {
				if (nextToken == null)
					throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_NO_OBJECT_END, "");

				String key = null;
				/* Check whether key or the value of an array object/element */
				if (nextToken == JsonToken.FIELD_NAME) {
					key = jp.getText();
					// Keys go through the same escaping as string values.
					key = escapeSpecialChars(key);
					nextToken = jp.nextToken();
				} else
					// Not a field name: stop decoding this object
					return;
				// After getting key, handle different types of values
				switch (nextToken) {
					case START_OBJECT: {
						// Handle nested objects
						IData decodedObject = IDataFactory.create();
						// The recursive call returns with the parser on the nested END_OBJECT.
						decodeJSONObject(jp,decodedObject,nextToken);
						cursor.insertAfter(key, decodedObject);
						break;
					}
					case VALUE_NUMBER_INT:
						cursor.insertAfter(key, addIntObjectValueToCursor(jp, key));
						break;
					case VALUE_NUMBER_FLOAT:
						cursor.insertAfter(key, addFloatObjectToCursor(jp, key));
						break;
					case VALUE_TRUE:
					case VALUE_FALSE:
						cursor.insertAfter(key, addBoolObjectToCursor(jp));
						break;
					case VALUE_STRING:
						cursor.insertAfter(key, escapeSpecialChars(jp.getText()));
						break;
					case VALUE_NULL:						
						// A JSON null still creates the key, with a null value.
						cursor.insertAfter(key, null);
						break;
					case START_ARRAY: {
						// Array Handling
						nextToken = jp.nextToken();
						Object decodedArray;
						decodedArray = decodeJSONArrays(jp, nextToken, key);
						cursor.insertAfter(key, decodedArray);
						break;
					}
					default:
						throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
				}
				nextToken = jp.nextToken();
			}
			// clean up
			cursor.destroy();
		} else if (currentToken == JsonToken.START_ARRAY) { // Case where root object is an array
			IDataCursor cursor = decodedJSONObject.getCursor();
			/* If root is a array either at root level or object */
			JsonToken nextToken = jp.nextToken();
			// A root array becomes a single entry. For example, [1,2] under the default mode
			// stores the result built from "1" and "2" under "$rootArray".
			Object decodedArray = decodeJSONArrays(jp, nextToken, null);
			String key = "$rootArray";
			cursor.insertAfter(key, decodedArray);
		} else
			throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_NO_OBJECT_START, "");
	}

	/**
	 * nextToken is the token after START_ARRAY. Elements are collected in order and passed to
	 * buildResultArray. For [], the loop does not run and an empty list is passed. key is the
	 * enclosing field name, or null for a root array, and is used only in error details.
	 */
	@Override
	protected Object decodeJSONArrays(JsonParser jp, JsonToken nextToken, String key) throws IOException {
		List<Object> arrayElements = new ArrayList<Object>();
		while (nextToken != JsonToken.END_ARRAY) {
			// A null token means the input ended before the closing bracket.
			if (nextToken == null) // failure case 
				throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_NO_ARRAY_END, "");
			// Values, Objects or Arrays within or out an array
			switch (nextToken) {
			case START_OBJECT: {
				IData nestedDecodedObject = IDataFactory.create();
				decodeJSONObject(jp,nestedDecodedObject,nextToken);
				arrayElements.add(nestedDecodedObject);
				break;
			}
			case VALUE_NUMBER_INT:
				arrayElements.add(addIntObjectValueToCursor(jp, key));
				break;
			case VALUE_NUMBER_FLOAT:
				arrayElements.add(addFloatObjectToCursor(jp, key));
				break;
			case VALUE_TRUE:
			case VALUE_FALSE:
				arrayElements.add(addBoolObjectToCursor(jp));
				break;
			case VALUE_STRING:
				arrayElements.add(escapeSpecialChars(jp.getText()));
				break;
			case VALUE_NULL:
				arrayElements.add(null);
				break;
			case START_ARRAY: {
				// A nested array is added as one element and carries the outer key into its own
				// error messages.
				nextToken = jp.nextToken();
				arrayElements.add(decodeJSONArrays(jp, nextToken, key));
				break;
			}
			default:
				throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
			}
			// Each branch leaves the parser on the element's last token, so this step moves to the
			// next element or to END_ARRAY.
			nextToken = jp.nextToken();
		}
		return buildResultArray(arrayElements);
	}
	
	/**
	 * In BOOLEAN mode the value is a Boolean. In any other mode it is the token text, "true" or
	 * "false".
	 */
	protected Object addBoolObjectToCursor(JsonParser jp) throws IOException {
		Object obj = null;
		if(decodeBooleanAs.equalsIgnoreCase(decodeBooleanOptions.BOOLEAN.toString())){
			obj = jp.getBooleanValue();
		}
		else{
			obj = jp.getText();
		}
		return obj;
	}

	/**
	 * The branches follow decodeRealAs. Any unmatched mode, which covers STRING, keeps the raw
	 * token text.
	 */
	protected Object addFloatObjectToCursor(JsonParser jp, String key) throws IOException {
		Object obj = null;
		String realValueAsString = jp.getText();
		if (decodeRealAs.equalsIgnoreCase(decodeRealOptions.DOUBLE.toString())){
			obj = getDoubleValue(jp, key, realValueAsString);
		}
		else if(decodeRealAs.equalsIgnoreCase(decodeRealOptions.BIGDECIMAL.toString())){
			obj = getBigDecimalValue(jp, key, realValueAsString);
		}
		else if(decodeRealAs.equalsIgnoreCase(decodeRealOptions.FLOAT.toString())){
			// In FLOAT mode a value beyond float range, such as 1e39, becomes infinity and fails
			// the range test. NaN fails it as well, because both comparisons are false.
			Float d = jp.getFloatValue();
			if(!(d <= Float.MAX_VALUE && d >= -Float.MAX_VALUE)){
				throw new InvalidTransformationException(CoderExceptionBundle.class, 
							CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_GENERIC, "", key);
			}
			obj = getFloatValue(jp, key, realValueAsString);
		}
		else if(decodeRealAs.equalsIgnoreCase(decodeRealOptions.AUTO.toString())){
			obj = getDecimalAutoValue(jp, key, realValueAsString);
		}
		else{
			obj = realValueAsString;
		}
		// Rejects any result whose text form equals "infinity" ignoring case. The check applies to
		// every mode, including the raw text kept in STRING mode.
		if(obj != null && obj.toString().equalsIgnoreCase("infinity")) {
			throw new InvalidTransformationException(CoderExceptionBundle.class, 
					CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_GENERIC, "", key);
		}
		return obj;
	}

	/**
	 * The mode is matched ignoring case. For example, token 42 yields "42" in STRING mode, an int
	 * value in INTEGER mode, and a BigInteger in BIGINTEGER mode.
	 */
	protected Object addIntObjectValueToCursor(JsonParser jp, String key) throws IOException {
		Object obj = null;
		String intValueAsString = jp.getText();
		// The value is decoded from the token text; the default keeps the text as it is
		if (decodeIntegerAs.equalsIgnoreCase(decodeIntegerOptions.LONG.toString())) {
			obj = getLongValue(jp, key, intValueAsString);
		} else if(decodeIntegerAs.equalsIgnoreCase(decodeIntegerOptions.BIGINTEGER.toString())){
			obj = getBigIntValue(jp, key, intValueAsString);
		} else if(decodeIntegerAs.equalsIgnoreCase(decodeIntegerOptions.INTEGER.toString())){
			obj = getIntValue(jp, key, intValueAsString);
		} else if(decodeIntegerAs.equalsIgnoreCase(decodeIntegerOptions.AUTO.toString())){
			obj = getNumberAutoValue(jp, key, intValueAsString);
		} else {
			obj = intValueAsString;
		}
		return obj;
	}

	/**
	 * Handles integers of any size. A parse failure is reported with the token text, the key and
	 * the cause.
	 */
	protected BigInteger getBigIntValue(JsonParser jp, String key, String intValueAsString) throws IOException {
		try{
			return new BigInteger(intValueAsString);
		}
		catch(NumberFormatException nfe){
				throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INVALID_INT_NUMBER,
						"", new Object[]{jp.getText(), key, nfe});
		}
	}
	
	/**
	 * Traced examples: 42 fits int and goes to getIntValue. 3000000000 fits long but not int and
	 * goes to getLongValue. 18446744073709551616 makes longValueExact throw ArithmeticException,
	 * and the catch returns a BigInteger.
	 */
	private Object getNumberAutoValue(JsonParser jp, String key, String valueAsString) throws IOException {
		Object returnObject = null;
		BigInteger number = null;
		try {
			number = new BigInteger(valueAsString);
			if((number.longValueExact() <= Integer.MAX_VALUE) && (number.longValueExact() >= Integer.MIN_VALUE)) {
				returnObject = getIntValue(jp, key, valueAsString);
			} else if((number.longValueExact() <= Long.MAX_VALUE) && (number.longValueExact() >= Long.MIN_VALUE)) {
				returnObject = getLongValue(jp, key, valueAsString);
			} else {
				returnObject = getBigIntValue(jp, key, valueAsString);
			}
		} catch(NumberFormatException | ArithmeticException e) {
			return getBigIntValue(jp, key, valueAsString);
		}
		return returnObject;
	}

	/**
	 * Traced examples: 1.5 goes to getFloatValue. 1e39 becomes infinity as a float but fits a
	 * double, so it goes to getDoubleValue. 1e400 is infinite even as a double and stays a
	 * BigDecimal. A parse failure is only logged, and null is returned.
	 */
	protected Object getDecimalAutoValue(JsonParser jp, String key,String valueAsString) throws IOException {
		Object returnObject = null;
		try{
			BigDecimal number = new BigDecimal(valueAsString);
			// The upper bound uses floatValue, which turns out-of-range values into infinity. The
			// lower bound uses doubleValue, so -1e39 fails it and falls to the double branch.
			if((number.floatValue() <= Float.MAX_VALUE) && (number.doubleValue() >= -Float.MAX_VALUE)) {
				// Exponent text is rewritten in plain float form before float parsing, for example
				// "2.5e3" becomes "2500.0".
				if(valueAsString.contains("E") || valueAsString.contains("e")) {
					valueAsString = String.valueOf(number.floatValue());
				}
				returnObject = getFloatValue(jp, key, valueAsString);
			} else if(number.doubleValue() <= Double.MAX_VALUE && number.doubleValue() >= - Double.MAX_VALUE) {
				returnObject = getDoubleValue(jp, key, valueAsString);
			} else {
				returnObject = getBigDecimalValue(jp, key, valueAsString);
			}
		} catch (NumberFormatException | ArithmeticException e) {
			LOG.error(e.getMessage());
		}
		return returnObject;
	}

	/**
	 * Keeps the exact decimal digits. A failure is reported under the double-number message key,
	 * with the token text and the key.
	 */
	private BigDecimal getBigDecimalValue(JsonParser jp, String key, String realValueAsString) throws IOException {
		try{
			return new BigDecimal(realValueAsString);
		} catch (NumberFormatException nfe){
				throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INVALID_DOUBLE_NUMBER,
						"", new Object[]{jp.getText(), key, nfe});
		}
	}

	/**
	 * A root scalar is stored under "$rootValue". For example, the input "hello" gives $rootValue
	 * = "hello". String and null roots also require that no token follows them.
	 */
	protected void decodeJSONScalarRootLevelValue(JsonParser jp,IData decodedJSONObject,JsonToken currentToken) throws IOException {
		IDataCursor cursor = decodedJSONObject.getCursor();
		String key = "$rootValue";
		// Handle the different types of root level values
		switch (currentToken) {
			case VALUE_NUMBER_INT:
				cursor.insertAfter(key, addIntObjectValueToCursor(jp, key));
				break;
			case VALUE_NUMBER_FLOAT:
				cursor.insertAfter(key, addFloatObjectToCursor(jp, key));
				break;
			case VALUE_TRUE:
			case VALUE_FALSE:
				cursor.insertAfter(key, addBoolObjectToCursor(jp));
				break;
			case VALUE_STRING:
				addStringToCursor(cursor, jp, key);
				break;
			case VALUE_NULL:
				addNullToCursor(cursor, jp, key);
				break;
			default:
				throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INVALID_JSON_SCALAR_VALUE, "");
		}
	}

	private void addStringToCursor(IDataCursor cursor, JsonParser jp, String key) throws IOException {
		String valueString = jp.getText();
		// Input such as "a" "b" has a token after the root string and is rejected.
		if(jp.nextToken() != null)
			throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INVALID_JSON_SCALAR_VALUE, "");
		cursor.insertAfter(key, escapeSpecialChars(valueString));
	}

	private void addNullToCursor(IDataCursor cursor, JsonParser jp, String key) throws IOException {
		if(jp.nextToken() != null)
			throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INVALID_JSON_SCALAR_VALUE, "");
		// When the inherited decodeNullRootAsEmpty flag is set, a root null leaves the result
		// empty instead of storing a null entry.
		if (!decodeNullRootAsEmpty)
			cursor.insertAfter(key, null);
	}

}
