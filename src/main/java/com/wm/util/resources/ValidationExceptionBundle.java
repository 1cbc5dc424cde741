/*
 * Holds validation error messages keyed by numeric codes and serves them as a list resource
 * bundle. Each public constant turns an integer code into its decimal string. The static contents
 * array pairs each key with a message template, and the template's {n} placeholders are filled by
 * argument position when the message is formatted. getContents hands that array to the bundle
 * machinery, and getFacility and getProdComponent return fixed identifiers for the bundle as a
 * whole. All state is static, and no method here changes it after class initialization.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Keys are strings rather than ints because resource bundles look entries up by string key.
 * Callers should use these constants instead of typing "9001" by hand, so the key and the table
 * row stay in step.
 */
public class ValidationExceptionBundle extends B2BListResourceBundle
{
    /**
     * String.valueOf(9001) yields "9001", so looking up ERROR_PARAM_NULL returns "{0} cannot be
     * null.". Formatting that with the argument "userName" gives "userName cannot be null.".
     */
    public static final String ERROR_PARAM_NULL = String.valueOf(9001);
    public static final String ERROR_PARAM_EMPTY = String.valueOf(9002);
    public static final String ERROR_CONTAINS_INVALID_CHARS = String.valueOf(9003);
    public static final String ERROR_INVALID_LENGTH = String.valueOf(9004);
    /**
     * Takes three arguments, so the caller passes name, lower and upper bound in that order. For
     * example, ("port", 1, 65535) reads "...\"port\" must be an integer between 1 and 65535.".
     */
    public static final String ERROR_NOT_IN_RANGE = String.valueOf(9005);
    public static final String ERROR_INVALID_NUMBER = String.valueOf(9006);
    public static final String ERROR_INVALID_PARAM_TYPE = String.valueOf(9007);
    public static final String ERROR_NOT_AN_INTEGER = String.valueOf(9008);
    public static final String ERROR_NOT_AN_EMAIL = String.valueOf(9009);
    public static final String ERROR_NOT_A_SHORT = String.valueOf(9010);
    public static final String ERROR_NOT_A_BOOLEAN = String.valueOf(9011);
    public static final String ERROR_NOT_A_DOUBLE = String.valueOf(9012);
    public static final String ERROR_NOT_A_FLOAT = String.valueOf(9013);
    public static final String ERROR_NOT_A_CHAR = String.valueOf(9014);
    public static final String ERROR_NOT_A_BYTE = String.valueOf(9015);
    public static final String ERROR_NOT_A_LONG = String.valueOf(9016);
    /**
     * The placeholders appear out of order. {1} is the rejected value, {0} the parameter name and
     * {2} the allowed list, so ("mode", "x", "[a, b]") gives "x is not a valid value for mode.
     * Allowed values are [a, b]".
     */
    public static final String ERROR_PARAM_INVALID_VALID_VALUE = String.valueOf(9017);
    public static final String ERROR_NOT_A_POSITIVE_INTEGER = String.valueOf(9018);
    public static final String ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER = String.valueOf(9019);
    /**
     * The caller must pass the name that should be smaller as {0}. Swapping the arguments inverts
     * the meaning of the message.
     */
    public static final String ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2 = String.valueOf(9020);
    public static final String ERROR_CANNOT_CONTAIN_EOLN = String.valueOf(9021);
    public static final String ERROR_EMAIL_TOO_LONG = String.valueOf(9022);
    public static final String ERROR_IDATA_ARRAY = String.valueOf(9023);
    public static final String ERROR_VAL_LESS_THAN_MIN_LIMIT = String.valueOf(9024);
    public static final String ERROR_VAL_MORE_THAN_MAX_LIMIT = String.valueOf(9025);
    /**
     * From here on, the messages name specific settings and mostly take no arguments. Code 9028 is
     * skipped, so no "9028" key exists. A new constant must not reuse an existing code, because
     * two rows with the same key would leave only one message reachable.
     */
    public static final String ATLEAST_ONE_SENDER_SHOULD_BE_ENABLED = String.valueOf(9026);
    public static final String INTERVAL_IN_SECONDS_SHOULD_BE_BETWEEN = String.valueOf(9027);
    public static final String SEVERITY_CUTOFF_IS_INVALID = String.valueOf(9029);
    public static final String SYSTEM_NOTIFIER_SEVERITY_IS_INVALID = String.valueOf(9030);
    public static final String CHANNEL_DISPLAY_NAME_HAS_SPECIAL_CHARS = String.valueOf(9031);
    public static final String CHANNEL_ID_INVALID = String.valueOf(9032);
    /**
     * Takes the channel id as {0} and the referencing notifier as {1}, in that order.
     */
    public static final String CHANNEL_ID_REFERENCED = String.valueOf(9033);
    public static final String CHANNEL_DISPLAY_NAME_TOO_LONG = String.valueOf(9034);
    public static final String CHANNEL_DESCRIPTION_CANNOT_BE_CHANGED = String.valueOf(9035);
    public static final String CHANNEL_DESCRIPTION_TOO_LONG = String.valueOf(9036);
    public static final String CHANNEL_IDS_REQD_AND_INVALID = String.valueOf(9037);
    public static final String SEVERITIES_REQD_AND_INVALID = String.valueOf(9038);
    public static final String CHANNEL_IDS_INVALID = String.valueOf(9039);
    public static final String SEVERITIES_INVALID = String.valueOf(9040);
    public static final String NOT_A_VALID_URI = String.valueOf(9041);
    public static final String NOT_A_VALID_NS_NAME = String.valueOf(9042);
    public static final String EMAIL_BOTH_USER_PASSWD_REQUIRED = String.valueOf(9043);
    public static final String CONSUMPTION_MODE_IS_INVALID = String.valueOf(9044);
    public static final String ALERT_FETCH_STARTTIME_INVALID = String.valueOf(9045);
    public static final String ALERT_FETCH_ENDTIME_INVALID = String.valueOf(9046);
    public static final String ALERT_FETCH_SORTORDER_INVALID = String.valueOf(9047);
    public static final String ALERT_FETCH_SORTBY_INVALID = String.valueOf(9048);
    /**
     * The message prints {1} before {0}, but {0} is still the start time. Callers pass (start,
     * end), so (100, 50) reads "End Time '50' should be greater than Start Time '100'.".
     */
    public static final String ALERT_FETCH_STARTTIME_GREATER = String.valueOf(9049);
    public static final String CHANNEL_ALREADY_EXISTS = String.valueOf(9050);
    /**
     * This is the highest code in use. Any new code should be added both here and as a row in
     * contents, or lookups of it will find no entry.
     */
    public static final String CHANNEL_DISPLAY_NAME_CANNOT_BE_CHANGED = String.valueOf(9051);

