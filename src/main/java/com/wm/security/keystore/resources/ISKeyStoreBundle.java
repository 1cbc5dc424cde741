/*
 * Maps each numeric message code of the key store registry to a MessageFormat text, and gives the
 * facility under which these codes are reported. The base class builds an id from product group,
 * component and this facility, so with its defaults the first key reads as "[B2BC.0139.1001]".
 * Callers pass the code constants below as keys and fill the placeholders with their arguments; a
 * doubled single quote in a pattern prints as one quote.
 */
package com.wm.security.keystore.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the key store and trust store registry (ISKeyStoreManager, ISKeyStoresHelper,
 * ISKeyStoreAccessorUtil). The texts are MessageFormat patterns: {0} is the store name unless the
 * key says otherwise.
 */
public class ISKeyStoreBundle extends B2BListResourceBundle
{
    /**
     * Facility under which the key store messages are journaled.
     */
    public int getFacility()
    {
        // Keeps codes 1001 to 1041 apart from the same codes in other bundles, such as the SOAP
        // handler bundle, which also starts at 1001 but under facility 135.
        return 139;
    }

    /**
     * String.valueOf gives the bare decimal text, e.g. "1001", which is the key form the base
     * class expects. Codes run without gaps from 1001 to 1041, so a new message would take 1042
     * and needs a row in contents too, or ListResourceBundle throws MissingResourceException when
     * its key is looked up.
     */
    public static final String KEY_STORE_NOT_FOUND = String.valueOf(1001);
    public static final String KEY_STORE_NOT_FOUND_1 = String.valueOf(1002);
    public static final String INVALID_KEY_STORE = String.valueOf(1003);
    public static final String INVALID_KEY_ALIAS = String.valueOf(1004);
    public static final String TRUST_STORE_NOT_FOUND = String.valueOf(1005);
    public static final String TRUST_STORE_NOT_FOUND_1 = String.valueOf(1006);
    public static final String INVALID_TRUST_STORE = String.valueOf(1007);
    /**
     * {0} is the kind of store, {1} its name and {2} the error text, e.g. "Error loading key store
     * 'ks1': bad password".
     */
    public static final String KEY_STORE_LOAD_ERROR_1 = String.valueOf(1008);
    public static final String KEY_STORE_SAVE_ERROR = String.valueOf(1009);
    public static final String TRUST_STORE_SAVE_ERROR = String.valueOf(1010);
    public static final String KEY_STORE_CREATED_1 = String.valueOf(1011);
    public static final String KEY_STORE_CREATED_2 = String.valueOf(1012);
    public static final String KEY_STORE_CREATED_3 = String.valueOf(1013);
    public static final String KEY_STORE_CREATED_4 = String.valueOf(1014);
    public static final String TRUST_STORE_CREATED_2 = String.valueOf(1015);
    public static final String KEY_STORE_DELETE_ERROR = String.valueOf(1016);
    public static final String TRUST_STORE_DELETE_ERROR = String.valueOf(1017);
    public static final String TRUST_DELETE_ERROR_USED_AS_SECONDARY = String.valueOf(1018);
    public static final String KEY_STORE_REFRESH_ERROR = String.valueOf(1019);
    public static final String KEY_STORE_REFRESH_ERROR_1 = String.valueOf(1020);
    public static final String TRUST_STORE_REFRESH_ERROR = String.valueOf(1021);
    public static final String TRUST_STORE_REFRESH_ERROR_1 = String.valueOf(1022);
    public static final String KEY_STORE_REFRESHED_1 = String.valueOf(1023);
    public static final String KEY_STORE_REFRESHED_3 = String.valueOf(1024);
    public static final String KEY_STORE_REFRESHED_4 = String.valueOf(1025);
    /**
     * Here the store is {0} and the key alias {1}, although the alias comes first in the text;
     * callers must pass the store, then the alias.
     */
    public static final String KEY_STORE_PWD_LOOKUP_ERROR = String.valueOf(1026);
    public static final String KEY_STORE_INVALID_KEY_ALIAS_PASSWORD = String.valueOf(1027);
    public static final String KEY_STORE_KEY_ALIAS_NOT_FOUND = String.valueOf(1028);
    public static final String KEYSTORE_INVALID_CONFIG_FILE = String.valueOf(1029);
    public static final String STORE_ALIAS_MODIFIED_ERROR = String.valueOf(1030);
    public static final String STORE_ALIAS_OR_CONFIGFILE_MODIFIED_ERROR = String.valueOf(1031);
    public static final String STORE_DATA_RETRIEVAL_ERROR = String.valueOf(1032);
    /**
     * From here to PRIVATE_KEY_RETRIEVAL_ERROR the store is not always {0}: JKS_EXCEPTION puts a
     * path in {1}, and the certificate and private key messages take the entry name as {0}, the
     * store as {1} and the error text as {2}.
     */
    public static final String JKS_EXCEPTION = String.valueOf(1033);
    public static final String CERT_RETRIEVAL_ERROR = String.valueOf(1034);
    public static final String CERTS_RETRIEVAL_ERROR = String.valueOf(1035);
    public static final String PRIVATE_KEY_RETRIEVAL_ERROR = String.valueOf(1036);
    public static final String USUPPORTED_CERTIFICATE_TYPE = String.valueOf(1037);
    /**
     * Takes no parameters; the three description codes below are plain labels too.
     */
    public static final String PASSWORD_HANDLE_TIMED_OUT = String.valueOf(1038);
    public static final String DEFAULT_KEYSTORE_DESCRIPTION = String.valueOf(1039);
    public static final String DEFAULT_TRUSTSTORE_DESCRIPTION = String.valueOf(1040);
    public static final String DEFAULT_JVM_TRUSTSTORE_DESCRIPTION = String.valueOf(1041);

