package com.wm.lang.schema;

public interface W3CKeys
{
	/**
	 * <h3>W3C Schema Keys for Built-In Data Types</h3>
	 */
	public static final String	W3C_KEY_STRING= "string",
							W3C_KEY_BOOLEAN= "boolean",
							W3C_KEY_CHAR= "char",
							W3C_KEY_FLOAT= "float",
							W3C_KEY_DOUBLE= "double",
							W3C_KEY_DECIMAL= "decimal",
							W3C_KEY_TIME_DURATION= "timeDuration",
							W3C_KEY_RECURRING_DURATION= "recurringDuration",
							/** <b>Deprecated</b>*/
							W3C_KEY_BINARY= "binary",
							W3C_KEY_URI= "uriReference";
	/**
	 * <h3>W3C Schema Keys for Derived Data Types</h3>
	 * Derived via restriction facets from the string datatype.
	 */
	public static final String	W3C_KEY_ID= "ID",
							W3C_KEY_IDREF= "IDREF",
							W3C_KEY_ENTITY= "ENTITY",
							W3C_KEY_NOTATION= "NOTATION",
							W3C_KEY_QNAME= "QName",
							W3C_KEY_LANGUAGE= "language",
							W3C_KEY_NMTOKEN= "NMTOKEN",
							W3C_KEY_NMTOKENS= "NMTOKENS",
							W3C_KEY_NAME= "Name",
							W3C_KEY_NCNAME= "NCName",
							W3C_KEY_IDREFS= "IDREFS",
							W3C_KEY_ENTITIES= "ENTITIES";
	/**
	 * <h3>W3C Schema Keys for Derived Data Types</h3>
	 * Derived via restriction facets from the decimal datatype.
	 */
	public static final String	W3C_KEY_INTEGER= "integer",
							W3C_KEY_NP_INTEGER= "nonPositiveInteger",
							W3C_KEY_N_INTEGER= "negativeInteger",
							W3C_KEY_LONG= "long",
							W3C_KEY_INT= "int",
							W3C_KEY_SHORT= "short",
							W3C_KEY_BYTE= "byte",
							W3C_KEY_NN_INTEGER= "nonNegativeInteger",
							W3C_KEY_U_LONG= "unsignedLong",
							W3C_KEY_U_INT= "unsignedInt",
							W3C_KEY_U_SHORT= "unsignedShort",
							W3C_KEY_U_BYTE= "unsignedByte",
							W3C_KEY_P_INTEGER= "positiveInteger";
	/**
	 * <h3>W3C Schema Keys for Derived Data Types</h3>
	 * Derived via restriction facets from the timeDuration datatype.
	 */
	public static final String	W3C_KEY_TIME_INSTANT= "timeInstant",
							W3C_KEY_TIME_PERIOD= "timePeriod",
							W3C_KEY_MONTH= "month",
							W3C_KEY_YEAR= "year",
							W3C_KEY_CENTURY= "century";
	/**
	 * <h3>W3C Schema Keys for Derived Data Types</h3>
	 * Derived via restriction facets from the recurringDuration datatype.
	 */
	public static final String	W3C_KEY_RECURRING_DATE= "recurringDate",
							W3C_KEY_RECURRING_DAY= "recurringDay";
	/**
	 * <h3>W3C Schema Keys for Constraining Facets</h3>
	 * For all string-based datatypes.
	 */
	public static final String	W3C_KEY_LENGTH= "length",
							W3C_KEY_MIN_LENGTH= "minLength",
							W3C_KEY_MAX_LENGTH= "maxLength",
							W3C_KEY_PATTERN= "pattern",
							W3C_KEY_ENUMERATION= "enumeration";
	/**
	 * <h3>W3C Schema Keys for Constraining Facets</h3>
	 * For all datatypes supporting order comparison (float, double, decimal,
	 * timeDuration, recurringDuration ).
	 */
	public static final String	W3C_KEY_MAX_INCLUSIVE= "maxInclusive",
							W3C_KEY_MAX_EXCLUSIVE= "maxExclusive",
							W3C_KEY_MIN_INCLUSIVE= "minInclusive",
							W3C_KEY_MIN_EXCLUSIVE= "minExclusive";
	/**
	 * <h3>W3C Schema Keys for Constraining Facets</h3>
	 */
	public static final String	W3C_KEY_PRECISION= "precision",
								W3C_KEY_SCALE= "scale",
								W3C_KEY_ENCODING= "encoding",
								W3C_KEY_PERIOD= "period",
								W3C_KEY_DURATION= "duration";
	/**
	 * <h3>WS Constraining Facets</h3>
	 * Restrictions on whitespace facet assigned to string base data types
	 */
	public static final String	W3C_KEY_WHITE_SPACE= "whiteSpace",
								W3C_KEY_WS_PRESERVE= "preserve",
								W3C_KEY_WS_REPLACE= "replace",
								W3C_KEY_WS_COLLAPSE= "collapse",
								W3C_KEY_WS_NONE ="none";
	/**
	 * Further restriction facets and related keys.
	 */
	public static final String	W3C_KEY_TOTAL_DIGITS= "totalDigits",
								W3C_KEY_FRACTION_DIGITS= "fractionDigits",
								W3C_KEY_ASSERTION= "assertion",
								W3C_KEY_EXPLICIT_TIMEZONE= "explicitTimezone",
								W3C_KEY_XPATH_DEFAULT_NS= "xpathDefaultNamespace",
								W3C_KEY_TEST= "test";
								
