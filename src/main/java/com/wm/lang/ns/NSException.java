package com.wm.lang.ns;

import com.wm.util.LocalizedException;

/**
 * Checked exception raised by namespace operations such as registering, creating or deleting
 * nodes, and by content types that refuse a definition. Messages come from a resource bundle
 * (usually NSExceptionBundle) or from plain text.
 */
public class NSException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    public NSException(String msg) {
        // A plain text message, with no bundle behind it.
        super(msg);
    }

    public NSException(Throwable t) {
        super(t);
    }

    public NSException(Class bundleClass, String bundleKey, String sourceID) {
        // sourceID is passed through for reporting. The bundle key selects the message, and the
        // substitution variants fill its placeholders.
        super(bundleClass, bundleKey, sourceID);
    }

    public NSException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
        super(bundleClass, bundleKey, sourceID, substitution);
    }

    public NSException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
