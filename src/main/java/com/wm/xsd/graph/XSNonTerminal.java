package com.wm.xsd.graph;

/**
 * A node with edges: the nodes it depends on, such as a simple type's base type and facets.
 */
public interface XSNonTerminal extends XSNode
{
    /**
     * The nodes this node depends on, in the order they are written; never null.
     */
    public XSNode[] edges();
}
