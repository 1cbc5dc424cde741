/*
 * Collects integer message numbers as public static final int fields, grouped by subsystem under
 * heading comments, with a private constructor so the class is only a namespace for names such as
 * DebugMsg.PKG_START_MSG. Most groups restart their numbering at 1, so one value stands for many
 * messages and a number only means something together with the group its name comes from. A few
 * values sit outside those small ranges: 9999, 9998 and 9990 recur across groups, and the MTOM
 * block uses 9320 to 9335. Each field is a compile-time constant that javac copies into the
 * classes that reference it, so changing a value means rebuilding every class that uses it.
 */
package com.wm.util;

/** A collection of messages and error numbers used in output. */
public class DebugMsg
{
    // Special debug levels
    public static final int LOG_MSG							 		= 9999; //Exception treated as warning message in the IS logs.
    /**
     * LOG_EXCEPTION is one below LOG_MSG. HOTDEPLOY_EXCEPTION and STATS_EXCEPTION are initialized
     * from this name, so they move with it. JWT_DEBUG_MSG is written as the literal 9998 and would
     * keep its old value if this one changed. The same split holds for 9999: LISTENER_DEBUG,
     * SOAP_DEBUG_LOG, DISPATCHER_DEBUG_LOG and JWT_TOKEN_EXCEPTIONS repeat the literal instead of
     * referring to LOG_MSG.
     */
    public static final int LOG_EXCEPTION						= 9998;	// Nondescript logging level
    
    // There are ranges of numbers used for display in the logs, particularly for other languages.
    
    // Pipe-operation Error messages
    public static final int OPEN_PIPE_MSG                       = 1;
    /**
     * Declaration order is not numeric order here. PIPE_ERR is 3 and CLOSE_PIPE_ERR below it is 2,
     * so with OPEN_PIPE_MSG at 1 the pipe group fills 1 to 3 with no gap. Read the values, not the
     * positions, when picking a number for a new pipe message.
     */
    public static final int PIPE_ERR			                = 3;
    public static final int CLOSE_PIPE_ERR			            = 2;
    
    // 
    // LM related error messages 
    //
    public static final int LM_OUTOFLIC_ERR 					= 1;
    /**
     * LM values run 1 to 12 with no gaps. LM_OUTOFLIC_ERR at 1 equals OPEN_PIPE_MSG,
     * AUTH_USING_CERT_CN, ACL_ACCESS_DENIED and the first member of most other groups, so an LM
     * number cannot be told apart from another group's number by value alone. Any code that turns
     * a number back into a message has to know it came from the LM names.
     */
    public static final int LM_INVALID_LIC					    = 2;
    public static final int LM_LICENSE_EXPIRY			        = 3;
    public static final int LM_IS_SHUTDOWN			            = 4;
    public static final int LM_DEPENDENT_PKG_NOT_LICENSED_NO_LOAD	= 5;
    public static final int LM_CANNOT_ADD_DEPENDENCY	        = 6;
    public static final int LM_PKG_LOAD_FAIL_DEPENDENT_NOT_LOADED		= 7;
    public static final int LM_FUNC_NOT_LICENSED                = 8;
    public static final int LM_LICENSE_FILE_READONLY            = 9;
    public static final int LM_LICENSE_BAD_VERSION              = 10;
    public static final int LM_LICENSE_NO_IS                    = 11;
    public static final int LM_EDGE_SERVER_DISCONNECTED         = 12;

    // Authentication listener messages
    public static final int AUTH_USING_CERT_CN                  = 1;
    /**
     * Authentication numbers begin at AUTH_USING_CERT_CN (1) and climb through this block to 52.
     * They continue in the OPENID, OAUTH and later AUTH_ names up to 71, and no two names in the
     * whole run share a value. A new authentication message needs a value above 71, or one from
     * the unnamed gaps after checking every name in the run, or it will be indistinguishable from
     * an existing one.
     */
    public static final int AUTH_NATIVE                         = 2;
    public static final int AUTH_NEW_SESSION                    = 3;
    public static final int AUTH_BAD_SID                        = 4;
    public static final int AUTH_MAPPED_OLD_SID                 = 5;
    public static final int AUTH_SESS_EXISTS                    = 6;
    public static final int AUTH_SESS_RESTORED                  = 7;
    public static final int AUTH_SKIPPED                        = 8;
    public static final int AUTH_SUCCESS                        = 9;
    public static final int AUTH_SAML                           = 10;
    public static final int AUTH_SAML_FAILED                    = 11;
    public static final int AUTH_FAILED                         = 12;
    public static final int AUTH_USING_PAM                      = 13;
    public static final int AUTH_JASS_INIT_FAIL              = 14;
    public static final int AUTH_SKIP_X509                   = 15;
    public static final int AUTH_X509_VALIDATOR_INITFAIL     = 16;
    public static final int AUTH_X509_VALIDATION_FAIL       = 17;
    public static final int AUTH_X509_VALIDATION_FAIL_IGNORE = 18;
    public static final int AUTH_X509_VALIDATION_SUCCESS		= 19;
    public static final int AUTH_X509_CRL_CHECK_FAILED 		= 20;
    public static final int AUTH_X509_CRL_CHECK_SUCCESS = 21;
    public static final int AUTH_USER_NOTFOUND          = 22;
    public static final int AUTH_SAML_NOTBEFORE_FAIL    = 23;     
    public static final int AUTH_SAML_NOTAFTER_FAIL     = 24;     
    public static final int AUTH_SAML_ISSUER_NOTFOUND   = 25;
    /**
     * This name has no AUTH_ prefix but belongs to the authentication numbering. Its 26 and the 27
     * below sit between AUTH_SAML_ISSUER_NOTFOUND (25) and AUTH_DEFAULT_LM_SKIPPED (28), so moving
     * either name to another group would leave a hole here.
     */
    public static final int CREATE_NEW_STATEFUL_SESSION = 26;           
    public static final int CREATE_NEW_STATEFUL_SESSION_WARNING_REACHED = 27;
    public static final int AUTH_DEFAULT_LM_SKIPPED     = 28;
    public static final int AUTH_SAML_TRUST_FAILED      = 29;    
    public static final int AUTH_SAML_CERT_MISMATCH     = 30;
    public static final int AUTH_SAML_VERIFY_FAILED_EXP = 31;
    public static final int AUTH_SAML_NOT_SIGNED        = 32;
    /**
     * The AUTH_SSO_SAML_ names fill 33 to 41 without a gap. AUTH_SSO_SAML_SERVICE_INIT_ERROR,
     * declared further down at 71, is a distinct value from AUTH_SSO_SAML_OSGI_SERVICE_INIT_ERROR
     * at 40, even though the two names differ by one word.
     */
    public static final int AUTH_SSO_SAML_URL                   = 33;
    public static final int AUTH_SSO_SAML_CONTENT_TYPE          = 34;
    public static final int AUTH_SSO_SAML_USER                  = 35;
    public static final int AUTH_SSO_SAML_NO_USER               = 36;
    public static final int AUTH_SSO_SAML_ASSERTION             = 37;
    public static final int AUTH_SSO_SAML_TOKEN                 = 38;
    public static final int AUTH_SSO_SAML_TOKEN_USERNAME        = 39;
    public static final int AUTH_SSO_SAML_OSGI_SERVICE_INIT_ERROR        = 40;
    public static final int AUTH_SSO_SAML_OSGI_SERVICE_NOT_FOUND       = 41;
    public static final int AUTH_ADD_INTEGRATION_LIVE_USER_FAIL = 42;
    public static final int AUTH_ILIVE_SAML_REST_URL = 43;
    public static final int AUTH_ILIVE_SAML_REST_CLIENT_FAILURE = 44;
    public static final int AUTH_ILIVE_SECURITY_TOKEN_NULL         = 45;
    /**
     * The AUTH_NO_, AUTH_BASIC_NO_ and AUTH_DEFAULT_NO_ names fill 46 to 52.
     * AUTH_DEFAULT_NO_WS_USER at 52 is the highest value before the numbering jumps to 55.
     */
    public static final int AUTH_NO_CERT_USER_MAP               = 46;
    public static final int AUTH_NO_CERT_CHAIN                  = 47;
    public static final int AUTH_NO_PAM_AUTH_MODULE             = 48;
    public static final int AUTH_NO_PAM_USER                    = 49;
    public static final int AUTH_BASIC_NO_USER                  = 50;
    public static final int AUTH_BASIC_NO_DIGEST_USER           = 51;
    public static final int AUTH_DEFAULT_NO_WS_USER             = 52;

    /**
     * The numbering jumps from 52 to 55 here and again from 56 to 65 below, so 53, 54 and 57 to 64
     * carry no name in the authentication run. These OPENID names still take authentication
     * values, so reusing 55 or 56 elsewhere in the run would make two messages equal.
     */
    public static final int OPENID_PROVIDER_INIT				 = 55;
    public static final int OPENID_PROVIDER_INIT_SVRINT			 = 56;
       
    /**
     * OAUTH_AUTHSERVER_INIT_FAILED at 65 has the same int as PASSWORD_EXPIRED and
     * ERROR_RETRIEVING_TRIGGERS in other groups. This is a concrete case of why the group, and not
     * the bare number, identifies a message.
     */
    public static final int OAUTH_AUTHSERVER_INIT_FAILED		 = 65;
    public static final int AUTH_SAML_VERIFY_FAILED             = 66;
    public static final int AUTH_SAML_PARSE_FAILED		        = 67;
    public static final int AUTH_SAML_NAMEID_NO_USER            = 68;
    public static final int REFRESH_JAAS						 = 69;
    /**
     * JWTSUCCESS at 70 belongs to the authentication numbering. It is separate from the JWT group
     * near the end of the class, whose values start again at 1. For example, JWT_USER_FOUND is 5,
     * which is also AUTH_MAPPED_OLD_SID.
     */
    public static final int JWTSUCCESS						 	 = 70;
    /**
     * At 71 this is the highest authentication value. It is declared after the 65 to 70 block
     * rather than next to the other AUTH_SSO_SAML_ names, so the next free value above the run is
     * 72.
     */
    public static final int AUTH_SSO_SAML_SERVICE_INIT_ERROR        = 71;


    /* CORE SERVER codes */
    // Error codes.
    public static final int ACL_ACCESS_DENIED			    = 1;
    /**
     * ACL codes 1 to 11 occupy the same values as the IS Control codes below them. The ACL OAuth
     * names near the end of the class also use the ACL_ prefix and start at 1, so
     * ACL_ACCESS_DENIED and ACL_SET_ACL_GROUP are both 1. The prefix does not tell the two sets
     * apart, only the name does.
     */
    public static final int ACL_NO_PORT_ACCESS			    = 2;
    public static final int ACL_ALLOW_FAILED			    = 3;
    public static final int ACL_ALLOW_SUCCESS			    = 4;
    public static final int ACL_ACCESS_DENIED_TENANT_MISMATCH	= 5;
    public static final int ACL_ALLOW_FAILED_SVC_ACCESS 	= 6;    
    public static final int ACL_SERVICE_BLACKLISTED         = 7;
    public static final int ACL_SERVICE_BLACKLIST_COUNT     = 8;
    public static final int ACL_SERVICE_BLACKLIST_FILE_ERR  = 9;
    public static final int ACL_SERVICE_BLACKLIST_INVALID_ITEM = 10;
    
