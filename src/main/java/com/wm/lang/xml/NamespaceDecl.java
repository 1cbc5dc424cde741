package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A namespace declaration: a prefix (null for the default namespace) bound to a namespace name
 * (null when the default namespace is undeclared). Declarations are chained; the chain of an
 * element holds the declarations made on it.
 */
public class NamespaceDecl {

  Name prefix;
  Name uri;
  /**
   * The next declaration in the chain, or null at its end.
   */
  NamespaceDecl next;

  public NamespaceDecl(Name prefix, Name uri) {
    this.prefix = prefix;
    this.uri = uri;
  }

  public Name getPrefixWm() {
    return prefix;
  }

  public Name getUri() {
    return uri;
  }

  /**
   * Returns the first declaration of the prefix in the chain that starts with this declaration,
   * or null when the chain does not declare it.
   */
  public NamespaceDecl lookupByPrefix(Name nsPrefix) {
    for (NamespaceDecl d = this; d != null; d = d.next)
      if (d.prefix == nsPrefix) return d;
    return null;
  }

  /**
   * Returns the declaration as markup, e.g. xmlns:p="uri".
   */
  public String toString() {
    // An undeclared default namespace is written as xmlns="".
    return (prefix == null ? "xmlns" : "xmlns:" + prefix) + "=\""
           + (uri == null ? "" : com.wm.lang.xml.token.EntityTable.getXmlString(uri.toString(), true)) + "\"";
  }
}
