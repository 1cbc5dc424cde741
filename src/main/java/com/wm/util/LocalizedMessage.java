package com.wm.util;

import java.util.Locale;

/**
 * A message that is not an exception: a bundle, a key and substitutions, formatted in the locale
 * of whoever reads it. Validators collect these and render them later.
 */
public class LocalizedMessage extends LocalizedExceptionInfo
{
    private static final long serialVersionUID = 1L;

    /**
     * The base-name forms take a class loader and no sourceID; the Class forms take a sourceID
     * instead.
     */
    public LocalizedMessage(String bundleBaseName, String bundleKey, Object[] substitutions, ClassLoader loader)
    {
        super(bundleBaseName, bundleKey, substitutions, loader);
    }

    public LocalizedMessage(String bundleBaseName, String bundleKey, ClassLoader loader)
    {
        super(bundleBaseName, bundleKey, loader);
    }

    public LocalizedMessage(String bundleBaseName, String bundleKey, String substitution, ClassLoader loader)
    {
        super(bundleBaseName, bundleKey, substitution, loader);
    }

    public LocalizedMessage(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }

    public LocalizedMessage(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    public LocalizedMessage(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }

    /**
     * Returns the message formatted for the given locale (the default locale for null).
     */
    public String getLocalizedMessage(Locale locale)
    {
        // Nothing is rendered until this call, so one collected message can be shown in a
        // different locale to each reader.
        return format(locale == null ? Locale.getDefault() : locale);
    }
}
