package com.wm.util.coder;

import com.wm.util.Values;

/**
 * An object that the coders write as the Values it returns from getValues.
 */
public interface ValuesCodable {

    /**
     * Returns the Values written in place of the object.
     */
    Values getValues();

    void setValues(Values values);
}
