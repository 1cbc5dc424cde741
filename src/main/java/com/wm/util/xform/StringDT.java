package com.wm.util.xform;

import com.wm.util.EncUtil;

/**
 * String value transforms.
 */
public class StringDT
{
    /**
     * Replaces the characters that are markup in HTML and XML text or in a quoted attribute value
     * (&amp; &lt; &gt; both quotes, and the slash) with character references. Null gives null.
     */
    public static String HTMLEncode(String text)
    {
        // The replacement itself is done by EncUtil.filterAllHTMLSpecialChars; this only offers it
        // as a transform.
        return EncUtil.filterAllHTMLSpecialChars(text);
    }
}
