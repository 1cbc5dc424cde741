package com.wm.lang.ns.search;

/**
 * Defines the constants used in NS search management service. 
 *
 */
public interface SearchConstants {

	/**
	 * Selects which signature a refactor applies to.
	 */
	public enum RefactorSignature {INPUT, OUTPUT, NONE};

	/* Constants for search input to service */
	public static final String CONDITION = "condition";
	public static final String SEARCH_STRING = "searchString";
	public static final String SEARCH_STRING_TYPE = "searchStringType";
	public static final String SCOPE = "scope";
	public static final String PKGNAME = "pkgName";
	public static final String NSNAME = "nsName";
	public static final String NODETYPE = "nodeType";
	public static final String LOCK_STATUS = "lockStatus";
	public static final String INCLUDESYSPKG = "includeSystemPkg";
	public static final String EXACT_MATCH = "exactMatch";
	public static final String CASE_INSENSITIVE = "caseInsensitive";
	public static final String NSTYPE = "nsType";
	public static final String IS_PUBLISHABLE = "isPub";
	public static final String IS_NOTIFICATION = "isNotification";
	public static final String IS_XMLRECORD = "isXmlRecord";
	public static final String IS_JSONSCHEMA_RECORD = "isJsonSchemaRecord";

	/* Constants for output container to service */
	public static final String SEARCH_RESULTS = "results";
	public static final String ITEMS = "items";
	public static final String ITEM_PATH = "itemPath";
	public static final String ITEM_LOCATION = "itemLocation";
	public static final String INFO = "info";
	public static final String INFO_CODE = "code";
	public static final String INFO_MESSAGE = "message";

	/**
	 * Output keys that describe each matched node.
	 */
	public static final String NODE_NAME = "nodeName";
	public static final String NODE_PKG = "nodePackage";
	public static final String NODE_NSTYPE = "type";

	/* Constants for input container to service */
	public static final String OLD_NAME = "oldName";
	public static final String NEW_NAME = "newName";

	/**
	 * Key for the variable path given to the service.
	 */
	public static final String VAR_PATH = "path";

	/* Constants for input container to service */
	public static final String REF_NODES = "refNodes";

	// Dummy leaf node when refNodes is an empty doc list
	public static final String DUMMY_DOC = "DummyDoc";
}
