package com.wm.lang.xml;

import org.w3c.dom.Comment;

/**
 * CommentNode implements the <i>comment</i> node type of the XML information set model.
 */
public class CommentNode extends TextNodeBase implements Comment {

  public CommentNode(Document doc, String data) {
    super(doc, data);
  }

  CommentNode(CommentNode node) {
    super(node);
  }

  public Node getClone() {
    return new CommentNode(this);
  }

  public void appendGeneratedMarkup(StringBuffer sb) {
    // The data is written unchanged between the delimiters.
    sb.append("<!--").append(data).append("-->");
  }

  public short getNodeType() {
    return COMMENT_NODE;
  }

  public String getNodeName() {
    return "#comment";
  }
}
