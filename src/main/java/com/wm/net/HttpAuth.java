package com.wm.net;

import java.io.Serializable;
import java.util.Locale;

/**
 * A user and password bound to a URL pattern. A request whose URL (without its query) starts
 * with the pattern uses them; a '*' in the pattern stands for any text. Two entries with the
 * same pattern are equal, so a new entry for a pattern replaces the old one.
 */
public class HttpAuth implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String user;
    public String pass;
    public String url;

    public HttpAuth(String user, String pass, String url)
    {
        this.user = user;
        this.pass = pass;
        this.url = url;
    }

    /**
     * Tells whether the URL path falls under this entry's pattern; scheme and host are compared
     * without case.
     */
    public boolean match(String path)
    {
        if (path == null || url == null)
            return false;
        // Locale.ROOT keeps the lowering independent of the default locale. The whole strings are
        // lowered, so path and query also match without case.
        String p = url.toLowerCase(Locale.ROOT);
        String t = path.toLowerCase(Locale.ROOT);
        // Without a '*', a plain prefix test decides.
        if (p.indexOf('*') < 0)
            return t.startsWith(p);
        return glob(p, 0, t, 0);
    }

    /** Matches text against a pattern whose '*' stands for any text; the pattern is a prefix. */
    private static boolean glob(String p, int pi, String t, int ti)
    {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            if (c == '*') {
                // The star takes from zero up to all remaining characters (k may equal
                // t.length()). Each further star multiplies the tries.
                for (int k = ti; k <= t.length(); k++) {
                    if (glob(p, pi + 1, t, k))
                        return true;
                }
                return false;
            }
            if (ti >= t.length() || t.charAt(ti) != c)
                return false;
            pi++;
            ti++;
        }
        // Once the pattern is used up, any leftover text is allowed, which makes the pattern a
        // prefix.
        return true;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof HttpAuth))
            return false;
        String other = ((HttpAuth) o).url;
        // Only url counts, compared without case. User and pass play no part, so a newer entry for
        // a pattern replaces the older one.
        return (url == null) ? other == null : url.equalsIgnoreCase(other);
    }

    public int hashCode()
    {
        // Lowered with Locale.ROOT so that entries equal under equals hash alike.
        return (url == null) ? 0 : url.toLowerCase(Locale.ROOT).hashCode();
    }
}
