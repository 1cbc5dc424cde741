/*
 * Defines numbered message keys for client-side query and binding errors and maps each one to an
 * English message pattern. Every key is the decimal string of a number from 9101 to 9139, and the
 * contents table pairs each of those keys with exactly one pattern, so looking up any constant
 * finds its text. The class extends B2BListResourceBundle, supplying the table through getContents
 * and a facility number through getFacility.
 */
package com.wm.app.b2b.util.resources;

import com.wm.util.B2BListResourceBundle;

public class ClientExceptionBundle extends B2BListResourceBundle {

	/**
	 * Keys are built with String.valueOf, so CREATE_REGION_BIND_REGION_1 holds the string "9101",
	 * not an int, and lookups must use that string form. Because these are not compile-time
	 * constants, they are assigned in textual order when the class is initialized.
	 */
	public static final String CREATE_REGION_BIND_REGION_1 = 
                    String.valueOf(9101);

	public static final String CREATE_REGION_BIND_REGION_2 = 
                    String.valueOf(9102);

	public static final String CREATE_REGION_BIND_REGION_3 = 
                    String.valueOf(9103);

	public static final String CREATE_REGION_BIND_REGION_4 = 
                    String.valueOf(9104);

	public static final String CREATE_REGION_BIND_REGION_5 = 
                    String.valueOf(9105);

	public static final String CREATE_REGION_BIND_REGION_6 = 
                    String.valueOf(9106);

	public static final String CREATE_REGION_BIND_REGION_7 = 
                    String.valueOf(9107);

	public static final String CREATE_REGION_BIND_REGION_8 = 
                    String.valueOf(9108);

	public static final String CREATE_REGION_BIND_REGION_9 = 
                    String.valueOf(9109);

	/**
	 * Keys 9110 to 9114 cover binding regions from a pipe; their patterns take up to two
	 * positional arguments, as in "{0} of {1}".
	 */
	public static final String CREATE_REGIONS_BIND_FROM_PIPE_1 = 
                    String.valueOf(9110);

	public static final String CREATE_REGIONS_BIND_FROM_PIPE_2 = 
                    String.valueOf(9111);

	public static final String CREATE_REGIONS_BIND_FROM_PIPE_3 = 
                    String.valueOf(9112);

	public static final String CREATE_REGIONS_BIND_FROM_PIPE_4 = 
                    String.valueOf(9113);

	public static final String CREATE_REGIONS_BIND_FROM_PIPE_5 = 
                    String.valueOf(9114);

	/**
	 * Some keys share identical text with others, such as 9116 and 9131, which both read "node
	 * parameter of incorrect type"; only the key tells such messages apart.
	 */
	public static final String NODE_PARAM_NULL = 
                    String.valueOf(9115);

	public static final String NODE_PARAM_WRONG_TYPE  = 
                    String.valueOf(9116);

	public static final String BIND_PIPE_ERROR  = 
                    String.valueOf(9117);

	public static final String RESULT_FIELD_NULL  = 
                    String.valueOf(9118);

	public static final String QUERY_FIELD_NULL  = 
                    String.valueOf(9119);

	/**
	 * Keys 9120 to 9126 carry messages that begin with GenerateQueryStrings, except 9125, which
	 * reports an unknown identities type with the type in {0}.
	 */
	public static final String GEN_QUERY_TYPE_PARAM_NULL = 
                    String.valueOf(9120);
	
	public static final String GEN_QUERY_NODE_NULL = 
                    String.valueOf(9121);

	public static final String GEN_QUERY_IDENTITY_PARAM_NULL = 
                    String.valueOf(9122);
	
	public static final String GEN_QUERY_BIND_FAILED = 
                    String.valueOf(9123);
	
	public static final String GEN_QUERY_IDATA_NOT_SUP = 
                    String.valueOf(9124);
	
	public static final String GEN_QUERY_IDENTITY_UNK_TYPE = 
                    String.valueOf(9125);
	
	public static final String GEN_QUERY_UNK_NODE_ID = 
                    String.valueOf(9126);
	
	public static final String QUERYDOC_PIPE_NULL = 
                    String.valueOf(9127);
	
	public static final String QUERYDOC_FIELD_NULL = 
                    String.valueOf(9128);
	
	public static final String QUERYDOC_FIELD_NAME_NULL = 
                    String.valueOf(9129);
	
	public static final String QUERYDOC_REF_NODE_NULL = 
                    String.valueOf(9130);
	
	public static final String QUERYDOC_NODE_PARAM_BAD = 
                    String.valueOf(9131);
	
	public static final String QUERYDOC_TYPE_NULL = 
                    String.valueOf(9132);
	
	public static final String QUERYDOC_IDENT_UNK_TYPE = 
                    String.valueOf(9133);
	
	public static final String KEYINFO_INVALID_KEY = 
                    String.valueOf(9134);

	/**
	 * Keys 9135 and 9136 take the parameter name in {0}; the contents table lists 9136 before
	 * 9135, which does not matter because entries are found by key, not by position.
	 */
	public static final String NODE_PARAM_BAD_TYPE = 
                    String.valueOf(9135);
	
	public static final String NODE_MISSING_PARAM = 
                    String.valueOf(9136);
	
