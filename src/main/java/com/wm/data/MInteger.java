/*
 * Wraps one int as a Number, so readers that take any Number, such as IDataUtil.getInt, read it
 * through intValue.
 */
package com.wm.data;

/**
 * An int held as an object in an IData slot.
 */
public class MInteger extends Number {

    private static final long serialVersionUID = 1L;

    private int value;

    public MInteger(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return value;
    }

    public float floatValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    /**
     * Equal only to another MInteger of the same value; an Integer holding the same number is not
     * equal.
     */
    public boolean equals(Object o) {
        return o instanceof MInteger && ((MInteger) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
