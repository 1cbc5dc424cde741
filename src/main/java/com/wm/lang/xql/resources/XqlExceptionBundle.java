/*
 * Supplies the message texts for XQL, WQL and variable query errors as a list resource bundle.
 * Each key is a numeric code in string form, from 3001 to 3019, and the contents table pairs each
 * key with its message. getFacility returns a fixed number for the bundle and getContents hands
 * out the table. Error sites such as the tokenizer, the WQL translator and the expression factory
 * pass one of these keys, and those that pass an argument array, such as UNEXPECTED_TOKEN with the
 * offending text, pair with messages that hold a {0} placeholder.
 */
package com.wm.lang.xql.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the errors found while parsing and evaluating XQL, WQL and variable queries.
 */
public class XqlExceptionBundle extends B2BListResourceBundle
{
    /**
     * A fixed facility number, the same for every instance of this bundle.
     */
    public int getFacility()
    {
        return 44;
    }

    // resource bundle keys
    public static final String MSG_EMPTY_EXPRESSION                = String.valueOf(3001);
    /**
     * Keys are the decimal strings of consecutive codes; a new key takes the next free number and
     * needs its own row in contents.
     */
    public static final String MSG_TREE_UNSUPPORTED                = String.valueOf(3002);
    public static final String MSG_TYPE_UNAVAILABLE                = String.valueOf(3003);
    public static final String MSG_MISSING_RVALUE                  = String.valueOf(3004);
    public static final String MSG_TOO_MANY_RVALUES                = String.valueOf(3005);
    public static final String MISSING_COMPARE_OPERATOR            = String.valueOf(3006);
    public static final String METHOD_REGEX_QUOTED_STRING          = String.valueOf(3007);
    public static final String REGEXINSENSITIVE_QUOTED_STRING      = String.valueOf(3008);
    public static final String REGEXMATCH_QUOTED_STRING            = String.valueOf(3009);
    public static final String REGEXINSENSITIVEMATCH_QUOTED_STRING = String.valueOf(3010);
    public static final String INVALID_PARAM_COUNT                 = String.valueOf(3011);
    public static final String UNKNOWN_METHOD                      = String.valueOf(3012);
    /**
     * Used by both the XQL tokenizer's expect and the WQL translator; the argument is the
     * unexpected text.
     */
    public static final String UNEXPECTED_TOKEN                    = String.valueOf(3013);
    public static final String UNEXPECTED_END                      = String.valueOf(3014);
    public static final String UNTERMINATED_STRING                 = String.valueOf(3015);
    /**
     * Raised for a character that starts no token, for a '$' with no closing '$' and for a lone
     * '-', with that character as argument.
     */
    public static final String INVALID_CHARACTER                   = String.valueOf(3016);
    public static final String UNKNOWN_OPERATOR                    = String.valueOf(3017);
    public static final String UNKNOWN_QUERY_TYPE                  = String.valueOf(3018);
    public static final String INVALID_NUMBER                      = String.valueOf(3019);

    /**
     * One row per key, 19 in all, each a key followed by its message; a key without a row here has
     * no text.
     */
    static final Object[][] contents = {
        { MSG_EMPTY_EXPRESSION, "Query expression is empty" },
        { MSG_TREE_UNSUPPORTED, "Query cannot be applied to an object of this type" },
        { MSG_TYPE_UNAVAILABLE, "Query result is not available as the requested type" },
        { MSG_MISSING_RVALUE, "Comparison requires an rvalue" },
        { MSG_TOO_MANY_RVALUES, "Comparison righthand operand evaluates to more than one value" },
        { MISSING_COMPARE_OPERATOR, "$any$ or $all$ must be followed by a comparison" },
        { METHOD_REGEX_QUOTED_STRING, "regex() requires a quoted string parameter" },
        { REGEXINSENSITIVE_QUOTED_STRING, "regexinsensitive() requires a quoted string parameter" },
        { REGEXMATCH_QUOTED_STRING, "regexmatch() requires a quoted string parameter" },
        { REGEXINSENSITIVEMATCH_QUOTED_STRING, "regexinsensitivematch() requires a quoted string parameter" },
        { INVALID_PARAM_COUNT, "Invalid number of parameters for method {0}()" },
        { UNKNOWN_METHOD, "Unknown method {0}()" },
        { UNEXPECTED_TOKEN, "Unexpected ''{0}'' in query" },
        { UNEXPECTED_END, "Query ends unexpectedly" },
        { UNTERMINATED_STRING, "Unterminated string in query: {0}" },
        { INVALID_CHARACTER, "Invalid character ''{0}'' in query" },
        { UNKNOWN_OPERATOR, "Unknown operator ${0}$" },
        { UNKNOWN_QUERY_TYPE, "Unknown query type {0}" },
        { INVALID_NUMBER, "Invalid number {0} in query" }
    };

    /**
     * Returns the shared static table itself, not a copy, so callers must not change it.
     */
    public Object[][] getContents()
    {
        return contents;
    }
}
