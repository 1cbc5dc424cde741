package com.wm.util;

/**
 * Matches strings against a wildcard pattern in which '*' stands for any run of characters
 * (also none) and '?' for exactly one character; all other characters match themselves.
 */
public class StringMatcher
{
    private final String pattern;

    public StringMatcher(String pattern)
    {
        // A null pattern is taken as empty, which matches only the empty string.
        this.pattern = pattern == null ? "" : pattern;
    }

    /** True when the whole of s matches the pattern. */
    public boolean match(String s)
    {
        if (s == null)
            return false;
        int p = 0, i = 0, star = -1, mark = 0;
        while (i < s.length())
        {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == s.charAt(i)))
            {
                p++;
                i++;
            }
            else if (p < pattern.length() && pattern.charAt(p) == '*')
            {
                // Remembers only the latest '*' and where its match began. Earlier stars are never
                // retried.
                star = p++;
                mark = i;
            }
            else if (star >= 0)
            {
                // The star takes one more character, and matching resumes after it. For "a*c" on
                // "abbc", the star grows to "bb".
                p = star + 1;
                i = ++mark;
            }
            else
                return false;
        }
        // Trailing stars match the empty rest.
        while (p < pattern.length() && pattern.charAt(p) == '*')
            p++;
        return p == pattern.length();
    }
}
