/*
 * Fills a Document's tree from its stored text or stream. load wraps the source in a reader that
 * detects or records the encoding, stores the resulting buffer on the document, and then runs
 * either the SAX path or the HTML path. Both paths keep a current open element and gather
 * character data in a builder that is flushed into a text or CDATA node when another node begins
 * or an element ends. The SAX path also fills the document's DTD, keeping as internal-subset text
 * the declarations read outside any external entity. Bare DTD text is parsed as the external
 * subset of a small generated document whose element is skipped.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.token.BurstBlockInputBuffer;
import com.wm.lang.xml.token.InputBuffer;
import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.WmDocReader;
import com.wm.util.Name;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.ext.Locator2;

/**
 * Builds the nodes of a {@link Document} from its source. XML is read with the JDK's SAX
 * parser, through the document's source buffer; HTML is read leniently with the JDK's HTML
 * parser.
 */
final class DocumentLoader extends DefaultHandler2 {

  /** system id under which the text of a bare DTD is handed to the parser */
  private static final String DTD_TEXT_ID = "urn:x-wm-dtd-text";

  private final Document doc;
  /**
   * Starts at the document, moves down on each start tag and back up on each end tag.
   */
  private ElementNodeBase current;
  /**
   * Chunks reported one after another are merged, so a run of character data becomes a single
   * node.
   */
  private final StringBuilder text = new StringBuilder();
  private boolean inCDATA;
  private boolean inDTD;
  /**
   * Counts open external subsets and parameter entities; declarations become internal-subset text
   * only while it is zero.
   */
  private int externalDepth;
  /**
   * Set for bare DTD text; element, text, comment and processing-instruction callbacks then add
   * nothing.
   */
  private boolean dtdOnly;
  /**
   * Handed to the parser once, when it asks for the generated external subset, then cleared.
   */
  private Reader dtdReader;
  private Locator locator;
  /**
   * Prefix mappings arrive before their element's start tag and are attached to the next element
   * created.
   */
  private final ArrayList<NamespaceDecl> pendingDecls = new ArrayList<NamespaceDecl>();

  DocumentLoader(Document doc) {
    this.doc = doc;
    this.current = doc;
  }

