/*
 * Maps numeric message codes to text templates for the configuration variables logger. Each
 * constant's decimal string is its key in contents, and getContents hands that table to
 * ListResourceBundle, which resolves lookups by key. The {0}, {1} placeholders are filled in order
 * from the argument array the caller passes with the code. Codes 1 to 46 cover configuration
 * processing, 101 to 116 cover licensing, email listener, application property and key format
 * messages, and 9999 passes text through.
 */
package com.zallador.is.dynamicvariables.resources;

import java.util.ListResourceBundle;

/**
 * This is the Integration Server Configuration Variables Message Bundle. It contains
 * all of the Configuration Variables Message keys used by the Configuration
 * Variables MessageLogger.
 */
public class DynamicVariablesMsgBundle extends ListResourceBundle
{
	// Configuration Variables messages 
	public final static int IDATAXML_KEY_NOT_FOUND = 1;
	/**
	 * Takes the record name as {0} and the file as {1}, the same order as the key-not-found
	 * message above it.
	 */
	public final static int IDATAXML_RECORD_NOT_FOUND = 2;
	/**
	 * processVariables passes {key, fileName}, so the key comes first and the file second in the
	 * logged text.
	 */
	public final static int XML_KEY_NOT_FOUND = 3;
	public final static int CFG_FILE_NOT_FOUND = 4;	
	public final static int CM_KEY_INVALID = 5;
	public final static int XML_ELEMENT_MISSING = 6;			
	/**
	 * processVariables passes {fileName, oldValue, newValue, key}, or asterisks for both values on
	 * masked keys; the key comes last, e.g. "Changed property in a.xml. Old value: 80. New value:
	 * 8080. Configuration variable key: port."
	 */
	public final static int PROPERTY_CHANGED = 7; 		
	public final static int PASSWORD_CHANGED = 8;
	/**
	 * The template uses {1} before {0}, so callers pass the container first and the property
	 * second, even though the property is printed first.
	 */
	public final static int PROPERTY_MISSING = 9;
	public final static int UNEXPECTED_KEY_TOKEN = 10;	
	/**
	 * The three password codes take the key as {0}; the update failure adds the exception as {1}.
	 */
	public final static int NEW_PASSWORD_IS_NULL = 11;
	public final static int PASSWORD_UPDATE_FAILED = 12;
	public final static int UNRECOGNIZED_PASSWORD_KEY = 13;		
	public final static int LOG_FILE_ERR = 14;	
	public final static int TEMPLATE_FILE_NOT_FOUND = 15;
	public final static int TEMPLATE_FILE_FOUND = 16 ;
	/**
	 * The only argument is the handle that was missing from the password store.
	 */
	public final static int MISSING_PASSWORD_HANDLE = 17;
	public final static int MISSING_ENABLED_KEYWORD = 18;
	public final static int HEALTHINDICATOR_KEY_MALFORMED = 19;
	/**
	 * Both health indicator key messages take the property key as {0} and the indicator as {1}.
	 */
	public final static int HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND = 20;
	public final static int HEALTHINDICATOR_NOT_FOUND = 21;
	/**
	 * The messaging and Consul key messages take the alias first and the key second.
	 */
	public final static int MESSAGING_KEY_NOT_FOUND = 22;
	public final static int CONSUL_KEY_NOT_FOUND = 23;
	public final static int USER_PASSWORD_CHANGED = 24;
	public final static int CORE_PACKAGES_NOT_ALLOWED = 25;
	public final static int PACKAGE_MANIFEST_NOTFOUND = 26;
	public final static int PACKAGE_INVALID_KEY_VALUE = 27;
	/**
	 * The manifest write, read and format errors all take the package as {0} and the exception as
	 * {1}.
	 */
	public final static int PACKAGE_MANIFEST_WRITE_ERROR=28;
	public final static int PACKAGE_MANIFEST_IOERROR=29;
	public final static int PACKAGE_MANIFEST_FORMAT_ERROR=30;
	public final static int CFG_FILE_NOT_CREATED=31;
	public final static int CFG_FILE_CREATE_ERROR=32;
	/**
	 * {0} receives the missing values as a single argument, formatted however the caller renders
	 * them.
	 */
	public final static int REQUIRED_VALUES_MISSING=33;
	public final static int PROTOCOL_INVALID = 34;
	
