package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the SSL socket factories and listeners: key and trust store settings, cipher
 * lists and peer verification.
 */
public class ServerListenerExceptionBundle extends B2BListResourceBundle
{
    public int getFacility()
    {
        return 64;
    }

    public static final String KEY_STORE_EMPTY               = String.valueOf(9301);
    public static final String KEY_ALIAS_EMPTY               = String.valueOf(9302);
    public static final String TRUST_STORE_EMPTY             = String.valueOf(9303);
    /**
     * {0} is the file named by the property {1}. The constant keeps its historic spelling.
     */
    public static final String CIHPERS_FILE_NOTFOUND         = String.valueOf(9304);
    public static final String NO_PEER_CERT_CHAIN            = String.valueOf(9305);
    /**
     * {0} is the name in the peer certificate and {1} the host that was called.
     */
    public static final String HOSTNAME_VERIFICATION_FAILED  = String.valueOf(9306);
    /**
     * Highest key in use. A new key takes 9308 and needs its own row in contents.
     */
    public static final String PURPOSE_VERIFICATION_FAILED   = String.valueOf(9307);

    static final Object[][] contents = {
        { KEY_STORE_EMPTY, "No keystore alias is given" },
        { KEY_ALIAS_EMPTY, "No key alias is given" },
        { TRUST_STORE_EMPTY, "No truststore alias is given" },
        { CIHPERS_FILE_NOTFOUND, "Cipher suite file ''{0}'' named by property ''{1}'' cannot be found" },
        { NO_PEER_CERT_CHAIN, "The peer presented no certificate chain" },
        { HOSTNAME_VERIFICATION_FAILED, "Host name verification failed: the certificate names ''{0}'' but the host is ''{1}''" },
        { PURPOSE_VERIFICATION_FAILED, "The peer certificate is not meant for this purpose (extended key usage check failed)" }
    };

    public Object[][] getContents()
    {
        return contents;
    }
}