    // IS Control
    public static final int SRV_NOLICM_ERR				                        = 1;
    /**
     * SRV_ISUP_MSG is 3 but is declared before SRV_INITIALIZED_MSG at 2. Together with
     * SRV_NOLICM_ERR at 1, the first three values of the server sequence are all taken.
     */
    public static final int SRV_ISUP_MSG               					        = 3;
    public static final int SRV_INITIALIZED_MSG                                 = 2;
    public static final int SRV_INITIALIZED_ERR                                 = 4;
    public static final int SRV_SHTD_REASON_MSG                                 = 5;
    public static final int SRV_SHTD_MSG                                        = 6;
    public static final int SRV_INVALIDKEY_ERR                                  = 7;
    /**
     * The value 8 is skipped between SRV_INVALIDKEY_ERR (7) and SRV_NONAME_ERR (9), and no later
     * name in this sequence takes it.
     */
    public static final int SRV_NONAME_ERR                                      = 9;
    public static final int SRV_HOSTALLOW_MSG                                   = 10;
    public static final int SRV_HOSTDENY_MSG                                    = 11;
    public static final int SRV_UNSP_FILE_ENC                                   = 12;
    public static final int SRV_UNSP_NET_ENC                                    = 13;
    public static final int SRV_UNSP_LOG_ENC                                    = 14;
    public static final int SRV_IM_CLONE_ERR                                    = 15;
    //General Invoke Manager Calls
    public static final int INVOKEMANAGER_CALL                                  = 16;
    public static final int ACLMANAGER_FILE                                     = 17;
    /**
     * The value 18 is skipped between ACLMANAGER_FILE (17) and AVAILABLE_MEMORY_THRESHOLD_EXCEEDED
     * (19).
     */
    public static final int AVAILABLE_MEMORY_THRESHOLD_EXCEEDED                 = 19;
    public static final int AVAILABLE_THREAD_THRESHOLD_EXCEEDED                 = 20;
    public static final int ACL_CHANGE_NOTIFY_ERROR                             = 21;
    public static final int RETRY_SVC                                           = 22;
    public static final int AVAILABLE_THREAD_THRESHOLD_ALLCLEAR                 = 23;
    public static final int SRV_INITIALIZED_ABORT                               = 24;
    /**
     * OPE_ names take 25 to 30, 39 to 43, 59 to 62 and 72 in this sequence.
     * OPE_UNABLE_TO_LOAD_PASSWORDS (46) and OPE_UNABLE_TO_SAVE_PASSWORDS (47) sit in the package
     * group instead, so the prefix alone does not show which numbering an OPE_ constant belongs
     * to.
     */
    public static final int OPE_MASTER_EXPIRED_MSG 								= 25;
    public static final int OPE_MASTER_EXPIRES_SOON_MSG 						= 26;
    public static final int OPE_UNABLE_TO_REMOVE_PW 							= 27;
    public static final int OPE_NULL_MANAGER_MSG 								= 28;
    public static final int OPE_MASTER_FAILS_SANITY_MSG	 						= 29;
    public static final int OPE_MASTER_UPDATED_MSG	 							= 30;
    public static final int IS_RUNTIME_EX_RETRY									= 31;
    /**
     * The numbering jumps from IS_RUNTIME_EX_RETRY at 31 to 39, so 32 to 38 have no name in this
     * sequence.
     */
    public static final int OPE_CAUGHT_EXCEPTION								= 39;
    public static final int OPE_MASTER_STATE_INVALID_MSG						= 40;
    public static final int OPE_MASTER_STATE_EXPIRED_MSG						= 41;
    public static final int OPE_MASTER_STATE_EXPIRING_SOON_MSG					= 42;
    public static final int OPE_MASTER_STATE_ACTIVE_MSG							= 43;
    public static final int THREADPOOL_INCR                  		    = 44;
    public static final int THREADPOOL_DECR                  			= 45;
    public static final int THREADPOOL_SET                  			= 46;
    /**
     * DSTORE_ names occupy 47 to 53. ERROR_INITIALIZING_SERVER then takes 54, between them and the
     * last two DSTORE_ values at 55 and 56, so the DSTORE_ prefix does not form one contiguous
     * range.
     */
    public static final int DSTORE_NOTINITED							= 47;
    public static final int DSTORE_NOPOOL								= 48;
    public static final int DSTORE_DERBY								= 49;
    public static final int DSTORE_NULL									= 50;
    public static final int DSTORE_CANTLOCK								= 51;
    public static final int DSTORE_NO_LOCK_TABLES						= 52;
    public static final int DSTORE_SWEEPER_DB_ERR						= 53;
    public static final int ERROR_INITIALIZING_SERVER					= 54;
    public static final int DSTORE_CANTPROMOTE							= 55;
    public static final int DSTORE_CANTLOCKCTX							= 56;
    public static final int NOT_ACCEPT_REQS                             = 57;
    public static final int SERVER_REACH_LIMIT                          = 58;
    
    public static final int OPE_PACKAGE_NOT_FOUND						= 59;
    public static final int OPE_PACKAGE_MASTER_UPDATED_MSG				= 60;
    public static final int OPE_PACKAGE_NOT_ENABLED						= 61;
    public static final int OPE_PACKAGE_IS_NULL                         = 62;
    public static final int SRV_INVALID_XML_ENCODING 					= 63;
    public static final int PASSWORD_EXPIRY_NOTIFICATION_ERROR          = 64;
    public static final int PASSWORD_EXPIRED							= 65;
    public static final int PASSWORD_EXPIRE_SOON						= 66;
    
    /**
     * The METERING_, LMA_ and JMX_ names and IS_METERING_ENABLED at 67 to 71 continue the same
     * server sequence. The two password-default messages and EG_PORT_ACCESS_CHANGE follow at 72 to
     * 74, the top of the sequence.
     */
    public static final int METERING_CONFIG_MISSING                 = 67;
    public static final int METERING_CONFIG_EXCEPTION               = 68;
    public static final int LMA_AGENT_EXCEPTION                     = 69;
    public static final int JMX_DISABLED_FOR_METERING               = 70;
    public static final int IS_METERING_ENABLED                     = 71;
    public static final int OPE_MASTER_PASSWORD_DEFAULT_MSG			= 72;	
    public static final int ADMIN_PASSWORD_DEFAULT_MSG				= 73;
    public static final int EG_PORT_ACCESS_CHANGE					= 74;

    //Messages on server startup
    public static final int INIT_SRV_MSG                                        = 1;
    /**
     * Startup numbers restart at 1 and run to 76. Several are named only by their number,
     * SRVINI0005 through SRVINI0013 and SRVINI0017. In each of these the digits in the name equal
     * the assigned value, for example SRVINI0009 is 9, so keep that match if one is renumbered.
     */
    public static final int INIT_PKG_MSG                                        = 2;
    public static final int INIT_LDAP_MSG                                       = 3;
    public static final int INIT_FLOW_MSG                                       = 4;
    public static final int SRVINI0005                                          = 5;
    public static final int SRVINI0006                                          = 6;
    public static final int SRVINI0007                                          = 7;
    public static final int SRVINI0008                                          = 8;
    public static final int SRVINI0009                                          = 9;                   
    public static final int SRVINI0010                                          = 10;                    
    public static final int SRVINI0011                                          = 11;                   
    public static final int SRVINI0012                                          = 12;                
    public static final int SRVINI0013                                          = 13;                             
    /**
     * The DM initialized pair takes the adjacent values 14 and 15. SRVINI0017 at 17 follows the
     * backup message at 16, which keeps the rule that a numbered name's digits equal its value.
     */
    public static final int SRVINI_DM_INITIALIZED_ENABLED                       = 14;
    public static final int SRVINI_DM_INITIALIZED_NOT_ENABLED                   = 15;
    public static final int SRVINI_BACKUP_CONFIG_FILES_COMPLETE                 = 16;       
    public static final int SRVINI0017                                          = 17;           
    public static final int SRVINI_INVOKEMANAGER_INITIALIZED                    = 18;
    public static final int SRVINI_AUDITPROCESSOR_INITIALIZED                   = 19;
    public static final int SRVINI_VALIDATIONPROCESSOR_INITIALIZED              = 20;
    public static final int SRVINI_ACLPROCESSOR_INITIALIZED                     = 21;
    public static final int SRVINI_STATISTICSPROCESSOR_INITIALIZED              = 22;
    public static final int SRVINI_AUDITLOGMANGER_INITIALIZED                   = 23;
    public static final int SRVINI_JDBCCONNMANGER_INITIALIZED                   = 24;
    public static final int SRVINI_BROKER_SYNC_INITIALIZED                      = 25;
    /**
     * The SRVINI_AUDITLOGMANGER_PARMERROR_ names are spread over 26 to 30, 37 to 39 and 44, with
     * dispatcher, FIPS and SAFEBOOT names in between. Searching by value rather than by position
     * is the way to find whether a number is taken.
     */
    public static final int SRVINI_AUDITLOGMANGER_PARMERROR_RETRYCNT            = 26;
    public static final int SRVINI_AUDITLOGMANGER_PARMERROR_MIN                 = 27;
    public static final int SRVINI_AUDITLOGMANGER_PARMERROR_MAX                 = 28;
    public static final int SRVINI_AUDITLOGMANGER_PARMERROR_MSGSIZE             = 29;
    public static final int SRVINI_AUDITLOGMANGER_PARMERROR_THRESHOLD           = 30;
    public static final int SRVINI_DISPATCHER_NOT_INITIALIZED           = 31;
    public static final int SRVINI_DISPATCHER_INITIALIZED               = 32;
    public static final int SRVINI_DISPATCHER_SHUTDOWN                  = 33;
    public static final int SRVINI_DISPATCHER_SHUTDOWN_FALSE            = 34;
    public static final int SRVINI_DISPATCHER_START_ERROR               = 35;
    public static final int SRVINI_DISPATCHER_STARTED                   = 36;
    public static final int SRVINI_AUDITLOGMANGER_PARMERROR_GUARANTEED  = 37;
    public static final int SRVINI_AUDITLOGMANGER_PARMERROR_FETCHSIZE   = 38;
    public static final int SRVINI_AUDITLOGMANGER_PARMERROR_DBSIZE      = 39;
    public static final int SRVINI_FIPS_TRUE                            = 40;
    public static final int SRVINI_FIPS_FALSE                           = 41;
    public static final int SRVINI_FIPS_EXCEPTION                       = 42;
    /**
     * SAFEBOOT has no SRVINI_ prefix but takes 43 in the startup numbering, between
     * SRVINI_FIPS_EXCEPTION (42) and the synchronous audit parameter error (44).
     */
    public static final int SAFEBOOT                                    = 43;
    public static final int SRVINI_AUDITLOGMANGER_PARMERROR_SYNCHRONOUS = 44;
    public static final int SRVINI_MAPI_INTIALIZED						      = 45;
    public static final int SRVINI_MAPI_BROKERURL_ERROR				      = 46;
    public static final int SRVINI_MAPI_BROKERFACTORY_EXCEPTION       = 47;
    public static final int SRVINI_MAPI_BROKERFACTORY_NULL            = 48;
    public static final int SRVINI_SECURITY_UPF_FOUND                 = 49;
    public static final int SRVINI_SECURITY_UPF_NOT_FOUND             = 50;
    public static final int SRVINI_SECURITY_UPF_AMBIGUOUS             = 51;
    public static final int SRVINI_MAPI_DISABLED                      = 52;
    public static final int SRVINI_MAPI_DISABLED_EXCEPTION            = 53;
    public static final int SRVINI_FABRIC_AGENT_INITIALIZATION_FAILED = 54;
    public static final int SRVINI_LOCK_MGR_INITIALIZED               = 55;
    public static final int SRVINI_FIPS_POLICY_MISSING                = 56;
    public static final int SRVINI_READ_SYS_INFO              = 57;
    public static final int SRVINI_READ_SYS_INFO_ERR          = 58;
    public static final int SRVINI_CLSTR_NAME_INIT_ERR        = 59;
    public static final int SRVINI_CLSTR_NAME_FALLBACK        = 60;
    public static final int SRVINI_CLSTR_INCORRECT_NAME       = 61;
    public static final int SRVINI_WS_STACK_INITIALIZATION_FAILED = 62;
    public static final int SRVINI_EDA_MGR_INITIALIZATION_FAILED = 63;
    public static final int SRVINI_EDA_MGR_INITIALIZED = 64;
    /**
     * The startup numbering jumps from SRVINI_EDA_MGR_INITIALIZED at 64 to 70 here and then to 72.
     * As a result, 65 to 69 and 71 carry no startup name.
     */
    public static final int SRVINI_WORK_FILE_EXISTS = 70;
    public static final int SRVINI_STATELESS_NO_PRIMARY = 72;
    public static final int SRVINI_STATELESS_NO_DIAGNOSTIC = 73;
    public static final int SRVINI_STATELESS_ONLY_HTTP_HTTPS = 74;
    public static final int SRVINI_DYNAMIC_VARS_FAILURE = 75;
    /**
     * LOG4J_VERSION has no SRVINI_ prefix but is the highest startup value at 76. It shares 76
     * with no other startup name.
     */
    public static final int LOG4J_VERSION = 76;

    /* CORE CONTENT HANDLER codes */
    // Info codes.
    public static final int CTHANDLER_BINDXML_ERR                                       = 1;   
    /**
     * Content handler numbers run 1 to 11 with no gaps. Each multipart register or unregister name
     * for handlers and coders has a _FALSE partner exactly four higher. For example,
     * CTHANDLER_MULTIPART_REGISTER_HANDLER is 4 and its _FALSE form is 8, and the pattern holds
     * for 5 to 9, 6 to 10 and 7 to 11.
     */
    public static final int CTHANDLER_CONTENTTYPE_INVALID_PROPVALUE                     = 2;    
    public static final int CTHANDLER_CONTENTTYPE_DEFAULT_ASSIGNMENT                    = 3;
    public static final int CTHANDLER_MULTIPART_REGISTER_HANDLER                        = 4;   
    public static final int CTHANDLER_MULTIPART_UNREGISTER_HANDLER                      = 5;   
    public static final int CTHANDLER_MULTIPART_REGISTER_CODER                          = 6;   
    public static final int CTHANDLER_MULTIPART_UNREGISTER_CODER                        = 7;   
    public static final int CTHANDLER_MULTIPART_REGISTER_HANDLER_FALSE                  = 8;   
    public static final int CTHANDLER_MULTIPART_UNREGISTER_HANDLER_FALSE                = 9;   
    public static final int CTHANDLER_MULTIPART_REGISTER_CODER_FALSE                    = 10;   
    public static final int CTHANDLER_MULTIPART_UNREGISTER_CODER_FALSE                  = 11;   
                                 
    // Client Certificate messages
    public static final int CERT_FAILEDDB                       = 2;
    public static final int CERT_ERROR                          = 3;
    public static final int CERT_DBERROR                        = 4;
    public static final int CERT_MAPEXISTS                      = 5;
    public static final int CERT_FAILEDLOAD         = 6;
    public static final int CERT_UNKNOWNEXT         = 7;
    public static final int CERT_EXPIRED                        = 8;
    public static final int CERT_PROCESS_ERR            = 9;
    public static final int CERT_TRUST_VERIFICATION_ERROR       = 10; 
    public static final int CERT_FAIL_TO_CREATE                 = 12;
    public static final int CERT_SERIAL_ERR         = 13;
    public static final int CERT_DUP_ERR                = 14;
    public static final int CERT_ALREADYMAPPED      = 15;
    public static final int CERT_EMBEDDED_DB            = 16;
    public static final int CERT_CHAIN_TRUST_FAILED        = 17;
 
