/*
 * Evaluates value tokens, each a key followed by options, against IData and compares the text they
 * write. The cases cover output encodings for HTML, URL, Base64, XML attributes, LDAP filters and
 * DNs, Base64 decoding, picking an array element, and the fallbacks for missing and empty values.
 */
package com.wm.util.template;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Job D18: template values written with their output encoding. */
class ValueTokenTest
{
    /**
     * A fresh Reporter is built for every call, so the returned string holds only what this one
     * token wrote.
     */
    private static String eval(String args, IData data)
    {
        Reporter r = new Reporter(data, Locale.ENGLISH, 0L);
        new ValueToken(args).eval(r);
        return r.toString();
    }

    @Test
    void d18ValuesAreEncodedForTheirContext()
    {
        IData data = IDataFactory.create(new Object[][] {
            {"name", "<b>Tom & \"Jerry\"</b>"}, {"q", "a b&c"}, {"list", new String[] {"x", "y"}}, {"blank", ""}});
        // HTML encoding escapes &, < and > and the double quote, and it also writes the slash as
        // &#x2f;.
        assertEquals("&lt;b&gt;Tom &amp; &quot;Jerry&quot;&lt;&#x2f;b&gt;", eval("name encode(html)", data));
        assertEquals("a+b%26c", eval("q encode(url)", data));
        assertEquals("YSBiJmM=", eval("q encode(b64)", data));
        assertEquals("a b&c", eval("b decode(b64)", IDataFactory.create(new Object[][] {{"b", "YSBiJmM="}})));
        assertEquals("a&#x20;b&amp;c", eval("q encode(xmlattr)", data));
        // index=1 picks the second array element, "y".
        assertEquals("y", eval("list index=1", data));
        // null= applies when the key is absent, and empty= (below) applies when the value is the
        // empty string.
        assertEquals("-", eval("missing null=-", data));
        assertEquals("n-a", eval("blank empty=n-a", data));
        // With neither option set, a missing key writes nothing.
        assertEquals("", eval("missing", data));
    }

    @Test
    void ldapAndDnEncodingEscapeTheirSpecialCharacters()
    {
        IData data = IDataFactory.create(new Object[][] {{"f", "a*(b)\\"}, {"dn", "#Smith, J+r "}});
        // Each of * ( ) and the backslash becomes a backslash followed by two hex digits; for
        // example * becomes \2a.
        assertEquals("a\\2a\\28b\\29\\5c", eval("f encode(ldap_query)", data));
        // A leading #, the comma, the plus sign and the trailing space are each preceded by a
        // backslash.
        assertEquals("\\#Smith\\, J\\+r\\ ", eval("dn encode(ldap_dn)", data));
    }
}
