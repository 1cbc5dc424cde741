package com.wm.util.xform;

/**
 * String value transforms.
 */
public class StringDT
{
    /**
     * Replaces the characters that are markup in HTML and XML text or in a quoted attribute value
     * (&amp; &lt; &gt; &quot; and the apostrophe) with their entity references. Null gives null.
     */
    public static String HTMLEncode(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