    /**
     * Each row is {code, pattern}, and MessageFormat fills {0}, {1} and {2} from the caller's
     * arguments, so KEY_STORE_NOT_FOUND_1 with "ks1" and "file missing" reads "Key store 'ks1' is
     * not loaded: file missing". When fewer arguments are passed than a pattern has placeholders,
     * MessageFormat prints the unfilled placeholder text as is.
     */
    static final Object[][] contents = {
        { KEY_STORE_NOT_FOUND, "Key store ''{0}'' not found" },
        { KEY_STORE_NOT_FOUND_1, "Key store ''{0}'' is not loaded: {1}" },
        { INVALID_KEY_STORE, "Invalid key store alias ''{0}''" },
        { INVALID_KEY_ALIAS, "Invalid key alias ''{0}''" },
        { TRUST_STORE_NOT_FOUND, "Trust store ''{0}'' not found" },
        { TRUST_STORE_NOT_FOUND_1, "Trust store ''{0}'' is not loaded: {1}" },
        { INVALID_TRUST_STORE, "Invalid trust store alias ''{0}''" },
        { KEY_STORE_LOAD_ERROR_1, "Error loading {0} ''{1}'': {2}" },
        { KEY_STORE_SAVE_ERROR, "Error saving key store ''{0}''" },
        { TRUST_STORE_SAVE_ERROR, "Error saving trust store ''{0}''" },
        { KEY_STORE_CREATED_1, "Key store ''{0}'' was saved, but no key alias is configured for it" },
        { KEY_STORE_CREATED_2, "Key store ''{0}'' was saved with errors: {1}" },
        { KEY_STORE_CREATED_3, "Key store ''{0}'' was saved, but these key aliases are not configured: {1}" },
        { KEY_STORE_CREATED_4, "Key store ''{0}'' was saved, but these configured key aliases are no longer in the store and were removed: {1}" },
        { TRUST_STORE_CREATED_2, "Trust store ''{0}'' was saved with errors: {1}" },
        { KEY_STORE_DELETE_ERROR, "Error deleting key store ''{0}''" },
        { TRUST_STORE_DELETE_ERROR, "Error deleting trust store ''{0}''" },
        { TRUST_DELETE_ERROR_USED_AS_SECONDARY, "Trust store ''{0}'' cannot be deleted because trust store ''{1}'' uses it as its secondary trust store" },
        { KEY_STORE_REFRESH_ERROR, "Error refreshing key store ''{0}'': {1}" },
        { KEY_STORE_REFRESH_ERROR_1, "Error refreshing key store ''{0}''" },
        { TRUST_STORE_REFRESH_ERROR, "Error refreshing trust store ''{0}'': {1}" },
        { TRUST_STORE_REFRESH_ERROR_1, "Error refreshing trust store ''{0}''" },
        { KEY_STORE_REFRESHED_1, "Key store ''{0}'' was refreshed, but no key alias is configured for it" },
        { KEY_STORE_REFRESHED_3, "Key store ''{0}'' was refreshed, but these key aliases are not configured: {1}" },
        { KEY_STORE_REFRESHED_4, "Key store ''{0}'' was refreshed, but these configured key aliases are no longer in the store and were removed: {1}" },
        { KEY_STORE_PWD_LOOKUP_ERROR, "Cannot look up the password of key alias ''{1}'' in key store ''{0}''" },
        { KEY_STORE_INVALID_KEY_ALIAS_PASSWORD, "Key store ''{0}'': the configured passwords of these key aliases are wrong: {1}" },
        { KEY_STORE_KEY_ALIAS_NOT_FOUND, "Key store ''{0}'': these configured key aliases were not found: {1}" },
        { KEYSTORE_INVALID_CONFIG_FILE, "Invalid store configuration file ''{0}''" },
        { STORE_ALIAS_MODIFIED_ERROR, "Store alias ''{0}'' was changed to ''{1}'' in its configuration file" },
        { STORE_ALIAS_OR_CONFIGFILE_MODIFIED_ERROR, "Store alias ''{0}'' does not match its configuration file ''{1}''" },
        { STORE_DATA_RETRIEVAL_ERROR, "Error reading the entries of store ''{0}''" },
        { JKS_EXCEPTION, "Error reading the aliases of key store ''{0}'' at ''{1}''" },
        { CERT_RETRIEVAL_ERROR, "Error retrieving certificate ''{0}'' from trust store ''{1}'': {2}" },
        { CERTS_RETRIEVAL_ERROR, "Error retrieving the certificates of trust store ''{0}'': {1}" },
        { PRIVATE_KEY_RETRIEVAL_ERROR, "Error retrieving private key ''{0}'' from key store ''{1}'': {2}" },
        { USUPPORTED_CERTIFICATE_TYPE, "Certificate ''{1}'' in store ''{0}'' has the unsupported type {2}" },
        { PASSWORD_HANDLE_TIMED_OUT, "The store password given on load has timed out; enter the password again" },
        { DEFAULT_KEYSTORE_DESCRIPTION, "Default key store" },
        { DEFAULT_TRUSTSTORE_DESCRIPTION, "Default trust store" },
        { DEFAULT_JVM_TRUSTSTORE_DESCRIPTION, "Trust store of the Java runtime" }
    };

    /**
     * ListResourceBundle calls this to build its key table; the static array itself is returned,
     * so editing its rows would change the texts seen by every instance.
     */
    public Object[][] getContents()
    {
        return contents;
    }
}
