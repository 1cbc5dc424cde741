package com.wm.lang.xml.token;

import com.wm.lang.xml.token.resources.TokenCharConversionExceptionBundle;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCharConversionException;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * BurstBlockInputBuffer provdes block storage of bursted character data from a input stream 
 * and provides various pointer management methods to support parsing.  It supports
 * pushbacks, appends, selection and locator functions to support node referencing.
 */
public final class BurstBlockInputBuffer extends BlockInputBuffer {

  /******************************************************************************
   ****                     D A T A   D E F I N I T I O N S                 *****
   ******************************************************************************/
  static final int XML0001               = 1;
  static final int XMLPARSER002          = 2;
  // ------------------------------------------------------------------------------
  // CONSTRUCTORS
  // ------------------------------------------------------------------------------


  /**
   * Default Constructor.
   */
  public BurstBlockInputBuffer() {
  }


  /**
   * Construct an InputBuffer for buffering characters read in from the
   * Reader.  Data from this reader will be used for any read method calls.
   * @param reader Reader to be buffered.
   */
  public BurstBlockInputBuffer(Reader reader) {
    this.reader = reader;
  }

  /**
   * Construct an InputBuffer for buffering characters read in from the
   * InputStream using the default file encoding.
   * @param stream input stream from which characters are to be read
   */
  public BurstBlockInputBuffer(InputStream stream) {
    this(stream, EncUtil.getFileEncoding());
  }


  /**
   * Creates an InputBuffer that charcaters read from the given InputStream.
   * @param stream input stream from which characters are to be read
   * @param encoding encoding format of the characters in the stream.
   */
  public BurstBlockInputBuffer (InputStream stream, String encoding) {
    try {
      reader = new InputStreamReader(new BufferedInputStream(stream), encoding);
    } 
    catch( UnsupportedEncodingException uee ) {
      // 	Unsupported encoding.  Use default which will pitch exception later if it cannot decipher characters.
      JournalLogger.logError(2, 42, encoding);
      reader = new InputStreamReader(stream);   
    }
  }


  // ------------------------------------------------------------------------------
  // PUBLIC METHODS
  // ------------------------------------------------------------------------------

  //----------------------------------------------------------------------------------------
  // append, over-write & delete methods
  //----------------------------------------------------------------------------------------

  /**
  * Inserting a String is not supported by BurstBlockInputBuffer; this method does nothing.
  * 
  * @param source - the String to be written into the buffer.
  */
  public void write(String source) {
  }


  /**
  * Writes the given char[] at the current buffer position. 
  * The position pointer is advanced by the number of characters written; new blocks
  * are allocated as needed.
  * 
  * @param source - the character array to be written into the buffer.
  * @param startOffset - the position of the of first character in the array to write.
  * @param length - number of characters in the array to write.
  */
  public void write(char[] source, int startOffset, int length) {
    
    // nothing to write
    if (length == 0) return;

    // if an empty buffer, then initialize
    if (lastBlockNumber == -1) {
      // The first write allocates block 0 and marks it full, so getNext will see the written text
      // as buffered.
      block = new char[BLOCK_SIZE];
      blockList.addElement(block);
      blockNumber = 0;
      blockStartPos = 0;
      position = 0;
      lastBlockNumber = 0;
      lastBlockSize = BLOCK_SIZE;
      blockStartPos = 0;
    }
    
    // simple case : the source string fits into the current block
    if ((position + length) <= BLOCK_SIZE) {
      if (length == 1) block[position++] = source[startOffset];
      else {
        System.arraycopy(source,startOffset,block,position,length);
        position += length;
      }
    }
    else {
      for(int i=0;i<length;i++) {
        // A full block starts a new one and advances lastBlockNumber, so written text is always
        // treated as the last block.
        if (position == BLOCK_SIZE) {
          block = new char[BLOCK_SIZE];
          blockList.addElement(block);
          position = 0;
          blockNumber = ++lastBlockNumber;
          blockStartPos += BLOCK_SIZE;
        }
        block[position++] = source[startOffset++];
      }
    }
  }


  /**
   * Pushing readers is not supported; this method does nothing.
   */
  public void pushReader(Reader reader) {
  }


  /**
  * Over-writing is not supported; this method does nothing.
  * @param source the single character to over-write into the buffer.
  */
  public void overwrite (char source) {
  }
  

