package com.wm.xsd.graph;

/**
 * A node of the graph of schema components that the XSD writers walk: a type, a facet, an
 * import... A terminal node has no outgoing edges.
 */
public interface XSNode
{
    /**
     * True when the node depends on no other node.
     */
    public boolean isTerminal();
}
