/*
 * Answers DOM feature queries and creates document type nodes and documents for this model through
 * one shared instance. createDocument binds a given DTD to the new document and appends it before
 * any root element.
 */
package com.wm.lang.xml;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;

/**
 * The DOM implementation of the XML information set model.
 */
final class DOMImplementationImpl implements DOMImplementation {

  static final DOMImplementationImpl INSTANCE = new DOMImplementationImpl();

  public boolean hasFeature(String feature, String version) {
    if (feature == null) return false;
    // A leading "+" is dropped, so "+XML" counts as "XML"; any version other than null, empty,
    // "1.0", "2.0" or "3.0" gives false.
    String f = feature.startsWith("+") ? feature.substring(1) : feature;
    boolean known = f.equalsIgnoreCase("Core") || f.equalsIgnoreCase("XML");
    return known && (version == null || version.length() == 0 || version.equals("1.0")
                     || version.equals("2.0") || version.equals("3.0"));
  }

  public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws DOMException {
    // Called only for its check: a null or empty name, or one starting or ending with a colon,
    // throws before the node is made.
    Document.splitQName(qualifiedName);
    return new DTD(null, qualifiedName, publicId, systemId);
  }

  public org.w3c.dom.Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) throws DOMException {
    Document doc = new Document();
    if (doctype != null) {
      // Only a DTD of this model that no document owns yet is accepted.
      if (!(doctype instanceof DTD) || ((DTD)doctype).document != null)
        throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, doctype.getName());
      ((DTD)doctype).document = doc;
      doc.appendChild(doctype);
    }
    if (qualifiedName != null) doc.appendChild(doc.createElementNS(namespaceURI, qualifiedName));
    return doc;
  }

  public Object getFeature(String feature, String version) {
    return hasFeature(feature, version) ? this : null;
  }
}
