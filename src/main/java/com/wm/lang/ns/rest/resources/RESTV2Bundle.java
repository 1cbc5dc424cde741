/*
 * Maps REST V2 message keys to English message patterns through the standard ListResourceBundle
 * mechanism. Each public constant is a lookup key held as a decimal string, and the contents table
 * pairs that key with its text. getContents hands the table to ListResourceBundle, which reads it
 * when the bundle is first queried. The patterns hold indexed placeholders such as {0} and {1}
 * that the bundle returns unfilled, so a caller must supply the arguments in the order the pattern
 * numbers them.
 */
package com.wm.lang.ns.rest.resources;

import java.util.ListResourceBundle;

/**
 * <code>RESTV2Bundle.java</code>
 * This class contains the messages for REST V2.
 */
public class RESTV2Bundle extends ListResourceBundle
{
	/**
	 * Indicate an Error.
	 */
	public static final String ERROR = "0";
	/**
	 * Indicate an Invalid Input
	 */
	public static final String INVALID_INPUT = "1";
	/**
	 * Indicate whether Service is valid service or not.
	 */
	public static final String INVALID_SERVICE = "2";
	
	/**
	 * Keys 3 through 12 cover service lookup, duplicate resource names and URL template checks.
	 * Some take several arguments: AMBIGUOUS_PATH_MAPPING fills {0} with the paths, {1} with the
	 * similar path and {2} with the resource that path maps to.
	 */
	public static final String SERVICE_NOT_FOUND = "3";
	
	public static final String DUP_REST_RESOURCE = "4";
	
	public static final String AMBIGUOUS_PATH_MAPPING = "5";
	
	public static final String INVALID_HTTP_METHOD = "6";
	
	public static final String INVALID_SERVICE_SIGNATURE = "7";
	
	/**
	 * This key is looked up like every other key; its pattern takes the resource as {0} and the
	 * service as {1}.
	 */
	public static final String SUCCESS = "8";
	
	public static final String INVALID_URL_TEMPLATE = "9";
	
	public static final String DUPLICATE_PARAM_NAME_IN_URL = "10";
	
	public static final String UNSUPPORTED_CHARS_IN_TEMPLATE = "11";
	
	/**
	 * This key and DUP_REST_RESOURCE both take only the resource name as {0}, but they are
	 * separate keys with separate texts.
	 */
	public static final String REST_RESOURCE_NOT_LOADED = "12";
	
	/**
	 * This key and HTTP_METHODS_NOT_ALLOWED both put the service in {0}, and the second adds the
	 * rejected methods as {1}.
	 */
	public static final String REST_CONF_NOT_ALLOWED_FOR_WMROOT = "13";
	
	public static final String HTTP_METHODS_NOT_ALLOWED = "14";
	
	public static final String INVALID_PKG = "15";
	
	public static final String INVALID_PATH_PARAM_FORMAT = "16";
	
	/**
	 * This key and URL_TEMPLATE_NOT_ALLOWED take no argument, while URL_TEMPLATES_EMPTY takes the
	 * resource as {0}.
	 */
	public static final String AMBIGUOUS_URL_TEMPLATE = "17";
	
	/**
	 * The pattern for this key has no placeholder, so any argument passed with it does not appear
	 * in the text.
	 */
	public static final String INVALID_BASE_PATH_MISSING_START_SLASH = "18";

	public static final String URL_TEMPLATE_NOT_ALLOWED = "19";

	public static final String URL_TEMPLATES_EMPTY = "20";
	
	/**
	 * Keys 21 to 27 describe checks on the "input", "output" and "errors" fields of a service
	 * signature. SIGOUT_MISSING_ASSOCIATE_DOCUMENT takes three arguments: the document kind as
	 * {0}, the document type name as {1} and the service as {2}.
	 */
	public static final String SIGNATURE_MISSING_OUTPUT_DOC = "21";
	
	public static final String SIGNATURE_MISSING_ERROR_DOC = "22";
	
	public static final String SIGNATURE_MISSING_INPUT_DOC = "23";
	
	public static final String SIGOUT_MISSING_ASSOCIATE_DOCUMENT = "24";
	
	public static final String SIGOUT_MISSING_ERROR_DOCUMENT = "25";
	
	public static final String SIGIN_MISSING_ASSOCIATE_DOCUMENT = "26";
	
