package com.wm.net;

import com.wm.util.LocalizedExceptionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * An I/O failure of the HTTP client whose message is looked up by key in a message bundle and
 * formatted with its substitutions when it is read. It may carry the stream of the reply that
 * caused it, so a caller can still read the error body the server sent.
 */
public class NetException extends IOException
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds the bundle, key and substitutions. The text is formatted only when a message is read,
     * so it follows the locale asked for at that point.
     */
    private final LocalizedExceptionInfo info;

    /** The reply body of the failed request, or null. */
    private transient InputStream inputStream;

    public NetException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
    }

    public NetException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
    }

    public NetException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }

    /**
     * Keeps the reply stream so the error body stays readable through getInputStream.
     */
    public NetException(Class bundleClass, String bundleKey, String sourceID, String substitution, InputStream in)
    {
        this(bundleClass, bundleKey, sourceID, substitution);
        // The field is transient, so after serialization getInputStream returns null.
        inputStream = in;
    }

    /**
     * Returns the reply stream of the failed request, or null when none was kept.
     */
    public InputStream getInputStream()
    {
        return inputStream;
    }

    public String getMessage()
    {
        // Gives the localized text in the default locale. No plain IOException message is ever set
        // by these constructors.
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage()
    {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage(Locale locale)
    {
        // A null locale falls back to the JVM default.
        return info.format(locale == null ? Locale.getDefault() : locale);
    }
}
