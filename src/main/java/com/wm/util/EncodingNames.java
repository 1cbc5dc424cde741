package com.wm.util;

import java.nio.charset.Charset;

/**
 * Maps the name of a character encoding, in any of the spellings the JVM knows (for example
 * "utf8", "UTF-8", "ISO8859_1", "latin1"), to the name to use in Java or in a document (the
 * IANA name, e.g. "UTF-8", "ISO-8859-1").
 */
public final class EncodingNames
{
    private EncodingNames()
    {
    }

    private static Charset lookup(String name)
    {
        if (name == null)
            return null;
        try
        {
            // The name is trimmed before the lookup. An illegal name makes isSupported throw
            // IllegalArgumentException, and it is treated like an unknown name.
            String n = name.trim();
            return Charset.isSupported(n) ? Charset.forName(n) : null;
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * Returns the Java name of the encoding, or null when the JVM does not support it.
     */
    public static String getJavaName(String name)
    {
        Charset cs = lookup(name);
        // Both methods return the charset's canonical name. They differ only for names the JVM
        // does not know.
        return cs == null ? null : cs.name();
    }

    /**
     * Returns the IANA name of the encoding; a name the JVM does not know is returned as given.
     */
    public static String getIANAName(String name)
    {
        Charset cs = lookup(name);
        // An unknown name comes back exactly as given, untrimmed.
        return cs == null ? name : cs.name();
    }
}
