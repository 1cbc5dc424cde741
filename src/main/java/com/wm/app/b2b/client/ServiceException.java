package com.wm.app.b2b.client;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.LocalizedException;
import com.wm.util.Values;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * The failure of a service call: an error the server reported for the service (its message,
 * localized message, type, stack dump and, in a cluster, the server to retry at), a failure on
 * the client's side wrapped with its cause, or a message looked up by key in a bundle.
 */
public class ServiceException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    /** The plain message; when set, it is what getMessage returns. */
    protected String message;
    protected String localizedMessage;
    protected String errorType;
    protected String errorDump;
    protected String redir;
    protected Throwable originalException;

    public ServiceException(String msg)
    {
        super(msg);
        // Stored, so getMessage returns exactly msg.
        message = msg;
    }

    /**
     * Wraps a failure; its class name becomes the error type.
     */
    public ServiceException(Throwable t)
    {
        super(t);
        originalException = t;
        // A null cause leaves the error type null.
        if (t != null)
            errorType = t.getClass().getName();
    }

    public ServiceException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    public ServiceException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }

    /**
     * The error the server reported in a reply: error, localized error, type, stack dump and the
     * server a cluster redirected to.
     */
    public ServiceException(String error, String localizedError, String errorType, String errorDump, String redir)
    {
        super(error);
        this.message = error;
        this.localizedMessage = localizedError;
        this.errorType = errorType;
        this.errorDump = errorDump;
        this.redir = redir;
    }

    /**
     * The error the server reported as the record $errorInfo of a reply; its fields are read
     * with or without a leading '$' (error, localizedError, errorType, errorDump, redirected).
     */
    public ServiceException(Values data)
    {
        // The message is filled in below from the reply and not passed to the superclass.
        super((String) null);
        IData info = null;
        if (data != null) {
            Object o = data.get("$errorInfo");
            // A missing $errorInfo, or one that is not a record, leaves every field null and the
            // message "Service error".
            if (o instanceof IData)
                info = (IData) o;
        }
        message = field(info, "error");
        localizedMessage = field(info, "localizedError");
        errorType = field(info, "errorType");
        errorDump = field(info, "errorDump");
        redir = field(info, "redirected");
        // Falls back to the localized error and then to "Service error", so a reply never gives a
        // null message.
        if (message == null)
            message = (localizedMessage != null) ? localizedMessage : "Service error";
    }

    private static String field(IData info, String name)
    {
        if (info == null)
            return null;
        IDataCursor c = info.getCursor();
        try {
            // The '$' form comes first; with both $error and error present, $error is used.
            Object v = c.first("$" + name) ? c.getValue() : (c.first(name) ? c.getValue() : null);
            // A value that is not a string is reported through its toString.
            return (v == null) ? null : v.toString();
        } finally {
            // The cursor is released even when reading it fails.
            c.destroy();
        }
    }

    public String getMessage()
    {
        // Bundle-based exceptions leave message null and fall back to the superclass message.
        return (message != null) ? message : super.getMessage();
    }

    public String getLocalizedMessage()
    {
        // Falls back to the plain message, not to the superclass's own localization.
        return (localizedMessage != null) ? localizedMessage : getMessage();
    }

    public String getLocalizedMessage(Locale locale)
    {
        if (localizedMessage != null)
            return localizedMessage;
        // The locale is used only when neither message is set, as for bundle-based exceptions.
        return (message != null) ? message : super.getLocalizedMessage(locale);
    }

    /**
     * Returns the class name of the error, as the server reported it or of the wrapped cause.
     */
    public String getErrorType()
    {
        return errorType;
    }

    /**
     * Returns the server a cluster redirected the call to, or null.
     */
    public String getRedir()
    {
        return redir;
    }

    /**
     * Returns the wrapped cause, or null.
     */
    public Throwable getOriginalException()
    {
        return originalException;
    }

    /**
     * Prints the client's stack trace and, when the server sent one, the server's stack dump.
     */
    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
        // The server's dump is appended after the client's trace, and only when the server sent
        // one.
        if (errorDump != null)
            s.println("Server stack dump:\n" + errorDump);
    }

    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
        if (errorDump != null)
            s.println("Server stack dump:\n" + errorDump);
    }
}
