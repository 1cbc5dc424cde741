package com.wm.lang.xml;

/**
 * SourceNode is a node that was produced from the document source. It records the abstract
 * offsets of its markup in the document's source buffer; both are 0 for nodes created through
 * the API rather than by the parser.
 */
public abstract class SourceNode extends Node {

  /** offset of the first character of the node's markup in the source buffer */
  long startSourceIndex;
  /** offset just past the last character of the node's markup */
  long endSourceIndex;

  /**
   * Nodes created through the API keep both offsets at 0.
   */
  SourceNode(Document doc) {
    super(doc);
  }

  SourceNode(SourceNode node) {
    super(node);
    // A copy keeps the offsets of its original, which point into the same document's buffer.
    startSourceIndex = node.startSourceIndex;
    endSourceIndex = node.endSourceIndex;
  }
}