	/**
	 * <h3>W3C Schema Keys for Particles</h3>
	 */
	public static final String	W3C_KEY_MIN_OCCURS= "minOccurs",
								W3C_KEY_MAX_OCCURS= "maxOccurs",
								W3C_KEY_UNBOUNDED= "unbounded",
								W3C_KEY_SEQUENCE = "sequence",
								W3C_KEY_CHOICE  = "choice",
								W3C_KEY_MIXED= "mixed",
								W3C_KEY_ALL= "all",
								W3C_KEY_ANY= "any",
								W3C_KEY_EMPTY= "empty";
	/**
	 * <h3>W3C Schema Keys for Attributes</h3>
	 * Possible usages for attributes.
	 */
	public static final String	W3C_KEY_DEFAULT= "default",
							W3C_KEY_FIXED= "fixed",
							W3C_KEY_OPTIONAL= "optional",
							W3C_KEY_PROHIBITED= "prohibited",
							W3C_KEY_REQUIRED= "required";
	/**
	 * <h3>W3C Schema Keys for Elements</h3>
	 * Common node names used in elements.
	 */
	public static final String	W3C_KEY_TAGNAME= "name",
							W3C_KEY_TAGTYPE= "type",
							W3C_KEY_ELEMENT= "element",
							W3C_KEY_ATTRIBUTE= "attribute",
							W3C_KEY_REF= "ref",
								
								
								W3C_KEY_ABSTRACT= "abstract",
								W3C_KEY_EQUIVCLASS= "equivClass",
								W3C_KEY_NULLABLE= "nullable",
								W3C_KEY_NULL= "null",
								W3C_KEY_FORM= "form",
								W3C_KEY_USE= "use",
								W3C_KEY_VALUE= "value",
								W3C_KEY_TRUE= "true",
								W3C_KEY_FALSE= "false",
								W3C_KEY_QUALIFIED= "qualified",
								W3C_KEY_UNQUALIFIED= "unqualified";
	/**
	 * <h3>W3C Schema Keys for Type Definitions</h3>
	 * Common Node Names in definition of simple and complex types.
	 */
	public static final String	W3C_KEY_SIMPLETYPE= "simpleType",
								W3C_KEY_UR_SIMPLE_TYPE= "urSimpleType",
							W3C_KEY_COMPLEXTYPE= "complexType",
							W3C_KEY_TYPENAME= "name",
								W3C_KEY_BASE= "base",
							W3C_KEY_CONTENT= "content",
							W3C_KEY_DERIVED_BY= "derivedBy",
								W3C_KEY_RESTRICTION= "restriction",
								W3C_KEY_ELEMENT_ONLY= "elementOnly",
								W3C_KEY_LIST= "list";
	/**
	 * <h3>W3C Schema Keys for Attribute and Model Group Definitions</h3>
	 * Common Node Names in definition of attribute and model group definitions.
	 */
		public static final String	W3C_KEY_DEFAULTATTRIBUTESAPPLY = "defaultAttributesApply",
									W3C_KEY_DATATYPE = "datatype",
									W3C_KEY_DATATYPENAME  = "name",
									W3C_KEY_ATTRIBUTEGROUP = "attributeGroup",
									W3C_KEY_MODELGROUP = "group";
		/**
		 * <h3>W3C Schema Keys for Built-In Attribute Definitions</h3>
		 */
		public static final String  W3C_KEY_SCHEMA = "schema",
									W3C_KEY_TARGETNS = "targetNamespace",
									W3C_KEY_ELEMENT_FORM_DEFAULT  = "elementFormDefault",
									W3C_KEY_ATTRIBUTE_FORM_DEFAULT  = "attributeFormDefault",
									W3C_KEY_DEFAULT_ATTRIBUTES  = "defaultAttributes",
									W3C_KEY_INCLUDE  = "include",
									W3C_KEY_REDEFINE  = "redefine",
									W3C_KEY_OVERRIDE  = "override",
									W3C_KEY_ASSERT  = "assert",
									W3C_KEY_OPENCONTENT = "openContent",
									W3C_KEY_DEFAULTOPENCONTENT  = "defaultOpenContent",
									W3C_KEY_ALTERNATIVE  = "alternative";
		/**
		 * <h3>W3C Schema constants for namespace imports</h3>
		 */
		public static final String  		W3C_KEY_IMPORT = "import",
									W3C_KEY_NAMESPACE = "namespace",
									W3C_KEY_NOTNAMESPACE = "notNamespace",
									W3C_KEY_NOTQNAME  = "notQName",
									W3C_KEY_SCHEMALOCATION = "schemaLocation",
									W3C_KEY_TYPE = "type";					
		/**
		 * <h3>W3C Schema constants for namespace for instance document</h3>
		 */
		public static final String  W3C_KEY_NONAMESPACESCHEMALOCATION = "noNamespaceSchemaLocation";

