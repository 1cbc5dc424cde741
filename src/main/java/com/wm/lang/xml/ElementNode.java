/*
 * ElementNode is the DOM Element over the attribute chain, namespace declarations and child list
 * held by ElementNodeBase. Attribute access comes in two kinds. The qualified-name methods scan
 * the chain with findByQName. The namespace methods match a namespace name and local name with
 * getAttribute from the base class. appendGeneratedMarkup writes the element as markup and adds a
 * declaration for any name whose namespace is not bound in scope. AttributeMap gives a live map
 * view of the chain. cloneNode copies deeply through the copy constructor, or shallowly by copying
 * only the names, declarations and attributes.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.util.Name;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * ElementNode implements the <i>element</i> node type of the XML information set model.
 */
public class ElementNode extends ElementNodeBase implements Element {

  /** type information of nodes that were not validated */
  static final TypeInfo NO_TYPE = new TypeInfo() {
    // Every type query answers null or false, because elements are not validated against a schema.
    public String getTypeName() { return null; }
    public String getTypeNamespace() { return null; }
    public boolean isDerivedFrom(String ns, String name, int method) { return false; }
  };

  /**
   * Creates an element; the namespace name is the one its prefix is bound to, or null.
   */
  public ElementNode(Document doc, Name prefix, Name localName, Name namespaceUri) {
    super(doc);
    this.prefix = prefix;
    this.localName = localName;
    this.namespaceUri = namespaceUri;
  }

  /**
   * Deep copy constructor; the copy has no parent.
   */
  ElementNode(ElementNode node) {
    super(node);
    // Children are cloned with getClone and added through appendParsedChild, so they skip the
    // insertChild checks and the document change notice.
    copyChildren(node);
  }

  public Node getClone() {
    return new ElementNode(this);
  }

  /**
   * insertChild calls this and rejects any other type with a hierarchy error; a fragment never
   * gets here because insertBefore unpacks it into its children first.
   */
  boolean acceptsChild(Node child) {
    int t = child.getNodeType();
    return t == ELEMENT_NODE || t == TEXT_NODE || t == CDATA_SECTION_NODE || t == COMMENT_NODE
           || t == PROCESSING_INSTRUCTION_NODE || t == ENTITY_REFERENCE_NODE;
  }

  /**
   * Appends the start tag with the namespace declarations and attributes, the markup of the
   * children and the end tag; an element without children is written as an empty-element tag.
   */
  public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException {
    String qname = getQualifiedName();
    sb.append('<').append(qname);
    for (NamespaceDecl d = firstNamespaceDecl; d != null; d = d.next)
      sb.append(' ').append(d.toString());
    // names whose namespace is not declared in scope, e.g. after createElementNS, get a
    // declaration here so that the markup reads back with the same names
    java.util.ArrayList<Name> added = new java.util.ArrayList<Name>();
    // The element's own name is checked first, then every prefixed attribute. Unprefixed
    // attributes are skipped because they belong to no namespace.
    addMissingDecl(sb, prefix, namespaceUri, added);
    for (Attribute a = firstAttribute; a != null; a = a.next)
      if (a.prefix != null) addMissingDecl(sb, a.prefix, a.namespaceUri, added);
    for (Attribute a = firstAttribute; a != null; a = a.next) {
      sb.append(' ');
      a.appendGeneratedMarkup(sb);
    }
    // This loads the children from the document source first, so it may throw; a childless element
    // ends as, for example, <a x="1"/>.
    if (getFirstChildWm() == null) {
      sb.append("/>");
      return;
    }
    sb.append('>');
    appendChildrenMarkup(sb);
    sb.append("</").append(qname).append('>');
  }

  private void addMissingDecl(StringBuffer sb, Name p, Name uri, java.util.ArrayList<Name> added) {
    // The list stops a prefix shared by the element and several attributes from being declared
    // twice. The xml prefix is bound without any declaration, and a null prefix with a null uri
    // needs none.
    if (added.contains(p) || (p == null && uri == null) || p == XML_PREFIX) return;
    NamespaceDecl d = lookUpInScopeNSDeclByPrefix(p);
    // Declarations written on this element are found too, because the lookup starts here. For
    // example, prefix p bound nowhere, with uri U, produces a new declaration of p as U.
    if (d != null && d.uri == uri) return;
    added.add(p);
    sb.append(' ').append(new NamespaceDecl(p, uri).toString());
  }

  public String toString() {
    return "Element: "+getQualifiedName();
  }

  //----------------------------------------------------------------------------------------
  // org.w3c.dom.Node
  //----------------------------------------------------------------------------------------

