package com.wm.lang.jaxrpc;

import com.wm.util.LocalizedExceptionInfo;

import java.util.Locale;

/**
 * Unchecked exception raised while registering, starting, stopping or finding web service
 * (JAX-RPC style) handlers. The message is either plain text, the cause's message, or a message
 * looked up in a handler bundle and formatted when read.
 */
public class JAXRPCException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Bundle, key and substitutions of the message; null for a plain message. */
    private LocalizedExceptionInfo info;

    public JAXRPCException() {
        super();
    }

    public JAXRPCException(String msg) {
        super(msg);
    }

    public JAXRPCException(Throwable cause) {
        super(cause);
    }

    /** A bundle message with one substitution ({0}), such as a header QName. */
    public JAXRPCException(Class bundleClass, String bundleKey, String substitution) {
        // The source ID is left empty. The one substitution fills {0}.
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, "", new Object[] {substitution});
    }

    /** A bundle message with two substitutions: {0} (usually the handler) and {1} (its class). */
    public JAXRPCException(Class bundleClass, String bundleKey, String substitution, String className) {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, "", new Object[] {substitution, className});
    }

    /** A bundle message reported for sourceID with the given substitutions. */
    public JAXRPCException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }

    /** As above, with the exception that caused it. */
    public JAXRPCException(Class bundleClass, String bundleKey, String sourceID, Throwable cause, Object[] substitutions) {
        // Only this bundle constructor keeps a cause. The message still comes from the bundle,
        // because getMessage is overridden below.
        super(cause);
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }

    @Override
    public String getMessage() {
        // The message is formatted on every call, in the default locale at the time it is read
        // rather than when the exception was thrown.
        return getLocalizedMessage(Locale.getDefault());
    }

    @Override
    public String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage(Locale locale) {
        // Plain, cause-only and no-argument exceptions carry no info, so the Throwable message is
        // used. For the cause constructor, that message is the cause's toString; for the
        // no-argument one it is null.
        if (info == null) {
            return super.getMessage();
        }
        // A null locale falls back to the default locale.
        return info.format(locale == null ? Locale.getDefault() : locale);
    }
}
