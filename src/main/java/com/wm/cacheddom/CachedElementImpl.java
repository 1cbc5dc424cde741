/*
 * Exposes one stored element as an org.w3c.dom.Element, reading its name, namespace, attributes
 * and descendants through the owning document's index helpers. Names are split at the first colon
 * of the stored qualified name, attribute lookups scan the element's attribute run, and descendant
 * queries reuse the document's element search from this element's index. Each method that would
 * change the element throws readOnly.
 */
package com.wm.cacheddom;

import java.util.Objects;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * An element of a cached document.
 */
class CachedElementImpl extends CachedNodeImpl implements Element
{
    static final TypeInfo NO_TYPE = new TypeInfo() {
        public String getTypeName() { return null; }
        public String getTypeNamespace() { return null; }
        public boolean isDerivedFrom(String ns, String name, int method) { return false; }
    };

    CachedElementImpl(CachedDocumentImpl doc, int index)
    {
        super(doc, index);
    }

    static String prefixOf(String qname)
    {
        // A colon at position 0 yields no prefix: 'a:b' gives 'a', while 'b' and ':b' give null.
        int colon = qname.indexOf(':');
        return colon > 0 ? qname.substring(0, colon) : null;
    }

    static String localOf(String qname)
    {
        // With no colon indexOf gives -1, so the whole name is kept: 'b' stays 'b' and 'a:b'
        // becomes 'b'.
        return qname.substring(qname.indexOf(':') + 1);
    }

    public String getNamespaceURI()
    {
        return doc.uri(index);
    }

    public String getPrefix()
    {
        return prefixOf(doc.name(index));
    }

    public String getLocalName()
    {
        return localOf(doc.name(index));
    }

    public boolean hasAttributes()
    {
        return doc.attrCount(index) > 0;
    }

    public String getTextContent()
    {
        // Concatenates the text and CDATA values of all descendants in index order; attribute
        // values in the range fail the type test, and an element without text gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        int end = doc.end(index);
        for (int i = index + 1; i <= end; i++) {
            short t = doc.type(i);
            if (t == TEXT_NODE || t == CDATA_SECTION_NODE) sb.append(doc.value(i));
        }
        return sb.toString();
    }

    public NamedNodeMap getAttributes()
    {
        // A new map per call that reads the attribute count on each use, so item i is simply the
        // node at index+1+i.
        return new NamedNodeMap() {
            public Node getNamedItem(String name) { return getAttributeNode(name); }
            public Node item(int i) { return i >= 0 && i < getLength() ? doc.node(index + 1 + i) : null; }
            public int getLength() { return doc.attrCount(index); }
            public Node getNamedItemNS(String ns, String local) { return getAttributeNodeNS(ns, local); }
            public Node setNamedItem(Node arg) { throw readOnly(); }
            public Node removeNamedItem(String name) { throw readOnly(); }
            public Node setNamedItemNS(Node arg) { throw readOnly(); }
            public Node removeNamedItemNS(String ns, String local) { throw readOnly(); }
        };
    }

    public String getTagName()
    {
        return doc.name(index);
    }

    /**
     * With qname set the stored qualified name must match exactly; otherwise the local part and
     * the namespace must match, an empty ns counting as none. The first match in attribute order
     * wins, -1 when none: an attribute 'x:id' in namespace U is found by ('U', 'id') but not by
     * the qualified name 'id'.
     */
    private int findAttribute(String ns, String local, String qname)
    {
        for (int a = doc.firstAttribute(index); a >= 0; a = doc.nextSibling(a)) {
            if (qname != null ? qname.equals(doc.name(a))
                : local.equals(localOf(doc.name(a))) && Objects.equals(ns == null || ns.length() == 0 ? null : ns, doc.uri(a)))
                return a;
        }
        return -1;
    }

    public String getAttribute(String name)
    {
        int a = findAttribute(null, null, name);
        // A missing attribute gives an empty string rather than null.
        return a < 0 ? "" : doc.value(a);
    }

    public void setAttribute(String name, String value) throws DOMException
    {
        throw readOnly();
    }

    public void removeAttribute(String name) throws DOMException
    {
        throw readOnly();
    }

    public Attr getAttributeNode(String name)
    {
        // A -1 from findAttribute becomes null through node.
        return (Attr)doc.node(findAttribute(null, null, name));
    }

    public Attr setAttributeNode(Attr newAttr) throws DOMException
    {
        throw readOnly();
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException
    {
        throw readOnly();
    }

    public NodeList getElementsByTagName(String name)
    {
        return doc.elements(index, null, name, false);
    }

    public String getAttributeNS(String ns, String local) throws DOMException
    {
        int a = findAttribute(ns, local, null);
        return a < 0 ? "" : doc.value(a);
    }

    public void setAttributeNS(String ns, String qualifiedName, String value) throws DOMException
    {
        throw readOnly();
    }

    public void removeAttributeNS(String ns, String local) throws DOMException
    {
        throw readOnly();
    }

    public Attr getAttributeNodeNS(String ns, String local) throws DOMException
    {
        return (Attr)doc.node(findAttribute(ns, local, null));
    }

    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException
    {
        throw readOnly();
    }

    public NodeList getElementsByTagNameNS(String ns, String local) throws DOMException
    {
        return doc.elements(index, ns, local, true);
    }

    public boolean hasAttribute(String name)
    {
        return findAttribute(null, null, name) >= 0;
    }

    public boolean hasAttributeNS(String ns, String local) throws DOMException
    {
        return findAttribute(ns, local, null) >= 0;
    }

    public TypeInfo getSchemaTypeInfo()
    {
        return NO_TYPE;
    }

    public void setIdAttribute(String name, boolean isId) throws DOMException
    {
        throw readOnly();
    }

    public void setIdAttributeNS(String ns, String local, boolean isId) throws DOMException
    {
        throw readOnly();
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException
    {
        throw readOnly();
    }
}
