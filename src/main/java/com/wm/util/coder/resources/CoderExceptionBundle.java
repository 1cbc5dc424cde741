/*
 * Maps the numeric error codes of the coder classes, held as decimal strings, to English message
 * texts with numbered placeholders such as {0}. Each public constant holds one code, and the
 * contents table pairs every constant with exactly one message. getContents hands out that table,
 * and getFacility reports a fixed number alongside it. The constants and the table are built once
 * when the class loads, in textual order, so the constants are already set when the table that
 * reads them is built. Nothing here changes after that.
 */
package com.wm.util.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Overrides only getFacility and getContents; everything else the bundle does is inherited from
 * B2BListResourceBundle. All the data is static, so every instance reports the same facility and
 * the same table.
 */
public class CoderExceptionBundle extends B2BListResourceBundle
{
  /**
   * Codes here run from 9001 upward. Their order in this file does not follow numeric order, and
   * some numbers have no constant: 9029, 9067 to 9069 and 9074 to 9079. Before adding a
   * code, check the full list of numbers in use, not just the neighbouring lines.
   */
  public static final String IDATABINCODER_DECODE_IO = String.valueOf( 9001 );
  /**
   * Codes 9002 to 9007 cover the XML coder. Each key is String.valueOf of an int, so this key is
   * the four-character string "9002", and a lookup has to use that string, not the int 9002.
   */
  public static final String IDATAXMLCODER_DATATYPE = String.valueOf( 9002 );
  public static final String IDATAXMLCODER_ENCODING = String.valueOf( 9003 );
  public static final String IDATAXMLCODER_DECODING = String.valueOf( 9004 );
  public static final String IDATAXMLCODER_DECODING_1 = String.valueOf( 9005 );
  public static final String IDATAXMLCODER_DECODING_2 = String.valueOf( 9006 );
  public static final String IDATAXMLCODER_RECORDDECODE = String.valueOf( 9007 );
  /**
   * 9008 has exactly the same message text as 9001 in the contents table, but it is a separate
   * key, so editing one row's text leaves the other unchanged.
   */
  public static final String RPCBINCODER_UNSUPPORT = String.valueOf( 9008 );
  /**
   * 9009 and 9010 cover a missing root element. 9009 takes no argument, while 9010 takes three,
   * {0} to {2}, in the order root tag, local name, root.
   */
  public static final String XMLCODER_ROOTNULL = String.valueOf( 9009 );
  public static final String XMLCODER_ROOTTAG = String.valueOf( 9010 );
  public static final String XMLCODERWRAPPER_FILE = String.valueOf( 9011 );
  /**
   * 9012 to 9016 report JSON structure errors in the input stream. None of their messages has a
   * placeholder, so any arguments passed with them do not appear in the text.
   */
  public static final String JSONCODER_INVALID_JSON_STREAM = String.valueOf( 9012 );
  public static final String JSONCODER_NO_OBJECT_END = String.valueOf( 9013 );
  public static final String JSONCODER_INCORRECT_SYNTAX = String.valueOf( 9014 );
  public static final String JSONCODER_NO_OBJECT_START = String.valueOf( 9015 );
  public static final String JSONCODER_NO_ARRAY_END = String.valueOf( 9016 );

  /**
   * 9017 and 9018 quote the full ranges of Java int and long, -2147483648 to 2147483647 and
   * -9223372036854775808 to 9223372036854775807. Each code from 9017 to 9020 takes three
   * arguments: the value, the field name and the error text.
   */
  public static final String JSONCODER_INVALID_INT_NUMBER = String.valueOf( 9017 );
  public static final String JSONCODER_INVALID_LONG_NUMBER = String.valueOf( 9018 );
  public static final String JSONCODER_INVALID_FLOAT_NUMBER = String.valueOf( 9019 );
  public static final String JSONCODER_INVALID_DOUBLE_NUMBER = String.valueOf( 9020 );
  /**
   * This code is 9028, although it is declared among the 9017 to 9020 range. The value, not its
   * position in the file, decides which contents entry it refers to.
   */
  public static final String JSONCODER_INVALID_ARRAY_PATH = String.valueOf( 9028 );

