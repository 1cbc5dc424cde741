package com.wm.util;

import java.io.Serializable;

/**
 * A changeable value held by reference, such as the ACL name a service node keeps for each
 * kind of access; it starts empty (null).
 */
public class IValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object value;

    public IValue() {
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
