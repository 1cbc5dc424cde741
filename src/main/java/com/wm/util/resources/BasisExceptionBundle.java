package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts of the ids that BasisRuntimeException raises. Unlike the numeric bundles, the keys are the
 * full message ids; the texts are formatted with the error code as {0}, the reason code as {1} and
 * the parameters from {2} on.
 */
public class BasisExceptionBundle extends B2BListResourceBundle
{
    /** A cursor kind the data object does not offer; {2} is the cursor interface. */
    public static final String UNSUPPORTED_CURSOR = "BAC.0001.0033";
    /** A null key was passed where a key is required. */
    public static final String NULL_KEY = "BAC.0001.0060";

    /**
     * The keys are full message ids and not codes, and each needs a row. Parameters start at {2}
     * because {0} and {1} are the error and reason codes.
     */
    static final Object[][] contents = {
        { UNSUPPORTED_CURSOR, "Cursor type {2} is not supported" },
        { NULL_KEY, "Key must not be null" },
    };

    public int getFacility()
    {
        return 1;
    }

    protected Object[][] getContents()
    {
        // Returns the shared array itself, not a copy.
        return contents;
    }
}
