package com.talrero.sc;

/**
 * String tests of the security and REST code.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /** True for null and for the empty string. */
    public static boolean isEmpty(String s)
    {
        // Unlike StringExt.isEmpty, a string of white space only is not empty here.
        return s == null || s.length() == 0;
    }
}
