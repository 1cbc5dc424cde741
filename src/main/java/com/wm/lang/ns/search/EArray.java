package com.wm.lang.ns.search;

import com.wm.lang.ns.WmPathItem;

/**
 * Array node class of a path item for NS search.
 *
 */
class EArray extends E {

    /**
     * Constructor
     *
     * @param name
     * @param type Type of this item, defined in WmPathItem.
     * @param dimension Dimension of the node within the array.
     * @param pathItem WmPathItem object representing this array node.
     */
    EArray (String name, Integer type, Integer dimension, WmPathItem pathItem) {
        // Differs from E only in class, which lets array items be told apart by type.
        super(name, type, dimension, pathItem);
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