    // Package messages
    public static final int PKG_SETUP_MSG               			= 1;
    /**
     * Package numbers restart at 1 and run to 69, with gaps at 24, 25, 38, 53, 54 and 56 to 60.
     * Several names without the PKG_ prefix, such as UNREGISTER_ERROR, ERROR_REMOVING_DURABLE and
     * DELETED_DURABLE_INFO, still take values in this sequence, so a new package message must be
     * checked against those names too.
     */
    public static final int PKG_DIRMISSING_ERR          			= 2;              
    public static final int PKG_CPMANIFEST_ERR          			= 3;               
    public static final int PKG_LDPKG_MANF_MSG          			= 4;               
    public static final int PKG_LDPKG_NAMS_MSG          			= 5;               
    public static final int PKG_LDPKG_ERR               			= 6;               
    public static final int PKG_REQPKG_MSG              			= 7;                             
    public static final int PKG_LDBKUP_MANF_MSG         			= 8;
    public static final int PKG_READMANF_ERR            			= 9;               
    public static final int PKG_UNKN_SRV_ERR            			= 10;              
    public static final int PKG_WRIMANF_ERR             			= 11;                   
    public static final int PKG_START_MSG               			= 12;              
    public static final int PKG_STARTSVC_ERR            			= 13;              
    public static final int PKG_START_ERR               			= 14;              
    public static final int PKG_STOP_MSG                			= 15;               
    public static final int PKG_STOPSVC_ERR             			= 16;              
    public static final int PKG_STOP_ERR                			= 17;              
    public static final int PKG_NDFUPDATE_ERR           			= 18;              
    public static final int PKG_REASON_MSG              			= 19;              
    public static final int PKG_NDFREAD_ERR             			= 20;              
    public static final int PKG_NDFDIR_ERR              			= 21;              
    public static final int PKG_MISSINGCLASS_ERR        			= 22;              
    public static final int PKG_DELSVC_ERR              			= 23;
    /**
     * The numbering jumps from PKG_DELSVC_ERR at 23 to 26. The four PKG_NSPLUGIN_ names then take
     * 26 to 29 in one run.
     */
    public static final int PKG_NSPLUGIN_CNF_ERR               	= 26;
    public static final int PKG_NSPLUGIN_NAMEEXISTS_ERR        	= 27;
    public static final int PKG_NSPLUGIN_MISSINGCLASS_ERR     	= 28;
    public static final int PKG_NSPLUGIN_INVALIDCLASS_ERR      	= 29;
    public static final int PKG_DEPRECATED_SRV_ERR				= 30;
    public static final int PKG_DEPRECATED_ERR					= 31;
    public static final int PKG_OPERATIONAL						= 32;
    public static final int PKG_RELOADED						= 33;
    public static final int PKG_STOPPING						= 34;
    public static final int PKG_FAILURE							= 35;
    public static final int PKG_DUPE_EVENT_TYPE_NAME			= 36;
    public static final int PKG_DELETED							= 37;
	/**
	 * PKG_DUPE_DOC_TYPE is 39; 38 has no name after PKG_DELETED at 37. The three PKG_DUPE_ names
	 * here take 39 to 41, while PKG_DUPE_EVENT_TYPE_NAME sits separately at 36.
	 */
	public static final int PKG_DUPE_DOC_TYPE					= 39;
	public static final int PKG_DUPE_SCHEMA						= 40;
	public static final int PKG_DUPE_NSNAME						= 41;
	public static final int PKG_UNLDPKG_NAMS_MSG						= 42;
	/**
	 * UNREGISTER_ERROR has no PKG_ prefix but takes 43 in the package numbering, directly after
	 * PKG_UNLDPKG_NAMS_MSG at 42.
	 */
	public static final int UNREGISTER_ERROR					= 43;
	
	public static final int	PKG_INVALIDCLASSPATHENTRY_ERR		= 44;
	public static final int	PKG_INSTALL_ERROR_CASE				= 45;
	
	/**
	 * These OPE_ names take 46 and 47 in the package numbering, not in the server sequence where
	 * most OPE_ names live. OPE_UNABLE_TO_LOAD_PASSWORDS therefore has the same int as
	 * SRVINI_MAPI_BROKERURL_ERROR and other 46s elsewhere.
	 */
	public static final int OPE_UNABLE_TO_LOAD_PASSWORDS = 46;
	public static final int OPE_UNABLE_TO_SAVE_PASSWORDS = 47;
    public static final int PKG_READCLASS_ERR =  48;
	public static final int PKG_LOCATERESOURCE_ERR = 49;
    public static final int PKG_START_SCHED_MSG = 50;
    public static final int PKG_START_SCHED_ERR = 51;
    public static final int PKG_NO_SCHED_START_ERR = 52;
    /**
     * The numbering jumps from PKG_NO_SCHED_START_ERR at 52 to 55, and then from 55 to 61 below.
     */
    public static final int PKG_CACHINGRESOURCE_ERR= 55 ;
    public static final int PKG_LOAD_ERR_DEPENDENCY= 61 ;
    public static final int PKG_LOAD_ERR_KS_TS= 62 ;
    public static final int PKG_UN_LOAD_KS_TS= 63 ;
    public static final int PKG_INVALID_VERSION= 64 ;
	
    /**
     * ERROR_RETRIEVING_TRIGGERS continues the package numbering at 65 despite lacking the PKG_
     * prefix. The same 65 is OAUTH_AUTHSERVER_INIT_FAILED and PASSWORD_EXPIRED in other groups.
     */
    public static final int ERROR_RETRIEVING_TRIGGERS = 65 ;
    public static final int ERROR_REMOVING_DURABLE = 66 ;
	public static final int DELETED_DURABLE_INFO = 67 ;	
	public static final int PKG_WSD_NOT_LOADED = 68 ;
        /**
         * At 69 this is the highest package value, so the next free value above the package run is
         * 70.
         */
        public static final int PKG_SOAP_JMS_TRIGGER_NOT_LOADED = 69 ;
            
    // Service invoker messages
    // Info codes.
    public static final int SRVI_LOADSRVI_MSG           = 1;
    // Error codes.
    public static final int SRVI_LOADSRVI_ERR           = 2;

    // HTTP Header messages
    // Info codes.
    public static final int HTTPHDR_MSG                 = 1;
    /**
     * The HTTP header, request, response and cookie groups each start at 1 (HTTPHDR_MSG,
     * HTTPREQ_MSG, HTTPRSP_MSG, HTTPCOOK_MSG). Those four are equal ints, and only the name
     * written in the calling code separates them.
     */
    public static final int HTTPHDR_CONTENTBASE         = 2;

    // HTTP Request messages
    // Info codes.
    public static final int HTTPREQ_MSG                 = 1;

    // HTTP Response messages
    // Info codes.
    public static final int HTTPRSP_MSG                 = 1;

    // HTTP Cookie messages
    // Info codes.
    public static final int HTTPCOOK_MSG                = 1;

    // HTTP listener
    // Error codes.
    public static final int HTTPLSTN_INVLDPORT_ERR           	         = 1;
    public static final int HTTPLSTN_RESUMELSTN_MSG                      = 2;
    public static final int HTTPLSTN_LISTENPORT_MSG                      = 3;
    public static final int HTTPLSTN_SUSPENDLSTN_ERR                     = 4;
    public static final int HTTPLSTN_FINISHLSTN_ERR                      = 5;
    public static final int HTTPLSTN_PORTLISTEN_ERR                      = 6;
    public static final int HTTPLSTN_CONDISALLOWED_ERR                   = 7;
    /**
     * After HTTPLSTN_CONDISALLOWED_ERR at 7 the numbering resumes at 11, so 8, 9 and 10 carry no
     * HTTP listener name. The HTTPS group below does use 8, 9 and 10, and it also shares 11 to 15
     * with this group.
     */
    public static final int HTTPLSTN_DISABLELSTN_ERR                     = 11;
    public static final int HTTPLSTN_ENABLELSTN_ERR                      = 12;
    public static final int HTTPLSTN_INCRLSTN_MSG                        = 13;
    public static final int HTTPLSTN_DECRLSTN_MSG                        = 14;
    public static final int HTTPLSTN_SETLSTN_MSG                         = 15;
    public static final int HTTPLSTN_INCRCONNSLSTN_MSG                   = 16;
    public static final int HTTPLSTN_DECRCONNSLSTN_MSG                   = 17;
    public static final int HTTPLSTN_SETCONNSLSTN_MSG                    = 18;
    public static final int HTTPLSTN_RICONNFAILURE_MSG                   = 19;
    public static final int HTTPLSTN_NOTAUTHED_MSG                       = 20;
    public static final int HTTPLSTN_CONNINT2RG_MSG                      = 21;
    public static final int HTTPLSTN_RGCONNACCEPT_MSG                    = 22;
    public static final int HTTPLSTN_RGCONNREJECT_MSG                    = 23;
    /**
     * At 24 this name breaks the HTTPLSTN_ suffix pattern but still belongs to the HTTP listener
     * run. It sits between HTTPLSTN_RGCONNREJECT_MSG (23) and HTTPLSTN_RGCONN_UNSUPPORTED_MSG
     * (25), the highest HTTP listener value.
     */
    public static final int HTTPLSTN_INTERNAL_SERVER_VERSION_NOT_SUPPORTED = 24;
    public static final int HTTPLSTN_RGCONN_UNSUPPORTED_MSG              = 25;

    // HTTPS listener messages
    // Info codes.
    public static final int HTTPSLSTN_RESMLSTN_MSG                       = 2;
    public static final int HTTPSLSTN_LISTENPORT_MSG                     = 3;
    // Error codes.
    public static final int HTTPSLSTN_FINISHLSTN_ERR                     = 5;
    public static final int HTTPSLSTN_NOSSL_ERR                          = 8;
    public static final int HTTPSLSTN_SSLSETUP_ERR                       = 9;
    public static final int HTTPSLSTN_KNOWNCA_MSG                        = 10;
    public static final int HTTPSLSTN_UNKNOWNCA_ERR                      = 11;
    public static final int HTTPSLSTN_NOCERT_ERR                         = 12;
    public static final int HTTPSLSTN_DENIED_ERR                         = 13;
    public static final int HTTPSLSTN_SSLSETUP_MSG                       = 14;
    public static final int HTTPSLSTN_CERTNOTLOADED_MSG                  = 15;

    // FTP Listener messages
    // Error codes.
    public static final int FTPLSTN_INVLDPORT_ERR               = 1;
    /**
     * FTP listener numbers run 1 to 12 without gaps. The port range names take 4 to 9 in one run,
     * and the two command refusal codes at 10 and 12 are split by the passive connection rejection
     * at 11.
     */
    public static final int FTPLSTN_SUSPENDLSTN_ERR             = 2;
    public static final int FTPLSTN_CANT_BUILD_DATACONN         = 3;
    public static final int FTPLSTN_PORTRANGE_LIMIT_NOT_SPECIFIED =4;
    public static final int FTPLSTN_PORTRANGE_MIN_NOT_NUMBER = 5;
    public static final int FTPLSTN_PORTRANGE_MAX_NOT_NUMBER = 6;
    public static final int FTPLSTN_INVALID_PORTRANGE = 7;
    public static final int FTPLSTN_INVALID_PORTRANGE_MINGREATER = 8;
    public static final int FTPLSTN_PORTRANGE_ALLPORTSINUSE = 9;
    public static final int FTPLSTN_PORTCOMMAND_REFUSED = 10;  // Refused a FTP Clients request to use port command to get passive connections
    public static final int FTPLSTN_FTPD_PASVCONN_REJECTED = 11;
    public static final int FTPLSTN_EPRTCOMMAND_REFUSED = 12;  // Refused a FTP Clients request to use the EPRT command

    // LDAP messages
    // Error codes.
    public static final int LDAP_NOCONN_ERR             = 1;
    /**
     * LDAP numbers run 1 to 20 without gaps. The Info codes heading falls between 11 and 12, and
     * JNDI_SET_SETTINGS at 20 takes the last value of the same run.
     */
    public static final int LDAP_PROVIDER_MSG           = 2;
    public static final int LDAP_NOURL_ERR              = 3;
    public static final int LDAP_URL_MSG                = 4;
    public static final int LDAP_USERID_ERR             = 5;
    public static final int LDAP_PASSWORD_ERR           = 6;
    public static final int LDAP_MEMBER_ERR             = 7;
    public static final int LDAP_USERCERT_ERR           = 8;
    public static final int LDAP_NOUID_ERR              = 9;
    public static final int LDAP_USERPWD_ERR            = 10;
    public static final int LDAP_USERMMB_ERR            = 11;
    // Info codes.
    public static final int LDAP_USERMMB_MSG            = 12;
    public static final int LDAP_READUSR_MSG            = 13;
    public static final int LDAP_NOGID_ERR              = 14;
    public static final int LDAP_GRPMMB_ERR             = 15;
    public static final int LDAP_GRPMMB_MSG             = 16;
    public static final int LDAP_READGRP_MSG            = 17;
    public static final int LDAP_READUSRG_MSG           = 18;
    public static final int LDAP_USRG_MSG               = 19;
    public static final int JNDI_SET_SETTINGS                   = 20;

