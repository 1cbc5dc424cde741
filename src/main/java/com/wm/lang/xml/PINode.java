package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;
import com.wm.util.Name;

import java.io.PrintStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.UserDataHandler;

/**
 * PINode implements the <i>processing instruction</i> node type in the 
 * XML information set model. 
 */
final class PINode extends SourceNode implements ProcessingInstruction {

  private Name   target;
  private String data;       // null when the data is still held in the
                             // document source buffer
  long  startDataOffset;
  long  endDataOffset;

  private static final String PIStart = "<?";
  private static final String PIEnd   = "?>";

  /**
   * Constructor
   * @param doc the containing document
   * @param tgt the target for this PI
   * @param dt the data for this PI
   */
  PINode(Document doc, Name tgt, String dt) {
    super(doc);
    target = tgt;
    data = dt;
  }

  /**
   * Constructor
   * @param doc the containing document
   * @param token the parser token
   */
  PINode(Document doc, Token token) {
    super(doc);
    // only processing instruction tokens are taken over
    if (token.getType() != 204)
      return;
    target = token.localName;
    startSourceIndex = token.startSourceOffset;
    endSourceIndex   = token.endSourceOffset;
    // Text already decoded by the parser is kept as a string; otherwise only the offsets into the
    // source buffer are stored and the text is read lazily.
    if (token.text != null)
      data = token.text;
    else {
      startDataOffset = token.startTextOffset;
      endDataOffset = token.endTextOffset;
    }
  }

  /**
   * Copy constructor
   */
  PINode(PINode node) {
    super(node);
    target = node.target;
    // The data offsets are copied along with data, so a copy still reads its text from the same
    // document source buffer.
    data = node.data;
    startDataOffset = node.startDataOffset;
    endDataOffset = node.endDataOffset;
  }

  public Name getPITarget() {
    return target;
  }

  public String getPIData() {
    // Offset-backed data is read from the source buffer on every call; if that region has been
    // purged, the purge filler text comes back instead.
    return (data != null) ? data : document.sourceBuffer.getString(startDataOffset, endDataOffset);
  }

  public void appendGeneratedMarkup(StringBuffer sb) {
    sb.append(PIStart);
    // No check for null data or an empty target, so the output is always "<?" target, one space,
    // data, "?>" even when data is empty.
    sb.append(target);
    sb.append(' ');
    // The same choice as getPIData, but offset-backed data is appended straight from the source
    // buffer with no intermediate String.
    if (data != null)
      sb.append(data);
    else
      document.sourceBuffer.appendString(sb, startDataOffset, endDataOffset);
    sb.append(PIEnd);
  }

  public short getNodeType() {
    return PROCESSING_INSTRUCTION_NODE;
  }

  public String getTextAsData() {
    return null;
  }

  public Node getClone() {
    return new PINode(this);
  }

  public void printNode(PrintStream stream) {
    stream.println("Number "+getPosition()+": "+getNodeTypeString());
    stream.println("Target: "+target);
    // Prints the field as it stands, so offset-backed data shows as "null" here even though
    // getPIData would return text.
    stream.println("PI data: "+data);
    stream.println("\t<?"+target+" "+data+" ?>");
  }

  public String toString() {
    return "Comment: "+target+" "+data;
  }

  //----------------------------------------------------------------------------------------
  // DOM methods
  //----------------------------------------------------------------------------------------

  //
  // from org.w3c.dom.Node
  //

  public String  getNodeName() {
    return target.toString();
  }

  public String  getNodeValue() {
    return getPIData();
  }


  //
  // from org.w3c.dom.ProcessingInstruction
  //

  public String getTarget() {
    return target.toString();
  }

  public String getData() {
    return getPIData();
  }

  public void setData(String s) {
    // Once set, data takes precedence and the source offsets are no longer consulted.
    data = s;
  }


  public org.w3c.dom.Node cloneNode(boolean b)
  {
    // The flag is ignored because a processing instruction has no children; the clone stays tied
    // to the same document.
    return new PINode(this);
  }

  
  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#getBaseURI()
   */
  public String getBaseURI() {
    // None of the DOM Level 3 methods below are supported; any caller reaching them gets an
    // unchecked exception.
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#compareDocumentPosition(org.w3c.dom.Node)
   */
  public short compareDocumentPosition(org.w3c.dom.Node other) throws DOMException {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#getTextContent()
   */
  public String getTextContent() throws DOMException {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#setTextContent(java.lang.String)
   */
  public void setTextContent(String textContent) throws DOMException {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#isSameNode(org.w3c.dom.Node)
   */
  public boolean isSameNode(org.w3c.dom.Node other) {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#lookupPrefix(java.lang.String)
   */
  public String lookupPrefix(String namespaceURI) {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#isDefaultNamespace(java.lang.String)
   */
  public boolean isDefaultNamespace(String namespaceURI) {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#lookupNamespaceURI(java.lang.String)
   */
  public String lookupNamespaceURI(String prefix) {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#isEqualNode(org.w3c.dom.Node)
   */
  public boolean isEqualNode(org.w3c.dom.Node arg) {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#getFeature(java.lang.String, java.lang.String)
   */
  public Object getFeature(String feature, String version) {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#setUserData(java.lang.String, java.lang.Object, org.w3c.dom.UserDataHandler)
   */
  public Object setUserData(String key, Object data, UserDataHandler handler) {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }

  /* Implement for Level 3 compliance
   * @see org.w3c.dom.Node#getUserData(java.lang.String)
   */
  public Object getUserData(String key) {
    throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
  }


}