		/**
		 * <h3>W3C Schema constants for Validation Option</h3>
		 */
		public static final String  W3C_KEY_PROCESS_CONTENTS = "processContents",
									W3C_KEY_QUALIFIER_ANY = "##any",
									W3C_KEY_QUALIFIER_OTHER = "##other",
									W3C_KEY_QUALIFIER_TARGET_NAMESPACE = "##targetNamespace",
									W3C_KEY_QUALIFIER_LOCAL = "##local",
									W3C_KEY_PC_SKIP  = "skip",
									W3C_KEY_PC_LAX = "lax",
									W3C_KEY_PC_STRICT  = "strict",
									W3C_KEY_ANY_ATTRIBUTE = "anyAttribute";
		/*
		 *  XML Schema 1.1 ONLY
		 */
		public static final String  W3C_KEY_QUALIFIER_DEFINED = "##defined",
									W3C_KEY_QUALIFIER_DEFINED_SIBLING  = "##definedSibling",
									W3C_KEY_SUBSTITUTION_GROUP = "substitutionGroup";
		/**
		 * <h3>W3C Schema constants for Built-In Derived Data Types</h3>
		 */
		public static final String  W3C_KEY_CDATA = "CDATA",
									W3C_KEY_TOKEN  = "token",
									W3C_KEY_ITEM_TYPE = "itemType",
									W3C_KEY_MEMBER_TYPES = "memberTypes";
		/**
		 * <h3>W3C Schema constants for Built-In Primitive Data Types</h3>
		 */
		public static final String  W3C_KEY_DATETIME = "dateTime",
									W3C_KEY_TIME = "time",
									W3C_KEY_DATE = "date",
									W3C_KEY_GYEARMONTH = "gYearMonth",
									W3C_KEY_GYEAR = "gYear",
									W3C_KEY_GMONTHDAY = "gMonthDay",
									W3C_KEY_GDAY = "gDay",
									W3C_KEY_GMONTH = "gMonth",
									W3C_KEY_HEX_BINARY = "hexBinary",
									W3C_KEY_BASE64_BINARY = "base64Binary",
									W3C_KEY_ANY_URI = "anyURI",
									W3C_KEY_NORMALIZED_STRING = "normalizedString";
		/*
		 *  XML Schema 1.1 ONLY
		 */
		public static final String  W3C_KEY_TYPE_DURATION = "duration",
									W3C_KEY_TYPE_YEARMONTHDURATION = "yearMonthDuration",
									W3C_KEY_TYPE_DAYTIMEDURATION = "dayTimeDuration",
									W3C_KEY_TYPE_DATETIMESTAMP = "dateTimeStamp";
		/**
		 * Additional node names for elements.
		 */
		public static final String W3C_KEY_SIMPLE_CONTENT = "simpleContent",
									W3C_KEY_COMPLEX_CONTENT = "complexContent",
									W3C_KEY_EXTENSION = "extension",
									W3C_KEY_UNION = "union",
									W3C_KEY_NILLABLE = "nillable",
									W3C_KEY_NIL = "nil";
		
		/**
		 * The ur-types. anyType is the root of all types and anySimpleType the root of the simple
		 * types. anyAtomicType, present only in XML Schema 1.1, is the root of the atomic ones.
		 */
		public static final String W3C_KEY_ANY_SIMPLE_TYPE = "anySimpleType",
									W3C_KEY_ANY_ATOMIC_TYPE = "anyAtomicType",
									W3C_KEY_ANY_TYPE  = "anyType";
		/**
		 * Attribute names from the versioning namespace, VERSEION_CONTROL_NS in W3CNamespaces.
		 * They make a schema component conditional on a type or facet being supported. Unlike the
		 * others, they carry no W3C_KEY_ prefix.
		 */
		public static final String VERSION_TYPE_AVAILABLE = "typeAvailable",
									VERSION_FACET_AVAILABLE  = "facetAvailable";
}
