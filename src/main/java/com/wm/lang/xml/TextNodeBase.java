/*
 * Keeps the character data of text, CDATA section and comment nodes in one string and implements
 * the DOM CharacterData edits on it. The constructors and setData turn null into an empty string,
 * and each edit replaces data with a newly built string. Offsets are validated by checkRange,
 * which throws INDEX_SIZE_ERR.
 */
package com.wm.lang.xml;

import org.w3c.dom.DOMException;

/**
 * TextNodeBase holds character data: the base of text, CDATA section and comment nodes.
 */
public abstract class TextNodeBase extends SourceNode implements org.w3c.dom.CharacterData {

  String data;

  TextNodeBase(Document doc, String data) {
    super(doc);
    this.data = data == null ? "" : data;
  }

  TextNodeBase(TextNodeBase node) {
    super(node);
    data = node.data;
  }

  /**
   * Returns the character data of the node.
   */
  public String getText() {
    return data;
  }

  public String getNodeValue() {
    return data;
  }

  public void setNodeValue(String value) {
    setData(value);
  }

  public String getTextContent() {
    return data;
  }

  public String getData() {
    return data;
  }

  public void setData(String d) throws DOMException {
    data = d == null ? "" : d;
  }

  public int getLength() {
    return data.length();
  }

  /**
   * An offset equal to the length is allowed so text can be added at the end. A count running past
   * the end is accepted and clipped by the callers, e.g. "abc" with offset 3 and count 5 passes.
   */
  private void checkRange(int offset, int count) {
    if (offset < 0 || offset > data.length() || count < 0)
      throw new DOMException(DOMException.INDEX_SIZE_ERR, offset + "/" + count);
  }

  public String substringData(int offset, int count) throws DOMException {
    checkRange(offset, count);
    // For example, "abcdef" with offset 4 and count 10 returns "ef".
    return data.substring(offset, Math.min(data.length(), offset + count));
  }

  public void appendData(String arg) throws DOMException {
    data = data + arg;
  }

  public void insertData(int offset, String arg) throws DOMException {
    checkRange(offset, 0);
    data = data.substring(0, offset) + arg + data.substring(offset);
  }

  public void deleteData(int offset, int count) throws DOMException {
    checkRange(offset, count);
    // For example, "abcdef" with offset 1 and count 2 leaves "adef".
    data = data.substring(0, offset) + data.substring(Math.min(data.length(), offset + count));
  }

  public void replaceData(int offset, int count, String arg) throws DOMException {
    // Deleting first keeps the offset at the gap: "abcdef", 1, 2, "XY" becomes "adef" and then
    // "aXYdef".
    deleteData(offset, count);
    insertData(offset, arg);
  }

  public String toString() {
    return getNodeTypeString() + ": " + data;
  }
}
