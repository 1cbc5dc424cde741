package com.wm.util;

import java.util.Locale;

/**
 * An IllegalArgumentException whose message is looked up by key in a message bundle and formatted
 * with its substitution when read.
 */
public class LocalizedIllegalArgumentException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    private final LocalizedExceptionInfo info;

    public LocalizedIllegalArgumentException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
    }

    /**
     * Formatted on each read in the current default locale; the superclass holds no message.
     */
    public String getMessage()
    {
        return info.format(Locale.getDefault());
    }

    /**
     * Returns the same default-locale text as getMessage.
     */
    public String getLocalizedMessage()
    {
        return getMessage();
    }
}
