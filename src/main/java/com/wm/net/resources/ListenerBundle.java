package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the mail client and listeners. Keys are plain numbers given as text, for example
 * "50".
 */
public class ListenerBundle extends B2BListResourceBundle
{
    public int getFacility()
    {
        return 64;
    }

    /**
     * A secure mail connection needs a truststore when certificates are not trusted by default.
     */
    public static final String NO_TRUSTSTORE = "50";

    static final Object[][] contents = {
        { NO_TRUSTSTORE, "A secure mail connection needs a truststore alias, but neither the connection nor watt.security.trustStoreAlias names one" }
    };

    public Object[][] getContents()
    {
        return contents;
    }
}