	public static final String INVALID_SVC_SIGNATURE = "27";
	
	/**
	 * Keys 28 to 33 report problems with a JSON API resource: missing attributes, the unique
	 * identifier, related resources and the source document.
	 */
	public static final String NO_ATTRIBUTES_PRESENT = "28";

	public static final String UID_NOT_OF_TYPE_STRING = "29";
	
	public static final String UID_NOT_SET = "30";
	
	public static final String RELATED_RESOURCE_NOT_EXISTS = "31";
	
	public static final String SOURCE_DOC_NOT_FOUND = "32";
	
	public static final String INVALID_SOURCE_DOC_TYPE = "33"; 
	
	/**
	 * Key 34 is the message for an output signature that does not refer to the identifier
	 * document type.
	 */
	public static final String SIGOUT_MISSING_IDENTIFIER_DOCUMENT = "34";
	
	/**
	 * Keys 35 to 62 cover security definitions, schemes, OAuth scopes and flows. Several of them,
	 * such as INVALID_NULL_INPUT, EMPTY_SCOPE and EMPTY_FLOW, take no argument at all.
	 */
	public static final String INVALID_SECURITY = "35";
	
	public static final String INVALID_SCOPE = "36"; 

	public static final String INVALID_INPUT_FOR_SECURITY_DEFINITION = "37";
	
	public static final String INVALID_INPUT_NOT_EXIST_SECURITY = "38";
	
	public static final String INVALID_NULL_INPUT = "39";
	
	public static final String INVALID_INPUT_FOR_SECURITY = "40";
	
	public static final String INVALID_INPUT_NOT_EXIST_SECURITY_DEFINITION = "41";
	
	public static final String SECURITY_DEFINITION_NOT_TO_BE_DELETED = "42";
	
	public static final String INVALID_URL = "43";
	
	public static final String EMPTY_SCOPE_VALUE = "44";

	public static final String INVALID_FLOW_TYPE = "45";

	public static final String DUPLICATE_SCOPE = "46";
	
	public static final String MISSING_RESOURCE_IN_RAD = "47";
	
	public static final String EMPTY_SCOPE = "48";
	
	/**
	 * LINKED_SECURITY_DEF and LINKED_SCOPE take the name as {0} and the operation as {1}. Their
	 * _API counterparts, keys 59 and 60, take only {0}, because their text names the descriptor's
	 * General tab instead of an operation.
	 */
	public static final String LINKED_SECURITY_DEF = "49";
	
	public static final String LINKED_SCOPE = "50";
	
	/**
	 * The pattern for this key joins two literals at compile time, so the text ends with a space,
	 * a double quote, a comma and a backslash as the listed prohibited characters.
	 */
	public static final String INVALID_SCOPE_NAME = "51";

	public static final String EMPTY_TOKENURI = "52";
	
	public static final String EMPTY_AUTHORIZATIONURI = "53";
	
	public static final String EMPTY_SCHEME_NAME = "54";
	
	public static final String INVALID_SCHEME_NAME = "55";
	
	public static final String INVALID_SCOPE_VALUE = "56";
	
	public static final String INVALID_BASIC_SCOPE_VALUE = "57";
	
	public static final String EMPTY_FLOW = "58";

	public static final String LINKED_SECURITY_DEF_API = "59";
	
	public static final String LINKED_SCOPE_API = "60";

	public static final String INVALID_SCOPE_LENGTH = "61";

	public static final String INVALID_SERVICE_NAME = "62";

	/**
	 * Numbering jumps from "62" to "101"; lookup is by string key, so the gap has no effect on the
	 * table.
	 */
	public static final String MISSING_REQUIRED_FIELDS = "101" ;

	public static final String PATH_PARAM_REQUIRED = "102";

	/**
	 * This key and INVALID_TOKENURI take the rejected URI as {0}, while EMPTY_TOKENURI and
	 * EMPTY_AUTHORIZATIONURI take none.
	 */
	public static final String INVALID_AUTHORIZATIONURI = "103";

	public static final String INVALID_TOKENURI = "104";

	public static final String SCHEME_REQUIRED = "105";

	/**
	 * This is the highest key, and its pattern takes no argument.
	 */
	public static final String INVALID_EXTNSION_JSON_FORMAT = "106";
	
