/*
 * Presents a read-only DOM document over nodes stored by index in document order, with the
 * document itself at index 0 and each other node's fields held in the partitions of a
 * PartitionTable. Every per-node accessor asks the table for the partition that holds an index and
 * reads the slot at that index minus the partition's start, so any read may bring a partition back
 * from the store. Tree navigation is derived from the flat layout: an element's attributes follow
 * it directly, its children follow them, and end gives the last node of a subtree. node turns an
 * index into a new handle of the matching class, which the handle classes use for all their
 * navigation, while the methods that would create, import or rename nodes throw a DOMException.
 */
package com.wm.cacheddom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * A read-only DOM document whose nodes are held in partitions that an {@link XMLStore} may take
 * out of local memory (see {@link PartitionTable}). Documents are built by
 * {@link CachedDocumentCoderImpl}; {@link #release()} gives their partitions and memory back to
 * the store.
 */
public class CachedDocumentImpl extends CachedNodeImpl implements org.w3c.dom.Document
{
    final XMLStore store;
    final PartitionTable table;
    String documentURI;
    String inputEncoding;
    String xmlVersion = "1.0";
    String xmlEncoding;
    boolean xmlStandalone;
    boolean strictErrorChecking = true;
    /**
     * Per-node user data, keyed first by node index and then by key; it is created on the first
     * setUserData and is only touched inside the synchronized accessors.
     */
    private HashMap<Integer, HashMap<String, Object>> userData;
    private DOMConfiguration domConfig;

    CachedDocumentImpl(XMLStore store, String documentURI, String inputEncoding)
    {
        // A constructor cannot hand this to its superclass, so null is passed and CachedNodeImpl
        // makes doc refer to this object; index 0 marks the document.
        super(null, 0);
        this.store = store;
        this.table = new PartitionTable(store);
        this.documentURI = documentURI;
        this.inputEncoding = inputEncoding;
    }

    /**
     * Gives the document's partitions and memory back to the store; the document cannot be read
     * afterwards.
     */
    public void release()
    {
        table.release();
    }

    //----------------------------------------------------------------------------------------
    // node data by index
    //----------------------------------------------------------------------------------------

    short type(int i)
    {
        // get throws once the document is released or for an index outside 0 to node count - 1,
        // and may bring the partition back from the store while moving others out; the slot is the
        // index minus the partition's start, so node 1203 in a partition starting at 1200 sits in
        // slot 3.
        Partition p = table.get(i);
        return p.type[i - p.start];
    }

    int parent(int i)
    {
        Partition p = table.get(i);
        return p.parent[i - p.start];
    }

    int prevSibling(int i)
    {
        Partition p = table.get(i);
        return p.prevSibling[i - p.start];
    }

    int attrCount(int i)
    {
        Partition p = table.get(i);
        return p.attrCount[i - p.start];
    }

    String name(int i)
    {
        Partition p = table.get(i);
        return p.name[i - p.start];
    }

    String uri(int i)
    {
        Partition p = table.get(i);
        return p.uri[i - p.start];
    }

    String value(int i)
    {
        Partition p = table.get(i);
        return p.value[i - p.start];
    }

    int end(int i)
    {
        return table.end(i);
    }

    int firstAttribute(int i)
    {
        // Attributes sit directly after their element, so an element at 10 with two attributes has
        // them at 11 and 12 and the first is 11.
        return type(i) == ELEMENT_NODE && attrCount(i) > 0 ? i + 1 : -1;
    }

    int firstChild(int i)
    {
        short t = type(i);
        if (t != ELEMENT_NODE && t != DOCUMENT_NODE) return -1;
        // Children start after the attribute run: for an element at 10 with two attributes the
        // candidate is 13, a child only if the subtree reaches that far; for the document the
        // candidate is 1.
        int c = i + (t == ELEMENT_NODE ? attrCount(i) : 0) + 1;
        return c <= end(i) ? c : -1;
    }

    int lastChild(int i)
    {
        if (firstChild(i) < 0) return -1;
        // Climbs from the last node of the subtree until reaching the node whose parent is i,
        // which is the last child: with end 20, parent(20)=18 and parent(18)=i the answer is 18.
        // Since a child exists, end(i) lies in a child's subtree, not in the attribute run.
        int j = end(i);
        while (parent(j) != i) j = parent(j);
        return j;
    }

    /**
     * Returns the next sibling; for an attribute the next attribute of its element.
     */
    int nextSibling(int i)
    {
        int p = parent(i);
        if (p < 0) return -1;
        if (type(i) == ATTRIBUTE_NODE) {
            // An attribute's siblings are the rest of its element's run p+1..p+attrCount(p): with
            // p=10 and two attributes, 11 gives 12 and 12 gives -1.
            int j = i + 1;
            return j <= p + attrCount(p) ? j : -1;
        }
        // The next sibling can only start right after this node's subtree; the index must be below
        // the node count and share the parent, otherwise that node belongs to a later part of an
        // ancestor.
        int j = end(i) + 1;
        return j < table.getNodeCount() && parent(j) == p ? j : -1;
    }

    /**
     * Returns the handle of the node at the index, or null for -1.
     */
    CachedNodeImpl node(int i)
    {
        // The -1 of the navigation helpers becomes null, so their results can be passed straight
        // in; each call makes a new handle, which equals treats as the same node as other handles
        // for this index.
        if (i < 0) return null;
        switch (type(i)) {
        case ELEMENT_NODE: return new CachedElementImpl(this, i);
        case ATTRIBUTE_NODE: return new CachedAttrImpl(this, i);
        case TEXT_NODE: return new CachedTextImpl(this, i);
        case CDATA_SECTION_NODE: return new CachedCDATASectionImpl(this, i);
        case COMMENT_NODE: return new CachedCommentImpl(this, i);
        case PROCESSING_INSTRUCTION_NODE: return new CachedPIImpl(this, i);
        default: return this;
        }
    }

    /**
     * Returns the elements below the node that match, in document order.
     */
    NodeList elements(int top, String ns, String name, boolean byNamespace)
    {
        // Matches are gathered once, at call time, by scanning the subtree range top+1..end(top)
        // in index order, which is document order; attributes in that range fail the type test and
        // top itself is never included.
        final ArrayList<Integer> found = new ArrayList<Integer>();
        int end = end(top);
        for (int i = top + 1; i <= end; i++) {
            if (type(i) != ELEMENT_NODE) continue;
            String qname = name(i);
            boolean match;
            // Namespace form: '*' matches any local name or namespace, the local part is what
            // follows the first colon of the stored name, and an empty or null ns both mean no
            // namespace, so ns '' matches an element whose stored uri is null. The other form
            // compares the whole qualified name, so 'a:b' is not found by 'b'.
            if (byNamespace)
                match = ("*".equals(name) || name.equals(CachedElementImpl.localOf(qname)))
                        && ("*".equals(ns) || Objects.equals(ns == null || ns.length() == 0 ? null : ns, uri(i)));
            else match = "*".equals(name) || name.equals(qname);
            if (match) found.add(Integer.valueOf(i));
        }
        return new NodeList() {
            public Node item(int index) { return index >= 0 && index < found.size() ? node(found.get(index).intValue()) : null; }
            public int getLength() { return found.size(); }
        };
    }

    /**
     * A null data removes the key; either way the previous value for the key, or null, is returned
     * as Map.put and Map.remove do.
     */
    synchronized Object setUserData(int i, String key, Object data)
    {
        if (userData == null) userData = new HashMap<Integer, HashMap<String, Object>>();
        HashMap<String, Object> m = userData.get(Integer.valueOf(i));
        if (m == null) userData.put(Integer.valueOf(i), m = new HashMap<String, Object>());
        return data == null ? m.remove(key) : m.put(key, data);
    }

    synchronized Object getUserData(int i, String key)
    {
        HashMap<String, Object> m = userData == null ? null : userData.get(Integer.valueOf(i));
        return m == null ? null : m.get(key);
    }

    //----------------------------------------------------------------------------------------
    // org.w3c.dom.Node
    //----------------------------------------------------------------------------------------

    public String getNodeName()
    {
        return "#document";
    }

    public short getNodeType()
    {
        return DOCUMENT_NODE;
    }

    public Node getParentNode()
    {
        return null;
    }

    public org.w3c.dom.Document getOwnerDocument()
    {
        return null;
    }

    public String getTextContent()
    {
        return null;
    }

    //----------------------------------------------------------------------------------------
    // org.w3c.dom.Document
    //----------------------------------------------------------------------------------------

    /**
     * The document type declaration is not kept in a cached document.
     */
    public DocumentType getDoctype()
    {
        return null;
    }

    public DOMImplementation getImplementation()
    {
        return CachedDomImplementationImpl.INSTANCE;
    }

    public Element getDocumentElement()
    {
        // Skips comments and processing instructions before the root and answers the first element
        // child, or null when there is none.
        for (int c = firstChild(0); c >= 0; c = nextSibling(c))
            if (type(c) == ELEMENT_NODE) return (Element)node(c);
        return null;
    }

    private static DOMException notSupported()
    {
        // Creating or importing nodes uses NOT_SUPPORTED_ERR, whereas changing existing nodes uses
        // the NO_MODIFICATION_ALLOWED_ERR of readOnly.
        return new DOMException(DOMException.NOT_SUPPORTED_ERR, "A cached document cannot create nodes");
    }

    public Element createElement(String tagName) throws DOMException
    {
        throw notSupported();
    }

    public DocumentFragment createDocumentFragment()
    {
        throw notSupported();
    }

    public Text createTextNode(String data)
    {
        throw notSupported();
    }

    public Comment createComment(String data)
    {
        throw notSupported();
    }

    public CDATASection createCDATASection(String data) throws DOMException
    {
        throw notSupported();
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException
    {
        throw notSupported();
    }

    public Attr createAttribute(String name) throws DOMException
    {
        throw notSupported();
    }

    public EntityReference createEntityReference(String name) throws DOMException
    {
        throw notSupported();
    }

    public NodeList getElementsByTagName(String tagname)
    {
        return elements(0, null, tagname, false);
    }

    public Node importNode(Node importedNode, boolean deep) throws DOMException
    {
        throw notSupported();
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
    {
        throw notSupported();
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException
    {
        throw notSupported();
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
    {
        return elements(0, namespaceURI, localName, true);
    }

    public Element getElementById(String elementId)
    {
        // Scans all nodes after the document in index order and answers the parent element of the
        // first attribute whose own attrCount slot is nonzero and whose value equals elementId;
        // null when none matches.
        int n = table.getNodeCount();
        for (int i = 1; i < n; i++)
            if (type(i) == ATTRIBUTE_NODE && attrCount(i) != 0 && elementId.equals(value(i)))
                return (Element)node(parent(i));
        return null;
    }

    public String getInputEncoding()
    {
        return inputEncoding;
    }

    public String getXmlEncoding()
    {
        return xmlEncoding;
    }

    public boolean getXmlStandalone()
    {
        return xmlStandalone;
    }

    public void setXmlStandalone(boolean standalone) throws DOMException
    {
        throw readOnly();
    }

    public String getXmlVersion()
    {
        return xmlVersion;
    }

    public void setXmlVersion(String version) throws DOMException
    {
        throw readOnly();
    }

    public boolean getStrictErrorChecking()
    {
        return strictErrorChecking;
    }

    public void setStrictErrorChecking(boolean strict)
    {
        strictErrorChecking = strict;
    }

    public String getDocumentURI()
    {
        return documentURI;
    }

    public void setDocumentURI(String uri)
    {
        documentURI = uri;
    }

    public Node adoptNode(Node source) throws DOMException
    {
        throw notSupported();
    }

    /**
     * The parameters are kept as those of a com.wm.lang.xml document are.
     */
    public synchronized DOMConfiguration getDomConfig()
    {
        // Made on first use from a new com.wm.lang.xml.Document and then reused; synchronization
        // keeps concurrent first calls to one object.
        if (domConfig == null) domConfig = new com.wm.lang.xml.Document().getDomConfig();
        return domConfig;
    }

    /**
     * A cached document is normalized when it is parsed.
     */
    public void normalizeDocument()
    {
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException
    {
        throw readOnly();
    }
}
