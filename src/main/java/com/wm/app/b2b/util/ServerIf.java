/*
 * Defines the string and integer constants that name the server's services and the keys of their
 * input and output pipelines, so that service code and callers agree on exact spellings. Constants
 * are grouped by service area: an IFC_ interface name, SVC_ service names, NS_ full names built as
 * interface plus COLON plus service, and the keys and values each service reads or writes. Every
 * field is a compile-time constant, so the Java compiler copies its value into each class that
 * uses it. Changing a value here has no effect on such a class until that class is compiled again.
 * The interface holds no state and needs no call order.
 */
package com.wm.app.b2b.util;

/**
 * Declares fields only, and in an interface each field is implicitly public, static and final, so
 * the repeated modifiers change nothing; a class that implements this interface can use the names
 * unqualified, while other code writes ServerIf.NAME.
 */
public interface ServerIf {
  /**
   * Separator placed between an interface name and a service name in the NS_ constants; for
   * example IFC_SERVICES + COLON + SVC_GET_SERVICE_INFO gives "wm.server.services:serviceInfo", so
   * editing this one value changes every name composed from it.
   */
  public static final String COLON = ":";

  /**
   * Lower-case text forms of the flag and status values; matching uses String.equals and is case
   * sensitive, so "True" or "OK" do not match these unless the caller compares with
   * equalsIgnoreCase.
   */
  public static final String VAL_TRUE = "true",
                             VAL_FALSE = "false",
                             VAL_STATUS_OK = "ok",
                             VAL_WEBTAP_SPEC_SVC = "webtapSpec";

  /**
   * Marker values that begin with a dollar sign; a real field value that is exactly one of these
   * strings cannot be told apart from the marker by equality alone.
   */
  public static final String USER_EDITABLE_VALUE = "$user";
  public static final String NULL_VALUE = "$null";
  public static final String DEFAULT_VALUE = "$default";

  /**
   *
   * Common type names
   *
   */
  public static final String RECORD          = "record";
  /**
   * RECORD above and DOCUMENT are two different spellings for a type name, so code that accepts
   * either must test for both strings.
   */
  public static final String DOCUMENT        = "document";
  /**
   * Mixed-case type name; comparison by equals needs this exact capitalisation.
   */
  public static final String XMLDATA_DOCUMENT        = "xmlDataDocument";
  /**
   * URLS is the plural form and _URL below the singular; both are plain strings and differ only by
   * the trailing "s".
   */
  public static final String URLS            = "urls";
  /**
   * Named with a leading underscore, but its value is the plain text "url", the same text as
   * RECORD_URL and several other url keys later in this interface.
   */
  public static final String _URL             = "url";

/***************************************************************
  * 
  * Common class keys
  *
**************************************************************/
 public static final String CLS_CLASSINFO_SHARED = "shared";
 /**
  * Keys of a class-info structure; the value "extends" is a reserved word in Java, which does no
  * harm because it is only used here as a map key.
  */
 public static final String CLS_CLASSINFO_EXTENDS = "extends";
 public static final String CLS_CLASSINFO_IMPLEMENTS = "implements";
 /**
  * CLS_CLASSINFO_IMPORTS and CLS_METHODINFO_IMPORTS below are both "imports", so the two entries
  * are told apart only by which structure, class info or method info, they are read from.
  */
 public static final String CLS_CLASSINFO_IMPORTS = "imports";
 /**
  * Key under which a method's source text is stored within method info.
  */
 public static final String CLS_METHODINFO_BODY = "body";
 public static final String CLS_METHODINFO_IMPORTS = "imports";



  /**
   *
   * Server status service
   *
   */
  public static final String IFC = "wm.server";

  /**
   * Service name under IFC ("wm.server"); joined through COLON it gives "wm.server:ping".
   */
  public static final String IFC_PING = "ping";

  /**
   * Plain name without dots, unlike the dotted interface names in this interface.
   */
  public static final String WMROOT = "WmRoot";

  /**
   * Service name, with USERNAME as its input key and RESULT as its output key; the full name is
   * IFC + COLON + this value, "wm.server:isAdministrator".
   */
  public static final String SVC_IS_ADMINISTRATOR = "isAdministrator";
  public static final String SVC_IS_ADMINISTRATOR_USERNAME = "username";
  public static final String SVC_IS_ADMINISTRATOR_RESULT = "result";

/*
 * wm.server.packages
 */
  public static final String IFC_PACKAGES = "wm.server.packages";

  /**
   * Service names under IFC_PACKAGES; for example IFC_PACKAGES + COLON + SVC_PACKAGE_RELOAD gives
   * "wm.server.packages:packageReload".
   */
  public static final String SVC_PACKAGE_INFO       = "packageInfo";
  public static final String SVC_PACKAGE_CREATE  = "packageCreate";
  public static final String SVC_PACKAGE_ACTIVATE     = "packageActivate";
  public static final String SVC_PACKAGE_DELETE     = "packageDelete";
  public static final String SVC_PACKAGE_RELOAD      = "packageReload";
  public static final String SVC_PACKAGE_SETTINGS = "packageSettings";
  /**
   * The four edit services below each pair with a list key further down: editDependList with
   * KEY_DEPENDENCIES_LIST, and the startup, shutdown and replication lists with
   * KEY_STARTUP_SERVICE_LIST, KEY_SHUTDOWN_SERVICE_LIST and KEY_REPLICATION_SERVICE_LIST.
   */
  public static final String SVC_EDIT_DEPENDENCIES_LIST = "editDependList";
  public static final String SVC_EDIT_STARTUP_SERVICE_LIST="editStartupServiceList";
  public static final String SVC_EDIT_SHUTDOWN_SERVICE_LIST="editShutdownServiceList";
  public static final String SVC_EDIT_REPLICATION_SERVICE_LIST="editReplicationServiceList";
  public static final String SVC_GET_DEPENDENCIES_LIST = "getDependenciesList";
  public static final String SVC_SET_PACKAGE_INFO = "setPackageInfo";
  /**
   * Despite the SVC_ prefix this holds a key, "package", the same text as GET_SVCINFO_PACKAGE and
   * several other package keys.
   */
  public static final String SVC_PACKAGE_PACKAGENAME = "package";
  public static final String KEY_PACKAGE_SETTING = "packageSetting";
  /**
   * SVC_PACKAGE_MESSAGE and SVC_PACKAGE_MSG further down both hold "message", so either name reads
   * the same pipeline entry.
   */
  public static final String SVC_PACKAGE_MESSAGE = "message";
  /**
   * Plain name whose value begins with a lower-case letter, like the other service names in this
   * group.
   */
  public static final String SVC_PACKAGE_SAFE_DELETE = "safeDelete";

  /**
   * Package version key; the value is the plain word "version", the same text as
   * KEY_QUERY_SERVER_VERSION.
   */
  public static final String KEY_PACKAGE_VERSION = "version";
  /**
   * Lower-case single word with no separator; a lookup must match this exact spelling.
   */
  public static final String KEY_PACKAGE_KEY  = "pkgkey";

  // Keys in packageSettings input
  public static final String KEY_DEPENDENCIES_LIST    = "dependList";
  /**
   * An extended property is read as a pair: the entry under SVC_PKG_EXTENDED_PROPS_KEY gives its
   * name and the entry under SVC_PKG_EXTENDED_PROPS_VALUE gives its value.
   */
  public static final String KEY_PACKAGE_EXTENDED_PROPERTIES="extendedProperties";
  public static final String SVC_PKG_EXTENDED_PROPS_KEY="key";
  public static final String SVC_PKG_EXTENDED_PROPS_VALUE="value";
  public static final String KEY_STARTUP_SERVICE_LIST="startupServiceList";
  public static final String KEY_SHUTDOWN_SERVICE_LIST="shutdownServiceList";
  public static final String KEY_REPLICATION_SERVICE_LIST="replicationServiceList";
  /**
   * The constant name speaks of a dependency package but the key text is "allow", the same text as
   * ALLOWED_USER_GROUPS, so the key meaning depends on which structure holds it.
   */
  public static final String KEY_DEPENDENCY_PACKAGE="allow";
  /**
   * Key "service", shared with GET_SVCINFO_SERVICE, GET_SRC_SVC and many other service keys in
   * this interface.
   */
  public static final String KEY_SERVICE_NAME="service";

  // Keys in package settings output
  public static final String KEY_STARTUP_SERVICES="startupServices";
  /**
   * Output keys use the plural ending "Services", while the input keys above end in "ServiceList";
   * both are needed to read and write the same settings.
   */
  public static final String KEY_SHUTDOWN_SERVICES="shutdownServices";
  public static final String KEY_REPLICATION_SERVICES="replicationServices";
  /**
   * Keeps the spelling KEY_PACKGE_DEPENDENCIES and maps to the text "successors", not to
   * "dependList".
   */
  public static final String KEY_PACKGE_DEPENDENCIES="successors";
  /**
   * Output key holding the services of a package.
   */
  public static final String KEY_SERVICES_IN_PACKAGE="services";

  // Keys for packageInfo and extendedProperties
  public static final String KEY_PACKAGE_BUILD  = "build";
  /**
   * Keys shared by package info and extended properties; the patch keys mix styles, "patchlist"
   * without a separator and "patch_nums" with an underscore.
   */
  public static final String KEY_PACKAGE_DESCRIPTION  = "description";
  public static final String KEY_PACKAGE_PATCH_LIST  = "patchlist";
  public static final String KEY_PACKAGE_PATCH_NUM  = "patch_nums";
  public static final String KEY_PACKAGE_JVM_VERSION  = "jvm_version";
  public static final String KEY_PACKAGE_PUBLISHER  = "publisher";
  /**
   * The constant name speaks of browse while the key text is "listACL"; a lookup must use the
   * text.
   */
  public static final String KEY_PACKAGE_BROWSEACL = "listACL";

  /**
   * Long camel-case key; any difference in capitalisation makes a lookup miss.
   */
  public static final String KEY_RELOAD_WITH_DEPENDENT_PKG = "reloadWithDependentPackage";
  /**
   * The three object keys here share the "object" prefix and differ in their last word only.
   */
  public static final String KEY_OBJECT_TYPE="objectType";
  public static final String KEY_OBJECT_ARRAY="objectArray";
  public static final String KEY_OBJECT_NAMES="objectNames";
  
  /**
   * Key for the numeric outcome of a package service, read together with the PKG_ integer codes
   * below.
   */
  public static final String SVC_PACKAGE_CODE = "code";
  public static final String SVC_PACKAGE_MSG = "message";

  /**
   * Same text as GET_SVCINFO_ICONTEXT_POLICY and SET_SVCINFO_ICONTEXT_POLICY, "icontext_policy",
   * so one key serves package and service settings.
   */
  public static final String KEY_ICONTEXT_POLICY = "icontext_policy";

  /*
   * wm.server.httpUrlAlias
   */
  public static final String IFC_SVC_INVK_URLALIAS = "wm.server.httpUrlAlias";
  /**
   * Service under IFC_SVC_INVK_URLALIAS: the full name is "wm.server.httpUrlAlias:validate"; the
   * three keys below carry its alias, namespace name and validity result.
   */
  public static final String SVC_SVC_INVK_URLALIAS_VALIDATE = "validate";
  public static final String SVC_INVK_URL_ALIAS = "svcInvkURLAlias";
  /**
   * Mixed-case key; the text "NSName" is also used by UNIVERSALNAME_NSNAME.
   */
  public static final String SVC_INVK_URL_NSNAME = "NSName";
  public static final String SVC_INVK_URL_VALID  = "valid";

  /**
   * Result codes for package services: success is 1 and every failure code here is negative, from
   * -1 down to -5, so a test for a value greater than zero detects success among these codes.
   */
  public static final int PKG_SERVICE_SUCCESS_CODE = 1;
  public static final int PKG_NAME_REQUIRED_CODE = -1;
  public static final int PKG_EXISTS_CODE = -2;
  public static final int PKG_SERVICE_EXCEPTION_CODE = -3;
  /**
   * Lacks the _CODE suffix of its neighbours but belongs to the same negative range, between
   * PKG_SERVICE_EXCEPTION_CODE (-3) and PKG_NAME_INVALID_CODE (-5).
   */
  public static final int PKG_NAME_EMPTY = -4;
  public static final int PKG_NAME_INVALID_CODE = -5;
  
/*
 * wm.server.services
 */
  public static final String IFC_SERVICES = "wm.server.services";

  /**
   * Service name for reading service settings; its partner for writing is SVC_SET_SERVICE_INFO.
   */
  public static final String SVC_GET_SERVICE_INFO       = "serviceInfo";
  /**
   * Evaluates to "wm.server.services:serviceInfo", the interface name, a colon, then the service
   * name.
   */
  public static final String NS_SVC_GET_SERVICE_INFO = IFC_SERVICES + COLON + SVC_GET_SERVICE_INFO;
  public static final String SVC_SET_SERVICE_INFO       = "serviceInfoSet";
  /**
   * Evaluates to "wm.server.services:serviceInfoSet".
   */
  public static final String NS_SVC_SET_SERVICE_INFO = IFC_SERVICES + COLON + SVC_SET_SERVICE_INFO;

  /**
   * Service name with no NS_ form defined here; a caller composes it as IFC_SERVICES + COLON +
   * SVC_GET_TEMPLATE_ENCODING.
   */
  public static final String SVC_GET_TEMPLATE_ENCODING = "getTemplateEncoding";

  /**
   * Output keys of the serviceInfo service; each is the text of a map entry, so renaming a
   * constant is harmless but changing its value breaks the readers of that entry.
   */
  public static final String GET_SVCINFO_INTERFACE     = "interface";
  public static final String GET_SVCINFO_SERVICE       = "service";
  public static final String GET_SVCINFO_FULLNAME      = "fullname";
  public static final String GET_SVCINFO_PACKAGE       = "package";
  public static final String GET_SVCINFO_TYPE          = "type";
  public static final String GET_SVCINFO_SVCTYPE       = "serviceType";
  public static final String GET_SVCINFO_SPEC          = "spec";
  /**
   * Access-control keys come in four sets of six (execute, browse, read, write), each with svc_,
   * ifc_ and parent keys, the group key itself, an inherit key and a yes/no key; the execute set
   * has no word in its keys, so "aclgroup" means execute.
   */
  public static final String GET_SVCINFO_SVCACLGROUP   = "svc_aclgroup";
  public static final String GET_SVCINFO_IFCACLGROUP   = "ifc_aclgroup";
  public static final String GET_SVCINFO_PARENT_EXECUTEACLGROUP   = "parentexecuteaclgroup";
  public static final String GET_SVCINFO_ACLGROUP      = "aclgroup";
  /**
   * The inherit keys are mixed case in an uneven way ("inhAcl", "inhbrowseAcl", "inhreadAcl",
   * "inhwriteAcl"), so they must be copied exactly rather than built from a pattern.
   */
  public static final String GET_SVCINFO_INHACLGROUP   = "inhAcl";
  /**
   * The yes/no key of the execute set; listable, readable and writable below are the same kind of
   * key for browse, read and write.
   */
  public static final String GET_SVCINFO_EXECUTABLE    = "executable";
  public static final String GET_SVCINFO_SVCBROWSEACLGROUP   = "svc_browseaclgroup";
  public static final String GET_SVCINFO_IFCBROWSEACLGROUP   = "ifc_browseaclgroup";
  public static final String GET_SVCINFO_PARENT_BROWSEACLGROUP   = "parentbrowseaclgroup";
  public static final String GET_SVCINFO_BROWSEACLGROUP      = "browseaclgroup";
  public static final String GET_SVCINFO_INHBROWSEACLGROUP   = "inhbrowseAcl";
  public static final String GET_SVCINFO_LISTABLE    = "listable";
  public static final String GET_SVCINFO_SVCREADACLGROUP   = "svc_readaclgroup";
  public static final String GET_SVCINFO_IFCREADACLGROUP   = "ifc_readaclgroup";
  public static final String GET_SVCINFO_PARENT_READACLGROUP   = "parentreadaclgroup";
  public static final String GET_SVCINFO_READACLGROUP      = "readaclgroup";
  public static final String GET_SVCINFO_INHREADACLGROUP   = "inhreadAcl";
  public static final String GET_SVCINFO_READABLE    = "readable";
  public static final String GET_SVCINFO_SVCWRITEACLGROUP   = "svc_writeaclgroup";
  public static final String GET_SVCINFO_IFCWRITEACLGROUP   = "ifc_writeaclgroup";
  public static final String GET_SVCINFO_PARENT_WRITEACLGROUP   = "parentwriteaclgroup";
  public static final String GET_SVCINFO_WRITEACLGROUP      = "writeaclgroup";
  public static final String GET_SVCINFO_INHWRITEACLGROUP   = "inhwriteAcl";
  public static final String GET_SVCINFO_WRITABLE    = "writable";
  /**
   * Keys "class" and "method" hold the Java class and method of a service; "class" is a reserved
   * word in Java but only serves as a map key here.
   */
  public static final String GET_SVCINFO_JAVACLASS     = "class";
  public static final String GET_SVCINFO_JAVAMETHOD    = "method";
  public static final String GET_SVCINFO_STATELESS     = "stateless";
  /**
   * Cache and prefetch keys use camel case ("cacheOn", "cacheExpire", "prefetchOn",
   * "prefetchLevel").
   */
  public static final String GET_SVCINFO_CACHE         = "cacheOn";
  /**
   * Unlike its neighbours this key uses an underscore, "xml_format", as does check_internal_acls.
   */
  public static final String GET_SVCINFO_XML_FORMAT     = "xml_format";
  public static final String GET_SVCINFO_INTERNAL_ACL_CHECK  = "check_internal_acls";
  public static final String GET_SVCINFO_CACHEEXP      = "cacheExpire";
  public static final String GET_SVCINFO_PREFETCH      = "prefetchOn";
  public static final String GET_SVCINFO_PREFETCHLVL   = "prefetchLevel";
  public static final String GET_SVCINFO_BINDING       = "binding";
  /**
   * The template keys cover the template name, its type, the default template and whether a
   * template exists.
   */
  public static final String GET_SVCINFO_TEMPLATE      = "template";
  public static final String GET_SVCINFO_TMPLTYPE      = "templateType";
  public static final String GET_SVCINFO_DEFAULTTMPL   = "defaultTemplate";
  public static final String GET_SVCINFO_AVAILABLE     = "available";
  public static final String GET_SVCINFO_COMMENT       = "comment";
  public static final String GET_SVCINFO_TMPL_EXISTS   = "templateExists";
  /**
   * Another underscore key, "audit_level"; SET_SVCINFO_AUDITLVL has the same text.
   */
  public static final String GET_SVCINFO_AUDITLVL      = "audit_level";
  public static final String GET_SVCINFO_UNIVERSAL_NAME      = "universalName";
  public static final String GET_SVCINFO_ICONTEXT_POLICY = "icontext_policy";
  /**
   * The retry keys are camel case; "maxRetryPeriod" puts "max" first while "retryMax" puts it
   * last.
   */
  public static final String GET_SVCINFO_RETRY_MAX        = "retryMax";
  public static final String GET_SVCINFO_RETRY_INTERVAL   = "retryInterval";
  public static final String GET_SVCINFO_RETRY_PERIOD     = "maxRetryPeriod";
  /**
   * The last three keys carry a display name, a favourite flag and tags for a service.
   */
  public static final String GET_SVCINFO_DISPLAYNAME   = "displayName";
  public static final String GET_SVCINFO_FAVORITE      = "favorite";
  public static final String GET_SVCINFO_TAGS          = "tags";

  /**
   * Input keys of serviceInfoSet; each SET_ key has the same text as the GET_ key with the same
   * suffix, for example both SET_SVCINFO_CACHE and GET_SVCINFO_CACHE are "cacheOn", and every SET_
   * text also appears among the GET_ keys.
   */
  public static final String SET_SVCINFO_INTERFACE     = "interface";
  public static final String SET_SVCINFO_SERVICE       = "service";
  /**
   * The four ACL keys written here match the group keys read above: "aclgroup", "readaclgroup",
   * "writeaclgroup" and "browseaclgroup".
   */
  public static final String SET_SVCINFO_ACLGROUP      = "aclgroup";
  public static final String SET_SVCINFO_READACLGROUP  = "readaclgroup";
  public static final String SET_SVCINFO_WRITEACLGROUP = "writeaclgroup";
  public static final String SET_SVCINFO_BROWSEACLGROUP= "browseaclgroup";
  public static final String SET_SVCINFO_JAVACLASS     = "class";
  public static final String SET_SVCINFO_JAVAMETHOD    = "method";
  public static final String SET_SVCINFO_STATELESS     = "stateless";
  public static final String SET_SVCINFO_CACHE         = "cacheOn";
  public static final String SET_SVCINFO_XML_FORMAT     = "xml_format";
  public static final String SET_SVCINFO_INTERNAL_ACL_CHECK  = "check_internal_acls";
  public static final String SET_SVCINFO_CACHEEXP      = "cacheExpire";
  public static final String SET_SVCINFO_PREFETCH      = "prefetchOn";
  public static final String SET_SVCINFO_PREFETCHLVL   = "prefetchLevel";
  public static final String SET_SVCINFO_BINDING       = "binding";
  public static final String SET_SVCINFO_TEMPLATE      = "template";
  public static final String SET_SVCINFO_TMPLTYPE      = "templateType";
  public static final String SET_SVCINFO_AUDITLVL      = "audit_level";
  public static final String SET_SVCINFO_ICONTEXT_POLICY = "icontext_policy";
  /**
   * Only two retry keys are in the SET_ group; "maxRetryPeriod" is among the GET_ keys above.
   */
  public static final String SET_SVCINFO_RETRY_MAX        = "retryMax";
  public static final String SET_SVCINFO_RETRY_INTERVAL   = "retryInterval";

  /**
   * Service for loading a template; NS_SVC_LOAD_TEMPLATE evaluates to
   * "wm.server.services:loadTemplate".
   */
  public static final String SVC_LOAD_TEMPLATE      = "loadTemplate";
  public static final String NS_SVC_LOAD_TEMPLATE   =  IFC_SERVICES + COLON+SVC_LOAD_TEMPLATE;
  /**
   * The first four keys name the inputs service, package, template and src; MSG is the output
   * message key.
   */
  public static final String SVC_LTMPL_SERVICE      = "service";
  public static final String SVC_LTMPL_PACKAGE      = "package";
  public static final String SVC_LTMPL_TEMPLATE     = "template";
  public static final String SVC_LTMPL_SRC          = "src";
  /**
   * A value rather than a key: a markup comment followed by a newline, stored as template source;
   * the next line's MSG_VAL is likewise a message value.
   */
  public static final String SVC_LTMPL_SRC_VAL          = "<!-- new template -->\n";
  public static final String SVC_LTMPL_MSG          = "message";
  public static final String SVC_LTMPL_MSG_VAL      = "New template";

  /**
   * Service for saving a template; NS_SVC_SAVE_TEMPLATE evaluates to
   * "wm.server.services:saveTemplate", and its keys repeat the texts of the loadTemplate keys.
   */
  public static final String SVC_SAVE_TEMPLATE      = "saveTemplate";
  public static final String NS_SVC_SAVE_TEMPLATE   =  IFC_SERVICES + COLON+SVC_SAVE_TEMPLATE;
  public static final String SVC_STMPL_SERVICE      = "service";
  public static final String SVC_STMPL_PACKAGE      = "package";
  public static final String SVC_STMPL_TEMPLATE     = "template";
  public static final String SVC_STMPL_SRC          = "src";
  public static final String SVC_STMPL_MSG          = "message";
  /**
   * Extra key of saveTemplate, not present among the load keys.
   */
  public static final String SVC_STMPL_UNICODE      = "unicode";
  