    // Listener messages
    // Error codes.
    public static final int LISTENER_NONEDEFINED                = 1;
    /**
     * Listener numbers run 1 to 30 without gaps. LISTENER_DEBUG at the end breaks the run with
     * 9999 rather than continuing it, so the next listener value is 31.
     */
    public static final int LISTENER_INVALIDFACTORY             = 2;
    public static final int LISTENER_ERRONCREATE                = 3;
    public static final int LISTENER_FAILEDLOAD         = 4;
    public static final int LISTENER_FAILEDLOADMSG              = 5;
    public static final int LISTENER_FAILEDSAVE                 = 6;
    public static final int LISTENER_FAILEDSAVEMSG              = 7;
    public static final int LISTENER_FAILEDBOOTSTRAP            = 8;
    public static final int LISTENER_FAILEDUPDATE               = 9;
    public static final int LISTENER_FAILEDUNREG                = 10;
    public static final int LISTENER_STARTPKG                   = 11;
    public static final int LISTENER_NOTENABLED                 = 12;
    public static final int LISTENER_FAILEDSTART                = 13;
    public static final int LISTENER_PKGNOTENABLED              = 14;
    public static final int LISTENER_REGISTERNEW                = 15;
    public static final int LISTENER_REGISTERFACTORY            = 16;
    public static final int LISTENER_STARTED                    = 17;
    public static final int LISTENER_STOPPED                    = 18;
    public static final int LISTENER_FAILEDUPDATEMSG            = 19;
    public static final int LISTENER_FAILEDADD          = 20;
    public static final int LISTENER_FAILEDREMOVAL              = 21;
    public static final int LISTENER_NOKEYPROVIDED              = 22;
    public static final int LISTENER_STARTING                   = 23;
    public static final int LISTENER_STOPPING                   = 24;
    public static final int LISTENER_IPACCESS_DENIED            = 25;
    public static final int LISTENER_FAILED                     = 26;
    public static final int LISTENER_IO_ERROR                   = 27;
    public static final int LISTENER_REMOVED                    = 28;
    public static final int LISTENER_PRESHUTDOWN                = 29;
    public static final int LISTENER_DUPLICATE_ALIAS            = 30;
    /**
     * This equals LOG_MSG but is written as the literal 9999. It would therefore keep 9999 if
     * LOG_MSG were ever renumbered.
     */
    public static final int LISTENER_DEBUG                      = 9999;  //Exception treated as warning message in the IS logs.

    // NIS messages
    // Error codes.
    public static final int NIS_NOURL_ERR                = 3;
    /**
     * Only two NIS values are defined, 3 and 9. Both equal names in many other groups, for example
     * LDAP_NOURL_ERR is also 3.
     */
    public static final int NIS_DOMAIN_ERR               = 9;

    // UserManager messages
    // Error codes.
    public static final int USERMAN_INIT_ERR            = 1;
    /**
     * UserManager numbers restart at 1 and climb to 64. The CDS, ILIVE and ILIVECONTAINER names
     * further down belong to this same sequence rather than starting their own.
     */
    public static final int USERMAN_CLASSNOTINPATH_ERR  = 2;
    public static final int USERMAN_EXCEPTION_ERR       = 3;
    public static final int USERMAN_CANNOT_ACCESS       = 4;
    public static final int USERMAN_FILE_LOAD_ERR       = 5;
    public static final int USERMAN_FILE_SAVE_ERR       = 6;
    public static final int USERMAN_CDS_POOL_NOTFOUND       = 7;
    public static final int USERMAN_CDS_NOT_INIT       = 8;
    public static final int USERMAN_CDS_AUTH_ERROR       = 9;
    public static final int USERMAN_CDS_INIT_FAILED       = 10;
    /**
     * USERMAN_CDS_INIT_SUCCESS is 12; 11 has no name between it and USERMAN_CDS_INIT_FAILED at 10.
     */
    public static final int USERMAN_CDS_INIT_SUCCESS       = 12;
    public static final int USERMAN_ADD_GRP_TO_ACL_PARAM_MISSING       = 13;
    public static final int USERMAN_ADD_GRP_TO_ACL_ACL_NOTFOUND       = 14;
    public static final int USERMAN_ADD_GRP_TO_ACL_GRP_NOTFOUND       = 15;
    public static final int USERMAN_ADD_GRP_TO_ACL_GRP_EXISTS_IN_ACL       = 16;
    public static final int USERMAN_ADD_GRP_TO_ACL_GRP_ADDED_TO_ACL       = 17;
    public static final int USERMAN_ADD_GRP_TO_ACL_FAILED       = 18;
    public static final int USERMAN_GET_USER_FAILED = 19;
    
    public static final int USERMAN_LIST_USERS_FAILED = 20;
    public static final int USERMAN_GET_GROUP_FAILED = 21;
    
    
    public static final int USERMAN_LIST_GROUPS_FAILED = 22;
    
    /**
     * The CDS query names from 23 to 28 continue directly after USERMAN_LIST_GROUPS_FAILED at 22,
     * with no gap across the blank lines.
     */
    public static final int USERMAN_CDS_GET_GROUP_QUERY_WITH_RESULT = 23;
    public static final int USERMAN_CDS_GET_USER_QUERY_WITH_RESULT = 24;
    public static final int USERMAN_CDS_MEMBERSHIP_QUERY_WITH_RESULT = 25;
    public static final int USERMAN_CDS_USER_GROUP_MEMBERSHIP_QUERY_WITH_RESULT = 26;
    public static final int USERMAN_CDS_SEARCH_GROUP_QUERY_WITH_RESULT = 27;
    public static final int USERMAN_CDS_SEARCH_USER_QUERY_WITH_RESULT = 28;
    
    /**
     * The ILIVE names take 29 to 44 in one run. The ILIVECONTAINER names that follow take 45 to
     * 59, so the two sets never share a value even where their suffixes match. For example,
     * USERMAN_ILIVE_ADD_USER_PRESENT is 34 and USERMAN_ILIVECONTAINER_ADD_USER_PRESENT is 47.
     */
    public static final int USERMAN_ILIVE_GET_USER_UID = 29;
    public static final int USERMAN_ILIVE_GET_USER_TENANTID = 30;
    public static final int USERMAN_ILIVE_GET_USER_USER_FOUND = 31;
    public static final int USERMAN_ILIVE_ADD_USER_SAGSECURITYTOKEN = 32;
    public static final int USERMAN_ILIVE_ADD_USER_TENANTID = 33;
    public static final int USERMAN_ILIVE_ADD_USER_PRESENT = 34;
    public static final int USERMAN_ILIVE_ADD_USER_UADDED = 35;
    public static final int USERMAN_ILIVE_REMOVE_TENANT_ID = 36;
    public static final int USERMAN_ILIVE_REMOVE_USER = 37;
    public static final int USERMAN_ILIVE_REMOVE_USER_SUCCESS = 38;
    public static final int USERMAN_ILIVE_ADD_GROUPS_FAILED = 39;
    public static final int USERMAN_ILIVE_GET_USER_USER_NOT_FOUND = 40;
    public static final int USERMAN_ILIVE_ADD_USER_IN_GROUP_RETERIVED_GRP = 41;
    public static final int USERMAN_ILIVE_ADD_USER_IN_GROUP_USER_ADDED_IN_GRP = 42;
    public static final int USERMAN_ILIVE_UPDATE_USER_IN_GROUP_BEFORE_UPDATE = 43;
    public static final int USERMAN_ILIVE_UPDATE_USER_IN_GROUP_AFTER_UPDATE = 44;
    public static final int USERMAN_ILIVECONTAINER_ADD_USER_SAGSECURITYTOKEN = 45;
    public static final int USERMAN_ILIVECONTAINER_ADD_USER_TENANTID = 46;
    public static final int USERMAN_ILIVECONTAINER_ADD_USER_PRESENT = 47;
    public static final int USERMAN_ILIVECONTAINER_ADD_USER_UADDED = 48;
    public static final int USERMAN_ILIVECONTAINER_REMOVE_USER = 49;
    public static final int USERMAN_ILIVECONTAINER_REMOVE_USER_SUCCESS = 50;
    public static final int USERMAN_ILIVECONTAINER_GET_USER_USER_NOT_FOUND = 51;
    public static final int USERMAN_ILIVECONTAINER_ADD_USER_IN_GROUP_RETERIVED_GRP = 52;
    public static final int USERMAN_ILIVECONTAINER_ADD_USER_IN_GROUP_USER_ADDED_IN_GRP = 53;
    public static final int USERMAN_ILIVECONTAINER_GROUP_NOT_FOUND       = 54;
    public static final int USERMAN_ILIVECONTAINER_ADD_USER_IN_GROUP_RETERIVED_ROLE = 55;
    public static final int USERMAN_ILIVECONTAINER_ADD_USER_IN_GROUP_USER_ADDED_IN_ROLE = 56;
    public static final int USERMAN_ILIVECONTAINER_ROLE_NOT_FOUND = 57;
    public static final int USERMAN_ILIVECONTAINER_GET_USER_UID = 58;
    public static final int USERMAN_ILIVECONTAINER_GET_USER_USER_FOUND = 59;
    /**
     * The last UserManager names take 60 to 64, continuing from
     * USERMAN_ILIVECONTAINER_GET_USER_USER_FOUND at 59. The next free value in this sequence is
     * 65.
     */
    public static final int USERMAN_CANNOT_ACCESS_ADMIN = 60;
    public static final int USERMAN_CANNOT_ACCESS_GROUP = 61;
    public static final int USERMAN_MISSING_ADMIN_PASS = 62;
    public static final int USERMAN_MISSING_INSTANCE_KEY = 63;
    public static final int USERMAN_MISSING_INSTALLER_KEY = 64;


    // JDBC messages
    // Error codes.
    public static final int JDBCCON_LOADDRV_MSG         = 1;
    /**
     * The JDBC connection group pairs each _MSG name with an _ERR name one higher, 1 with 2 and 3
     * with 4.
     */
    public static final int JDBCCON_LOADDRV_ERR         = 2;
    public static final int JDBCCON_LOGGING_MSG         = 3;
    public static final int JDBCCON_LOGGING_ERR         = 4;

    // DB Connection messages
    // Error codes.
    public static final int DBCONN_EXPIRCONN_MSG        = 1;
    /**
     * DB connection numbers run 1 to 9 without gaps. They are equal to JDBCCON_ values for 1 to 4,
     * which belong to a separate group.
     */
    public static final int DBCONN_CHKEXPCONN_MSG       = 2;
    public static final int DBCONN_STARTREAPER_ERR      = 3;
    public static final int DBCONN_INIT_MSG             = 4;
    public static final int DBCONN_ALTPROV_MSG          = 5;
    public static final int DBCONN_EXCEPTION_ERR        = 6;
    public static final int DBCONN_CLSPATH_ERR          = 7;
    public static final int DBCONN_DONEINIT_MSG         = 8;
    public static final int DBCONN_NOSID_MSG            = 9;

    // XMLParser listener messages
    // Info codes.
    public static final int XMLPARSER_BASEURL_MSG       = 1;
    /**
     * Only 1 and 4 are named for the XML parser, so 2 and 3 carry no XMLPARSER_ name.
     */
    public static final int XMLPARSER_BIGMEMORYPEAK     = 4;

    // Parse Stream listener messages
    public static final int PARSESTREAM_MODE_MSG        = 1;

    // Remote listener
    // Error codes.
    public static final int RMTLSTN_INVHOST_ERR     = 1;
    /**
     * Remote listener numbers run 1 to 5 without gaps, and the remote technical thread group below
     * restarts at 1.
     */
    public static final int RMTLSTN_LISTEN_MSG      = 2;
    public static final int RMTLSTN_DISPATCH_MSG        = 3;
    public static final int RMTLSTN_FAILEDSEND_ERR  = 4;
    public static final int RMTLSTN_START_MSG       = 5;


    // Remote technical thread
    // Info codes.
    public static final int RMTTHREAD_RMTCALL_MSG       = 1;
    // Error codes.
    public static final int RMTTHREAD_RMTBKOFF_ERR      = 2;
    public static final int RMTTHREAD_LINKBROKEN_ERR    = 3;


    //
    // Managers.
    //
    public static final int PKGRPL0001  =   1;  // PackageReplicateContainer: unable to get primary publishable descriptor store
    //
    // Port Manager.
    //
    public static final int PORMGR0001  =   1;  // unknown configuration directive
    /**
     * In the manager groups the digits in each name equal its value, for example PORMGR0008 is 8
     * and STAMGR0001 is 1. The same holds for PKGRPL0001, SRVMGR0001 and the WIDLSM names, so a
     * renumbered value should change its name too.
     */
    public static final int PORMGR0008  =   8;  // port already in use.

    //
    // State Manager.
    //
    public static final int STAMGR0001  =   1;

    //
    // Service Manager.
    //
    public static final int SRVMGR0001          =   1;
    /**
     * These Service Manager names keep the four-digit number matching the value and add a suffix.
     * SRVMGR0002_INVOKEMGR is 2 and SRVMGR0005_INVOKEDSVC is 5.
     */
    public static final int SRVMGR0002_INVOKEMGR  =   2;
    public static final int SRVMGR0003_INVOKEMGR  = 3;
    public static final int SRVMGR0004_ACLDENIED  = 4;
    public static final int SRVMGR0005_INVOKEDSVC = 5;


