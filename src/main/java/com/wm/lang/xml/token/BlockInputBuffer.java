package com.wm.lang.xml.token;

import com.wm.util.List;

import java.io.IOException;
import java.io.Reader;

/**
 * BlockInputBuffer provdes block storage of character data from a input stream 
 * and provides various pointer management methods to support parsing.  
 * <p>
 * BlockInputBuffer only stores blocks that have been read; as a result, the 
 * node offsets are persistent and can be used to implement lightweight node 
 * selection descriptors.
 */
public abstract class BlockInputBuffer implements InputBuffer {

  /******************************************************************************
   ****                     D A T A   D E F I N I T I O N S                 *****
   ******************************************************************************/

  /**
   * The size of each block.
   */
  static final int BLOCK_SIZE            = 8192;
  static final int BLOCK_SIZE_POW2       = 13;
  static final int INITIAL_CAPACITY      = 32;

  // preallocated BLOCK_SIZE character block used to over-write purged input nodes
  static char[] purgeBlock = null;
  static final String purgeText = "*PURGED*";
  
  // data buffer; allocated on demand
  Reader reader;
  List blockList        = new List(INITIAL_CAPACITY);
  int lastBlockNumber  = -1;
  int lastBlockSize;
  int totalSize        = -1;      // < 0 if overall size of buffer is to be computed
  int purgedBlockCount;

  // synchronized to specific block
  char[]         block;
  int            blockNumber = -1;
  long           blockStartPos = -BLOCK_SIZE;
  int            position = -1;
  
  // mark state
  char[]         markBlock;
  int            markBlockNumber;
  long           markBlockStartPos;
  int            markPosition;


  // ------------------------------------------------------------------------------
  // PUBLIC METHODS
  // ------------------------------------------------------------------------------


  /******************************************************************************
   ****             R E A D      O P E R A T I O N   M E T H O D S          *****
   ******************************************************************************/

  /**
   * Returns the character indicated by the abstract buffer position. 
   * @param index the 64 bit abstract position of the character.
   * @return the corresponding character.
   */
  public char getChar(long index) {
    // Abstract positions split into block number (high bits) and in-block offset (low 13 bits);
    // e.g. position 20000 is block 2, offset 3616.
    int targetBlockNumber = (int)(index >> BLOCK_SIZE_POW2);
    int targetPosition    = (int)(index & (long)(BLOCK_SIZE-1));
    // No range check; an index past the buffered data throws from the block list.
    return (((char[])blockList.elementAt(targetBlockNumber))[targetPosition]);
  }

  
  /**
   * Returns a String of character corresponding to the abstract buffer positions.
   * @param start the 64 bit abstract start position
   * @param end the 64 bit abstract end position
   * @return the corresponding String.
   */
  public String getString(long start, long end) {
    return getOrAppendString(null, start, end);
  }


  /**
   * Appends to the designated StringBuffer a String of characters corresponding 
   * to the abstract buffer positions indicated.
   * @param sb the StringBuffer to which the string is to be appended
   * @param start the 64 bit abstract start position
   * @param end the 64 bit abstract end position
   */
  public void appendString(StringBuffer sb, long start, long end) {
    getOrAppendString(sb, start, end);
  }

  //----------------------------------------------------------------------------------------
  // purge, get, un-read methods
  //----------------------------------------------------------------------------------------

