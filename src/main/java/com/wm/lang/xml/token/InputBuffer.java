package com.wm.lang.xml.token;

import java.io.IOException;

/**
 * InputBuffer is the character source of the XML parser: a buffer over a Reader that keeps
 * what it has read addressable by abstract 64 bit positions, so that nodes can refer to their
 * source text.
 */
public interface InputBuffer {

  /**
   * Returns the next character, or -1 at the end of the input, and advances the position.
   */
  int getNext() throws IOException;

  /** Returns the characters from start (inclusive) to end (exclusive). */
  String getString(long start, long end);

  /** Appends the characters from start (inclusive) to end (exclusive) to the buffer. */
  void appendString(StringBuffer sb, long start, long end);

  /** Returns the abstract position of the current character. */
  long getPosition();

  /** Drops the buffered data before the offset; positions stay valid. */
  void purge(long beforeOffset);

  /** Returns the URL of the document being read, when known. */
  String getBaseStreamUrl();

  /** Closes the underlying reader. */
  void close();
}
