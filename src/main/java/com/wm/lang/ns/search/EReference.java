package com.wm.lang.ns.search;

import com.wm.lang.ns.WmPathItem;

/**
 * Reference node class of a path item for NS search.
 *
 */
class EReference extends E {

    /**
     * Holds the display string minus its first character; it is not used in equals.
     */
    protected String referenceName;

    EReference (String nsName, Integer type, Integer dimension, String name, WmPathItem pathItem) {
        super(nsName, type, dimension, pathItem);
        referenceName = name;
    }

    /**
     * Returns the string representation of this node.
     */
    @Override
    public String toString () {
        return getPathValue();
    }

    /**
     * Returns the string representation of this node.
     */
    @Override
    protected String getPathValue () {
        return pathItem.toString();
    }

}
