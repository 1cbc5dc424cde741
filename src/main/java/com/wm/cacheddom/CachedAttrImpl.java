/*
 * Presents one attribute row of a cached document as a read-only DOM Attr. Its value, qualified
 * name and namespace URI are read from the document's arrays at the row's index.
 */
package com.wm.cacheddom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/**
 * An attribute of a cached document; namespace declarations are attributes too, as in a
 * namespace-aware DOM.
 */
class CachedAttrImpl extends CachedNodeImpl implements Attr
{
    CachedAttrImpl(CachedDocumentImpl doc, int index)
    {
        super(doc, index);
    }

    public String getNodeValue()
    {
        return doc.value(index);
    }

    public String getTextContent()
    {
        return doc.value(index);
    }

    /**
     * Attributes sit outside the node tree as DOM requires: they have no parent and no siblings,
     * and their element is reached only through getOwnerElement.
     */
    public Node getParentNode()
    {
        return null;
    }

    public Node getPreviousSibling()
    {
        return null;
    }

    public Node getNextSibling()
    {
        return null;
    }

    public String getNamespaceURI()
    {
        return doc.uri(index);
    }

    public String getPrefix()
    {
        // Prefix and local name are both derived from the one stored qualified name.
        return CachedElementImpl.prefixOf(doc.name(index));
    }

    public String getLocalName()
    {
        return CachedElementImpl.localOf(doc.name(index));
    }

    public String getName()
    {
        return doc.name(index);
    }

    public boolean getSpecified()
    {
        return true;
    }

    public String getValue()
    {
        return doc.value(index);
    }

    public void setValue(String value) throws DOMException
    {
        throw readOnly();
    }

    public Element getOwnerElement()
    {
        // The attribute's parent row is its element, recorded by the builder when the attribute
        // was added.
        return (Element)doc.node(doc.parent(index));
    }

    public TypeInfo getSchemaTypeInfo()
    {
        return CachedElementImpl.NO_TYPE;
    }

    /**
     * True when the document declares the attribute of type ID.
     */
    public boolean isId()
    {
        // For attribute rows the count slot holds 1 or 0. The builder writes it from the type the
        // parser reported for the attribute.
        return doc.attrCount(index) != 0;
    }
}
