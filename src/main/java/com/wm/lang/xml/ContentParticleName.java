package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A content particle that names an element, e.g. "a" or "p:b" in "(a,p:b*)".
 */
public class ContentParticleName extends ContentParticle {

  Name name;
  Name prefix;
  Name localName;

  public ContentParticleName(String name) {
    this.name = Name.create(name);
    // The name is split once here, so getNSPrefix and getLocalName never parse it again.
    prefix = XmlName.prefixOf(name);
    localName = XmlName.localNameOf(name);
  }

  public int getType() {
    return NAME;
  }

  /**
   * Returns the element name as written, prefix included, or "#PCDATA".
   */
  public Name getName() {
    return name;
  }

  public Name getNSPrefix() {
    return prefix;
  }

  public Name getLocalName() {
    return localName;
  }

  public String toString() {
    // The occurrence suffix follows the name, e.g. "b*".
    return name + occurrenceString();
  }
}
