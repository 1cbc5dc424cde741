package com.talrero.lang;

/**
 * String tests that can ignore surrounding white space.
 */
public final class StringExt
{
    private StringExt()
    {
    }

    /**
     * True when s is null or empty; with trim set, a string of white space only counts as empty
     * too.
     */
    public static boolean isEmpty(String s, boolean trim)
    {
        if (s == null)
            return true;
        // With trim set, "  " counts as empty; without it, its length of 2 makes it not empty.
        return (trim ? s.trim() : s).length() == 0;
    }
}
