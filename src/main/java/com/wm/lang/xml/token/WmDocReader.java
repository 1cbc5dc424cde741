package com.wm.lang.xml.token;

import com.wm.lang.xml.XmlUtil;
import com.wm.util.EncodingNames;

import java.io.BufferedInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * The reader of an XML document: decodes the document stream and remembers the URL the
 * document was read from, against which relative references are resolved.
 */
public class WmDocReader extends FilterReader {

  private final String baseStreamUrl;
  private final String encoding;

  public WmDocReader(Reader reader, String baseStreamUrl) {
    super(reader);
    this.baseStreamUrl = baseStreamUrl;
    // Decoding is the given reader's own, so no encoding is known.
    this.encoding = null;
  }

  /**
   * Decodes the stream with the given Java encoding; when it is null the encoding is taken from
   * a byte order mark or the encoding declaration of the document, UTF-8 by default.
   */
  public WmDocReader(InputStream stream, String encoding, String baseStreamUrl) throws IOException {
    // Sniffing reads ahead through the pushback stream, which can push back at most 64 bytes
    // before decoding starts.
    this(stream, encoding, baseStreamUrl, new PushbackInputStream(new BufferedInputStream(stream), 64));
  }

  private WmDocReader(InputStream stream, String encoding, String baseStreamUrl, PushbackInputStream in) throws IOException {
    // The parameter is reassigned inside the super call because super must come first; the field
    // then holds the encoding actually used.
    super(new InputStreamReader(in, encoding = (encoding != null ? encoding : sniff(in))));
    this.baseStreamUrl = baseStreamUrl;
    this.encoding = encoding;
  }

  private static String sniff(PushbackInputStream in) throws IOException {
    String spec = XmlUtil.getEncodingSpec(in);
    // Without a byte order mark or declaration, UTF-8 is used, spelled with its Java name "UTF8".
    if (spec == null) return "UTF8";
    // "Unicode" maps to UTF-16; other declared names fall back to themselves when no Java name is
    // known.
    if (spec.equals("Unicode")) return "UTF-16";
    String javaName = EncodingNames.getJavaName(spec);
    return javaName == null ? spec : javaName;
  }

  public String getBaseStreamUrl() {
    return baseStreamUrl;
  }

  /**
   * Returns the Java name of the encoding used to decode the stream, or null for a reader.
   */
  public String getEncoding() {
    return encoding;
  }
}
