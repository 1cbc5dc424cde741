package com.wm.util.coder;

import com.wm.util.LocalizedRuntimeException;

/**
 * Thrown by a coder when a value cannot be written or read in its format. The message is given
 * as text or looked up in a message bundle by its code. It is unchecked: the coders' encode and
 * decode methods name it next to IOException, and callers catch the two side by side.
 */
public class InvalidDatatypeException extends LocalizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidDatatypeException(String message) {
        super(message);
    }

    /**
     * The message is looked up by code in the bundle of bundleClass; the constructors below add
     * one substitution or several for it.
     */
    public InvalidDatatypeException(Class bundleClass, String code, String sourceID) {
        super(bundleClass, code, sourceID);
    }

    public InvalidDatatypeException(Class bundleClass, String code, String sourceID, String substitution) {
        super(bundleClass, code, sourceID, substitution);
    }

    public InvalidDatatypeException(Class bundleClass, String code, String sourceID, Object[] substitutions) {
        super(bundleClass, code, sourceID, substitutions);
    }
}