  void load() throws WMDocumentException {
    InputBuffer buffer;
    try {
      // The text is preferred over the stream when both are set; with neither, loading fails with
      // NO_INPUT.
      Reader reader = doc.sourceText != null
                      ? new WmDocReader(new StringReader(doc.sourceText), doc.baseURL)
                      : doc.sourceStream != null ? new WmDocReader(doc.sourceStream, doc.encoding, doc.baseURL) : null;
      if (reader == null)
        throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NO_INPUT, "");
      // With no encoding given, the detected one is recorded, so getInputEncoding reports it
      // afterwards.
      if (doc.encoding == null && reader instanceof WmDocReader) doc.encoding = ((WmDocReader)reader).getEncoding();
      buffer = new BurstBlockInputBuffer(reader);
    } catch (IOException e) {
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.IO_ERROR, "", e.getMessage());
    }
    doc.sourceBuffer = buffer;
    try {
      if (doc.xml) loadXml(buffer);
      else loadHtml(buffer);
    } catch (IOException e) {
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.IO_ERROR, "", e.getMessage());
    } finally {
      // the nodes hold their text, so the source is not needed any more
      buffer.purge(buffer.getPosition() + 1);
      buffer.close();
    }
  }

  private void loadXml(InputBuffer buffer) throws WMDocumentException, IOException {
    // The first 4096 characters are read ahead to test for bare DTD text; BufferReader hands them
    // to the parser before the rest, so nothing is skipped.
    String prefix = peek(buffer, 4096);
    dtdOnly = isBareDtd(prefix);
    Reader source = new BufferReader(buffer, prefix);
    InputSource input;
    if (dtdOnly) {
      dtdReader = source;
      // resolveEntity answers the DTD_TEXT_ID system id with the buffered text, so its
      // declarations are parsed as an external subset; the "dtd" element itself is dropped because
      // dtdOnly is set.
      input = new InputSource(new StringReader("<!DOCTYPE dtd SYSTEM \"" + DTD_TEXT_ID + "\"><dtd/>"));
    }
    else {
      input = new InputSource(source);
      input.setSystemId(buffer.getBaseStreamUrl());
    }
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness makes the parser report local names, URIs and prefix mappings, which
      // startElement and startPrefixMapping rely on; with validation off, invalid documents still
      // load.
      factory.setNamespaceAware(true);
      factory.setValidating(false);
      XMLReader reader = factory.newSAXParser().getXMLReader();
      // These handlers are set as properties; without them comments, CDATA bounds, DTD bounds and
      // element, attribute and entity declarations would not be reported.
      reader.setProperty("http://xml.org/sax/properties/lexical-handler", this);
      reader.setProperty("http://xml.org/sax/properties/declaration-handler", this);
      reader.setContentHandler(this);
      reader.setDTDHandler(this);
      reader.setEntityResolver(this);
      reader.setErrorHandler(this);
      reader.parse(input);
    } catch (SAXParseException e) {
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.PARSE_ERROR, "",
                                    String.valueOf(e.getLineNumber()), String.valueOf(e.getColumnNumber()), e.getMessage());
    } catch (SAXException e) {
      // A WMDocumentException thrown inside a handler, such as one from elementDecl, arrives
      // wrapped in a SAXException and is rethrown unwrapped.
      if (e.getException() instanceof WMDocumentException) throw (WMDocumentException)e.getException();
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.PARSE_ERROR, "",
                                    "?", "?", e.getMessage());
    } catch (ParserConfigurationException e) {
      throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.PARSER_CONFIGURATION, "",
                                    e.getMessage());
    }
  }

  /**
   * Reads up to max characters from the buffer; they are handed to the parser first.
   */
  private static String peek(InputBuffer buffer, int max) throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    while (sb.length() < max && (c = buffer.getNext()) != -1) sb.append((char)c);
    return sb.toString();
  }

  /**
   * True when the text starts, after a byte order mark, an XML declaration, comments and
   * whitespace, with a markup declaration or parameter entity reference instead of a DOCTYPE
   * or an element.
   */
  static boolean isBareDtd(String s) {
    int i = 0, n = s.length();
    while (i < n) {
      char c = s.charAt(i);
      // For a declaration, a newline, a comment and then "<!ELEMENT a (b)>", the loop skips
      // everything before "<!ELEMENT" and the result is true; "<!DOCTYPE a>" or "<a/>" stops the
      // loop at once and gives false.
      if (c == '\uFEFF' || Character.isWhitespace(c)) i++;
      else if (s.startsWith("<?", i)) {
        int end = s.indexOf("?>", i);
        // An unclosed declaration or comment in the peeked text gives false, so the source is
        // parsed as an ordinary document.
        if (end < 0) return false;
        i = end + 2;
      }
      else if (s.startsWith("<!--", i)) {
        int end = s.indexOf("-->", i);
        if (end < 0) return false;
        i = end + 3;
      }
      else break;
    }
    // "<![" covers conditional sections and "%" a parameter entity reference; any other text,
    // empty text included, gives false.
    return s.startsWith("<!ELEMENT", i) || s.startsWith("<!ATTLIST", i) || s.startsWith("<!ENTITY", i)
           || s.startsWith("<!NOTATION", i) || s.startsWith("<![", i) || s.startsWith("%", i);
  }

  //----------------------------------------------------------------------------------------
  // entity resolution
  //----------------------------------------------------------------------------------------

  public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) throws IOException {
    if (DTD_TEXT_ID.equals(systemId) && dtdReader != null) {
      InputSource in = new InputSource(dtdReader);
      in.setSystemId(doc.baseURL);
      // Cleared so that a later request for the same id falls through to the ordinary rules below.
      dtdReader = null;
      return in;
    }
    // Without DTD expansion, every external subset and entity, and any request without a system
    // id, gets empty text, so nothing outside the source is read.
    if (!doc.expandDTD || systemId == null)
      return new InputSource(new StringReader(""));
    HostServices host = Document.getHostServices();
    // The parser's base URI of the referring entity is preferred; the document's base URL is used
    // when the parser gives none.
    String url = host.resolve(baseURI != null ? baseURI : doc.baseURL, systemId);
    InputSource in = new InputSource(host.getInputStream(url));
    in.setSystemId(url);
    in.setPublicId(publicId);
    return in;
  }

  //----------------------------------------------------------------------------------------
  // content
  //----------------------------------------------------------------------------------------

  public void setDocumentLocator(Locator l) {
    locator = l;
  }

  private void flushText() {
    if (text.length() == 0) return;
    String s = text.toString();
    text.setLength(0);
    // The flag picks the node type, so text flushed between startCDATA and endCDATA becomes a
    // CDATA node.
    current.appendParsedChild(inCDATA ? new CDATANode(doc, s) : new TextNode(doc, s));
  }

  public void startPrefixMapping(String nsPrefix, String uri) {
    pendingDecls.add(new NamespaceDecl(Node.nameOf(nsPrefix), Node.nameOf(uri)));
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) {
    flushText();
    // The version is taken when the first element starts, while current is still the document,
    // because the XML declaration has been read by then.
    if (current == doc && locator instanceof Locator2) {
      Locator2 l2 = (Locator2)locator;
      if (l2.getXMLVersion() != null) doc.xmlVersion = l2.getXMLVersion();
    }
    // Placed after the version check so bare DTD text still records it, while the generated
    // element is not added.
    if (dtdOnly) return;
    // When the parser reports no local name, it is taken from the qualified name.
    Name local = localName.length() > 0 ? Name.create(localName) : XmlName.localNameOf(qName);
    ElementNode e = new ElementNode(doc, XmlName.prefixOf(qName), local, Node.nameOf(uri));
    for (NamespaceDecl d : pendingDecls) e.addNamespaceDecl(d.prefix, d.uri);
    pendingDecls.clear();
    for (int i = 0; i < atts.getLength(); i++) {
      String aq = atts.getQName(i);
      // Namespace declaration attributes are skipped because startPrefixMapping already attached
      // them.
      if (aq.equals("xmlns") || aq.startsWith("xmlns:")) continue;
      String al = atts.getLocalName(i);
      Attribute a = new Attribute(doc, XmlName.prefixOf(aq), Name.create(al.length() > 0 ? al : aq), Node.nameOf(atts.getURI(i)),
                                  atts.getValue(i));
      // Only an attribute the parser types as ID, which needs an attribute-list declaration, is
      // flagged as an ID.
      a.isId = "ID".equals(atts.getType(i));
      a.owner = e;
      // Each attribute is linked at the tail, so the list keeps the parser's order.
      if (e.firstAttribute == null) e.firstAttribute = a;
      else {
        Attribute last = e.firstAttribute;
        while (last.next != null) last = last.next;
        last.next = a;
      }
    }
    current.appendParsedChild(e);
    current = e;
  }

  public void endElement(String uri, String localName, String qName) {
    flushText();
    if (dtdOnly) return;
    // Start and end callbacks come in pairs, so current is the document again after the root
    // element ends.
    current = current.parent;
  }

  public void characters(char[] ch, int start, int length) {
    // Character data inside the DTD or in bare DTD mode is dropped.
    if (!inDTD && !dtdOnly) text.append(ch, start, length);
  }

  public void ignorableWhitespace(char[] ch, int start, int length) {
    // Whitespace the parser calls ignorable is kept as ordinary text.
    characters(ch, start, length);
  }

  public void processingInstruction(String target, String data) {
    if (inDTD || dtdOnly) return;
    flushText();
    Token token = new Token(Token.PROCESSING_INSTRUCTION);
    token.localName = Name.create(target);
    // Null data is stored as "", so a processing instruction with only a target has empty text.
    token.text = data == null ? "" : data;
    current.appendParsedChild(new PINode(doc, token));
  }

  public void startCDATA() {
    flushText();
    inCDATA = true;
  }

  public void endCDATA() {
    // an empty section still gives a node
    if (text.length() == 0 && !inDTD && !dtdOnly) current.appendParsedChild(new CDATANode(doc, ""));
    flushText();
    inCDATA = false;
  }

  public void comment(char[] ch, int start, int length) {
    if (inDTD || dtdOnly) return;
    flushText();
    current.appendParsedChild(new CommentNode(doc, new String(ch, start, length)));
  }

  public void fatalError(SAXParseException e) throws SAXException {
    // Rethrowing stops the parse at the first fatal error; recoverable errors and warnings keep
    // DefaultHandler2's default of being ignored.
    throw e;
  }

  //----------------------------------------------------------------------------------------
  // DTD
  //----------------------------------------------------------------------------------------

  public void startDTD(String name, String publicId, String systemId) {
    inDTD = true;
    // For bare DTD text the generated DOCTYPE name is dropped and the document's base URL becomes
    // the system id.
    DTD dtd = new DTD(doc, dtdOnly ? null : name, publicId, dtdOnly ? doc.baseURL : systemId);
    doc.dtd = dtd;
    doc.appendParsedChild(dtd);
  }

  public void endDTD() {
    inDTD = false;
  }

  public void startEntity(String name) {
    // The parser names the external subset "[dtd]" and parameter entities with a leading "%";
    // while either is open, declarations are not internal-subset text.
    if (inDTD && (name.equals("[dtd]") || name.startsWith("%"))) externalDepth++;
  }

  public void endEntity(String name) {
    if (inDTD && (name.equals("[dtd]") || name.startsWith("%"))) externalDepth--;
  }

  private void internal(String decl) {
    // In bare DTD mode no declaration is kept as internal-subset text.
    if (externalDepth == 0 && !dtdOnly) doc.dtd.appendInternalSubset(decl);
  }

  public void elementDecl(String name, String model) throws SAXException {
    try {
      doc.dtd.addElementDecl(name, model);
    } catch (WMDocumentException e) {
      // Wrapped so it can pass through the parser; loadXml unwraps it.
      throw new SAXException(e);
    }
    // The declaration is rebuilt from the reported parts, so spacing and comments of the source
    // are not kept.
    internal("<!ELEMENT " + name + " " + model + ">");
  }

  public void attributeDecl(String eName, String aName, String type, String mode, String value) {
    doc.dtd.addAttributeDecl(eName, aName, type, mode, value);
    // The AttributeDef's string form supplies the attribute part of the rebuilt ATTLIST.
    internal("<!ATTLIST " + eName + " " + new AttributeDef(aName, type, mode, value) + ">");
  }

  private void entity(EntityDecl e) {
    // Parameter entities, reported with a leading "%", are kept neither in the DTD nor in its
    // internal subset text.
    if (e.name.startsWith("%")) return;
    doc.dtd.addEntity(e);
    StringBuffer sb = new StringBuffer();
    e.appendGeneratedMarkup(sb);
    internal(sb.toString());
  }

  public void internalEntityDecl(String name, String value) {
    entity(new EntityDecl(doc, org.w3c.dom.Node.ENTITY_NODE, name, null, null, null, value));
  }

  public void externalEntityDecl(String name, String publicId, String systemId) {
    entity(new EntityDecl(doc, org.w3c.dom.Node.ENTITY_NODE, name, publicId, systemId, null, null));
  }

  public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) {
    entity(new EntityDecl(doc, org.w3c.dom.Node.ENTITY_NODE, name, publicId, systemId, notationName, null));
  }

  public void notationDecl(String name, String publicId, String systemId) {
    entity(new EntityDecl(doc, org.w3c.dom.Node.NOTATION_NODE, name, publicId, systemId, null, null));
  }

  //----------------------------------------------------------------------------------------
  // HTML
  //----------------------------------------------------------------------------------------

  private void loadHtml(InputBuffer buffer) throws IOException {
    // The third argument makes the HTML parser ignore charset declarations, since the buffer
    // already yields decoded characters.
    new ParserDelegator().parse(new BufferReader(buffer, ""), new HtmlBuilder(), true);
    // Text after the last tag is still pending here and goes into the element that is open.
    flushText();
  }

  /**
   * Builds elements from the callbacks of the HTML parser; an end tag closes the nearest open
   * element of that name and every element opened after it.
   */
  private final class HtmlBuilder extends HTMLEditorKit.ParserCallback {

    public void handleText(char[] data, int pos) {
      // Text accumulates until the next tag or comment flushes it.
      text.append(data);
    }

    public void handleComment(char[] data, int pos) {
      flushText();
      current.appendParsedChild(new CommentNode(doc, new String(data)));
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
      ElementNode e = element(t, a);
      current.appendParsedChild(e);
      current = e;
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
      // A simple tag carrying the ENDTAG marker is handled as an end tag, so it closes elements
      // instead of adding one.
      if (a.isDefined(HTML.Attribute.ENDTAG)) {
        handleEndTag(t, pos);
        return;
      }
      // Simple tags never become current, so they never receive children.
      current.appendParsedChild(element(t, a));
    }

    public void handleEndTag(HTML.Tag t, int pos) {
      flushText();
      Name n = Name.create(t.toString());
      // With html, body, p and b open, an end tag for p leaves body current and closes b too; an
      // end tag matching no open element changes nothing.
      for (ElementNodeBase e = current; e != doc && e != null; e = e.parent) {
        if (e.localName == n) {
          current = e.parent;
          return;
        }
      }
    }

    private ElementNode element(HTML.Tag t, MutableAttributeSet a) {
      flushText();
      ElementNode e = new ElementNode(doc, null, Name.create(t.toString()), null);
      for (Enumeration names = a.getAttributeNames(); names.hasMoreElements(); ) {
        Object key = names.nextElement();
        // The ENDTAG and IMPLIED markers are left out; other attribute names are lowercased.
        if (key == HTML.Attribute.ENDTAG || key == HTMLEditorKit.ParserCallback.IMPLIED) continue;
        e.addAttribute(new Attribute(doc, null, Name.create(key.toString().toLowerCase()), null,
                                     String.valueOf(a.getAttribute(key))));
      }
      return e;
    }
  }

  //----------------------------------------------------------------------------------------
  // source
  //----------------------------------------------------------------------------------------

  /**
   * A Reader over an InputBuffer, handing out a prefix already read from the buffer first.
   */
  static final class BufferReader extends Reader {
    private final InputBuffer buffer;
    private final String prefix;
    private int prefixPos;

    BufferReader(InputBuffer buffer, String prefix) {
      this.buffer = buffer;
      this.prefix = prefix;
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
      if (len == 0) return 0;
      int n = 0;
      while (n < len && prefixPos < prefix.length()) cbuf[off + n++] = prefix.charAt(prefixPos++);
      while (n < len) {
        int c = buffer.getNext();
        if (c == -1) break;
        cbuf[off + n++] = (char)c;
      }
      // -1 is returned only when nothing was read, so a final partial block comes back before end
      // of stream is reported.
      return n == 0 ? -1 : n;
    }

    public void close() {
      buffer.close();
    }
  }
}