    /**
     * Each row is a two-element {key, template} pair, and row order has no effect on lookup. The
     * doubled quotes in the alert-fetch rows are escapes that format to a single quote, so
     * "''{0}''" with "abc" becomes 'abc'. The array is package-private and mutable, so code in
     * this package can alter entries that every lookup then sees.
     */
    static final Object[][] contents = {
        {ERROR_PARAM_NULL,"{0} cannot be null."},
        {ERROR_PARAM_EMPTY,"{0} cannot be empty."},
        {ERROR_CONTAINS_INVALID_CHARS,"{0} cannot contain any of these characters: {1}"},
        {ERROR_INVALID_LENGTH,"{0} cannot exceed {1} characters."},
        {ERROR_NOT_IN_RANGE,"The value specified for \"{0}\" must be an integer between {1} and {2}."},
        {ERROR_INVALID_NUMBER,"A number must be provided for {0}."},
        {ERROR_INVALID_PARAM_TYPE,"Parameter [{0}] is not of type: [{1}]"},
        {ERROR_NOT_AN_INTEGER,"A valid integer value must be specified for \"{0}\"."},
        {ERROR_NOT_AN_EMAIL,"The value \"{0}\" is not a valid email id."},
        {ERROR_NOT_A_SHORT,"A valid short value must be specified for \"{0}\"."},
        {ERROR_NOT_A_BOOLEAN,"A valid boolean value must be specified for \"{0}\"."},
        {ERROR_NOT_A_DOUBLE,"A valid double value must be specified for \"{0}\"."},
        {ERROR_NOT_A_FLOAT,"A valid float value must be specified for \"{0}\"."},
        {ERROR_NOT_A_CHAR,"A valid character value must be specified for \"{0}\"."},
        {ERROR_NOT_A_BYTE,"A valid byte value must be specified for \"{0}\"."},
        {ERROR_NOT_A_LONG,"A valid long value must be specified for \"{0}\"."},
        {ERROR_PARAM_INVALID_VALID_VALUE,"{1} is not a valid value for {0}. Allowed values are {2}"},
        {ERROR_NOT_A_POSITIVE_INTEGER,"Specify a valid positive integer value  for \"{0}\"."},
        {ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER,"Specify a valid non-zero positive integer value for \"{0}\"."},
        {ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2,"The value specified for \"{0}\" must be less than the value specified for \"{1}\"."},
        {ERROR_CANNOT_CONTAIN_EOLN,"{0} cannot contain \"%0a\" or \"%0d\""},
        {ERROR_EMAIL_TOO_LONG,"Specify valid Email-IDs (Maximum limit per Email-ID is 255 characters)"},
        {ERROR_IDATA_ARRAY,"A valid IData array must be specified for \"{0}\"."},
        {ERROR_VAL_LESS_THAN_MIN_LIMIT,"The value specified for \"{0}\" must be greater than or equal to \"{1}\"."},
        {ERROR_VAL_MORE_THAN_MAX_LIMIT,"The value specified for \"{0}\" must be less than or equal to \"{1}\"."},
        {ATLEAST_ONE_SENDER_SHOULD_BE_ENABLED,"At-least one sender must be enabled"},
        {INTERVAL_IN_SECONDS_SHOULD_BE_BETWEEN,"intervalInSeconds should be an integer between 5 and 3600 (inclusive)"},
        {SEVERITY_CUTOFF_IS_INVALID,"severityCutoff should be one of Critical, Error, Warning or Information"},
        {SYSTEM_NOTIFIER_SEVERITY_IS_INVALID,"systemNotifierSeverityCutoff should be one of Critical, Error, Warning or Information"},
        {CHANNEL_DISPLAY_NAME_HAS_SPECIAL_CHARS,"displayName must start with an alphabet and can contain only alphanumeric characters"},
        {CHANNEL_ID_INVALID,"channelId {0} is invalid"},
        {CHANNEL_ID_REFERENCED,"Deregistration not allowed, as channelId \"{0}\" is being referenced by notifier \"{1}\""},
        {CHANNEL_DISPLAY_NAME_TOO_LONG,"displayName is too long, must be less than {0} chars."},
        {CHANNEL_DESCRIPTION_CANNOT_BE_CHANGED,"description cannot be changed for system channel."},
        {CHANNEL_DESCRIPTION_TOO_LONG,"description is too long, must be less than {0} chars."},
        {CHANNEL_IDS_REQD_AND_INVALID,"{0} should be a non-empty array of unique and valid channel identifiers."},
        {SEVERITIES_REQD_AND_INVALID,"{0} should be a non-empty array of unique and valid severity identifiers [Critical, Error, Warning, Information]."},
        {CHANNEL_IDS_INVALID,"{0} should be an array of unique and valid channel identifiers."},
        {SEVERITIES_INVALID,"{0} should be an array of unique and valid severity identifiers [Critical, Error, Warning, Information]."},
        {NOT_A_VALID_URI,"{0} is not a valid URI"},
        {NOT_A_VALID_NS_NAME,"{0} is not a valid nsName"},
        {EMAIL_BOTH_USER_PASSWD_REQUIRED,"Both user and pass must be specified."},
        {CONSUMPTION_MODE_IS_INVALID,"consumptionMode must be one of earliest or latest"},
        {ALERT_FETCH_STARTTIME_INVALID,"Start Time ''{0}'' is invalid, should be a positive number or zero."},
        {ALERT_FETCH_ENDTIME_INVALID,"End Time ''{0}'' is invalid, should be a positive number or zero."},
        {ALERT_FETCH_SORTORDER_INVALID,"Sort Order ''{0}'' is invalid, should be one of ['ASC', 'DESC']."},
        {ALERT_FETCH_SORTBY_INVALID,"Sort By ''{0}'' is invalid, should be one of ['timestamp', 'channel', 'severity', 'subject']."},
        {ALERT_FETCH_STARTTIME_GREATER,"End Time ''{1}'' should be greater than Start Time ''{0}''."},
        {CHANNEL_ALREADY_EXISTS,"Channel with id ''{0}'' already exists"},
        {CHANNEL_DISPLAY_NAME_CANNOT_BE_CHANGED,"displayName cannot be changed for channels."}
    };

    /**
     * Returns 148 on every call, whatever key or locale is involved. The value describes the whole
     * bundle, not any single message.
     */
    @Override
    public int getFacility() { return 148;}
    /**
     * Returns the constant "S" for every message in this bundle, alongside the facility value.
     */
    @Override
    public String getProdComponent() {return "S";}
    /**
     * Returns the same static array reference on each call, not a copy. A caller that modifies the
     * returned rows therefore changes the table for all later users.
     */
    @Override
    public Object[][] getContents() { return contents;}

}
