/*
 * Holds one run of document text as a DOM Text node, built on the character data kept by
 * TextNodeBase. splitText, getWholeText and replaceWholeText treat the run of TextNode siblings
 * next to this node as one logical text, reading the sibling links directly and inserting or
 * removing nodes through the parent. isElementContentWhitespace asks the document's DTD whether
 * the parent element declares element-only content.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.EntityTable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

/**
 * TextNode implements the <i>text</i> node type of the XML information set model.
 */
public class TextNode extends TextNodeBase implements Text {

  public TextNode(Document doc, String data) {
    super(doc, data);
  }

  TextNode(TextNode node) {
    super(node);
  }

  public String getTextAsData() {
    return data;
  }

  public Node getClone() {
    return new TextNode(this);
  }

  public void appendGeneratedMarkup(StringBuffer sb) {
    sb.append(EntityTable.getXmlString(data, false));
  }

  public short getNodeType() {
    return TEXT_NODE;
  }

  public String getNodeName() {
    return "#text";
  }

  /**
   * Splits the node at the offset; the text after it moves into a new sibling node.
   */
  public Text splitText(int offset) throws DOMException {
    // substringData checks the offset first, so an offset below 0 or past the end throws
    // INDEX_SIZE_ERR before this node is cut. For example, "hello" split at 2 keeps "he" here and
    // moves "llo" to the new node.
    String rest = substringData(offset, data.length() - offset);
    data = data.substring(0, offset);
    TextNode t = createLike(rest);
    // A detached node only produces the new node; with a parent, the new node is placed right
    // after this one.
    if (parent != null) parent.insertBefore(t, nextSibling);
    return t;
  }

  TextNode createLike(String text) {
    return new TextNode(document, text);
  }

  /**
   * True for whitespace that a declared element-only content model would ignore.
   */
  public boolean isElementContentWhitespace() {
    // Only all-whitespace data whose parent is an ElementNode in a document can qualify; trim
    // removes every character up to U+0020.
    if (data.trim().length() != 0 || !(parent instanceof ElementNode) || document == null) return false;
    DTD dtd = document.dtd;
    ElementDef def = dtd == null ? null : dtd.getElementDef(((ElementNode)parent).getQualifiedName());
    // With no DTD or no declaration for the parent element, the result is false.
    return def != null && def.getContentType() == ElementDef.CHILDREN;
  }

  public String getWholeText() {
    // Walks back to the first TextNode in the adjacent run so the whole run is covered.
    Node first = this;
    while (first.prevSibling instanceof TextNode) first = first.prevSibling;
    StringBuilder sb = new StringBuilder();
    for (Node n = first; n instanceof TextNode; n = n.nextSibling)
      sb.append(((TextNode)n).data);
    return sb.toString();
  }

  public Text replaceWholeText(String content) throws DOMException {
    Node first = this;
    while (first.prevSibling instanceof TextNode) first = first.prevSibling;
    Node n = first;
    while (n instanceof TextNode) {
      // The next sibling is taken before removal, because removing n may unlink it from its
      // siblings.
      Node next = n.nextSibling;
      if (n != this && parent != null) parent.removeChild(n);
      n = next;
    }
    // Null or empty content removes this node as well and returns null.
    if (content == null || content.length() == 0) {
      if (parent != null) parent.removeChild(this);
      return null;
    }
    data = content;
    return this;
  }
}
