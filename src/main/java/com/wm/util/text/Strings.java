package com.wm.util.text;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Small string helpers: emptiness tests, concatenation, substrings between delimiters, one-time
 * replacement, splitting of list-valued settings, error texts and a comparison whose time does
 * not depend on where two strings differ.
 */
public class Strings
{
    /**
     * Protected so the helpers are used statically, while a subclass can still add its own.
     */
    protected Strings()
    {
    }

    /** True for null and for the empty string. */
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** True for null and for a string of white space only. */
    public static boolean isBlank(String s)
    {
        // trim drops every character up to U+0020, so control characters count as white space here
        // too.
        return s == null || s.trim().length() == 0;
    }

    /** Joins the text of the parts; a null part adds "null". */
    public static String cat(Object... parts)
    {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts)
            sb.append(p);
        return sb.toString();
    }

    /**
     * Returns the text between the first and the second occurrence of sep, or null when sep does
     * not occur twice. subStringBetween("/orders/{id}", "/") gives "orders".
     */
    public static String subStringBetween(String s, String sep)
    {
        // An empty sep would match at every index, so it gives null instead of an empty piece.
        if (s == null || sep == null || sep.length() == 0)
            return null;
        int start = s.indexOf(sep);
        if (start < 0)
            return null;
        // The second sep is searched for only past the first, so one occurrence is never used as
        // both ends.
        start += sep.length();
        int end = s.indexOf(sep, start);
        return end < 0 ? null : s.substring(start, end);
    }

    /**
     * Returns the text after the first occurrence of sep, or null when sep does not occur.
     */
    public static String subStringAfter(String s, String sep)
    {
        // An empty sep matches at index 0, so the whole string comes back.
        if (s == null || sep == null)
            return null;
        int i = s.indexOf(sep);
        return i < 0 ? null : s.substring(i + sep.length());
    }

    /**
     * Returns every piece of text enclosed by open and close, in order: for "/a/{x}/{y}" with "{"
     * and "}" that is {"x", "y"}. An open without a close after it ends the search. A null string
     * gives null.
     */
    public static String[] subStringsBetween(String s, String open, String close)
    {
        if (s == null || isEmpty(open) || isEmpty(close))
            return null;
        ArrayList<String> found = new ArrayList<String>();
        int pos = 0;
        while (true)
        {
            int start = s.indexOf(open, pos);
            if (start < 0)
                break;
            start += open.length();
            int end = s.indexOf(close, start);
            if (end < 0)
                break;
            found.add(s.substring(start, end));
            // The search resumes after the close, so "{a}{b}" gives {"a", "b"}. An open inside a
            // piece is kept, so "{a{b}" gives {"a{b"}.
            pos = end + close.length();
        }
        return found.toArray(new String[found.size()]);
    }

    /**
     * Replaces the first occurrence of search at or after fromIndex with replacement; the text is
     * returned unchanged when there is none.
     */
    public static String replaceOnce(String s, String search, String replacement, int fromIndex)
    {
        if (s == null || isEmpty(search) || replacement == null)
            return s;
        // A negative fromIndex searches from the start.
        int i = s.indexOf(search, Math.max(fromIndex, 0));
        if (i < 0)
            return s;
        return s.substring(0, i) + replacement + s.substring(i + search.length());
    }

    /**
     * Returns the trimmed text of value, or null when value is null or only white space.
     */
    public static String getAsTrimmedString(Object value)
    {
        if (value == null)
            return null;
        String s = value.toString().trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * Splits a list-valued setting ("TLSv1.2, TLSv1.3") at commas and white space into its
     * non-empty items. Null gives an empty array.
     */
    public static String[] getPropertyValueAsStringArray(String value)
    {
        ArrayList<String> items = new ArrayList<String>();
        if (value != null)
        {
            // Runs of delimiters make no empty items: "a,, b" gives {"a", "b"}.
            StringTokenizer st = new StringTokenizer(value, ", \t\r\n");
            while (st.hasMoreTokens())
                items.add(st.nextToken());
        }
        return items.toArray(new String[items.size()]);
    }

    /**
     * Returns the text of a failure: its stack trace when withStackTrace is set, else its class
     * name and message.
     */
    public static String getErrorText(Throwable t, boolean withStackTrace)
    {
        // A null failure gives the empty text, not "null".
        if (t == null)
            return "";
        if (!withStackTrace)
            return t.toString();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Compares two strings in time that depends only on their lengths, not on the position of the
     * first difference. Two nulls are equal; null and a string are not.
     */
    public static boolean equalsConstantTime(String a, String b)
    {
        if (a == null || b == null)
            return a == b;
        // The UTF-8 bytes are compared, and strings whose byte lengths differ are unequal at once.
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the low byte of each character of s to out (the ISO-8859-1 form of the text), as
     * HTTP header lines are written.
     */
    public static void writeLow(OutputStream out, String s) throws IOException
    {
        // Null writes nothing.
        if (s == null)
            return;
        byte[] b = new byte[s.length()];
        // The cast keeps only the low 8 bits, so U+0141 is written as the byte 0x41.
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) s.charAt(i);
        out.write(b);
    }
}
