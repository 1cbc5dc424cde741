/*
 * Wraps one boolean so it can sit as an object value in a record, with value equality, a matching
 * hash and its text form.
 */
package com.wm.data;

import java.io.Serializable;

/**
 * A boolean held as an object in an IData slot.
 */
public class MBoolean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean value;

    public MBoolean(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof MBoolean && ((MBoolean) o).value == value;
    }

    public int hashCode() {
        // 1231 and 1237 match Boolean.hashCode, so an MBoolean hashes like the Boolean of the same
        // value.
        return value ? 1231 : 1237;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
