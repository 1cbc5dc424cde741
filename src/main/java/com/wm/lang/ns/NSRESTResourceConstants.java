/*
 * Holds string constants for REST resource handling: JSON keys for a resource's supplementary
 * attributes, definition folder names, signature data type labels, template document names, a
 * logging component name, signature node names, operation names and relationship cardinalities.
 * The private constructor and final class mean the values are only reached as static fields.
 */
package com.wm.lang.ns;

/**
 * Constants used in the NSRESTResource
 *
 */
public final class NSRESTResourceConstants {

	// JSON supplementary attributes for the resource
	public static final String RESOURCE_KEY = "restResource";
	/**
	 * The keys mix camel case (originUri, resourceName) with all-lowercase forms
	 * (assocdoctypename, isjsonapi), so lookups must use these exact spellings.
	 */
	public static final String KEY_ORIGIN_URI = "originUri";
	public static final String KEY_MODIFIABLE = "modifiable";
	public static final String KEY_RESOURCE_NAME = "resourceName";
	public static final String KEY_ASSOC_DOC_NAME = "assocdoctypename";
	public static final String KEY_SRC_DOC_NAME = "srcdoctypename";
	public static final String KEY_JSON_API = "isjsonapi";
	public static final String KEY_ATTRIBUTES = "attributes";
	public static final String KEY_RELATIONSHIPS = "relationships";
	public static final String KEY_UNIQUE_IDENTIFIER = "uniqueidentifier";

	// Folder Name Under Definition Node
	public static final String SERVICE_FOLDER_NAME = "services";
	public static final String DOCTYPE_FOLDER_NAME = "docTypes";

	// The folder postfix where REST descriptions are stored
	public static final String RESOURCE_FOLDER_POSTFIX = "_";

	// Datatypes for Input and Output Signature.
	public static final String RESOURCE = "Resource";
	/**
	 * Each label is a plain display string with spaces included; list and reference variants are
	 * separate constants, not built from a base name plus a suffix.
	 */
	public static final String STRING = "String";
	public static final String STRING_LIST = "String List";
	public static final String STRING_TABLE = "String Table";
	public static final String DOCUMENT = "Document";
	public static final String DOCUMENT_LIST = "Document List";
	public static final String DOCUMENT_REF = "Document Reference";
	public static final String DOCUMENT_REF_LIST = "Document Reference List";
	public static final String OBJECT = "Object";
	public static final String OBJECT_LIST = "Object List";

	// Error Document
	public static final String ERROR_DOCUMENT = "pub.rest.jsonapi:errorTemplate";
	/**
	 * Both template names put the pub.rest.jsonapi folder before the colon and the node name after
	 * it.
	 */
	public static final String RESOURCE_IDENTIFIER_DOCUMENT = "pub.rest.jsonapi:resourceIdentifierTemplate";

	// for Logger
	public static final String LOGGING_COMPONENT_NAME = "JSONAPI";

	// Service signature nodes
	public static final String OUTPUT = "output";
	public static final String INPUT = "input";
	public static final String ERRORS = "errors";
	/**
	 * Holds the same text as KEY_RELATIONSHIPS, so both constants match the same key.
	 */
	public static final String RELATIONSHIP_RESERVE_WORD = "relationships";

	// Operation Names
	public static final String GET = "get";
	public static final String GET_ALL = "getAll";
	public static final String ADD = "add";
	public static final String DELETE = "delete";
	public static final String UPDATE = "update";

	public static final String ONE_TO_ONE = "OneToOne";
	public static final String ONE_TO_MANY = "OneToMany";

	private NSRESTResourceConstants(){
		// Non-instantiable
	}
}
