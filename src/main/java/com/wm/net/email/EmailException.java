package com.wm.net.email;

import com.wm.util.LocalizedException;

/**
 * A mail message that cannot be built or sent as given: a bad header, address, character set or
 * missing content. Its message is looked up by key in EmailExceptionBundle.
 */
public class EmailException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    /**
     * For messages without a placeholder, such as SMTP_NO_FILE_CONTENT.
     */
    public EmailException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    /**
     * The substitution fills {0}, for example the header name "From".
     */
    public EmailException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }
}