	/**
	 * The text names its own allowed types, so it must change if the accepted types change.
	 */
	public final static int MESSAGING_TYPE_INVALID = 36;
	public final static int NON_SINGLETON_BROKER_ALIAS = 37;
	public final static int CFG_FILE_ACCESS_ERROR = 38;
	/**
	 * SecretDynamicVariablesProvider passes the exception message as the lone argument, so {0}
	 * shows that message rather than a file path.
	 */
	public final static int SECRET_FILE_READING_ERROR = 39;
	public final static int IS_PROCESSOR_CNF_READING_ERROR = 40;
	public final static int CFG_FOLDER_NOT_CREATED=41;
	public final static int JDBC_FUNCTION_CFG_NOT_FOUND = 42;
	//ACL
	public final static int ACL_PERMISSION_ADDED = 43;
	/**
	 * Group and ACL messages fill slots in order: group added to users list as {0} users and {1}
	 * group, ACL group as group, list and ACL.
	 */
	public final static int GROUP_CREATED = 44;
	public final static int GROUP_USERS_ADDED = 45;
	public final static int ACL_GROUP_ADDED = 46;
	//-----------------------------------------------------------------------------
	// Licensing, email listener and application property messages
	//
	public final static int INVALID_LICENSE_FILE = 101;
	/**
	 * License codes take the license file as {0}; the write failure adds the source file as {1}.
	 */
	public final static int EXPIRED_LICENSE_FILE = 102;
	public final static int NO_MICROSERVICES = 103;
	public final static int NO_DYNAMIC_VARIABLES_PROCESSING = 104;
	public final static int CANT_READ_LICENSE_FILE = 105;
	public final static int CANT_WRITE_LICENSE_FILE = 106;
	public final static int COPIED_LICENSE_FILE = 107;	
	public final static int EMAIL_LISTENER_PROPS_MISSING = 108;
	public final static int EMAIL_LISTENER_ALIAS_ADDED = 109;
	public final static int EMAIL_LISTENER_CONFIG_ADDED = 110;
	public final static int MISSING_PROPERTIES_FILE = 111;
	/**
	 * Unlike PROPERTY_CHANGED, this template puts the property first, then the old and new values.
	 */
	public final static int PROPERTY_VALUE_CHANGED = 112;
	public final static int TEMPLATE_FILE_MERGING = 113;
	public final static int TEMPLATE_FILE_BEGIN_MERGING = 114;
	public final static int TEMPLATE_FILE_END_MERGING = 115;
	/**
	 * The single argument is the rejected property key.
	 */
	public final static int BAD_KEY_FORMAT = 116;
	
	//----------------------------------------------------------------	
	// Generic debug message
	//
	public final static int DEBUG_MSG = 9999;
	
