package com.wm.util;

import java.io.Serializable;

/**
 * A holder for a value kept by reference, such as the ACL a service node keeps for each kind of
 * access. The library only creates these holders; nothing in it sets or reads a value, so they
 * carry none.
 */
public class IValue implements Serializable {

    /**
     * Fixed, so serialized holders stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;
}
