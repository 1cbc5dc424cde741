package com.wm.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The encoder that templates use by default (registered with {@link EncoderProxy} as "esapi"):
 * it escapes everything but letters, digits and a few harmless characters for the context the
 * value is written into. Characters that cannot appear in markup at all (control characters other
 * than tab, line feed and carriage return) become U+FFFD in HTML and XML.
 */
public class TemplateEncoder implements ITemplateEncoder
{
    /**
     * Characters kept as they are in each context. Space is kept in element content but escaped in
     * attributes.
     */
    private static final String IMMUNE_HTML = ",.-_ ";
    private static final String IMMUNE_ATTR = ",.-_";
    /**
     * JavaScript keeps neither '-' nor space.
     */
    private static final String IMMUNE_JS = ",._";

    private static boolean plain(char c, String immune)
    {
        // Non-ASCII letters and digits also pass. The test works per char, so a surrogate half is
        // never plain.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
            || c > 0x7f && Character.isLetterOrDigit(c) || immune.indexOf(c) >= 0;
    }

    private static String markup(String s, String immune, boolean xml)
    {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // In order: C0 controls other than tab, LF and CR, plus DEL through 0x9F, become
            // &#xfffd;. Then come the named entities, with &apos; only for XML. A valid surrogate
            // pair becomes one reference to its code point and i skips the low half. Everything
            // else becomes a hex reference, e.g. an HTML apostrophe gives &#x27;.
            if (plain(c, immune))
                sb.append(c);
            else if (c < 0x20 && c != '\t' && c != '\n' && c != '\r' || c >= 0x7f && c <= 0x9f)
                sb.append("&#xfffd;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '>')
                sb.append("&gt;");
            else if (c == '&')
                sb.append("&amp;");
            else if (c == '"')
                sb.append("&quot;");
            else if (c == '\'' && xml)
                sb.append("&apos;");
            else if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1)))
                sb.append("&#x").append(Integer.toHexString(s.codePointAt(i++))).append(';');
            else
                sb.append("&#x").append(Integer.toHexString(c)).append(';');
        }
        return sb.toString();
    }

    public String encodeForHTML(String s)
    {
        return markup(s, IMMUNE_HTML, false);
    }

    public String encodeForHTMLAttribute(String s)
    {
        return markup(s, IMMUNE_ATTR, false);
    }

    public String encodeForXML(String s)
    {
        return markup(s, IMMUNE_HTML, true);
    }

    public String encodeForXMLAttribute(String s)
    {
        return markup(s, IMMUNE_ATTR, true);
    }

    /**
     * XPath values get exactly the HTML content escaping.
     */
    public String encodeForXPath(String s)
    {
        return markup(s, IMMUNE_HTML, false);
    }

    /** Escapes as \xHH, or \\uHHHH above 0xff, all but letters, digits and ",._". */
    public String encodeForJavaScript(String s)
    {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (plain(c, IMMUNE_JS))
                sb.append(c);
            else if (c < 0x100)
                sb.append(String.format("\\x%02X", (int) c));
            else
                sb.append(String.format("\\u%04X", (int) c));
        }
        return sb.toString();
    }

    /** Form-encodes the UTF-8 bytes of s. */
    public String encodeForURL(String s)
    {
        if (s == null)
            return null;
        try
        {
            // Form encoding, so a space becomes '+', not %20.
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    /** Escapes all but letters and digits as a CSS hex escape followed by a space. */
    public String encodeForCSS(String s)
    {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // e.g. '<' gives "\3c ". The trailing space ends the escape, so a following hex digit
            // is not read into it.
            if (plain(c, ""))
                sb.append(c);
            else
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
        }
        return sb.toString();
    }

    /** Escapes the characters of an LDAP search filter value (RFC 4515). */
    public String encodeForLDAP(String s)
    {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Only these five are escaped. All other characters, non-ASCII included, are kept.
            switch (c)
            {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escapes a distinguished name attribute value (RFC 4514). */
    public String encodeForDN(String s)
    {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A leading space or '#' and a trailing space are escaped, and so are the special
            // characters anywhere, e.g. "a,b" gives "a\,b".
            if ((i == 0 && (c == ' ' || c == '#')) || (i == s.length() - 1 && c == ' ')
                || ",+\"\\<>;=".indexOf(c) >= 0)
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    public String encodeForHTMLThenJavaScript(String s)
    {
        // Order matters: the HTML escape runs first, and its output is then escaped for
        // JavaScript.
        return encodeForJavaScript(encodeForHTML(s));
    }

    public String encodeForURLThenJavaScript(String s)
    {
        return encodeForJavaScript(encodeForURL(s));
    }

    public String encodeForDoubleJavaScript(String s)
    {
        // e.g. '<' gives \x3C, and then \x5Cx3C.
        return encodeForJavaScript(encodeForJavaScript(s));
    }
}