  /**
   * 9021 to 9023 belong to the protocol buffer coder and sit numerically between the two JSON
   * blocks. 9023 takes four arguments, {0} to {3}: data type, field, document type and error. Only
   * one other message, 9038, uses four.
   */
  public static final String PROTOBUF_COMPILER_ERROR = String.valueOf( 9021 );
  public static final String PROTOBUF_CODER_NO_DESCRIPTOR = String.valueOf( 9022 );
  public static final String PROTOBUF_CODER_UNSUPPORTED_DATATYPE = String.valueOf( 9023 );

  /**
   * 9024 reports two options that must not both be true. Its message names both options itself, so
   * it has no placeholder.
   */
  public static final String JSONCODER_INVALID_DECODE_FOR_REAL = String.valueOf( 9024 );
  public static final String JSONCODER_NO_ARRAY_START = String.valueOf( 9025 );
  /**
   * 9026 and 9027 both concern a scalar value at the root of a JSON document. Going by their
   * texts, 9026 applies to input that continues after such a value, and 9027 to an IData that
   * cannot be encoded as one. Neither takes an argument.
   */
  public static final String JSONCODER_INVALID_JSON_SCALAR_VALUE = String.valueOf( 9026 );
  public static final String JSONCODER_UNENCODABLE_IDATA_FOR_JSON_SCALAR_VALUE = String.valueOf( 9027 );

  /**
   * 9030 to 9041 are multipart parsing errors. Several take quoted numeric arguments. For example,
   * 9032 takes the request size and then the configured maximum, and 9037 takes the part, its
   * limit and its actual size in bytes, in that order.
   */
  public static final String MULTIPART_STREAM_CLOSED = String.valueOf( 9030 );
  public static final String MULTIPART_REQUEST_FAILED = String.valueOf( 9031 );
  public static final String MULTIPART_SIZE_LIMIT_EXCEEDED = String.valueOf( 9032 );
  public static final String MULTIPART_INVALID_CTYPE = String.valueOf( 9033 );
  public static final String MULTIPART_BOUNDARY_BUFFER_EXCEEDED = String.valueOf( 9034 );
  public static final String MULTIPART_NO_BOUNDARY = String.valueOf( 9035 );
  public static final String MULTIPART_LONG_BOUNDARY = String.valueOf( 9036 );
  public static final String MULTIPART_PART_SIZE_LIMIT_EXCEEDED = String.valueOf( 9037 );
  /**
   * 9038 takes four arguments: the rejected content type first, then the three supported types
   * that its message lists.
   */
  public static final String MULTIPART_UNSUPPORTED_CTYPE = String.valueOf( 9038 );
  public static final String MULTIPART_HEADER_BUFFER_EXCEEDED = String.valueOf( 9039 );
  public static final String MULTIPART_EOF = String.valueOf( 9040 );
  public static final String MULTIPART_TAMPERED_BOUNDARY = String.valueOf( 9041 );

