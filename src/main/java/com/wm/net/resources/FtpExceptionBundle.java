package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the FTP and FTPS client. Most take the server reply code or the cause as {0}.
 */
public class FtpExceptionBundle extends B2BListResourceBundle
{
    public int getFacility()
    {
        return 64;
    }

    public static final String FTP_CONNECT_ERROR    = String.valueOf(9201);
    public static final String FTP_LOGIN_FAILED     = String.valueOf(9202);
    public static final String FTP_AUTH_CMD_ERR     = String.valueOf(9203);
    public static final String FTP_SSL_SETUP_ERR    = String.valueOf(9204);
    public static final String FTP_PBSZ_CMD_ERROR   = String.valueOf(9205);
    public static final String FTP_PROT_CMD_ERROR   = String.valueOf(9206);
    /**
     * Highest key in use. A new key takes 9208 and needs its own row in contents. {0} is the
     * command, {1} the server's reply or the failure.
     */
    public static final String FTP_CMD_FAILED       = String.valueOf(9207);

    static final Object[][] contents = {
        { FTP_CONNECT_ERROR, "Cannot connect to the FTP server: {0}" },
        { FTP_LOGIN_FAILED, "FTP login failed: {0}" },
        { FTP_AUTH_CMD_ERR, "The FTP server refused the AUTH command with reply code {0}" },
        { FTP_SSL_SETUP_ERR, "Cannot secure the FTP control channel{0}" },
        { FTP_PBSZ_CMD_ERROR, "The FTP server refused the PBSZ command with reply code {0}" },
        { FTP_PROT_CMD_ERROR, "The FTP server refused the PROT command with reply code {0}" },
        { FTP_CMD_FAILED, "FTP command ''{0}'' failed: {1}" }
    };

    public Object[][] getContents()
    {
        return contents;
    }
}
