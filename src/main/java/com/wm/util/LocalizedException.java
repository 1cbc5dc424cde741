package com.wm.util;

import java.util.Locale;

/**
 * A checked exception whose message is looked up by key in a message bundle and formatted with
 * its substitutions when it is read, so each reader sees it in the locale it asks for. It can also
 * carry a plain message or wrap another throwable, which then becomes its cause.
 */
public class LocalizedException extends Exception
{
    private static final long serialVersionUID = 1L;

    /** The bundle, key and substitutions of the message; null for a plain message. */
    private LocalizedExceptionInfo info;

    public LocalizedException()
    {
        super();
    }

    public LocalizedException(String msg)
    {
        super(msg);
    }

    /**
     * Throwable then keeps t as the cause and uses t's toString as the plain message, or null when
     * t is null.
     */
    public LocalizedException(Throwable t)
    {
        super(t);
    }

    public LocalizedException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
    }

    public LocalizedException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
    }

    public LocalizedException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }

    /**
     * The cause is t, but the message still comes from the bundle, not from t.
     */
    public LocalizedException(Class bundleClass, String bundleKey, String sourceID, Throwable t, Object[] substitutions)
    {
        super(t);
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }

    /**
     * Returns the message in the default locale.
     */
    public String getMessage()
    {
        return getLocalizedMessage(Locale.getDefault());
    }

    /**
     * Both message methods go through the locale-taking form, so they cannot disagree.
     */
    public String getLocalizedMessage()
    {
        return getLocalizedMessage(Locale.getDefault());
    }

    /**
     * Returns the message formatted for the given locale; a plain message is returned as it was
     * given.
     */
    public String getLocalizedMessage(Locale locale)
    {
        // Only the no-argument, plain-message and wrapping constructors leave info null.
        if (info == null)
            return super.getMessage();
        // A null locale falls back to the default locale at the time of the call.
        return info.format(locale == null ? Locale.getDefault() : locale);
    }
}
