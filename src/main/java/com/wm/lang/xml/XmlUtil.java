package com.wm.lang.xml;

import com.wm.util.EncodingNames;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

public class XmlUtil {

  /**
   * Utility method to get the encoding name specified in the XMLDecl of an XML
   * document.
   * <p>
   * The stream must be pushed back.  Even if this method doesn't find or
   * cause an encoding name to be discovered, it must not consume any of
   * the stream.
   * @param in The stream to sniff for an encoding specification in
   * the XML document.
   * @return "Unicode" if the stream starts with a UTF-16 byte order mark,
   * otherwise the name of the encoding as specified the XML document, or null if
   * no such encoding was specified.
   */
  public static String getEncodingSpec(PushbackInputStream in) {
    // Only the first 64 bytes are examined, so an encoding declaration lying beyond them is not
    // found.
    byte[] ba = new byte[64];
    String s;
    try {
      int len = in.read(ba, 0, ba.length);
      if (len == -1) {
        return null;
      }
      // Everything read is pushed back so the caller's stream is left untouched; this needs a
      // pushback buffer of at least 64 bytes.
      in.unread(ba, 0, len);
      s = new String(ba, 0, len, "ASCII");
    }
    catch (UnsupportedEncodingException ex) {
      return null;
    }
    catch (IOException ex) {
      return null;
    }

    // The byte order mark test runs before any text search because UTF-16 text does not look like
    // the ASCII "encoding=" pattern.
    if ((((ba[0]&0xFF) == 0xFF) && ((ba[1]&0xFF) == 0xFE))
            ||
        (((ba[0]&0xFF) == 0xFE) && ((ba[1]&0xFF) == 0xFF))) return "Unicode";
    
    int valueStart = s.indexOf("encoding=");
    if (valueStart == -1) {
      return null;
    }
    // 9 is the length of "encoding=", so valueStart now points at the opening quote; whitespace
    // around '=' makes the lookup return null.
    valueStart += 9;
    char quot = valueStart < s.length() ? s.charAt(valueStart) : '\0';
    if (quot != '"' && quot != '\'') {
      return null;
    }
    valueStart++;
    int valueEnd = s.indexOf(quot, valueStart);
    if (valueEnd == -1) {
      return null;
    }
    return s.substring(valueStart, valueEnd);
  }
  
  /**
  * Gets the Java name of the encoding specified in the XMLDecl of an XML document.
  * <p>
  * The passed in InputStream is closed when this method returns.
  * 
  * @param anXmlInputStream  The stream to sniff for an encoding specification in
  * the XML document.
  * 
  * @return The Java name of the encoding as specified the XML document, or "UTF8" if
  * no match was found.
  * 
  * @exception IOException  Thrown if problems closing the stream.
  */
  public static final String getEncodingJavaName( InputStream anXmlInputStream )
  throws IOException {
    String encoding;
    PushbackInputStream pushbackInputStream = null;
    
    try {
      // The 8192-byte pushback buffer covers the 64-byte sniff in getEncodingSpec.
      pushbackInputStream = new PushbackInputStream( anXmlInputStream, 8192 ); 
    
      encoding = getEncodingSpec( pushbackInputStream );
      encoding = EncodingNames.getJavaName( encoding );
    } finally {
      if( pushbackInputStream != null ) {
        pushbackInputStream.close();
      }
    }
    
    if ( encoding == null ) 
      encoding = "UTF8";
    
    return encoding;
  }
  
  public static final Document urlToDocument( String htmlOrXmlUrl )
  throws IOException, WMDocumentException
  {
    if( htmlOrXmlUrl == null ) throw new IllegalArgumentException();
    
    // the first stream is only used to sniff the encoding and is closed afterwards
    String encoding = getEncodingJavaName( 
                        com.wm.lang.xml.Document.getHostServices().getInputStream( htmlOrXmlUrl ) 
                      );
    
    Document document =
      new Document( 
            com.wm.lang.xml.Document.getHostServices().getInputStream( htmlOrXmlUrl ),
            htmlOrXmlUrl,
            encoding,
            true,
            true);

    document.completeLoad();
    
    return document;
  }
}
