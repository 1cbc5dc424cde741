package com.wm.util;

import java.util.Locale;

/**
 * The unchecked form of {@link LocalizedException}: a message looked up by key in a message
 * bundle and formatted with its substitutions when read, or a plain message.
 */
public class LocalizedRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /** The bundle, key and substitutions of the message; null for a plain message. */
    private LocalizedExceptionInfo info;

    public LocalizedRuntimeException()
    {
        super();
    }

    public LocalizedRuntimeException(String msg)
    {
        super(msg);
    }

    public LocalizedRuntimeException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
    }

    public LocalizedRuntimeException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
    }

    public LocalizedRuntimeException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }

    /**
     * These forms name the bundle by base name and class loader instead of by class, and carry no
     * sourceID.
     */
    public LocalizedRuntimeException(String bundleBaseName, String bundleKey, ClassLoader loader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, loader);
    }

    public LocalizedRuntimeException(String bundleBaseName, String bundleKey, String substitution, ClassLoader loader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, loader);
    }

    public LocalizedRuntimeException(String bundleBaseName, String bundleKey, Object[] substitutions, ClassLoader loader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, loader);
    }

    /**
     * Returns the message formatted for the default locale; a plain message is returned as it was
     * given.
     */
    public String getMessage()
    {
        // info is null only after the no-argument and plain-message constructors.
        if (info == null)
            return super.getMessage();
        return info.format(Locale.getDefault());
    }

    /**
     * Always uses the default locale. Unlike LocalizedException, there is no form that takes a
     * locale.
     */
    public String getLocalizedMessage()
    {
        return getMessage();
    }
}
