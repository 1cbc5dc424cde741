package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.zallador.json.transformers.IDataJsonTransformer;
import com.zallador.json.transformers.InvalidTransformationException;
import com.zallador.json.transformers.JsonIDataTransformer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The IDataJSONCoderWithJSONDoc class is used to do the encoding and decoding with the JSON document.
 *
 */
public class IDataJSONCoderWithJSONDoc extends IDataJSONCoder  {

    private boolean strict = false;
    public final NSRecord jsonRootRec;
    private JsonIDataTransformer jsonStrToDocTransformer;
    private JsonIDataTransformer.Types type = null;
    private IDataJsonTransformer.Types iDatatype = null;

    /**
     * Constructor for the coder with below parameters
     * 
     * @param strict The flag is used to keep the incoming JSON document and convert to IData accordingly
     * @param jsonDocument JSON document reference
     */
    public IDataJSONCoderWithJSONDoc(boolean strict, NSRecord jsonDocument) {
        // Strict mode makes the decoder drop objects and arrays that the document does not
        // describe instead of decoding them without the document.
        if(strict)
            this.strict = true;
        this.jsonRootRec = jsonDocument;
    }
    
    /**
     * Function to encode IData to JSON string
     * 
     * @param os
     *            OutputStream that the encoded object will be written to.
     * @param data
     *            IData that will be encoded into JSON.
     * @throws IOException
     *             if an error occurs during encoding
     */
    @Override
    public void encode(OutputStream os, IData data) throws IOException, InvalidDatatypeException {
        if (data == null) 
            return;
        
        // The generator writes straight to the caller's stream; it is flushed but not closed, so
        // the stream stays open.
        JsonGenerator jg = encodingFactory.createGenerator(os, getJsonEncoding());

        if (prettyPrint)
            jg.setPrettyPrinter(new DefaultPrettyPrinter());

        // A scalar value at the root cannot be encoded as a JSON object
        if(doesIDataRepresentScalerJsonValueAtRoot(data)) {
            // The IData is checked before anything is written, so a rejected root scalar leaves
            // the stream empty.
            throw new InvalidTransformationException(CoderExceptionBundle.class, CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ROOT_SCALAR,"");
        }

        // fill the initial document in recursive call
        encodeIData(data, jg, new HashSet<Object>(), jsonRootRec);

        jg.flush();
    }

    
    /**
     * Function to decode JSON string to IData.
     * 
     * @param is 
     *            InputStream to read from.
     * @return IData content.
     * @throws IOException
     *             if an error occurs during decoding.
     */
    @Override
    public IData decode(InputStream is) throws IOException, InvalidDatatypeException, InvalidTransformationException {

        JsonParser jp = createJsonParser(is);

        // Start processing JSON
        JsonToken currentToken = jp.getCurrentToken();
        IData decodedJSONObject = new Values();
        
        // The root must be a JSON object; a root scalar or array is rejected.
        if (isCurrentTokenScalarValue(currentToken))
        {
            throw new InvalidTransformationException(CoderExceptionBundle.class, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ROOT_SCALAR,"");
        } else
        {
            decodeJSONObject(jp, decodedJSONObject, currentToken, jsonRootRec);
        }

        // The parser is closed only when decoding succeeds; on an exception it is left open.
        jp.close();

        return decodedJSONObject;
    }

    /**
     * method to decode the JSON object used in scatter/gather without duplicate
     * 
     * @param jp JsonParser positioned at the start of the content
     * @param is InputStream to read from
     * @return IData decoded IData content.
     */
    protected IData decodeWithoutDuplicate(JsonParser jp, InputStream is) throws IOException, InvalidDatatypeException,
            InvalidTransformationException {
        JsonToken currentToken = jp.getCurrentToken();
        // The is parameter is not read here; all input comes from the parser, which the caller
        // must already have positioned.
        IData decodedJSONObject = new Values(); // create empty IData object
        if (isCurrentTokenScalarValue(currentToken)) {
            throw new InvalidTransformationException(CoderExceptionBundle.class,
                    CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ROOT_SCALAR, "");
        } else {           
            decodeJSONObject(jp, decodedJSONObject, currentToken, jsonRootRec);
        }
        jp.close();
        return decodedJSONObject;
    }
    