    //
    //WIDL Subscription Manager
    //
    public static final int WIDLSM0001  =   1;
    public static final int WIDLSM0002  =   2;
    //
    // Inbound E-Mail service
    //
    public static final int EMAIL_LOGGED_IN             = 1;
    /**
     * Inbound e-mail numbers run 1 to 30 and then 32 to 37, so 31 has no name in this group.
     */
    public static final int EMAIL_LOGIN_FAILED          = 2;
    public static final int EMAIL_MONITORING            = 3;
    public static final int EMAIL_NEW_MESSAGES          = 4;
    public static final int EMAIL_PROCESS_ERROR         = 5;
    public static final int EMAIL_CONDISALLOWED_ERR     = 6;
    public static final int EMAIL_INVALIDHOST_ERR       = 7;
    public static final int EMAIL_INVALIDADDRESS        = 8;
    public static final int EMAIL_SERVICEACCESSERR      = 9;
    public static final int EMAIL_DECODE_ERR            = 10;
    public static final int EMAIL_BODY_DECODE_ERR       = 11;
    public static final int EMAIL_LISTENER_KEY_ERR      = 12;
    public static final int EMAIL_RUN_SERVICE_ERR       = 13;
    public static final int EMAIL_MSG_CONTENT_ERR       = 14;
    public static final int EMAIL_MSG_BODY_PART_ERR     = 15;
    public static final int EMAIL_MSG_PARSE_ERR         = 16;
    public static final int EMAIL_UID_ERR               = 17;
    public static final int EMAIL_LISTENER_THREADS_ERR  = 18;
    public static final int EMAIL_INVALID_MSG_ERR       = 19;
    public static final int EMAIL_NO_MSG_UID_ERR        = 20;
    public static final int EMAIL_MSG_UID_ERR           = 21;
    public static final int EMAIL_SEND_MSG_ERR          = 22;
    public static final int EMAIL_REPLY_MSG             = 23;
    public static final int EMAIL_IMAP_LOST_CONNECTION  = 24;
    public static final int EMAIL_NO_CONTENT_HANDLER    = 25;
    public static final int EMAIL_PROCESS_MESSAGE       = 26;
    public static final int EMAIL_LOST_CONNECTION       = 27;
    public static final int EMAIL_RECONNECTED           = 28;
    public static final int EMAIL_IMAP_LOGOUT           = 29;
    public static final int EMAIL_POP3_LOGOUT           = 30;
    /**
     * DELETE_FAILED has no EMAIL_ prefix but takes 32 in the inbound e-mail numbering. It sits
     * directly after the gap at 31.
     */
    public static final int DELETE_FAILED = 32;
    public static final int EMAIL_AUTHORIZE_FAILED_INVALID_CONFIGURATION = 33;
    public static final int EMAIL_AUTHCODE_EMPTY         = 34;
    public static final int EMAIL_FAILED_TO_GENERATE_ACCESS_TOKEN = 35;
    public static final int EMAIL_PARSE_EXPIRY_TIME_FAILED = 36;
    public static final int EMAIL_ACCESS_TOKEN_NOTFOUND  = 37;


    //
    // B2B Gateway
    //
    //Gateway
    public static final int GATEWAY_SHUT_DOWN = 1;
    /**
     * Gateway numbers start at 1 here and run without a restart through every sub-heading below.
     * The whole B2B block therefore covers 1 to 80 with no repeated value.
     */
    public static final int GATEWAY_EDIT_RULE = 2;
    public static final int GATEWAY_GET_RULE = 3;
    public static final int GATEWAY_ADD_RULE = 4;
    public static final int GATEWAY_GET_TRANSPORT = 5;
    public static final int GATEWAY_UNDATE_TRANSPORT = 6;
    public static final int GATEWAY_SAVE_RULE = 7;
    public static final int GATEWAY_NO_RULE_DEFINED = 8;
    public static final int GATEWAY_UNKNOWN_TRANSPORT = 9;
    public static final int GATEWAY_SAVE_GOT_TRANSPORT = 10;
    public static final int GATEWAY_SAVE_COMPLETE = 11;
    public static final int GATEWAY_LISTTRANSPORT_NAME = 12;
    public static final int GATEWAY_LISTRULE_SIZE = 13;
    public static final int GATEWAY_DISABLE_NO_RULE = 14;
    public static final int GATEWAY_DISABLE_NO_RULE_NAME = 15;
    public static final int GATEWAY_ENABLE_NO_RULE = 16;
    public static final int GATEWAY_ENABLE_NO_RULE_NAME = 17;
    public static final int GATEWAY_RULE_REMOVED = 18;
    public static final int GATEWAY_REMOVERULE_RULE_NOT_FOUND = 19;
    public static final int GATEWAY_SERVICE_NULL = 20;
    public static final int GATEWAY_INVOKE_COMPLETED = 21;

    public static final int GATEWAY_REGISTER = 22;
    public static final int GATEWAY_REGISTER_RULE = 23;
    public static final int GATEWAY_SVC_NOT_REGISTER = 24;
    public static final int GATEWAY_SVC_NOT_REGISTER_EXCEPTION = 25;
    public static final int GATEWAY_FLOW_GEN_FROM_RULE = 26;
    public static final int GATEWAY_PARAMETER_MISSING = 27;
    public static final int GATEWAY_REMOVED_PKG_FLOW = 28;

    // GatewayTMap
    public static final int GATEWAY_UNREGISTER_MAP		= 29;

    // GatewayTransport
    public static final int GATEWAY_TRANSPORT_ERROR = 30;
    /**
     * The sub-headings name different parts of the gateway, but the values do not restart.
     * GatewayTMap takes 29, GatewayTransport takes 30 to 36, GatewayManager 37 to 40, and so on up
     * to GATEWAY_INVOKE_EXCEPTION at 80.
     */
    public static final int GATEWAY_TRANSPORT_OPTION= 31;
    public static final int GATEWAY_TRANSPORT_VALUE = 32;
    public static final int GATEWAY_TRANSPORT_NO_TEMPLATE = 33;
    public static final int GATEWAY_TRANSPORT_REPORTER = 34;
    public static final int GATEWAY_TRANSPORT_APP_TEMPLATE = 35;
    public static final int GATEWAY_TRANSPORT_ERR_LOAD_TEMPLATE = 36;

    // GatewayManager
    public static final int GATEWAY_LOAD_CONFIG = 37;
    public static final int GATEWAY_LOAD_GATEWAY_INFO = 38;
    public static final int GATEWAY_SAVE_CONFIG = 39;
    public static final int GATEWAY_SAVE_GATEWAY_INFO = 40;

    // GatewayRuleMgr
    public static final int GATEWAY_RULEMGR_ADD_RULE_VALUE = 41;
    public static final int GATEWAY_RULEMGR_ADD_RULE = 42;
    public static final int GATEWAY_RULEMGR_GET_RULE = 43;
    public static final int GATEWAY_RULEMGR_INIT_OLD_RULE = 44;
    public static final int GATEWAY_RULEMGR_INIT_NEW_RULE = 45;

    // GatewayRuntime
    public static final int GATEWAY_RUNTIME_INBOUND= 46;
    public static final int GATEWAY_RUNTIME_TID = 47;
    public static final int GATEWAY_RUNTIME_TRANSACTIONMGR = 48;
    public static final int GATEWAY_RUNTIME_GET_S_R_M_T = 49;
    public static final int GATEWAY_RUNTIME_NEW_TRANSACTION = 50;
    public static final int GATEWAY_RUNTIME_TRANSACTIONMGR_ADD = 51;
    public static final int GATEWAY_RUNTIME_TRANSACTIONMGR_UPDATE = 52;
    public static final int GATEWAY_RUNTIME_GET_RULE_RESULT = 53;
    public static final int GATEWAY_RUNTIME_GET_RULE = 54;
    public static final int GATEWAY_RUNTIME_EXCEPTION = 55;
    public static final int GATEWAY_RUNTIME_NEW_RULE = 56;
    public static final int GATEWAY_RUNTIME_WRITING_LOG = 57;
    public static final int GATEWAY_RUNTIME_INCOMPLETE_RULE = 58;
    public static final int GATEWAY_RUNTIME_DISABLE_RULE = 59;
    public static final int GATEWAY_RUNTIME_INVOKE_FLOW = 60;
    public static final int GATEWAY_RUNTIME_NO_FLOW_DEFINED = 61;
    public static final int GATEWAY_RUNTIME_SVC_ERROR = 62;
    public static final int GATEWAY_RUNTIME_MSG_SAVED = 63;
    public static final int GATEWAY_RUNTIME_ERR_PIPELINE = 64;
    public static final int GATEWAY_RUNTIME_TRANSACTIONMGR_UPDATE_SAVE = 65;

    // GatewayTransportMgr
    public static final int GATEWAY_TRANSPORTMGR_LIST = 66;
    public static final int GATEWAY_TRANSPORTMGR_REGISTER = 67;
    public static final int GATEWAY_TRANSPORTMGR_GET_TRANSPORT = 68;

    // GatewayTransport - B2B
    public static final int GATEWAY_B2B_INCOMING_DOCUMENT = 69;
    /**
     * The B2B transport names take 69 to 76. The e-mail, FTP and exception transports that follow
     * take 77, 78 to 79 and 80, continuing the single gateway count.
     */
    public static final int GATEWAY_B2B_INBOUND_COMPLETE = 70;
    public static final int GATEWAY_B2B_CALL_INVOKEGD = 71;
    public static final int GATEWAY_B2B_CALL_INVOKE = 72;
    public static final int GATEWAY_B2B_OUTBOUND_ERROR = 73;
    public static final int GATEWAY_B2B_UPDATE_TRANSACTION = 74;
    public static final int GATEWAY_B2B_UPDATE_ERR_TRANSACTION = 75;
    public static final int GATEWAY_B2B_UPDATE_ERR_UPDATE_LOG = 76;

    // GatewayTransport - Email
    public static final int GATEWAY_EMAIL_UPDATE_TRANSACTION = 77;

    // GatewayTransport - FTP
    public static final int GATEWAY_FTP_USING_FILE = 78;
    public static final int GATEWAY_FTP_UPDATE_TRANSACTION = 79;

    // GatewayTransport - Exception
    public static final int GATEWAY_INVOKE_EXCEPTION = 80;

    //
    // XT Manager
    //
    public static final int XTN_INIT                                    = 1;
    /**
     * XT Manager numbers run 1 to 22 across the TSTORE, XSTORE and SWEEPER blocks without
     * restarting. As a result, no XTN_ name shares a value with another XTN_ name.
     */
    public static final int XTN_TRANSACTION_STATE_CHANGE                = 2;
    public static final int XTN_TRANSACTION_MGR_INIT                    = 3;
    public static final int XTN_TRANSACTION_MGR_SWTICH_TO_FILE          = 4;
    public static final int XTN_TRANSACTION_MGR_NULL_TRANSACTION        = 5;
    public static final int XTN_TRANSACTION_MGR_ADD                     = 6;
    public static final int XTN_TRANSACTION_MGR_UPDATE                  = 7;
    public static final int XTN_TRANSACTION_MGR_LOG_FUNCTION            = 8;
    public static final int XTN_TRANSACTION_MGR_LOG                     = 9;
    public static final int XTN_TRANSACTION_MGR_GET_LOG                 = 10;
    public static final int XTN_TRANSACTION_LIST                        = 11;
    public static final int XTN_TRANSACTION_LIST_VALUES                 = 12;

    /**
     * The TSTORE pair takes 13 and 14, continuing from XTN_TRANSACTION_LIST_VALUES at 12.
     */
    public static final int XTN_TSTORE_UPDATE                           = 13;
    public static final int XTN_TSTORE_RESTORE                          = 14;

    public static final int XTN_XSTORE_INIT                             = 15;
    public static final int XTN_XSTORE_ADD_TID_NULL                     = 16;
    public static final int XTN_XSTORE_UPDATE_NULL                      = 17;
    public static final int XTN_XSTORE_UPDATE_XTN_STORE_NULL            = 18;
    public static final int XTN_XSTORE_UPDATE_TID_NULL                  = 19;

    /**
     * The sweeper names take 20 to 22, the top of the XT Manager count, so the next free value is
     * 23.
     */
    public static final int XTN_SWEEPER_ILLEGAL_ARG                     = 20;
    public static final int XTN_SWEEPER_TRX_OK                          = 21;
    public static final int XTN_SWEEPER_TRX_EXCEPTION                   = 22;

    


    //
    // Database Manager
    //
    public static final int DB_STARTUP                                  = 1;
    /**
     * Database manager numbers run 1 to 4 without gaps.
     */
    public static final int DB_DATASOURCE_LOAD                          = 2;
    public static final int DB_ERROR_SAVE_ALIAS                         = 3;
    public static final int DB_ERROR_REMOVE_ALIAS                       = 4;                        

    //
    // FLOW PIPE TRACE FOR THE PERFORMANCE TRACE
    //
    public static final int FLOW_PIPE_START   = 20;
    /**
     * The flow pipe pair starts at 20 instead of 1. FLOW_PIPE_END is one above FLOW_PIPE_START by
     * value, but it is a literal, not defined in terms of START.
     */
    public static final int FLOW_PIPE_END     = 21;