	/**
	 * Each row is a two-element array holding the key, then its pattern, and every constant above
	 * has exactly one row. The rows are not in key order; for example, INVALID_AUTHORIZATIONURI
	 * and INVALID_TOKENURI sit beside INVALID_URL. That does not matter, because
	 * ListResourceBundle builds a key map from the rows. A null key or value in a row would make
	 * ListResourceBundle throw NullPointerException when it loads the table.
	 */
	static final Object[][] contents = 
	{
		{ ERROR, "Error - {0}." },
		{ INVALID_INPUT, "Invalid input. A non-empty string is required for {0}." },
		{ INVALID_SERVICE, "Service {0} is not a valid Integration Server service node." },
		{ SERVICE_NOT_FOUND, "The Service {0} is not available." }, 
		{ DUP_REST_RESOURCE, "A REST resource with the resource name {0} is already present in the namespace." },	
		{ AMBIGUOUS_PATH_MAPPING, "Equivalent paths [{0}] are not allowed. A similar path {1} is already mapped to the resource {2}." },
		{ INVALID_HTTP_METHOD, "Invalid HTTP method {0}. The supported methods are GET, PUT, POST, DELETE and PATCH." },
		{ INVALID_SERVICE_SIGNATURE, "Not all the path parameters in the URL template are present as variables of type String in the input signature of Service {0}. Missing parameter(s): {1}." },
		{ SUCCESS, "REST resource {0} successfully for service {1}." },
		{ INVALID_URL_TEMPLATE, "Invalid URL template {0}. The URL template must begin with a REST resource name." },
		{ DUPLICATE_PARAM_NAME_IN_URL, "The URL template {0} contains duplicate variable parameter(s): {1}." },
		{ UNSUPPORTED_CHARS_IN_TEMPLATE, "The URL template {0} contains either illegal or unsupported characters." },
		{ REST_RESOURCE_NOT_LOADED, "Unable to load the REST resource {0}, A REST resource with this name is already present in the namespace." },
		{ REST_CONF_NOT_ALLOWED_FOR_WMROOT, "REST resource configuration is not allowed for service {0} because it is a WmRoot service." },
		{ HTTP_METHODS_NOT_ALLOWED, "Unable to configure the REST resource because the service {0} does not allow the HTTP method(s): {1}." }, 
		{ INVALID_PKG, "No package with the name {0} is present in the namespace." }, 
		{ INVALID_PATH_PARAM_FORMAT, "The URL template {0} contains more than one variable parameters without any separator. There should be a separator between two variable parameters." },
		{ AMBIGUOUS_URL_TEMPLATE, "Cannot add REST V2 resources in RAD as one or more URL templates are identical." },
		{ INVALID_BASE_PATH_MISSING_START_SLASH, "Base path must start with a /" },
		{ URL_TEMPLATE_NOT_ALLOWED, "Cannot save REST V2 resources as in referenced RAD, one or more URL templates are identical."},
		{ URL_TEMPLATES_EMPTY, "REST V2 resource {0} should contain atleast one URL template when referenced in a RAD"},
		{ SIGNATURE_MISSING_OUTPUT_DOC, "The field \"output\" as a document {0} is missing in the output signature of service {1}."},
		{ SIGNATURE_MISSING_ERROR_DOC, "The field \"errors\" as a document reference list is missing in the output signature of service {0}"},
		{ SIGNATURE_MISSING_INPUT_DOC, "The field \"input\" as a document {0} is missing in the input signature of service {1}"},
		{ SIGOUT_MISSING_ASSOCIATE_DOCUMENT, "The field \"output\" is not referring to the {0} document type \"{1}\" in the output signature of service {2}"},
		{ SIGOUT_MISSING_ERROR_DOCUMENT, "The field \"errors\" is not referring to the error document type \"{0}\" in the output signature of service {1}"},
		{ SIGIN_MISSING_ASSOCIATE_DOCUMENT, "The field \"input\" is not referring to the associated document type \"{0}\" in the input signature of service {1}"},
		{ INVALID_SVC_SIGNATURE, "The required signature is missing in the input or output signature of service {0}"},
		{ NO_ATTRIBUTES_PRESENT, "JSON API REST resource {0} does not contain the required attributes."},
		{ UID_NOT_OF_TYPE_STRING, "Unique Identifier {0} for resource {1} is not of type String or does not exist in any of the attributes."},
		{ UID_NOT_SET, "No Unique Identifier is set for the REST resource {0}"},
		{ RELATED_RESOURCE_NOT_EXISTS, "The resource {0} has relationships that are missing."},
		{ SOURCE_DOC_NOT_FOUND, "The source document {0} for resource {1} does not exists."},		
		{ INVALID_SOURCE_DOC_TYPE, "The source document {0} for resource {1} is not of type document."},		
		{ SIGOUT_MISSING_IDENTIFIER_DOCUMENT, "The field \"output\" is not referring to the identifier document type \"{0}\" in the output signature of service {1}"},
		{ INVALID_SECURITY, "Security requirements{0} must match a security definition"},
		{ INVALID_SCOPE, "Security scope definition {0}  could not be resolved"},
		{ INVALID_INPUT_FOR_SECURITY_DEFINITION, "The Security Definition name already exists {0}"},
		{ INVALID_INPUT_NOT_EXIST_SECURITY, "The security requirement  name {0} that you have provided doesnt exists"},
		{ INVALID_NULL_INPUT, "The Security Definition name is null"},
		{ INVALID_INPUT_FOR_SECURITY, "The security requirement name already exists {0}."},
		{ INVALID_INPUT_NOT_EXIST_SECURITY_DEFINITION, "The Security Definition name {0} does not exist"},
		{ SECURITY_DEFINITION_NOT_TO_BE_DELETED, "User cannot delete the securityDefinition {0}"},
		{ INVALID_URL, "Provided Security Definition Url is incorrect {0}"},		
		{ INVALID_AUTHORIZATIONURI, "Provided AUTHORIZATION  Url is incorrect {0}"},
		{ INVALID_TOKENURI, "Provided Token Url is incorrect {0}"},
		{ EMPTY_SCOPE_VALUE, "The scope value for Oauth Security Definition cannot be null or empty"},
		{ INVALID_FLOW_TYPE, "Provided Oauth Security Definition, flow value is not correct"},
		{ DUPLICATE_SCOPE, "The scope name for Oauth Security Definition should be unique"},
		{ MISSING_RESOURCE_IN_RAD, "The REST V2 resource {0} referenced in the RAD does not exist."},
		{ EMPTY_SCOPE, "The Scope name is null or empty"},
		{ LINKED_SECURITY_DEF, "Security Definition {0} can not be deleted as its linked to an Operation {1}."},
		{ LINKED_SECURITY_DEF_API, "The security definition {0} can not be deleted as it is linked under General tab of the REST API descriptor"},
		{ LINKED_SCOPE, "Scope name {0} can not be changed as its linked to an Operation {1}."},
		{ LINKED_SCOPE_API, "Scope name {0} cannot be changed as it is linked under General tab of the REST API descriptor"},
		{ INVALID_SCOPE_NAME, "Scope name {0} is invalid. The scope name must consist of ASCII characters in the range of 33 - 126, except the following prohibited characters: "+ " \",\\" },
		{ EMPTY_TOKENURI, "The token URI  is null or empty"},
		{ EMPTY_AUTHORIZATIONURI, "The Authorization URI  is null or empty"},
		{ EMPTY_SCHEME_NAME, "The scheme name is null or empty"},
		{ INVALID_SCHEME_NAME, "The scheme name is not defined in security definition"},
		{ INVALID_SCOPE_VALUE, "The scope is not defined in oauth security definition"},
		{ INVALID_BASIC_SCOPE_VALUE, "The scope should be null or empty for basic securitydefinition"},
		{ EMPTY_FLOW, "Flow can not be null or empty for oauth securitydefinition"},
		{ INVALID_SCOPE_LENGTH, "The scope name, {0} exceeds the maximum length."},
		{ INVALID_SERVICE_NAME, "The service name, {0} exceeds the maximum length."},
		{ MISSING_REQUIRED_FIELDS, "A few required fields are missing for \"{0}\"."},
		{ PATH_PARAM_REQUIRED, "The path parameter must be a required attribute."},
		{ SCHEME_REQUIRED, "Invalid security scheme name. Please define the security scheme name as per the specification."},
		{ INVALID_EXTNSION_JSON_FORMAT, "The extensions must be in a key value format."}
	};

	
	/**
	 * Returns the shared static array itself, not a copy. ListResourceBundle calls this once per
	 * bundle instance, when it first needs a key, and caches the resulting map.
	 */
	protected Object[][] getContents()
	{
		return contents;
	}
	
}