  /**
   * Camel case with the upper-case "HTTP" inside, "allowedHTTPMethods".
   */
  public static final String SVC_ALLOWEDHTTPMETHODS = "allowedHTTPMethods";

/*
 * wm.server.codegen
 */
  public static final String IFC_CODEGEN = "wm.server.codegen";

  /**
   * Code-generation services under IFC_CODEGEN; NS_SVC_GET_GENTYPES evaluates to
   * "wm.server.codegen:getGenTypes".
   */
  public static final String SVC_GET_GENTYPES = "getGenTypes";
  public static final String NS_SVC_GET_GENTYPES =  IFC_CODEGEN + COLON+SVC_GET_GENTYPES;
  public static final String SVC_IS_JAVA_DEBUG_ENABLED = "isJavaDebugEnabled";
  /**
   * Evaluates to "wm.server.codegen:isJavaDebugEnabled".
   */
  public static final String NS_SVC_IS_JAVA_DEBUG_ENABLED =  IFC_CODEGEN + COLON+SVC_IS_JAVA_DEBUG_ENABLED;

  /**
   * Input key of getGenTypes.
   */
  public static final String GET_GENTYPES_RELOAD = "reload";

  /**
   * Output keys of getGenTypes: three lists of types (client, IM and webtap).
   */
  public static final String GET_GENTYPES_CLIENTTYPES = "clientTypes";

  public static final String GET_GENTYPES_IMTYPES  = "imTypes";

  public static final String GET_GENTYPES_WEBTAPTYPES  = "webtapTypes";

  /**
   * Type key and description key use underscores, "type_key" and "type_description".
   */
  public static final String GET_GENTYPES_TYPEKEY = "type_key";

  public static final String GET_GENTYPES_TYPEDESC = "type_description";

  /**
   * Camel-case key with the upper-case "IM" inside.
   */
  public static final String GET_GENTYPES_DEFAULTIMTYPE_DESC = "defaultIMTypeDesc";

  /**
   * Service for generating clients; NS_SVC_GEN_CLIENTS evaluates to
   * "wm.server.codegen:genClients".
   */
  public static final String SVC_GEN_CLIENTS = "genClients";

  public static final String NS_SVC_GEN_CLIENTS =  IFC_CODEGEN + COLON + SVC_GEN_CLIENTS;

  /**
   * Input keys of genClients: the services and the type of client.
   */
  public static final String GEN_CLIENTS_SVCS = "svcs";

  public static final String GEN_CLIENTS_TYPE = "type";

  /**
   * Output keys of genClients: results, files with a name and text each, and errors with an error,
   * a service and a message.
   */
  public static final String GEN_CLIENTS_RESULTS = "results";

  public static final String GEN_CLIENTS_FILES = "files";

  public static final String GEN_CLIENTS_FILENAME = "fileName";

  public static final String GEN_CLIENTS_FILETEXT = "fileText";

  public static final String GEN_CLIENTS_ERRORS = "errors";

  public static final String GEN_CLIENTS_ERROR = "error";

  public static final String GEN_CLIENTS_SVC = "svc";

  public static final String GEN_CLIENTS_MSG = "msg";

  /**
   * Key flag named after a lock; its text is "lockRequired".
   */
  public static final String GEN_LOCK_REQUIRED = "lockRequired";

  /**
   * The service name is "genIM" while the full-name constant NS_SVC_GEN_IMS ends in "S"; the value
   * is "wm.server.codegen:genIM".
   */
  public static final String SVC_GEN_IM = "genIM";

  public static final String NS_SVC_GEN_IMS =  IFC_CODEGEN + COLON+SVC_GEN_IM;

  /**
   * Input keys of genIM: service, package, signature, spec, type, class and method.
   */
  public static final String GEN_IM_SVC = "svc";

  public static final String GEN_IM_PKG = "pkg";

  public static final String GEN_IM_SIG = "sig";

  public static final String GEN_IM_SPEC = "spec";

  public static final String GEN_IM_TYPE = "type";

  public static final String GEN_IM_CLASS = "class";

  public static final String GEN_IM_METHOD = "method";

  /**
   * Output keys ok, msgs and log; the same three texts appear for putSource, buildClass, putClass,
   * putMethod and genWebTapIM.
   */
  public static final String GEN_IM_OK = "ok";

  public static final String GEN_IM_MSGS = "msgs";

  public static final String GEN_IM_LOG = "log";

  /**
   * Service name "genWebTapIM"; NS_SVC_GEN_WEBTAP evaluates to "wm.server.codegen:genWebTapIM".
   */
  public static final String SVC_GEN_WEBTAP = "genWebTapIM";

  public static final String NS_SVC_GEN_WEBTAP =  IFC_CODEGEN + COLON+SVC_GEN_WEBTAP;

  /**
   * Keys of genWebTapIM repeat the texts of the genIM keys, without the sig and spec keys.
   */
  public static final String GEN_WEBTAP_PKG = "pkg";

  public static final String GEN_WEBTAP_SVC = "svc";

  public static final String GEN_WEBTAP_TYPE = "type";

  public static final String GEN_WEBTAP_CLASS = "class";

  public static final String GEN_WEBTAP_METHOD = "method";

  public static final String GEN_WEBTAP_OK = "ok";

  public static final String GEN_WEBTAP_MSGS = "msgs";

  public static final String GEN_WEBTAP_LOG = "log";

  /*
   * wm.server.event
   */
  public static final String IFC_EVENT = "wm.server.event";

  /**
   * Services of IFC_EVENT ("wm.server.event"); for example "wm.server.event:addSubscriber".
   */
  public static final String SVC_ADD_SUBSCRIBER = "addSubscriber";

  /**
   * Capitalised key "Result", unlike the lower-case "result" keys elsewhere; lookups are case
   * sensitive.
   */
  public static final String GET_RESULT_KEY  = "Result";

  /**
   * Lower-case service name.
   */
  public static final String SVC_DELETE_SUBSCRIBER ="deleteSubscriber" ;

  public static final String SVC_GET_EVENT_TYPES = "getEventTypes";

  /**
   * This key contains a space, "Event Types", so it must be copied exactly and cannot be written
   * as an identifier.
   */
  public static final String KEY_EVENT_TYPES = "Event Types";

  public static final String SVC_GET_SUBSCRIBERS = "getSubscribers";

  /**
   * Upper camel case "EventType" and "Subscribers" below, unlike most other keys here.
   */
  public static final String KEY_EVENT_TYPE = "EventType";

  public static final String KEY_SUBSCRIBERS = "Subscribers";

  public static final String SVC_MODIFY_SUBSCRIBER = "modifySubscriber";

  /**
   * Save and reload pair for event settings.
   */
  public static final String SVC_SAVE_EVENT_SETTINGS =  "saveEventManagerSettings";

 public static final String SVC_RELOAD_EVENT_SETTINGS =  "reloadEventManagerSettings";

 /**
  * Holds a full name with a colon, "wm.server.event.http:waitForEvent", so splitting at COLON
  * yields interface "wm.server.event.http" and service "waitForEvent".
  */
 public static final String KEY_EVENT_HTTP_WAITFOREVENT = "wm.server.event.http:waitForEvent";

 /**
  * Unlike the line above this name has no colon, only dots, so splitting at COLON yields one part.
  */
 public static final String KEY_EVENT_WAITFOREVENT = "wm.server.event.waitForEvent";


 /**
  * Event names written in upper case with underscores, compared by exact text.
  */
 public static final String KEY_EVENT_EVENTNAME = "EVENT_NAME" ;

 public static final String KEY_EVENT_SHUTDOWNEVENT = "SHUTDOWN_EVENT" ;

 public static final String KEY_EVENT_STAT_EVENT = "STAT_EVENT";

 /**
  * Longest of the event names, "LISTENER_STATUS_EVENT"; its constant name adds "STAT".
  */
 public static final String KEY_EVENT_LISTENER_STAT_EVENT = "LISTENER_STATUS_EVENT";

 /**
  * Key for the time until shutdown, the plain word "time".
  */
 public static final String KEY_TIME_TILL_SHUTDOWN = "time";


  // wm.server.webtap and pub.webtap keys/services
  public static final String IFC_WEBTAP = "wm.server.webtap";

  /**
   * Second webtap interface, "pub.webtap"; getPage is composed with this one while the rule
   * services use IFC_WEBTAP.
   */
  public static final String IFC_WEBTAP2 = "pub.webtap";

  public static final String SVC_GETPAGE = "getPage";

  /**
   * Evaluates to "pub.webtap:getPage".
   */
  public static final String NS_SVC_GETPAGE   =  IFC_WEBTAP2 + COLON+ SVC_GETPAGE;

  /**
   * Input key of getPage, "reqUrl", the same text as RECORD_REQURL.
   */
  public static final String GETPAGE_REQURL = "reqUrl";

  public static final String SVC_GETRULES = "getRules";

  /**
   * Evaluates to "wm.server.webtap:getRules".
   */
  public static final String NS_SVC_GETRULES   =  IFC_WEBTAP + COLON+ SVC_GETRULES;

  /**
   * getRules and putRules share the keys "service" and "ruleset"; putRules adds "status".
   */
  public static final String GETRULES_SVC = "service";

  public static final String GETRULES_RULESET = "ruleset";

  public static final String SVC_PUTRULES = "putRules";

  /**
   * Evaluates to "wm.server.webtap:putRules".
   */
  public static final String NS_SVC_PUTRULES   =  IFC_WEBTAP + COLON+ SVC_PUTRULES;

  public static final String PUTRULES_SVC = "service";

  public static final String PUTRULES_RULESET = "ruleset";

  public static final String PUTRULES_STATUS = "status";

  public static final String SVC_RELOADRULES = "reloadRules";

  /**
   * Evaluates to "wm.server.webtap:reloadRules"; its keys are "service" and "status".
   */
  public static final String NS_SVC_RELOADRULES   =  IFC_WEBTAP + COLON+ SVC_RELOADRULES;

  public static final String RELOADRULES_SVC = "service";

  public static final String RELOADRULES_STATUS = "status";

/*
 * pub.date service name
 */
  public static final String IFC_DATE        =   "pub.date";


  /**
   * Date service names; the NS_ names are composed with IFC_DATE, for example
   * NS_SVC_DATETIMEFORMAT evaluates to "pub.date:dateTimeFormat".
   */
  public static final String SVC_CURRENTDATE          =  "currentDate";


  public static final String SVC_GETCURRENTDATESTRING =  "getCurrentDateString";
  /**
   * Evaluates to "pub.date:getCurrentDateString".
   */
  public static final String NS_SVC_GETCURRENTDATESTRING =   IFC_DATE + COLON+SVC_GETCURRENTDATESTRING;

  /**
   * Evaluates to "pub.date:currentDate".
   */
  public static final String NS_SVC_CURRENTDATE =  IFC_DATE + COLON+ SVC_CURRENTDATE;
  public static final String SVC_DATEBUILD              =  "dateBuild";
  /**
   * Evaluates to "pub.date:dateBuild".
   */
  public static final String NS_SVC_DATEBUILD           =  IFC_DATE + COLON+SVC_DATEBUILD;
  public static final String SVC_DATETIMEBUILD          =   "dateTimeBuild";
  /**
   * Evaluates to "pub.date:dateTimeBuild".
   */
  public static final String NS_SVC_DATETIMEBUILD       =  IFC_DATE + COLON+SVC_DATETIMEBUILD;
  public static final String SVC_DATETIMEFORMAT         =  "dateTimeFormat";
  public static final String NS_SVC_DATETIMEFORMAT      =  IFC_DATE + COLON+SVC_DATETIMEFORMAT;
/*
 * pub.string service name
 */
  public static final String IFC_STRING        =         "pub.string";

  /**
   * String services under IFC_STRING; each NS_ name joins "pub.string" and the service, for
   * example "pub.string:bytesToString".
   */
  public static final String SVC_BYTESTOSTRING         =  "bytesToString";
  public static final String NS_SVC_BYTESTOSTRING      =  IFC_STRING + COLON+SVC_BYTESTOSTRING;

  public static final String SVC_CONCAT                =  "concat";
  /**
   * Evaluates to "pub.string:concat".
   */
  public static final String NS_SVC_CONCAT             =  IFC_STRING + COLON+SVC_CONCAT;

  public static final String SVC_LOOKUPTABLE           =  "lookupTable";
  /**
   * Evaluates to "pub.string:lookupTable".
   */
  public static final String NS_SVC_LOOKUPTABLE        =  IFC_STRING + COLON+SVC_LOOKUPTABLE;

  public static final String SVC_MESSAGEFORMAT         =  "messageFormat";
  public static final String NS_SVC_MESSAGEFORMAT      =  IFC_STRING + COLON+SVC_MESSAGEFORMAT;

  public static final String SVC_NUMERICFORMAT         =  "numericFormat";
  public static final String NS_SVC_NUMERICFORMAT      =  IFC_STRING + COLON+SVC_NUMERICFORMAT;

  public static final String SVC_REPLACE               =  "replace";
  /**
   * Evaluates to "pub.string:replace".
   */
  public static final String NS_SVC_REPLACE            =  IFC_STRING + COLON+SVC_REPLACE;

  public static final String SVC_STRINGTOBYTES         =  "stringToBytes";
  public static final String NS_SVC_STRINGTOBYTES      =  IFC_STRING + COLON+SVC_STRINGTOBYTES;

  public static final String SVC_SUBSTRING             =  "substring";
  public static final String NS_SVC_SUBSTRING          =  IFC_STRING + COLON+SVC_SUBSTRING;

  public static final String SVC_TOKENIZE              =  "tokenize";
  /**
   * Evaluates to "pub.string:tokenize".
   */
  public static final String NS_SVC_TOKENIZE           =  IFC_STRING + COLON+SVC_TOKENIZE;

  public static final String SVC_TOLOWER               =  "toLower";
  public static final String NS_SVC_TOLOWER            =  IFC_STRING + COLON+SVC_TOLOWER;

  public static final String SVC_TOUPPER               =  "toUpper";
  public static final String NS_SVC_TOUPPER            =  IFC_STRING + COLON+SVC_TOUPPER;

  public static final String SVC_TRIM                  =  "trim";
  /**
   * Evaluates to "pub.string:trim".
   */
  public static final String NS_SVC_TRIM               =  IFC_STRING + COLON+SVC_TRIM;

/*
 * pub.list service name
 */
  public static final String IFC_LIST        =         "pub.list";

  /**
   * The constant name says record list but the service text is "appendToDocumentList";
   * NS_SVC_APPENDTORECORDLIST evaluates to "pub.list:appendToDocumentList".
   */
  public static final String SVC_APPENDTORECORDLIST    =        "appendToDocumentList";
  public static final String NS_SVC_APPENDTORECORDLIST =     IFC_LIST + COLON + SVC_APPENDTORECORDLIST;

  public static final String SVC_APPENDTOSTRINGLIST    =        "appendToStringList";
  /**
   * Evaluates to "pub.list:appendToStringList".
   */
  public static final String NS_SVC_APPENDTOSTRINGLIST =  IFC_LIST + COLON+SVC_APPENDTOSTRINGLIST;

/*
 * pub.math service name
 */
  public static final String IFC_MATH        =         "pub.math";

  /**
   * Math services under IFC_MATH; four for floats and four for ints.
   */
  public static final String SVC_ADDFLOATS             =  "addFloats";
  /**
   * Evaluates to "pub.math:addFloats".
   */
  public static final String NS_SVC_ADDFLOATS          =  IFC_MATH + COLON + SVC_ADDFLOATS;

  public static final String SVC_DIVIDEFLOATS          =  "divideFloats";
  public static final String NS_SVC_DIVIDEFLOATS       =  IFC_MATH + COLON + SVC_DIVIDEFLOATS;

  public static final String SVC_MULTIPLYFLOATS        =  "multiplyFloats";
  public static final String NS_SVC_MULTIPLYFLOATS     =  IFC_MATH + COLON + SVC_MULTIPLYFLOATS;

  public static final String SVC_SUBTRACTFLOATS        =  "subtractFloats";
  public static final String NS_SVC_SUBTRACTFLOATS     =  IFC_MATH + COLON + SVC_SUBTRACTFLOATS;

  public static final String SVC_ADDINTS               =  "addInts";
  public static final String NS_SVC_ADDINTS            =  IFC_MATH + COLON + SVC_ADDINTS;

  public static final String SVC_DIVIDEINTS            =  "divideInts";
  /**
   * Evaluates to "pub.math:divideInts".
   */
  public static final String NS_SVC_DIVIDEINTS         =  IFC_MATH + COLON + SVC_DIVIDEINTS;

  public static final String SVC_MULTIPLYINTS          =  "multiplyInts";
  public static final String NS_SVC_MULTIPLYINTS       =  IFC_MATH + COLON + SVC_MULTIPLYINTS;

  public static final String SVC_SUBTRACTINTS          =  "subtractInts";
  /**
   * Evaluates to "pub.math:subtractInts".
   */
  public static final String NS_SVC_SUBTRACTINTS       =  IFC_MATH + COLON + SVC_SUBTRACTINTS;


/*
 * wm.server.ns services
 */

  public static final String IFC_NS        =       "wm.server.ns";

  /**
   * Second namespace interface, "wm.server.nsimpl", a separate name from IFC_NS.
   */
  public static final String IFC_NSIMPL    =       "wm.server.nsimpl";

  /**
   * Node name key, the plain word "name".
   */
  public static final String KEY_NSNAME          =  "name";       

  public static final String KEY_ACL_NAME        =  "acl";

  /**
   * The three lock-mode values "full", "system" and "none".
   */
  public static final String KEY_FULL_LOCK_MODE  =  "full";

  public static final String KEY_SYS_LOCK_MODE   =  "system";

  public static final String KEY_NO_LOCK_MODE   =   "none";

  //result
  public static final String KEY_LOCKING_MODE =       "LOCKING_MODE";

  /**
   * Lock results use upper-case keys; the status values are "notLocked" and "locked".
   */
  public static final String KEY_LOCK_STATUS  =       "LOCK_STATUS";

  public static final String KEY_LOCK_STATUS_UNLOCK  = "notLocked";

  public static final String KEY_LOCK_STATUS_LOCK   = "locked";

  /**
   * Upper-case keys for the lock time, host and owner.
   */
  public static final String KEY_LOCK_STATUS_TIME   = "LOCK_TIME";

  public static final String KEY_LOCK_STATUS_HOST   = "HOST";

  public static final String KEY_LOCK_STATUS_OWNER   = "OWNER";

  /**
   * Upper-case keys for lock info, dependent locks, persistence entities and user locks.
   */
  public static final String KEY_LOCK_INFO        =   "LOCK_INFO";

  public static final String KEY_LOCK_DEPENDENT_LOCKS = "DEPENDENT_LOCKS";

  /**
   * The constant name speaks of server files while the key text is "PERSISTENCE_ENTITIES".
   */
  public static final String KEY_LOCK_SERVER_FILES    = "PERSISTENCE_ENTITIES";

  public static final String KEY_LOCK_USER_LOCKS      = "USER_LOCKS";

  public static final String KEY_LOCK_USER_LOCKED_NODES      = "USER_LOCKED_NODES";

  /**
   * Key for the nodes that were unlocked, "SUCCESSFUL_UNLOCKED_NODES".
   */
  public static final String KEY_UNLOCK_SUCCESSFUL_UNLOCKED_NODES  = "SUCCESSFUL_UNLOCKED_NODES";

  // Failed recursive lock info
  public static final String KEY_LOCK_NSNODE_NAME = "node_nsName";

  /**
   * Lower-case keys with underscores, "node_pkg" and "node_nsName"; the same two texts are used by
   * KEY_IS_WSD_PKG and KEY_IS_WSD_NSNAME.
   */
  public static final String KEY_LOCK_NODE_PKG = "node_pkg";

  /**
   * Short keys "pkg" and "ifc".
   */
  public static final String KEY_LOCK_PKG        = "pkg";

  public static final String KEY_LOCK_IFC        = "ifc";

  /**
   * Failed and locked nodes are each reported as a list key and a count key.
   */
  public static final String KEY_LOCK_FAILED_NODES = "FAILED_NODES";

  public static final String KEY_LOCK_FAILED_COUNT = "FAILED_COUNT";

  public static final String KEY_LOCK_LOCKED_NODES = "LOCKED_NODES";

  public static final String KEY_LOCK_LOCKED_COUNT = "LOCKED_COUNT";

  // Unlock List for multiple nodes
  public static final String KEY_UNLOCK_LIST      = "unlockList";

  /**
   * Key "message", one of many constants in this interface with that text.
   */
  public static final String KEY_UNLOCK_MULTIPLE_NODES_MSG   ="message" ;
  
  /**
   * Camel-case keys for an unlock over several nodes.
   */
  public static final String KEY_UNLOCK_SUCCESS_LIST   ="successfulUnlocks" ;

  public static final String KEY_UNLOCKLIST_FAILED_COUNT ="failedCount" ;
  
  // For getpluginInfo
  public static final String KEY_PLUGIN_INFO_TYPE_NAME = "type_name";

  /**
   * Plugin info keys use underscores ("type_name", "plugin_description" and the display keys).
   */
  public static final String KEY_PLUGIN_INFO_DESCRIPTION = "plugin_description";

  public static final String KEY_PLUGIN_DISPLAY = "plugin_display";

  public static final String KEY_PLUGIN_DISPLAY_NAME = "plugin_display_name";

  public static final String KEY_PLUGIN_DISPLAY_INFO = "plugin_display_info";

  // ns result list


  public static final String KEY_IS_SUCCESSFUL         = "isSuccessful";

  /**
   * Result keys of namespace operations: success flag, successful and failed nodes, errors,
   * warnings and a cascade flag.
   */
  public static final String KEY_SUCCESSFUL_NODES      = "successfulNodes";

  public static final String KEY_FAILED_NODES          = "failedNodes";

  public static final String KEY_ERRORS                = "errors";

  public static final String KEY_WARNINGS              = "warnings";

  public static final String KEY_IS_CASCADED           = "isCascaded";

  /**
   * Keys for the nodes and results lists.
   */
  public static final String KEY_NODES                 = "nodes";

  public static final String KEY_RESULTS               = "results";

  /**
   * Keys for new names after a rename; "allOldNewNamePair" ends in the singular.
   */
  public static final String KEY_NEW_NSNAMES           = "newNSNames";

  public static final String KEY_ALL_SUCCESSFUL_NEW_NAMES = "allNewSuccessfulNames";

  public static final String KEY_ALL_OLDNEW_NAMEPAIRS = "allOldNewNamePair";

  /**
   * Flag key for updating internal references.
   */
  public static final String KEY_UPDATE_INTERNAL_REFS = "updateInternalRefs";

  /**
   * Lower-case key "nsnames", unlike the camel case "newNSNames".
   */
  public static final String KEY_NSNAMES               = "nsnames";


  /**
   * The constant name speaks of folder errors while the key text is "aggregatedErrorForFolder".
   */
  public static final String KEY_FOLDER_ERRORS         = "aggregatedErrorForFolder";

  public static final String KEY_PACKAGE_NAME          = "packageName";

  /**
   * Old and new name keys, and the source and target names.
   */
  public static final String KEY_OLD_NSNAME            = "oldNSName";