    //
    // CODE GENERATION ERROR NUMBERS
    //
    public static final int CODE_GEN_EXCEPTION      = 1;
    /**
     * The code generation group holds just 1 and 2.
     */
    public static final int CODE_GEN_EXCEPTION_CFG  = 2;

    //
    // AUTH LISTENER errors
    //
    public static final int AUTH_LISTENER_LOAD_FAIL = 1;
    /**
     * The AUTH listener group restarts at 1 and runs to 9, so its values overlap the
     * authentication numbering at the top of the class. For example, AUTH_LISTENER_LOAD_FAIL and
     * AUTH_USING_CERT_CN are both 1 despite sharing the AUTH_ prefix.
     */
    public static final int AUTH_LISTENER_LOAD_OK = 2;

    public static final int AUTH_LISTENER_INIT_FAIL = 3;
    public static final int AUTH_LISTENER_BAD_STATE = 4;

    public static final int AUTH_LISTENER_OK_STATE = 5;
    public static final int AUTH_LISTENER_BAD_STATE_2 = 6;

    public static final int AUTH_LISTENER_PROCESSING = 7;
    public static final int AUTH_LISTENER_PROCESS_FAIL = 8;

    public static final int AUTH_LISTENER_NEGOTIATE_FAIL  = 9;

    //
    // SOAP ERROR NUMBERS
    //
    public static final int SOAP_EXCEPTION = 1;

    /**
     * SOAP numbering jumps from SOAP_EXCEPTION at 1 to 18, so 2 to 17 carry no SOAP name. The
     * request, response, validation and encode or decode names then run 18 to 27 without gaps.
     */
    public static final int SOAP_REQUEST = 18;
    public static final int SOAP_RESPONSE = 19;
    public static final int SOAP_CLNT_REQUEST = 20;
    public static final int SOAP_CLNT_RESPONSE = 21;

    public static final int SOAP_CLNT_OP_VALID_ERR = 22;
    public static final int SOAP_CLNT_IP_VALID_ERR = 23;
    
    public static final int SOAP_ENCODE_INPUT = 24;
    public static final int SOAP_ENCODE_OUTPUT = 25;
    public static final int SOAP_DECODE_INPUT = 26;
    public static final int SOAP_DECODE_OUTPUT = 27;

    /**
     * The same literal 9999 as LOG_MSG, not a reference to it.
     */
    public static final int SOAP_DEBUG_LOG = 9999;  //Exception treated as warning message in the IS logs.

    //
    // MTOM ERROR NUMBERS
    //
    public static final int MTOM_NULL_WSD                       = 9320;
    /**
     * Unlike most groups, MTOM values sit in a 9320 to 9335 block rather than starting at 1, so
     * none of them equals a small number from another group. They run without gaps and stay below
     * the 9990 to 9999 special values.
     */
    public static final int MTOM_NOT_CANONICAL_BASE64           = 9321;
    public static final int MTOM_INVALID_SOAP_MESSAGE           = 9322;
    public static final int MTOM_IO_ERROR                       = 9323;
    public static final int MTOM_CONTENT_ID_MISSING             = 9324;
    public static final int MTOM_ENCODING_NOT_SUPPORTED         = 9325;
    public static final int MTOM_CANT_MIME_SERIALIZE            = 9326;
    public static final int MTOM_INVALID_OUTER_CONTENT_TYPE     = 9327;
    public static final int MTOM_INVALID_OUTER_TYPE_PARAM       = 9328;
    public static final int MTOM_INVALID_OUTER_START_INFO       = 9329;
    public static final int MTOM_INVALID_ROOT_PART_CONTENT_TYPE = 9330;
    public static final int MTOM_ROOT_PART_CONTENT_TYPE_MISMATCH = 9331;
    public static final int MTOM_ROOT_PART_TYPE_PARAM_MISMATCH  = 9332;
    public static final int MTOM_NOT_SOAP_12_MESSAGE            = 9333;
    public static final int MTOM_INVALID_ROOT_PART_CONTENT      = 9334;
    public static final int MTOM_INVALID_MIME_STREAM            = 9335;

    //
    //CDR ERROR NUMBERS
    //
    public static final int CDR_INST_IDATA              = 1;
    /**
     * CDR numbers run 1 to 35 without gaps, across the instance, RPC2, SOAP, broker coder and
     * class loader names.
     */
    public static final int CDR_INST_IDATACODABLE       = 2;
    public static final int CDR_INST_CODABLE            = 3;
    public static final int CDR_INST_ASSTRING           = 4;
    public static final int CDR_INST_JAVASER            = 5;
    public static final int CDR_INST_ARRAY              = 6;
    public static final int CDR_XBAD_TYPE               = 7;
    public static final int CDR_XEXCEPTION              = 8;
    public static final int CDR_RPC2_ARRAY              = 9;
    public static final int CDR_RPC2_CODABLE            = 10;
    public static final int CDR_RPC2_ASSTRING           = 11;
    public static final int CDR_SOAP_DUPLICATE          = 12;
    public static final int CDR_SOAP_MISMATCH           = 13;
    public static final int CDR_SOAP_BOOTSTRAP_FAILED   = 14;
    public static final int CDR_SOAP_NCNAME             = 15;
    public static final int CDR_SOAP_USING_STRING       = 16;
    public static final int CDR_SOAP_NO_ENCODING_REGISTRY       = 17;
    public static final int CDR_SOAP_USING_IDATA        = 18;
    public static final int CDR_SOAP_NO_ENCODING_STYLE  = 19;
    public static final int CDR_SOAP_HREF               = 20;
    public static final int CDR_SOAP_ARRAYTYPE          = 21;
    public static final int CDR_SOAP_NO_TYPE_CODER      = 22;
    public static final int CDR_SOAP_CREATE_ARRAY       = 23;   
    public static final int CDR_RPC2_IDATA              = 24;
    public static final int CDR_RPC2_IDATACODABLE       = 25;
    public static final int CDR_BROKER_CODER_ARGUMENTS_NULL = 26;
    public static final int CDR_BROKER_CODER_MISSING_NAME = 27;
    public static final int CDR_BROKER_CODER_UNSUPPORTED_WIRE_FORMAT = 28;
    public static final int CDR_BROKER_CODER_INVALID_REFERENCE = 29;
    public static final int CDR_BROKER_CODER_UNABLE_TO_PARSE = 30;
    public static final int CDR_BROKER_CODER_UNABLE_TO_CREATE = 31;
    /**
     * CDR_BROKER_CODER_ARGUMENTS_NULL2 is 32, a separate value from
     * CDR_BROKER_CODER_ARGUMENTS_NULL at 26.
     */
    public static final int CDR_BROKER_CODER_ARGUMENTS_NULL2 = 32;
    public static final int CDR_BROKER_CODER_INVALID_DOCUMENT = 33;
    public static final int CDR_CLASS_LOADER_UNABLE_TO_LOAD_CLASS = 34;
    public static final int CDR_XML_CONTENTTYPE_ENCODING_ASSIGNMENT = 35;

    //
    // Utilities
    //
    public static final int UTL_BADLOCALHOST            = 1;
    /**
     * Utility numbers skip 2 between UTL_BADLOCALHOST (1) and UTL_NULL_PASS_STORE_INIT (3), then
     * run to 13 without further gaps.
     */
    public static final int UTL_NULL_PASS_STORE_INIT    = 3;
    public static final int UTL_EXCEPTION               = 4;
    public static final int UTL_NULL_PROXY_PASS_INIT    = 5;
    public static final int UTL_INVALID_WATT_PROPERTY   = 6;
    public static final int UTL_WORK_FILE   = 7;
    public static final int UTL_SAN_INACCESIBLE_FIELD	   	= 8;
    public static final int UTL_SAN_CLASS_NOT_POJO			= 9;
    public static final int UTL_SAN_CLEAN_INACCESIBLE_FIELD = 10;
    public static final int UTL_SAN_IDATA_CLONE_ERR			= 11;
    public static final int UTL_SAN_MAP_CLONE_ERR			= 12;
    public static final int UTL_SAN_STRING_CLEAN_ERR		= 13;
    /**
     * UTL_DEBUG_STR uses 9990, which differs from the 9999 and 9998 values shared by other groups,
     * so it is the only constant set to 9990.
     */
    public static final int UTL_DEBUG_STR                   = 9990;

    /**
     * The private, empty constructor sits among the field declarations, which Java allows, and
     * does not affect the constants before or after it. Because no instance is ever created, every
     * field is read statically and its value is copied into callers at compile time.
     */
    private DebugMsg() {}            // cannot instantiate this class...

    // Audit messages
    public static final int AUDIT_INIT_FAIL                         = 1;
    /**
     * Audit numbers restart at 1 and run to 41, with a single gap at 37.
     */
    public static final int AUDIT_MISSING_SCHEMA                    = 2;
    public static final int AUDIT_RUNTIME_EXCEPTION                 = 3;
    public static final int AUDIT_RUNTIME_REJECT                    = 4;
    public static final int AUDIT_NO_JDBC_POOL                      = 5;
    public static final int AUDIT_SERVICE_START                     = 6;
    public static final int AUDIT_SERVICE_END                       = 7;
    public static final int AUDIT_SERVICE_ERROR                     = 8;
    public static final int AUDIT_RUNTIME_INTERFACE_ERROR           = 9;
    public static final int AUDIT_PUBLISH_ERROR                     = 10;
    public static final int AUDIT_CFGFILE_CREATED                   = 11;
    public static final int AUDIT_CFGDIR_ERROR                      = 12;
    public static final int AUDIT_INIT_OK                           = 13;
    public static final int AUDIT_INIT_FAILED                       = 14;
    public static final int AUDIT_INIT_DATABASE_NOT_AVAILABLE       = 15;
    public static final int AUDIT_INIT_CHANGE_DESTINATION_QUEUE     = 16;
    public static final int AUDIT_INIT_CHANGE_DESTINATION_LOGGER    = 17;
    public static final int AUDIT_INIT_CAN_NOT_CHANGE_DESTINATION_FS = 18;
    public static final int AUDIT_INIT_DISABLING_LOGGER             = 19;
    public static final int AUDIT_INIT_INCREASED_CONNS              = 20;
    public static final int AUDIT_INIT_NOT_ENOUGH_CONNS             = 21;
    public static final int AUDIT_INIT_CONN_CHECK_FAILED            = 22;
    public static final int AUDIT_INVALID_DATETIME_PATTERN          = 23;
    public static final int AUDIT_INVALID_LOG_DIR                   = 24;
    public static final int AUDIT_NO_CFG                            = 25;
    public static final int AUDIT_NO_CFG_USE_DFLTS                  = 26;
    public static final int AUDIT_BAD_DB_METADATA                   = 27;
    public static final int AUDIT_FAILFAST_ON                       = 28;
    public static final int AUDIT_FAILFAST_OFF                      = 29;
    public static final int AUDIT_UM_FAILFAST_ON                    = 30;
    public static final int AUDIT_UM_FAILFAST_OFF                   = 31;
    public static final int AUDIT_UM_SESSION_DISCONNECTED           = 32;
    public static final int AUDIT_UM_SESSION_RECONNECTED            = 33;
    public static final int AUDIT_UM_SESSION_RETRYING               = 34;
    public static final int AUDIT_UM_SESSION_STARTING_UM_MONITOR    = 35;
    public static final int AUDIT_UM_SESSION_TRY_AGAIN              = 36;
    /**
     * AUDIT_UM_SESSION_POOL_INVALID_MIN_CONNECTIONS is 38; 37 has no name after
     * AUDIT_UM_SESSION_TRY_AGAIN at 36.
     */
    public static final int AUDIT_UM_SESSION_POOL_INVALID_MIN_CONNECTIONS = 38;
    public static final int AUDIT_UM_SESSION_POOL_INVALID_MAX_CONNECTIONS = 39;
    public static final int AUDIT_UM_SESSION_POOL_INVALID_CONNECTIONS = 40;
    public static final int AUDIT_FILES_TOO_BIG                     = 41;

    // JDBC Manager messages
    public static final int JDBCMGR_INIT_FAIL                       = 1;
    /**
     * JDBC Manager numbers run 1 to 9, then jump to 20 and continue to 38.
     */
    public static final int JDBCMGR_EMBED_POOL                      = 2;
    public static final int JDBCMGR_EMBED_CREATE_OBJ                = 3;
    public static final int JDBCMGR_EMBED_ERR                       = 4;
    public static final int JDBCMGR_INIT_FAIL2                      = 5;
    public static final int JDBCMGR_INVALID_FN                      = 6;
    public static final int JDBCMGR_NOPOOL                          = 7;
    public static final int JDBCMGR_POOL_THRESHOLD                  = 8;
    public static final int JDBCMGR_WAITING_THREADS                 = 9;
    /**
     * The numbering jumps from JDBCMGR_WAITING_THREADS at 9 to 20, so 10 to 19 carry no JDBC
     * Manager name.
     */
    public static final int JDBCMGR_CREATE_CONN_FAILED              = 20;
    public static final int JDBCMGR_FAILFAST_MODE                   = 21;
    public static final int JDBCMGR_WAITING_THREADS_DEBUG           = 22;
    public static final int JDBCMGR_CONN_POOL_SIZE                  = 23;
    public static final int JDBCMGR_NEW_JDBC_CONN                   = 24;
    public static final int JDBCMGR_CONN_EXCEPTION                  = 25;
    public static final int JDBCMGR_ENTER_FAILFAST_MODE             = 26;
    public static final int JDBCMGR_EXIT_FAILFAST_MODE              = 27;
    public static final int JDBCMGR_REINIT_POOL                     = 28;
    public static final int JDBCMGR_REMOVE_CONN                     = 29;
    public static final int JDBCMGR_RELEASE_CONN                    = 30;
    public static final int JDBCMGR_IN_FAILFAST_MODE                = 31;
    public static final int JDBCMGR_KRB_REAUTH_ORIG_URL             = 32;
    public static final int JDBCMGR_KRB_REAUTH_REVISED_URL          = 33;
    public static final int JDBCMGR_KRB_REAUTH_PARSED_USER          = 34;
    public static final int JDBCMGR_KRB_REAUTH_DDAPI_INVOKED        = 35;
    public static final int JDBCMGR_KRB_REAUTH_ORAAPI_INVOKED       = 36;
    public static final int JDBCMGR_KRB_LOGIN_CONFIG_NAME_NULL      = 37;
    public static final int JDBCMGR_KRB_JDBADA_DEBUG_MSG            = 38;
	
