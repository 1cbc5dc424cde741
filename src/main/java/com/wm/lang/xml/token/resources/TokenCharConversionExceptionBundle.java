package com.wm.lang.xml.token.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages for characters of an XML input stream that cannot be decoded in the stream's
 * encoding.
 */
public class TokenCharConversionExceptionBundle extends B2BListResourceBundle
{
    public int getFacility()
    {
        return 42;
    }

    /**
     * The key is the number 2001 as a string.
     */
    public static final String INCORRECT_CHAR_ENCODING = String.valueOf(2001);

    /**
     * {0} takes the first substitution of the message.
     */
    static final Object[][] contents = {
        { INCORRECT_CHAR_ENCODING, "Characters of the document could not be converted with its encoding: {0}" }
    };

    public Object[][] getContents()
    {
        return contents;
    }
}