  /**
   * Purges the specified amount of data from the buffer.  The abstract buffer
   * position counter is not effected.
   * 
   * <p>Note that a partially filled last block of the buffer is never purged.
   * Also, since the abstract character position is
   * always referenced from the beginning of the buffer so as not to disturb
   * existing node position information, purged blocks continue to use up space
   * in the List; they are simply replaced by a block filled with a predefined
   * string.</p>
   * 
   * @param beforeOffset the abstract buffer offset of the location at which to  start 
   * purging; all data prior to this offset is purged.
   */
  public void purge(long beforeOffset) {
    if (beforeOffset <= 0 || lastBlockNumber < 0) return;
    int beforeBlockNumber = (int)(beforeOffset >> BLOCK_SIZE_POW2);
    // Clamps to the buffered blocks, leaving out a last block that is only partly filled so it is
    // never purged.
    if (beforeBlockNumber > lastBlockNumber) {
      beforeBlockNumber = lastBlockNumber + 1;
      if (lastBlockSize != BLOCK_SIZE) beforeBlockNumber--;
    }
    // Purging only moves forward; blocks up to purgedBlockCount are already replaced.
    if (beforeBlockNumber <= purgedBlockCount) return;
    // The shared filler block is built once and reused for every purged slot; its contents must
    // never be written to.
    if (purgeBlock == null) {
      purgeBlock = new char[BLOCK_SIZE];
      int maxj = purgeText.length();  // NOTE: this code is assuming purgeBlock size
      int j = 0;                      // of an integral multiple of purgeText length
      for (int i=0; i < BLOCK_SIZE; i++) {
        purgeBlock[i] = purgeText.charAt(j);
        if (++j == maxj) j=0;
      }
    }

    // replace all the purged blocks
    while (purgedBlockCount < beforeBlockNumber) {
      // Purged slots are replaced rather than removed so abstract offsets of later blocks stay
      // valid.
      blockList.setElementAt(purgeBlock, purgedBlockCount++);
    }
    
  } // purge()

  
  //----------------------------------------------------------------------------------------

  /**
   * Returns the last character therein, which is the last character that was read.  
   * The position index is not affected.  This method is used primarily when the 
   * last read character must be isolated for consumption but, at some point prior,
   * some method must read the next available buffer character in order to finish up
   * determining which character should be consumed last. 
   * @return the last character or -1 if at end of input.  
   */
  public int getLast() {
    // Reads the character before the current position, stepping back into the previous block's
    // last cell at a block boundary.
    if (position > 0) return ((int)block[position-1]);
    if (blockNumber > 0) return (int)(((char[])blockList.elementAt(blockNumber-1))[BLOCK_SIZE-1]);
    return (-1);
  }


  /**
   * Returns the current character without advancing the character stream, or -1 if at EOF. 
   */
  public int getCurrent() {
    return position >= 0? (int)block[position] : -1;
  }

  //----------------------------------------------------------------------------------------

  /**
   * Returns the size of the buffer.
   * @return the size of the buffer in characters
   */
  public int size() {
    if (totalSize < 0 && lastBlockNumber >= 0)
      totalSize = (lastBlockNumber << BLOCK_SIZE_POW2) + lastBlockSize;
    return (totalSize);
  }

  /**
   * Returns the current 64 bit position pointer; this is an abstract position
   * independent of any actual data purging. 
   * @return the current position pointer.
   */
  public long getPosition() {
    return blockStartPos + position;
  }


  /**
   * Moves the position pointer to the specified abstract position; the position
   * must lie within an already buffered block.
   * 
   * @param index the 64 bit position for the next read/write operation.
   */
  public void gotoPosition(long index) {
    blockNumber = (int)(index >> BLOCK_SIZE_POW2);
    position = (int)(index & (long)(BLOCK_SIZE-1));
    block = (char[])blockList.elementAt(blockNumber);
    // Callers must pass a position inside an already buffered block; otherwise the block list
    // lookup fails.
    blockStartPos = blockNumber << BLOCK_SIZE_POW2;
  }


  /**
   * Advances the character stream until the indicated character is found; the
   * indicated character is consumed into the current selection string.
   * @throws IOException on I/O errors
   * @return true if terminator character was read before EOF, false otherwise.
   */
  public boolean readUntil(int find) throws IOException {
    int next;
    while ((next=getNext()) != find && next != -1);
    return (next != -1);
  }


  /**
   * Advances the character stream until the indicated match string has been completely
   * terminated or EOF has been reached.
   * @throws IOException on I/O errors
   * @return boolean true if terminator string was read before EOF, false otherwise.
   * @see #readUntil(int)
   */
  public boolean readUntil(String match) throws IOException {
    if (match == null) return false;
    if (match.length() == 1) return readUntil(match.charAt(0));
    int matchLen = match.length();
    int matchChar = match.charAt(0);
    int matchPos = 0;
    char[] backoffBlock = null;
    int backoffBlockNumber = 0;
    int backoffPosition = 0;
    long backoffBlockStartPos = 0;
    int next;

    while ((next=getNext()) != -1) {
      if (next == matchChar) {
        if (matchPos == 0) {
          // The position of the first matched character is saved so a failed partial match can
          // restart scanning just after it.
          backoffBlock = block;
          backoffBlockNumber = blockNumber;
          backoffPosition = position;
          backoffBlockStartPos = blockStartPos;
        }
        matchPos++;
        if (matchPos == matchLen) return true;
        matchChar = match.charAt(matchPos);
      }
      // reset state back to just after the previous character if we hit a bump on a partial match
      else if (matchPos > 0) {
        // After backing off, the character that broke the match is read again from the saved
        // position, so overlapping matches such as "?" before "?>" are found.
        matchChar = match.charAt(matchPos=0);
        block = backoffBlock;
        blockNumber = backoffBlockNumber;
        position = backoffPosition;
        blockStartPos = backoffBlockStartPos;
      }
    } // while 
    return false;
  }