	/**
	 * The broker sync numbers 1 to 5 have no heading of their own and restart at 1 right after the
	 * JDBC Manager values.
	 */
	public static final int BROKER_SYNC_ERROR       = 1;
    public static final int BROKER_SYNC_WARNING     = 2;
    public static final int BROKER_SYNC_STATUS      = 3;
    public static final int BROKER_SYNC_NOLOCK_ERR  = 4;
    public static final int BROKER_SYNC_RETRYLOCK   = 5;
    //Dispatcher messages
    public static final int DISPATCHER_INIT_FROM_FILE = 1;
    public static final int DISPATCHER_ENCODING_RECORD = 2;
    public static final int DISPATCHER_EXCEPTION_DECODING_EVENT = 3;
    public static final int DISPATCHER_EXCEPTION_CONSUMER_START = 4;
    public static final int DISPATCHER_EXCEPTION_CONSUMER_STOP = 5;
    public static final int DISPATCHER_CONSUMER_RECEIVED_EVENT_FROM_BROKER = 6;
    public static final int DISPATCHER_EXCEPTION_IN_CONSUMER_LOOP_EXECUTION = 7;
    public static final int DISPATCHER_EXCEPTION_VALIDATING_MESSAGE = 8;
    public static final int DISPATCHER_INITIALIZE_FROM_FILE = 9;
    public static final int DISPATCHER_EXCEPTION_INITIALIZING_CONFIGURATOR = 10;
    public static final int DISPATCHER_FANOUT_INBOUND_EVENT_TO_TRIGGER = 11;
    public static final int DISPATCHER_EXCEPTION_EVENT_FANOUT = 12;
    public static final int DISPATCHER_EXCEPTION_INITIALIZING_PERSISTENCEMANAGER = 13;
    public static final int DISPATCHER_CREATE_CONSUMER = 14;
    public static final int DISPATCHER_CREATE_PRODUCER = 15;
    public static final int DISPATCHER_CREATE_ENDPOINT = 16;
    public static final int DISPATCHER_PERSIST_OUTBOUND_MSG = 17;
    public static final int DISPATCHER_TRANSPORTS_NOT_INITIALIZED = 18;
    public static final int DISPATCHER_CONSUMER_STARTED = 19;
    public static final int DISPATCHER_CONSUMER_STOPPED = 20;
    public static final int DISPATCHER_TRIGGERDISPATCHER_STARTED = 21;
    public static final int DISPATCHER_TRIGGERDISPATCHER_STOPPED = 22;
    public static final int DISPATCHER_MESSAGEROUTER_CRITICALERROR = 23;
    public static final int DISPATCHER_NO_TRIGGER_FOR_DOCUMENT = 24;
    public static final int DISPATCHER_MSG_REJECTED = 25;
    public static final int DISPATCHER_STORE_INIT = 26;
    public static final int DISPATCHER_PERSISTENCEMGR_STARTALL = 27;
    public static final int DISPATCHER_COMMSFACTORY_REG_INIT_FACT = 28;
    public static final int DISPATCHER_REQUEST_REPLY_ERROR = 29;
    public static final int DISPATCHER_RECEIVED_DUPE_EVENT = 30;
    public static final int DISPATCHER_CONSUMER_UNABLE_TO_PERSIST = 31;
    public static final int DISPATCHER_RECONNECTMGR_CONN_CHANGE = 32;
    public static final int DISPATCHER_SHUTDOWN_ERROR = 33;
    public static final int DISPATCHER_START_LOOP = 34;
    public static final int DISPATCHER_ENDPOINT_UNAVAILABLE = 35;
    public static final int DISPATCHER_TRANSPORT_EXCEPTION = 36;
    public static final int DISPATCHER_END_RUN_METHOD = 37;
    public static final int DISPATCHER_INVALID_DOCUMENT = 38;
    public static final int DISPATCHER_UNABLE_TO_PERSIST_TO_TRIGGERS = 39;
    public static final int DISPATCHER_PERSISTENCEMGR_LOCALONLY = 40;
    public static final int DISPATCHER_RECONNECTMGR_BRKR_UNAVAILABLE = 41;
    public static final int DISPATCHER_RECONNECTMGR_BRKR_AVAILABLE = 42;
    public static final int DISPATCHER_RECONNECTMGR_BRKR_STILL_UNAVAILABLE = 43;
    public static final int DISPATCHER_TRANSIENT_STORE_EXCEPTION = 44;
    public static final int DISPATCHER_EXCEPTION_DISPATCHER_INIT = 45;
    public static final int DISPATCHER_UNABLE_CREATE_SUBSCRIPTION = 46;
    public static final int DISPATCHER_UNABLE_TO_CREATE_TRIGGER_TRANSPORT = 47;
    public static final int DISPATCHER_TRIGGERMANAGER_UNABLE_TO_REMOVE_SUBSCRIPTION = 48;
    public static final int DISPATCHER_TRIGGERTASK_MESSAGE_TASK = 49;
    public static final int DISPATCHER_TRIGGERTASK_FINISHED_EXECUTION = 50;
    public static final int DISPATCHER_PRODUCER_SENDING_DOCUMENT = 51;
    public static final int DISPATCHER_INVALID_DOC_FOR_SUBSCRIPTION = 52;
    public static final int DISPATCHER_TRIGGER_BROKER_NOT_CONFIGURED = 53;
    public static final int DISPATCHER_TRIGGER_BROKER_NO_SUBSCRIPTION_CONFIGURABLE = 54;
    public static final int DISPATCHER_REGISTER_TRIGGER_EXCEPTION = 55;
    public static final int DISPATCHER_TRIGGERTASK_UNABLE_ACK_TPT = 56;
    public static final int DISPATCHER_UNABLE_TO_DELETE_TRIGGER_STORE = 57;
    public static final int DISPATCHER_TRIGGERTASK_INFLOOP = 58;
    public static final int DISPATCHER_PERSISTENCEMANAGER_SHUTDOWN_EXCEPTION = 59;
    public static final int DISPATCHER_CONFIGURATOR_SHUTDOWN_EXCEPTION = 60;
    public static final int DISPATCHER_NO_MATCHING_CONDITION = 61; 
    public static final int DISPATCHER_GENERAL_EXCEPTION = 62;
    public static final int DISPATCHER_CONTROL_EXCEPTION = 63;
    public static final int DISPATCHER_BLOCKED_WHILE_STORE_IS_DRAINING = 64;
    public static final int DISPATCHER_OUTBOUND_BROKER_DOC_READER_SUSPENDED = 65;
    public static final int DISPATCHER_OUTBOUND_BROKER_DOC_READER_ACTIVE = 66;
    public static final int DISPATCHER_OUTBOUND_BROKER_DOC_READER_MAX_CHANGED = 67;
    public static final int DISPATCHER_OUTBOUND_BROKER_DOC_READER_RESET = 68;
    public static final int DISPATCHER_CONTROLLED_POS_SUSPENDED = 69;
    public static final int DISPATCHER_CONTROLLED_POS_ACTIVE = 70;
    public static final int DISPATCHER_CONTROLLED_POS_MAX_CHANGED = 71;
    public static final int DISPATCHER_CONTROLLED_POS_RESET = 72;
    public static final int DISPATCHER_CONTROLLED_POS_MAX_EXCEEDED = 73;
    public static final int DISPATCHER_MAX_PERSIST_EXCEEDED = 74;
    public static final int DISPATCHER_DECODE_OUT_OF_MEMORY = 75;
    public static final int DISPATCHER_UNABLE_TO_DECODE_OOM = 76;
    public static final int DISPATCHER_OUT_OF_MEMORY_RETRY = 77;
    public static final int DISPATCHER_OUT_OF_MEMORY_FAIL = 78;
    public static final int DISPATCHER_OUT_OF_MEMORY_SUCCESS = 79;
    public static final int DISPATCHER_CONSUMER_PERSIST_OOM = 80;
    public static final int DISPATCHER_CONSUMER_PERSIST_SINGLE_MSG_OOM = 81;
    public static final int DISPATCHER_UNABLE_TO_PERSIST_TO_TRIGGER = 82;
    public static final int DISPATCHER_TRIGGERTASK_UNABLE_TO_ACK_MSGSTORE_OOM = 83;
    public static final int DISPATCHER_TRIGGERDISPATCHER_EXCEPTION = 84;
    public static final int DISPATCHER_TRIGGERMANAGER_UNABLE_TO_REMOVE_ALL_SUBSCRIPTIONS = 85;
    public static final int DISPATCHER_TRIGGERMANAGER_UNABLE_TO_REMOVE_ALL_SUBSCRIPTIONS2 = 86;
    public static final int DISPATCHER_RECEIVED_SPECIFIC_DUPE_EVENT = 87;
    public static final int DISPATCHER_BROKERTRANSPORT_INTERRUPTED = 88;
    public static final int DISPATCHER_CONSUMER_PERSIST_OUTOFDISK = 89;
    public static final int DISPATCHER_CONSUMER_PERSIST_SINGLE_MSG_OUTOFDISK = 90;
    public static final int DISPATCHER_MIGRATED_OUTBOUND_STORE = 91;
    public static final int DISPATCHER_MIGRATED_INBOUND_STORE = 92;
    public static final int DISPATCHER_OVERRIDING_DISPATCHERMANAGER = 93;
    public static final int DISPATCHER_OUT_OF_DISK = 94;
    public static final int DISPATCHER_UNABLE_TO_ACK_DEFAULTTRANSPORT = 95;
	public static final int DISPATCHER_NOT_RUNNING_IN_EO_MODE = 96;
    public static final int DISPATCHER_MIGRATED_INBOUND_STORE_COMPLETE = 97;
    public static final int DISPATCHER_MIGRATE_INBOUND_STORE_COPY_TO_MIGSTORE_START = 98;
    public static final int DISPATCHER_MIGRATE_INBOUND_STORE_COPY_TO_MIGSTORE_STOP = 99;
    public static final int DISPATCHER_MIGRATE_INBOUND_STORE_COPY_TO_TRIGGER_START = 100;
    public static final int DISPATCHER_MIGRATE_INBOUND_STORE_COPY_TO_TRIGGER_STOP = 101;
    public static final int DISPATCHER_MIGRATE_STATE_CHANGE = 102;
    public static final int DISPATCHER_PERSISTENCEMANAGER_FATAL_ERROR = 103;
	public static final int DISPATCHER_RUNNING_IN_EO_MODE = 104;
	public static final int DISPATCHER_COMP_TRIG_BUILD_ISSUE = 105;
	public static final int DISPATCHER_COMP_TRIG_MISMATCH = 106;
    public static final int DISPATCHER_CLUSTER_INVOKE_ERROR = 107;
    public static final int DISPATCHER_AUTO_SUSPEND_MSG    = 108;
    public static final int DISPATCHER_NO_PASSWORD_MSG     = 109;
    public static final int DISPATCHER_MONITOR_SCHEDULED_NEW_TASK = 110;
    public static final int DISPATCHER_MONITOR_CANCELED = 111;
    /**
     * These monitoring names take 112 to 116 in the dispatcher count without the DISPATCHER_
     * prefix. The next value after them is 120, so 117 to 119 carry no name.
     */
    public static final int MONITORING_RESOURCE_AVAILABILITY = 112;
    public static final int MONITORING_RESULTS_TRUE = 113;
    public static final int MONITORING_RESULTS_FALSE = 114;
    public static final int MONITOR_RESUMED_TRIGGER = 115;
    public static final int MONITOR_RESUMED_TRIGGER_FAILURE = 116;
    /**
     * The numbering jumps from MONITOR_RESUMED_TRIGGER_FAILURE at 116 to 120 here.
     */
    public static final int DISPATCHER_ENABLING_DEFAULT_BROKER = 120;
    public static final int DISPATCHER_NOT_ENABLING_DEFAULT_BROKER = 121;
    public static final int DISPATCHER_NOT_REMOVING_SUBSCRIPTION_AS_IS_IS_CLUSTERED = 122;
    public static final int DISPATCHER_NOT_REMOVING_SUBSCRIPTION_AS_BROKER_IS_SHARED = 123;
    /**
     * This constant is declared between the 123 and 125 names but holds 9999. As a result, 124 has
     * no dispatcher name, and the count resumes at 125 below.
     */
    public static final int DISPATCHER_DEBUG_LOG = 9999;
	public static final int DISPATCHER_MESSAGE_REJECTING = 125;
	public static final int DISPATCHER_MESSAGE_UNABLE_TO_REMOVE_FROM_IDR = 126;
	public static final int DISPATCHER_RESUBMIT_UNAVAILABLE = 127;

