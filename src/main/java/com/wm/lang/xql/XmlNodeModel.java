package com.wm.lang.xql;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

/**
 * The object model of the documents of com.wm.lang.xml. Their nodes are DOM nodes and are read
 * as {@link CachedObjectModel} reads them; they know their own document position and markup,
 * and queries return them in com.wm.lang.xml.Node arrays.
 */
class XmlNodeModel extends CachedObjectModel
{
    static final XmlNodeModel INSTANCE = new XmlNodeModel();

    /**
     * Loads the document of the tree, so that a failure to read it is reported as such.
     */
    Object wrapTree(QueryContext cx, Object tree) throws WMDocumentException
    {
        // A node outside any document is queried as it stands.
        Document d = ((Node)tree).getDocument();
        if (d != null) d.completeLoad();
        return tree;
    }

    int getPosition(QueryContext cx, Object node)
    {
        return ((Node)node).getPosition();
    }

    Object[] newNodeArray(int size)
    {
        // A Node[] lets callers cast node results to com.wm.lang.xml.Node[].
        return new Node[size];
    }

    String getNodeSource(Object node) throws WMDocumentException
    {
        // StringBuffer because appendGeneratedMarkup takes one.
        StringBuffer sb = new StringBuffer();
        ((Node)node).appendGeneratedMarkup(sb);
        return sb.toString();
    }
}
