package com.wm.net.email.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the mail client. Most take the offending header, address or character set as
 * {0}.
 */
public class EmailExceptionBundle extends B2BListResourceBundle
{
    public int getFacility()
    {
        return 64;
    }

    /**
     * Keys are numbers held as strings. Each key needs its own row in contents.
     */
    public static final String SMTP_INVALID_HEADER          = String.valueOf(9401);
    public static final String SMTP_INVALID_RECIPIENT_FIELD = String.valueOf(9402);
    public static final String SMTP_INVALID_TO_FIELD        = String.valueOf(9403);
    public static final String SMTP_INVALID_CC_FIELD        = String.valueOf(9404);
    public static final String SMTP_INVALID_BCC_FIELD       = String.valueOf(9405);
    public static final String SMTP_INVALID_CHARSET         = String.valueOf(9406);
    /**
     * Highest key in use. A new key takes 9408 and needs its own row in contents.
     */
    public static final String SMTP_NO_FILE_CONTENT         = String.valueOf(9407);

    /**
     * Each {0} is filled with the exception's one substitution. SMTP_NO_FILE_CONTENT takes none.
     */
    static final Object[][] contents = {
        { SMTP_INVALID_HEADER, "Invalid or missing mail header: {0}" },
        { SMTP_INVALID_RECIPIENT_FIELD, "No recipient is given: {0}" },
        { SMTP_INVALID_TO_FIELD, "Invalid To address: {0}" },
        { SMTP_INVALID_CC_FIELD, "Invalid Cc address: {0}" },
        { SMTP_INVALID_BCC_FIELD, "Invalid Bcc address: {0}" },
        { SMTP_INVALID_CHARSET, "Unsupported character set: {0}" },
        { SMTP_NO_FILE_CONTENT, "The mail part has neither content nor an existing file" }
    };

    public Object[][] getContents()
    {
        return contents;
    }
}