  public short getNodeType() {
    return ELEMENT_NODE;
  }

  public NamedNodeMap getAttributes() {
    // A new map is made on each call; it holds no copy of the chain.
    return new AttributeMap(this);
  }

  public org.w3c.dom.Node cloneNode(boolean deep) {
    if (deep) return new ElementNode(this);
    // A shallow clone keeps its own copies of the declarations and attributes but has no children;
    // each add marks the document changed.
    ElementNode e = new ElementNode(document, prefix, localName, namespaceUri);
    for (NamespaceDecl d = firstNamespaceDecl; d != null; d = d.next)
      e.addNamespaceDecl(d.prefix, d.uri);
    for (Attribute a = firstAttribute; a != null; a = a.next)
      e.addAttribute(new Attribute(a));
    return e;
  }

  public void setPrefix(String p) throws DOMException {
    // Only the prefix changes and the namespace name stays, so appendGeneratedMarkup may have to
    // declare the new prefix.
    prefix = nameOf(p);
  }

  //----------------------------------------------------------------------------------------
  // org.w3c.dom.Element
  //----------------------------------------------------------------------------------------

  public String getTagName() {
    return getQualifiedName();
  }

  /**
   * Finds an attribute by the name as written.
   */
  Attribute findByQName(String name) {
    // This is a linear scan, and the first attribute whose prefix:local form equals the name wins.
    for (Attribute a = firstAttribute; a != null; a = a.next)
      if (a.getQualifiedName().equals(name)) return a;
    return null;
  }

  public String getAttribute(String name) {
    Attribute a = findByQName(name);
    // A missing attribute gives the empty string, as DOM getAttribute requires.
    return a == null ? "" : a.value;
  }

  public void setAttribute(String name, String value) throws DOMException {
    Attribute a = findByQName(name);
    // An existing attribute keeps its prefix and namespace; only its value is replaced.
    if (a != null) {
      a.value = value;
      return;
    }
    Name p = XmlName.prefixOf(name);
    Name local = XmlName.localNameOf(name);
    Name uri = null;
    // An unprefixed attribute stays in no namespace. A prefix bound nowhere in scope also gives a
    // null namespace; for example, "a:b" under a declaration of a as U gets namespace U.
    if (p != null) {
      NamespaceDecl d = lookUpInScopeNSDeclByPrefix(p);
      uri = d == null ? null : d.uri;
    }
    addAttribute(new Attribute(document, p, local, uri, value));
  }

  public void removeAttribute(String name) throws DOMException {
    Attribute a = findByQName(name);
    if (a != null) removeAttribute(a);
  }

  public Attr getAttributeNode(String name) {
    return findByQName(name);
  }

  public Attr setAttributeNode(Attr newAttr) throws DOMException {
    // Matching is therefore by namespace and local name, not by qualified name.
    return setAttributeNodeNS(newAttr);
  }

