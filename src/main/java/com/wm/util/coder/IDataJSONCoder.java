package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Codes IData as JSON text with Jackson. A JSON object becomes an IData with its members in
 * order, an array becomes a Java array typed after its elements. A JSON array at the root is held
 * under the key "$rootArray", a scalar at the root under "$rootValue"; encoding turns both back
 * into a root array or scalar.
 *
 * <p>Decoded integers are Integer (Long when they do not fit, BigInteger beyond long), or always
 * Long with setDecodeIntegerAsLong. Decoded reals are Float, Double with setDecodeRealAsDouble, or
 * the text with setDecodeRealAsString.
 */
public class IDataJSONCoder extends IDataCoder {

    /** The key that holds a JSON array found at the root. */
    public static final String ROOT_ARRAY = "$rootArray";

    /** The key that holds a JSON scalar found at the root. */
    public static final String ROOT_VALUE = "$rootValue";

    /** The value of setDateEncoding that writes a date as its milliseconds since 1970. */
    public static final String DATE_AS_MILLIS = "millis";

    static final String ctype = "application/json";

    /**
     * The character encodings the coder writes and reads. toString gives the Java charset name.
     */
    public static enum JSON_ENCODING {
        UTF8("UTF-8", JsonEncoding.UTF8),
        UTF16_BE("UTF-16BE", JsonEncoding.UTF16_BE),
        UTF16_LE("UTF-16LE", JsonEncoding.UTF16_LE),
        UTF32_BE("UTF-32BE", JsonEncoding.UTF32_BE),
        UTF32_LE("UTF-32LE", JsonEncoding.UTF32_LE);

        private final String charset;
        private final JsonEncoding jsonEncoding;

        JSON_ENCODING(String charset, JsonEncoding jsonEncoding) {
            this.charset = charset;
            this.jsonEncoding = jsonEncoding;
        }

        public String toString() {
            return charset;
        }

        /**
         * Returns the encoding whose charset name or constant name matches the text in any case;
         * an unknown or null text gives UTF8.
         */
        public static JSON_ENCODING fromString(String text) {
            if (text != null) {
                for (JSON_ENCODING e : values()) {
                    // The charset name or the constant name both match, so "utf-16le" and
                    // "UTF16_LE" give UTF16_LE; "UTF-16" without a byte order matches neither and
                    // gives UTF8.
                    if (e.charset.equalsIgnoreCase(text) || e.name().equalsIgnoreCase(text)) {
                        return e;
                    }
                }
            }
            return UTF8;
        }
    }

    /** The scalar tokens accepted as a whole JSON document. */
    protected static final Set<JsonToken> validScalarTypes = Collections.unmodifiableSet(EnumSet.of(
            JsonToken.VALUE_STRING, JsonToken.VALUE_NUMBER_INT, JsonToken.VALUE_NUMBER_FLOAT,
            JsonToken.VALUE_TRUE, JsonToken.VALUE_FALSE, JsonToken.VALUE_NULL));

    /** Makes the generators of every coder. */
    protected static final JsonFactory encodingFactory = new JsonFactory();

    /** Makes the parsers of every coder. */
    protected static final JsonFactory decodingFactory = new JsonFactory();

    protected JSON_ENCODING encoding = JSON_ENCODING.UTF8;
    protected boolean prettyPrint = false;
    /**
     * decode rejects this being set together with decodeRealAsString.
     */
    protected boolean decodeRealAsDouble = false;
    protected boolean decodeRealAsString = false;
    protected boolean decodeIntegerAsLong = false;
    /** When set, a root null decodes to an empty IData instead of one holding "$rootValue". */
    protected boolean decodeNullRootAsEmpty = false;
    /** A SimpleDateFormat pattern or DATE_AS_MILLIS; null writes Date.toString(). */
    protected String dateEncoding = null;

    public IDataJSONCoder() {
    }

    public String getContentType() {
        return ctype;
    }

