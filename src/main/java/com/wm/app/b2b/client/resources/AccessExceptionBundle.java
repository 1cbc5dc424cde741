/*
 * Maps the message key for a server refusing the client's credentials to its text, under the
 * facility number this bundle reports.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the client when the server refuses access.
 */
public class AccessExceptionBundle extends B2BListResourceBundle
{
    public int getFacility()
    {
        return 5;
    }

    /**
     * Key "11", the decimal text of its number.
     */
    public static final String NOT_AUTH_USE_SERVER = String.valueOf(11);

    static final Object[][] contents = {
        { NOT_AUTH_USE_SERVER, "Not authorized to use the server: the server did not accept the credentials" }
    };

    public Object[][] getContents()
    {
        return contents;
    }
}
