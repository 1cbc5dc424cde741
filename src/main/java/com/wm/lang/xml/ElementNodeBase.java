package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.util.Name;

import org.w3c.dom.DOMException;
import org.w3c.dom.NodeList;

/**
 * ElementNodeBase is a node that holds children: an element or a whole document. It also holds
 * the element name, the attribute chain and the namespace declarations made on the element
 * (all empty for a document), and resolves the namespace declarations in scope.
 */
public abstract class ElementNodeBase extends SourceNode {

  /**
   * These names are compared by reference elsewhere, so lookups must use these same objects.
   */
  static final Name XML_PREFIX = Name.create("xml");
  static final Name XMLNS_PREFIX = Name.create("xmlns");
  static final Name XML_NAMESPACE = Name.create("http://www.w3.org/XML/1998/namespace");
  static final Name XMLNS_NAMESPACE = Name.create("http://www.w3.org/2000/xmlns/");

  Node firstChild;
  Node lastChild;

  Name localName;
  Name prefix;
  Name namespaceUri;

  Attribute firstAttribute;
  NamespaceDecl firstNamespaceDecl;

  ElementNodeBase(Document doc) {
    super(doc);
  }

  /**
   * Namespace declarations are copied into new objects, so changes to the copy leave the source
   * untouched. Attributes go through addAttribute, which makes the copy their owner. Children are
   * not copied here.
   */
  ElementNodeBase(ElementNodeBase node) {
    super(node);
    localName = node.localName;
    prefix = node.prefix;
    namespaceUri = node.namespaceUri;
    NamespaceDecl last = null;
    for (NamespaceDecl d = node.firstNamespaceDecl; d != null; d = d.next) {
      NamespaceDecl c = new NamespaceDecl(d.prefix, d.uri);
      if (last == null) firstNamespaceDecl = c; else last.next = c;
      last = c;
    }
    for (Attribute a = node.firstAttribute; a != null; a = a.next)
      addAttribute(new Attribute(a));
  }

  /**
   * Makes sure the children of this node have been read from the document source.
   */
  void loadChildren() throws WMDocumentException {
    // A node without a document has nothing to load.
    if (document != null) document.ensureLoaded();
  }

  //----------------------------------------------------------------------------------------
  // navigation
  //----------------------------------------------------------------------------------------

  public Node getFirstChildWm() throws WMDocumentException {
    loadChildren();
    return firstChild;
  }

  public Node getLastChildWm() throws WMDocumentException {
    loadChildren();
    return lastChild;
  }