    public void setEncoding(JSON_ENCODING encoding) {
        // Null falls back to UTF8, so getJsonEncoding never reads a null field.
        this.encoding = encoding == null ? JSON_ENCODING.UTF8 : encoding;
    }

    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    public void setDecodeRealAsDouble(boolean value) {
        this.decodeRealAsDouble = value;
    }

    public void setDecodeRealAsString(boolean value) {
        this.decodeRealAsString = value;
    }

    public void setDecodeIntegerAsLong(boolean value) {
        this.decodeIntegerAsLong = value;
    }

    /**
     * Sets how dates are written: a SimpleDateFormat pattern, DATE_AS_MILLIS, or null or an empty
     * text for Date.toString().
     */
    public void setDateEncoding(String encodeAs) {
        // An empty text is stored as null, so it writes Date.toString() rather than going to
        // SimpleDateFormat with an empty pattern.
        this.dateEncoding = (encodeAs == null || encodeAs.length() == 0) ? null : encodeAs;
    }

    /** Returns the Jackson encoding of the configured character encoding. */
    protected JsonEncoding getJsonEncoding() {
        return encoding.jsonEncoding;
    }

    // -------------------------------------------------------------------------------------------
    // encoding
    // -------------------------------------------------------------------------------------------

    /**
     * Writes the IData as JSON; null writes nothing. The stream is flushed, not closed.
     */
    public void encode(OutputStream os, IData data) throws IOException, InvalidDatatypeException {
        if (data == null) {
            return;
        }
        // The generator is never closed, so the caller's stream stays open; it is flushed at the
        // end instead.
        JsonGenerator jg = encodingFactory.createGenerator(os, getJsonEncoding());
        if (prettyPrint) {
            jg.setPrettyPrinter(new DefaultPrettyPrinter());
        }
        // An identity set, so only the same IData instance counts as a cycle, never an equal copy.
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        IDataCursor c = data.getCursor();
        try {
            // Checked first because it throws when "$rootValue" shares the IData with other keys.
            if (doesIDataRepresentScalerJsonValueAtRoot(data)) {
                c.first(ROOT_VALUE);
                encodeObject(c.getValue(), jg, visited);
            } else if (c.first() && ROOT_ARRAY.equals(c.getKey()) && !c.hasMoreData()) {
                encodeObject(c.getValue(), jg, visited);
            } else {
                encodeIData(data, jg, visited);
            }
        } finally {
            c.destroy();
        }
        // Without this flush, text the generator buffers would not reach the stream.
        jg.flush();
    }