  /**
   * Pushes back a single character in the buffer corresponding to the last character
   * in the buffer.
   */
  public void pushBack() {
    pushBack(1);
  }

  /**
   * Pushes back the indicated number of characters back to the buffer; push back
   * of BLOCK_SIZE or less are optimized.
   * @param delta the number of characters to push the marker by [ie, gotoPosition(position-delta)]
   */
  public void pushBack(int delta) {
    position -= delta;
    if (position >= 0) return;
    // Going back up to one block only needs the previous block; backing before block 0 clamps at
    // position 0.
    if (position >= -BLOCK_SIZE) {
      if (blockNumber == 0) position = 0;
      else {
        block = (char[])blockList.elementAt(--blockNumber);
        position += BLOCK_SIZE;
        blockStartPos -= BLOCK_SIZE;
      }
    }
    else gotoPosition(blockStartPos+position);
  }

  
  //----------------------------------------------------------------------------------------
  // mark / reset methods
  //----------------------------------------------------------------------------------------

  /**
   * Save the current position.  The position is remembered so that it can be jumped
   * back to later, ie, with a reset.  <I>Note that only a single mark is allowed at any
   * one time.</I>
   */
  public void mark() {
    // Only one mark is kept; calling mark again overwrites it.
    markBlock = block;
    markBlockNumber = blockNumber;
    markBlockStartPos = blockStartPos;
    markPosition = position;
  }


  /**
   * Resets to the previously marked buffer position.  <I>Note that only a single mark is 
   * allowed at any one time.</I>
   */
  public void reset() {
    block = markBlock;
    blockNumber = markBlockNumber;
    blockStartPos = markBlockStartPos;
    position = markPosition;
  }  



  //----------------------------------------------------------------------------------------
  // locator methods
  //----------------------------------------------------------------------------------------

/**
 * Gets a String of the current selection, which is from the mark to the given offset.
 * This is from where the last mark was placed until a position offset from the
 * current buffer position. The offset parameter may be positive or negative.
 * @param offset the offset from the current position.
 * @return the string corresponding to the current offset.
 */
  public String getSelection(int offset) {
    // get the current (mark) position.
    if (offset == 0) {
      // The end position is inclusive, so the current character is part of the selection.
      return getOrAppendString(null, markBlockNumber, markPosition, blockNumber, position);
    }
    else {
      long offsetPosition = position+offset;
      // While the offset position stays inside the current block, the block number can be kept as
      // it is.
      if (offsetPosition >= 0 && offsetPosition < BLOCK_SIZE) {
        return getOrAppendString(null, markBlockNumber, markPosition, blockNumber, (int)offsetPosition);
      }
      else {
        // Otherwise the absolute position is split again, and this works for negative offsets too.
        offsetPosition += blockStartPos;
        int endBlockNumber = (int)(offsetPosition >> BLOCK_SIZE_POW2);
        int endPosition    = (int)(offsetPosition & (long)(BLOCK_SIZE-1));
        return getOrAppendString(null, markBlockNumber, markPosition, endBlockNumber, endPosition);
      }
    }
  }


  /**
   * Return the URL of base stream.
   */
  public String getBaseStreamUrl() {
    if(reader instanceof WmDocReader) {
      return ((WmDocReader)reader).getBaseStreamUrl();
    }
    return null;
  }


  //----------------------------------------------------------------------------------------------
  // miscellaneous utility methods
  //----------------------------------------------------------------------------------------------

