/*
 * Holds the shared constants of the SOAP coder: namespace names with their prefixes, default root
 * and type names, default serialization options, and fixed envelope text. UNTIL_BODY and
 * TRAILING_PIECES bracket the body content of a message, while DEFAULT_NAMESPACE_DECLARATIONS
 * holds the same four declarations without the Envelope tag. NamespaceUtil.getNsDecls falls back
 * to DEFAULT_SERIALIZATION_ROOT_PREFIX when a field's namespace has not been given a prefix of its
 * own.
 */
package com.wm.soap.coder;

import com.wm.data.IDataFactory;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.util.Name;
import com.wm.util.QName;

public class SoapConstants
{

 // XML Namespaces
 public static    final String  XMLNS_SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
 public static    final String  XMLNS_SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
 public static final boolean DEFAULT_USE_XML_DECLARATION = true;
 public static final boolean DEFAULT_USE_UTF8 = true;
 public static final boolean DEFAULT_USE_MULTIREFERENCES = true;
 public static final boolean DEFAULT_MAKE_IT_PRETTY = true;
  static final int INITIAL_PADDING = 4;
 static public final Name WEBM_SOAP_NS=Name.create("http://www.webMethods.com/2001/10/soap/encoding");
 /**
  * DEFAULT_ROOT and DEFAULT_FAULT_ROOT both sit in WEBM_SOAP_NS. DEFAULT_RESPONSE_ROOT below
  * refers to the same object as DEFAULT_ROOT, so even an identity comparison treats the two as
  * one.
  */
 static public final QName DEFAULT_ROOT=QName.create(WEBM_SOAP_NS,Name.create("Response"));
 static public final QName DEFAULT_FAULT_ROOT=QName.create(WEBM_SOAP_NS,Name.create("Fault"));
 public static final QName DEFAULT_RESPONSE_ROOT = DEFAULT_ROOT;
 /**
  * These three are taken from W3CNamespaces, so the schema layer and the SOAP coder share one
  * default prefix and one default namespace.
  */
 public static final String              WEBM_DEFAULT_PREFIX_STRING = W3CNamespaces.WEBM_DEFAULT_PREFIX_STRING;
 static public final Name                WEBM_DEFAULT_NAMESPACE = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
 static final Name                 WEBM_DEFAULT_PREFIX = W3CNamespaces.WEBM_DEFAULT_PREFIX;

 /**
  * UNTIL_BODY ends just after the opening Body tag, and TRAILING_PIECES closes Body and then
  * Envelope. Writing one, then the body content, then the other gives a complete envelope. Its
  * declarations match the four in DEFAULT_NAMESPACE_DECLARATIONS.
  */
 public static final String UNTIL_BODY = "<SOAP-ENV:Envelope\n xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n  <SOAP-ENV:Body>\n";
 public static final String TRAILING_PIECES = "  </SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n";
 public static final String DEFAULT_NAMESPACE_DECLARATIONS = " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n";
 public static final Name DEFAULT_ENCODING_STYLE  = Name.create("http://schemas.xmlsoap.org/soap/encoding/");
 /**
  * NamespaceUtil.getNsDecls binds this prefix to the top field's namespace when no prefixed field
  * name supplied a prefix for it.
  */
 public static final String DEFAULT_SERIALIZATION_ROOT_PREFIX = "ser-root";

 static final String ID_PREFIX = "id";
 public static final String ARRAY_ITEM_NAME = "item";
 static final String PREFIX_FOR_GENERATED_NAMESPACE_PREFIX = "sc";
 /**
  * Each schema namespace is paired with the prefix declared right after it. The three schema
  * generations get distinct prefixes, so all of them can be declared in one document.
  */
 public static final Name SCHEMA_10_NS    = Name.create("http://www.w3.org/2001/XMLSchema");
 public static final Name PREFIX_FOR_SCHEMA_10_NS    = Name.create("xsd");
 public static final Name SCHEMA_10_RELATED_MARKUP    = Name.create("http://www.w3.org/2001/XMLSchema-instance");
 public static final Name PREFIX_FOR_SCHEMA_10_RELATED_MARKUP    = Name.create("xsi");
 static final Name SCHEMA_OCTOBER_2000_NS = Name.create("http://www.w3.org/2000/10/XMLSchema");
 static final Name PREFIX_FOR_SCHEMA_OCTOBER_2000_NS = Name.create("xsd-cr");
 static final Name SCHEMA_APRIL_2000_NS = Name.create("http://www.w3.org/1999/XMLSchema");
 static final Name PREFIX_FOR_SCHEMA_APRIL_2000_NS = Name.create("xsd-lc");
 public static final Name SOAP_ENCODING_11_NS   = Name.create("http://schemas.xmlsoap.org/soap/encoding/");
 public static final Name PREFIX_FOR_SOAP_ENCODING_11   = Name.create("SOAP-ENC");
 public static final QName DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE = QName.create(SCHEMA_10_NS,Name.create("string"));
 public static final QName DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE = QName.create(WEBM_SOAP_NS,Name.create("data"));
 /**
  * ANONYMOUS is null, so a comparison against it is a test for a missing name.
  */
 static final String ANONYMOUS=null;
 public static final QName ANY_TYPE=QName.create(SCHEMA_10_NS,Name.create("anyType"));
 public static final Name ROOT = Name.create("root");
 /**
  * DEFAULT_IDATA is computed once at class load by creating an IData and taking its runtime class.
  */
 public static final Class DEFAULT_IDATA = IDataFactory.create().getClass();
}
