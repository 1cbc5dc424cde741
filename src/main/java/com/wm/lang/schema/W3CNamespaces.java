package com.wm.lang.schema;

/**
 * Constants for the most frequently-used XMLSchema namespaces
 * 
 *
 */
public interface W3CNamespaces
{
	/**
	 * Namespaces for the 1999 XMLSchema instance and schema element.
	 */
	public final static String INSTANCE = "http://www.w3.org/1999/XMLSchema-instance";
	/**
	 * SCHEMA, STRUCTURES, DATATYPES and BUILT_INS all hold this same 1999 URI. A comparison
	 * against any one of them matches the others too, and schemaURIArr lists the URI four times.
	 */
	public final static String SCHEMA = "http://www.w3.org/1999/XMLSchema";
	
	
	/**
	 * Each later draft uses one URI for both schema elements and built-in types. This value equals
	 * BUILT_INS_10_2000, just as SCHEMA_2001 equals BUILT_INS_2001.
	 */
	public final static String SCHEMA_10_2000 = "http://www.w3.org/2000/10/XMLSchema";
	/**
	 * The namespace of the final XML Schema Recommendation. XML Schema 1.1 documents use it as
	 * well.
	 */
	public final static String SCHEMA_2001 = "http://www.w3.org/2001/XMLSchema";
	/**
	 * Namespace for the Schema data structures. 
	 */
	public final static String STRUCTURES = "http://www.w3.org/1999/XMLSchema";
	
	/**
	 * Namespace for the Schema data types.
	 */
	public final static String DATATYPES = "http://www.w3.org/1999/XMLSchema";
	
	/**
	 * Namespace for the Schema built-in data types.
	 */
	public final static String BUILT_INS = "http://www.w3.org/1999/XMLSchema";
	
	/**
	 * Default namespace for the XML namespace-qualified XML serialized XML Attributes
	 * and in general attributes without namespace prefixes.
	 */
	public final static String XML_NS = "http://www.w3.org/XML/1998/namespace";
	/**
	 * Default namespace prefix for the default namespace for XML-qualified XML Attributes,
	 * i.e., namespace-qualified serialized XML attributes and qualified XML attributes.
	 */
	public final static String XML_PREFIX = "xml";
	
	
	/**
	 * Legacy namespace for the Schema schema element. Using Schema prefix.
	 */
	public final static String SCHEMA_08_2000 = "http://www.w3.org/2000/08/XMLSchema";
	/**
	 * Each instance namespace pairs with the schema namespace of the same draft. The 2000/08 draft
	 * has no instance constant.
	 */
	public final static String INSTANCE_10_2000 = "http://www.w3.org/2000/10/XMLSchema-instance";
	public final static String INSTANCE_2001 = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * These repeat the SCHEMA_ URIs of the same draft, so a lookup by value cannot tell built-in
	 * type names from schema element names.
	 */
	public final static String BUILT_INS_10_2000 = "http://www.w3.org/2000/10/XMLSchema";
	public final static String BUILT_INS_08_2000 = "http://www.w3.org/2000/08/XMLSchema";
	public final static String BUILT_INS_2001 = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Namespace identifying SOAP encodings.
	 */
	public final static String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
	
	/**
	 * <p>Namespace URI for the XSD Schema for Version Control.
	 */
	public final static String VERSEION_CONTROL_NS = "http://www.w3.org/2007/XMLSchema-versioning";;

	/**
		<p>Default namespace value for WebMethods Web Services prefixes, namespaces, etc. May be set with the
			<b>watt.server.ws.defaultNamespace</b> runtime property.</p>
	*/
	public final static String WEBM_DEFAULT_NAMESPACE_DEFAULT = "http://www.webMethods.com/noNamespace/";

	/**
		<p>Default namespace property key for WebMethods Web Services prefixes, namespaces, etc. May be set with the
			<b>watt.server.ws.defaultNamespace</b> runtime property.</p>
	*/
	public final static String WATT_DEFAULT_NAMESPACE = "watt.server.ws.defaultNamespace";

	/**
		<p>Default namespace prefix for WebMethods Web Services prefixes, namespaces, etc. May be set with the
			<b>watt.server.ws.defaultPrefix</b> runtime property.</p>
	*/
	public final static String WEBM_DEFAULT_PREFIX_DEFAULT = "webM";

	/**
		<p>Default prefix property key for WebMethods Web Services prefixes, namespaces, etc. May be set with the
			 <b>watt.server.ws.defaultPrefix</b> runtime property.</p>
	*/
	public final static String WATT_DEFAULT_PREFIX = "watt.server.ws.defaultPrefix";

	/**
		<p>Default namespace prefix for WebMethods Web Services prefixes, namespaces, etc. Represented 
		as a type of String.  May be set with the <b>watt.server.ws.defaultPrefix</b> runtime property.</p>
	*/
	public final static String WEBM_DEFAULT_PREFIX_STRING = System.getProperty(WATT_DEFAULT_PREFIX, WEBM_DEFAULT_PREFIX_DEFAULT);
	
	/**
		<p>Default namespace value for WebMethods Web Services prefixes, namespaces, etc. Represented 
		as a type of String.  May be set with the <b>watt.server.ws.defaultNamespace</b> runtime property.</p>
	*/
	public final static String WEBM_DEFAULT_NAMESPACE_STRING = System.getProperty(WATT_DEFAULT_NAMESPACE, WEBM_DEFAULT_NAMESPACE_DEFAULT);
	
	/**
		<p>Default namespace value for WebMethods Web Services prefixes, namespaces, etc. Represented 
		as a type of com.wm.util.Name.  May be set with the <b>watt.server.ws.defaultNamespace</b> runtime property.</p>
	*/
	public final static com.wm.util.Name WEBM_DEFAULT_NAMESPACE = 
		com.wm.util.Name.create(WEBM_DEFAULT_NAMESPACE_STRING);
	
	
	/**
		<p>Default namespace prefix for WebMethods Web Services prefixes, namespaces, etc. Represented 
		as a type of com.wm.util.Name.  May be set with the <b>watt.server.ws.defaultPrefix</b> 
		runtime property.</p>
	*/
	public final static com.wm.util.Name WEBM_DEFAULT_PREFIX = 
		com.wm.util.Name.create(WEBM_DEFAULT_PREFIX_STRING);

	/**
	 * Array of Java String constants for namespaces used by W3C schema validation
	 */
	public final static String[] schemaURIArr =
		{
			W3CNamespaces.INSTANCE,
			W3CNamespaces.SCHEMA,
			W3CNamespaces.SCHEMA_10_2000,
			W3CNamespaces.SCHEMA_2001,
			W3CNamespaces.STRUCTURES,
			W3CNamespaces.DATATYPES,
			W3CNamespaces.BUILT_INS ,
			W3CNamespaces.XML_NS ,
			W3CNamespaces.SCHEMA_08_2000 ,
			W3CNamespaces.INSTANCE_10_2000 ,
			W3CNamespaces.INSTANCE_2001 ,
			W3CNamespaces.BUILT_INS_10_2000 ,
			W3CNamespaces.BUILT_INS_08_2000 ,
			W3CNamespaces.BUILT_INS_2001 ,
			W3CNamespaces.VERSEION_CONTROL_NS
		};

	/**
	 * Equivalent List object for array of Java String constants for namespaces
	 * used by W3C schema validation.
	 */
	public final static java.util.List<String> schemaURIList = java.util.Arrays.asList(schemaURIArr);
}
