package com.wm.lang.xql;

import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.util.ArrayList;
import java.util.List;

/**
 * The object model of the documents of com.wm.lang.xml.
 */
class XmlNodeModel extends ObjectModel
{
    static final XmlNodeModel INSTANCE = new XmlNodeModel();

    Object getRoot(QueryContext cx, Object node)
    {
        Node n = (Node)node;
        if (n.getDocument() != null) return n.getDocument();
        while (parentOf(n) != null) n = parentOf(n);
        return n;
    }

    private static Node parentOf(Node n)
    {
        return n instanceof Attribute ? ((Attribute)n).getOwner() : n.getParent();
    }

    void addChildren(QueryContext cx, Object node, NameTest test, List<Object> out) throws WMDocumentException
    {
        if (!(node instanceof ElementNodeBase)) return;
        ElementNodeBase e = (ElementNodeBase)node;
        for (Node c = e.getFirstChildWm(); c != null; c = c.getNextSiblingWm())
            if (c instanceof ElementNode && (test == null || matches(c, test))) out.add(c);
    }

    void addAttributes(QueryContext cx, Object node, NameTest test, List<Object> out)
    {
        if (!(node instanceof ElementNodeBase)) return;
        for (Attribute a = ((ElementNodeBase)node).getFirstAttribute(); a != null; a = a.getNext())
            if (test == null || matches(a, test)) out.add(a);
    }

    boolean matches(Object node, NameTest test)
    {
        if (node instanceof ElementNodeBase) {
            ElementNodeBase e = (ElementNodeBase)node;
            return e.getLocalNameWm() != null && test.matches(e.getPrefixWm(), e.getLocalNameWm(), e.getNamespaceUri());
        }
        if (node instanceof Attribute) {
            Attribute a = (Attribute)node;
            return test.matches(a.getPrefixWm(), a.getLocalNameWm(), a.getNamespaceUri());
        }
        return false;
    }

    Object getParent(QueryContext cx, Object node)
    {
        return parentOf((Node)node);
    }

    int getPosition(QueryContext cx, Object node)
    {
        return ((Node)node).getPosition();
    }

    boolean isAttribute(Object target)
    {
        return target instanceof Attribute;
    }

    Object[] newNodeArray(int size)
    {
        return new Node[size];
    }

    String getNodeName(Object node)
    {
        return ((Node)node).getNodeName();
    }

    String getNodeNameBase(Object node)
    {
        Name n = ((Node)node).getLocalNameWm();
        return n != null ? n.toString() : ((Node)node).getNodeName();
    }

    String getNodeNamePrefix(Object node)
    {
        String p = ((Node)node).getPrefix();
        return p == null ? "" : p;
    }

    String getNodeNamespaceUri(Object node)
    {
        String u = ((Node)node).getNamespaceURI();
        return u == null ? "" : u;
    }

    Integer getNodeTypeInteger(Object node)
    {
        return Integer.valueOf(((Node)node).getNodeType());
    }

    String getNodeTypeString(Object node)
    {
        return ((Node)node).getNodeTypeString();
    }

    String getNodeText(Object node) throws WMDocumentException
    {
        if (!(node instanceof ElementNodeBase)) {
            String s = getNodeRawText(node);
            return s == null ? null : s.trim();
        }
        ArrayList<String> parts = new ArrayList<String>();
        collectText((ElementNodeBase)node, parts);
        return joinText(parts);
    }

    private static void collectText(ElementNodeBase e, List<String> parts) throws WMDocumentException
    {
        for (Node c = e.getFirstChildWm(); c != null; c = c.getNextSiblingWm()) {
            if (c instanceof ElementNodeBase) collectText((ElementNodeBase)c, parts);
            else if (c.getTextAsData() != null) parts.add(c.getTextAsData());
        }
    }

    String getNodeRawText(Object node) throws WMDocumentException
    {
        Node n = (Node)node;
        if (n instanceof ElementNodeBase) return n.getText();
        return n.getNodeValue();
    }

    String getNodeSource(Object node) throws WMDocumentException
    {
        StringBuffer sb = new StringBuffer();
        ((Node)node).appendGeneratedMarkup(sb);
        return sb.toString();
    }

    String getAttributeName(Object attr)
    {
        return ((Attribute)attr).getQualifiedName();
    }

    String getAttributeNameBase(Object attr)
    {
        return String.valueOf(((Attribute)attr).getLocalNameWm());
    }

    String getAttributeNamePrefix(Object attr)
    {
        Name p = ((Attribute)attr).getPrefixWm();
        return p == null ? "" : p.toString();
    }

    String getAttributeNamespaceUri(Object attr)
    {
        Name u = ((Attribute)attr).getNamespaceUri();
        return u == null ? "" : u.toString();
    }

    String getAttributeRawText(Object attr)
    {
        return ((Attribute)attr).getValue();
    }
}
