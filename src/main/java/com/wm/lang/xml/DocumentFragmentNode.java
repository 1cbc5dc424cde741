/*
 * Holds a group of nodes of the document under a parentless container that clones with its
 * children and serializes as their markup alone. Any child is accepted except documents, document
 * types, attributes and other fragments.
 */
package com.wm.lang.xml;

import org.w3c.dom.DocumentFragment;

/**
 * A document fragment: a parentless container whose children move into the node it is
 * inserted into.
 */
public class DocumentFragmentNode extends ElementNodeBase implements DocumentFragment {

  public DocumentFragmentNode(Document doc) {
    super(doc);
  }

  DocumentFragmentNode(DocumentFragmentNode node) {
    super(node);
    copyChildren(node);
  }

  boolean acceptsChild(Node child) {
    int t = child.getNodeType();
    return t != DOCUMENT_NODE && t != DOCUMENT_TYPE_NODE && t != ATTRIBUTE_NODE && t != DOCUMENT_FRAGMENT_NODE;
  }

  public Node getClone() {
    return new DocumentFragmentNode(this);
  }

  public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException {
    appendChildrenMarkup(sb);
  }

  public short getNodeType() {
    return DOCUMENT_FRAGMENT_NODE;
  }

  public String getNodeName() {
    return "#document-fragment";
  }
}
