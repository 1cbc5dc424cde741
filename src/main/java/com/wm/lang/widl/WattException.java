package com.wm.lang.widl;

import com.wm.util.LocalizedException;

/**
 * The checked exception of expression parsing and evaluation: a message looked up by key in a
 * message bundle, or a plain message.
 */
public class WattException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    public WattException(String msg)
    {
        super(msg);
    }

    /**
     * bundleKey names the message in bundleClass; substitutions fill its placeholders.
     */
    public WattException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
