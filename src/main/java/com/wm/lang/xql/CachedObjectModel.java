/*
 * Adapts org.w3c.dom trees to the query engine's ObjectModel: it walks element children and
 * attributes, tests names, finds parents and document order, and renders a node's text or markup.
 * A CachedNodeImpl gives its own index as its position; for any other node getPosition numbers the
 * whole tree once into the QueryContext's position map and reads later positions from it.
 * getNodeSource serializes through appendMarkup, escaping values with EntityTable.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.EntityTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The object model of DOM trees, among them the documents of the cached DOM. Nodes of the
 * cached DOM know their document position; the positions of other DOM nodes are counted once
 * per query evaluation.
 */
class CachedObjectModel extends ObjectModel
{
    /**
     * Holds no fields, so this one instance is what CachedQueryContext passes to every evaluation.
     */
    static final CachedObjectModel INSTANCE = new CachedObjectModel();

    /**
     * A document is its own root, and a node with an owner document answers with that document;
     * only nodes with no owner document are climbed through getParent, which passes from an
     * attribute to its element.
     */
    Object getRoot(QueryContext cx, Object node)
    {
        Node n = (Node)node;
        if (n.getNodeType() == Node.DOCUMENT_NODE) return n;
        if (n.getOwnerDocument() != null) return n.getOwnerDocument();
        while (getParent(cx, n) != null) n = (Node)getParent(cx, n);
        return n;
    }

    /**
     * Only element children are added, so text, comments and processing instructions never appear
     * as children; a null test accepts every element.
     */
    void addChildren(QueryContext cx, Object node, NameTest test, List<Object> out)
    {
        for (Node c = ((Node)node).getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.ELEMENT_NODE && (test == null || matches(c, test))) out.add(c);
    }

