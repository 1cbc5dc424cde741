/*
 * Represents one DTD entity or notation declaration as a DOM node; the node type is fixed by the
 * constructor and returned by getNodeType. The same fields serve both the Entity and Notation
 * views, getClone copies them all, and appendGeneratedMarkup rebuilds the declaration markup from
 * them.
 */
package com.wm.lang.xml;

import org.w3c.dom.Entity;
import org.w3c.dom.Notation;

/**
 * An entity or notation declaration of a DTD, seen as a DOM node of the document type.
 */
public class EntityDecl extends Node implements Entity, Notation {

  /**
   * Generated markup writes a notation declaration only for NOTATION_NODE; any other value
   * produces an entity declaration.
   */
  short type;
  String name;
  String publicId;
  String systemId;
  String notationName;
  /**
   * Replacement text of an internal entity; when it is non-null, generated markup writes it and
   * leaves out the public, system and notation parts.
   */
  String value;

  EntityDecl(Document doc, short type, String name, String publicId, String systemId, String notationName, String value) {
    super(doc);
    this.type = type;
    this.name = name;
    this.publicId = publicId;
    this.systemId = systemId;
    this.notationName = notationName;
    this.value = value;
  }

  public Node getClone() {
    return new EntityDecl(document, type, name, publicId, systemId, notationName, value);
  }

  public void appendGeneratedMarkup(StringBuffer sb) {
    sb.append(type == NOTATION_NODE ? "<!NOTATION " : "<!ENTITY ").append(name);
    // Double quotes in the value become character references so the quoted literal stays closed,
    // e.g. name a with value say "hi" gives <!ENTITY a "say &#34;hi&#34;">.
    if (value != null) sb.append(" \"").append(value.replace("\"", "&#34;")).append('"');
    else {
      // With no public id the SYSTEM keyword is written before the system literal.
      if (publicId != null) sb.append(" PUBLIC \"").append(publicId).append('"');
      else sb.append(" SYSTEM");
      if (systemId != null) sb.append(" \"").append(systemId).append('"');
      if (notationName != null) sb.append(" NDATA ").append(notationName);
    }
    sb.append('>');
  }

  /**
   * Returns the replacement text of an internal entity, else null.
   */
  public String getText() {
    return value;
  }

  public short getNodeType() {
    return type;
  }

  public String getNodeName() {
    return name;
  }

  public String getPublicId() {
    return publicId;
  }

  public String getSystemId() {
    return systemId;
  }

  public String getNotationName() {
    return notationName;
  }

  public String getInputEncoding() {
    return null;
  }

  public String getXmlEncoding() {
    return null;
  }

  public String getXmlVersion() {
    return null;
  }
}
