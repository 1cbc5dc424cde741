package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.util.Name;

import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * Node is the root of the XML information set model. Every node belongs to one
 * {@link Document}, knows its parent and its siblings, and is also an org.w3c.dom node.
 * <p>
 * The methods ending in <code>Wm</code> navigate the tree the way the parser built it; they may
 * cause the rest of the document to be loaded and so throw {@link WMDocumentException}. The DOM
 * methods do the same but report load failures as a DOMException.
 */
public abstract class Node implements org.w3c.dom.Node {

  /**
   * Indexed by DOM node type constant, so ELEMENT_NODE (1) maps to "element" and NOTATION_NODE
   * (12) to "notation". Index 0 is unused.
   */
  static final String[] TYPE_STRINGS = {
    null, "element", "attribute", "text", "cdatasection", "entityreference", "entity",
    "processinginstruction", "comment", "document", "documenttype", "documentfragment", "notation"
  };

  /** the containing document; a document refers to itself */
  Document document;
  /** the parent node, null for a document, an attribute or a detached node */
  ElementNodeBase parent;
  Node nextSibling;
  /**
   * Set by the parser and by tree changes. A null nextSibling can also mean the parent's children
   * are not loaded yet.
   */
  Node prevSibling;
  /** number of the node in document order, see {@link Document#renumber()} */
  int position = -1;

  /**
   * Created on the first setUserData and keyed by user-data key. Handlers are never stored.
   */
  private HashMap userData;

  Node(Document doc) {
    document = doc;
  }

  /**
   * Copy constructor; the copy belongs to the same document but has no parent.
   */
  Node(Node node) {
    // Only the document is copied. Parent, siblings and user data stay unset, and position stays
    // -1.
    document = node.document;
  }

  //----------------------------------------------------------------------------------------
  // model methods
  //----------------------------------------------------------------------------------------

  public Document getDocument() {
    return document;
  }

  /**
   * Returns the parent node, or null for a document, an attribute or a detached node.
   */
  public Node getParent() {
    return parent;
  }

  /**
   * Returns the next sibling, loading more of the document when needed.
   */
  public Node getNextSiblingWm() throws WMDocumentException {
    // A null next sibling may only mean the parent's children are not loaded yet, so they are
    // loaded before answering. A node without a parent never triggers loading.
    if (nextSibling == null && parent != null)
      parent.loadChildren();
    return nextSibling;
  }

  /**
   * Returns the local part of the node name as an interned Name, or null for a node without a
   * name (text, comment, document).
   */
  public Name getLocalNameWm() {
    return null;
  }

  /**
   * Returns the value of the attribute with the given namespace and local name, or null when the
   * node is not an element or has no such attribute.
   */
  public String getAttributeValue(Name namespaceUri, Name localName) {
    return null;
  }

  /**
   * Returns the character data of the node and of all its descendants.
   */
  public String getText() throws WMDocumentException {
    return getTextAsData();
  }

  /**
   * Returns the character data this node itself contributes to the text of its parent, or null
   * when it contributes none (elements, comments, processing instructions).
   */
  public String getTextAsData() {
    return null;
  }

  /**
   * Returns the number of the node in document order; the document itself is 0.
   */
  public int getPosition() {
    // The document numbers its nodes before position is read. A node without a document returns -1
    // unless it was numbered earlier.
    if (document != null)
      document.ensureNumbered();
    return position;
  }

  public String getNodeTypeString() {
    return typeString(getNodeType());
  }

  /**
   * Returns the name of a DOM node type in lower case without separators, e.g. "element" or
   * "processinginstruction", or null for an unknown type.
   */
  public static String typeString(int type) {
    // Type 0 and any type above 12 yield null.
    return (type > 0 && type < TYPE_STRINGS.length) ? TYPE_STRINGS[type] : null;
  }

  /**
   * Returns a detached copy of this node and of all its descendants.
   */
  public abstract Node getClone();

  /**
   * Appends the markup of this node, generated from the model, to the buffer.
   */
  public abstract void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException;

  public String toString() {
    return getNodeTypeString()+": "+getNodeName();
  }

  /**
   * Converts a load failure into the unchecked exception the DOM methods may throw.
   */
  static DOMException domError(WMDocumentException e) {
    // Load failures become INVALID_STATE_ERR, keeping the original exception as the cause.
    DOMException de = new DOMException(DOMException.INVALID_STATE_ERR, e.getMessage());
    de.initCause(e);
    return de;
  }

  static DOMException domError(short code, String key, Object... args) {
    WMDocumentException e = new WMDocumentException(WMDocumentExceptionBundle.class, key, "", args);
    DOMException de = new DOMException(code, e.getMessage());
    de.initCause(e);
    return de;
  }

  //----------------------------------------------------------------------------------------
  // org.w3c.dom.Node
  //----------------------------------------------------------------------------------------

  public String getNodeValue() throws DOMException {
    return null;
  }

  public void setNodeValue(String nodeValue) throws DOMException {
    // no effect for node types whose value is defined as null
  }

  public org.w3c.dom.Node getParentNode() {
    return parent;
  }

