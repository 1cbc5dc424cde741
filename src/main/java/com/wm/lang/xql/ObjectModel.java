package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.lang.xml.WMDocumentException;

import java.util.List;

/**
 * The view of a tree that queries are evaluated over: how to find the children, descendants,
 * attributes and parent of a node, its document position, and the names, types and text of
 * nodes and attributes that the query methods return. Subclasses exist for XML documents of
 * this library, for DOM trees and for IData documents.
 */
abstract class ObjectModel
{
    /** node type returned by nodetype() for attributes */
    static final Integer TYPE_INT_ATTRIBUTE = Integer.valueOf(2);

    /**
     * Returns the model for a tree, or null when no model can read it.
     */
    static ObjectModel forTree(Object tree)
    {
        // The library XML and DOM models are shared instances; an IData tree gets a model of its
        // own.
        if (tree instanceof com.wm.lang.xml.Node) return XmlNodeModel.INSTANCE;
        if (tree instanceof org.w3c.dom.Node) return CachedObjectModel.INSTANCE;
        if (tree instanceof IData) return new IDataModel();
        return null;
    }

    //----------------------------------------------------------------------------------------
    // navigation
    //----------------------------------------------------------------------------------------

    /**
     * Returns the node a query on the tree starts at.
     */
    Object wrapTree(QueryContext cx, Object tree) throws WMDocumentException
    {
        // By default the query starts at the tree object itself.
        return tree;
    }

    /**
     * Returns the root of the tree the node belongs to.
     */
    abstract Object getRoot(QueryContext cx, Object node);

    /**
     * Adds the child elements of the node that pass the test (all when test is null).
     */
    abstract void addChildren(QueryContext cx, Object node, NameTest test, List<Object> out) throws WMDocumentException;

    /**
     * Adds the attributes of the node that pass the test (all when test is null).
     */
    abstract void addAttributes(QueryContext cx, Object node, NameTest test, List<Object> out) throws WMDocumentException;

    /**
     * Tests the name of an element or attribute.
     */
    abstract boolean matches(Object node, NameTest test);

    /**
     * A null result means the node has no parent, and the parent step then yields nothing for it.
     */
    abstract Object getParent(QueryContext cx, Object node);

    /**
     * Returns the position of the node in document order.
     */
    abstract int getPosition(QueryContext cx, Object node);

    /**
     * Decides whether getTargetText and getTargetValue read a target as an attribute or as a node.
     */
    abstract boolean isAttribute(Object target);

    /**
     * Adds the descendant elements of the node that pass the test, in document order.
     */
    void addDescendants(QueryContext cx, Object node, NameTest test, List<Object> out) throws WMDocumentException
    {
        // Children are collected untested because the descendants of a child that fails the test
        // must still be searched.
        java.util.ArrayList<Object> children = new java.util.ArrayList<Object>();
        addChildren(cx, node, null, children);
        for (Object child : children) {
            // Each node is added before its own descendants, which gives document order.
            if (test == null || matches(child, test)) out.add(child);
            addDescendants(cx, child, test, out);
        }
    }

    /**
     * Returns the key under which two references to the same node are recognised as one.
     */
    Object nodeKey(Object node)
    {
        // The default is the node object itself, so one node must always be the same object unless
        // a subclass overrides this; apply drops duplicates by this key.
        return node;
    }

    /**
     * Returns what a query hands out for a node of this model.
     */
    Object toResult(Object node)
    {
        return node;
    }

    /**
     * Creates the array queries return nodes in.
     */
    Object[] newNodeArray(int size)
    {
        return new Object[size];
    }

    /**
     * True for a node or attribute of a model, false for the plain values (strings, numbers,
     * booleans) that methods and literals yield.
     */
    static boolean isNode(Object o)
    {
        // Null is none of these types, so it counts as a node here.
        return !(o instanceof String || o instanceof Number || o instanceof Boolean);
    }

    /**
     * Returns the text of a node or attribute, or the string form of a plain value.
     */
    String getTargetText(Object target) throws WMDocumentException
    {
        // Checked before isNode, which is true for null.
        if (target == null) return null;
        if (!isNode(target)) return target.toString();
        return isAttribute(target) ? getAttributeText(target) : getNodeText(target);
    }

    /**
     * Returns the value of a node or attribute, or the string form of a plain value.
     */
    String getTargetValue(Object target) throws WMDocumentException
    {
        if (target == null) return null;
        if (!isNode(target)) return target.toString();
        return isAttribute(target) ? getAttributeValue(target) : getNodeValue(target);
    }

    //----------------------------------------------------------------------------------------
    // node information
    //----------------------------------------------------------------------------------------

    abstract String getNodeName(Object node);

    abstract String getNodeNameBase(Object node);

    abstract String getNodeNamePrefix(Object node);

    abstract String getNodeNamespaceUri(Object node);

    abstract Integer getNodeTypeInteger(Object node);

    abstract String getNodeTypeString(Object node);

    /**
     * Returns the text of the node and its descendants, without the whitespace-only text around
     * and between elements and with leading and trailing whitespace removed.
     */
    abstract String getNodeText(Object node) throws WMDocumentException;

    /**
     * Returns the text of the node and its descendants exactly as it is in the document.
     */
    abstract String getNodeRawText(Object node) throws WMDocumentException;

    /**
     * Returns the value of the node: its text.
     */
    String getNodeValue(Object node) throws WMDocumentException
    {
        return getNodeText(node);
    }

    /**
     * Returns the markup of the node and its descendants.
     */
    abstract String getNodeSource(Object node) throws WMDocumentException;

    /**
     * Returns the name of an attribute; by default read as the name of a node.
     */
    String getAttributeName(Object attr)
    {
        // Models whose attributes are read like nodes can keep these defaults.
        return getNodeName(attr);
    }

    String getAttributeNameBase(Object attr)
    {
        return getNodeNameBase(attr);
    }

    String getAttributeNamePrefix(Object attr)
    {
        return getNodeNamePrefix(attr);
    }

    String getAttributeNamespaceUri(Object attr)
    {
        return getNodeNamespaceUri(attr);
    }

    /**
     * Returns the attribute value with leading and trailing whitespace removed.
     */
    String getAttributeText(Object attr) throws WMDocumentException
    {
        String s = getAttributeRawText(attr);
        return s == null ? null : s.trim();
    }

    abstract String getAttributeRawText(Object attr) throws WMDocumentException;

    String getAttributeValue(Object attr) throws WMDocumentException
    {
        return getAttributeText(attr);
    }

    /**
     * Joins text parts the way text() does: whitespace-only parts are dropped and the result is
     * trimmed.
     */
    static String joinText(List<String> parts)
    {
        // Only parts holding non-whitespace are kept, each with its own spaces.
        StringBuilder sb = new StringBuilder();
        for (String p : parts)
            if (p.trim().length() > 0) sb.append(p);
        // For example, "\n  ", " a ", "b" and "  " give " a b", trimmed to "a b".
        return sb.toString().trim();
    }
}