  /**
   * 9066 is declared here, ahead of 9042, even though it is the highest code in this block. A scan
   * of the nearby lines for the largest number in use would miss it. Its message takes only the
   * input value.
   */
  public static final String INVALID_JSON_TRANSFORMATION_CHARACTER = String.valueOf( 9066 );
  /**
   * 9042 and 9052 both cover number conversion but take their arguments in different orders. 9042
   * takes the value and then the key, while 9052 takes the key and then the error text. Each call
   * has to follow its own message.
   */
  public static final String INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE = String.valueOf( 9042 );
  public static final String INVALID_JSON_TRANSFORMATION_STRICT = String.valueOf( 9043 );
  /**
   * 9044 and 9045 cover a null value that must become an Integer or a Number. The word "null" is
   * fixed in their text, so the key is their only argument.
   */
  public static final String INVALID_JSON_TRANSFORMATION_INTEGER = String.valueOf( 9044 );
  public static final String INVALID_JSON_TRANSFORMATION_NUMBER = String.valueOf( 9045 );
  public static final String INVALID_JSON_TRANSFORMATION_ARRAY = String.valueOf( 9046 );
  public static final String INVALID_JSON_TRANSFORMATION_GENERIC = String.valueOf( 9047 );
  /**
   * 9048 and 9049 reject a scalar or an array at the top level of JSON input and take no
   * arguments. 9053 and 9054 are the IData counterparts, and 9049 and 9054 have identical text, so
   * the code is the only way to tell them apart.
   */
  public static final String INVALID_JSON_TRANSFORMATION_ROOT_SCALAR = String.valueOf( 9048 );
  public static final String INVALID_JSON_TRANSFORMATION_ROOT_ARRAY = String.valueOf( 9049 );
  public static final String INVALID_JSON_TRANSFORMATION_NOT_ARRAY = String.valueOf( 9050 );
  public static final String INVALID_JSON_TRANSFORMATION_NOT_OBJECT = String.valueOf( 9051 );
  public static final String INVALID_JSON_TRANSFORMATION_NFE = String.valueOf( 9052 );
  public static final String INVALID_IDATA_TRANSFORMATION_ROOT_SCALAR = String.valueOf( 9053 );
  public static final String INVALID_IDATA_TRANSFORMATION_ROOT_ARRAY = String.valueOf( 9054 );
  /**
   * 9055 to 9062 each take only the key of the IData entry that failed. The target kind is fixed
   * in each text: Integer, Number, Boolean, String, or an array, including arrays of objects and
   * arrays of strings.
   */
  public static final String INVALID_IDATA_TRANSFORMATION = String.valueOf( 9055 );
  public static final String INVALID_IDATA_TRANSFORMATION_INTEGER = String.valueOf( 9056 );
  public static final String INVALID_IDATA_TRANSFORMATION_NUMBER = String.valueOf( 9057 );
  public static final String INVALID_IDATA_TRANSFORMATION_BOOLEAN = String.valueOf( 9058 );
  public static final String INVALID_IDATA_TRANSFORMATION_STRING = String.valueOf( 9059 );
  public static final String INVALID_IDATA_TRANSFORMATION_ARRAY = String.valueOf( 9060 );
  public static final String INVALID_IDATA_TRANSFORMATION_ARRAY_OBJECT = String.valueOf( 9061 );
  public static final String INVALID_IDATA_TRANSFORMATION_ARRAY_STRING = String.valueOf( 9062 );
  /**
   * 9063 takes two arguments, the exception text first and the key second. That is the reverse of
   * the key-first order that most keyed messages in this block use.
   */
  public static final String EXCEPTION_CAUGHT = String.valueOf( 9063 );
  /**
   * 9064 and 9065 report enum content that does not match, for JSON input and for IData input.
   * Their codes sit between 9063 and 9066 rather than next to the other rows of their kind.
   */
  public static final String INVALID_JSON_TRANSFORMATION_ENUM = String.valueOf( 9064 );
  public static final String INVALID_IDATA_TRANSFORMATION_ENUM = String.valueOf( 9065 );

  /**
   * 9070 to 9073 cover building a multipart request rather than parsing one. 9070 and 9071 take
   * the name of the input that is null or empty, for a single part and for the whole request.
   */
  public static final String MULTIPART_PART_MISSING_INPUT = String.valueOf( 9070 );
  public static final String MULTIPART_MISSING_INPUT = String.valueOf( 9071 );
  public static final String MULTIPART_BUILDER_FAILED = String.valueOf( 9072 );
  /**
   * The two accepted sub-types are written into 9073's message text, so that text has to be
   * updated by hand along with any change to the sub-types that are accepted.
   */
  public static final String MULTIPART_INVALID_SUBTYPE = String.valueOf( 9073 );

