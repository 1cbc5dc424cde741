package com.wm.lang.xml;

import org.w3c.dom.CDATASection;

/**
 * CDATANode implements the <i>CDATA section</i> node type of the XML information set model.
 */
public class CDATANode extends TextNode implements CDATASection {

  public CDATANode(Document doc, String data) {
    super(doc, data);
  }

  CDATANode(CDATANode node) {
    super(node);
  }

  public Node getClone() {
    return new CDATANode(this);
  }

  /**
   * Text derived from this node stays a CDATA section.
   */
  TextNode createLike(String text) {
    return new CDATANode(document, text);
  }

  /**
   * Writes the data as a CDATA section; a "]]>" in the data is split over two sections.
   */
  public void appendGeneratedMarkup(StringBuffer sb) {
    // A "]]>" in the data would end the section early, so it is split. "a]]>b" is written
    // <![CDATA[a]]]]><![CDATA[>b]]>.
    sb.append("<![CDATA[").append(data.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
  }

  public short getNodeType() {
    return CDATA_SECTION_NODE;
  }

  public String getNodeName() {
    return "#cdata-section";
  }
}