        /**
         * A key added here needs its own row in contents; otherwise a lookup by that key finds no
         * text.
         */
        public static final String QUERY_WRONG_TYPE = 
                    String.valueOf(9137);

        public static final String XMLDATA_TAG_PROHIBITED_IN_PIPELINE = 
                    String.valueOf(9138);

        public static final String OBJECT_PROHIBITED_IN_XMLDATA = 
                    String.valueOf(9139);

	/**
	 * Returns the fixed facility number 62 whatever the key, so it is the same for every message
	 * in this bundle.
	 */
	public int getFacility() {
	    return 62; 
	}

	/**
	 * Returns the static contents table itself rather than a copy, so every call and every
	 * instance see the same array, and any change made through this reference would affect all
	 * later lookups.
	 */
	protected Object[][] getContents() {
	    return contents;
	}
	
	/**
	 * Each row is a key followed by its pattern, where {0} and {1} are positional slots filled
	 * when the message is formatted. This field must stay below the key constants: moving it above
	 * them would make the rows capture null keys, since static fields are initialized in textual
	 * order.
	 */
	static final Object[][] contents =  {
		{CREATE_REGION_BIND_REGION_1, 
		 "start query type of field {0} is null"},
		{CREATE_REGION_BIND_REGION_2, 
		 "start query string of field {0} is null"},
		{CREATE_REGION_BIND_REGION_3, 
		 "end query type of field {0} is null"},
		{CREATE_REGION_BIND_REGION_4, 
		 "end query string of field {0} is null"},
		{CREATE_REGION_BIND_REGION_5, 
		 "node parameter is null"},
		{CREATE_REGION_BIND_REGION_6, 
		 "illegal null result of start query for region {0}"},
		{CREATE_REGION_BIND_REGION_7, 
		 "illegal null result of end query for region {0}"},
		{CREATE_REGION_BIND_REGION_8, 
		 "illegal null result for field {0}"},
		{CREATE_REGION_BIND_REGION_9, 
		 "illegal non-null result for field {0}"},
		{CREATE_REGIONS_BIND_FROM_PIPE_1, 
		 "bindRegionsFromPipe pipe is null"},
		{CREATE_REGIONS_BIND_FROM_PIPE_2, 
		 "bindRegionsFromPipe {0} of {1} is null"},
		{CREATE_REGIONS_BIND_FROM_PIPE_3, 
		 "name of region {0} is null"},
		{CREATE_REGIONS_BIND_FROM_PIPE_4, 
		 "CreateRegions node parameter of {0} is null"},
		{CREATE_REGIONS_BIND_FROM_PIPE_5, 
		 "CreateRegions node parameter of incorrect type"},
		{NODE_PARAM_NULL, 
		 "node parameter null when processing field {0}"},
		{NODE_PARAM_WRONG_TYPE, 
		 "node parameter of incorrect type"},
		{BIND_PIPE_ERROR, 
		 "bindFieldsFromPipe {0} of {1} is null"},
		{RESULT_FIELD_NULL, 
		 "result type of field {0} is null"},
		{QUERY_FIELD_NULL, 
		 "query type of field {0} is null"},
		{GEN_QUERY_TYPE_PARAM_NULL,
		 "GenerateQueryStrings String queryType parameter must not be null"},
		{GEN_QUERY_NODE_NULL,
		 "GenerateQueryStrings Node node parameter must not be null"},
		{GEN_QUERY_IDENTITY_PARAM_NULL,
		 "GenerateQueryStrings String[] identities parameter must not be null"},
		{GEN_QUERY_BIND_FAILED,
		 "GenerateQueryStrings bind failed"},
		{GEN_QUERY_IDATA_NOT_SUP,
		 "GenerateQueryStrings IData node type not supported."},
		{GEN_QUERY_IDENTITY_UNK_TYPE,
		 "identities unknown type: {0}"},
		{GEN_QUERY_UNK_NODE_ID,
		 "GenerateQueryStrings nodeID: {0} is not in the document subtree defined by the result set of the parent field's query"},
		{QUERYDOC_PIPE_NULL,
		 "bindFieldsFromPipe pipe is null"},
		{QUERYDOC_FIELD_NULL, 
		 "bindFieldsFromPipe {0} of {1} is null"},
		{QUERYDOC_FIELD_NAME_NULL, 
		 "field name of field {0} is null"},
		{QUERYDOC_REF_NODE_NULL, 
		 "reference node of {0} is null"},
		{QUERYDOC_NODE_PARAM_BAD, 
		 "node parameter of incorrect type"},
		{QUERYDOC_TYPE_NULL, 
		 "query type of field {0} is null"},
		{QUERYDOC_IDENT_UNK_TYPE, 
		 "identities unknown type for field"},
                {KEYINFO_INVALID_KEY,
		 "Invalid key"},
		{NODE_MISSING_PARAM, 
		 "Parameter {0} is missing"},
		{NODE_PARAM_BAD_TYPE, 
		 "Parameter {0} is of incorrect type"},
                {QUERY_WRONG_TYPE,
		 "When node is an enhanced XML node, queryType must be XQL"},
		{XMLDATA_TAG_PROHIBITED_IN_PIPELINE,
		 "XmlData tags may not appear in the top level of the pipeline"},
                {OBJECT_PROHIBITED_IN_XMLDATA,
		 "XmlData may not contain references to XML nodes"}
	};
}