  public static final String KEY_NEW_NSNAME            = "newNSName";

  public static final String KEY_SOURCE_NSNAME            = "sourceNSName";

  public static final String KEY_TARGET_NSNAME           = "targetNSName";

  public static final String KEY_TARGET_PACKAGE       = "targetPackage";

  /**
   * Flags for a recursive operation, updating references and checking dependants.
   */
  public static final String KEY_RECURSIVE             = "isRecursive";

  public static final String KEY_UPDATE_REFERENCES      = "updateReferences";

  public static final String KEY_CHECK_DEPENDANT      = "checkDependant";

  /**
   * Keys for redeploying a web service descriptor and naming its parent.
   */
  public static final String KEY_REDEPLOY_WSD      = "redeployWSD";

  public static final String KEY_PARENT_WSD           = "parentWSD";

  /**
   * Upper-case key "UNLOCK_REQUIRED", unlike the camel-case keys around it.
   */
  public static final String KEY_UNLOCK_REQUIRED	= "UNLOCK_REQUIRED";

  /**
   * Old and new package keys.
   */
  public static final String KEY_OLD_PACKAGE = "oldPackage";

  public static final String KEY_NEW_PACKAGE = "newPackage";

  /**
   * Services
   */
  public static final String SVC_GET_PLUGIN_INFO = "getPluginInfo";

  /**
   * Upper "L" inside "unLockMultipleNodes", as in SVC_UNLOCK_NODE; SVC_UNLOCK_NODES further down
   * uses "unlockNodes" with a lower-case "l".
   */
  public static final String SVC_UNLOCK_MULTIPLE_NODES  = "unLockMultipleNodes";

  /**
   * ACL info services: one node, several nodes, and setting.
   */
  public static final String SVC_GET_ACLINFO     = "getACLInfo";

  public static final String SVC_GET_ACLINFO_MULTIPLE     = "getACLInfoForMultipleNodes";

  public static final String SVC_SET_ACLINFO     = "setACLInfo";

  public static final String SVC_GET_SRC         = "getSource";

  /**
   * Evaluates to "wm.server.ns:getSource"; its keys are service, method and class.
   */
  public static final String NS_SVC_GET_SRC      =  IFC_NS + COLON+SVC_GET_SRC;

  public static final String GET_SRC_SVC         =           "service";

  public static final String GET_SRC_METHOD      = "method";

  public static final String GET_SRC_CLASS       = "class";

  /**
   * Lock services; only getLockingMode has an NS_ form, "wm.server.ns:getLockingMode".
   */
  public static final String SVC_GET_LOCK_MODE   = "getLockingMode";
  public static final String SVC_GET_PERSIST_ENTITIES = "getPersistenceEntities";
  public static final String SVC_GET_LOCKED_USER_NODES = "getLockedNodesForUser";
  public static final String SVC_GET_NODE_LOCK_STATUS = "getNodeLockStatus";

  public static final String NS_SVC_GET_LOCK_MODE   =  IFC_NS + COLON+SVC_GET_LOCK_MODE;
  /**
   * NS_SVC_GET_CLASS below evaluates to "wm.server.ns:getClass".
   */
  public static final String SVC_GET_CLASS  = "getClass";

  public static final String NS_SVC_GET_CLASS =  IFC_NS + COLON+SVC_GET_CLASS;
  public static final String GET_CLASS_SVC                = "service";
  public static final String GET_CLASS_INFO     = "info";
  /**
   * Lock service names: single-node forms "lockNode" and "unLockNode", multi-node forms
   * "lockNodes" and "unlockNodes".
   */
  public static final String SVC_LOCK_NODE      = "lockNode";
  public static final String SVC_UNLOCK_NODE      = "unLockNode";
  public static final String SVC_LOCK_NODES      = "lockNodes";
  public static final String SVC_UNLOCK_NODES      = "unlockNodes";
  public static final String SVC_GET_METHOD  = "getMethod";

  /**
   * Evaluates to "wm.server.ns:getMethod"; keys "service" and "info".
   */
  public static final String NS_SVC_GET_METHOD   =  IFC_NS + COLON+SVC_GET_METHOD;
  public static final String GET_METHOD_SVC      =           "service";
  public static final String GET_METHOD_INFO     = "info";
  public static final String SVC_PUT_SRC         = "putSource";
  /**
   * Evaluates to "wm.server.ns:putSource"; its keys are the service, method and class in, and ok,
   * msgs and log out.
   */
  public static final String NS_SVC_PUT_SRC   =  IFC_NS + COLON+SVC_PUT_SRC;
  public static final String PUT_SRC_SVC            = "service";
  public static final String PUT_SRC_METHOD         = "method";
  public static final String PUT_SRC_CLASS          = "class";
  public static final String PUT_SRC_OK             = "ok";
  public static final String PUT_SRC_MSGS           = "msgs";
  public static final String PUT_SRC_LOG            = "log";

  /**
   * Three update services: services, runtime properties and Java services.
   */
  public static final String SVC_UPDATE_SERVICES    = "updateServices";
  public static final String SVC_UPDATE_RUNTIME_PROPERTIES    = "updateRuntimeProperties";
  public static final String SVC_UPDATE_JAVA_SVC    = "updateJavaServices";

  public static final String SVC_BUILD_CLASS  = "buildClass";

  /**
   * Evaluates to "wm.server.ns:buildClass".
   */
  public static final String NS_SVC_BUILD_CLASS =  IFC_NS + COLON+SVC_BUILD_CLASS;
  public static final String BUILD_CLASS_SVC                = "service";
  public static final String BUILD_CLASS_OK     = "ok";
  public static final String BUILD_CLASS_MSGS      = "msgs";
  public static final String BUILD_CLASS_LOG       = "log";

  public static final String SVC_PUT_CLASS  = "putClass";

  /**
   * Evaluates to "wm.server.ns:putClass"; besides info and build it takes a "package" key.
   */
  public static final String NS_SVC_PUT_CLASS =  IFC_NS + COLON+SVC_PUT_CLASS;
  public static final String PUT_CLASS_SVC                = "service";
  public static final String PUT_CLASS_INFO     = "info";
  public static final String PUT_CLASS_BUILD      = "build";
  public static final String PUT_CLASS_PKG        = "package";
  public static final String PUT_CLASS_OK     = "ok";
  public static final String PUT_CLASS_MSGS      = "msgs";
  public static final String PUT_CLASS_LOG       = "log";

  public static final String SVC_PUT_METHOD  = "putMethod";

  /**
   * Evaluates to "wm.server.ns:putMethod".
   */
  public static final String NS_SVC_PUT_METHOD   =  IFC_NS + COLON+SVC_PUT_METHOD;
  public static final String PUT_METHOD_SVC                = "service";
  public static final String PUT_METHOD_INFO     = "info";
  public static final String PUT_METHOD_BUILD      = "build";
  public static final String PUT_METHOD_OK     = "ok";
  public static final String PUT_METHOD_MSGS      = "msgs";
  public static final String PUT_METHOD_LOG       = "log";
  
  /**
   * Move keys are "source", "target" and "targetpkg", with two flags for case-sensitive names and
   * for keeping the lock state.
   */
  public static final String SVC_MOVE_NODE       = "moveNode";

  public static final String MOVE_NODE_SOURCE       = "source";

  public static final String MOVE_NODE_TARGET       = "target";

  public static final String MOVE_NODE_TARGET_PKG       = "targetpkg";

  public static final String MOVE_CASE_SENSITIVE_NODE_NAME       = "caseSensitiveNodename";

  public static final String MOVE_PRESERVE_LOCK_STATE = "preserveLockState";

  /**
   * Copy keys repeat the texts of the move keys: "source", "target", "targetpkg".
   */
  public static final String SVC_COPY_NODE              = "copyNode";

  public static final String COPY_NODE_SOURCE       = "source";

  public static final String COPY_NODE_TARGET       = "target";

  public static final String COPY_NODE_TARGET_PKG   = "targetpkg";

  /**
   * Export of a node or package; both return their result under "zipdata" and name the package
   * with "pkgname".
   */
  public static final String SVC_EXPORT_NODE       = "exportNode";

  public static final String EXPORT_NODE_NAME       = "nodename";

  public static final String EXPORT_NODE_PACKAGE       = "pkgname";

  public static final String EXPORT_NODE_OUTPUT       = "zipdata";

  public static final String SVC_EXPORT_PACKAGE       = "exportPackage";

  public static final String EXPORT_PACKAGE_NAME       = "pkgname";

  public static final String EXPORT_PACKAGE_OUTPUT       = "zipdata";

  public static final String SVC_NODE_EXISTS = "nodeExists";

  /**
   * Evaluates to "wm.server.ns:nodeExists"; keys "service" and "status".
   */
  public static final String NS_SVC_NODE_EXISTS =   IFC_NS + COLON+SVC_NODE_EXISTS;

  public static final String NODE_EXISTS_SVC            = "service";

  public static final String NODE_EXISTS_STATUS  = "status";

  public static final String SVC_IS_NAME_VALID = "isNameValid";

  /**
   * Evaluates to "wm.server.ns:isNameValid"; it takes "nsName" and returns "ok", "errName" and
   * "reason".
   */
  public static final String NS_SVC_IS_NAME_VALID =   IFC_NS + COLON+SVC_IS_NAME_VALID;

  public static final String IS_NAME_VALID_NAME            = "nsName";

  public static final String IS_NAME_VALID_OK  = "ok";

  public static final String IS_NAME_VALID_ERR  = "errName";

  public static final String IS_NAME_VALID_REASON  = "reason";

  /**
   * Same text, "getPluginInfo", as SVC_GET_PLUGIN_INFO above, so either constant names the same
   * service.
   */
  public static final String SVC_PLUGIN_INFO  = "getPluginInfo";

/*
 * ---------------------Services in PUB namespace
 */
/*
 * pub.remote service name
 */
  public static final String IFC_PUB_UTIL        = "pub.util";
  /**
   * Interfaces under the "pub." prefix: util, remote and universal names.
   */
  public static final String IFC_PUB_REMOTE        = "pub.remote";
  
  public static final String IFC_PUB_UNIVERSALNAME        = "pub.universalName";
  
  /**
   * Holds "listAll", a single word without dots, unlike the dotted interface names beside it.
   */
  public static final String IFC_PUB_UNIVERSALNAMES        = "listAll";

  public static final String SVC_REMOTE_INVOKE             =  "invoke";
  /**
   * Evaluates to "pub.remote:invoke".
   */
  public static final String NS_SVC_REMOTE_INVOKE          =   IFC_PUB_REMOTE + COLON+SVC_REMOTE_INVOKE;
/*
 * URL record keys
 */
  public static final String RECORD_URLS                   =  "urls";
  /**
   * URL record keys: request, get and response urls, each single or as a list, plus method and
   * default map.
   */
  public static final String RECORD_REQURL                 =  "reqUrl";
  public static final String RECORD_REQURLLIST             =  "reqUrlList";
  public static final String RECORD_GETURL                 =  "getUrl";
  public static final String RECORD_GETURLLIST             =  "getUrlList";
  public static final String RECORD_RSPURL                 =  "rspUrl";
  /**
   * Same text, "url", as _URL and other url keys.
   */
  public static final String RECORD_URL                 =  "url";
  public static final String RECORD_METHOD                 =  "method";
  public static final String RECORD_DEFAULTMAPJS           =  "defaultMapJS";
  public static final String RECORD_DEFAULTMAPJSLIST       =   "defaultMapJSList";

/*
 * wm.dev.util services
 */
  public static final String IFC_SUPPORT       =          "wm.dev.util";

  /**
   * Utility services under IFC_SUPPORT ("wm.dev.util").
   */
  public static final String SVC_GET_SERVER_VERSION     = "getServerVersion";
  public static final String SVC_GET_ATTRIBUTES         = "getSystemAttributes";
  public static final String GET_ATTRIBUTES_SYSATTR     = "sysattr";
  public static final String SVC_LOAD_API               = "loadAPI";
  /**
   * Keys for package, service path and documentation URL.
   */
  public static final String GET_PACKAGE_NAME           = "package";
  public static final String GET_SERVICE_PATH           = "servicePath";
  public static final String GET_DOC_URL             =  "docURL";


/*
 * wm.server.query
 */
  public static final String IFC_QUERY       = "wm.server.query";

  /**
   * Query services; "getSystemAttributes" has the same text as SVC_GET_ATTRIBUTES under
   * wm.dev.util, so the interface name tells them apart.
   */
  public static final String SVC_QUERY_GET_ATTRIBUTES        = "getSystemAttributes";
  public static final String SVC_QUERY_GET_FEATURES          = "getFeatures";
  public static final String KEY_QUERY_FEATURES              = "features";
  public static final String KEY_QUERY_SERVER_VERSION        = "version";
  /**
   * Password-change service and its keys for user name, old and new password, messages and status;
   * the status is read against the CHANGE_PASSWORD codes below.
   */
  public static final String SVC_CHANGE_PASSWORD                = "changePassword";
  public static final String GET_CHANGE_PASSWORD_USERNAME       = "username";
  public static final String GET_CHANGE_PASSWORD_OLDPWD         = "oldPassword";
  public static final String GET_CHANGE_PASSWORD_NEWPWD         = "newPassword";
  public static final String GET_CHANGE_PASSWORD_MSG            = "changePasswordMsg";
  public static final String GET_CHANGE_PASSWORD_LOCAL_MSG      = "localPasswordMsg";
  public static final String GET_CHANGE_PASSWORD_STATUS         = "changePasswordStatus";
  /**
   * Service and key for disabling password changes.
   */
  public static final String SVC_DISABLE_PASSWORD_CHANGE        = "disablePasswordChange";
  public static final String GET_DISABLE_MSG                    = "disableMsg";

  /**
   * Status codes: -1 no change, 0 changed, then quality codes; QUALITY_1 to QUALITY_6 equal 1 to
   * 6, 7 and 8 are bad old password and not supported, and QUALITY_7 to QUALITY_10 resume at 9 to
   * 12, so QUALITY_n is n for n up to 6 and n + 2 after that.
   */
  public final static int CHANGE_PASSWORD_NOCHANGE = -1;
  public final static int CHANGE_PASSWORD_CHANGED = 0;
  public final static int CHANGE_PASSWORD_QUALITY_1 = 1;
  public final static int CHANGE_PASSWORD_QUALITY_2 = 2;
  public final static int CHANGE_PASSWORD_QUALITY_3 = 3;
  public final static int CHANGE_PASSWORD_QUALITY_4 = 4;
  public final static int CHANGE_PASSWORD_QUALITY_5 = 5;
  public final static int CHANGE_PASSWORD_QUALITY_6 = 6;
  /**
   * Sits between QUALITY_6 (6) and QUALITY_7 (9), so a range test such as 1 to 12 also catches
   * this code and NOT_SUPPORTED (8).
   */
  public final static int CHANGE_PASSWORD_BAD_OLD_PWD = 7;
  public final static int CHANGE_PASSWORD_NOT_SUPPORTED = 8;
  /**
   * QUALITY_7 is 9, not 7; for example QUALITY_10 is 10 + 2 = 12.
   */
  public final static int CHANGE_PASSWORD_QUALITY_7 = 9;
  public final static int CHANGE_PASSWORD_QUALITY_8 = 10;
  public final static int CHANGE_PASSWORD_QUALITY_9 = 11;
  public final static int CHANGE_PASSWORD_QUALITY_10 = 12;


/*
 * wm.server.caches services
 */
 public static final String IFC_CACHE       =         "wm.server.cache";

 /**
  * Service "resetCache" under IFC_CACHE ("wm.server.cache"); its key is "serviceName".
  */
 public static final String SVC_RESET_CACHE           =  "resetCache";

 public static final String RESET_CACHE_SVCATTR     = "serviceName";


/*
* pub.web, pub.xml and wm.server.web
*/
  public static final String IFC_WEB       =         "pub.web";

  /**
   * Document and XML interfaces "pub.web" and "pub.xml"; the XML services below are composed with
   * one or the other.
   */
  public static final String IFC_XML       =         "pub.xml";

  /**
   * Keys "node" and "nodes".
   */
  public static final String SERVER_WEB_NODE     = "node";
  public static final String SERVER_WEB_NODES    = "nodes";

  /**
   * Key surrounded by double dollar signs, "$$xml$$".
   */
  public static final String SERVER_WEB_XMLDATA = "$$xml$$";

  /**
   * Query language names in upper case; QUERY_LANGUAGE_TYPE_XQL and QUERY_LANGUAGE_TYPE_WQL
   * further down hold the same texts.
   */
  public static final String QUERY_LANG_XQL = "XQL";
  public static final String QUERY_LANG_WQL  = "WQL";

  public static final String SVC_QUERY_XMLNODE =      "queryXMLNode";
  /**
   * Evaluates to "pub.xml:queryXMLNode".
   */
  public static final String NS_SVC_QUERY_XMLNODE =   IFC_XML + COLON+SVC_QUERY_XMLNODE;

  public static final String SVC_BIND =      "queryDocument";
  /**
   * The constant name says bind but the service text is "queryDocument", giving
   * "pub.web:queryDocument".
   */
  public static final String NS_SVC_BIND =   IFC_WEB + COLON+SVC_BIND;

  /**
   * Keys of queryDocument: node, namespace declarations, fields, and for each field a query type,
   * query, result type, name and null handling.
   */
  public static final String BIND_DEFAULT_NODE = "node";

  public static final String BIND_NSDECLS         = "nsDecls";

  public static final String BIND_FIELDS          = "fields";

  public static final String BIND_QUERYTYPE       = "queryType";
  public static final String BIND_QUERY           = "query";

  public static final String BIND_FIELDTYPE       = "resultType";

  public static final String BIND_FIELDNAME       = "name";

  public static final String BIND_NULLOK       = "nullok";

  /**
   * The "onnull" key takes one of the three texts below; the BIND_ONNULL_INT_ codes map them to
   * numbers: succeed 1, fail -1, continue 0.
   */
  public static final String BIND_ONNULL       = "onnull";

  public static final String BIND_ONNULL_SUCCEED       = "succeed";
  public static final String BIND_ONNULL_FAIL       = "fail";
  public static final String BIND_ONNULL_CONTINUE       = "continue";

  /**
   * The sign carries the outcome: positive for succeed, negative for fail and zero for continue,
   * so "succeed" maps to 1 and "continue" to 0.
   */
  public static final int BIND_ONNULL_INT_SUCCEED       = 1;
  public static final int BIND_ONNULL_INT_FAIL       = -1;
  public static final int BIND_ONNULL_INT_CONTINUE       = 0;

  /**
   * Prefix and URI keys of a namespace declaration.
   */
  public static final String BIND_PREFIX           = "prefix";
  public static final String BIND_URI              = "uri";

  /**
   * Output key "boundNode", the same text as RULEBIND_BOUNDNODE.
   */
  public static final String BIND_RECORD           = "boundNode";

  public static final String SVC_CREATE_REGIONS =      "createRegions";
  /**
   * Evaluates to "pub.web:createRegions".
   */
  public static final String NS_SVC_CREATE_REGIONS =   IFC_WEB + COLON+SVC_CREATE_REGIONS;

  /**
   * Keys of createRegions repeat the bind texts for node, namespaces, null handling, prefix and
   * URI.
   */
  public static final String CREATE_REGIONS_NODE = "node";

  public static final String CREATE_REGIONS_NSDECLS         = "nsDecls";

  public static final String CREATE_REGIONS_FIELD_NULLOK = "nullok";

  public static final String CREATE_REGIONS_FIELD_ONNULL = "onnull";

  public static final String CREATE_REGIONS_PREFIX           = "prefix";
  public static final String CREATE_REGIONS_URI              = "uri";

  /**
   * Each region is described by start, end, name, query, query type, include and structure keys.
   */
  public static final String CREATE_REGIONS_REGIONS           = "regions";
  public static final String CREATE_REGIONS_START           = "start";
  public static final String CREATE_REGIONS_END           = "end";
  public static final String CREATE_REGIONS_NAME           = "name";
  public static final String CREATE_REGIONS_QUERY           = "query";
  public static final String CREATE_REGIONS_QUERYTYPE       = "queryType";
  public static final String CREATE_REGIONS_INCLUDE           = "include";
  public static final String CREATE_REGIONS_STRUCTURE           = "structured";

  public static final String SVC_LOAD_XMLNODE =      "loadXMLNode";
  /**
   * Evaluates to "pub.xml:loadXMLNode".
   */
  public static final String NS_SVC_LOAD_XMLNODE =   IFC_XML + COLON+SVC_LOAD_XMLNODE;

  /**
   * Keys of loadXMLNode: url, encoding and the "method" key, which takes "get" or "post".
   */
  public static final String LOAD_XMLNODE_URL =      "url";

  public static final String LOAD_XMLNODE_ENCODING =      "encoding";

  public static final String LOAD_XMLNODE_MODE =      "method";

  /**
   * Flags for DTD expansion, general entities, the XML check and validation.
   */
  public static final String LOAD_XMLNODE_EXPANDDTD =      "expandDTD";

  /**
   * Belongs to loadXMLNode's keys although its name starts with LOAD_DOCUMENT.
   */
  public static final String LOAD_DOCUMENT_EXPAND_GENERAL_ENTITIES = "expandGeneralEntities";

  public static final String LOAD_XMLNODE_ISXML =      "isXML";

  public static final String LOAD_XMLNODE_VALIDATEXML =      "validateXML";

  public static final String LOAD_XMLNODE_NODE =      "node";

  /**
   * Values for the method key: "get" and "post" in lower case.
   */
  public static final String LOAD_XMLNODE_GET =      "get";

  public static final String LOAD_XMLNODE_POST =      "post";

  /**
   * Capitalised value "AutoDetect"; "failOnHTTPError" below is a key.
   */
  public static final String LOAD_XMLNODE_AUTODETECT =      "AutoDetect";
  public static final String LOAD_XMLNODE_EXCEPTION =      "failOnHTTPError";

  public static final String SVC_LOAD_ENHANCED_XMLNODE =      "loadEnhancedXMLNode";
  /**
   * Evaluates to "pub.xml:loadEnhancedXMLNode".
   */
  public static final String NS_SVC_LOAD_ENHANCED_XMLNODE =   IFC_XML + COLON+SVC_LOAD_ENHANCED_XMLNODE;

  /**
   * Key for partition size and the key that holds the input processing flags below.
   */
  public static final String LOAD_ENHANCED_XMLNODE_PARTITIONSIZE =   "partitionSize";

  public static final String LOAD_ENHANCED_XMLNODE_INPUTPROCESSING =   "inputProcessing";

  /**
   * Input processing flags: namespace aware, validating, coalescing, replacing entity references,
   * external entities and DTD support.
   */
  public static final String LOAD_ENHANCED_XMLNODE_INPUTPROCESSING_ISNAMESPACEAWARE =  "isNamespaceAware";

  public static final String LOAD_ENHANCED_XMLNODE_INPUTPROCESSING_ISVALIDATING =  "isValidating";

  public static final String LOAD_ENHANCED_XMLNODE_INPUTPROCESSING_ISCOALESCING =  "isCoalescing";

  public static final String LOAD_ENHANCED_XMLNODE_INPUTPROCESSING_ISREPLACINGENTITYREFERENCES = "isReplacingEntityReferences";

  public static final String LOAD_ENHANCED_XMLNODE_INPUTPROCESSING_ISSUPPORTINGEXTERNALENTITIES = "isSupportingExternalEntities";

