/*
 * Implements the DOM node operations shared by all cached nodes on top of a document object and an
 * index. Navigation asks the document's index helpers and wraps the answer with node, so results
 * are new handles compared by equals, and document-position comparison uses the subtree ranges
 * given by end. Namespace lookups walk from the nearest element up its ancestors, scanning each
 * one's xmlns attributes, and user data lives in the document's map under the node's index.
 */
package com.wm.cacheddom;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * A node of a cached document. The node's data lives in the document's partitions; a
 * CachedNodeImpl is only a handle made of the document and the node's index in document order,
 * so two handles of the same node are equal and {@link #isSameNode} is true for them. Cached
 * documents are read-only: the DOM methods that change a node raise NO_MODIFICATION_ALLOWED_ERR.
 */
public abstract class CachedNodeImpl implements Node
{
    final CachedDocumentImpl doc;
    final int index;

    CachedNodeImpl(CachedDocumentImpl doc, int index)
    {
        // A constructor cannot pass this to its superclass, so the document passes null and
        // becomes its own doc here.
        this.doc = doc == null ? (CachedDocumentImpl)this : doc;
        this.index = index;
    }

    /**
     * Returns the index of the node in document order; the document is 0.
     */
    public int getNodeIndex()
    {
        return index;
    }

    static DOMException readOnly()
    {
        return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "A cached document is read-only");
    }

    public boolean equals(Object o)
    {
        // Handles are equal when they share the same document object and index, however many times
        // node created them.
        return o instanceof CachedNodeImpl && ((CachedNodeImpl)o).doc == doc && ((CachedNodeImpl)o).index == index;
    }

    public int hashCode()
    {
        // The identity hash of the document agrees with the == test on doc in equals.
        return System.identityHashCode(doc) * 31 + index;
    }

    public String toString()
    {
        return "[" + getNodeName() + ": " + getNodeValue() + "]";
    }

    //----------------------------------------------------------------------------------------
    // org.w3c.dom.Node
    //----------------------------------------------------------------------------------------

    public String getNodeName()
    {
        return doc.name(index);
    }

    public String getNodeValue() throws DOMException
    {
        return null;
    }

    public void setNodeValue(String nodeValue) throws DOMException
    {
        throw readOnly();
    }

    public short getNodeType()
    {
        return doc.type(index);
    }

    public Node getParentNode()
    {
        return doc.node(doc.parent(index));
    }

    public NodeList getChildNodes()
    {
        return new NodeList() {
            public Node item(int i)
            {
                // The list is recomputed on each call by walking siblings from the first child, so
                // item i takes i steps and getLength counts every child.
                int c = doc.firstChild(index);
                while (c >= 0 && i-- > 0) c = doc.nextSibling(c);
                return doc.node(c);
            }

            public int getLength()
            {
                int n = 0;
                for (int c = doc.firstChild(index); c >= 0; c = doc.nextSibling(c)) n++;
                return n;
            }
        };
    }

    public Node getFirstChild()
    {
        return doc.node(doc.firstChild(index));
    }

    public Node getLastChild()
    {
        return doc.node(doc.lastChild(index));
    }

    public Node getPreviousSibling()
    {
        return doc.node(doc.prevSibling(index));
    }

    public Node getNextSibling()
    {
        return doc.node(doc.nextSibling(index));
    }

    public NamedNodeMap getAttributes()
    {
        return null;
    }

    public org.w3c.dom.Document getOwnerDocument()
    {
        return doc;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException
    {
        throw readOnly();
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException
    {
        throw readOnly();
    }

    public Node removeChild(Node oldChild) throws DOMException
    {
        throw readOnly();
    }

    public Node appendChild(Node newChild) throws DOMException
    {
        throw readOnly();
    }

    public boolean hasChildNodes()
    {
        return doc.firstChild(index) >= 0;
    }

    /**
     * Returns a copy of the node in a new, modifiable document, since a cached document cannot
     * take new nodes.
     */
    public Node cloneNode(boolean deep)
    {
        // The copy is made by importing this node into a new com.wm.lang.xml.Document.
        return new com.wm.lang.xml.Document().importNode(this, deep);
    }

    /**
     * The parser merges adjacent text, so a cached document is always normalized.
     */
    public void normalize()
    {
    }

    public boolean isSupported(String feature, String version)
    {
        return doc.getImplementation().hasFeature(feature, version);
    }

    public String getNamespaceURI()
    {
        return null;
    }

    public String getPrefix()
    {
        return null;
    }

    public void setPrefix(String prefix) throws DOMException
    {
        throw readOnly();
    }

    public String getLocalName()
    {
        return null;
    }

    public boolean hasAttributes()
    {
        return false;
    }

    public String getBaseURI()
    {
        return doc.getDocumentURI();
    }

    public short compareDocumentPosition(Node other) throws DOMException
    {
        // Equal handles give 0, and nodes of another document or implementation are disconnected.
        // Otherwise subtree ranges decide: with this at 10 and end(10)=20, a node at 15 is
        // contained and following, and a node at 5 whose end reaches 10 contains this and precedes
        // it; remaining nodes are ordered by index. An element's attributes fall inside its range
        // here.
        if (equals(other)) return 0;
        if (!(other instanceof CachedNodeImpl) || ((CachedNodeImpl)other).doc != doc)
            return DOCUMENT_POSITION_DISCONNECTED | DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC;
        int o = ((CachedNodeImpl)other).index;
        if (o > index && o <= doc.end(index)) return DOCUMENT_POSITION_CONTAINED_BY | DOCUMENT_POSITION_FOLLOWING;
        if (index > o && index <= doc.end(o)) return DOCUMENT_POSITION_CONTAINS | DOCUMENT_POSITION_PRECEDING;
        return o < index ? DOCUMENT_POSITION_PRECEDING : DOCUMENT_POSITION_FOLLOWING;
    }

    public String getTextContent() throws DOMException
    {
        return getNodeValue();
    }

    public void setTextContent(String textContent) throws DOMException
    {
        throw readOnly();
    }

    public boolean isSameNode(Node other)
    {
        return equals(other);
    }

    /**
     * Finds the element whose namespace declarations apply to this node.
     */
    int scopeElement()
    {
        // Climbs until reaching an element, so an element gives itself and an attribute or text
        // node its nearest element; -1 when a negative parent is reached first.
        int i = index;
        while (i >= 0 && doc.type(i) != ELEMENT_NODE) i = doc.parent(i);
        return i;
    }

    public String lookupPrefix(String namespaceURI)
    {
        if (namespaceURI == null) return null;
        // Looks for xmlns:p declarations with the given value from the nearest element outward,
        // and keeps p only if resolving p from this node gives the same URI, so a prefix
        // redeclared closer is skipped. The default declaration 'xmlns' has no colon and is never
        // a candidate.
        for (int e = scopeElement(); e >= 0; e = doc.parent(e)) {
            for (int a = doc.firstAttribute(e); a >= 0; a = doc.nextSibling(a)) {
                String n = doc.name(a);
                if (n.startsWith("xmlns:") && namespaceURI.equals(doc.value(a))
                    && namespaceURI.equals(lookupNamespaceURI(n.substring(6))))
                    return n.substring(6);
            }
        }
        return null;
    }

    public boolean isDefaultNamespace(String namespaceURI)
    {
        String uri = lookupNamespaceURI(null);
        return uri == null ? namespaceURI == null : uri.equals(namespaceURI);
    }

    public String lookupNamespaceURI(String prefix)
    {
        // A null or empty prefix looks for the default declaration.
        String decl = prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
        for (int e = scopeElement(); e >= 0; e = doc.parent(e)) {
            for (int a = doc.firstAttribute(e); a >= 0; a = doc.nextSibling(a)) {
                // The nearest declaration wins; an empty value undeclares the prefix, so null is
                // returned at once rather than searching further out.
                if (decl.equals(doc.name(a))) {
                    String v = doc.value(a);
                    return v == null || v.length() == 0 ? null : v;
                }
            }
        }
        return null;
    }

    public boolean isEqualNode(Node arg)
    {
        return com.wm.lang.xml.Node.equalNodes(this, arg);
    }

    public Object getFeature(String feature, String version)
    {
        return isSupported(feature, version) ? this : null;
    }

    public Object setUserData(String key, Object data, UserDataHandler handler)
    {
        // The handler is not kept; the data is stored in the document's map under this node's
        // index.
        return doc.setUserData(index, key, data);
    }

    public Object getUserData(String key)
    {
        return doc.getUserData(index, key);
    }
}
