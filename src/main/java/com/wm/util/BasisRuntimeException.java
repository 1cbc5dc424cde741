package com.wm.util;

import java.util.Locale;

/**
 * The unchecked form of {@link BasisException}: an exception id looked up in
 * {@link com.wm.util.resources.BasisExceptionBundle}, formatted with its parameters starting at
 * {2} (after the error and reason codes, both 0 here).
 */
public class BasisRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /** Bundle the ids of this exception are looked up in. */
    private static final String BUNDLE = "com.wm.util.resources.BasisExceptionBundle";

    /** Holds id, bundle and parameters and does the formatting. */
    private final BasisException detail;

    public BasisRuntimeException(String id)
    {
        this(id, null);
    }

    public BasisRuntimeException(String id, String[] parms)
    {
        // Formatting is left to a BasisException that is never thrown. It only carries the id,
        // bundle and parameters.
        detail = new BasisException(id, BUNDLE, parms);
    }

    public String getMessage()
    {
        // The text comes from detail, because no message is passed to RuntimeException.
        return detail.getMessage();
    }

    public String getLocalizedMessage()
    {
        // Uses the JVM's default locale at the time of the call.
        return detail.getMessage(Locale.getDefault());
    }
}