  public static final String LOAD_ENHANCED_XMLNODE_INPUTPROCESSING_SUPPORTDTD =  "supportDTD";

/***************************************************************
 * 
 *    pub.web:loadDocument
 */
  public static final String SVC_LOAD_DOCUMENT =      "loadDocument";
  /**
   * Evaluates to "pub.web:loadDocument"; its keys repeat the texts of the LOAD_XMLNODE_ keys.
   */
  public static final String NS_SVC_LOAD_DOCUMENT =   IFC_WEB + COLON+SVC_LOAD_DOCUMENT;

  /**
   * Same text, "url", as LOAD_XMLNODE_URL; the pairs url, encoding and method match the XML-node
   * versions one for one.
   */
  public static final String LOAD_DOCUMENT_URL =      "url";

  public static final String LOAD_DOCUMENT_ENCODING =      "encoding";

  public static final String LOAD_DOCUMENT_MODE =      "method";

  public static final String LOAD_DOCUMENT_EXPANDDTD =      "expandDTD";

  public static final String LOAD_DOCUMENT_ISXML =      "isXML";

  public static final String LOAD_DOCUMENT_VALIDATEXML =      "validateXML";

  public static final String LOAD_DOCUMENT_NODE =      "node";

  public static final String LOAD_DOCUMENT_GET =      "get";

  public static final String LOAD_DOCUMENT_POST =      "post";

  /**
   * The value "AutoDetect" and key "failOnHTTPError" as in the XML-node group.
   */
  public static final String LOAD_DOCUMENT_AUTODETECT =      "AutoDetect";
  public static final String LOAD_DOCUMENT_EXCEPTION =      "failOnHTTPError";



  /**
   * Service "getXMLNodeType"; its input is "rootNode" and its outputs are system ID, public ID,
   * root namespace, local name and prefix.
   */
  public static final String SVC_GET_XMLNODE_TYPE =      "getXMLNodeType";

  public static final String ROOTNODE =      "rootNode";

  public static final String GET_XMLNODE_TYPE_SYSTEMID =      "systemID";

  public static final String GET_XMLNODE_TYPE_PUBLICID =      "publicID";

  public static final String GET_XMLNODE_TYPE_ROOTURI =      "rootNamespace";

  public static final String GET_XMLNODE_TYPE_ROOTNAME =      "rootLocalName";

  /**
   * Keeps the spelling PRIFIX; the key text is "rootNSPrefix".
   */
  public static final String GET_XMLNODE_TYPE_PRIFIX =      "rootNSPrefix";

  //pub.web:getDocumentType keys
  public static final String  SVC_GETDOCUMENTTYPE =      "getDocumentType";
  /**
   * Keys of getDocumentType repeat the getXMLNodeType texts; its input key is "document" and
   * SVC_GET_XMLNODE_TYPE_PARAM1 holds "rootNode".
   */
  public static final String GETDOCUMENTTYPE_DOCUMENT =      "document";

  public static final String SVC_GET_XMLNODE_TYPE_PARAM1 =      "rootNode";

  public static final String GETDOCUMENTTYPE_SYSTEMID =      "systemID";

  public static final String GETDOCUMENTTYPE_PUBLICID =      "publicID";

  public static final String GETDOCUMENTTYPE_ROOTURI =      "rootNamespace";

  public static final String GETDOCUMENTTYPE_ROOTNAME =      "rootLocalName";

  /**
   * Keeps the spelling PRIFIX; same text as GET_XMLNODE_TYPE_PRIFIX.
   */
  public static final String GETDOCUMENTTYPE_PRIFIX =      "rootNSPrefix";
  //end of pub.web:getDocumentType

  public static final String SVC_XMLSTRING_TO_XMLNODE =      "xmlStringToXMLNode";
  /**
   * Evaluates to "pub.xml:xmlStringToXMLNode"; keys xmldata, encoding and node.
   */
  public static final String NS_SVC_XMLSTRING_TO_XMLNODE =   IFC_XML + COLON+SVC_XMLSTRING_TO_XMLNODE;

  public static final String XMLSTRING_TO_XMLNODE_XMLDATA =      "xmldata";

  public static final String XMLSTRING_TO_XMLNODE_ENCODING =      "encoding";

  public static final String XMLSTRING_TO_XMLNODE_NODE =      "node";

  public static final String SVC_PARSEXMLSTRING =      "stringToDocument";
  /**
   * The constant name says parse but the service text is "stringToDocument", giving
   * "pub.web:stringToDocument".
   */
  public static final String NS_SVC_PARSEXMLSTRING =   IFC_WEB + COLON+SVC_PARSEXMLSTRING;


  /**
   * Keys repeat the xmlStringToXMLNode texts.
   */
  public static final String PARSEXMLSTRING_XMLDATA =      "xmldata";

  public static final String PARSEXMLSTRING_ENCODING =      "encoding";

  public static final String PARSEXMLSTRING_NODE =      "node";

  public static final String  SVC_XMLNODE_TO_DOCUMENT =      "xmlNodeToDocument";
  /**
   * Evaluates to "pub.xml:xmlNodeToDocument".
   */
  public static final String NS_SVC_XMLNODE_TO_DOCUMENT =   IFC_XML + COLON+SVC_XMLNODE_TO_DOCUMENT;

  /**
   * Keys for document name, document type name, doc type, string table and document array.
   */
  public static final String DOCUMENT_NAME = "documentName";

  public static final String DOCUMENT_TYPE_NAME =  "documentTypeName" ;

  public static final String PARAM_DOC_TYPE =      "docType" ;

  public static final String PARAM_STRING_TABLE =      "stringTable" ;

  public static final String PARAM_DOCUMENT_ARRAY =    "documentArray";

  public static final String  SRV_RULEBIND =   "documentToRecord";
  /**
   * The constant says rule bind but the service text is "documentToRecord", giving
   * "pub.web:documentToRecord".
   */
  public static final String NS_SVC_RULEBIND =   IFC_WEB + COLON+SRV_RULEBIND;

  /**
   * Keys of documentToRecord: bound node, node, arrays, tables, documents and records.
   */
  public static final String RULEBIND_BOUNDNODE =  "boundNode";

  public static final String RULEBIND_NODE = "node";

  public static final String RULEBIND_ARRAYS = "arrays";

  public static final String RULEBIND_TABLES = "tables";

  public static final String RULEBIND_DOCUMENTS = "documents";

  /**
   * Flags for undeclared namespaces and namespace positions.
   */
  public static final String PRESERVE_UNDECLARED_NS = "preserveUndeclaredNS";

  public static final String PRESERVE_NS_POSITIONS = "preserveNSPositions";

  public static final String RULEBIND_RECORDS = "records";

  /**
   * The attribute prefix key is "attrPrefix", the same text as the DOCUMENT_TO_XMLSTRING_ and
   * RECORDTODOCUMENT_ prefix keys.
   */
  public static final String RULEBIND_PREFIX = "attrPrefix";

  public static final String RULEBIND_NSDECLS = "nsDecls";

  /**
   * Key "makeArrays", the same text as SRV_MAKEARRAYS two blocks down.
   */
  public static final String RULEBIND_ARRAYBYDEFAULT = "makeArrays";

  public static final String RULEBIND_RECORDNAME = "recordName";

  /**
   * Flags for collecting, mixed model and treating xsi:nil as null.
   */
  public static final String RULEBIND_COLLECT = "collect";
  public static final String RULEBIND_MIXEDMODEL = "mixedModel";
  public static final String RULEBIND_TREAT_XSINIL_AS_NULL = "treatXsiNilAsNull";

  public static final String RULEBIND_DOCUMENT = "document";

  /**
   * Service "makeArrays" with keys "node" and "arrays".
   */
  public static final String SRV_MAKEARRAYS      =  "makeArrays";

  public static final String MAKEARRAYS_NODE      =  "node";

  public static final String MAKEARRAYS_ARRAYS      =  "arrays";

  public static final String  SVC_DOCUMENT_TO_XMLSTRING =      "documentToXMLString";
  /**
   * Evaluates to "pub.xml:documentToXMLString".
   */
  public static final String NS_SVC_DOCUMENT_TO_XMLSTRING =   IFC_XML + COLON+SVC_DOCUMENT_TO_XMLSTRING;

  /**
   * Input keys of documentToXMLString; the output key is "xmldata".
   */
  public static final String DOCUMENT_TO_XMLSTRING_BOUNDNODE =  "boundNode";

  public static final String DOCUMENT_TO_XMLSTRING_PREFIX = "attrPrefix";

  public static final String DOCUMENT_TO_XMLSTRING_ADDHEADER = "addHeader";

  public static final String DOCUMENT_TO_XMLSTRING_ENCODE = "encode";

  /**
   * Flags for strict element encoding and keeping references.
   */
  public static final String DOCUMENT_TO_XMLSTRING_STRICT_ENCODE_ELEMENTS = "strictEncodeElements";

  public static final String DOCUMENT_TO_XMLSTRING_PRESERVE_REFS = "preserveRefs";

  public static final String DOCUMENT_TO_XMLSTRING_RECORDNAME = "recordName";

  public static final String DOCUMENT_TO_XMLSTRING_DOCTYPE_NAME = "documentTypeName";

  /**
   * Flags for required tags, nil tags and legal XML.
   */
  public static final String DOCUMENT_TO_XMLSTRING_GENERATE_REQUIRED_TAGS = "generateRequiredTags";

  public static final String DOCUMENT_TO_XMLSTRING_GENERATE_NIL_TAGS = "generateNilTags";

  public static final String DOCUMENT_TO_XMLSTRING_ENFORCE_LEGAL_XML = "enforceLegalXML";

  /**
   * The constant name speaks of document type but the key is "dtdHeaderInfo".
   */
  public static final String DOCUMENT_TO_XMLSTRING_DOCUMENTTYPE = "dtdHeaderInfo";
  
  /**
   * Key for a buffer size, "bufferSize".
   */
  public static final String DOCUMENT_TO_XMLSTRING_BUFFER_SIZE = "bufferSize";

  public static final String DOCUMENT_TO_XMLSTRING_XMLDATA = "xmldata";

  public static final String SRV_RECORDTODOCUMENT =   "recordToDocument";
  /**
   * Evaluates to "pub.web:recordToDocument"; its keys repeat the documentToXMLString texts.
   */
  public static final String NS_SVC_RECORDTODOCUMENT =   IFC_WEB + COLON+SRV_RECORDTODOCUMENT;

  public static final String RECORDTODOCUMENT_BOUNDNODE =  "boundNode";

  public static final String RECORDTODOCUMENT_PREFIX = "attrPrefix";

  public static final String RECORDTODOCUMENT_ADDHEADER = "addHeader";

  public static final String RECORDTODOCUMENT_ENCODE = "encode";

  public static final String RECORDTODOCUMENT_RECORDNAME = "recordName";

  public static final String RECORDTODOCUMENT_GENERATE_REQUIRED_TAGS = "generateRequiredTags";

  public static final String RECORDTODOCUMENT_GENERATE_NIL_TAGS = "generateNilTags";

  public static final String RECORDTODOCUMENT_ENFORCE_LEGAL_XML = "enforceLegalXML";

  /**
   * Two flags that carry no prefix but sit with the recordToDocument keys.
   */
  public static final String USE_NAMESPACES_OF_DOCUMENTTYPE = "useNamespacesOfDocumentType";

  public static final String ENCODE_QNAME = "encodeQName";

  public static final String RECORDTODOCUMENT_DOCUMENTTYPE = "dtdHeaderInfo";
  
  public static final String RECORDTODOCUMENT_BUFFER_SIZE = "bufferSize";

  public static final String RECORDTODOCUMENT_XMLDATA = "xmldata";

/*
 * pub.client services
 */
  public static final String IFC_PUB_CLIENT = "pub.client";

  /**
   * The HTTP client service is named "http"; NS_SVC_HTTPACTION evaluates to "pub.client:http".
   */
  public static final String SRV_HTTPACTION = "http";
  public static final String NS_SVC_HTTPACTION = IFC_PUB_CLIENT + COLON + SRV_HTTPACTION;

  /**
   * Input keys of the HTTP client: url, method, load-as and timeout.
   */
  public static final String HTTPACTION_URL = "url";
  public static final String HTTPACTION_MODE = "method";
  public static final String HTTPACTION_LOADAS = "loadAs";
  public static final String HTTPACTION_TIMEOUT = "timeout";
  /**
   * Keys for a new session, a proxy alias, retries and redirects.
   */
  public static final String HTTP_NEWSESSION = "newSession";
  public static final String HTTPACTION_PROXY_ALIAS = "proxyAlias";
  public static final String HTTPACTION_MAX_RETRIES = "maxRetries";
  public static final String HTTPACTION_FOLLOW_REDIRECT = "followRedirect";

  // SMTP server property names
  public static final String WATT_SERVER_SMTP_PASSWORD = "watt.server.smtp.password";
  /**
   * Server property names, dotted lower-case texts; the SMTP server and port keys use "smtpServer"
   * and "smtpServerPort" instead of the "smtp." form.
   */
  public static final String WATT_SERVER_SMTP_USERNAME = "watt.server.smtp.userName";
  public static final String WATT_SERVER_SMTP_AUTH_TYPE = "watt.server.smtp.authentication.type";
  /**
   * The OAuth property names all share the prefix "watt.server.smtp.oauth.".
   */
  public static final String WATT_SERVER_SMTP_OAUTH_AUTH_URL = "watt.server.smtp.oauth.authURL";
  public static final String WATT_SERVER_SMTP_OAUTH_CLIENT_ID = "watt.server.smtp.oauth.clientID";
  public static final String WATT_SERVER_SMTP_OAUTH_CLIENT_SECRET = "watt.server.smtp.oauth.clientSecret";
  public static final String WATT_SERVER_SMTP_OAUTH_AUTHORIZATION_CODE = "watt.server.smtp.oauth.authorizationCode";
  public static final String WATT_SERVER_SMTP_OAUTH_SCOPE = "watt.server.smtp.oauth.scope";
  public static final String WATT_SERVER_SMTP_OAUTH_REDIRECT_URL = "watt.server.smtp.oauth.redirectURL";
  public static final String WATT_SERVER_SMTP_OAUTH_ACCESS_TOKEN_URL = "watt.server.smtp.oauth.accessTokenURL";
  public static final String WATT_SERVER_SMTP_OAUTH_REFRESH_TOKEN_INTERVAL = "watt.server.smtp.oauth.token.refreshInterval";
  public static final String WATT_SERVER_SMTP_OAUTH_ACCESS_TOKEN_EXPIRY = "watt.server.smtp.oauth.accessToken.expiryTime";
  public static final String WATT_SERVER_SMTP_SERVER = "watt.server.smtpServer";
  public static final String WATT_SERVER_SMTP_SERVERPORT = "watt.server.smtpServerPort";
  public static final String WATT_SERVER_SMTP_TRANSPORTSECURITY = "watt.server.smtpTransportSecurity";
  public static final String WATT_SERVER_SMTP_TRUSTSTOREALIAS = "watt.server.smtpTrustStoreAlias";
  /**
   * Property names for error and service mail addresses, and the mail charset.
   */
  public static final String WATT_SERVER_SMTP_ERROR_EMAIL = "watt.server.errorMail";
  public static final String WATT_SERVER_SMTP_SERVICE_EMAIL = "watt.server.serviceMail";
  public static final String WATT_SERVER_SMTP_CHARSET = "watt.server.email.charset";

  /**
   * Keys for disabled and enabled protocols, credentials, keep-alive and the connect timeout.
   */
  public static final String JSSE_DISABLED_PROTOCOLS = "jsseDisabledProtocols";
  public static final String JSSE_ENABLED_PROTOCOLS = "jsseEnabledProtocols";
  public static final String CLIENT_SECURITY_CREDENTIALS = "clientSecurityCredentials";
  public static final String HTTP_MAX_KEEPALIVE_CONNS = "maxKeepAliveConnections";
  public static final String HTTP_KEEPALIVE_TIMEOUT = "keepAliveTimeout";
  public static final String HTTPACTION_CONNECT_TIMEOUT = "connectTimeout";

  // HTTP methods
  public static final String HTTPACTION_GET = "get";
  /**
   * HTTP method values in lower case; comparing them with upper-case method names by equals gives
   * false.
   */
  public static final String HTTPACTION_HEAD = "head";
  public static final String HTTPACTION_POST = "post";
  public static final String HTTPACTION_PUT = "put";
  public static final String HTTPACTION_DELETE = "delete";
  public static final String HTTPACTION_OPTIONS = "options";
  public static final String HTTPACTION_TRACE = "trace";

  // HTTP authentication keys
  public static final String HTTPACTION_AUTH = "auth";
  /**
   * Keys of the authentication record: transport and message, host, port and type.
   */
  public static final String HTTPACTION_AUTH_TRANSPORT = "transport";
  public static final String HTTPACTION_AUTH_MESSAGE = "message";
  public static final String HTTPACTION_HOST = "host";
  public static final String HTTPACTION_PORT = "port";
  public static final String HTTPACTION_CONNECT = "connect";
  public static final String HTTPACTION_TYPE = "type";
  /**
   * Values for the authentication type; "NTLM" is upper case, the others lower case.
   */
  public static final String HTTPACTION_BASIC = "basic";
  public static final String HTTPACTION_BEARER = "bearer";
  public static final String HTTPACTION_DIGEST = "digest";
  public static final String HTTPACTION_NTLM = "NTLM";
  public static final String HTTPACTION_NEGOTIATE = "negotiate";
  /**
   * User, password and token keys.
   */
  public static final String HTTPACTION_USER = "user";
  public static final String HTTPACTION_PASS = "pass";
  public static final String HTTPACTION_TOKEN = "token";
  /**
   * Keys for delegation, Kerberos and the delegated GSS credential.
   */
  public static final String HTTPACTION_DELEGATION = "delegation";
  public static final String HTTPACTION_KERBEROS = "kerberos";
  public static final String HTTPACTION_DELEGATEDGSSCREDENTIAL = "delegatedGSSCredential";

  // HTTP request and response keys
  public static final String HTTPACTION_ARGS = "args";
  /**
   * Request keys: args, data, string, bytes and headers.
   */
  public static final String HTTPACTION_DATA = "data";
  public static final String HTTPACTION_STRING = "string";
  public static final String HTTPACTION_BYTES = "bytes";
  public static final String HTTPACTION_HEADERS = "headers";
  /**
   * "Content-type" and "Content-Type" on the next line differ only in case; header names in HTTP
   * are case-insensitive, but a map lookup by equals is not, so each constant only finds entries
   * stored with its own spelling.
   */
  public static final String HTTPACTION_CONTENT_TYPE = "Content-type";
  public static final String HTTPACTION_HTTPHEADER_CONTENT_TYPE = "Content-Type";
  /**
   * Keys for a table, server certificates, a private key and a certificate chain.
   */
  public static final String HTTPACTION_TABLE = "table";
  public static final String HTTPACTION_SERVER_CERTS = "serverCerts";
  public static final String HTTPACTION_PRIVATE_KEY = "privateKey";
  public static final String HTTPACTION_CERT_CHAIN = "certChain";
  /**
   * Keystore alias, key alias and partner certificate keys.
   */
  public static final String HTTPACTION_KEYSTORE_ALIAS = "keyStoreAlias";
  public static final String HTTPACTION_KEY_ALIAS = "keyAlias";
  public static final String HTTPACTION_PARTNER_CERT = "partnerCert";
  /**
   * Keys for the encoded URL, body, stream and header.
   */
  public static final String HTTPACTION_ENCODEDURL = "encodedURL";
  public static final String HTTPACTION_BODY = "body";
  public static final String HTTPACTION_STREAM = "stream";
  public static final String HTTPACTION_HEADER = "header";
  /**
   * Key "http-ctx", with a hyphen.
   */
  public static final String HTTPACTION_HTTPCONTEXT = "http-ctx";
  public static final String HTTPACTION_SOAP_PROTOCOL = "soapProtocol";
  /**
   * "SOAPAction" is the header form and "soapAction" below the pipeline form; likewise
   * "User-Agent" and "User-agent".
   */
  public static final String HTTPACTION_HTTPHEADER_SOAP_ACTION = "SOAPAction";
  public static final String HTTPACTION_PIPELINE_SOAP_ACTION = "soapAction";
  public static final String HTTPACTION_HTTPHEADER_USER_AGENT = "User-Agent";
  public static final String HTTPACTION_PIPELINE_USER_AGENT = "User-agent";
  /**
   * Keys for a web service descriptor, binder and operation name.
   */
  public static final String HTTPACTION_WSD_NAME = "wsdName";
  public static final String HTTPACTION_WSD_BINDER_NAME = "wsdBinderName";
  public static final String HTTPACTION_WSD_OPERATION_NAME = "wsdOperationName";

  /**
   * Key for transport headers.
   */
  public static final String TRANSPORT_HEADERS = "transportHeaders";

  // pub.client:smtp
  public static final String SVC_SMTP = "smtp";
  /**
   * Keys of the SMTP client service "smtp": recipients, sender, subject, mail host and port.
   */
  public static final String SMTP_TO = "to";
  public static final String SMTP_FROM = "from";
  public static final String SMTP_CC = "cc";
  public static final String SMTP_BCC = "bcc";
  public static final String SMTP_SUBJECT = "subject";
  public static final String SMTP_MAILHOST = "mailhost";
  public static final String SMTP_MAILHOSTPORT = "mailhostPort";
  /**
   * Authentication keys; SMTP_AUTH_BASIC is "Basic" and SMTP_AUTH_OAUTH "Bearer", capitalised,
   * while HTTPACTION_BASIC and HTTPACTION_BEARER are lower case, so values from one group do not
   * equal values from the other.
   */
  public static final String SMTP_AUTH = "auth";
  public static final String SMTP_USER = "user";
  public static final String SMTP_AUTHENTICATION_TYPE = "type";
  public static final String SMTP_PASS = "pass";
  public static final String SMTP_ACCESS_TOKEN = "token";
  public static final String SMTP_AUTH_BASIC = "Basic";
  public static final String SMTP_AUTH_OAUTH = "Bearer";
  /**
   * Body, attachments and, for each attachment, content type, content, file name and encoding.
   */
  public static final String SMTP_BODY = "body";
  public static final String SMTP_ATTACHMENTS = "attachments";
  public static final String SMTP_CONTENTTYPE = "contenttype";
  public static final String SMTP_CONTENT = "content";
  public static final String SMTP_FILENAME = "filename";
  public static final String SMTP_ENCODING = "encoding";
  /**
   * Keys for a secure flag, transport layer security, trust store and status.
   */
  public static final String SMTP_SECURE = "secure";
  public static final String SMTP_TRANSPORT_LAYER_SECURITY = "transportLayerSecurity";
  public static final String SMTP_TRUST_STORE_ALIAS = "trustStoreAlias";
  public static final String SMTP_STATUS = "status";

  // pub.client.ftp
  public static final String IFC_PUB_CLIENT_FTP = "pub.client.ftp";

  /**
   * FTP service names under IFC_PUB_CLIENT_FTP ("pub.client.ftp"), for example
   * "pub.client.ftp:login".
   */
  public static final String SVC_FTP_LOGIN = "login";
  public static final String SVC_FTP_CDLS = "cdls";
  public static final String SVC_FTP_CD = "cd";
  public static final String SVC_FTP_LS = "ls";
  public static final String SVC_FTP_GET = "get";
  public static final String SVC_FTP_PUT = "put";
  public static final String SVC_FTP_LOGOUT = "logout";
  public static final String SVC_FTP_MPUT = "mput";
  public static final String SVC_FTP_MGET = "mget";

