package com.wm.lang.ns;

import com.wm.util.QName;

/**
 * A node that may also be known by a universal (XML qualified) name, registered in UIDRegistry.
 */
public interface UniversalNamedNSNode {

    /**
     * This is the key under which UIDRegistry holds this node's name.
     */
    QName getUniversalName();

    void setUniversalName(QName qname);

    /** False when the universal name is already taken. */
    boolean validateUniversalName();
}
