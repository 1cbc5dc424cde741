package com.wm.net;

import com.wm.util.LocalizedException;

/**
 * A failure of the FTP client: a refused command, a failed login or a broken connection. Its
 * message is looked up by key in FtpExceptionBundle.
 */
public class ftpCException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    /**
     * One substitution fills {0}.
     */
    public ftpCException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }

    /**
     * Several substitutions fill {0}, {1} and so on, in array order.
     */
    public ftpCException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