  /**
   * FTP keys are lower case with no separators; the same texts are defined again further down as
   * SERVERHOST, DIRPATH and so on, without the FTP_ prefix.
   */
  public static final String FTP_SERVERHOST = "serverhost";
  public static final String FTP_SERVERPORT = "serverport";
  public static final String FTP_DATAPORT = "dataport";
  public static final String FTP_USERNAME = "username";
  public static final String FTP_PASSWORD = "password";
  public static final String FTP_RETURNCODE = "returncode";
  public static final String FTP_RETURNMSG = "returnmsg";
  public static final String FTP_LOGMSG = "logmsg";
  public static final String FTP_DIRPATH = "dirpath";
  public static final String FTP_DIRLIST = "dirlist";
  public static final String FTP_FILENAMEPATTERN = "filenamepattern";
  public static final String FTP_TRANSFERMODE = "transfermode";
  public static final String FTP_TRANSFERTYPE = "transfertype";
  public static final String FTP_CONTENT = "content";
  /**
   * Keys for a content stream and a large-file flag.
   */
  public static final String FTP_CONTENTSTREAM = "contentstream";
  public static final String FTP_ISLARGEFILE = "islargefile";
  public static final String FTP_LOCALFILE = "localfile";
  public static final String FTP_REMOTEFILE = "remotefile";
  public static final String FTP_LOCALDIR = "localdir";
  public static final String FTP_FILENAMES = "filenames";
  /**
   * Keys for timeouts, a new session and proxy alias.
   */
  public static final String FTP_TIMEOUT = "timeout";
  public static final String FTP_NEWSESSION = "newSession";
  public static final String FTP_CLIENTTIMEOUT = "clientTimeout";
  /**
   * Keys for secure control and data channels and the "auth" key.
   */
  public static final String FTP_SECURE = "secure";
  public static final String FTP_SECUREDATA = "securedata";
  public static final String FTP_SECUREAUTH = "auth";
  public static final String FTP_PROXY_ALIAS = "proxyAlias";


  // XML node iterator services

  public static final String SVC_GET_XMLNODE_ITERATOR =  "getXMLNodeIterator";
  /**
   * Iterator services "getXMLNodeIterator" and "getNodeIterator", with keys for node, criteria,
   * moving window and iterator.
   */
  public static final String SVC_GETNODEITERATOR =   "getNodeIterator";

  public static final String NODEITERATOR_NODE =   "node";

  //attribute/child hierarchical iteration criteria
  public static final String NODEITERATOR_CRITERIA =   "criteria";

  /**
   * Moving window and iterator keys.
   */
  public static final String NODEITERATOR_MOVINGWINDOW =   "movingWindow";
  public static final String NODEITERATOR_ITERATOR =   "iterator";


  /**
   * Next-node services "getNextXMLNode" and "getNextNode"; both use the keys iterator, next, name
   * and node.
   */
  public static final String SVC_GET_NEXT_XML_NODE =  "getNextXMLNode";

  public static final String GET_NEXT_XMLNODE_ITERATOR_ITERATOR =  "iterator";

  public static final String GET_NEXT_XMLNODE_ITERATOR_NEXT =  "next";

  public static final String GET_NEXT_XMLNODE_ITERATOR_NAME =  "name";

  public static final String GET_NEXT_XMLNODE_ITERATOR_NODE =  "node";

  public static final String SVC_GETNEXTNODE =  "getNextNode";

  public static final String GETNEXTNODE_ITERATOR =  "iterator";

  public static final String GETNEXTNODE_NEXT =  "next";

  public static final String GETNEXTNODE_NAME =  "name";

  public static final String GETNEXTNODE_NODE =  "node";
  /**
   * Services to free nodes; freeNode takes "rootNode" or "document".
   */
  public static final String SVC_FREE_XMLNODE =  "freeXMLNode";

  public static final String SVC_FREEDOCUMENT =  "freeNode";


  public static final String FREEDOCUMENT_ROOTNODE = "rootNode";
  public static final String FREEDOCUMENT_DOCUMENT =  "document";

  /**
   * Interface "wm.server.web"; the services below are named with upper-case first letters.
   */
  public static final String IFC_SERVER_WEB = "wm.server.web";


  public static final String SVC_QUERY_DOC_WI                =  "QueryDocumentWithIdentity";
  /**
   * Written out as a literal rather than composed, though its text equals IFC_SERVER_WEB + COLON +
   * SVC_QUERY_DOC_WI; changing either of those does not change this constant.
   */
  public static final String NS_SVC_SVC_QUERY_DOC_WI         =   "wm.server.web:QueryDocumentWithIdentity";

  /**
   * Keys for results, identities, fields and node.
   */
  public static final String QUERY_DOC_WI_RESULTS            = "results";

  public static final String QUERY_DOC_WI_IDENTITIES         = "identities";

  public static final String QUERY_DOC_WI_FIELDS             = "fields";

  public static final String QUERY_DOC_WI_NODE               = "node";

  /**
   * Service name "GetDocumentAsTable"; its results include system ID, public ID, namespace
   * declarations and a nodes table.
   */
  public static final String SVC_GET_DOCUMENT_AS_TABLE       =  "GetDocumentAsTable";


  //  return fields
  public static final String GET_DOC_TABLE_SYSTEMID_RET       =  "systemID";

  public static final String GET_DOC_TABLE_PUBLICID_RET       =  "publicID";

  public static final String GET_DOC_TABLE_NSDECLS_RET       =  "nsDecls";

  public static final String GET_DOC_TABLE_NODES_RET       =  "nodes";

  //nodes columns
  public static final int GET_DOC_TABLE_ELEMENT_NAME_COL  =  0;

  /**
   * Column indexes of a nodes row, 0 to 5; GET_DOC_TABLE_SIZE is 6, one more than the last index,
   * so a new column needs both a new index and a larger size.
   */
  public static final int GET_DOC_TABLE_NODE_TYPE_COL       =  1;

  public static final int GET_DOC_TABLE_DEPTH_COL       =  2;

  public static final int GET_DOC_TABLE_VALUE_COL       =  3;

  public static final int GET_DOC_TABLE_POSITION_COL       =  4;

  /**
   * Last column index, 5, one less than the table size of 6.
   */
  public static final int GET_DOC_TABLE_PREFIX_COL       =  5;

  //constant for table size
  public static final int GET_DOC_TABLE_SIZE =  6;

  /**
   * Node type codes are held as strings, not ints, so they are compared with equals, and
   * GET_DOC_TABLE_UNKNOWN_POSITION is the text "-999".
   */
  public static final String GET_DOC_ATTRIBUTE =  "14";
  public static final String GET_DOC_XMLELEMENT =  "2";
  public static final String GET_DOC_ROOT =  "1";
  public static final String GET_DOC_PI =  "5";
  public static final String GET_DOC_COMMENT =  "6";
  /**
   * A position value held as text; a caller that parses it gets the negative number -999.
   */
  public static final String GET_DOC_TABLE_UNKNOWN_POSITION =  "-999";


  //NS table columns
  public static final int NS_TABLE_ELEMENT_NAME_COL       =  0;
  /**
   * Columns of a namespace table: element name at 0 and URI at 1, with NS_TABLE_SIZE of 2.
   */
  public static final int NS_TABLE_URI_COL  =  1;
  //constant for table size
  public static final int NS_TABLE_SIZE =  2;

  /**
   * Service "GenerateQueryString"; its inputs are node, node ID, query type, attribute and text
   * query, and it returns "query".
   */
  public static final String SVC_GENERATE_QUERY_STRING       =  "GenerateQueryString";
  //node id
  public static final String GEN_QUERY_NODE                  = "node";
  public static final String GEN_QUERY_NODEID                = "nodeID";
  public static final String GEN_QUERY_QUERYTYPE             = "queryType";
  public static final String GEN_QUERY_ATTRIBUTE             = "attribute";
  public static final String GEN_QUERY_TEXTQUERY             = "textQuery";

  public static final String GEN_QUERY_QUERY_RET             = "query";

  /**
   * Service "GenerateQueryStrings"; its keys are node, identities, fields, namespaces and the
   * query inputs, and it returns "queries".
   */
  public static final String SVC_GENERATE_QUERY_STRINGS         =  "GenerateQueryStrings";
  public static final String GEN_QUERYS_NODE                  = "node";
  public static final String GEN_QUERYS_NODEIDS                = "identities";
  public static final String GEN_QUERYS_FIELDS  = "fields";
  public static final String GEN_QUERYS_NSDECLS  = "nsDecls";
  public static final String GEN_QUERYS_QUERYTYPE             = "queryType";
  public static final String GEN_QUERYS_ATTRIBUTE             = "attribute";
  public static final String GEN_QUERYS_TEXTQUERY             = "textQuery";
  public static final String GEN_QUERYS_QUERIES             = "queries";

  /**
   * Service "QueryNode", returning result and identities.
   */
  public static final String SVC_QUERY_NODE         =  "QueryNode";
  public static final String QUERY_NODE_RESULT_RET  = "result";
  public static final String QUERY_NODE_IDENTITIES_RET  = "identities";


  /**
   * Cache clear services; one takes a prefix and the other an object ID.
   */
  public static final String SVC_DOC_CACHE_CLEAR            =  "DocCacheClear";
  public static final String DOC_CACHE_CLEAR_PREFIX         =  "prefix";

  public static final String SVC_NODE_CLEAR            =  "NodeClear";
  public static final String NODE_CLEAR_OBJECTID  =  "objectID";

  /**
   * Service "CreateRegion"; its keys are node, region name, start and end query, type and include,
   * and "region" out.
   */
  public static final String SVC_CREATE_REGION            =  "CreateRegion";
  public static final String CREATE_REGION_NODE         =  "node";
  public static final String CREATE_REGION_REGIONNAME         =  "regionName";
  public static final String CREATE_REGION_STARTQUERY         =  "startQuery";
  public static final String CREATE_REGION_STARTQUERYTYPE         =  "startQueryType";
  public static final String CREATE_REGION_STARTINCLUDE    =  "startInclude";
  public static final String CREATE_REGION_ENDQUERY    =  "endQuery";
  public static final String CREATE_REGION_ENDQUERYTYPE    =  "endQueryType";
  public static final String CREATE_REGION_ENDINCLUDE    =  "endInclude";
  public static final String CREATE_REGION_REGION    =  "region";

  /**
   * Keys start with a dollar sign, "$timeout" and "$retries".
   */
  public static final String SVC_SET_TIMEOUT            =  "SetTimeout";
  public static final String SET_TIMEOUT_TIMEOUT        =  "$timeout";

  public static final String SVC_SET_RETRIES            =  "SetRetries";
  public static final String SET_RETRIES_RETRIES        =  "$retries";

  /**
   * Flow generation from a record or a DTD; the DTD service takes DTD data, package, namespace
   * name, prefix and type.
   */
  public static final String SVC_GEN_FLOW_FROM_RECORD =  "GenerateFlowFromRecord";

  public static final String SVC_GEN_FLOW_FROM_DTD =  "GenerateFlowFromDTD";
  public static final String GEN_FLOW_FROM_DTD_DTDDATA = "dtddata";
  public static final String GEN_FLOW_FROM_DTD_PKGNAME = "pkgName";
  public static final String GEN_FLOW_FROM_DTD_NSNAME = "nsName";
  public static final String GEN_FLOW_FROM_DTD_ATTRPREFIX = "attrPrefix";
  public static final String GEN_FLOW_FROM_DTD_TYPE = "type";
  /**
   * Values of the type key: "flow", "record" and "schema".
   */
  public static final String GEN_FLOW_FROM_DTD_TYPE_FLOW = "flow";
  public static final String GEN_FLOW_FROM_DTD_TYPE_RECORD = "record";
  public static final String GEN_FLOW_FROM_DTD_TYPE_SCHEMA = "schema";

  /**
   * Flow generation from XML, in lower camel case unlike the other generate services; its type
   * values are "flow" and "record".
   */
  public static final String SVC_GEN_FLOW_FROM_XML =  "generateFlowFromXML";
  public static final String GEN_FLOW_FROM_XML_XMLDATA = "xmldata";
  public static final String GEN_FLOW_FROM_XML_ENCODING = "encoding";
  public static final String GEN_FLOW_FROM_XML_PKGNAME = "pkgName";
  public static final String GEN_FLOW_FROM_XML_NSNAME = "nsName";
  public static final String GEN_FLOW_FROM_XML_ATTRPREFIX = "attrPrefix";
  public static final String GEN_FLOW_FROM_XML_TYPE = "type";
  public static final String GEN_FLOW_FROM_XML_TYPE_FLOW = "flow";
  public static final String GEN_FLOW_FROM_XML_TYPE_RECORD = "record";
  /**
   * The value "AutoDetect", the same text as LOAD_XMLNODE_AUTODETECT.
   */
  public static final String GEN_FLOW_FROM_XML_AUTODETECT = "AutoDetect";

  //query languages...
  public static final String QUERY_LANGUAGE_TYPE_XQL = "XQL";
  /**
   * Same texts as QUERY_LANG_XQL and QUERY_LANG_WQL above.
   */
  public static final String QUERY_LANGUAGE_TYPE_WQL = "WQL";

  //values for result type
  public static final String RESULT_TYPE_RECORD        = "Record";
  /**
   * Result types held as text; the count of trailing bracket pairs gives the array depth, so
   * "String[][]" is two levels and "Record" none.
   */
  public static final String RESULT_TYPE_RECORD_ARRAY  = "Record[]";
  public static final String RESULT_TYPE_OBJECT        = "Object";
  public static final String RESULT_TYPE_OBJECT_ARRAY  = "Object[]";
  public static final String RESULT_TYPE_OBJECT_TABLE  = "Object[][]";
  public static final String RESULT_TYPE_STRING        = "String";
  public static final String RESULT_TYPE_STRING_ARRAY  = "String[]";
  public static final String RESULT_TYPE_STRING_TABLE  = "String[][]";

  // COM invocation services
  public static final String IFC_UTIL_COM  =      "wm.util.com";

  /**
   * COM invocation: NS_SVC_COM_INVOKE evaluates to "wm.util.com:invoke" with keys classname and
   * methodname.
   */
  public static final String SVC_COM_INVOKE    =   "invoke";
  public static final String NS_SVC_COM_INVOKE =   IFC_UTIL_COM + COLON+SVC_COM_INVOKE;

  public static final String COM_INVOKE_CLASSNAME =  "classname";
  public static final String COM_INVOKE_METHODNAME =  "methodname";

  /**
   * Interface "win32.COM"; NS_SVC_WIN32_COM_INVOKE evaluates to "win32.COM:invokeLate".
   */
  public static final String IFC_WIN32_COM    =   "win32.COM";

  public static final String SVC_WIN32_COM_INVOKE    =   "invokeLate";
  public static final String NS_SVC_WIN32_COM_INVOKE =   IFC_WIN32_COM + COLON+SVC_WIN32_COM_INVOKE;

  /**
   * flow model / flow service state objects
   */

  public static final String FLOW_STATE_OBJECT_ID           = "$oid";

  /**
   * Flow state keys all begin with a dollar sign, which sets them apart from ordinary pipeline
   * field names that do not start with one.
   */
  public static final String FLOW_LAST                      = "$isLastNode";

  public static final String FLOW_SERVICE                   =  "$service";

  public static final String FLOW_FTEST                     = "$ftest";

  public static final String FLOW_CURRENT_PATH              = "$current";

  /**
   * Same text, "$pipeline", as ERROR_PIPELINE further down, so both read the same entry.
   */
  public static final String FLOW_PIPELINE                  = "$pipeline";

  public static final String FLOW_ERROR                     = "$flowerror";

  public static final String FLOW_STEP                      = "$flowStep";

  /**
   * Exit target values "$parent", "$loop" and "$flow".
   */
  public static final String FLOW_EXIT_PARENT               = "$parent";

  public static final String FLOW_EXIT_LOOP                 = "$loop";

  public static final String FLOW_EXIT_FLOW                 = "$flow";

  /**
   * Pipelet and map-error keys.
   */
  public static final String FLOW_PIPELET          		 	= "$pipelet";

  public static final String FLOW_MAP_ERRORS				 = "$maperrors";

  /**
   * Key of the pipeline update indicator, which takes the value "PUT" or "DELETE" below.
   */
  public static final String FLOW_PIPELINE_UPDATE          = "$pipelineUpdate";

//Values for the $pipelineUpdate indicator
  public static final String FLOW_PIPELINE_UPDATE_PUT = "PUT";
  /**
   * Upper-case text; comparison by equals is case sensitive.
   */
  public static final String FLOW_PIPELINE_UPDATE_DELETE = "DELETE";

  /**
   * Keys for the update object and the pipeline path.
   */
  public static final String FLOW_PIPELINE_UPDATE_OBJECT     = "$pipelineUpdateObject";

  public static final String FLOW_PIPELINE_PATH     = "$pipelinePath";


  /**
   * Field field_type values
   */
  public static final String KEY_PASSWORD				     =  "field_password";

  /**
   * Field type values prefixed "field_", with camel case after it.
   */
  public static final String KEY_USEREDIT				     =  "field_usereditable";

  /**
   * "field_acceptEmptyValue" keeps camel case after the prefix.
   */
  public static final String KEY_ALLOW_EMPTY_VALUE	         =  "field_acceptEmptyValue";

  /**
   * Error pipeline Keys
   */
  public static final String ERROR_INFO               = "$errorInfo";

  /**
   * Error pipeline keys beginning with a dollar sign; "$pipeline" here is shared with
   * FLOW_PIPELINE.
   */
  public static final String ERROR_CALL_STACK               = "$callStack";

  public static final String ERROR_PIPELINE                 = "$pipeline";

  /**
   * "$currentPath", a different text from FLOW_CURRENT_PATH ("$current").
   */
  public static final String ERROR_CURRENT_PATH                 = "$currentPath";


  /**
   * Flow pipeline services
   */
   public static final String IFC_FLOW           = "wm.server.flow.pipe";

   /**
    * Public flow interface "pub.flow" beside "wm.server.flow.pipe".
    */
   public static final String IFC_PUB_FLOW       = "pub.flow";

   /**
    * Pipeline file services; each has two full names, one per interface.
    */
   public static final String SVC_FLOW_SAVEPIPELINEFILE = "savePipelineToFile";

   public static final String SVC_FLOW_RESTOREPIPELINEFILE = "restorePipelineFromFile";

   /**
    * Evaluates to "wm.server.flow.pipe:savePipelineToFile".
    */
   public static final String NS_SVC_FLOW_SAVEPIPELINEFILE = IFC_FLOW + COLON + SVC_FLOW_SAVEPIPELINEFILE;

   /**
    * Evaluates to "pub.flow:savePipelineToFile", the same service name under the public interface.
    */
   public static final String PUB_SVC_FLOW_SAVEPIPELINEFILE = IFC_PUB_FLOW + COLON + SVC_FLOW_SAVEPIPELINEFILE;

   public static final String NS_SVC_FLOW_RESTOREPIPELINEFILE = IFC_FLOW + COLON + SVC_FLOW_RESTOREPIPELINEFILE;

   /**
    * Evaluates to "pub.flow:restorePipelineFromFile".
    */
   public static final String PUB_SVC_FLOW_RESTOREPIPELINEFILE = IFC_PUB_FLOW + COLON + SVC_FLOW_RESTOREPIPELINEFILE;



   /**
   *  Schema generation from a DTD
   */
   public static final String SVC_GEN_SCHEMA_FROM_DTD_STRING = "generateFromDTDString";

   /**
    * Input keys for schema generation from a DTD string.
    */
   public static final String GEN_SCHEMA_FROM_DTD_STRING  =  "dtdString";

   public static final String GEN_SCHEMA_FROM_DTD_TARGET_NAMESPACE  =  "targetNamespace";

   // values that are used by more than one service

   public static final String GEN_TYPES_AS_REFS  =  "typesAsRefs";

   public static final String GEN_MERGE  =  "merge";

   /**
    * Model values "strict", "lax" and "preserve".
    */
   public static final String GEN_MODEL_STRICT  =  "strict";

   public static final String GEN_MODEL_LAX  =  "lax";

   public static final String GEN_MODEL_PRESERVE=  "preserve";

   public static final String GEN_ALL_TYPES  =  "allTypes";

   public static final String ORIGIN_URI =  "originURI";

   /**
    * Package and schema name keys.
    */
   public static final String GEN_SCHEMA_FROM_DTD_PACKAGE_NAME =  "packageName";

   public static final String GEN_SCHEMA_FROM_DTD_SCHEMA_NAME  =   "schemaName";

   /**
    * Result keys: success flag, warnings with identifier, code and message, and errors with code
    * and message; the same texts recur in the XSD, record and general GEN_ groups.
    */
   public static final String GEN_SCHEMA_FROM_DTD_IS_SUCCESSFUL  =   "isSuccessful";

   public static final String GEN_SCHEMA_FROM_DTD_WARNINGS =   "warnings";

   public static final String GEN_SCHEMA_FROM_DTD_IDENTIFIER =   "identifier";

   public static final String GEN_SCHEMA_FROM_DTD_WARNING_CODE = "warningCode";

   public static final String GEN_SCHEMA_FROM_DTD_WARNING_MESSAGE = "warningMessage";

   public static final String GEN_SCHEMA_FROM_DTD_ERRORS  =   "errors";

   public static final String GEN_SCHEMA_FROM_DTD_ERROR_CODE  =   "errorCode";

   public static final String GEN_SCHEMA_FROM_DTD_ERROR_MESSAGE  =   "errorMessage";

   //Schema generation from an XSD source

   public static final String SVC_GEN_SCHEMA_FROM_XSD_SOURCE = "generateFromXSDSource";

   /**
    * Input keys for schema generation from an XSD source.
    */
   public static final String GEN_SCHEMA_FROM_XSD_SOURCE  =  "xsdSource";

   public static final String GEN_SCHEMA_FROM_XSD_TARGET_NAMESPACE  =  "targetNamespace";

   /**
    * Keys for the schema domain and registering document types.
    */
   public static final String GEN_SCHEMA_DOMAIN  =  "schemaDomain";

   public static final String GEN_SCHEMA_REGISTER_DOCTYPES  =  "registerDoctypes";

   public static final String GEN_SCHEMA_FROM_XSD_PACKAGE_NAME =  "packageName";

   public static final String GEN_SCHEMA_FROM_XSD_SCHEMA_NAME  =   "schemaName";

   /**
    * Result keys, the same texts as the DTD group.
    */
   public static final String GEN_SCHEMA_FROM_XSD_IS_SUCCESSFUL  =   "isSuccessful";

   public static final String GEN_SCHEMA_FROM_XSD_WARNINGS =   "warnings";

   public static final String GEN_SCHEMA_FROM_XSD_IDENTIFIER =   "identifier";

   public static final String GEN_SCHEMA_FROM_XSD_WARNING_CODE = "warningCode";

   public static final String GEN_SCHEMA_FROM_XSD_WARNING_MESSAGE = "warningMessage";

   public static final String GEN_SCHEMA_FROM_XSD_ERRORS  =   "errors";

   public static final String GEN_SCHEMA_FROM_XSD_ERROR_CODE  =   "errorCode";

   public static final String GEN_SCHEMA_FROM_XSD_ERROR_MESSAGE  =   "errorMessage";

   //Record generation from a DTD