    /**
     * Function to decode JSON object to IData.
     * 
     * @param jp
     *            Parser to fetch the JSON values.
     * @param decodedJSONObject
     *            holding complex object values.
     * @param currentToken
     *            Current token value
     * @param jsonRec
     *            JSON document describing the object
     * @throws IOException
     */
    private void decodeJSONObject(JsonParser jp, IData decodedJSONObject, JsonToken currentToken, NSField jsonRec)
            throws IOException, JsonParseException, InvalidDatatypeException, InvalidTransformationException {
        if (currentToken == JsonToken.START_OBJECT) {

            JsonToken nextToken = jp.nextToken();

            IDataCursor cursor = decodedJSONObject.getCursor();

            // A record reference is resolved once so its field list can be used for the whole
            // object.
            if (jsonRec instanceof NSRecordRef) {
                jsonRec = ((NSRecordRef) jsonRec).getNSRecord();
            }
            
            NSField[] fields = ((NSRecord) jsonRec).getFields();
            
            while (nextToken != JsonToken.END_OBJECT) {
                if (nextToken == null) {
                    // error
                    throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_NO_OBJECT_END,"");
                }

                Object value = null;
                String key = null;
                boolean skipTransform = false;
                if (nextToken == JsonToken.FIELD_NAME) {
                    key = jp.getText();
                    key = escapeSpecialChars(key);
                } else {
                   // A token other than FIELD_NAME ends decoding of this object early without
                   // closing its cursor.
                   return;
                }
                nextToken = jp.nextToken();
                // The value token after the field name decides the branch; any token other than an
                // object, array or scalar is rejected as incorrect syntax.
                switch (nextToken) {
                case START_OBJECT: {
                    IData decodedObject = new Values(); // inner object
                    int index = -1;
                    boolean isCombiner = false;
                    if (fields != null) {
                        for (int i = 0; i < fields.length; i++) {
                            // Only field types 2 and 4 accept a JSON object and get a nested
                            // document to decode against; a field of the same name with another
                            // type must be a combiner or the object is refused.
                            if (fields[i].getName().equals(key) && (fields[i].getType() == 2 || fields[i].getType() == 4)) { // record or record reference
                                index = i;
                                // The inner IData is inserted before it is filled, so the parent
                                // key keeps its place even when decoding stops early.
                                cursor.insertAfter(key, decodedObject);
                                break;
                            } else if (fields[i].getName().equals(key)) {
                               if (IDataJsonTransformer.addCombiner(fields[i])) {
                                    isCombiner = true;
                                    cursor.insertAfter(key, decodedObject);
                                    break;
                                } else {
                                    throw new InvalidTransformationException(CoderExceptionBundle.class, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_NOT_OBJECT,"", key);
                                } 
                            } 
                        }
                    }
                    if (index != -1) {
                        NSRecord rec = null;
                        if (fields[index].getType() == 4) // resolve NSRecordRef before calling decodeJSONObject
                        {
                            rec = ((NSRecordRef) fields[index]).getNSRecord();
                        } else if (fields[index].getType() == 2) {
                            rec = (NSRecord) fields[index];
                        }
                        // A record declared with zero fields is decoded without a document, and
                        // its result is not passed through the transformer.
                        if (rec != null && rec.getFields() != null && rec.getFields().length == 0) {
                            super.decodeJSONObject(jp, decodedObject, nextToken);
                            skipTransform = true;
                            break; // It is empty record and pass super class decodeJSONObject
                        }
                        decodeJSONObject(jp, decodedObject, nextToken, rec);
                    } else {
                        // In strict mode an object whose key has no matching record or combiner
                        // field is skipped, and nothing is stored for it.
                        if (isCombiner == false && this.strict == true) {
                            // in case of non strict, do the usual
                            jp.skipChildren();
                            skipTransform = true;
                            break;
                        }
                       // Without a matching field in non-strict mode the object is decoded as
                       // plain JSON and stored as-is.
                       super.decodeJSONObject(jp, decodedObject, nextToken); // try without document
                        skipTransform = true;
                    }

                    break;
                }
                case VALUE_NUMBER_INT: {
                   // Integer tokens are read with getNumberValue, so values outside the int range
                   // become Long or BigInteger and keep their full value.
                   value = jp.getNumberValue();
                   type = JsonIDataTransformer.Types.INTEGER; 
                    break;
                }
                case VALUE_NUMBER_FLOAT: {
                    value = jp.getDecimalValue();
                    type = JsonIDataTransformer.Types.NUMBER; 
                    break;
                }
                case VALUE_TRUE:
                case VALUE_FALSE: {
                   value = jp.getBooleanValue();
                   type = JsonIDataTransformer.Types.BOOLEAN;
                    break;
                }
                case VALUE_STRING: {
                    value = escapeSpecialChars(jp.getText());
                    type = JsonIDataTransformer.Types.STRING;
                    break;
                }
                case VALUE_NULL: {
                   value = null;
                   type = JsonIDataTransformer.Types.NULL;
                    break;
                }
                case START_ARRAY: {
                    // The parser is advanced here because decodeJSONArrays expects the first
                    // element token, not START_ARRAY.
                    nextToken = jp.nextToken(); // advance to the first array element before delegating
                    int indexField = -1;
                    boolean isCombinerForArray = false;
                    if (fields != null) {
                        for (int i = 0; i < fields.length; i++) {
                            // Only a field with exactly one dimension matches a JSON array; deeper
                            // arrays fall through to the combiner check or fail.
                            if (fields[i].getName().equals(key) && fields[i].getDimensions() == 1) { // == 1 .. single array
                                indexField = i;
                                break;
                            } else if (fields[i].getName().equals(key)) {
                                if (IDataJsonTransformer.addCombiner(fields[i])) {
                                    isCombinerForArray = true;
                                    break;
                                } else {
                                    throw new InvalidTransformationException(CoderExceptionBundle.class, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_NOT_ARRAY,"", key);
                                }
                            }
                        }
                    }
                    // ARRAYS is a provisional type; convertListToArray replaces it with the
                    // element-specific array type once the array is built.
                    type = JsonIDataTransformer.Types.ARRAYS;
                    if (indexField != -1) {
                        if (fields[indexField].getType() == 4) {
                         
                            value = decodeJSONArrays(jp, nextToken, key, ((NSRecordRef) fields[indexField]).getNSRecord());
                        } else {
                            // A record-list field describes its own elements; for other
                            // non-reference fields the enclosing document is passed.
                            value = decodeJSONArrays(jp, nextToken, key, fields[indexField].getType() == 2 ? fields[indexField] : jsonRec);
                        }
                    }  else {
                        // In strict mode an array without a matching field or combiner is not
                        // stored, but the transform below still runs with a null value.
                        if (isCombinerForArray == false && this.strict == true) {
                            // in case of non strict, do the usual
                            while (nextToken != JsonToken.END_ARRAY && nextToken != null) {
                                jp.skipChildren();
                                nextToken = jp.nextToken();
                            }
                            break;
                        }
                        // The array is inserted directly and the transformer is skipped, because
                        // no field describes it.
                        Object decodedArray = super.decodeJSONArrays(jp, nextToken, key); // try without document
                        cursor.insertAfter(key, decodedArray);
                        skipTransform = true;
                    }
                    break;
                }
                default: {
                    throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX,"");
                }
                }

               // Every kept field is stored through the transformer using the shared type field,
               // which the branches above set before this point.
               if (!skipTransform) {
                   jsonStrToDocTransformer = new JsonIDataTransformer(this.strict, key, value, decodedJSONObject, type);

                   // The transformer writes into decodedJSONObject, not through the cursor used
                   // for nested objects.
                   jsonStrToDocTransformer.transformToIData(jsonRec);
               }

               nextToken = jp.nextToken();
            }