  /**
   * Returns a string of characters, or appends them to the passed StringBuffer sb.
   * @param sb StringBuffer to optionally append the characters to 
   * @param start start abstract buffer position
   * @param end end abstract buffer position
   * @return String corresponding to the specified range of characters.
   * @see #getString(long,long)
   * @see #appendString(StringBuffer,long,long)
   */
  String getOrAppendString(StringBuffer sb, long start, long end) {
    int startBlockNumber = (int)(start >> BLOCK_SIZE_POW2);
    int startPosition = (int)start & (BLOCK_SIZE-1);
    // end is exclusive, so the last included character is end-1; start equal to end gives an empty
    // string.
    int endBlockNumber = (int)((end-1) >> BLOCK_SIZE_POW2);
    int endPosition = (int)((end-1) & ((long)(BLOCK_SIZE-1)));
    return(getOrAppendString(sb, startBlockNumber, startPosition, endBlockNumber, endPosition));
  }


  /**
   * Returns a string of characters, or appends them to the passed StringBuffer sb.
   * @param sb StringBuffer to optionally append the characters to 
   * @param startBlockNumber block containing start position
   * @param startPosition position in block of first character; inclusve
   * @param endBlockNumber block containing the last character of the string to return.
   * @param endPosition position in block of the last character of the string to return; inclusive.
   * @return String corresponding to the indicated range of characters, or null if appended to sb.
   */
  String getOrAppendString(StringBuffer sb, int startBlockNumber, int startPosition, int endBlockNumber, int endPosition) {
    if (startBlockNumber == endBlockNumber) {
      if (endPosition < startPosition) return ("");
      if (sb == null) {
        return (new String((char[])blockList.elementAt(startBlockNumber), startPosition, endPosition+1-startPosition));
      }
      else sb.append((char[])blockList.elementAt(startBlockNumber), startPosition, endPosition+1-startPosition);
    }
    else {
      if (endBlockNumber < startBlockNumber) return ("");
      // simple, straight view of top and any complete blocks below -- no need for StringBuffer 
      if (sb == null) {
        // Length is the whole-block distance plus the in-block difference plus one, e.g. block 0
        // pos 8000 to block 1 pos 99 gives 8192+99-8000+1 = 292.
        char[] stringChars = new char[((endBlockNumber-startBlockNumber)<<BLOCK_SIZE_POW2)+endPosition-startPosition+1];
        System.arraycopy((char[])blockList.elementAt(startBlockNumber), startPosition, stringChars, 0, BLOCK_SIZE-startPosition);
        // startPosition now serves as the write offset into stringChars.
        startPosition = BLOCK_SIZE-startPosition;
        while (++startBlockNumber < endBlockNumber) {
          System.arraycopy((char[])blockList.elementAt(startBlockNumber),0, stringChars, startPosition, BLOCK_SIZE);
          startPosition += BLOCK_SIZE;
        }
        System.arraycopy((char[])blockList.elementAt(endBlockNumber),0, stringChars, startPosition, endPosition+1);
        return (new String(stringChars));
      }
      sb.append((char[])blockList.elementAt(startBlockNumber), startPosition, BLOCK_SIZE-startPosition);
      while (++startBlockNumber < endBlockNumber)
        sb.append((char[])blockList.elementAt(startBlockNumber), 0, BLOCK_SIZE);
      sb.append((char[])blockList.elementAt(endBlockNumber), 0, endPosition+1);
    }
    return(null);
  } // getOrAppendString()


  /******************************************************************************
   ****                      C L O N I N G   M E T H O D S                  *****
   ******************************************************************************/

  /**
   * Creates a BlockInputBuffer like this buffer, but accepting the given reader.
   * <p>
   * Subclasses should over-ride this method and return a buffer of appropriate type.
   * @param reader a Reader
   * @return a BlockInputBuffer like this one.
   */
  abstract InputBuffer createLikeInstance(Reader reader);

  // ------------------------------------------------------------------------------
  // helper methods
  // ------------------------------------------------------------------------------
  static void readToEnd(InputBuffer testBuf) throws IOException {
    int next;
    while ((next=testBuf.getNext()) != -1);
  }

  static String getPositionString(int pos) {
    int block = pos >> BLOCK_SIZE_POW2;
    int offset = pos & (BLOCK_SIZE-1);
    return(new String (""+block+":"+offset));
  }

} // class BlockInputBuffer
