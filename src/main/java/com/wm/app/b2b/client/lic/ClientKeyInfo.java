package com.wm.app.b2b.client.lic;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The licence key of the client, as far as the client context needs it: whether it is a
 * partner licence, which allows connections to the partner server only. The key is the file
 * the system property watt.client.licenseKeyFile names, a properties file whose entry
 * "Partner" says so. Without an installed key the client is not bound to a partner. An
 * installed key binds it unless its entry says "false" or "no": a key that cannot be read, or
 * says nothing clear, is treated as a partner key, so it never widens what the client may
 * connect to.
 */
public class ClientKeyInfo
{
    /** System property naming the installed licence key file. */
    public static final String KEY_FILE_PROPERTY = "watt.client.licenseKeyFile";

    private ClientKeyInfo()
    {
    }

    /**
     * Tells whether the installed licence key binds this client to its partner server.
     */
    public static boolean isPartner()
    {
        String file = System.getProperty(KEY_FILE_PROPERTY);
        if (file == null || file.trim().length() == 0)
            return false;
        Properties key = new Properties();
        try (InputStream in = new FileInputStream(file.trim())) {
            key.load(in);
        } catch (IOException e) {
            return true;
        }
        String partner = key.getProperty("Partner");
        boolean notPartner = partner != null && (partner.trim().equalsIgnoreCase("false") || partner.trim().equalsIgnoreCase("no"));
        return !notPartner;
    }
}