   public static final String SVC_GEN_RECORD_FROM_DTD_STRING = "generateFromDTDString";

   /**
    * Record generation from a DTD: the service text "generateFromDTDString" is the same as for
    * schema generation, so only the interface tells them apart.
    */
   public static final String GEN_RECORD_FROM_DTD_STRING  =  "dtdString";

   /**
    * Root element keys: root element, namespace URI and local name.
    */
   public static final String GEN_RECORD_FROM_DTD_ROOT_ELEMENT  =  "rootElement";

   public static final String GEN_RECORD_FROM_DTD_NAMESPACE_URI  =  "namespaceURI";

   public static final String GEN_RECORD_FROM_DTD_LOCAL_NAME  =  "localName";

   public static final String GEN_RECORD_FROM_DTD_PACKAGE_NAME =  "packageName";

   public static final String GEN_RECORD_FROM_DTD_RECORD_NAME  =   "recordName";

   /**
    * Result keys, the same texts as in the schema groups.
    */
   public static final String GEN_RECORD_FROM_DTD_IS_SUCCESSFUL  =   "isSuccessful";

   public static final String GEN_RECORD_FROM_DTD_WARNINGS =   "warnings";

   public static final String GEN_RECORD_FROM_DTD_IDENTIFIER =   "identifier";

   public static final String GEN_RECORD_FROM_DTD_WARNING_CODE = "warningCode";

   public static final String GEN_RECORD_FROM_DTD_WARNING_MESSAGE = "warningMessage";

   public static final String GEN_RECORD_FROM_DTD_ERRORS  =   "errors";

   public static final String GEN_RECORD_FROM_DTD_ERROR_CODE  =   "errorCode";

   public static final String GEN_RECORD_FROM_DTD_ERROR_MESSAGE  =   "errorMessage";

   //Record generation from an XSD source

   public static final String SVC_GEN_RECORD_FROM_XSD_SOURCE = "generateFromXSDSource";

   /**
    * Input keys repeat the DTD record keys apart from the source key "xsdSource".
    */
   public static final String GEN_RECORD_FROM_XSD_SOURCE  =  "xsdSource";

   public static final String GEN_RECORD_FROM_XSD_ROOT_ELEMENT  =  "rootElement";

   public static final String GEN_RECORD_FROM_XSD_NAMESPACE_URI  =  "namespaceURI";

   public static final String GEN_RECORD_FROM_XSD_LOCAL_NAME  =  "localName";

   public static final String GEN_RECORD_FROM_XSD_PACKAGE_NAME =  "packageName";

   public static final String GEN_RECORD_FROM_XSD_RECORD_NAME  =   "recordName";

   /**
    * Result keys, again the same texts.
    */
   public static final String GEN_RECORD_FROM_XSD_IS_SUCCESSFUL  =   "isSuccessful";

   public static final String GEN_RECORD_FROM_XSD_WARNINGS =   "warnings";

   public static final String GEN_RECORD_FROM_XSD_IDENTIFIER =   "identifier";

   public static final String GEN_RECORD_FROM_XSD_WARNING_CODE = "warningCode";

   public static final String GEN_RECORD_FROM_XSD_WARNING_MESSAGE = "warningMessage";

   public static final String GEN_RECORD_FROM_XSD_ERRORS  =   "errors";

   public static final String GEN_RECORD_FROM_XSD_ERROR_CODE  =   "errorCode";

   public static final String GEN_RECORD_FROM_XSD_ERROR_MESSAGE  =   "errorMessage";

   //Java Service names for schemaGen

   public static final String IFC_SERVER_DOCUMENT = "wm.server.document";

   /**
    * Interfaces for generation; IFC_SERVER_SCHEAMA keeps that spelling and holds
    * "wm.server.schema".
    */
   public static final String IFC_SERVER_RECORD = "wm.server.record";

   public static final String IFC_SERVER_SCHEAMA = "wm.server.schema";

   /**
    * Flow generation interface "wm.server.flowGen".
    */
   public static final String IFC_SERVER_FLOW = "wm.server.flowGen";

   /**
    * Service names shared across the generation interfaces, the same texts as the group-specific
    * constants above.
    */
   public static final String SVC_GEN_FROM_XML_STRING = "generateFromXMLString";

   public static final String SVC_GEN_FROM_DTD_STRING = "generateFromDTDString";

   public static final String SVC_GEN_FROM_XSD_SOURCE = "generateFromXSDSource";

   /**
    * Source keys for XML, DTD, XSD and JSON schema.
    */
   public static final String GEN_XML_STRING   =  "xmlString";

   public static final String GEN_DTD_STRING   =  "dtdString";

   public static final String GEN_XSD_SOURCE   =  "xsdSource";

   public static final String GEN_JSON_SOURCE   =  "jsonSchemaSource";

   /**
    * Long key naming user-defined URI reference prefixes.
    */
   public static final String GEN_USER_DEFINED_URI_REF_PREFIXES   =  "userDefinedURIReferencePrefixes";

   public static final String GEN_TARGET_NAMESPACE   =  "targetNamespace";

   /**
    * Root element keys, including a list form.
    */
   public static final String GEN_ROOT_ELEMENT =  "rootElement";

   public static final String GEN_ROOT_ELEMENT_LIST =  "rootElementList";

   public static final String GEN_NAMESPACE_URI =  "namespaceURI";

   public static final String GEN_LOCAL_NAME =  "localName";

   /**
    * Flag key "elementRefsAsDocTypeRefs".
    */
   public static final String GEN_ALL_ELEMENT_REFS_AS_DOCTYPE_REFS = "elementRefsAsDocTypeRefs";

   /**
    * Names for package, interface, record, schema and flow.
    */
   public static final String GEN_PACKAGE_NAME   =  "packageName";

   public static final String GEN_INTERFACE_NAME   =  "ifcName";

   public static final String GEN_RECORD_NAME  =  "recordName";

   public static final String GEN_SCHEMA_NAME  =  "schemaName";

   public static final String GEN_FLOW_NAME  =  "flowName";

   /**
    * Prefix and namespace keys.
    */
   public static final String GEN_ATTRIBUTE_PREFIX  =  "attrPrefix";

   public static final String GEN_NS_DECLS  =  "nsDecls";

   /**
    * Shared result keys, the same texts as the earlier result groups.
    */
   public static final String GEN_IS_SUCCESSFUL  =   "isSuccessful";

   public static final String GEN_WARNINGS =   "warnings";

   public static final String GEN_IDENTIFIER =   "identifier";

   public static final String GEN_WARNING_CODE = "warningCode";

   public static final String GEN_WARNING_MESSAGE = "warningMessage";

   public static final String GEN_ERRORS  =   "errors";

   public static final String GEN_ERROR_CODE  =   "errorCode";

   public static final String GEN_ERROR_MESSAGE  =   "errorMessage";

   /**
    * Keys for URL, message and schemas.
    */
   public static final String GEN_URL  =   "url";

   public static final String GEN_MESSAGE  =   "message";

   public static final String GEN_SCHEMAS  =   "schemas";

   /**
    * Capitalised key "Version", unlike "version" elsewhere; lookups are case sensitive.
    */
   public static final String GET_SERVER_VERSION               = "Version";

   /**
    * Feature info and internal version services.
    */
   public static final String SVC_GET_FEATURE_INFO             = "getFeatureInfo";

   public static final String GET_FEATURE_INFO                 = "featureInfo";

   public static final String SVC_GET_SERVER_INTERNAL_VERSION  = "getInternalVersion";

   /**
    * Keys for server and development internal versions and whether they are compatible.
    */
   public static final String SERVER_INTERNAL_VERSION          =  "serverInternalVersion";

   public static final String DEV_INTERNAL_VERSION             =  "devInternalVersion";

   public static final String VERSIONS_COMPATIBLE              = "versionsCompatible";

   /**
    * Version strings held as text; comparing them as strings is not numeric, for example "3.1.2"
    * compared with "3.10" goes by characters.
    */
   public static final String VERSION30                        = "3.0";

   public static final String VERSION301                       = "3.0.1";

   public static final String VERSION31                        = "3.1";

   public static final String VERSION312                       = "3.1.2";

   /**
    * Current version text "6.0".
    */
   public static final String SERVER_CURRENT_VERSION           = "6.0";

   // FTP/SMTP/LDAP service parameters
   public static final String ENCODING = "encoding";

   /**
    * Shared parameter keys for FTP, SMTP and LDAP; most repeat the FTP_ texts without the prefix.
    */
   public static final String SERVERENCODING = "serverencoding";
 
   public static final String SERVERHOST = "serverhost";

   public static final String SERVERPORT = "serverport";

   // for FTP
   public static final String DATAPORT = "dataport";

   public static final String USERNAME = "username";

   public static final String PASSWORD = "password";

   /**
    * Key "account", with no FTP_ counterpart above.
    */
   public static final String ACCOUNT = "account";

   public static final String RETURNCODE = "returncode";

   public static final String RETURNMSG = "returnmsg";

   public static final String LOGMSG = "logmsg";

   public static final String DIRPATH = "dirpath";

   public static final String DIRLIST = "dirlist";

   public static final String FILENAMEPATTERN = "filenamepattern";

   public static final String TRANSFERMODE = "transfermode";

   public static final String TRANSFERTYPE = "transfertype";

   public static final String CONTENT = "content";

   public static final String LOCALFILE = "localfile";

   public static final String REMOTEFILE = "remotefile";

   public static final String LOCALDIR = "localdir";

   public static final String FILENAMES = "filenames";

   /**
    * Keys for renaming, sessions, unique put, large-file threshold, line feeds and ordering.
    */
   public static final String OLDNAME = "oldname";

   public static final String NEWNAME = "newname";

   public static final String SESSIONKEY = "sessionkey";
 
   public static final String PUTUNIQUE = "putunique";
 
   public static final String LARGEFILETHRESHOLD = "largefilethreshold";
 
   public static final String CLEANLINEFEEDS = "cleanlinefeeds";
     
   public static final String ORDERBY = "orderby";
   
   // for SMTP
   public static final String TO = "to";

   /**
    * SMTP keys without the SMTP_ prefix; they repeat those texts, plus "subjectCharset".
    */
   public static final String CC = "cc";

   public static final String BCC = "bcc";

   public static final String SUBJECT = "subject";
   
   public static final String SUBJECTCHARSET = "subjectCharset";
 
   public static final String FROM = "from";

   public static final String MAILHOST = "mailhost";

   public static final String MAILHOSTPORT = "mailhostPort";

   public static final String BODY = "body";
 
   public static final String ATTACHMENTS = "attachments";
 
   public static final String CONTENTTYPE = "contenttype";
 
   /**
    * Content key "content" and encoding key "encoding".
    */
   public static final String EMAILCONTENT = "content";
 
   public static final String CONTENTENCODING = "encoding";

   public static final String FILENAME = "filename";
 
   // for LDAP/SMTP/FTP
   public static final String STATUS = "status";

   //Security services
   public static final String OPE_SECURE_STRING = "secureString";

   /**
    * Keys of the security services: string, bytes, chars, encoding, return form and an internal
    * flag.
    */
   public static final String OPE_STRING = "string";

   public static final String OPE_BYTES = "bytes";

   public static final String OPE_CHARS = "chars";

   public static final String OPE_ENCODING = "encoding";

   public static final String OPE_RETURNAS = "returnAs";

   public static final String OPE_ISINTERNAL = "isInternal";

   /**
    * Key, keys, password, result and message keys.
    */
   public static final String OPE_KEY = "key";

   public static final String OPE_KEYS = "keys";

   public static final String OPE_PASSWORD = "password";

   public static final String OPE_RESULT = "result";

   public static final String OPE_MESSAGE = "message";

   /**
    * Key "charset".
    */
   public static final String CHARSET = "charset";

   //ACL services
   public static final String VAL_ACL_READ = "read";

   /**
    * ACL kinds "read", "write" and "browse"; execute has no value here.
    */
   public static final String VAL_ACL_WRITE = "write";

   public static final String VAL_ACL_BROWSE = "browse";

   /**
    * Access interface and its two list services.
    */
   public static final String IFC_ACCESS = "wm.server.access";

   public static final String ACL_LIST = "aclList";

   public static final String USER_ACL_LIST = "userAclList";

   //Input Output Fields of accessList
   public static final String ACL_GROUPS = "aclgroups";

   public static final String ACL_NAME = "name";

   //Input Output Fields of userAclList
   public static final String ALLOWED_USER_GROUPS = "allow";

   /**
    * Allowed and denied groups use "allow" and "deny"; "allow" is also KEY_DEPENDENCY_PACKAGE.
    */
   public static final String DENIED_USER_GROUPS = "deny";

   public static final String ACL_USER_LIST = "userList";

   // Repository services
   // The key for data
   public static final String DM_KEY_NODE = "node";

   /**
    * Reference keys: name, type, path, invalid path, publishable flag, status and reference.
    */
   public static final String DM_REF_NAME = "name";

   public static final String DM_REF_TYPE = "type";

   public static final String DM_REF_PATH = "path";

   public static final String DM_REF_INVALID = "invalidPath";

   public static final String DM_REF_IS_PUBLISHABLE = "isPub";

   public static final String DM_REF_STATUS = "status";

   public static final String DM_REF_REFERENCE = "reference";

   /**
    * Status values: "unresolved", "resolved", "reference" and "recursive".
    */
   public static final String DM_REF_STATUS_UNRESOLVED   = "unresolved";

   public static final String DM_REF_STATUS_RESOLVED   = "resolved";

   public static final String DM_REF_STATUS_REFERENCE  = "reference";

   public static final String DM_REF_STATUS_RECURSIVE  = "recursive";

   /**
    * Dependency keys; "referencedBy" is used by both DM_DEP_REFERENCEDBY and
    * DM_DEP_STATUS_DEPENDENT.
    */
   public static final String DM_DEP_NAME = "name";

   public static final String DM_DEP_TYPE = "type";

   public static final String DM_DEP_PATHS = "paths";

   public static final String DM_DEP_INVALID = "invalidPaths";

   public static final String DM_DEP_IS_PUBLISHABLE = "isPub";

   /**
    * Flag keys for notification, XML record and JSON schema record.
    */
   public static final String DM_DEP_IS_NOTIFICATION = "isNotification";
 
   public static final String DM_DEP_IS_XMLRECORD = "isXmlRecord";
 
   public static final String DM_DEP_IS_JSONSCHEMA_RECORD = "isJsonSchemaRecord";

   public static final String DM_DEP_REFERENCEDBY = "referencedBy";

   public static final String DM_DEP_STATUS_DEPENDENT  = "referencedBy";

   /**
    * Key "excluded".
    */
   public static final String DM_DEP_EXCLUDED  = "excluded";		

   // the input service parameters
   public static final String DM_SVC_OLDNAME  = "oldName";

   /**
    * Input names "oldName" and "newName".
    */
   public static final String DM_SVC_NEWNAME  = "newName";

   // the output name for dependent service results
   public static final String DM_SVC_DEPENDENT  = "dependent";

   // the output name for referenced service results
   public static final String DM_SVC_REFERENCED  = "referenced";

   // the output name for unresolved references service results
   public static final String DM_SVC_UNRESOLVED  = "unresolved";

   // the output name for unresolved handler map paths service results
   public static final String DM_SVC_INVALIDMAPPATH  = "invalidMapPath";

   // the output name for found service results
   public static final String DM_SVC_FOUND  = "found";

   //Input name for service filter
   public static final String DM_SVC_FILTER  = "filter";

   //The keys for filter
   public static final String DM_SVC_FILTER_PKG  = "package";

   /**
    * Filter keys: package, service, interface, namespace name, type and comment.
    */
   public static final String DM_SVC_FILTER_SVC  = "service";

   public static final String DM_SVC_FILTER_IFC  = "interface";

   public static final String DM_SVC_FILTER_NSNAME    = "nsname";

   public static final String DM_SVC_FILTER_TYPE    = "type";

   public static final String DM_SVC_FILTER_COMMENT  = "comment";

   // the key for data
   public static final String DM_KEY_RECORD = "record";

   /**
    * Keys "record" and "flow".
    */
   public static final String DM_KEY_FLOW = "flow";

   // Search types

   public static final String DM_SEARCH_TYPE_SERVICE       = "service";

   /**
    * Search type values; the flow and Java forms add a suffix to "service".
    */
   public static final String DM_SEARCH_TYPE_FLOW          = "service_flow";

   public static final String DM_SEARCH_TYPE_JAVA          = "service_java";

   public static final String DM_SEARCH_TYPE_SPEC          = "specification";

   /**
    * Dependency interface "wm.server.ns.dependency".
    */
   public static final String IFC_DEPENDENCY    = "wm.server.ns.dependency";

   /**
    * Rename, move, rollback and copy services.
    */
   public static final String SVC_CHGNAME       = "changeNSName";

   public static final String SVC_CHGNAMES      = "changeNSNames";

   public static final String SVC_MOVENODES     = "moveNodes";

   public static final String SVC_ROLLBACKFOLDERMOVE     = "rollbackFolderMove";

   public static final String SVC_COPYNODES     = "copyNodes";

   /**
    * Dependent and reference services, single and plural.
    */
   public static final String SVC_GETDEPENDENT  = "getDependent";

   public static final String SVC_GETDEPENDENTS = "getDependents";

   public static final String SVC_GETREFERENCE  = "getReferenced";

   public static final String SVC_GETREFERENCES = "getReferences";

   /**
    * Services for unresolved references and for checking flow map paths.
    */
   public static final String SVC_GET_UNRESOLVED_REFS = "getUnresolvedReferences";

   public static final String SVC_CHECK_MAPPATH = "checkFlowMapPath";

   public static final String SVC_VALIDATE_MAPPATH = "validateFlowMapPath";

   /**
    * Path nodes and search services.
    */
   public static final String SVC_PATHNODES     = "getPathNodes";

   public static final String SVC_SEARCH    = "search";

   public static final String SVC_SCHEMA_VALIDATE        = "validate";

   public static final String IFC_SCHEMA         = "pub.schema";

   /**
    * Evaluates to "pub.schema:validate".
    */
   public static final String NS_SVC_SCHEMA_VALIDATE     = IFC_SCHEMA + COLON + SVC_SCHEMA_VALIDATE;

   public static final String IFC_UNIVERSALNAME        = "wm.server.universalName";

   public static final String SVC_FINDUNIVERSALNAME = "find";

   /**
    * Evaluates to "wm.server.universalName:find".
    */
   public static final String NS_SVC_FINDUNIVERSALNAME =  IFC_UNIVERSALNAME + COLON+ SVC_FINDUNIVERSALNAME;

   public static final String SVC_PUTUNIVERSALNAME = "put";

   /**
    * Evaluates to "wm.server.universalName:put".
    */
   public static final String NS_SVC_PUUNIVERSALNAME =  IFC_UNIVERSALNAME + COLON+ SVC_PUTUNIVERSALNAME;

   public static final String SVC_REMOVEUNIVERSALNAME = "remove";

   /**
    * Evaluates to "wm.server.universalName:remove".
    */
   public static final String NS_SVC_REMOVEUNIVERSALNAME =  IFC_UNIVERSALNAME + COLON+ SVC_REMOVEUNIVERSALNAME;

   public static final String SVC_LISTUNIVERSALNAME = "list";

   /**
    * Evaluates to "wm.server.universalName:list".
    */
   public static final String NS_SVC_LISTUNIVERSALNAME =  IFC_UNIVERSALNAME + COLON+ SVC_LISTUNIVERSALNAME;

   public static final String SVC_UNIVERSALNAME_VALIDATE = "validate";

   /**
    * Keys "QName", "NSName" and "URI".
    */
   public static final String UNIVERSALNAME_QNAME = "QName";

   public static final String UNIVERSALNAME_NSNAME = "NSName";

   public static final String UNIVERSALNAME_URI = "URI";

   public static final String UNIVERSALNAME_NAMESPACENAME = "namespaceName";

   public static final String UNIVERSALNAME_SVCNAME = "svcName";

   /**
    * UNIVERSALNAME_LIST holds "URI", the same text as UNIVERSALNAME_URI, so the two name the same
    * entry.
    */
   public static final String UNIVERSALNAME_LIST= "URI";

   public static final String UNIVERSALNAME_LOCALNAME= "localName";

   public static final String UNIVERSALNAME_VALID= "valid";

   /**
    * Keys for pairs, names, directive, description and universal name.
    */
   public static final String UNIVERSALNAME_PAIRS="pairs";

   public static final String UNIVERSALNAME_NAMES="names";

   public static final String UNIVERSALNAME_DIRECTIVE= "directive";

   public static final String UNIVERSALNAME_DESCRIPTION= "descriptiveName";

   public static final String UNIVERSALNAME_UNIVERSALNAME= "universalName";

   //WSDL services

   public static final String IFC_WSDL = "wm.server.wsdl";

   /**
    * WSDL services "createFlow" and "createWSD".
    */
   public static final String SVC_WSDL_CREATE_FLOW = "createFlow";

   public static final String SVC_WSDL_CREATE_WSD = "createWSD";

   /**
    * Result keys: bindings, success, errors and warnings, with code, file name, message and path.
    */
   public static final String WSDL_BINDINGS = "bindings";

   public static final String WSDL_CREATE_SUCCESSFUL = "isSuccessful";

   public static final String WSDL_ERRORS = "errors";

   public static final String WSDL_ERROR_CODE = "errorCode";

   public static final String WSDL_ERROR_FILE_NAME = "fileName";

   public static final String WSDL_ERROR_MESSAGE = "errorMessage";

   public static final String WSDL_WARNING_CODE = "warningCode";

   public static final String WSDL_WARNINGS = "warnings";

   public static final String WSDL_WARNING_MESSAGE = "warningMessage";

   public static final String WSDL_ERROR_PATH_NAME = "pathName";

   /**
    * Input keys: folder, host, package, path, protocol and source.
    */
   public static final String WSDL_FOLDER = "folder";

   public static final String WSDL_HOST = "host";

   public static final String WSDL_PACKAGE = "package";

   public static final String WSDL_PATH = "path";

   public static final String WSDL_PROTOCOL = "protocol";

   public static final String WSDL_SOURCE = "source";

   public static final String WSDL_SOURCES = "wsdlSources";

   public static final String WSDL_SVC_NAME = "svcName";

   public static final String WSDL_TRANSPORT = "transport";

   public static final String WSDL_UNIVERSALNAME = "universalName";

   public static final String WSDL_URL = "url";

   public static final String WSDL_WSD = "wsd";

   /**
    * Key "newfolders", all lower case.
    */
   public static final String WSDL_NEW_FOLDERS = "newfolders";

   // WSDL Service attributes
   public static final String WSDL_SVC_SERVICE = "svcName";

   /**
    * Protocol types indexed 0 to 3 in the constant names: "http-get", "http-post", "soap-msg" and
    * "soap-rpc".
    */
   public static final String WSDL_SVC_PROTOCOL = "protocol";

   public static final String WSDL_SVC_PROTOCOL_TYPE = "type";  

   public static final String WSDL_SVC_PROTOCOL_TYPE_VALUE_0 = "http-get";

   public static final String WSDL_SVC_PROTOCOL_TYPE_VALUE_1 = "http-post";

   public static final String WSDL_SVC_PROTOCOL_TYPE_VALUE_2 = "soap-msg";

   public static final String WSDL_SVC_PROTOCOL_TYPE_VALUE_3 = "soap-rpc";

   /**
    * Transport values "http", "https" and "jms".
    */
   public static final String WSDL_SVC_TRANSPORT = "transport";

