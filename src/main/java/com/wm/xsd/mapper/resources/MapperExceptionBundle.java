/*
 * Supplies the English message text for the schema mapper's codes 9001 through 9021, keyed by the
 * decimal string of each code. The contents table pairs each key with a template whose numbered
 * placeholders, such as {0}, stand for document, field or QName values supplied when the message
 * is built. The public constants repeat those same key strings, so callers can name a code without
 * writing its number. getContents hands the table to the inherited resource-bundle machinery. Most
 * entries are errors, and a few texts are marked as warnings instead.
 */
package com.wm.xsd.mapper.resources;

import com.wm.util.B2BListResourceBundle;

/**
*
*  This class contains all English language error messages and associated
*  error codes that are specific to the XML Schema Mapper.
*
*
*/
public class MapperExceptionBundle extends B2BListResourceBundle
{
  /**
   * Returns a fixed facility value that is the same for every instance and does not depend on the
   * message table.
   */
  public int getFacility() 
  { 
    return 124; 
  }
  
  /**
   * Returns the static table itself rather than a copy, so every caller shares one array and a row
   * changed through the returned reference would be seen by all later lookups.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is a key and message pair; keys are built with String.valueOf, so they equal the
   * constants below, e.g. String.valueOf(9003) gives "9003". Several literals are concatenated
   * into one template per row; the placeholders must match the arguments the caller passes, so
   * 9016 and 9021 need three values while 9013, 9015 and 9020 need two.
   */
  static final Object[][] contents = {

  /**
    *
    *  RPC mode
    **/

   {String.valueOf(9001),
"Document to XSD warning: For " +
"interoperability reasons, the <any> type is not used in SOAP RPC WSDL. " +
"Document {0} will be defined as closed in the XSD"},

   {String.valueOf(9002),
"Document to XSD error: " +
"Document {0} cannot be represented in XML Schema. This document contains a *body field " +
"constrained by a simple type and fields that would be represented as elements in the " +
"XSD. XSD could describe this document if the simple type constraint was " +
"removed or the non-attribute fields were deleted"},

   {String.valueOf(9003),
"Document to XSD error: " +
"Referenced document type {0} does not exist"},

   {String.valueOf(9004),
"Document to XSD error: " + 
"Field {0} is a String table. String tables cannot be represented in XML Schema"},

   {String.valueOf(9005),
"Document to XSD error: " + 
"Field {0} cannot be represented in XML Schema. The field name contains a prefix but an " +
"XML Namespace property is not assigned to the field"},

   {String.valueOf(9006),
"Document to XSD error: " + 
"Field {0} cannot be represented in XML Schema. The field name does not conform to the XML NCName definition"},

   {String.valueOf(9007),
"Document to XSD error: " + 
"Document {0} cannot be represented in XML Schema. The document contains multiple *body fields"},

   {String.valueOf(9008),
"Document to XSD error: " + 
"Document {0} cannot be represented in XML Schema. The document contains multiple attributes of the " +
"same name at the same level"},

   {String.valueOf(9009),
"Document to XSD error: " + 
"Field {0} cannot be represented in XML Schema. Attributes cannot have dimension greater than 0"},

   {String.valueOf(9011),
"Document to XSD error: Simple type {0} does not exist"},

   {String.valueOf(9012),
"XSD Mapper error; cannot be represented using Message component in a WSDL document. " +
"Input or output signature top level fields do not map to a Message component in WSDL"},

   {String.valueOf(9013),
"XSD Mapper error; field {0} has an encoding type name {1} and its XML Namespace Name is absent. " +
"For interoperability reasons, namespace name must be present"},

	{String.valueOf(9014),
		"Document to XSD Warning: Recursive document type detected. Resulting XML Schema will be " +
		"valid but may not be supported by some XML Schema processors."},

	{String.valueOf(9015),
		"Document to XSD error: Field Prefix {0} from field {1} cannot be represented in XML Schema. " +
		"The field prefix name does not conform to the XML NCName definition"},

	{String.valueOf(9016),
		"Document to XSD error: Document types {0} and {1} correspond to the same QName {2} " +
		"for a schema type but the actual schema type definition might be different for each " +
		"document type. Both document types cannot be represented in a valid XML Schema definition."},

	{String.valueOf(9017),
"Document to XSD error: " +
"Field {0} cannot be represented in XML Schema. The field contains an XML Namespace property but " +
"the field name does not contain a prefix"},

	{String.valueOf(9018),
		"Document to XSD warning: Element declaration {0} is overwritten."},

	{String.valueOf(9019),
		"Document to XSD error: Document type {0} cannot be represented in XML Schema. The document type is an XML document type."},

	{String.valueOf(9020),
		"Document to XSD error: Document type {0} cannot be represented in XML Schema. The document type contains references to an XML document type {1}."},

	{String.valueOf(9021),
		"Document to XSD Warning: Document types {0} and {1} correspond to the same QName {2} " +
		"for a schema type but the actual schema type definition might be different for each " +
		"document type. Multiple elements with the same QName that refers to different schema " +
		"type definitions might result in an invalid WSDL."},

  };

