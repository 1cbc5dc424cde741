package com.wm.util.coder;

/**
 * An object that the coders write as the string from getValue.
 */
public interface StringCodable {

    /**
     * Returns the text written in place of the object.
     */
    String getValue();
}
