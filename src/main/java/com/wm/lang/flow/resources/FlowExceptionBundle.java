/*
 * Maps numeric message keys for flow-step errors to message text with indexed placeholders such as
 * {0}, {1} and {2}. Each key constant is the decimal text of its code, so 9001 becomes "9001". The
 * contents table pairs each of the 46 constants with exactly one text, and getContents hands that
 * table to the inherited bundle. getFacility reports a fixed number alongside. Callers pick a
 * constant and supply the arguments that fill its placeholders.
 */
package com.wm.lang.flow.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * 9005  failed input validation
 * 9006  failed output validation
 * 9009  no switch property
 * 9010  invalid service invocation
 * 9011  no in-array property
 * 9012  switch property and label conditions
 * 9017  bad path
 * 9020  FlowMap is Null
 * 9021  path is used
 * 9022  data type does not match
 */
public class FlowExceptionBundle extends B2BListResourceBundle
{

    public int getFacility()
    {
        // The value is the same for every instance and depends on nothing in the contents table.
        return 49;
    }
    
    // resource bundle keys
	
	public static final String NO_ANCESTOR              = String.valueOf(9001);
	/**
	 * The texts for NO_COMPLEX_GET, NO_COMPLEX_PUT and NO_COMPLEX_DELETE have no placeholders, so
	 * callers need to pass no arguments.
	 */
	public static final String NO_COMPLEX_GET           = String.valueOf(9002);
	public static final String NO_COMPLEX_PUT           = String.valueOf(9003);
	public static final String NO_COMPLEX_DELETE        = String.valueOf(9004);
	/**
	 * FAILED_INPUT_VALIDATION and FAILED_OUTPUT_VALIDATION take two arguments: the service at
	 * index 0 and the failure text at index 1.
	 */
	public static final String FAILED_INPUT_VALIDATION  = String.valueOf(9005);
	public static final String FAILED_OUTPUT_VALIDATION = String.valueOf(9006);
	public static final String NO_INPUT_VALIDATOR       = String.valueOf(9007);
	public static final String NO_OUTPUT_VALIDATOR      = String.valueOf(9008);
	public static final String NO_PROP_SWITCH           = String.valueOf(9009);
	/**
	 * The BAD_PROP_SERVICE text uses its arguments out of order. Index 0 is the location, index 1
	 * is the unknown service, and index 2 is the invoking service, although {2} appears first in
	 * the text.
	 */
	public static final String BAD_PROP_SERVICE         = String.valueOf(9010);
	public static final String NO_PROP_IN_ARRAY         = String.valueOf(9011);
	public static final String INVALID_SWITCH_LABEL     = String.valueOf(9012);
	public static final String TIMEOUT	                = String.valueOf(9013);
	public static final String BAD_SCOPE	            = String.valueOf(9014);
	public static final String BAD_LABEL	            = String.valueOf(9015);
	public static final String BAD_SCOPE_PATH	        = String.valueOf(9016);
	public static final String ILLEGAL_PATH	            = String.valueOf(9017);
	/**
	 * CANT_COPY_PATH names the path through {0}. PATH_USED (9021) reports the same condition with
	 * no argument.
	 */
	public static final String CANT_COPY_PATH	        = String.valueOf(9018);
	public static final String BAD_COPY	                = String.valueOf(9019);
	public static final String NULL_FLOWMAP	            = String.valueOf(9020);
	public static final String PATH_USED	            = String.valueOf(9021);
	public static final String DATA_TYPE_NOT_MATCH      = String.valueOf(9022);
	/**
	 * The UNLABELED text is a single word with no placeholder, unlike the full messages in the
	 * other rows.
	 */
	public static final String UNLABELED                = String.valueOf(9023);
	/**
	 * CANNOT_COPY takes the source at {0} and the target at {1}. CANNOT_CREATE_FOREACH (9032) uses
	 * the same two-argument order.
	 */
	public static final String CANNOT_COPY              = String.valueOf(9024);
	public static final String INVALID_SOURCE_PATH      = String.valueOf(9025);
    public static final String INVALID_TARGET_PATH      = String.valueOf(9026);
    public static final String TRANSFORMER_LOOP_ERR     = String.valueOf(9027);
    public static final String INVOKE_FOR               = String.valueOf(9028);
    public static final String TRANSFORMER              = String.valueOf(9029);
    /**
     * The REQUEST_TO_TERMINATE text puts the user at {0}.
     */
    public static final String REQUEST_TO_TERMINATE     = String.valueOf(9030);
	public static final String GLOBAL_VARIABLE_DOES_NOT_EXIST = String.valueOf(9031);
	public static final String CANNOT_CREATE_FOREACH    = String.valueOf(9032);
	public static final String INVALID_FOR_EACH_COPY_PATH = String.valueOf(9033);
	/**
	 * For INVALID_CARDINALITY, {0} is the range text as given. INVALID_COPY_MODE puts the mode at
	 * {0} in the same way.
	 */
	public static final String INVALID_CARDINALITY = String.valueOf(9034);
	public static final String INVALID_COPY_MODE = String.valueOf(9035);
	/**
	 * INVALID_EXIT, FAILURE_NOT_FOUND_OR_INVALID, FAILURE_INSTANCE_NOT_EXCEPTION and
	 * INVALID_EXIT_ITREATION each take the exit step at {0}. FAILURE_INVALID_BRANCH_CHILD takes
	 * the branch at {0} instead.
	 */
	public static final String INVALID_EXIT = String.valueOf(9036);
	public static final String FAILURE_NOT_FOUND_OR_INVALID = String.valueOf(9037);
	public static final String FAILURE_INSTANCE_NOT_EXCEPTION = String.valueOf(9038);
	public static final String FAILURE_INVALID_BRANCH_CHILD = String.valueOf(9039);
	/**
	 * Keys run on to 9046 below. A new key takes 9047 and needs its own row in contents.
	 */
	public static final String INVALID_EXIT_ITREATION = String.valueOf(9040);
	// keys of malformed condition expressions (ExpressionEvaluator)
	public static final String EXPRESSION_EMPTY = String.valueOf(9041);
	/**
	 * EXPRESSION_UNEXPECTED_END through EXPRESSION_BAD_REGEX take the whole expression at {0}.
	 * EXPRESSION_EMPTY takes no argument.
	 */
	public static final String EXPRESSION_UNEXPECTED_END = String.valueOf(9042);
	/**
	 * The offending token goes at index 1 even though it appears first in the text. For example,
	 * with arguments ("a ==", "==") the text reads "Unexpected '==' in expression 'a =='".
	 */
	public static final String EXPRESSION_UNEXPECTED_TOKEN = String.valueOf(9043);
	public static final String EXPRESSION_UNTERMINATED = String.valueOf(9044);
	/**
	 * The bad pattern goes at index 1 and the full expression at index 0.
	 */
	public static final String EXPRESSION_BAD_REGEX = String.valueOf(9045);
	/**
	 * {0} receives the kind of step that was placed inside a map.
	 */
	public static final String NOT_A_MAP_NODE = String.valueOf(9046);

	
	// The resource strings
    static final Object[][] contents = {
	    
	    { FAILED_INPUT_VALIDATION, "Input validation for service ''{0}'' failed: ''{1}''" },
	    { FAILED_OUTPUT_VALIDATION, "Output validation for service ''{0}'' failed: ''{1}''" },
	    { NO_INPUT_VALIDATOR, "Failure creating input validator for ''{0}''" },
	    { NO_OUTPUT_VALIDATOR, "Failure creating output validator for ''{0}''" },
	    
        { NO_ANCESTOR, "FlowExit ''{0}'' -- no valid ancestor to exit from $loop" },
	    { NO_COMPLEX_GET, "get: complex path is not supported" },
		{ NO_COMPLEX_PUT, "put: complex path is not supported" },
		{ NO_COMPLEX_DELETE, "delete: complex path is not supported" },
		
		{ NO_PROP_SWITCH, "Missing required property 'switch' at ''{0}''" },
		{ BAD_PROP_SERVICE, "Service ''{2}'' invoking unknown service ''{1}'' at ''{0}''. The service may have been renamed, moved or disabled." },
		{ NO_PROP_IN_ARRAY, "Missing required property 'in-array' at ''{0}''" },
		{ INVALID_SWITCH_LABEL, "Cannot define 'switch' and use label conditions at ''{0}''" },
		{ TIMEOUT, "Timeout at ''{0}''" },
		{ BAD_SCOPE, "Scope ''{0}'' not found or invalid " },
		{ BAD_LABEL, "FlowExit ''{0}'' - label not found: ''{1}''" }, 
		{ BAD_SCOPE_PATH, "Invalid scope path" },
		{ ILLEGAL_PATH, "(1) Illegal path from: ''{0}''" },
		{ CANT_COPY_PATH, "The path has been used: {0}" },
		{ BAD_COPY, "More than one copy into the path with different common parent(s)." },
		{ NULL_FLOWMAP, "FlowMap is null" },
		{ PATH_USED, "The path is used." },
		{ DATA_TYPE_NOT_MATCH, "Data type does not match the path." },
		{ UNLABELED, "unlabeled" },
		{ CANNOT_COPY, "Cannot make the copy from: {0} to: {1}" },
		{ INVALID_SOURCE_PATH, "Invalid source path." },
		{ INVALID_TARGET_PATH, "Invalid target path." },
        { TRANSFORMER_LOOP_ERR,"Error at {0} - Transformers cannot loop over list elements" },
        { INVOKE_FOR, "Invoke for {0}" },
        { TRANSFORMER, "Transformer {0}" },
        { REQUEST_TO_TERMINATE, "User {0} issued request to terminate the flow." },
        { GLOBAL_VARIABLE_DOES_NOT_EXIST, "Global Variable {0} does not exist." },
        { CANNOT_CREATE_FOREACH, "Cannot make the For Each from: {0} to: {1}" },
        { INVALID_FOR_EACH_COPY_PATH, "Invalid Copy inside For Each." },
        { INVALID_CARDINALITY, "Invalid range ''{0}'' specified for cardinality." },
        { INVALID_COPY_MODE, "Invalid Copy Mode ''{0}''." },
        { INVALID_EXIT, "FlowExit ''{0}'' -- invalid exit from try, catch, or finally" },
        { FAILURE_NOT_FOUND_OR_INVALID, "FlowExit ''{0}'' -- class for specified failure not found or invalid" },
        { FAILURE_INSTANCE_NOT_EXCEPTION, "FlowExit ''{0}'' -- failure instance object is not an Exception" },
        { FAILURE_INVALID_BRANCH_CHILD, "Invalid child of FlowBranch ''{0}''" },
        { INVALID_EXIT_ITREATION, "FlowExit ''{0}'' -- invalid exit from iteration" },
        { EXPRESSION_EMPTY, "Expression is empty" },
        { EXPRESSION_UNEXPECTED_END, "Expression ''{0}'' ends unexpectedly" },
        { EXPRESSION_UNEXPECTED_TOKEN, "Unexpected ''{1}'' in expression ''{0}''" },
        { EXPRESSION_UNTERMINATED, "Unterminated string, variable or regular expression in expression ''{0}''" },
        { EXPRESSION_BAD_REGEX, "Invalid regular expression ''{1}'' in expression ''{0}''" },
        { NOT_A_MAP_NODE, "A {0} step cannot be a node of a map" }
        	    
    };
    
    public Object[][] getContents()
    {
        // This returns the static array itself, not a copy. A change to any row is seen by every
        // instance and by every later lookup.
        return contents;
    }
}