    /**
     * Broker transport numbers run 1 to 15 without gaps.
     */
    public static final int BRKTRANSPORT_UNABLE_TO_SUBSCRIBE=1;
    public static final int BRKTRANSPORT_UNABLE_TO_UNSUBSCRIBE=2;
    public static final int BRKTRANSPORT_UNABLE_TO_CREATE_TRANSPORT=3;
    public static final int BRKTRANSPORT_UNABLE_TO_CONVERT_FILTER=4;
    public static final int BRKTRANSPORT_SUBSCRIBE_NO_FILTER=5;
    public static final int BRKTRANSPORT_UNABLE_TO_DISCONNECT=6;
    public static final int BRKTRANSPORT_BROKER_EXCEPTION=7;
    public static final int BRKTRANSPORT_GETEVENTS_OUT_OF_MEMORY=8;
    public static final int BRKTRANSPORT_UNABLE_TO_RETRIEVE_OOM=9;
    public static final int BRKTRANSPORT_UNABLE_TO_UNSUBSCRIBEALL=10;
    public static final int BRKTRANSPORT_NO_PW_FOUND=11;
    public static final int BRKTRANSPORT_PW_RETRIEVE_EXCEPT=12;
    public static final int BRKTRANSPORT_PW_SAVE_EXCEPT=13;
    public static final int BRKTRANSPORT_UNABLE_TO_REFRESH_SETTINGS=14;
    public static final int BRKTRANSPORT_REPEATED_BROKER_TIMEOUT=15;

    // JoinManager/GroupManager Constants
    public static final int JOINMANAGER_INIT_SUCCESS                = 1;
    public static final int JOINMANAGER_INIT_FAILURE                = 2;
    public static final int JOINMANAGER_JOIN_RESTART                = 3;
    public static final int JOINMANAGER_DUPLICATE_MESSAGE_FOR_ACTIVATION = 4;
    public static final int JOINMANAGER_XOR_COMPLETE_IGNORE_DOC     = 5;
    public static final int JOINMANAGER_AND_PROCESS_IGNORE_DOC      = 6;
    public static final int JOINMANAGER_AND_COMPLETE_IGNORE_DOC     = 7;
    public static final int JOINMANAGER_XOR_PROCESS_IGNORE_DOC      = 8;
    public static final int JOINMANAGER_MISSING_ACTIVATION          = 9;
    public static final int JOINMANAGER_JOIN_TIMEOUT                = 10;
    public static final int JOINMANAGER_NO_DBPOOL                   = 11;
    public static final int JOINMANAGER_MSG                         = 12;

    //TriggerControl - Parameter Definitions
        public static final int CONTROL_STEP_DOWN   = 1;
        /**
         * The TriggerControl parameter names take 1 to 6, and the split property names below
         * continue at 7 rather than restarting. The two blocks together cover 1 to 15 with no
         * repeated value.
         */
        public static final int CONTROL_STEP_UP     = 2;
        public static final int CONTROL_SUSPEND     = 3;
        public static final int CONTROL_RESUME      = 4;
        public static final int CONTROL_SETMAX_DOC_RETRIEVAL = 5;
        public static final int CONTROL_SETMAX_TRIGGER_EXEC = 6;

    //TriggerControl - Split Properties Definitions
        public static final int CONTROL_EXECUTIONTHREADS_STEP_DOWN = 7;
        public static final int CONTROL_EXECUTIONTHREADS_STEP_UP = 8;
        public static final int CONTROL_EXECUTIONTHREADS_SUSPEND = 9;
        public static final int CONTROL_DOCSTORE_STEP_DOWN = 10;
        public static final int CONTROL_DOCSTORE_STEP_UP = 11;
        public static final int CONTROL_DOCSTORE_SUSPEND = 12;

        /**
         * The two RESUME names take 13 and 14, after the suspend names at 9 and 12.
         * CONTROL_PARAMS_SET_TO_DEFAULT at 15 is the highest value in the TriggerControl count.
         */
        public static final int CONTROL_EXECUTIONTHREADS_RESUME = 13;
        public static final int CONTROL_DOCSTORE_RESUME = 14;

        public static final int CONTROL_PARAMS_SET_TO_DEFAULT = 15;

		

     

    //IdentityDataReceiver Constants                                   
    public static final int IDR_GET_CONNECTION = 1;
    /**
     * IdentityDataReceiver numbers run 1 to 15 without gaps.
     */
    public static final int IDR_GENERAL_EXCEPTION = 2;
    public static final int IDR_SQL_EXCEPTION = 3;
    public static final int IDR_DEC_TREE_LOAD_EXCEPTION = 4;
    public static final int IDR_VALUE_RETRIEVAL_EXCEPTION = 5;
    public static final int IDR_SVC_EXEC_EXCEPTION = 6;
    public static final int IDR_IN_DOUBT_MSG = 7;
    public static final int IDR_UNABLE_TO_DECODE = 8;
    public static final int IDR_UNABLE_TO_GET_CONNECTION = 9;
    public static final int IDR_DELETING_EXPIRED_UUID = 10;
    public static final int IDR_UNABLE_TO_RESOLVE_UUID = 11;
    public static final int IDR_UNABLE_TO_MARK_COMPLETE = 12;
    public static final int IDR_SVC_MSG = 13;
    public static final int IDR_UNABLE_TO_INSERT_UUID = 14;
    public static final int IDR_UNABLE_TO_INIT_IDR = 15;
    
    // Diagnostic Messages
    public static final int DIAG_NO_THREADS = 1;   
    
    // DFS (From core/protocols package)
    public static final int CACHE_DIR_NOT_CREATE = 1;
    public static final int CACHE_WRITE_NEW_CACHE = 2;
    public static final int CACHE_INIT_CACHE_STORE = 3;
    public static final int CACHE_UPGRADE_CACHE_STORE = 4;
    public static final int CACHE_CLEAR_CACHE = 5;
    /**
     * The numbering restarts at 1 under the same DFS heading. UNABLE_TO_CREATE_JMS_URI therefore
     * equals CACHE_DIR_NOT_CREATE, and UNABLE_TO_CREATE_WSE_TRIGGER equals CACHE_WRITE_NEW_CACHE,
     * so they are told apart only by name.
     */
    public static final int UNABLE_TO_CREATE_JMS_URI = 1;
    public static final int UNABLE_TO_CREATE_WSE_TRIGGER = 2;
    
    // Messages for server lifecycle
    public static final int LIFECYCLE_NO_ACTION = 0;
    /**
     * The lifecycle group starts at 0 with LIFECYCLE_NO_ACTION, the only zero value in the class.
     * The remaining names count 1 to 18 without gaps.
     */
    public static final int LIFECYCLE_REGISTERED_LC_LISTENER        = 1;
    public static final int LIFECYCLE_UNREGISTERED_LC_LISTENER      = 2;
    public static final int LIFECYCLE_CANCEL_THREAD_REQUEST         = 3;
    public static final int LIFECYCLE_KILL_THREAD_REQUEST           = 4;
    public static final int LIFECYCLE_RECEIVED_CANCEL_EVENT         = 5;
    public static final int LIFECYCLE_RECEIVED_KILL_EVENT           = 6;
    public static final int LIFECYCLE_RELEASING_JDBC_CONNECTION     = 7;
    public static final int LIFECYCLE_RELEASING_JDBC_CONNECTION_FROM_POOL     = 8;
    public static final int LIFECYCLE_CLOSING_JDBC_CONNECTION       = 9;
    public static final int LIFECYCLE_RELEASING_JCA_CONNECTION      = 10;
    public static final int LIFECYCLE_SCHEDULER_CLEANUP             = 11;
    public static final int LIFECYCLE_CLOSING_SOCKET_CONNECTION     = 12;
    public static final int LIFECYCLE_SEND_ERROR_CODE_500           = 13;
    public static final int LIFECYCLE_SEND_ERROR_FOR_MESSAGE_HANDLER= 14;
    public static final int LIFECYCLE_CANCELLING_JDBC_STATEMENT     = 15;
    public static final int LIFECYCLE_TIMEOUT_THREAD_REQUEST        = 16;
    public static final int LIFECYCLE_RECEIVED_TIMEOUT_EVENT        = 17;
    public static final int LIFECYCLE_TIMEOUT_DISABLED              = 18;


    // Messages for HotDeploy
    public static final int HOTDEPLOY_COMPUTED_NODES_LIST   = 1;
    public static final int HOTDEPLOY_INFLIGHT_TASKS_LIST   = 2;
    public static final int HOTDEPLOY_WAIT_TIMEOUT          = 3;
    public static final int HOTDEPLOY_BLOCK_NODE            = 4;
    public static final int HOTDEPLOY_SYSTEM_PACKAGE_ERROR  = 5;
    public static final int HOTDEPLOY_SETTINGS_SUCCESS      = 6;
    public static final int HOTDEPLOY_SETTINGS_ERROR_IN_PROGRESS  = 7;
    public static final int HOTDEPLOY_SETTINGS_INVALID_TIMEOUT  = 8;
    public static final int HOTDEPLOY_CANCEL_SUCCESS            = 9;
    public static final int HOTDEPLOY_CANCEL_EXCEPTION          = 10;
    /**
     * Defined as LOG_EXCEPTION, so it evaluates to 9998 and changes if LOG_EXCEPTION does.
     */
    public static final int HOTDEPLOY_EXCEPTION = LOG_EXCEPTION;

	// JWT Message Constants
    public static final int JWT_BEARER_TOKEN_NOT_PRESENT                = 1;
    /**
     * AUTH_JWT_NO_USER carries the AUTH_ prefix but takes 2 in the JWT count. The authentication
     * numbering at the top of the class uses 2 for AUTH_NATIVE.
     */
    public static final int AUTH_JWT_NO_USER = 2;
    public static final int JWT_KEY_ALIAS_DETAILS = 3;
    public static final int JWT_VERIFIED_CLAIM = 4;
    public static final int JWT_USER_FOUND = 5;
    public static final int JWT_SUB_MISSING = 6;
    public static final int JWT_BAD_AUDIENCE = 7;
    public static final int JWT_NOT_YET_VALID = 8;    
    public static final int JWT_EXPIRED = 9;
    public static final int JWT_ISS_MISSING = 10;
    public static final int JWT_CERT_EXPIRED = 11;
    public static final int JWT_CERT_NOTYETVALID = 12;
    public static final int JWT_SIG_NOT_VERIFIED = 13;
    public static final int JWT_VERIFY_NBF_WITH_SKEW = 14;
    public static final int JWT_VERIFY_EXP_WITH_SKEW = 15;
    public static final int JWT_SKEW_CHOSEN = 16;
    public static final int JWT_KEYSTORE_KEYALIAS = 17;
    public static final int JWT_TRUSTSTORE_CERTALIAS = 18;
    /**
     * JWT numbers run 1 to 18. This name then uses the literal 9998 and JWT_TOKEN_EXCEPTIONS the
     * literal 9999, so neither follows LOG_EXCEPTION or LOG_MSG if those change.
     */
    public static final int JWT_DEBUG_MSG = 9998; 
    public static final int JWT_TOKEN_EXCEPTIONS = 9999; //debug msg which would be treated as warning in IS logs
     

    //Statistics Feature
    public static final int STATS_INVOKED_SOAP  = 1;
    /**
     * Statistics numbers run 1 to 8 without gaps, and STATS_EXCEPTION below takes 9998.
     */
    public static final int STATS_RUNNING_SLOW  = 2;
    public static final int STATS_METRIC_HOLDER_EXCEPTION = 3;
    public static final int STATS_NULL = 4;
    public static final int STATS_RESET_MHCOUNT = 5;
    public static final int STATS_START_INESRT = 6;
    public static final int STATS_FINISH_INSERT = 7;
    public static final int STATS_NO_SERVICE = 8;
    /**
     * Defined as LOG_EXCEPTION, so it is 9998 and matches HOTDEPLOY_EXCEPTION and JWT_DEBUG_MSG.
     */
    public static final int STATS_EXCEPTION = LOG_EXCEPTION;
    
    //ACL OAuth Feature
    public static final int ACL_SET_ACL_GROUP = 1;
    /**
     * The ACL OAuth names take 1 to 4, the same ints as ACL_ACCESS_DENIED through
     * ACL_ALLOW_SUCCESS in the first ACL group.
     */
    public static final int ACL_SET_WRITE_ACL_GROUP = 2;
    public static final int ACL_SET_READ_ACL_GROUP = 3;
    public static final int ACL_SET_BROWSE_ACL_GROUP = 4;
    
    
    //OAuth Messages
    public static final int REQUIRED_OAUTH_PARAMS_MISSING_INITIALIZE                = 5;
    /**
     * The OAuth numbers continue from the ACL OAuth names instead of restarting, taking 5 to 8.
     * The two blocks together cover 1 to 8 with no repeated value.
     */
    public static final int REQUIRED_OAUTH_PARAMS_MISSING_REFRESH                = 6;
    public static final int OAUTH_TOKENS_INITIALIZE_ERROR                = 7;
    public static final int OAUTH_TOKENS_REFRESH_ERROR                = 8;
    
}
