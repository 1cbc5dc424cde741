/*
 * Implements a DOM Attr node for this XML tree. Each attribute keeps its qualified-name parts as
 * Name values, its string value, its owning element and a link to the next attribute of that
 * element. The owner and next fields are package-private and are set by other classes of the
 * package, not here. In the DOM view an attribute has no parent or siblings, and its element is
 * reached through getOwnerElement.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

/**
 * An attribute of an element. The attributes of an element form a chain that starts at
 * {@link ElementNodeBase#getFirstAttribute()} and continues with {@link #getNext()}.
 */
public class Attribute extends Node implements org.w3c.dom.Attr {

  ElementNodeBase owner;
  /**
   * The next attribute of the same owner, null at the end of the chain; it is not exposed as a DOM
   * sibling.
   */
  Attribute next;
  Name prefix;
  Name localName;
  Name namespaceUri;
  String value;
  boolean isId;

  public Attribute(Document doc, Name prefix, Name localName, Name namespaceUri, String value) {
    super(doc);
    this.prefix = prefix;
    this.localName = localName;
    this.namespaceUri = namespaceUri;
    this.value = value;
  }

  /**
   * Copy constructor; the copy belongs to no element.
   */
  Attribute(Attribute a) {
    // next is not copied either, so the clone stands outside the source's chain, while isId is
    // carried over.
    super(a);
    prefix = a.prefix;
    localName = a.localName;
    namespaceUri = a.namespaceUri;
    value = a.value;
    isId = a.isId;
  }

  public Attribute getNext() {
    return next;
  }

  public Name getLocalNameWm() {
    return localName;
  }

  public Name getNamespaceUri() {
    return namespaceUri;
  }

  public String getQualifiedName() {
    // With prefix xsi and local name type this gives xsi:type; with no prefix, String.valueOf
    // yields the local name alone.
    return prefix == null ? String.valueOf(localName) : prefix + ":" + localName;
  }

  public String getText() {
    return value;
  }

  public Node getClone() {
    return new Attribute(this);
  }

  public void appendGeneratedMarkup(StringBuffer sb) {
    sb.append(getQualifiedName()).append("=\"");
    // A null value is written as an empty attribute, and any other value is escaped through
    // EntityTable before it is placed between the quotes.
    sb.append(EntityTable.getXmlString(value == null ? "" : value, true));
    sb.append('"');
  }

  //----------------------------------------------------------------------------------------
  // org.w3c.dom.Node, org.w3c.dom.Attr
  //----------------------------------------------------------------------------------------

  public short getNodeType() {
    return ATTRIBUTE_NODE;
  }

  public String getNodeName() {
    return getQualifiedName();
  }

  public String getNodeValue() {
    return value;
  }

  public void setNodeValue(String nodeValue) {
    setValue(nodeValue);
  }

  /**
   * DOM gives an Attr no parent or siblings, even while next links it to other attributes; its
   * element comes from getOwnerElement instead.
   */
  public org.w3c.dom.Node getParentNode() {
    return null;
  }

  public org.w3c.dom.Node getNextSibling() {
    return null;
  }

  public org.w3c.dom.Node getPreviousSibling() {
    return null;
  }

  public String getNamespaceURI() {
    return namespaceUri == null ? null : namespaceUri.toString();
  }

  public String getPrefix() {
    return prefix == null ? null : prefix.toString();
  }

  public void setPrefix(String p) throws DOMException {
    // Only the prefix changes and namespaceUri stays as it was, so the qualified name and
    // generated markup change while the namespace does not.
    prefix = nameOf(p);
  }

  public String getTextContent() {
    return value;
  }

  public String getName() {
    return getQualifiedName();
  }

  public boolean getSpecified() {
    return true;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String v) throws DOMException {
    value = v;
  }

  public Element getOwnerElement() {
    // The owner is returned only when it is a DOM Element; any other ElementNodeBase owner, or
    // none, gives null.
    return owner instanceof Element ? (Element)owner : null;
  }

  public TypeInfo getSchemaTypeInfo() {
    return ElementNode.NO_TYPE;
  }

  public boolean isId() {
    return isId;
  }

  ElementNodeBase scopeElement() {
    return owner;
  }

  public String toString() {
    return "Attribute: " + getQualifiedName() + "=" + value;
  }
}