   public static final String WSDL_SVC_TRANSPORT_HTTP = "http";

   public static final String WSDL_SVC_TRANSPORT_HTTPS = "https";

   public static final String WSDL_SVC_TRANSPORT_JMS = "jms";

   /**
    * Keys for input, output, hosts and location.
    */
   public static final String WSDL_SVC_INPUT = "input";

   public static final String WSDL_SVC_OUTPUT = "output";

   public static final String WSDL_SVC_HOSTS = "hosts";

   public static final String WSDL_SVC_LOCATION = "location";

   public static final String WSDL_SVC_NSRECORD = "nsRecord";

   public static final String WSDL_SVC_SCHEMA = "schema";

   public static final String WSDL_SVC_XSD = "xsd";

   /**
    * The schema "location" key has the same text as WSDL_SVC_LOCATION.
    */
   public static final String WSDL_SVC_SCHEMA_LOCATION = "location";

   public static final String WSDL_SVC_SCHEMA_TYPE = "type"; 

   /**
    * Schema type values "element" and "complexType".
    */
   public static final String WSDL_SVC_SCHEMA_TYPE_VALUE_0 = "element";  

   public static final String WSDL_SVC_SCHEMA_TYPE_VALUE_1 = "complexType";  

   /**
    * QName keys with namespace and local name.
    */
   public static final String WSDL_SVC_QNAME = "QName";

   public static final String WSDL_SVC_QNAME_NAMESPACE = "namespace";

   public static final String WSDL_SVC_QNAME_LOCALNAME = "localName";

   public static final String WSDL_SVC_TARGET_NAMESPACE = "targetNamespace";

   public static final String WSDL_SVC_DIRECTIVE = "directive";

   public static final String WSDL_SVC_DIRECTIVE_DESCRIPTION = "descriptiveName";

   /**
    * Content type values "textXml" and "urlEncoded", camel-case words rather than media types.
    */
   public static final String WSDL_SVC_CONTENT_TYPE = "contentType";

   public static final String WSDL_SVC_CONTENT_TYPE_XML = "textXml";

   public static final String WSDL_SVC_CONTENT_TYPE_URLENCODED = "urlEncoded";

   //SOAP services

   public static final String IFC_SOAP_PROCESSOR = "pub.soap.processor";
   
   /**
    * Processor services "list" and "listDirectives".
    */
   public static final String SVC_SOAP_LIST = "list";
   
   public static final String SVC_SOAP_DIRECTIVE_LIST = "listDirectives";

   /**
    * Same text, "pub.client", as IFC_PUB_CLIENT; NS_SVC_SOAPRPC evaluates to "pub.client:soapRPC".
    */
   public static final String IFC_SOAPRPC  = "pub.client";

   public static final String SVC_SOAPRPC     = "soapRPC";

   public static final String NS_SVC_SOAPRPC  =  IFC_SOAPRPC + COLON+SVC_SOAPRPC;

   /**
    * Keys of soapRPC; several constant names keep lower or mixed case after the prefix, as in
    * SOAPRPC_address.
    */
   public static final String SOAPRPC_address    = "address";

   public static final String SOAPRPC_SOAPAction = "SOAPAction";

   public static final String SOAPRPC_targetInputSignature  =  "targetInputSignature";

   public static final String SOAPRPC_targetOutputSignature = "targetOutputSignature";

   public static final String SOAPRPC_method     = "method";

   public static final String SOAPRPC_auth       = "auth";

   public static final String SOAPRPC_reqParms      = "reqParms";

   public static final String SOAPRPC_respParms     = "respParms";

   public static final String SOAPRPC_soapStatus    = "soapStatus";

   /**
    * SOAP_ keys repeat the texts of the SOAPRPC_ keys and add rpcMethod, request, response, status
    * and encoding.
    */
   public static final String SOAP_ADDRESS    = "address";

   public static final String SOAP_TARGET_INPUT_SIGNATURE    = "targetInputSignature";

   public static final String SOAP_TARGET_OUTPUT_SIGNATURE    = "targetOutputSignature";

   public static final String SOAP_METHOD    = "method";

   public static final String SOAP_RPC_METHOD    = "rpcMethod";

   public static final String SOAP_AUTH    = "auth";

   public static final String SOAP_REQUEST    = "request";

   public static final String SOAP_RESPONSE    = "response";

   public static final String SOAP_SOAP_STATUS    = "soapStatus";

   public static final String SOAP_STATUS    = "status";

   public static final String SOAP_ENCODING =    "encoding";

   /**
    * Media types: "text/xml" for SOAP 1.1 and "application/soap+xml" for SOAP 1.2, as the SOAP
    * specifications set.
    */
   public static final String SOAP_1_1_CONTENT_TYPE = "text/xml";

   public static final String SOAP_1_2_CONTENT_TYPE = "application/soap+xml";
   
   /**
    * Plain text media type "text/plain".
    */
   public static final String PLAIN_TEXT_HTTP_CONTENT_TYPE  ="text/plain";

   /**
    * Keys for SOAP headers, style and use.
    */
   public static final String SOAP_SOAP_HEADERS = "soapHeaders";

   public static final String SOAP_STYLE = "style";

   public static final String SOAP_USE = "use";

   //WmRoot-Soap services in ns
   public static final String WMROOT_IFC_SOAP  = "wm.server.soap";

   /**
    * Policy list service under "wm.server.soap".
    */
   public static final String SVC_SOAP_POLICY_NAMES_LIST     = "listPolicies";
         
   public static final String KEY_SOAP_POLICIES        = "policies";

   public static final String KEY_SOAP_WS_POLICIES     = "wsPolicies";

   public static final String KEY_SOAP_POLICY_TYPE     = "policyType";
   
   /**
    * Handler name with spaces, "WS Security Handler".
    */
   public static final String WS_SECURITY_HANDLER_NAME  ="WS Security Handler";

   //IRT adapters services

   public static final String IFC_IRT = "";

   /**
    * Adapter interfaces under "wm.art.".
    */
   public static final String IFC_IRT_ADAPTER = "wm.art.adapter";

   public static final String IFC_IRT_CONNECTION = "wm.art.admin.connection";

   public static final String IFC_IRT_LISTENER = "wm.art.admin.listener";

   public static final String IFC_IRT_ADMIN = "wm.art.admin";

   public static final String IFC_IRT_NOTIFICATION = "wm.art.notification";

   public static final String IFC_IRT_METADATA = "wm.art.metadata";

   public static final String IFC_IRT_NS_SERVICE = "wm.art.ns";
   
   /**
    * Adapter service names, each a camel-case word.
    */
   public static final String SVC_ADAPTER_TYPE_LIST = "retrieveAdapterTypesList";

   public static final String SVC_CONNECTION_LIST = "listAllResources";

   public static final String SVC_LISTENER_LIST = "retrieveListeners";

   public static final String SVC_CREATE_ADAPTER_SERVICE = "createAdapterService";

   public static final String SVC_SERVICE_SIGNATURE_PROPERTIES = "setServiceSignatureProperties";

   public static final String SVC_NOTIFICATION_SIGNATURE_PROPERTIES =  "setNotificationDocumentProperties"; 

   public static final String SVC_CREATE_ADAPTER_NOTIFICATION =  "createAdapterNotification";

   public static final String SVC_CREATE_LISTENER_NOTIFICATION =  "createListenerNotification";

   /**
    * Template and metadata services.
    */
   public static final String SVC_ADAPTER_SERVICE_TEMPLATE_LIST =  "getAdapterServiceTemplateList";

   public static final String SVC_NOTIFICATION_TEMPLATE_LIST =  "getNotificationTemplateList";

   public static final String SVC_ADAPTER_SERVICE_TEMPLATE_DATA_LIST =  "getInteractionAdapterMetadataList";

   public static final String SVC_ADAPTER_SERVICE_TEMPLATE_DATA =  "getInteractionAdapterMetadata";

   public static final String SVC_ADAPTER_NOTIFICATION_TEMPLATE_DATA =  "getNotificationAdapterMetadata";

   public static final String SVC_ADAPTER_NOTIFICATION_TEMPLATE_DATA_LIST =  "getNotificationAdapterMetadataList";

   /**
    * Value check and lookup services.
    */
   public static final String SVC_ADAPTER_SERVICE_VALUE_CHECK =  "resourceDomainCheckValue";

   public static final String SVC_ADAPTER_NOTIFICATION_VALUE_CHECK =  "notificationCheckValue";

   public static final String SVC_ADAPTER_SERVICE_VALUE_LOOKUP =  "resourceDomainLookupValues";

   public static final String SVC_ADAPTER_NOTIFICATION_VALUE_LOOKUP =  "notificationLookupValues";

   /**
    * Notification property, delete, copy, rename and move services.
    */
   public static final String SVC_QUERY_NOTIFICATION_PROPERTIES =  "queryNotificationProperties";

   public static final String SVC_SAVE_NOTIFICATION_PROPERTIES =  "updateNotificationProperties";

   public static final String SVC_DELETE_NOTIFICATION = "deleteAdapterNotification";

   public static final String SVC_DELETE_LISTENER_NOTIFICATION = "deleteListenerNotification";

   public static final String SVC_PASTE_NOTIFICATION = "copyAdapterNotification";

   public static final String SVC_RENAME_NOTIFICATION = "renameAdapterNotification";

   public static final String SVC_MOVE_NOTIFICATION = "moveAdapterNotification";

   public static final String SVC_GET_CUSTOMIZED_GUI =  "" ;

   public static final String SVC_SAVE_CUSTOMIZED_GUI_DATA =  "" ;


   /**
    * Node type texts "AdapterService" and "AdapterRuntimeNotification".
    */
   public static final String NSTYPE_ADAPTER_SERVICE = "AdapterService";

   public static final String NSTYPE_ADAPTER_NOTIFICATION = "AdapterRuntimeNotification";

   /**
    * Key "NotificationDocument" and the signature-wrapped flag.
    */
   public static final String NOTIFICATION_DOC_TYPE_KEY = "NotificationDocument";

   public static final String ADAPTER_SVC_SIGNATURE_WRAPPED = "isSignatureWrapped";

   //Event description and broker sync services
   public static final String IFC_ED  = "wm.server.ed";

   /**
    * Interface "wm.broker.sync".
    */
   public static final String IFC_SYNC  = "wm.broker.sync";

   /**
    * Event description services under IFC_ED.
    */
   public static final String SVC_ED_GEN_FROM_BROKER_EVENT_TYPE_DEFINITION = "generateFromBrokerEventTypeDefinition";

   public static final String SVC_ED_LIST_OUT_OF_SYNCS = "listOutOfSyncs";

   public static final String SVC_ED_SUBMIT  = "submit";

   public static final String SVC_ED_SUBMIT_MANY  = "submitMany";

   public static final String SVC_ED_SYNC_MANY_TO_BROKER  = "syncManyToBroker";

   public static final String SVC_ED_SYNC_TO_BROKER  = "syncToBroker";

   public static final String SVC_ED_TRANSFORM  = "transform";

   /**
    * Sync services; "listOutOfSyncs" is also SVC_ED_LIST_OUT_OF_SYNCS, under the other interface.
    */
   public static final String SVC_SYNC_GET_STATE  = "getState";

   public static final String SVC_SYNC_LIST_OUT_OF_SYNCS  = "listOutOfSyncs";

   public static final String SVC_SYNC_LIST  = "list";   

   /**
    * Event description keys.
    */
   public static final String ED_ACL  = "acl";

   public static final String ED_BROKER_EVENT_TYPE_NAME  = "brokerEventTypeName";

   public static final String ED_ERRORS  = "errors";

   public static final String ED_EVENT_DESCRIPTION_NAME  = "eventDescriptionName";

   public static final String ED_EVENT_TYPE_NAME  = "eventTypeName";

   public static final String ED_FOLDER  = "folder";

   public static final String ED_INFO  = "info";

   public static final String ED_IS_CASCADED  = "isCascaded";

   public static final String ED_IS_SUCCESSFUL  = "isSuccessful";

   public static final String ED_LOCK_STATE  = "lockState";

   public static final String ED_NSNAME  = "nsName";

   public static final String ED_NSNAMES  = "nsNames";

   /**
    * The constant keeps the spelling OUT_OF_SYCS; the key text is "outOfSyncs".
    */
   public static final String ED_OUT_OF_SYCS  = "outOfSyncs";

   public static final String ED_PACKAGE  = "package";

   public static final String ED_PUBLISHABLE_DOCUMENT_TYPE_NAME  = "publishableDocumentTypeName";

   public static final String ED_SOURCE  = "source";

   public static final String ED_STATUS  = "status";

   public static final String ED_STORAGE_TYPE  = "storageType";

   public static final String ED_SYNC_STATE  = "syncState";

   public static final String ED_TIME_TO_LIVE  = "timeToLive";

   public static final String ED_WARNINGS  = "warnings";  
   
   /**
    * Error and warning message keys.
    */
   public static final String ED_ERROR_MSG  = "errorMessage";
   
   public static final String ED_WARNING_MSG="warningMessage";
   
   public static final String ED_WARNING_CODE="warningCode";

   /**
    * Result lists use the texts "successfulPDTs" and "unsuccessfulPDTs".
    */
   public static final String ED_SUCCESSFUL_NODES = "successfulPDTs";

   public static final String ED_UNSUCCESSFUL_NODES = "unsuccessfulPDTs";

   public static final String ED_DELETED_NODES = "deletedNodes";

   public static final String ED_NEW_REF_NODES = "newRefNodes";

   public static final String ED_OVERWRITE = "overwrite";

   public static final String ED_OVERWRITE_NODES = "overwriteNodes";

   public static final String ED_PDTS = "pdts";

   /**
    * Flags for protobuf and client validation.
    */
   public static final String ED_ENABLE_PROTOBUF = "enableProtoBuf";
   
   public static final String ED_CLIENT_VALIDATION = "clientValidation";
   
   // Constants for 'syncState'
   public static final int ED_SYNC_STATE_IN_SYNC                     = 2;
   /**
    * Sync states run from 2 to 9 without gaps.
    */
   public static final int ED_SYNC_STATE_OUT_OF_SYNC                 = 3;
   public static final int ED_SYNC_STATE_DELETED_ON_BROKER          = 4;
   public static final int ED_SYNC_STATE_CREATED_ON_IS               = 5;
   public static final int ED_SYNC_STATE_SOURCE_NOT_APPLICABLE      = 6;
   /**
    * The source states 6 to 9 follow the sync states 2 to 5.
    */
   public static final int ED_SYNC_STATE_SOURCE_IS                  = 7;
   public static final int ED_SYNC_STATE_SOURCE_BROKER              = 8;
   public static final int ED_SYNC_STATE_SOURCE_BOTH                = 9;  

   //Dispatcher services

   public static final String IFC_DISPATCHER  = "wm.server.dispatcher";

   /**
    * Broker configuration service; its key is upper case, "BROKERCONFIGURATION".
    */
   public static final String SVC_DISPATCHER_IS_BROKER_CONFIGURED = "isBrokerConfigured";

   public static final String DISPATCHER_IS_BROKERCONFIGURED ="BROKERCONFIGURATION";

   /**
    * Key "isExactlyOnceSupported".
    */
   public static final String IS_EXACTLY_ONCE_SUPPORTED = "isExactlyOnceSupported";

   //Broker utility services

   public static final String IFC_BROKER  = "wm.broker.util";

   /**
    * Broker utility services.
    */
   public static final String SVC_BROKER_GET_BROKER_NAMESPACE  = "getBrokerNamespace";

   public static final String SVC_BROKER_TEST_TRIGGER = "testTrigger";

   public static final String SVC_BROKER_GET_EVENT_SUBSCRIBERS = "getEventSubscribers";

   public static final String SVC_BROKER_GET_PUBLISHABLE_RECORDS = "getPublishableRecords";

   public static final String SVC_BROKER_GET_SUBSCRIBING_CLIENTS = "getSubscribingClientsofEvent";

   public static final String SVC_BROKER_IS_CONNECTED = "isConnected";

   /**
    * Keys of those services.
    */
   public static final String SVC_BROKER_CLIENTS = "clients";

   public static final String SVC_BROKER_DOC_TYPE = "docType";

   public static final String SVC_BROKER_EVENTS = "events";

   public static final String SVC_BROKER_EVENT_NAME = "eventName";

   public static final String SVC_BROKER_EVENT_TYPES = "eventTypes";

   public static final String SVC_BROKER_EVENT_TYPE_NAME = "eventTypeName";

   public static final String SVC_BROKER_FOLDER = "folder";

   public static final String SVC_BROKER_INTERFACE = "interface";

   public static final String SVC_BROKER_NODES = "nodes";

   public static final String SVC_BROKER_PACKAGE = "package";

   /**
    * The constant keeps the spelling DOCUMENT_TYP_NAME; the text is "publishableDocumentTypeName".
    */
   public static final String SVC_BROKER_PUBLISHABLE_DOCUMENT_TYP_NAME = "publishableDocumentTypeName";

   public static final String SVC_BROKER_SUCCESS = "success";

   public static final String SVC_BROKER_TRIGGER_NAME = "triggerName";

   public static final String SVC_BROKER_TRIGGER_NAMES = "triggerNames";

   /**
    * SVC_RESULT holds "results", plural.
    */
   public static final String SVC_CONDITION = "condition";

   public static final String SVC_RESULT = "results";

   /**
    * Key "brokerUpdate".
    */
   public static final String KEY_BROKER_UPDATE = "brokerUpdate";

   //Publish/Deliver  Services

   public static final String IFC_PUBLISH  = "wm.server.publish";

   /**
    * Publish and deliver service names.
    */
   public static final String SVC_PUBLISH_DELIVER             = "deliver";

   public static final String SVC_PUBLISH_DELIVER_AND_WAIT    = "deliverAndWait";

   public static final String SVC_PUBLISH_PUBLISH             = "publish";

   public static final String SVC_PUBLISH_PUBLISH_AND_WAIT    = "publishAndWait";

   public static final String SVC_PUBLISH_REPLY                = "reply";

   public static final String IFC_PUBLISH_ALIAS  = "pub.publish";

   /**
    * Full names use the alias interface "pub.publish", not IFC_PUBLISH: this one evaluates to
    * "pub.publish:publish".
    */
   public static final String NS_SVC_PUBLISH_PUBLISH             = IFC_PUBLISH_ALIAS + COLON + SVC_PUBLISH_PUBLISH;

   /**
    * Evaluates to "pub.publish:publishAndWait".
    */
   public static final String NS_SVC_PUBLISH_PUBLISH_AND_WAIT    = IFC_PUBLISH_ALIAS + COLON + SVC_PUBLISH_PUBLISH_AND_WAIT;

   /**
    * Evaluates to "pub.publish:reply".
    */
   public static final String NS_SVC_PUBLISH_REPLY = IFC_PUBLISH_ALIAS + COLON + SVC_PUBLISH_REPLY;

   /**
    * Keys: "document" and "documentTypeName" for both deliver and publish.
    */
   public static final String SVC_PUBLISH_DEL_DOC             = "document";

   public static final String SVC_PUBLISH_DEL_RECORD          = "documentTypeName";

   public static final String SVC_PUBLISH_DEST_ID             = "destId";

   public static final String SVC_PUBLISH_LOCAL               = "local";

   public static final String SVC_PUBLISH_PUB_DOC             = "document";

   public static final String SVC_PUBLISH_PUB_RECORD          = "documentTypeName";

   /**
    * Received document keys; "receiveDocumentTypeName" has no "d".
    */
   public static final String SVC_PUBLISH_RECV_DOC             = "receivedDocument";

   public static final String SVC_PUBLISH_RECV_RECORD         = "receiveDocumentTypeName";

   public static final String SVC_PUBLISH_WAIT_TIME           = "waitTime";

   /**
    * Values of the local key in text form: "true" and "false".
    */
   public static final String SVC_PUBLISH_LOCAL_TRUE          = "true";

   public static final String SVC_PUBLISH_LOCAL_FALSE         = "false";

   /**
    * Value "0" held as text.
    */
   public static final String SVC_PUBLISH_LIVE_FOREVER        = "0";

   public static final String SVC_PUBLISH_DELAY_UNTIL_SUCCESS = "delayUntilServiceSuccess";

   /**
    * Prefix text with double colons, "wm::offline::"; it contains COLON, so a split on a single
    * colon breaks it into several parts.
    */
   public static final String WM_OFFLINE_STRING               = "wm::offline::";

   public static final String IFC_XSERVERMANAGER   =         "wm.dev.xservermanager";

   /**
    * Package copy service under "wm.dev.xservermanager".
    */
   public static final String SVC_COPY_PACKAGE_TO_SERVER  =  "copyPackageToServer";

   /**
    * Keys of the copy service, all lower case.
    */
   public static final String KEY_PACKAGENAME                = "packagename";

   public static final String KEY_COPYTOHOST                 = "copytohost" ;

   public static final String KEY_COPYTOPORT                 = "copytoport" ;

   public static final String KEY_COPYTOUSER                 = "copytouser" ;

   public static final String KEY_COPYTOPASS                 = "copytopass" ;

   /**
    * Transport values and SSL key.
    */
   public static final String TRANSPORT_HTTP                 = "http";

   public static final String TRANSPORT_HTTPS                = "https";

   public static final String KEY_SSL                        = "ssl";

   /**
    * WSDL input and output keys end in "In" and "Out".
    */
   public static final String KEY_WSDL_SVC_NSRECORDIN        = "nsRecordIn";

   public static final String KEY_WSDL_SVC_NSRECORDOUT       = "nsRecordOut";

   public static final String WSDL_SVC_XSD_IN                = "xsdIn";

   public static final String WSDL_SVC_TARGET_NAMESPACE_IN   = "targetNamespaceIn";

   public static final String WSDL_SVC_SCHEMA_TYPE_IN        = "typeIn";

   public static final String WSDL_SVC_QNAME_NAMESPACE_IN    = "namespaceIn";

   public static final String WSDL_SVC_QNAME_LOCALNAME_IN    = "localNameIn";

   public static final String WSDL_SVC_XSD_OUT               = "xsdOut";

   public static final String WSDL_SVC_TARGET_NAMESPACE_OUT  = "targetNamespaceOut";

   public static final String WSDL_SVC_SCHEMA_TYPE_OUT       = "typeOut";

   public static final String WSDL_SVC_QNAME_NAMESPACE_OUT   = "namespaceOut";

   public static final String WSDL_SVC_QNAME_LOCALNAME_OUT   = "localNameOut";

   /**
    * Services "getWSDL" and "getServerName".
    */
   public static final String SVC_WSDL_GET                   = "getWSDL";

   public static final String SVC_GET_SERVERNAME                   = "getServerName";

   //The pub.utils services

   public static final String IFC_PUB_UTILS        = "pub.utils";

   /**
    * Service "getServerProperty" under "pub.utils", with keys for property name, default value and
    * property value.
    */
   public static final String SVC_SERVER_PROPERTY   = "getServerProperty";

   public static final String KEY_SERVERPROPERTY_NAME       = "propertyName";

   public static final String KEY_SERVERPROPERTY_DEFAULTVALUE  = "defaultValue";

   public static final String KEY_SERVERPROPERTY_VALUE  = "propertyValue";

   /**
    * A server property name and its default value "soap" on the next line.
    */
   public static final String  SERVERPROPERTY_SOAPDIRECTIVE= "watt.server.SOAP.directive";

   public static final String  SOAPDIRECTIVE_DEFAULTVALUE= "soap";

