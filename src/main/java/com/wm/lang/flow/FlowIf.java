package com.wm.lang.flow;

/**
 * Globals used by the Flow architecture
 */
public interface
FlowIf
{
	/** True value used in boolean tests. */
	public static final String	VAL_TRUE				= "true";
	/** False value used in boolean tests. */
	public static final String	VAL_FALSE				= "false";

	public static final String VAL_STATUS_OK = "ok";
	public static final String VAL_WEBTAP_SPEC_SVC = "webtapSpec";

    /** Indicates field values that are editable. */
	public static final String	USER_EDITABLE_VALUE		= "$user";
    /** Indicates a null value. */
	public static final String	NULL_VALUE				= "$null";

    /** Indicates default value. */
	public static final String	DEFAULT_VALUE			= "$default";

    /** Indicates auto-detect value */
	public static final String LOAD_DOCUMENT_AUTODETECT = "AutoDetect";

    // WmXMLREC service keys/values
	public static final String PARSEXMLSTRING_XMLDATA   = "xmldata";
	/**
	 * Interface name of the server's own services; IFC_PING is a service under it.
	 */
	public static final String IFC     = "wm.server";
	public static final String IFC_PING = "ping";
	public static final String SRV_RULEBIND = "documentToRecord";
	public static final String RULEBIND_ARRAYS = "arrays";
	public static final String RULEBIND_RECORDS = "records";
	public static final String RULEBIND_PREFIX = "attrPrefix";
	/**
	 * Service input keys of documentToRecord, named as the service expects them.
	 */
	public static final String RULEBIND_ARRAYBYDEFAULT = "makeArrays";
	public static final String RULEBIND_RECORDNAME = "recordName";
	public static final String BIND_FIELDS = "fields";

	public static final String SRV_RECORDTODOCUMENT = "recordToDocument";
	public static final String RECORDTODOCUMENT_PREFIX = "attrPrefix";
	public static final String RECORDTODOCUMENT_ADDHEADER = "addHeader";
	public static final String RECORDTODOCUMENT_ENCODE = "encode";
	public static final String RECORDTODOCUMENT_RECORDNAME = "recordName";
	public static final String RECORDTODOCUMENT_GENERATE_REQUIRED_TAGS	 = "generateRequiredTags";
	public static final String RECORDTODOCUMENT_ENFORCE_LEGAL_XML	 = "enforceLegalXML";

	// Services related to generating flow service from a DTD
	public static final String SVC_GEN_FLOW_FROM_RECORD = "GenerateFlowFromRecord";
	/**
	 * Service name and its input keys for generating a flow service or record from a DTD.
	 */
	public static final String SVC_GEN_FLOW_FROM_DTD = "GenerateFlowFromDTD";
	public static final String GEN_FLOW_FROM_DTD_DTDDATA = "dtddata";
	public static final String GEN_FLOW_FROM_DTD_PKGNAME = "pkgName";
	public static final String GEN_FLOW_FROM_DTD_NSNAME = "nsName";
	public static final String GEN_FLOW_FROM_DTD_ATTRPREFIX = "attrPrefix";
	public static final String GEN_FLOW_FROM_DTD_TYPE = "type";
	public static final String GEN_FLOW_FROM_DTD_TYPE_FLOW = "flow";
	public static final String GEN_FLOW_FROM_DTD_TYPE_RECORD = "record";
	public static final String GEN_FLOW_FROM_DTD_TYPE_SCHEMA = "schema";

	/** Pipeline item containing this pipeline run's stateID */
	public static final String	FLOW_STATE_OBJECT_ID		= "$oid";
    /** Pipeline item indicating current node is the last in set. */
	public static final String	FLOW_LAST					= "$isLastNode";
    /** Pipeline item containing node identifying current service. */
	public static final String	FLOW_SERVICE				= "$service";
    /** Pipeline item containing node identifying current ftest. */
	public static final String	FLOW_FTEST					= "$ftest";
    /** Pipeline item containing path to current node. */
	public static final String	FLOW_CURRENT_PATH			= "$current";
    /** Pipeline item representing pipeline itself. */
	public static final String	FLOW_PIPELINE				= "$pipeline";
	/** Pipeline item containing error object.  Used during map output operation. In the service --
	to execute onFlowError put a FlowExit value object in that key. */
	public static final String	FLOW_ERROR			      = "$flowerror";
    /** Set when a failure is traped to signal the exit point. */
	public static final String	FLOW_EXIT_PARENT	      = "$parent";
    /** Set when a failure is trapped to signal exit of a loop. */
	public static final String	FLOW_EXIT_LOOP	      = "$loop";

	/** Key for signalling Flow execution to exit at the currently executing node. Only used within the constructs defined in the exception handlers.	*/
	public static final String	FLOW_EXIT_FLOW		      = "$flow";
	/** Key for signalling node execution to exit the current iteration. */
	public static final String	FLOW_EXIT_ITERATION = "$iteration";
    /**	Pipeline item containing the name of the currently being retried pipelet. */
	public static final String	FLOW_PIPELET                  = "$pipelet";
    /** Indicates exit with error state. */
	public static final String	FLOW_MAP_ERRORS				= "$maperrors";

    // Field property keys
    /** Record field property item indicating that field represents a password. */
	public static final String	KEY_PASSWORD             = "field_password";
    /** Record field property item indicating that the field value is editable. */
	public static final String	KEY_USEREDIT             = "field_usereditable";

    // error builtins returned to flow service on any errorS
	public static final String  ERROR_INFO				= "$errorInfo";
	public static final String  ERROR_CALL_STACK		= "$callStack";
	/**
	 * Same text as FLOW_PIPELINE, so both names refer to the same pipeline key.
	 */
	public static final String  ERROR_PIPELINE			= "$pipeline";
	public static final String  ERROR_CURRENT_PATH		= "$currentPath";

	public static final String	IFC_FLOW					= "wm.server.flow.pipe";
	public static final String	IFC_PUB_FLOW				= "pub.flow";

	public static final String  SVC_FLOW_SAVEPIPELINEFILE = "savePipelineToFile";
	public static final String  SVC_FLOW_RESTOREPIPELINEFILE = "restorePipelineFromFile";

	/**
	 * Fully qualified service names have the form "interface:service", e.g.
	 * "wm.server.flow.pipe:savePipelineToFile".
	 */
	public static final String	NS_SVC_FLOW_SAVEPIPELINEFILE = IFC_FLOW+":"+SVC_FLOW_SAVEPIPELINEFILE;
	public static final String	PUB_SVC_FLOW_SAVEPIPELINEFILE = IFC_PUB_FLOW+":"+SVC_FLOW_SAVEPIPELINEFILE;
	public static final String NS_SVC_FLOW_RESTOREPIPELINEFILE = IFC_FLOW+":"+SVC_FLOW_RESTOREPIPELINEFILE;
	public static final String PUB_SVC_FLOW_RESTOREPIPELINEFILE = IFC_PUB_FLOW+":"+SVC_FLOW_RESTOREPIPELINEFILE;
}