  /**
   * Returns the sibling that follows the given child of this node.
   */
  public Node getNextSiblingOfChild(Node child) throws WMDocumentException {
    if (child == null || child.parent != this)
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NOT_A_CHILD, "");
    return child.getNextSiblingWm();
  }

  /**
   * Returns the first child element, or null when there is none.
   */
  public ElementNode getFirstElement() throws WMDocumentException {
    for (Node n = getFirstChildWm(); n != null; n = n.getNextSiblingWm())
      if (n instanceof ElementNode) return (ElementNode)n;
    return null;
  }

  /**
   * True when the document this node belongs to was read as XML rather than HTML.
   */
  public boolean isXML() {
    // A node without a document is treated as XML.
    return document == null || document.isXML();
  }

  //----------------------------------------------------------------------------------------
  // names
  //----------------------------------------------------------------------------------------

  public Name getLocalNameWm() {
    return localName;
  }

  /**
   * Returns the namespace name of the element, or null when it is in no namespace.
   */
  public Name getNamespaceUri() {
    return namespaceUri;
  }

  public String getNamespaceURI() {
    return namespaceUri == null ? null : namespaceUri.toString();
  }

  public String getPrefix() {
    return prefix == null ? null : prefix.toString();
  }

  /**
   * Returns the name as written: prefix:localName, or localName.
   */
  public String getQualifiedName() {
    if (localName == null) return null;
    // For example, prefix "a" with local name "b" gives "a:b".
    return prefix == null ? localName.toString() : prefix + ":" + localName;
  }

  //----------------------------------------------------------------------------------------
  // attributes
  //----------------------------------------------------------------------------------------

  public Attribute getFirstAttribute() {
    return firstAttribute;
  }

  /**
   * Returns the attribute with the given namespace name (null for none) and local name.
   */
  public Attribute getAttribute(Name nsUri, Name local) {
    for (Attribute a = firstAttribute; a != null; a = a.next)
      if (a.localName == local && a.namespaceUri == nsUri) return a;
    return null;
  }

  public String getAttributeValue(Name nsUri, Name local) {
    Attribute a = getAttribute(nsUri, local);
    return a == null ? null : a.getValue();
  }

  /**
   * Sets the value of an attribute, adding the attribute when the element does not have it.
   * @return the attribute
   */
  public Attribute setAttributeValue(Name nsUri, Name attrPrefix, Name local, String value) {
    Attribute a = getAttribute(nsUri, local);
    if (a == null) {
      a = new Attribute(document, attrPrefix, local, nsUri, value);
      addAttribute(a);
    }
    else {
      // Setting an existing attribute also replaces its prefix, but its namespace name stays.
      a.value = value;
      a.prefix = attrPrefix;
      if (document != null) document.changed();
    }
    return a;
  }

  /**
   * Appends the attribute to the attribute chain of this element.
   */
  public void addAttribute(Attribute attr) {
    // Duplicates are not checked here. The attribute is appended at the end, so declaration order
    // is kept, at the cost of a walk along the chain.
    attr.owner = this;
    attr.document = document;
    attr.next = null;
    if (firstAttribute == null) firstAttribute = attr;
    else {
      Attribute a = firstAttribute;
      while (a.next != null) a = a.next;
      a.next = attr;
    }
    if (document != null) document.changed();
  }

  /**
   * Removes the attribute from the attribute chain; returns false when it is not there.
   */
  public boolean removeAttribute(Attribute attr) {
    Attribute prev = null;
    for (Attribute a = firstAttribute; a != null; prev = a, a = a.next) {
      if (a == attr) {
        if (prev == null) firstAttribute = a.next; else prev.next = a.next;
        // The removed attribute is detached, so it can be added to another element.
        a.owner = null;
        a.next = null;
        if (document != null) document.changed();
        return true;
      }
    }
    return false;
  }

  public boolean hasAttributes() {
    return firstAttribute != null;
  }

  //----------------------------------------------------------------------------------------
  // namespaces
  //----------------------------------------------------------------------------------------

  /**
   * Declares a namespace on this element; a null prefix declares the default namespace and a
   * null uri undeclares it. A declaration of the same prefix on this element is replaced.
   */
  public NamespaceDecl addNamespaceDecl(Name nsPrefix, Name uri) {
    NamespaceDecl last = null;
    for (NamespaceDecl d = firstNamespaceDecl; d != null; last = d, d = d.next) {
      if (d.prefix == nsPrefix) {
        d.uri = uri;
        return d;
      }
    }
    NamespaceDecl decl = new NamespaceDecl(nsPrefix, uri);
    if (last == null) firstNamespaceDecl = decl; else last.next = decl;
    if (document != null) document.changed();
    return decl;
  }

  /**
   * Finds the namespace declaration in scope at this element for the prefix; null asks for the
   * default namespace. The default namespace always resolves, to a declaration with a null uri
   * when none is in scope; the prefix "xml" is always bound. Other undeclared prefixes give null.
   */
  public NamespaceDecl lookUpInScopeNSDeclByPrefix(Name nsPrefix) {
    // The walk goes from this element up through its ancestors, so the nearest declaration of a
    // prefix wins. The fallbacks below return new objects that are in no chain.
    for (ElementNodeBase e = this; e != null; e = e.parent) {
      for (NamespaceDecl d = e.firstNamespaceDecl; d != null; d = d.next)
        if (d.prefix == nsPrefix) return d;
    }
    if (nsPrefix == null) return new NamespaceDecl(null, null);
    if (nsPrefix == XML_PREFIX) return new NamespaceDecl(XML_PREFIX, XML_NAMESPACE);
    if (nsPrefix == XMLNS_PREFIX) return new NamespaceDecl(XMLNS_PREFIX, XMLNS_NAMESPACE);
    return null;
  }

  /**
   * Finds a namespace declaration in scope at this element that binds the namespace name,
   * preferring the nearest one whose prefix is not redeclared closer to this element.
   */
  public NamespaceDecl lookUpInScopeNSDeclByURI(Name uri) {
    if (uri == null) return null;
    for (ElementNodeBase e = this; e != null; e = e.parent) {
      for (NamespaceDecl d = e.firstNamespaceDecl; d != null; d = d.next) {
        // A declaration counts only if its prefix resolves back to it. For example, with
        // xmlns:p="u" on the parent and xmlns:p="v" here, looking up "u" from here finds nothing
        // from the parent, because p is redeclared closer.
        if (d.uri == uri && lookUpInScopeNSDeclByPrefix(d.prefix) == d) return d;
      }
    }
    // Only the xml namespace is built in here; the xmlns namespace gives null.
    if (uri == XML_NAMESPACE) return new NamespaceDecl(XML_PREFIX, XML_NAMESPACE);
    return null;
  }

  //----------------------------------------------------------------------------------------
  // text
  //----------------------------------------------------------------------------------------

  /**
   * Returns the concatenated character data of all descendant text and CDATA nodes.
   */
  public String getText() throws WMDocumentException {
    StringBuilder sb = new StringBuilder();
    appendText(sb);
    return sb.toString();
  }

  void appendText(StringBuilder sb) throws WMDocumentException {
    for (Node n = getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
      if (n instanceof ElementNodeBase) ((ElementNodeBase)n).appendText(sb);
      else {
        // Children with no character data give null and add nothing.
        String t = n.getTextAsData();
        if (t != null) sb.append(t);
      }
    }
  }

  void appendChildrenMarkup(StringBuffer sb) throws WMDocumentException {
    for (Node n = getFirstChildWm(); n != null; n = n.getNextSiblingWm())
      n.appendGeneratedMarkup(sb);
  }

  //----------------------------------------------------------------------------------------
  // child list maintenance
  //----------------------------------------------------------------------------------------

  /**
   * Appends a node built by the parser; no checks are made.
   */
  void appendParsedChild(Node child) {
    // The parser call sends no change notice and makes no hierarchy checks. The caller must pass a
    // detached node.
    child.parent = this;
    child.prevSibling = lastChild;
    if (lastChild == null) firstChild = child; else lastChild.nextSibling = child;
    lastChild = child;
  }

  /**
   * Tells whether a node of the given type may be a child of this node.
   */
  abstract boolean acceptsChild(Node child);

  /**
   * Inserts a child before the reference child, or at the end when ref is null.
   */
  public void insertChild(Node child, Node ref) throws WMDocumentException {
    // Children are loaded before ref is checked, so a ref that has not been read yet still counts
    // as a child.
    if (child == null)
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NODE_REFERENCE_NULL, "");
    loadChildren();
    if (ref != null && ref.parent != this)
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NOT_A_CHILD, "");
    if (child.document != document)
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.WRONG_DOCUMENT, "");
    boolean cycle = false;
    // Inserting this node or one of its ancestors would make the tree a loop.
    for (ElementNodeBase a = this; a != null; a = a.parent)
      if (a == child) cycle = true;
    if (cycle || !acceptsChild(child))
        throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.HIERARCHY_REQUEST, "",
                                      String.valueOf(child.getNodeType()));
    // Inserting a node before itself leaves it where it is. This comes after the checks, so
    // invalid input still fails.
    if (child == ref) return;
    // The child is unlinked before lastChild and ref.prevSibling are read. This matters when it
    // moves within this node, for example when the last child is appended again.
    if (child.parent != null) child.parent.unlink(child);
    child.parent = this;
    if (ref == null) {
      child.prevSibling = lastChild;
      child.nextSibling = null;
      if (lastChild == null) firstChild = child; else lastChild.nextSibling = child;
      lastChild = child;
    }
    else {
      child.prevSibling = ref.prevSibling;
      child.nextSibling = ref;
      if (ref.prevSibling == null) firstChild = child; else ref.prevSibling.nextSibling = child;
      ref.prevSibling = child;
    }
    if (document != null) document.changed();
  }

  /**
   * Removes the child from this node.
   */
  public void removeChildWm(Node child) throws WMDocumentException {
    loadChildren();
    if (child == null || child.parent != this)
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NOT_A_CHILD, "");
    unlink(child);
    if (document != null) document.changed();
  }

  private void unlink(Node child) {
    if (child.prevSibling == null) firstChild = child.nextSibling; else child.prevSibling.nextSibling = child.nextSibling;
    if (child.nextSibling == null) lastChild = child.prevSibling; else child.nextSibling.prevSibling = child.prevSibling;
    child.parent = null;
    // Clearing the links keeps the detached node from pointing back into this list.
    child.prevSibling = child.nextSibling = null;
  }

  /**
   * Copies the children of the node into this node.
   */
  void copyChildren(ElementNodeBase from) {
    try {
      // Each clone is moved into this node's document and appended without checks or a change
      // notice. A load failure surfaces as a DOMException.
      for (Node n = from.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
        Node c = n.getClone();
        c.document = document;
        appendParsedChild(c);
      }
    } catch (WMDocumentException e) {
      throw domError(e);
    }
  }

  //----------------------------------------------------------------------------------------
  // org.w3c.dom.Node
  //----------------------------------------------------------------------------------------

  public String getNodeName() {
    return getQualifiedName();
  }

  public NodeList getChildNodes() {
    return new ChildList(this);
  }

  public org.w3c.dom.Node getFirstChild() {
    try {
      return getFirstChildWm();
    } catch (WMDocumentException e) {
      throw domError(e);
    }
  }

  public org.w3c.dom.Node getLastChild() {
    try {
      return getLastChildWm();
    } catch (WMDocumentException e) {
      throw domError(e);
    }
  }

  public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild) throws DOMException {
    if (newChild instanceof DocumentFragmentNode) {
      DocumentFragmentNode frag = (DocumentFragmentNode)newChild;
      org.w3c.dom.Node n;
      // Each insertion detaches the child from the fragment, so taking the first child again
      // advances. The fragment is returned empty.
      while ((n = frag.getFirstChild()) != null)
        insertBefore(n, refChild);
      return newChild;
    }
    if (!(newChild instanceof Node) || (refChild != null && !(refChild instanceof Node)))
      throw domError(DOMException.WRONG_DOCUMENT_ERR, WMDocumentExceptionBundle.WRONG_DOCUMENT);
    try {
      insertChild((Node)newChild, (Node)refChild);
    } catch (WMDocumentException e) {
      String key = e.getMessage();
      // The exception carries only a message key, so the DOM code is worked out again from the
      // state of the arguments.
      short code = DOMException.HIERARCHY_REQUEST_ERR;
      if (((Node)newChild).document != document) code = DOMException.WRONG_DOCUMENT_ERR;
      else if (refChild != null && ((Node)refChild).parent != this) code = DOMException.NOT_FOUND_ERR;
      DOMException de = new DOMException(code, key);
      de.initCause(e);
      throw de;
    }
    return newChild;
  }

  public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild) throws DOMException {
    if (!(oldChild instanceof Node) || ((Node)oldChild).parent != this)
      throw domError(DOMException.NOT_FOUND_ERR, WMDocumentExceptionBundle.NOT_A_CHILD);
    // Inserting first and then removing puts newChild exactly where oldChild was.
    if (newChild != oldChild) {
      insertBefore(newChild, oldChild);
      removeChild(oldChild);
    }
    return oldChild;
  }

  public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild) throws DOMException {
    if (!(oldChild instanceof Node) || ((Node)oldChild).parent != this)
      throw domError(DOMException.NOT_FOUND_ERR, WMDocumentExceptionBundle.NOT_A_CHILD);
    try {
      removeChildWm((Node)oldChild);
    } catch (WMDocumentException e) {
      throw domError(e);
    }
    return oldChild;
  }

  public boolean hasChildNodes() {
    return getFirstChild() != null;
  }

  /**
   * Merges adjacent text nodes and drops empty ones, in the whole subtree.
   */
  public void normalize() {
    org.w3c.dom.Node n = getFirstChild();
    while (n != null) {
      // The next sibling is read before n may be removed.
      org.w3c.dom.Node next = n.getNextSibling();
      // The exact class is tested, so subclasses of TextNode are neither merged nor removed.
      if (n.getClass() == TextNode.class) {
        TextNode t = (TextNode)n;
        while (next != null && next.getClass() == TextNode.class) {
          t.setData(t.getData() + ((TextNode)next).getData());
          org.w3c.dom.Node after = next.getNextSibling();
          removeChild(next);
          next = after;
        }
        if (t.getLength() == 0) removeChild(t);
      }
      else if (n instanceof ElementNodeBase) n.normalize();
      n = next;
    }
  }

  public void setTextContent(String textContent) throws DOMException {
    org.w3c.dom.Node n;
    while ((n = getFirstChild()) != null) removeChild(n);
    // Null or "" leaves the node with no children.
    if (textContent != null && textContent.length() > 0)
      appendChild(new TextNode(document, textContent));
  }

  /**
   * Returns the elements of the subtree below this node that match the names, in document order;
   * "*" matches any name, a null namespace any namespace when byNamespace is false.
   */
  NodeList getElements(final String nsUri, final String name, final boolean byNamespace) {
    // The list is filled once, so later changes to the tree do not show in it.
    final java.util.ArrayList<org.w3c.dom.Node> list = new java.util.ArrayList<org.w3c.dom.Node>();
    collect(this, nsUri, name, byNamespace, list);
    return new NodeList() {
      public org.w3c.dom.Node item(int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
      }
      public int getLength() {
        return list.size();
      }
    };
  }

  private static void collect(org.w3c.dom.Node top, String nsUri, String name, boolean byNamespace,
                              java.util.List<org.w3c.dom.Node> list) {
    // Only descendants are collected, in preorder; this node itself never matches. An empty nsUri
    // is treated as no namespace.
    for (org.w3c.dom.Node n = top.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof ElementNode) {
        ElementNode e = (ElementNode)n;
        boolean match;
        if (byNamespace)
          match = ("*".equals(name) || name.equals(e.getLocalName()))
                  && ("*".equals(nsUri) || eq(nsUri == null || nsUri.length() == 0 ? null : nsUri, e.getNamespaceURI()));
        else
          match = "*".equals(name) || name.equals(e.getNodeName());
        if (match) list.add(e);
        collect(e, nsUri, name, byNamespace, list);
      }
    }
  }
}