  public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
    // A false result means the attribute is not in this element's chain.
    if (!(oldAttr instanceof Attribute) || !removeAttribute((Attribute)oldAttr))
      throw domError(DOMException.NOT_FOUND_ERR, WMDocumentExceptionBundle.NOT_A_CHILD);
    return oldAttr;
  }

  public NodeList getElementsByTagName(String name) {
    return getElements(null, name, false);
  }

  public String getAttributeNS(String nsUri, String local) throws DOMException {
    String v = getAttributeValue(nameOf(nsUri), Name.create(local));
    return v == null ? "" : v;
  }

  public void setAttributeNS(String nsUri, String qualifiedName, String value) throws DOMException {
    Name p = XmlName.prefixOf(qualifiedName);
    Name local = XmlName.localNameOf(qualifiedName);
    // Namespace declaration attributes become NamespaceDecl entries, not attributes. For example,
    // "xmlns:a" with value U declares a as U, and a bare "xmlns" declares the default namespace.
    if (nsUri != null && XMLNS_NAMESPACE.toString().equals(nsUri)) {
      addNamespaceDecl(p == null ? null : local, nameOf(value));
      return;
    }
    setAttributeValue(nameOf(nsUri), p, local, value);
  }

  public void removeAttributeNS(String nsUri, String local) throws DOMException {
    Attribute a = getAttribute(nameOf(nsUri), Name.create(local));
    if (a != null) removeAttribute(a);
  }

  public Attr getAttributeNodeNS(String nsUri, String local) throws DOMException {
    return getAttribute(nameOf(nsUri), Name.create(local));
  }

  public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
    // Only this implementation's attributes from the same document are accepted.
    if (!(newAttr instanceof Attribute) || ((Attribute)newAttr).document != document)
      throw domError(DOMException.WRONG_DOCUMENT_ERR, WMDocumentExceptionBundle.WRONG_DOCUMENT);
    Attribute a = (Attribute)newAttr;
    if (a.owner != null && a.owner != this)
      throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, a.getQualifiedName());
    // Setting an attribute that is already on this element changes nothing and returns null.
    if (a.owner == this) return null;
    // An attribute with the same namespace and local name is replaced; the new one goes to the end
    // of the chain, so attribute order can change.
    Attribute old = getAttribute(a.namespaceUri, a.localName);
    if (old != null) removeAttribute(old);
    addAttribute(a);
    return old;
  }

  public NodeList getElementsByTagNameNS(String nsUri, String local) throws DOMException {
    // collect treats an empty namespace string like null, meaning no namespace.
    return getElements(nsUri, local, true);
  }

  public boolean hasAttribute(String name) {
    return findByQName(name) != null;
  }

  public boolean hasAttributeNS(String nsUri, String local) throws DOMException {
    return getAttribute(nameOf(nsUri), Name.create(local)) != null;
  }

  public TypeInfo getSchemaTypeInfo() {
    return NO_TYPE;
  }

  public void setIdAttribute(String name, boolean isId) throws DOMException {
    // An unknown name yields null, and setIdAttributeNode then reports not found.
    setIdAttributeNode(getAttributeNode(name), isId);
  }

  public void setIdAttributeNS(String nsUri, String local, boolean isId) throws DOMException {
    setIdAttributeNode(getAttributeNodeNS(nsUri, local), isId);
  }

  public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
    if (!(idAttr instanceof Attribute) || ((Attribute)idAttr).owner != this)
      throw domError(DOMException.NOT_FOUND_ERR, WMDocumentExceptionBundle.NOT_A_CHILD);
    ((Attribute)idAttr).isId = isId;
  }

  /**
   * The attributes of an element as a DOM map; it reads the attribute chain, so it is live.
   */
  static final class AttributeMap implements NamedNodeMap {
    private final ElementNode owner;

    AttributeMap(ElementNode owner) {
      this.owner = owner;
    }

    public org.w3c.dom.Node getNamedItem(String name) {
      return owner.findByQName(name);
    }

    public org.w3c.dom.Node setNamedItem(org.w3c.dom.Node arg) throws DOMException {
      // An Attr from another implementation passes this check but fails with a wrong-document
      // error in setAttributeNodeNS.
      if (!(arg instanceof Attr)) throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, String.valueOf(arg));
      return owner.setAttributeNode((Attr)arg);
    }

    public org.w3c.dom.Node removeNamedItem(String name) throws DOMException {
      Attribute a = owner.findByQName(name);
      if (a == null) throw new DOMException(DOMException.NOT_FOUND_ERR, name);
      owner.removeAttribute(a);
      return a;
    }

    public org.w3c.dom.Node item(int index) {
      if (index < 0) return null;
      // Each call walks the chain from the start, and an index past the end gives null.
      Attribute a = owner.firstAttribute;
      for (int i = 0; a != null && i < index; i++) a = a.next;
      return a;
    }

    public int getLength() {
      int n = 0;
      // The chain is counted again on every call, so the length follows later changes.
      for (Attribute a = owner.firstAttribute; a != null; a = a.next) n++;
      return n;
    }

    public org.w3c.dom.Node getNamedItemNS(String nsUri, String local) throws DOMException {
      return owner.getAttribute(nameOf(nsUri), Name.create(local));
    }

    public org.w3c.dom.Node setNamedItemNS(org.w3c.dom.Node arg) throws DOMException {
      // Both set methods match by namespace and local name, so they share one path.
      return setNamedItem(arg);
    }

    public org.w3c.dom.Node removeNamedItemNS(String nsUri, String local) throws DOMException {
      Attribute a = owner.getAttribute(nameOf(nsUri), Name.create(local));
      if (a == null) throw new DOMException(DOMException.NOT_FOUND_ERR, local);
      owner.removeAttribute(a);
      return a;
    }
  }

  /**
   * Collects the elements of the subtree that carry an attribute marked as ID with the value.
   */
  ElementNode findById(String id) {
    // The search goes depth-first in document order. This element's own attributes come before its
    // children, only attributes marked as ID by the setIdAttribute methods count, and the first
    // match is returned.
    for (Attribute a = firstAttribute; a != null; a = a.next)
      if (a.isId && id.equals(a.value)) return this;
    for (org.w3c.dom.Node n = getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof ElementNode) {
        ElementNode e = ((ElementNode)n).findById(id);
        if (e != null) return e;
      }
    }
    return null;
  }
}