  /**
   * 9080 to 9084 cover multipart/related payloads. None of these five messages has a placeholder.
   * 9080 and 9084 state the single supported type inside the text itself.
   */
  public static final String MULTIPART_RELATED_UNSUPPORTED_TYPE = String.valueOf( 9080 );
  public static final String MULTIPART_RELATED_INVALID_PAYLOAD = String.valueOf( 9081 );
  public static final String MULTIPART_RELATED_INVALID_ROOT = String.valueOf( 9082 );
  public static final String MULTIPART_RELATED_PROCESSING_ERROR = String.valueOf( 9083 );
  public static final String MULTIPART_RELATED_UNSUPPORTED_ROOT_MIMETYPE = String.valueOf( 9084 );

  @Override
  public int getFacility()
  {
    // Returns the literal 76 on every call, with no field, lookup or dependence on the codes or
    // the contents table behind it.
    return 76;
  }

  @Override
  public Object[][] getContents()
  {
    // Returns the static table itself rather than a copy, so every instance and every caller get
    // the same array object. Writing into one of its rows would change that message for every
    // later reader.
    return CoderExceptionBundle.contents;
  }

  /**
   * Each row holds two elements, the key first and the message second. Every one of the 74
   * constants appears in exactly one row, and no key repeats. The table must stay below the
   * constants. String.valueOf is not a compile-time constant, so the key fields are assigned in
   * textual order during class initialisation, and if this table came first its rows would hold
   * null keys. The row order does not follow the constants' order: 9025 follows 9016, and 9066
   * sits among the JSON transformation rows. Match rows by constant, not by position.
   */
  final static Object[][] contents =
  {
    { CoderExceptionBundle.IDATABINCODER_DECODE_IO,
      "Unsupported RPC type: {0}" },

    { CoderExceptionBundle.IDATAXMLCODER_DATATYPE,
      "incorrect IDataXMLCoder file format: no element 'IDataXMLCoder' found" },

    { CoderExceptionBundle.IDATAXMLCODER_ENCODING,
      "encoding {0}" },

    { CoderExceptionBundle.IDATAXMLCODER_DECODING,
      "decoding: {0} ex:{1}" },

    { CoderExceptionBundle.IDATAXMLCODER_DECODING_1,
      "decoding: boolean ex:{0}" },

    { CoderExceptionBundle.IDATAXMLCODER_DECODING_2,
      "decoding: {0}" },

    { CoderExceptionBundle.IDATAXMLCODER_RECORDDECODE,
      "decoding: No null-arg create method in class: {0}" },

    { CoderExceptionBundle.RPCBINCODER_UNSUPPORT,
      "Unsupported RPC type: {0}" },

    { CoderExceptionBundle.XMLCODER_ROOTNULL,
      "Root element is null" },

    { CoderExceptionBundle.XMLCODER_ROOTTAG,
      "Sibling root element is null rootTag:{0} localName:{1} root:{2}" },

    { CoderExceptionBundle.XMLCODERWRAPPER_FILE,
      "illegal file format" },

    { CoderExceptionBundle.JSONCODER_INVALID_JSON_STREAM,
      "JSON input stream does not start with the  \"{\" character or the input stream is not a valid json scalar value at root level." },

    { CoderExceptionBundle.JSONCODER_NO_OBJECT_END,
      "JSON Object in the input stream does not end with  \"}\" character."},

    { CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX,
      "JSON input stream contains incorrect syntax."},

    { CoderExceptionBundle.JSONCODER_NO_OBJECT_START,
      "JSON Object in the input stream does not start with \"{\" character."},

    { CoderExceptionBundle.JSONCODER_NO_ARRAY_END,
      "Array in the JSON input stream does not end with \"]\" character."},

     { CoderExceptionBundle.JSONCODER_NO_ARRAY_START,
      "JSON input stream does not start with \"[\" character."},

    { CoderExceptionBundle.JSONCODER_INVALID_INT_NUMBER,
      "Numeric value ({0}) for field {1} is outside the range for integer values. " +
      "Integers must be within the range of -2147483648 to 2147483647. Error:{2}" },

    { CoderExceptionBundle.JSONCODER_INVALID_LONG_NUMBER,
      "Numeric value ({0}) for field {1} is outside the range for long numbers. " +
      "Long numbers must be within the range of -9223372036854775808 to 9223372036854775807. Error:{2}" },

    { CoderExceptionBundle.JSONCODER_INVALID_FLOAT_NUMBER,
         "Numeric value ({0}) for field {1} is outside the range for float values. Error:{2}" },

    { CoderExceptionBundle.JSONCODER_INVALID_DOUBLE_NUMBER,
      "Numeric value ({0}) for field {1} is outside of the range for double values. Error:{2}" },

    { CoderExceptionBundle.JSONCODER_INVALID_DECODE_FOR_REAL,
      "Both decodeRealAsString and decodeRealAsDouble cannot be set to true." },

    { CoderExceptionBundle.JSONCODER_INVALID_JSON_SCALAR_VALUE,
      "JSON input contains an incorrect syntax. No other value is allowed when a scalar value appears at the root of the document." },

     { CoderExceptionBundle.JSONCODER_UNENCODABLE_IDATA_FOR_JSON_SCALAR_VALUE,
       "Unencodable IData. Cannot encode the IData to a valid JSON scalar value at root." },

     { CoderExceptionBundle.JSONCODER_INVALID_ARRAY_PATH,
         "Error while parsing path \"{0}\"." },

    { CoderExceptionBundle.PROTOBUF_COMPILER_ERROR,
         "Error invoking the protocol buffer compiler. Error: {0}" },

    { CoderExceptionBundle.PROTOBUF_CODER_NO_DESCRIPTOR,
      "Protocol buffer coder cannot find descriptor in document type: {0}" },

    { CoderExceptionBundle.PROTOBUF_CODER_UNSUPPORTED_DATATYPE,
      "Protocol buffer coder cannot handle data type {0} for field {1} in document type: {2}. Error: {3}" },

    { CoderExceptionBundle.MULTIPART_STREAM_CLOSED,
      "The body part stream is already closed while parsing" },

    { CoderExceptionBundle.MULTIPART_REQUEST_FAILED,
      "The processing of request for \"{0}\" has failed due to \"{1}\"" },

    { CoderExceptionBundle.MULTIPART_SIZE_LIMIT_EXCEEDED,
      "The request was rejected because its size \"{0}\" exceeds the configured maximum \"{1}\"" },

    { CoderExceptionBundle.MULTIPART_INVALID_CTYPE,
      "Invalid content type \"{0}\" specified in the request. The content type must start with \"multipart/\"." },

    { CoderExceptionBundle.MULTIPART_BOUNDARY_BUFFER_EXCEEDED,
      "The boundary value for multipart has exceeded the maximum allowed buffer of \"{0}\"." },

    { CoderExceptionBundle.MULTIPART_NO_BOUNDARY,
      "The request is rejected because the multipart boundary value in the original request does not exist." },

    { CoderExceptionBundle.MULTIPART_LONG_BOUNDARY,
      "The multipart boundary value is too long: \"{0}\"." },

    { CoderExceptionBundle.MULTIPART_PART_SIZE_LIMIT_EXCEEDED,
      "One of the multipart content \"{0}\" exceeds the maximum allowed size \"{1}\" bytes. The content size is \"{2}\" bytes." },

    { CoderExceptionBundle.MULTIPART_UNSUPPORTED_CTYPE,
      "Unsupported content type \"{0}\" specified in the request. The supported types are \"{1}\", \"{2}\" and \"{3}\"." },

    { CoderExceptionBundle.MULTIPART_HEADER_BUFFER_EXCEEDED,
      "The header part has exceeded the maximum allowed buffer of \"{0}\"." },

    { CoderExceptionBundle.MULTIPART_EOF,
      "Unexpected end of the stream." },

    { CoderExceptionBundle.MULTIPART_TAMPERED_BOUNDARY,
      "The multipart boundary value is modified while reading the content." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_STRICT,
      "Strict Transformation failed at key- \"{0}\" as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ARRAY,
      "Cannot transform content of JSON string at key- \"{0}\" to desired array as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_INTEGER,
      "Cannot transform \"null\" value at key- \"{0}\" to Integer as per the specified JSON Document type." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_NUMBER,
      "Cannot transform \"null\" value at key- \"{0}\" to Number as per the specified JSON Document type." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_GENERIC,
      "Cannot transform content of JSON string at key- \"{0}\" as per the specified JSON Document type." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ENUM,
      "Cannot transform content of JSON string at key- \"{0}\" ; enum content is not as per the specified JSON Document type." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ROOT_SCALAR,
      "Top-level field needs to be an object to transform as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_ROOT_ARRAY,
      "Array at top level is not supported to perform transformation as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_NOT_ARRAY,
      "Array content is not expected for the key- \"{0}\" as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_NOT_OBJECT,
      "Object content is not expected for the key- \"{0}\" as per specified JSON Document type." },

     { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_NFE,
       "Value for key- \"{0}\" could not be transformed to Number or Integer as per specified JSON Document type. Error: {1}" },

     { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_TYPEMISMATCH_NFE,
         "Invalid transformation of the value {0} for the Key \"{1}\" due to type mismatch or out of range." },

     { CoderExceptionBundle.INVALID_JSON_TRANSFORMATION_CHARACTER,
       "The input value: {0} cannot be mapped to a character." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ROOT_SCALAR,
      "Top-level field needs to be an IData to transform as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ROOT_ARRAY,
      "Array at top level is not supported to perform transformation as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION,
      "Cannot transform content of IData at key- \"{0}\" as per the specified JSON Document type." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_INTEGER,
      "Cannot transform content of IData at key- \"{0}\" to Integer as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_NUMBER,
      "Cannot transform content of IData at key- \"{0}\" to Number as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_BOOLEAN,
      "Cannot transform content of IData at key- \"{0}\" to Boolean as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_STRING,
      "Cannot transform content of IData at key- \"{0}\" to String as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ARRAY,
      "Cannot transform content of IData at key- \"{0}\" to an array as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ARRAY_OBJECT,
      "Cannot transform array of objects in the IData at key- \"{0}\" to an array as per specified JSON Document type." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ARRAY_STRING,
      "Cannot transform array of strings in the IData at key- \"{0}\" to an array as per specified JSON Document type." },

    { CoderExceptionBundle.EXCEPTION_CAUGHT,
      "Exception encountered during transformation- \"{0}\" at key- \"{1}\"." },

    { CoderExceptionBundle.INVALID_IDATA_TRANSFORMATION_ENUM,
      "Cannot transform content of IData at key- \"{0}\" ; enum content is not as per the specified JSON Document type." },

    { CoderExceptionBundle.MULTIPART_PART_MISSING_INPUT,
      "\"{0}\" of a part of the multipart request cannot be null or empty." },

    { CoderExceptionBundle.MULTIPART_MISSING_INPUT,
      "\"{0}\" of a original multipart request cannot be null or empty." },

    { CoderExceptionBundle.MULTIPART_BUILDER_FAILED,
      "Failed to build the multipart request {0}." },

    { CoderExceptionBundle.MULTIPART_INVALID_SUBTYPE,
      "Invalid multipart sub-type {0}. The supported sub-types are \"form-data\" and \"mixed\"." },

    { CoderExceptionBundle.MULTIPART_RELATED_UNSUPPORTED_TYPE,
      "Invalid \"type\" for Multipart/Related request. The supported \"type\" is application/vnd.zallador.json+binary." },

    { CoderExceptionBundle.MULTIPART_RELATED_INVALID_PAYLOAD,
      "Invalid multipart/related payload." },

    { CoderExceptionBundle.MULTIPART_RELATED_INVALID_ROOT,
      "The first part of the multipart/related payload must be \"rootjson\"." },

    { CoderExceptionBundle.MULTIPART_RELATED_PROCESSING_ERROR,
      "Exception when processing a multipart/related payload." },

    { CoderExceptionBundle.MULTIPART_RELATED_UNSUPPORTED_ROOT_MIMETYPE,
      "Invalid Content-Type in the first part of a multipart/related payload. The supported Content-Type is  \"application/vnd.zallador.json+binary\"."},
  };
}
