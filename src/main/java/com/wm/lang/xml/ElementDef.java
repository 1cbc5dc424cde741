package com.wm.lang.xml;

import com.wm.util.Name;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An element declaration of a DTD with the attribute declarations made for the element.
 */
public class ElementDef {

  /** content types */
  public static final int EMPTY    = 0;
  public static final int ANY      = 1;
  public static final int MIXED    = 2;
  public static final int CHILDREN = 3;

  String name;
  Name prefix;
  Name localName;
  /**
   * ANY stays in force until setContentModel runs, so an element that has attribute declarations
   * but no element declaration accepts any content.
   */
  int contentType = ANY;
  ContentParticle particle;
  boolean declared;
  Vector attributeDefs;

  public ElementDef(String name) {
    this.name = name;
    prefix = XmlName.prefixOf(name);
    localName = XmlName.localNameOf(name);
  }

  /**
   * Sets the content model as written in the declaration.
   */
  void setContentModel(String model) throws WMDocumentException {
    // The element counts as declared before the model is parsed, so a model that fails to parse
    // still leaves it marked declared.
    declared = true;
    particle = ContentParticle.parse(model);
    // Mixed content is recognised by "(" followed, after optional whitespace, by the PCDATA
    // marker. For example, "( #PCDATA | a )*" gives MIXED and "(a, b)" gives CHILDREN.
    String m = model.trim();
    if (m.equals("EMPTY")) contentType = EMPTY;
    else if (m.equals("ANY")) contentType = ANY;
    else contentType = m.startsWith("(") && m.substring(1).trim().startsWith(ContentParticle.PCDATA) ? MIXED : CHILDREN;
  }

  public Name getNSPrefix() {
    return prefix;
  }

  public Name getLocalName() {
    return localName;
  }

  /**
   * Returns EMPTY, ANY, MIXED or CHILDREN.
   */
  public int getContentType() {
    return contentType;
  }

  public boolean isEmptyContent() {
    return contentType == EMPTY;
  }

  public boolean isAnyContent() {
    return contentType == ANY;
  }

  /**
   * True for (#PCDATA) and (#PCDATA|a|...)* content.
   */
  public boolean isMixedContent() {
    return contentType == MIXED;
  }

  /**
   * Returns the content particle, or null for EMPTY and ANY content.
   */
  public ContentParticle getContentParticle() {
    return particle;
  }

  /**
   * Returns the attribute declarations in declaration order, or null when there are none.
   */
  public Enumeration getAttributeDefs() {
    return attributeDefs == null ? null : attributeDefs.elements();
  }

  public AttributeDef getAttributeDef(String attrName) {
    if (attributeDefs != null)
      for (int i = 0; i < attributeDefs.size(); i++)
        if (((AttributeDef)attributeDefs.elementAt(i)).name.equals(attrName))
          return (AttributeDef)attributeDefs.elementAt(i);
    return null;
  }

  /**
   * Adds an attribute declaration; as in XML, the first declaration of a name wins.
   */
  void addAttributeDef(AttributeDef def) {
    // A later declaration of an already declared name is ignored, not merged.
    if (getAttributeDef(def.name) != null) return;
    if (attributeDefs == null) attributeDefs = new Vector();
    attributeDefs.addElement(def);
  }

  public String toString() {
    return "<!ELEMENT " + name + " " + (particle != null ? particle.toString() : contentType == EMPTY ? "EMPTY" : "ANY") + ">";
  }
}