  /**
   * Truncation is not supported; this method does nothing.
   */
  public void truncate() {
  }

  
  //----------------------------------------------------------------------------------------
  // READER INTERFACE METHODS
  //----------------------------------------------------------------------------------------

  /**
   * Returns the next character in the character stream; if the end of the stream 
   * has been reached, -1 is returned.  The input position counter is advanced by 
   * one character. 
   * @return the next character or -1 if at end of input.
   * @exception java.io.IOException on I/O error
   */
  public int getNext() throws IOException {
    // still inside the already buffered blocks
    if (blockNumber < lastBlockNumber) {
      // Inside earlier blocks the text is already buffered, so no reader is needed.
      if (++position < BLOCK_SIZE) return ((int)block[position]);
      else {
        block = (char[])blockList.elementAt(++blockNumber);
        position = 0;
        blockStartPos += BLOCK_SIZE;
        return ((int)block[0]);
      }
    }
    
    //   we're beyond end of buffer; try to allocate and fill a new one
    if (++position < lastBlockSize) return (block[position]);  // reading from buffer
    
    if ( reader == null ) {
      // Undoes the increment so repeated calls at end of input keep returning -1 from the same
      // spot.
      --position; // Reset position to EOF.
      return -1;
    }
    
    block = new char[BLOCK_SIZE];
    try {
      lastBlockSize = reader.read(block);  // reading from reader
      if (lastBlockSize != BLOCK_SIZE && lastBlockSize != -1) {
        // Reader.read may return fewer characters than asked for, so reading continues until the
        // block is full or the reader ends; only the final block may be partial.
        do {
          int bytesRead = reader.read(block,lastBlockSize,BLOCK_SIZE-lastBlockSize);
          if (bytesRead == -1) break;
          lastBlockSize += bytesRead;
        } while(lastBlockSize != BLOCK_SIZE);
      }
    }
    catch (CharConversionException cce) {
      // On a decode failure the current block and position are restored so the buffer stays
      // consistent before the exception is thrown.
      if (blockNumber != -1) {
        block = (char[])blockList.elementAt(blockNumber);
        position--;
      }
      close();
      throw new LocalizedCharConversionException(
        TokenCharConversionExceptionBundle.class,
        TokenCharConversionExceptionBundle.INCORRECT_CHAR_ENCODING,
        "",
        cce.getMessage()
      );
    }
    catch (IOException ioe) {
      // Other I/O errors are logged and treated as end of input.
      if (JournalLogger.isLogEnabledDebug(1, 42)) JournalLogger.logDebugPlus(1, 42, ioe.getMessage());
      if (blockNumber != -1) {
        block = (char[])blockList.elementAt(blockNumber);
        position--;
      }
      close();
      return (-1);
    }
    
    if (lastBlockSize <= 0) {
      // At end of input the previous block is restored and marked full, so later calls go through
      // the buffered path and return -1.
      if (blockNumber >= 0) block = (char[])blockList.elementAt(blockNumber);
      lastBlockNumber = blockNumber;
      lastBlockSize = BLOCK_SIZE;
      close();
      // Undoes the increment from the buffered-path check.
      position--;
      return(-1);
    }

    blockList.addElement(block);
    blockNumber++;
    lastBlockNumber++;
    position = 0;
    blockStartPos += BLOCK_SIZE;
    // a partially filled block means the reader is exhausted
    if (lastBlockSize != BLOCK_SIZE) {
      // A partly filled block means the reader is exhausted, so it is closed now and later reads
      // return -1 with no further attempt.
      close();
    }
    return(block[0]);
  }


  /**
   * Tries to close the reader and drops the reference to it; I/O errors on close are ignored.
   */
  public void close()
  {
    try {
      if ( reader != null ) reader.close();
    } catch( IOException ioe ){
    }
    
    this.reader = null;
  }
  

  /******************************************************************************
   ****                      C L O N I N G   M E T H O D S                  *****
   ******************************************************************************/

  /**
   * Creates a BurstBlockInputBuffer accepting the given reader.
   * @param reader a Reader
   * @return a new BurstBlockInputBuffer reading from the given reader.
   */
  InputBuffer createLikeInstance(Reader reader) {
    return (new BurstBlockInputBuffer(reader));
  }
  
} // class BurstBlockInputBuffer