    /**
     * Returns true when the IData holds a root scalar: "$rootValue" as its only key.
     *
     * @throws InvalidDatatypeException when it holds "$rootValue" with other keys
     */
    protected boolean doesIDataRepresentScalerJsonValueAtRoot(IData data) throws InvalidDatatypeException {
        IDataCursor c = data.getCursor();
        try {
            if (!c.first(ROOT_VALUE)) {
                return false;
            }
            // "$rootValue" must be the first key as well as the only one.
            c.first();
            if (!ROOT_VALUE.equals(c.getKey()) || c.hasMoreData()) {
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                        CoderExceptionBundle.JSONCODER_UNENCODABLE_IDATA_FOR_JSON_SCALAR_VALUE, "");
            }
            return true;
        } finally {
            c.destroy();
        }
    }

    /**
     * Writes the IData as a JSON object, members in cursor order. An IData already being written
     * further up (a cycle) is written as null.
     */
    public void encodeIData(IData data, JsonGenerator jg, Set<Object> alreadyVisitedData) throws IOException {
        // Writing null keeps the JSON valid and ends the recursion a cycle would otherwise cause.
        if (alreadyVisitedData.contains(data)) {
            jg.writeNull();
            return;
        }
        alreadyVisitedData.add(data);
        jg.writeStartObject();
        IDataCursor c = data.getCursor();
        while (c.next()) {
            jg.writeFieldName(c.getKey());
            encodeObject(c.getValue(), jg, alreadyVisitedData);
        }
        c.destroy();
        jg.writeEndObject();
        // Removed after writing, so only ancestors count as visited: an IData X under two sibling
        // keys is written twice, while X nested in itself gives null at the inner place.
        alreadyVisitedData.remove(data);
    }

    /**
     * Writes one value: records (IData and the codable kinds) as objects, arrays and collections
     * as arrays, numbers, booleans and strings as such, dates as setDateEncoding says, binary
     * content through handleBinaryDataDuringEncode, anything else as its text.
     */
    public void encodeObject(Object value, JsonGenerator jg, Set<Object> alreadyVisitedData) throws IOException {
        if (value == null) {
            jg.writeNull();
        } else if (value instanceof String) {
            jg.writeString((String) value);
        } else if (value instanceof IData) {
            encodeIData((IData) value, jg, alreadyVisitedData);
        } else if (value instanceof IDataCodable) {
            encodeObject(((IDataCodable) value).getIData(), jg, alreadyVisitedData);
        } else if (value instanceof IDataPortable) {
            encodeObject(((IDataPortable) value).getAsData(), jg, alreadyVisitedData);
        } else if (value instanceof ValuesCodable) {
            encodeObject(((ValuesCodable) value).getValues(), jg, alreadyVisitedData);
        } else if (value instanceof Boolean) {
            jg.writeBoolean((Boolean) value);
        } else if (value instanceof Number) {
            encodeNumber((Number) value, jg);
        } else if (value instanceof Character) {
            jg.writeString(value.toString());
        } else if (value instanceof Date) {
            encodeDate((Date) value, jg);
        } else if (value instanceof byte[] || value instanceof InputStream || value instanceof Reader) {
            handleBinaryDataDuringEncode(value, jg);
        } else if (value instanceof Map) {
            jg.writeStartObject();
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // Keys go through String.valueOf, so a null key becomes the member name "null".
                jg.writeFieldName(String.valueOf(e.getKey()));
                encodeObject(e.getValue(), jg, alreadyVisitedData);
            }
            jg.writeEndObject();
        } else if (value instanceof Collection) {
            jg.writeStartArray();
            for (Object o : (Collection) value) {
                encodeObject(o, jg, alreadyVisitedData);
            }
            jg.writeEndArray();
        } else if (value.getClass().isArray()) {
            jg.writeStartArray();
            int len = Array.getLength(value);
            for (int i = 0; i < len; i++) {
                encodeObject(Array.get(value, i), jg, alreadyVisitedData);
            }
            jg.writeEndArray();
        } else {
            // An XOPObject lands here and so writes its Base64 text.
            jg.writeString(value.toString());
        }
    }

    private void encodeNumber(Number n, JsonGenerator jg) throws IOException {
        // Short and Byte are widened to int.
        if (n instanceof Integer || n instanceof Short || n instanceof Byte) {
            jg.writeNumber(n.intValue());
        } else if (n instanceof Long) {
            jg.writeNumber(n.longValue());
        } else if (n instanceof BigInteger) {
            jg.writeNumber((BigInteger) n);
        } else if (n instanceof BigDecimal) {
            jg.writeNumber((BigDecimal) n);
        } else if (n instanceof Float || n instanceof Double) {
            double d = n.doubleValue();
            // JSON has no NaN or infinity, so these are written as their text
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                jg.writeString(n.toString());
            } else if (n instanceof Float) {
                jg.writeNumber(n.floatValue());
            } else {
                jg.writeNumber(d);
            }
        } else {
            // Other Number kinds write their toString text as the number.
            jg.writeNumber(n.toString());
        }
    }

    private void encodeDate(Date d, JsonGenerator jg) throws IOException {
        if (dateEncoding == null) {
            jg.writeString(d.toString());
        } else if (DATE_AS_MILLIS.equalsIgnoreCase(dateEncoding)) {
            jg.writeNumber(d.getTime());
        } else {
            // A new formatter each time, as SimpleDateFormat instances are not safe to share
            // across threads; it formats in the JVM's default time zone.
            jg.writeString(new SimpleDateFormat(dateEncoding).format(d));
        }
    }

    /**
     * Writes binary content: a byte[] and the bytes of an InputStream as Base64 text, the
     * characters of a Reader as text. The stream or reader is read to its end.
     */
    protected void handleBinaryDataDuringEncode(Object value, JsonGenerator jg) throws IOException {
        if (value instanceof byte[]) {
            jg.writeString(Base64.getEncoder().encodeToString((byte[]) value));
        } else if (value instanceof InputStream) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            InputStream in = (InputStream) value;
            // The whole content is held in memory before encoding; the stream is read to its end
            // but not closed here.
            for (int n; (n = in.read(buf)) > 0;) {
                bos.write(buf, 0, n);
            }
            jg.writeString(Base64.getEncoder().encodeToString(bos.toByteArray()));
        } else if (value instanceof Reader) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            Reader r = (Reader) value;
            for (int n; (n = r.read(buf)) > 0;) {
                sb.append(buf, 0, n);
            }
            jg.writeString(sb.toString());
        } else {
            jg.writeString(String.valueOf(value));
        }
    }

    // -------------------------------------------------------------------------------------------
    // decoding
    // -------------------------------------------------------------------------------------------

    /**
     * Reads one JSON document. An object gives its members, an array the IData {"$rootArray":
     * array}, a scalar the IData {"$rootValue": value}. Text that is no JSON is reported as an
     * InvalidDatatypeException.
     */
    public IData decode(InputStream is) throws IOException, InvalidDatatypeException {
        // Conflicting options are rejected before any input is read.
        if (decodeRealAsDouble && decodeRealAsString) {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_DECODE_FOR_REAL, "");
        }
        try {
            JsonParser jp = createJsonParser(is);
            IData decoded = IDataFactory.create();
            // createJsonParser has already moved to the first token, so this is that token, not
            // null.
            JsonToken token = jp.getCurrentToken();
            if (isCurrentTokenScalarValue(token)) {
                decodeJSONScalarRootLevelValue(jp, decoded, token);
            } else {
                decodeJSONObject(jp, decoded, token);
            }
            // With Jackson's default settings, closing the parser also closes the input stream.
            jp.close();
            return decoded;
        } catch (JsonProcessingException e) {
            // the parser's own syntax errors are reported like the coder's
            InvalidDatatypeException ide = new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
            // The cause keeps the parser's own message and location.
            ide.initCause(e);
            throw ide;
        }
    }

    /**
     * Returns a parser over the stream that stands on the first token.
     *
     * @throws InvalidDatatypeException when the input starts with no object, array or scalar
     */
    protected JsonParser createJsonParser(InputStream is) throws IOException {
        JsonParser jp = decodingFactory.createParser(is);
        // Empty input gives a null token here and so fails the check below.
        JsonToken t = jp.nextToken();
        if (t != JsonToken.START_OBJECT && t != JsonToken.START_ARRAY && !validScalarTypes.contains(t)) {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_JSON_STREAM, "");
        }
        return jp;
    }

    protected boolean isCurrentTokenScalarValue(JsonToken token) {
        return token != null && validScalarTypes.contains(token);
    }

    /**
     * Stores a root scalar under "$rootValue"; nothing may follow it in the input.
     */
    protected void decodeJSONScalarRootLevelValue(JsonParser jp, IData decoded, JsonToken token)
            throws IOException {
        Object value = decodeScalar(jp, token, ROOT_VALUE);
        // Anything after the scalar is rejected: the input 1 2 fails.
        if (jp.nextToken() != null) {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_JSON_SCALAR_VALUE, "");
        }
        // Checked after the trailing-token check, so null followed by more text still fails.
        if (value == null && decodeNullRootAsEmpty) {
            return;
        }
        IDataCursor c = decoded.getCursor();
        c.insertAfter(ROOT_VALUE, value);
        c.destroy();
    }

    /**
     * Decodes the object that starts at currentToken into decoded, members appended in order; a
     * root array is stored under "$rootArray". The parser is left on the object's last token.
     */
    protected void decodeJSONObject(JsonParser jp, IData decoded, JsonToken currentToken) throws IOException {
        IDataCursor cursor = decoded.getCursor();
        // Members are appended after whatever decoded already holds.
        cursor.last();
        try {
            if (currentToken == JsonToken.START_ARRAY) {
                // decodeJSONArrays expects the first element token, so the START_ARRAY is stepped
                // over here.
                cursor.insertAfter(ROOT_ARRAY, decodeJSONArrays(jp, jp.nextToken(), null));
                return;
            }
            if (currentToken != JsonToken.START_OBJECT) {
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                        CoderExceptionBundle.JSONCODER_NO_OBJECT_START, "");
            }
            JsonToken t = jp.nextToken();
            while (t != JsonToken.END_OBJECT) {
                if (t == null) {
                    throw new InvalidDatatypeException(CoderExceptionBundle.class,
                            CoderExceptionBundle.JSONCODER_NO_OBJECT_END, "");
                }
                if (t != JsonToken.FIELD_NAME) {
                    throw new InvalidDatatypeException(CoderExceptionBundle.class,
                            CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
                }
                String key = escapeSpecialChars(jp.getText());
                // decodeValue gets the token after the field name; it returns with the parser on
                // the value's last token, so the next nextToken gives the next field or
                // END_OBJECT.
                cursor.insertAfter(key, decodeValue(jp, jp.nextToken(), key));
                t = jp.nextToken();
            }
        } finally {
            cursor.destroy();
        }
    }

    /**
     * Decodes the array whose first element token is nextToken, up to its END_ARRAY, and returns
     * it as buildResultArray makes it.
     */
    protected Object decodeJSONArrays(JsonParser jp, JsonToken nextToken, String key) throws IOException {
        List<Object> elements = new java.util.ArrayList<Object>();
        // An empty array never enters the loop and gives an empty Object[].
        while (nextToken != JsonToken.END_ARRAY) {
            if (nextToken == null) {
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                        CoderExceptionBundle.JSONCODER_NO_ARRAY_END, "");
            }
            // The key is only passed down so number errors can name the member.
            elements.add(decodeValue(jp, nextToken, key));
            nextToken = jp.nextToken();
        }
        return buildResultArray(elements);
    }

    private Object decodeValue(JsonParser jp, JsonToken token, String key) throws IOException {
        // A null token means the input ended inside a value.
        if (token == null) {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_NO_OBJECT_END, "");
        }
        switch (token) {
            case START_OBJECT: {
                IData nested = IDataFactory.create();
                decodeJSONObject(jp, nested, token);
                return nested;
            }
            case START_ARRAY:
                // Nested arrays stay nested: [[1],[2]] gives an Integer[][], as each inner
                // Integer[] shares one class.
                return decodeJSONArrays(jp, jp.nextToken(), key);
            default:
                if (!validScalarTypes.contains(token)) {
                    throw new InvalidDatatypeException(CoderExceptionBundle.class,
                            CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
                }
                return decodeScalar(jp, token, key);
        }
    }

    private Object decodeScalar(JsonParser jp, JsonToken token, String key) throws IOException {
        // Read before the switch; for VALUE_NULL this text is "null" but is not used.
        String text = jp.getText();
        switch (token) {
            case VALUE_STRING:
                return handleStringDataDuringDecode(text);
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            case VALUE_NULL:
                return null;
            case VALUE_NUMBER_INT:
                if (decodeIntegerAsLong) {
                    // With this option an integer beyond long is an error, not a BigInteger:
                    // 9223372036854775808 fails.
                    return getLongValue(jp, key, text);
                }
                BigInteger bi = new BigInteger(text);
                // bitLength excludes the sign: 2147483647 and -2147483648 give 31 and stay
                // Integer, while 2147483648 gives 32 and becomes Long.
                if (bi.bitLength() < 32) {
                    return Integer.valueOf(bi.intValue());
                }
                return bi.bitLength() < 64 ? (Object) Long.valueOf(bi.longValue()) : bi;
            case VALUE_NUMBER_FLOAT:
                if (decodeRealAsString) {
                    // The text is kept as written, so 1.50 keeps its trailing zero.
                    return text;
                }
                // The (Object) cast keeps a Float a Float; without it the conditional would unbox
                // both sides and widen the Float to a Double.
                return decodeRealAsDouble ? (Object) getDoubleValue(jp, key, text) : getFloatValue(jp, key, text);
            default:
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                        CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
        }
    }

    /**
     * Returns the value stored for a decoded JSON string: the string with escapeSpecialChars
     * applied.
     */
    protected Object handleStringDataDuringDecode(String valueString) throws IOException {
        return escapeSpecialChars(valueString);
    }

    /**
     * Returns the text with each control character other than tab, line feed and carriage return
     * written as its JSON escape (backslash, u and four hex digits), so that decoded keys and
     * strings hold only characters that XML and the other coders can carry.
     */
    protected String escapeSpecialChars(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = null;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch < 0x20 && ch != '\t' && ch != '\n' && ch != '\r') {
                // Built lazily, so text with no control characters comes back as the same
                // instance.
                if (sb == null) {
                    sb = new StringBuilder(s.length() + 8).append(s, 0, i);
                }
                sb.append(String.format("\\u%04x", (int) ch));
            } else if (sb != null) {
                sb.append(ch);
            }
        }
        return sb == null ? s : sb.toString();
    }

    /**
     * Turns the decoded elements into an array: IData[] when every non-null element is an IData,
     * an array of the element class when all non-null elements share it, else Object[]. An empty
     * or all-null list gives Object[].
     */
    protected Object buildResultArray(List<Object> arrayElements) {
        Class<?> type = null;
        boolean allIData = true;
        for (Object o : arrayElements) {
            if (o == null) {
                continue;
            }
            // IData values of different classes still give IData[], not Object[].
            allIData &= o instanceof IData;
            if (type == null) {
                type = o.getClass();
            } else if (type != Object.class && type != o.getClass()) {
                type = Object.class;
            }
        }
        if (type == null) {
            // An empty or all-null list has no type to go by.
            return arrayElements.toArray();
        }
        if (allIData) {
            type = IData.class;
        }
        // Sized exactly, so toArray fills this array; null elements stay null in it.
        Object[] a = (Object[]) Array.newInstance(type, arrayElements.size());
        return arrayElements.toArray(a);
    }

    // -------------------------------------------------------------------------------------------
    // number helpers: the text of the current token, checked against the range of the type
    // -------------------------------------------------------------------------------------------

    protected Integer getIntValue(JsonParser jp, String key, String text) throws IOException {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_INT_NUMBER, "", new Object[] {text, key, e});
        }
    }

    protected Long getLongValue(JsonParser jp, String key, String text) throws IOException {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_LONG_NUMBER, "", new Object[] {text, key, e});
        }
    }

    protected Float getFloatValue(JsonParser jp, String key, String text) throws IOException {
        // Float.valueOf does not fail on range: a value too large becomes infinity and is rejected
        // here, while one too small, such as 1e-50, quietly becomes 0.0.
        Float f = Float.valueOf(text);
        if (f.isInfinite()) {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_FLOAT_NUMBER, "",
                    new Object[] {text, key, "out of range"});
        }
        return f;
    }

    protected Double getDoubleValue(JsonParser jp, String key, String text) throws IOException {
        // Same as for Float, with the double range: 1e400 is rejected.
        Double d = Double.valueOf(text);
        if (d.isInfinite()) {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_DOUBLE_NUMBER, "",
                    new Object[] {text, key, "out of range"});
        }
        return d;
    }
}