  public NodeList getChildNodes() {
    // A list without an owner is always empty. It serves nodes that cannot have children.
    return new ChildList(null);
  }

  public org.w3c.dom.Node getFirstChild() {
    return null;
  }

  public org.w3c.dom.Node getLastChild() {
    return null;
  }

  public org.w3c.dom.Node getPreviousSibling() {
    return prevSibling;
  }

  public org.w3c.dom.Node getNextSibling() {
    try {
      return getNextSiblingWm();
    } catch (WMDocumentException e) {
      throw domError(e);
    }
  }

  public NamedNodeMap getAttributes() {
    return null;
  }

  public org.w3c.dom.Document getOwnerDocument() {
    return document;
  }

  public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild) throws DOMException {
    // This node type holds no children, so any insertion is a hierarchy error. The message carries
    // the node type of newChild, or 0 for null.
    throw domError(DOMException.HIERARCHY_REQUEST_ERR, WMDocumentExceptionBundle.HIERARCHY_REQUEST,
                   String.valueOf(newChild == null ? 0 : newChild.getNodeType()));
  }

  public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild) throws DOMException {
    throw domError(DOMException.HIERARCHY_REQUEST_ERR, WMDocumentExceptionBundle.HIERARCHY_REQUEST,
                   String.valueOf(newChild == null ? 0 : newChild.getNodeType()));
  }

  public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild) throws DOMException {
    throw domError(DOMException.NOT_FOUND_ERR, WMDocumentExceptionBundle.NOT_A_CHILD);
  }

  public org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild) throws DOMException {
    // Appending goes through insertBefore with no reference node, so overriding insertBefore also
    // changes appendChild.
    return insertBefore(newChild, null);
  }

  public boolean hasChildNodes() {
    return getFirstChild() != null;
  }

  public org.w3c.dom.Node cloneNode(boolean deep) {
    // deep is ignored; getClone always copies the descendants too.
    return getClone();
  }

  public void normalize() {
    // only container nodes have text children to merge
  }

  public boolean isSupported(String feature, String version) {
    // A node without a document supports no feature.
    return document != null && document.getImplementation().hasFeature(feature, version);
  }

  public String getNamespaceURI() {
    return null;
  }

  public String getPrefix() {
    return null;
  }

  public void setPrefix(String prefix) throws DOMException {
    // no effect for nodes without a qualified name
  }

  public String getLocalName() {
    Name n = getLocalNameWm();
    return n == null ? null : n.toString();
  }

  public boolean hasAttributes() {
    return false;
  }

  public String getBaseURI() {
    // Every node reports the document URI; no per-node base is kept.
    return document == null ? null : document.getDocumentURI();
  }

  public short compareDocumentPosition(org.w3c.dom.Node other) throws DOMException {
    if (other == this) return 0;
    // Nodes from another implementation or another document are disconnected.
    if (!(other instanceof Node) || ((Node)other).document != document)
      return DOCUMENT_POSITION_DISCONNECTED | DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC;
    Node o = (Node)other;
    // Walks the ancestors of other, going through the owner element for attributes. Finding this
    // node means other lies inside it.
    for (Node a = parentOrOwner(o); a != null; a = parentOrOwner(a))
      if (a == this) return DOCUMENT_POSITION_CONTAINED_BY | DOCUMENT_POSITION_FOLLOWING;
    for (Node a = parentOrOwner(this); a != null; a = parentOrOwner(a))
      if (a == o) return DOCUMENT_POSITION_CONTAINS | DOCUMENT_POSITION_PRECEDING;
    // Unrelated nodes are ordered by document position; equal positions report FOLLOWING.
    return o.getPosition() < getPosition() ? DOCUMENT_POSITION_PRECEDING : DOCUMENT_POSITION_FOLLOWING;
  }

  static Node parentOrOwner(Node n) {
    // Attributes have no parent, so their owner element serves as the container for ancestor
    // walks.
    if (n instanceof Attribute) return ((Attribute)n).owner;
    return n.parent;
  }

  public String getTextContent() throws DOMException {
    try {
      return getText();
    } catch (WMDocumentException e) {
      throw domError(e);
    }
  }

  public void setTextContent(String textContent) throws DOMException {
    // Delegates to setNodeValue, so types whose value is always null ignore the text.
    setNodeValue(textContent);
  }

  public boolean isSameNode(org.w3c.dom.Node other) {
    return this == other;
  }

  public String lookupPrefix(String namespaceURI) {
    if (namespaceURI == null) return null;
    for (ElementNodeBase e = scopeElement(); e != null; e = e.parent) {
      // The element's own prefix counts only if it still maps to the URI at this node, that is, if
      // no nearer declaration shadows it.
      if (e.prefix != null && e.namespaceUri != null && namespaceURI.equals(e.namespaceUri.toString())
          && namespaceURI.equals(lookupNamespaceURI(e.prefix.toString())))
        return e.prefix.toString();
      NamespaceDecl decl = e.lookUpInScopeNSDeclByURI(Name.create(namespaceURI));
      // A default-namespace declaration carries no prefix, so the search goes on to the parent.
      if (decl != null && decl.getPrefixWm() != null) return decl.getPrefixWm().toString();
    }
    return null;
  }

  public boolean isDefaultNamespace(String namespaceURI) {
    String uri = lookupNamespaceURI(null);
    // With no default namespace in scope, only a null argument is true.
    return uri == null ? namespaceURI == null : uri.equals(namespaceURI);
  }

  /**
   * Follows DOM Level 3: an element whose own name uses the prefix binds it, else the
   * declarations on it, else its parent's scope.
   */
  public String lookupNamespaceURI(String prefix) {
    // Null and "" both mean the default namespace. Name.create yields interned Names, so ==
    // comparisons below are valid.
    Name p = prefix == null || prefix.length() == 0 ? null : Name.create(prefix);
    for (ElementNodeBase e = scopeElement(); e != null; e = e.parent) {
      // The element's own name binding wins over the declarations made on it.
      if (e.namespaceUri != null && e.prefix == p) return e.namespaceUri.toString();
      for (NamespaceDecl d = e.firstNamespaceDecl; d != null; d = d.next)
        if (d.prefix == p) return d.uri == null ? null : d.uri.toString();
    }
    return null;
  }

  /**
   * The element whose namespace scope applies to this node.
   */
  ElementNodeBase scopeElement() {
    // Non-elements use their parent's scope. Attributes and detached nodes have no parent, so
    // their lookups return null.
    if (this instanceof ElementNodeBase) return (ElementNodeBase)this;
    return parent;
  }

  public boolean isEqualNode(org.w3c.dom.Node arg) {
    return equalNodes(this, arg);
  }

  /**
   * Compares two DOM nodes as DOM Level 3 isEqualNode does: type, names and value, the
   * attributes in any order and the children in order.
   */
  public static boolean equalNodes(org.w3c.dom.Node a, org.w3c.dom.Node b) {
    // a must not be null. A null b, or a different node type, is unequal.
    if (b == null || b.getNodeType() != a.getNodeType()) return false;
    if (!eq(a.getNodeName(), b.getNodeName()) || !eq(a.getLocalName(), b.getLocalName())
        || !eq(a.getNamespaceURI(), b.getNamespaceURI()) || !eq(a.getPrefix(), b.getPrefix())
        || !eq(a.getNodeValue(), b.getNodeValue()))
      return false;
    NamedNodeMap a1 = a.getAttributes(), a2 = b.getAttributes();
    if ((a1 == null) != (a2 == null)) return false;
    if (a1 != null) {
      if (a1.getLength() != a2.getLength()) return false;
      for (int i = 0; i < a1.getLength(); i++) {
        org.w3c.dom.Node x = a1.item(i);
        // Attributes are matched by name when they have no local name (DOM Level 1 style), else by
        // namespace and local name. This makes their order irrelevant once the counts agree.
        org.w3c.dom.Node y = x.getLocalName() == null ? a2.getNamedItem(x.getNodeName())
                                                      : a2.getNamedItemNS(x.getNamespaceURI(), x.getLocalName());
        if (y == null || !equalNodes(x, y)) return false;
      }
    }
    org.w3c.dom.Node c1 = a.getFirstChild(), c2 = b.getFirstChild();
    while (c1 != null && c2 != null) {
      if (!equalNodes(c1, c2)) return false;
      c1 = c1.getNextSibling();
      c2 = c2.getNextSibling();
    }
    // Both child lists must end together, so an extra child on either side makes the nodes
    // unequal.
    return c1 == null && c2 == null;
  }

  /**
   * Returns the interned Name of the string, or null for null or "".
   */
  static Name nameOf(String s) {
    return (s == null || s.length() == 0) ? null : Name.create(s);
  }

  static boolean eq(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  public Object getFeature(String feature, String version) {
    return isSupported(feature, version) ? this : null;
  }

  public Object setUserData(String key, Object data, UserDataHandler handler) {
    if (userData == null) userData = new HashMap();
    // Null data removes the key. Either way the previous value is returned.
    return data == null ? userData.remove(key) : userData.put(key, data);
  }

  public Object getUserData(String key) {
    return userData == null ? null : userData.get(key);
  }

  //----------------------------------------------------------------------------------------
  // helpers
  //----------------------------------------------------------------------------------------

  /**
   * A live list of the children of a container node, or an empty list.
   */
  static final class ChildList implements NodeList {
    private final ElementNodeBase owner;

    ChildList(ElementNodeBase owner) {
      this.owner = owner;
    }

    public org.w3c.dom.Node item(int index) {
      // A negative index, or one past the last child, gives null. Each call walks from the first
      // child.
      if (owner == null || index < 0) return null;
      org.w3c.dom.Node n = owner.getFirstChild();
      while (n != null && index-- > 0)
        n = n.getNextSibling();
      return n;
    }

    public int getLength() {
      int count = 0;
      // Recounted on every call, which keeps the list live at linear cost.
      for (org.w3c.dom.Node n = owner == null ? null : owner.getFirstChild(); n != null; n = n.getNextSibling())
        count++;
      return count;
    }
  }
}