            // The cursor is released only on a normal END_OBJECT; a FIELD_NAME mismatch returns
            // before this.
            cursor.destroy();

        } else if (currentToken == JsonToken.START_ARRAY) {
            // Throw Exception
            throw new InvalidTransformationException(CoderExceptionBundle.class, CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ROOT_ARRAY,"");
        } else {
            throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_NO_OBJECT_START,"");
        }

    }

    /**
     * Function to decode JSON array to IData array.
     * 
     * @param jp
     *            Parser to fetch the JSON values (key value pairs)
     * @param nextToken
     *            First token inside the array
     * @param key
     *            Field name of the field
     * @param jsonRec
     *            JSON document describing the array elements
     * @return Object containing the decoded array values
     * @throws IOException
     */
    private Object decodeJSONArrays(JsonParser jp, JsonToken nextToken, String key, NSField jsonRec) throws IOException
    {

        List <Object> arrayElements = new ArrayList<Object>();

        while (nextToken != JsonToken.END_ARRAY) {
            if (nextToken == null) {
                // error
                throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_NO_ARRAY_END, "");
            }

            switch (nextToken) {
            case START_OBJECT: {
                IData nestedDecodedObject = IDataFactory.create();
                // Every object in an array is decoded against the same document record.
                decodeJSONObject(jp, nestedDecodedObject, nextToken, jsonRec);
                arrayElements.add(nestedDecodedObject);
                break;
            }
            case VALUE_NUMBER_INT: {
                // An integer beyond the int range is kept whole as a BigDecimal, so the array
                // still becomes a number array.
                arrayElements.add(jp.getNumberType() == JsonParser.NumberType.INT ? jp.getNumberValue() : jp.getDecimalValue());
                break;
            }
            case VALUE_NUMBER_FLOAT: {
                arrayElements.add(jp.getDecimalValue());
                break;
            }
            case VALUE_TRUE:
            case VALUE_FALSE: {
                arrayElements.add(jp.getBooleanValue());
                break;
            }
            case VALUE_STRING: {
                arrayElements.add(escapeSpecialChars(jp.getText()));
                break;
            }
            case VALUE_NULL: {
                arrayElements.add(null);
                break;
            }
            case START_ARRAY: {
                nextToken = jp.nextToken();
                // Nested arrays reuse the same key and record, so the inner elements are described
                // by the outer field's document.
                arrayElements.add(decodeJSONArrays(jp, nextToken, key, jsonRec));
                break;
            }
            default: {
                throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
            }
            }
            nextToken = jp.nextToken();
        }

        // Check list of objects are of same type. If the objects are of same
        // type then insert into array.
        return buildResultArray(arrayElements);
    }

    @Override
    protected Object buildResultArray(List<Object> arrayElements) {
        boolean isHomogeneousArray = true;
        Object firstNonNullElement = null;
        if (arrayElements.size() > 0) {
            Object oneElement = null;
            // check if all the elements in list are of same type
            for (int count = 0; count < arrayElements.size(); count++) {
                oneElement = arrayElements.get(count);
                if (firstNonNullElement == null && oneElement != null)
                    firstNonNullElement = oneElement; // assign first non-null item
                if (firstNonNullElement != null && oneElement != null) {
                    // The first non-null element sets the target type, widened to BigDecimal when a
                    // later element has a fraction; null elements are never compared or converted.
                    if (firstNonNullElement.getClass() == BigDecimal.class && oneElement.getClass() == Integer.class) {
                        oneElement = new BigDecimal((int) oneElement); // convert to the type of the first element
                        // The converted element is inserted at count and the old one at count + 1
                        // removed, which keeps the list size and the loop index aligned.
                        arrayElements.add(count, oneElement);
                        arrayElements.remove(count + 1); // cleansing
                    } else if (firstNonNullElement.getClass() == Integer.class
                            && oneElement.getClass() == BigDecimal.class) {
                        for (int i = 0; i < count; i++) {
                            if (arrayElements.get(i) != null)
                                arrayElements.set(i, new BigDecimal((int) arrayElements.get(i))); // widen earlier elements
                        }
                        firstNonNullElement = oneElement;
                    } else if (!firstNonNullElement.getClass().isAssignableFrom(oneElement.getClass())) {
                        isHomogeneousArray = false;
                        break;
                    }
                }
            }
        }
        return convertListToArray(arrayElements, isHomogeneousArray, firstNonNullElement);
    }

    
    private Object convertListToArray(List<Object> arrayElements, boolean isHomogeneousArray,
            Object firstNonNullElement) {
        Object array;
        // An empty list returns an empty Object array and leaves the type field unchanged.
        if (arrayElements.size() > 0) {
            Class clazz;
            // An all-null list is treated as heterogeneous and becomes an Object array.
            if (isHomogeneousArray && firstNonNullElement != null) {
                clazz = firstNonNullElement.getClass();
                array = Array.newInstance(clazz, arrayElements.size());
                // toArray fills the typed array because its length equals the list size.
                array = arrayElements.toArray((Object[]) array);

                if (array != null) {

                    if (clazz == Integer.class) {
                        type = JsonIDataTransformer.Types.ARRAY_INTEGER;
                        return (Integer[]) array;
                    } else if (clazz == BigDecimal.class) {
                        type = JsonIDataTransformer.Types.ARRAY_NUMBER;
                        return (BigDecimal[]) array;
                    } else if (clazz == Boolean.class) {
                        type = JsonIDataTransformer.Types.ARRAY_BOOLEAN;
                        return (Boolean[]) array;
                    } else if (clazz == String.class) {
                        type = JsonIDataTransformer.Types.ARRAY_STRING;
                        return (String[]) array;
                    } else {
                        // Any other homogeneous class, such as IData, is reported as a record
                        // array.
                        type = JsonIDataTransformer.Types.ARRAY_RECORD;
                        return arrayElements.toArray((Object[]) array);
                    }
                }
            } else {
                type = JsonIDataTransformer.Types.ARRAY_OBJECT;
                return arrayElements.toArray();
            }
        } else {
            return (new Object[0]);
        }
        return null;
    }

    
    /**
     * Function called recursively to encode the values from IData into JSON
     * string.
     * 
     * @param data
     *            IData to be encoded.
     * @param jg
     *            JsonGenerator
     * @param alreadyVisitedData
     *            Set of encoded IData objects
     * @param jsonRec
     *            jsonDocument record containing the structural input
     */
    public void encodeIData(IData data, JsonGenerator jg, Set<Object> alreadyVisitedData, NSField jsonRec)
            throws IOException, JsonGenerationException { 

        if (data == null) {
            return;
        }
        // Check for cycles in the object graph
        if (alreadyVisitedData.contains(data)) {
            // write out null value for recursive reference
            jg.writeNull();
        } else {

            alreadyVisitedData.add(data);

            IDataCursor cursor = data.getCursor();
            
            if (jsonRec instanceof NSRecordRef) {
                jsonRec = ((NSRecordRef) jsonRec).getNSRecord();
            }
            if (cursor.first()) {
                // an array at the root cannot be encoded as a JSON object
                String key = cursor.getKey();
                // A first key of "$rootArray" marks an IData that holds an array at the root,
                // which a JSON object cannot represent.
                if ("$rootArray".equals(key) ) {
                    throw new InvalidTransformationException(CoderExceptionBundle.class, CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ROOT_ARRAY,"");
                }
                jg.writeStartObject();

                Object value;

                // Each entry is encoded in cursor order, so the JSON field order follows the IData
                // order.
                do {

                    value = cursor.getValue();

                    key = cursor.getKey();

                    encodeObject(key, value, jg, alreadyVisitedData, jsonRec);

                } while (cursor.next());

            } else {

                jg.writeStartObject();

            }

            cursor.destroy();

            jg.writeEndObject();

            // Removing the IData after encoding means only true cycles become null; the same IData
            // shared twice at different places is encoded twice.
            alreadyVisitedData.remove(data);

        }

    }

    
    /**
     * Function that calls the JSON API to build JSON content for each key/value pair.
     * Called recursively to encode the IData values into JSON string.
     * IData key-values are converted to appropriate JSON content.
     * 
     * @param key
     *            Field name of the field
     * @param value
     *            Field value of the field
     * @param jg
     *            JsonGenerator
     * @param alreadyVisitedData
     *            Set of encoded IData objects
     * @param jsonRec
     *            JSON document as NSField object
     * @throws IOException
     */
    public void encodeObject(String key, Object value, JsonGenerator jg, Set<Object> alreadyVisitedData, NSField jsonRec) throws IOException {
        // basic types
        if (value instanceof Number) {
            // encodeNumber only sets iDatatype; the number is written by the transformer below.
            encodeNumber(key, jg, (Number) value, jsonRec);
        } else if (value instanceof Boolean) {
            iDatatype = IDataJsonTransformer.Types.BOOLEAN;
        } else if (value instanceof Date) {
            iDatatype = IDataJsonTransformer.Types.DATE;
        } else if (value instanceof String) {
            iDatatype = IDataJsonTransformer.Types.STRING;
        } else if (value instanceof String[]) {
            iDatatype = IDataJsonTransformer.Types.ARRAY_STRING;
        }  else if (value instanceof Integer[] || value instanceof Short[] || value instanceof Long[] || value instanceof Float[] || value instanceof Double[] 
                || value instanceof BigDecimal[] || value instanceof BigInteger[]) {
            iDatatype = IDataJsonTransformer.Types.ARRAY_NUMBER;
        } else if (value instanceof Boolean[]) {
            iDatatype = IDataJsonTransformer.Types.ARRAY_BOOLEAN;
        } else if (value instanceof IData) { // records
            iDatatype = IDataJsonTransformer.Types.RECORD;
        } else if (value instanceof IData[]) { // Record Arrays
            iDatatype = IDataJsonTransformer.Types.ARRAY_RECORD;
        } else if (value instanceof Object[]) { // Object arrays
            iDatatype = IDataJsonTransformer.Types.ARRAY_OBJECT;
        } else {

            // Null values and types not listed above bypass the transformer: null is written as
            // JSON null and anything else as its toString text.
            if (value == null) {// prevent NPE
                jg.writeFieldName(key);
                jg.writeNull();
                return;            
            }
            jg.writeFieldName(key);
            jg.writeString(value.toString());

            return;
        }
        
        // The transformer receives this coder so it can call back into encodeIData and
        // encodeObject for nested records.
        IDataJsonTransformer idataTransformer = new IDataJsonTransformer(this.strict, key, value, iDatatype, this);
        
        idataTransformer.transformToJsonString(jg, alreadyVisitedData, jsonRec);
    }

    /**
     * Function to determine the transformer type of a number value from IData.
     * 
     * @param key
     *            Field name of the field
     * @param jg
     *            JsonGenerator
     * @param value
     *            IData Number value
     */
    private void encodeNumber(String key, JsonGenerator jg, Number value, NSField jsonRec) throws JsonGenerationException, IOException {
        // Handle Integer type as well
        if (value instanceof Integer || value instanceof Short || value instanceof Long || value instanceof Float || value instanceof Double 
                || value instanceof BigDecimal || value instanceof BigInteger) {
            iDatatype = IDataJsonTransformer.Types.NUMBER;
        } else {
            iDatatype = IDataJsonTransformer.Types.STRING;
        }
        return;
    }
}