  /**
   * Key of the first row; its text is a warning that the document will be defined as closed for
   * SOAP RPC WSDL, not an error.
   */
  public  static final    String  RPC_RECORD_NO_OPEN
                                      = String.valueOf(9001);

  /**
   * Covers a document mixing a *body field constrained by a simple type with fields that would
   * become elements.
   */
  public  static final    String  INVALID_CONTENT_MODEL
                                      = String.valueOf(9002);

  /**
   * Its message takes the missing referenced document type name as {0}.
   */
  public  static final    String  CANNOT_GET_RECORD
                                      = String.valueOf(9003);

  /**
   * Applies to fields that are String tables, which the message says have no XML Schema form.
   */
  public  static final    String  CANNOT_CONVERT_TABLE_TO_XSD
                                      = String.valueOf(9004);

  /**
   * Pairs with NAMESPACE_WO_PREFIX, which covers the reverse case of a namespace without a prefix.
   */
  public  static final    String  PREFIX_WO_NAMESPACE
                                      = String.valueOf(9005);

  /**
   * Checks the field name; INVALID_NC_NAME_PRFX covers the same NCName rule for the prefix alone.
   */
  public  static final    String  INVALID_NC_NAME
                                      = String.valueOf(9006);

  public  static final    String  DUP_STAR_BODY
                                      = String.valueOf(9007);

  /**
   * Raised only for same-named attributes at one level, not for elements.
   */
  public  static final    String  DUP_ATTR
                                      = String.valueOf(9008);

  /**
   * The message rejects any attribute dimension above zero, so this code covers one-dimensional
   * attributes as well as two-dimensional ones.
   */
  public  static final    String  TWO_DIM_ATTR
                                      = String.valueOf(9009);

  /**
   * Uses 9011; the sequence skips 9010, so no constant here produces "9010".
   */
  public  static final    String  TARGET_TYPE_NOT_FOUND
                                      = String.valueOf(9011);

  /**
   * Its message has no placeholder, so it needs no argument.
   */
  public  static final    String  MUST_BE_COMPLEXCONTENT
                                      = String.valueOf(9012);

  public  static final    String  ENCODING_TYPE_NAME_MISS_NS
                                      = String.valueOf(9013);

  /**
   * A warning whose message has no placeholder, so it needs no argument.
   */
  public  static final    String  WARNING_RECURSIVE_DOC
                                      = String.valueOf(9014);

  public  static final    String  INVALID_NC_NAME_PRFX
                                      = String.valueOf(9015);

  /**
   * Error counterpart of WARNING_SCHEMA_TYPE_CONFLICT; both take the two document type names and
   * the shared QName, and the caller chooses which one applies.
   */
  public  static final    String  SCHEMA_TYPE_CONFLICT
                                      = String.valueOf(9016);

	/*
 	*   Field {0} cannot be represented in XML Schema. The field
 	*   contains an XML Namespace property but the field name does not
 	*   contain a prefix.
 	*/
  public  static final    String  NAMESPACE_WO_PREFIX
                                      = String.valueOf(9017);

  /*
   *  The XML Schema mapper found the same element declaration was
   *  generated more than once. The XML Schema element declaration
   *  was overwritten.
   */
  public  static final    String  ELEMENT_OVER_RIDE
                                      = String.valueOf(9018);
  
  
	/*
	 * XML documents cannot be represented in XML Schema
	 */
	public static final String XMLDATA_NOT_SUPPORTED
                                      = String.valueOf(9019);

	/*
	 * XML documents referenced from existing documents cannot be
	 * represented in XML Schema
	 */
	public static final String XMLDATAREF_NOT_SUPPORTED
                                      = String.valueOf(9020);

  /*
 	* Document types {0} and {1} correspond to the same QName {2} for a schema
 	*  type but the actual schema type definition might be different
 	*  for each document type.
 	*/
  public  static final    String  WARNING_SCHEMA_TYPE_CONFLICT
                                      = String.valueOf(9021);

}
