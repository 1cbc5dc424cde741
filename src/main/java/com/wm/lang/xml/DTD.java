/*
 * Gathers the declarations reported while a document type declaration is parsed and serves them as
 * the DOM document type node. Element definitions are keyed by name as written; an entry can exist
 * before its element is declared, because attribute-list declarations create it, and only entries
 * flagged declared are returned. Entity and notation declarations live in two maps that keep the
 * first declaration of each name and are exposed through read-only named node maps.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;

/**
 * The document type declaration of a document: the element, attribute-list, entity and notation
 * declarations of its internal and external subsets. It is also the document type node of the
 * document.
 */
public class DTD extends Node implements DocumentType {

  String name;
  String publicId;
  String systemId;
  StringBuilder internalSubset;
  LinkedHashMap<String, ElementDef> elementDefs = new LinkedHashMap<String, ElementDef>();
  LinkedHashMap<String, EntityDecl> entities = new LinkedHashMap<String, EntityDecl>();
  LinkedHashMap<String, EntityDecl> notations = new LinkedHashMap<String, EntityDecl>();

  public DTD(Document doc, String name, String publicId, String systemId) {
    super(doc);
    this.name = name;
    this.publicId = publicId;
    this.systemId = systemId;
  }

  /**
   * The maps and the internal-subset builder are shared with the original, so a declaration added
   * through either DTD shows in both.
   */
  DTD(DTD dtd) {
    super(dtd);
    name = dtd.name;
    publicId = dtd.publicId;
    systemId = dtd.systemId;
    internalSubset = dtd.internalSubset;
    elementDefs = dtd.elementDefs;
    entities = dtd.entities;
    notations = dtd.notations;
  }

  /**
   * Returns the element declarations in declaration order, or null when the DTD declares no
   * element.
   */
  public Enumeration getElementDefs() {
    Vector v = new Vector();
    // Entries made only by attribute-list declarations are skipped, and an empty result gives null
    // rather than an empty enumeration.
    for (ElementDef d : elementDefs.values())
      if (d.declared) v.addElement(d);
    return v.isEmpty() ? null : v.elements();
  }

  /**
   * Returns the declaration of the element with the name as written, or null.
   */
  public ElementDef getElementDef(String elementName) {
    ElementDef d = elementDefs.get(elementName);
    return d != null && d.declared ? d : null;
  }

  ElementDef elementDef(String elementName) {
    // Creates an undeclared entry on first use, so attributes can be recorded before, or without,
    // an element declaration.
    ElementDef d = elementDefs.get(elementName);
    if (d == null) {
      d = new ElementDef(elementName);
      elementDefs.put(elementName, d);
    }
    return d;
  }

  void addElementDecl(String elementName, String model) throws WMDocumentException {
    ElementDef d = elementDef(elementName);
    // Once an entry is flagged declared, later declarations of the same element are ignored.
    if (!d.declared) d.setContentModel(model);
  }

  void addAttributeDecl(String elementName, String attrName, String type, String mode, String value) {
    elementDef(elementName).addAttributeDef(new AttributeDef(attrName, type, mode, value));
  }

  void addEntity(EntityDecl e) {
    // Notations go to one map and every other declaration to the other; a repeated name keeps its
    // first declaration.
    LinkedHashMap<String, EntityDecl> map = e.getNodeType() == NOTATION_NODE ? notations : entities;
    if (!map.containsKey(e.name)) map.put(e.name, e);
  }

  void appendInternalSubset(String decl) {
    if (internalSubset == null) internalSubset = new StringBuilder();
    // Each declaration ends with a newline, so getInternalSubset returns one declaration per line.
    internalSubset.append(decl).append('\n');
  }

  public Node getClone() {
    return new DTD(this);
  }

  public void appendGeneratedMarkup(StringBuffer sb) {
    sb.append("<!DOCTYPE ").append(name);
    // The PUBLIC form always writes the system identifier after the public one; SYSTEM is used
    // only when there is a system identifier and no public one.
    if (publicId != null) sb.append(" PUBLIC \"").append(publicId).append("\" \"").append(systemId).append('"');
    else if (systemId != null) sb.append(" SYSTEM \"").append(systemId).append('"');
    // The kept text goes in brackets after the identifiers, as in <!DOCTYPE a SYSTEM "a.dtd" [ ...
    // ]>.
    if (internalSubset != null) sb.append(" [\n").append(internalSubset).append(']');
    sb.append('>');
  }

  public Name getLocalNameWm() {
    return name == null ? null : Name.create(name);
  }

  //----------------------------------------------------------------------------------------
  // org.w3c.dom.DocumentType
  //----------------------------------------------------------------------------------------

  public short getNodeType() {
    return DOCUMENT_TYPE_NODE;
  }

  public String getNodeName() {
    return name;
  }

  public String getLocalName() {
    return null;
  }

  public String getName() {
    return name;
  }

  public NamedNodeMap getEntities() {
    return new DeclMap(entities);
  }

  public NamedNodeMap getNotations() {
    return new DeclMap(notations);
  }

  public String getPublicId() {
    return publicId;
  }

  public String getSystemId() {
    return systemId;
  }

  public String getInternalSubset() {
    return internalSubset == null ? null : internalSubset.toString();
  }

  /**
   * Read-only map of entity or notation declarations.
   */
  static final class DeclMap implements NamedNodeMap {
    private final LinkedHashMap<String, EntityDecl> map;

    DeclMap(LinkedHashMap<String, EntityDecl> map) {
      this.map = map;
    }

    public org.w3c.dom.Node getNamedItem(String n) {
      return map.get(n);
    }

    public org.w3c.dom.Node item(int index) {
      if (index < 0 || index >= map.size()) return null;
      // Values come out in insertion order, so index 0 is the first declaration kept; each call
      // copies them into a new array.
      return (org.w3c.dom.Node)map.values().toArray()[index];
    }

    public int getLength() {
      return map.size();
    }

    public org.w3c.dom.Node getNamedItemNS(String ns, String local) {
      // Declarations carry no namespace, so only a null namespace URI finds one, by its plain
      // name.
      return ns == null ? map.get(local) : null;
    }

    public org.w3c.dom.Node setNamedItem(org.w3c.dom.Node arg) {
      // Every change is refused; declarations are added only through addEntity.
      throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "DocumentType");
    }

    public org.w3c.dom.Node removeNamedItem(String n) {
      throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "DocumentType");
    }

    public org.w3c.dom.Node setNamedItemNS(org.w3c.dom.Node arg) {
      throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "DocumentType");
    }

    public org.w3c.dom.Node removeNamedItemNS(String ns, String local) {
      throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "DocumentType");
    }
  }
}
