package com.wm.lang.xql;

/**
 * The node an expression is evaluated against, with its index in the set of nodes it was
 * selected with, the size of that set, and its document position.
 */
class ReferenceNode
{
    private final Object node;
    private final int index;
    /**
     * With index, lets negative subscripts resolve; index counts from 0 within that set.
     */
    private final int setSize;
    /**
     * The document position attached to values added for this node.
     */
    private final int position;

    ReferenceNode(Object node, int index, int setSize, int position)
    {
        this.node = node;
        this.index = index;
        this.setSize = setSize;
        this.position = position;
    }

    Object getNode()
    {
        return node;
    }

    int getIndex()
    {
        return index;
    }

    int getSetSize()
    {
        return setSize;
    }

    int getPosition()
    {
        return position;
    }
}
