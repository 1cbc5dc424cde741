package com.wm.lang.xml.token;

import com.wm.util.Name;

/**
 * A unit of markup reported by the parser, e.g. a processing instruction. Its text is held
 * either decoded in {@link #text} or as offsets into the document source buffer.
 */
public class Token {

  /** token type of a processing instruction */
  public static final int PROCESSING_INSTRUCTION = 204;

  /**
   * Set once at construction; read through getType.
   */
  int type;

  /** the name of the token, e.g. the target of a processing instruction */
  public Name localName;
  /** offsets of the whole markup in the source buffer */
  public long startSourceOffset;
  /**
   * Offsets are 64 bit InputBuffer positions, which stay valid after purge.
   */
  public long endSourceOffset;
  /** decoded text of the token, or null when only the offsets below are known */
  public String text;
  /** offsets of the text in the source buffer */
  public long startTextOffset;
  public long endTextOffset;

  public Token(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
