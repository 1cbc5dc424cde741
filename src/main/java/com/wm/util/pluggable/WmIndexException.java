package com.wm.util.pluggable;

import com.wm.util.LocalizedException;

/**
 * Thrown when a position of a WmIDataList is out of its range.
 */
public class WmIndexException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    /**
     * Passes the bundle class, key, source id and substitutions to LocalizedException unchanged.
     */
    public WmIndexException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
