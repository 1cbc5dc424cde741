package com.wm.lang.xml.token;

import java.io.IOException;
import java.io.Reader;

/**
 * InputBuffer is the character source of the XML parser: a buffer over a Reader that keeps
 * what it has read addressable by abstract 64 bit positions, so that nodes can refer to their
 * source text, and that supports look-ahead with mark/reset and push-back.
 */
public interface InputBuffer {

  /**
   * Returns the next character, or -1 at the end of the input, and advances the position.
   */
  int getNext() throws IOException;

  /** Returns the current character without advancing, or -1 at end of input. */
  int getCurrent();

  /** Returns the character before the current position, or -1. */
  int getLast();

  /** Returns the character at the abstract position. */
  char getChar(long index);

  /** Returns the characters from start (inclusive) to end (exclusive). */
  String getString(long start, long end);

  /** Appends the characters from start (inclusive) to end (exclusive) to the buffer. */
  void appendString(StringBuffer sb, long start, long end);

  /** Returns the selection from the mark to the current position moved by offset. */
  String getSelection(int offset);

  /** Returns the abstract position of the current character. */
  long getPosition();

  /** Moves to an abstract position inside the buffered data. */
  void gotoPosition(long index);

  /** Returns the number of buffered characters. */
  int size();

  /** Reads up to and including the character; false when the input ended first. */
  boolean readUntil(int find) throws IOException;

  /** Reads up to and including the string; false when the input ended first. */
  boolean readUntil(String match) throws IOException;

  void pushBack();

  void pushBack(int delta);

  void mark();

  void reset();

  /** Drops the buffered data before the offset; positions stay valid. */
  void purge(long beforeOffset);

  /** Returns the URL of the document being read, when known. */
  String getBaseStreamUrl();

  void write(String source);

  void write(char[] source, int startOffset, int length);

  void pushReader(Reader reader);

  void overwrite(char source);

  void truncate();

  /** Closes the underlying reader. */
  void close();
}