	/**
	 * Keys are strings made with Integer.toString because ListResourceBundle looks messages up by
	 * string key, so a lookup for PROPERTY_CHANGED uses "7". Two constants with the same number
	 * would share one entry. Each constant declared above has a row here, including DEBUG_MSG,
	 * whose "{0}" template prints its argument unchanged.
	 */
	static final Object[][] contents =
		{
		
			{Integer.toString(NEW_PASSWORD_IS_NULL),"Password cannot be NULL or empty for key {0}"},
			{Integer.toString(PASSWORD_UPDATE_FAILED),"Update Password failed for key {0}; Exception={1}"},
			{Integer.toString(UNRECOGNIZED_PASSWORD_KEY),"Unrecognized password key {0}"},
		
		// Configuration Variables message codes & messages
		//

		{Integer.toString(IDATAXML_KEY_NOT_FOUND), "Property corresponding to key {0} not found in configuration file {1}."},
		{Integer.toString(IDATAXML_RECORD_NOT_FOUND), "Record {0} not found in configuration file {1}."},
		{Integer.toString(XML_KEY_NOT_FOUND), "Property corresponding to key {0} not found in XML file {1}."},
		{Integer.toString(CFG_FILE_NOT_FOUND), "Configuration file {0} not found."},
		{Integer.toString(CFG_FOLDER_NOT_CREATED), "Configuration folder {0} could not be created."},
		{Integer.toString(CFG_FILE_ACCESS_ERROR), "Error accessing configuration file {0}."},
		{Integer.toString(CM_KEY_INVALID), "CacheManager key is not valid: {0}."},
		{Integer.toString(XML_ELEMENT_MISSING), "{0} does not have a {1} element."},				
		{Integer.toString(PROPERTY_CHANGED), "Changed property in {0}. Old value: {1}. New value: {2}. Configuration variable key: {3}."},		
		{Integer.toString(PASSWORD_CHANGED), "Set password in secure password store. Password handle: {0}"},
		{Integer.toString(PROPERTY_MISSING), "Property {1} is missing in {0}."},
		{Integer.toString(UNEXPECTED_KEY_TOKEN), "Unexpected token \"{0}\" found in {1} key: {2}. Ignoring this property."},
		{Integer.toString(LOG_FILE_ERR), "Unable to write to logs/configurationvariables.log. Configuration variables log messages will be written to the standard output stream."},
		{Integer.toString(TEMPLATE_FILE_NOT_FOUND),"No configuration variables template files found for {0}."},
		{Integer.toString(TEMPLATE_FILE_FOUND),"Configuration variables template file found at {0} will be used for processing."},
		{Integer.toString(MISSING_PASSWORD_HANDLE),"Encryptor is creating password handle because the given password handle {0} does not exist in the password store."},
		{Integer.toString(MISSING_ENABLED_KEYWORD),"HealthIndicator configuration for indicator {0} missing element 'enabled'."},
		{Integer.toString(HEALTHINDICATOR_KEY_MALFORMED),"HealthIndicator property key {0} for indicator {1} malformed."},
		{Integer.toString(HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND),"HealthIndicator property key {0} for indicator {1} not found."},	
		{Integer.toString(HEALTHINDICATOR_NOT_FOUND),"HealthIndicator {0} not found in configuration file."},
		{Integer.toString(MESSAGING_KEY_NOT_FOUND), "Messaging alias {0} key {1} not found in configuration file."},
		{Integer.toString(CONSUL_KEY_NOT_FOUND), "Consul alias {0} key {1} not found in configuration file."},
		{Integer.toString(CFG_FILE_NOT_CREATED),"Configuration file {0} for the new asset {1} could not be created."},
		{Integer.toString(CFG_FILE_CREATE_ERROR),"Error creating a configuration file for the new asset {0}, exception: {1}."},
		{Integer.toString(REQUIRED_VALUES_MISSING),"Required values {0} missing from the properties supplied for configuration."},
		{Integer.toString(PROTOCOL_INVALID),"Protocol {0} is not valid and cannot be used."},
		{Integer.toString(MESSAGING_TYPE_INVALID), "Type is invalid for messaging alias {0}. Can only be UM or BROKER."},
		{Integer.toString(NON_SINGLETON_BROKER_ALIAS),"Only one broker alias can exist at the time. Found another broker alias {0}."},		
		{Integer.toString(IS_PROCESSOR_CNF_READING_ERROR),"Exception while loading processors.cnf: {0}."},	
		{Integer.toString(SECRET_FILE_READING_ERROR),"Exception occurred while reading secret file {0}."},
		{Integer.toString(JDBC_FUNCTION_CFG_NOT_FOUND), "Configuration file for JDBC Function alias {0} not found. Skipping this alias."},
		{Integer.toString(ACL_PERMISSION_ADDED), "Setting {0} permission for {1} to {2}."},
		
		//License messages
		{Integer.toString(INVALID_LICENSE_FILE), "License file {0} is not valid."},
		{Integer.toString(EXPIRED_LICENSE_FILE), "License file {0} is expired."},	
		{Integer.toString(NO_MICROSERVICES), "License file {0} is not enabled for the Microservices functionality."},
		{Integer.toString(NO_DYNAMIC_VARIABLES_PROCESSING), "Unable to perform configuration variables processing because license does not include Microservices."},
		{Integer.toString(CANT_READ_LICENSE_FILE), "Unable to read license file {0}. Cannot use this license file."},
		{Integer.toString(CANT_WRITE_LICENSE_FILE), "Unable to write license file {0}. Cannot use the license file {1}."},
		{Integer.toString(COPIED_LICENSE_FILE), "Successfully copied source license file {0} to destination {1}."},	
		{Integer.toString(USER_PASSWORD_CHANGED),"Changed password for user {0}."},
		{Integer.toString(CORE_PACKAGES_NOT_ALLOWED),"Changing core package active state not allowed for {0}."},
		{Integer.toString(PACKAGE_MANIFEST_NOTFOUND),"Manifest file for package {0} not found."},
		{Integer.toString(PACKAGE_INVALID_KEY_VALUE),"Only 'true' or 'false' allowed for package {0}, found {1}."},
		{Integer.toString(PACKAGE_MANIFEST_WRITE_ERROR),"Error writing Manifest file for package {0}, exception: {1}."} ,
		{Integer.toString(PACKAGE_MANIFEST_IOERROR),"Error reading Manifest file for package {0}, exception: {1}."},
		{Integer.toString(PACKAGE_MANIFEST_FORMAT_ERROR),"Encountered format error in Manifest file for package {0}, exception: {1}."},
		{Integer.toString(EMAIL_LISTENER_PROPS_MISSING),"Email application properties missing for new alias {0}"},
		{Integer.toString(EMAIL_LISTENER_ALIAS_ADDED),"New Email listener alias {0} added"},
		{Integer.toString(EMAIL_LISTENER_CONFIG_ADDED),"New Email listener config file added to package {0} location {1}"},
		{Integer.toString(MISSING_PROPERTIES_FILE),"Applications property file {0} not found."},
		{Integer.toString(PROPERTY_VALUE_CHANGED),"Application property {0} value replaced: old value={1}, new value={2}"},
		{Integer.toString(TEMPLATE_FILE_MERGING),"Merging Application property file {0}"},
		{Integer.toString(TEMPLATE_FILE_BEGIN_MERGING),"Begin merging Application property files."},
		{Integer.toString(TEMPLATE_FILE_END_MERGING),"End merging Application property files."},
		
		//Groups
		{Integer.toString(GROUP_CREATED),"Group {0} created."},
		{Integer.toString(GROUP_USERS_ADDED),"Added users {0} to group {1}."},
		{Integer.toString(ACL_GROUP_ADDED),"Group {0} added to {1} list of ACL {2}."},
		
	
		//Bad Property Format
		{Integer.toString(BAD_KEY_FORMAT),"Property key {0} does not conform to the standard assetType.alias.property format and is excluded from processing."},
		
		{Integer.toString(DEBUG_MSG),"{0}"},
		
		};




	/**
	 * Default constructor
	 */
		  public DynamicVariablesMsgBundle(){};

		/**
		 * Returns the shared static table itself; ListResourceBundle reads it when building its
		 * lookup, so rows must keep the key-then-message pair shape.
		 */
		protected Object[][] getContents(){
		 return contents;
		}
	}