    void addAttributes(QueryContext cx, Object node, NameTest test, List<Object> out)
    {
        NamedNodeMap attrs = ((Node)node).getAttributes();
        if (attrs == null) return;
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            String name = a.getNodeName();
            // Namespace declarations such as xmlns and xmlns:p are skipped, so queries never see
            // them as attributes.
            if (name.equals("xmlns") || name.startsWith("xmlns:")) continue;
            if (test == null || matches(a, test)) out.add(a);
        }
    }

    /**
     * Nodes built without namespace support have a null local name; then the node name is split at
     * its first colon, e.g. "p:item" gives prefix p and local item, and "item" gives a null
     * prefix.
     */
    boolean matches(Object node, NameTest test)
    {
        Node n = (Node)node;
        String local = n.getLocalName();
        String prefix = n.getPrefix();
        if (local == null) {
            String name = n.getNodeName();
            int colon = name.indexOf(':');
            local = name.substring(colon + 1);
            prefix = colon > 0 ? name.substring(0, colon) : null;
        }
        return test.matches(prefix, local, n.getNamespaceURI());
    }

    /**
     * DOM gives attributes no parent node, so an attribute's parent is taken to be its owner
     * element.
     */
    Object getParent(QueryContext cx, Object node)
    {
        Node n = (Node)node;
        return n.getNodeType() == Node.ATTRIBUTE_NODE ? ((Attr)n).getOwnerElement() : n.getParentNode();
    }

    /**
     * The map is numbered only while it is empty, so the first call of an evaluation walks the
     * whole tree and later calls only look nodes up; a node outside that tree gets -1.
     */
    int getPosition(QueryContext cx, Object node)
    {
        if (node instanceof CachedNodeImpl) return ((CachedNodeImpl)node).getNodeIndex();
        HashMap<Object, Integer> positions = cx.getPositionMap();
        if (positions.isEmpty()) number((Node)getRoot(cx, node), positions);
        Integer p = positions.get(node);
        return p == null ? -1 : p.intValue();
    }

    /**
     * Numbers in preorder: the node, then each of its attributes, then its children recursively.
     * For a document holding <a x="1"><b/></a>, the document gets 0, a gets 1, x gets 2 and b gets
     * 3; namespace declarations are numbered too.
     */
    private static void number(Node n, HashMap<Object, Integer> positions)
    {
        positions.put(n, Integer.valueOf(positions.size()));
        NamedNodeMap attrs = n.getAttributes();
        for (int i = 0; attrs != null && i < attrs.getLength(); i++)
            positions.put(attrs.item(i), Integer.valueOf(positions.size()));
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            number(c, positions);
    }

    boolean isAttribute(Object target)
    {
        return target instanceof Node && ((Node)target).getNodeType() == Node.ATTRIBUTE_NODE;
    }

    Object[] newNodeArray(int size)
    {
        return new Node[size];
    }

    String getNodeName(Object node)
    {
        return ((Node)node).getNodeName();
    }

    /**
     * Falls back to the full node name, which may still carry a prefix, when the node has no local
     * name.
     */
    String getNodeNameBase(Object node)
    {
        Node n = (Node)node;
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /**
     * No prefix gives an empty string rather than null, and getNodeNamespaceUri below does the
     * same for no namespace.
     */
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
        return com.wm.lang.xml.Node.typeString(((Node)node).getNodeType());
    }

    /**
     * For nodes other than elements, documents and fragments, the text is the node value trimmed.
     * For container nodes, the values of text and CDATA descendants are collected in document
     * order, descending through elements and entity references, and are then passed to joinText;
     * comments and processing instructions inside are left out.
     */
    String getNodeText(Object node)
    {
        Node n = (Node)node;
        if (n.getNodeType() != Node.ELEMENT_NODE && n.getNodeType() != Node.DOCUMENT_NODE
            && n.getNodeType() != Node.DOCUMENT_FRAGMENT_NODE) {
            String v = n.getNodeValue();
            return v == null ? null : v.trim();
        }
        ArrayList<String> parts = new ArrayList<String>();
        collectText(n, parts);
        return joinText(parts);
    }

    private static void collectText(Node n, List<String> parts)
    {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            short t = c.getNodeType();
            if (t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE) parts.add(c.getNodeValue());
            else if (t == Node.ELEMENT_NODE || t == Node.ENTITY_REFERENCE_NODE) collectText(c, parts);
        }
    }

    /**
     * Untrimmed text: a document concatenates the text content of its element children only, so
     * top-level comments and processing instructions add nothing; an element gives its text
     * content, and any other node its value.
     */
    String getNodeRawText(Object node)
    {
        Node n = (Node)node;
        if (n.getNodeType() == Node.DOCUMENT_NODE) {
            StringBuilder sb = new StringBuilder();
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                if (c.getNodeType() == Node.ELEMENT_NODE) sb.append(c.getTextContent());
            return sb.toString();
        }
        return n.getNodeType() == Node.ELEMENT_NODE ? n.getTextContent() : n.getNodeValue();
    }

    String getNodeSource(Object node) throws WMDocumentException
    {
        StringBuilder sb = new StringBuilder();
        appendMarkup((Node)node, sb);
        return sb.toString();
    }

    /**
     * Elements are written with their node name and their attributes in map order, with values
     * escaped for attributes; an element with no children becomes a self-closing tag, so an
     * element a with attribute x set to a"b yields <a x="a&quot;b"/>. Text is escaped, while
     * CDATA, comments and processing instructions are written as they are.
     */
    static void appendMarkup(Node n, StringBuilder sb)
    {
        switch (n.getNodeType()) {
        case Node.ELEMENT_NODE: {
            sb.append('<').append(n.getNodeName());
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                sb.append(' ').append(a.getNodeName()).append("=\"")
                  .append(EntityTable.getXmlString(a.getNodeValue(), true)).append('"');
            }
            if (n.getFirstChild() == null) {
                sb.append("/>");
                return;
            }
            sb.append('>');
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) appendMarkup(c, sb);
            sb.append("</").append(n.getNodeName()).append('>');
            return;
        }
        case Node.TEXT_NODE:
            sb.append(EntityTable.getXmlString(n.getNodeValue(), false));
            return;
        case Node.CDATA_SECTION_NODE:
            sb.append("<![CDATA[").append(n.getNodeValue()).append("]]>");
            return;
        case Node.COMMENT_NODE:
            sb.append("<!--").append(n.getNodeValue()).append("-->");
            return;
        case Node.PROCESSING_INSTRUCTION_NODE:
            // A space always follows the target, even when the value is empty.
            sb.append("<?").append(n.getNodeName()).append(' ').append(n.getNodeValue()).append("?>");
            return;
        case Node.ATTRIBUTE_NODE:
            sb.append(n.getNodeName()).append("=\"").append(EntityTable.getXmlString(n.getNodeValue(), true)).append('"');
            return;
        // Documents, fragments and entity references write only their children, so no XML
        // declaration is produced.
        default:
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) appendMarkup(c, sb);
        }
    }

    /**
     * The attribute value is returned as it is, neither escaped nor trimmed.
     */
    String getAttributeRawText(Object attr)
    {
        return ((Node)attr).getNodeValue();
    }
}