   /**
    * A server property name paired with the boolean default on the next line.
    */
   public static final String SERVERPROPERTY_THROW_CLIENT_EXCPTN= "watt.server.http.client.throwExceptions";

   /**
    * Default for the property above; a boolean constant, not text.
    */
   public static final boolean THROW_CLIENT_EXCPTN_DEFAULTVALUE= true;

   // The pub.snet services
   public static final String IFC_SNET = "pub.snet";

   /**
    * Service name and upper-case key "SNET_CONTAINER_MANAGER_URL".
    */
   public static final String SVC_SNET_GET_CONTAINER_MANAGER_URL = "getContainerManagerURL";
   public static final String KEY_SNET_CONTAINER_MANAGER_URL = "SNET_CONTAINER_MANAGER_URL";   

   //Exception used by SNET
   public static final String UNKNOWN_SERVICE_EXCEPTION  = "com.wm.app.b2b.server.UnknownServiceException";
   
   /**
    * JMS interface; service and key share the text "isJMSConfigured".
    */
   public static final String IFC_JMS = "wm.server.jms"; 

   public static final String SVC_IS_JMS_CONFIGURED = "isJMSConfigured";
   
   public static final String KEY_IS_JMS_CONFIGURED = "isJMSConfigured";
   
   /**
    * Alias list and alias report services with their keys.
    */
   public static final String SVC_TRIG_CONNECTION_ALIAS_LIST = "getConnectionMetaDataReport"; 
   
   public static final String KEY_CONNECTION_ALIAS_LIST = "metaDataList";

   public static final String SVC_TRIG_CONNECTION_ALIAS_REPORT  = "getConnectionAliasReport";  

   public static final String KEY_CONNECTION_ALIAS_DATA_LIST  = "aliasDataList";   

   /**
    * Keys for connected, alias name, provider version and provider name.
    */
   public static final String KEY_CONNECTION_CONNECTED = "connected";

   public static final String KEY_CONNECTION_ALIAS = "aliasName";

   public static final String KEY_JMS_VERSION = "providerVersion";

   public static final String KEY_JMS_PROVIDER = "providerName";

   /**
    * Connection and transaction type keys.
    */
   public static final String KEY_CONNECTION_TYPE = "connectionType";

    public static final String KEY_TRANSACTION_TYPE = "transactionType";
   /*
    * ---------------------Web service descriptor services
    *
    */
   public static final String IFC_WSD = "wm.server.ws";

   /**
    * Web service descriptor services under "wm.server.ws".
    */
   public static final String SVC_IS_WSDL2WSD = "wsdl2wsd";

   public static final String SVC_IS_WSD_LISTENDPOINTS = "listEndpoints";

   /**
    * Consumer and provider endpoint lists, each with an all-endpoints form.
    */
   public static final String SVC_IS_WSD_LIST_CONSUMER_ENDPOINTS = "listConsumerEndpoints";

   public static final String SVC_IS_WSD_LIST_ALL_CONSUMER_ENDPOINTS = "listAllConsumerEndpoints";   

   public static final String SVC_IS_WSD_LIST_PROVIDER_ENDPOINTS = "listProviderEndpoints";

   public static final String SVC_IS_WSD_LIST_ALL_PROVIDER_ENDPOINTS = "listAllProviderEndpoints";   

   /**
    * Services "is2wsd", "listJAXHandlers", "refreshWSConnectors" and "wsd2wsdl".
    */
   public static final String SVC_IS_IS2WSD = "is2wsd";

   public static final String SVC_IS_WSD_LISTJAXHANDLERS = "listJAXHandlers";

   public static final String SVC_IS_REFRESH_CONNECTORS = "refreshWSConnectors";

   public static final String SVC_IS_WSD2WSDL = "wsd2wsdl";

   /**
    * Keys of the descriptor services; several use mixed case with underscores, as in
    * "WSDescriptor_name".
    */
   public static final String KEY_WSD_WSDDATA = "wsdData";

   public static final String KEY_WSD_WSDLSTRING = "wsdlString";

   public static final String KEY_WSD_NAME = "WSDescriptor_name";

   public static final String KEY_BINDER_NAMES = "Binder_names";

   public static final String KEY_BINDER_NAME = "Binder_name";

   public static final String KEY_OPERATION_NAMES = "Operation_names";

   public static final String KEY_OPERATION_NAME = "Operation_name";

   public static final String KEY_SOAPACTION = "SoapAction";

   public static final String KEY_WSD_HANDLERS = "Handlers";

   /**
    * Same texts as KEY_LOCK_NODE_PKG and KEY_LOCK_NSNODE_NAME.
    */
   public static final String KEY_IS_WSD_PKG = "node_pkg";

   public static final String KEY_IS_WSD_NSNAME = "node_nsName";

   /**
    * Keys for direction, WS-I compliance, WSDL URL and string, and the descriptor list.
    */
   public static final String KEY_IS_WSD_DIRECTION = "direction";

   public static final String KEY_IS_WSD_WSI = "WSICompliant";

   public static final String KEY_IS_WSD_WSDL_URL = "wsdlURL";

   public static final String KEY_IS_WSD_WSDL_STRING = "wsdlString";

   public static final String KEY_IS_WSD_WSD = "wsdList";

   /**
    * Direction values "inbound" and "outbound".
    */
   public static final String KEY_IS_WSD_INBOUND = "inbound";

   public static final String KEY_IS_WSD_OUTBOUND = "outbound";

   public static final String KEY_IS_WSD_ENDPOINTS = "endpoints";

   /**
    * Endpoint alias, host, port, SOAP version, transport and style keys.
    */
   public static final String KEY_WSD_ISSERVERVICE_LIST = "isServicesList";

   public static final String KEY_WSD_ENDPOINTALIAS = "endPointAlias";

   public static final String KEY_WSD_HOSTNAME = "hostName";

   public static final String KEY_WSD_PORTVALUE = "portValue";

   public static final String KEY_WSD_SOAPVERSION = "soapVersion";

   public static final String KEY_WSD_TRANSPORTTYPE = "transportType";

   public static final String KEY_WSD_OPERATION_USESTYLE = "operationUseStyle";

   public static final String KEY_WSD_TARGETNAMESPACE = "targetNamespace";

   /**
    * Handler document service and its keys.
    */
   public static final String SVC_IS_WSD_GETMATCHINGDOCUMENTSFORHANDLERS = "getMatchingDocumentsForHandlers";

   public static final String KEY_WSD_HANDLERS_NAMELIST = "handlersNameList";

   public static final String KEY_WSD_NODE_NAMELIST = "nodeNameList";

   public static final String KEY_WSD_HEADERS = "Headers";

   /**
    * Binding use and style keys, with values soap11, soap12, literal, document, rpc and encoded.
    */
   public static final String KEY_IS2WSD_BINDINGUSE = "bindingUse";

   public static final String KEY_IS2WSD_BINDINGSTYLE = "bindingStyle";

   public static final String KEY_IS2WSD_SOAP11 = "soap11";

   public static final String KEY_IS2WSD_SOAP12 = "soap12";

   public static final String KEY_IS2WSD_LITERAL = "literal";

   public static final String KEY_IS2WSD_DOCUMENT = "document";

   public static final String KEY_IS2WSD_RPC = "rpc";

   public static final String KEY_IS2WSD_ENCODED = "encoded";

   /**
    * Endpoint keys, single and plural.
    */
   public static final String KEY_ENDPOINT_ENDPOINT = "endpoint";

   public static final String KEY_ENDPOINT_ENDPOINTS = "endpoints";

   public static final String KEY_ENDPOINT_MESSAGE_INFO = "messageInfo";

   /**
    * Message addressing and reliable messaging keys.
    */
   public static final String  KEY_ENDPOINT_MESSAGE_ADDRESSING_PROPERTIES = "messageAddressingProperties";

   public static final String  KEY_ENDPOINT_RELIABLE_MESSAGING_PROPERTIES = "reliableMessagingProperties";

   public static final String  KEY_ENDPOINT_TRANSPORT_INFO ="transportInfo";

   public static final String  KEY_ENDPOINT_TRANSPORT_TYPE ="transportType";

   /**
    * Alias, old alias, description, user, port, host and password keys.
    */
   public static final String  KEY_ENDPOINT_ALIAS = "alias";

   public static final String  KEY_ENDPOINT_OLD_ALIAS = "oldAlias";

   public static final String  KEY_ENDPOINT_DESCRIPTION = "description";

   public static final String  KEY_ENDPOINT_USER = "user";

   public static final String  KEY_ENDPOINT_PORT = "port";

   public static final String  KEY_ENDPOINT_HOST = "host";

   public static final String  KEY_ENDPOINT_PASSWORD = "password";

   /**
    * Authentication type, message, keystore alias, key alias and partner public key file keys.
    */
   public static final String  KEY_ENDPOINT_AUTH_TYPE = "authType";

   public static final String  KEY_ENDPOINT_MESSAGE = "message";

   public static final String  KEY_ENDPOINT_KEYSTORE_ALIAS = "keyStoreAlias";

   public static final String  KEY_ENDPOINT_KEY_ALIAS = "keyAlias";

   public static final String  KEY_ENDPOINT_PARTNER_PUBLIC_KEY_FILE_NAME  = "partnerPublicKeyFileName";

   /**
    * Trust store, alias type, execute ACL and handle keys.
    */
   public static final String  KEY_ENDPOINT_TRUSTSTORE_ALIAS = "trustStoreAlias";

   public static final String  KEY_ENDPOINT_ALIAS_TYPE = "aliasType";

   public static final String  KEY_ENDPOINT_EXECUTE_ACL = "executeACL";

   public static final String  KEY_ENDPOINT_HANDLE = "handle";

   /**
    * Kerberos keys; the same texts as KEY_KERBEROS_ keys further down.
    */
   public static final String  KEY_ENDPOINT_KERBEROS_INFO = "kerberosSettings";

   public static final String  KEY_ENDPOINT_JAAS_CONTEXT = "jaasContext";

   public static final String  KEY_ENDPOINT_CLIENTPRINCIPAL = "clientPrincipal";

   public static final String  KEY_ENDPOINT_CLIENTPASSWORD = "clientPassword";

   public static final String  KEY_ENDPOINT_SERVICEPRINCIPAL = "servicePrincipal";

   public static final String  KEY_ENDPOINT_SERVICEPRINCIPALFORM = "servicePrincipalForm";

   public static final String  KEY_ENDPOINT_KERBEROS_HANDLE = "msgKrbHandle";

   /**
    * Transport-level Kerberos keys.
    */
   public static final String  KEY_ENDPOINT_KERBEROS_INFO_TRANSPORT = "kerberosSettingsTransport";
 
   public static final String  KEY_ENDPOINT_KERBEROS_HANDLE_TRANSPORT = "transportKrbHandle";
   //JMS transport specific endpoint keys

   public static final String  KEY_ENDPOINT_JMS_ALIAS_TYPE = "jmsAliasType";

   /**
    * JMS endpoint keys: JNDI provider alias, connection factory and destination.
    */
   public static final String  KEY_ENDPOINT_JMS_JNDI_PROVIDER_ALIAS = "jndiProvAlias";

   public static final String  KEY_ENDPOINT_JMS_CONN_FACTORY_NAME = "connFactoryName";

   public static final String  KEY_ENDPOINT_JMS_DEST_NAME = "destinationName";

   public static final String  KEY_ENDPOINT_JMS_DEST_TYPE = "destinationType";

   /**
    * Reply-to destination keys.
    */
   public static final String  KEY_ENDPOINT_JMS_REPLY_TO_DEST_NAME = "replyToDestName";

   public static final String  KEY_ENDPOINT_JMS_REPLY_TO_DEST_TYPE = "replyToDestType";

   /**
    * Connection alias, trigger, message exchange pattern and reply-to name keys.
    */
   public static final String  KEY_ENDPOINT_JMS_CONN_ALIAS = "jmsConnAlias";

   public static final String  KEY_ENDPOINT_JMS_TRIGGER_NAME = "jmsTriggerName";

   public static final String  KEY_ENDPOINT_JMS_MEP_TYPE = "mepType";

   public static final String  KEY_ENDPOINT_JMS_REPLY_TO_NAME = "replyToName";

   /**
    * Delivery mode, time to live and priority keys.
    */
   public static final String  KEY_ENDPOINT_JMS_DELIVERY_MODE = "deliveryMode";

   public static final String  KEY_ENDPOINT_JMS_TIME_TO_LIVE = "timeToLive";

   public static final String  KEY_ENDPOINT_JMS_PRIORITY = "priority";

   /**
    * Flags for what goes into the WSDL.
    */
   public static final String  KEY_ENDPOINT_JMS_INCLUDE_CONN_FACTORY_NAME = "includeConnFactoryName";

   public static final String  KEY_ENDPOINT_JMS_JNDI_INCLUDE_PARAMS_IN_WSDL = "includeJNDIParamsInWSDL";

   public static final String  KEY_ENDPOINT_JMS_INCLUDE_CONN_ALIAS_NAME = "includeJMSConnAliasName";

   //KeyStore management

   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORE_TYPE = "keyStoreType";

   /**
    * Keystore keys: type, provider and provider lists.
    */
   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORE_PROVIDER = "provider";

   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORE_PROVIDERLIST = "providerList";

   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORE_KEY_PROVIDERLIST = "keyProviderList";

   /**
    * Keys for keystores and trust stores.
    */
   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORES = "keyStores";

   public static final String  KEYSTORE_SECURITYIMPL_TRUSTSTORES = "trustStores";

   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORE = "keyStore";

   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORE_KEY_ALIAS = "alias";

   public static final String  KEYSTORE_SECURITYIMPL_TRUSTSTORE = "trustStore";

   /**
    * Keys for aliases and certificates; "trustStoresAndACertAliases" has an extra "A".
    */
   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORES_AND_ALL_ALIASES = "keyStoresAndAllAliases";

   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORES_AND_CONFIGURED_KEY_ALIASES = "keyStoresAndConfiguredKeyAliases";

   public static final String KEYSTORE_SECURITYIMPL_KEYSTORES_AND_CERTIFICATES = "keyStoresAndCertificates";

   public static final String  KEYSTORE_SECURITYIMPL_TRUSTSTORE_NAMES = "trustStoreAliasNames";

   public static final String  KEYSTORE_SECURITYIMPL_KEYSTORE_NAMES = "keyStoreAliasNames";

   public static final String  KEYSTORE_SECURITYIMPL_KEY_ALIAS_NAMES = "keyAliasNames";

   public static final String  KEYSTORE_SECURITYIMPL_TRUSTSTORES_AND_CERT_ALIASES = "trustStoresAndACertAliases";

   //proxy key
   public static final String  KEY_PROXY_ALIAS = "proxyAlias";

   /**
    * Proxy keys.
    */
   public static final String  KEY_PROXY_SERVER_DETAILS = "proxyServerDetails";

   public static final String  KEY_PROXY_ALIASES = "proxyAliases";

   public static final String  KEY_PROXY_SERVER_LIST = "proxyServerList";


   /**
    * Default proxy alias keys for HTTP, HTTPS, FTP and SOCKS.
    */
   public static final String  KEY_DEFAULT_HTTP_PROXY_ALIAS  = "defaultHTTPProxyAlias";
   public static final String  KEY_DEFAULT_HTTPS_PROXY_ALIAS  = "defaultHTTPSProxyAlias";
   public static final String  KEY_DEFAULT_FTP_PROXY_ALIAS  = "defaultFTPProxyAlias";
   public static final String  KEY_DEFAULT_SOCKS_PROXY_ALIAS  = "defaultSOCKSProxyAlias";
   
   /**
    * Configured flags for HTTP, HTTPS and FTP defaults.
    */
   public static final String KEY_IS_HTTP_DEFAULT_PROXY_CONFIGURED = "isHTTPDefaultConfigured";
   public static final String KEY_IS_HTTPS_DEFAULT_PROXY_CONFIGURED = "isHTTPSDefaultConfigured";
   public static final String KEY_IS_FTP_DEFAULT_PROXY_CONFIGURED = "isFTPDefaultConfigured";
   
   // Step Mapping Keys
   
   public static final String KEY_STEP_MAPPING_SERVICE = "StepMappingService";

   // Listener services
   
   public static final String IFC_SERVER_NET_LISTENERS = "wm.server.net.listeners";
   /**
    * Listener service "getPrimaryListener" with keys primary, port and protocol.
    */
   public static final String SVC_GET_PRIMARY_LISTENER = "getPrimaryListener";
   public static final String KEY_LISTENER_PRIMARY = "primary";
   public static final String KEY_LISTENER_PORT = "port";
   public static final String KEY_LISTENER_PROTOCOL = "protocol";
   
   // Document Facade Keys 
   public static final String KEY_XML_NODE = "node";
   /**
    * Facade keys for node, XML stream and bytes, and JSON stream and bytes.
    */
   public static final String KEY_XML_STREAM = "xmlStream";
   public static final String KEY_XML_BYTES = "xmlBytes";
   public static final String KEY_JSON_STREAM = "jsonStream";
   public static final String KEY_JSON_BYTES = "jsonBytes";
   
   // XML Format Keys
   public static final String XML_FORMAT_NODE = "node";
   /**
    * XML format values "node", "stream", "bytes" and "enhanced".
    */
   public static final String XML_FORMAT_STREAM = "stream";
   public static final String XML_FORMAT_BYTES = "bytes";
   public static final String XML_FORMAT_ENHANCED = "enhanced";

   // JSON Format keys
   public static final String JSON_FORMAT_STREAM = "stream";
   /**
    * JSON format values; "stream" and "bytes" are the same texts as the XML ones.
    */
   public static final String JSON_FORMAT_BYTES = "bytes";
   public static final String JSON_FORMAT_PARSED = "parsed";

   
   //Generic Keys for Document Facade
   public static final String TARGET = "target";
   /**
    * Facade keys for closing the target, XML sources and readers, event filter and a logical flag.
    */
   public static final String CLOSE_TARGET = "closeTarget";
   public static final String XML_EVENT_ITERATOR = "xmlEventIterator";
   public static final String XML_SOURCE = "xmlSource";
   public static final String XML_EVENT_READER = "xmlEventReader";
   public static final String XML_STREAM_READER = "xmlStreamReader";
   public static final String EVENT_FILTER = "eventFilter";
   public static final String KEY_LOGICAL = "logical";
   
   //Digest Authentication Keys
   public static final String IS_DIGEST_AUTH = "isDigestAuthentication";
   /**
    * Digest user and password keys.
    */
   public static final String DIGEST_USER = "digestUser";
   public static final String DIGEST_PASSWORD = "digestPassword";
   
   /**
    * Key "entity".
    */
   public static final String HTTP_ENTITY = "entity";
   
   /**
    * Key text keeps the mixed case "errorResponseTHrowsException".
    */
   public static final String HTTP_ERROR_THROWS_EXCEPTN = "errorResponseTHrowsException";
   
   // Kerberos Client Keys
   public static final String KEY_KERBEROS_JAASCONTEXT = "jaasContext";
   /**
    * Kerberos client keys; the first four texts match the KEY_ENDPOINT_ Kerberos keys.
    */
   public static final String KEY_KERBEROS_CLIENT_PRINCIPAL = "clientPrincipal";
   public static final String KEY_KERBEROS_CLIENT_PASSWORD = "clientPassword";
   public static final String KEY_KERBEROS_SERVICE_PRINCIPAL = "servicePrincipal";
   public static final String KEY_KERBEROS_SERVICE_PRINCIPAL_FORM = "servicePrincipalForm";
   /**
    * Flag key for a delegatable token.
    */
   public static final String KEY_KERBEROS_REQ_DELEGETABLE_TOKEN = "requestDelegatableToken";
   
   // Instance keys
   public static final String KEY_INSTANCE_NAME = "instance.name";
   /**
    * Instance keys in dotted lower case.
    */
   public static final String KEY_PRIMARY_PORT = "primary.port";
   public static final String KEY_DIAGNOSTIC_PORT = "diagnostic.port";
   public static final String KEY_SECURE_PORT = "secure.port";
   public static final String KEY_JMX_PORT = "jmx.port";
   public static final String KEY_INSTALL_SERVICE = "install.service";
   public static final String KEY_PACKAGE_LIST = "package.list";
   public static final String KEY_LICENSE_FILE = "license.file";

   // Database keys
   public static final String KEY_DB_ALIAS = "db.alias";
   /**
    * Database keys in dotted lower case.
    */
   public static final String KEY_DB_TYPE = "db.type";
   public static final String KEY_DB_URL = "db.url";
   public static final String KEY_DB_USERNAME = "db.username";
   public static final String KEY_DB_PASSWORD = "db.password";
   
   // Event id and error type keys
   
   public static final String EVENT_UNIQUE_ID = "eventUniqueID";
   /**
    * Event ID key and error type key "PubSvcErrorType".
    */
   public static final String ERROR_TYPE = "PubSvcErrorType";   

   /**
    * Error codes held as text from "1" to "9"; comparison is by string, so "10" would sort before
    * "2".
    */
   public static final String   PARAM_IS_MISSING                      = "1";
 
   public static final String   RESPONSE_HDRFLD_NOT_ALLOWED           = "2";
 
   public static final String   RESPONSE_HDRFLD_NOT_JAVA_IDENTIFIER   = "3";
 
   public static final String   RESPONSE_HDRFLD_RESERVED_WORD         = "4";
 
   /**
    * Code "5" for a header field not allowed for JMS.
    */
   public static final String   RESPONSE_HDRFLD_NOT_ALLOWED_4JMS      = "5";
 
   public static final String   MISSING_PARAM_RESPONSE                = "6";
 
   public static final String   RESPONSE_CODE_NOT_ALLOWED             = "7";
 
   public static final String   RESPONSE_ONE_OF_THREE_REQD            = "8";

   /**
    * Last of the codes, "9".
    */
   public static final String   UNSUPPORTED_ENCODING                  = "9";

   // REST client keys
   public static final String RESTCLIENT_SCHEME = "scheme";
   /**
    * REST client keys: scheme, method, base path and path.
    */
   public static final String RESTCLIENT_HTTPMETHOD = "httpMethod";
   public static final String RESTCLIENT_BASEPATH = "basePath";
   public static final String RESTCLIENT_PATH = "path";
   /**
    * Produces and consumes keys.
    */
   public static final String RESTCLIENT_PRODUCES = "produces";
   public static final String RESTCLIENT_CONSUMES = "consumes";
   /**
    * Parameter kinds: query, header and form data.
    */
   public static final String RESTCLIENT_PARAMS = "params";
   public static final String RESTCLIENT_QUERY = "query";
   public static final String RESTCLIENT_HEADER = "header";
   public static final String RESTCLIENT_FORMDATA = "formData";
   /**
    * Authentication and secure keys.
    */
   public static final String RESTCLIENT_AUTH = "auth";
   public static final String RESTCLIENT_SECURE = "secure";
   /**
    * Response keys: status message, response, code and phrase.
    */
   public static final String RESTCLIENT_STATUSMESSAGE = "statusMessage";
   public static final String RESTCLIENT_RESPONSE = "response";
   public static final String RESTCLIENT_CODE = "code";
   public static final String RESTCLIENT_PHRASE = "phrase";
   public static final String RESTCLIENT_RADNAME = "radName";
   /**
    * A dotted server property name, placed at the end after the REST keys.
    */
   public static final String WATT_SERVER_DOCUMENTOR_RESTRICTACCESS = "watt.server.documentor.restrictAccess";
}
