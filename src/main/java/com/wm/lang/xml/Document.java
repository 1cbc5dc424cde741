package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.token.InputBuffer;
import com.wm.util.Name;

import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DOMStringList;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Document is the root of the XML information set model of a document read from a stream or
 * a string, or built through the DOM API.
 * <p>
 * A document read from a source is loaded when it is first navigated (or by
 * {@link #completeLoad()}); a failure to parse it is reported then, as a
 * {@link WMDocumentException}. The first flag of the loading constructors tells whether the
 * DTD is expanded: external DTD subsets and external entities are read (through the
 * {@link HostServices}) only when it is set. The second tells whether the source is XML; when
 * it is not, the source is read leniently as HTML.
 */
public class Document extends ElementNodeBase implements org.w3c.dom.Document {

  /**
   * One instance shared by all documents.
   */
  private static final HostServices hostServices = new HostServices();

  /**
   * A loading constructor sets UNLOADED; ensureLoaded moves it through LOADING to LOADED.
   */
  static final int UNLOADED = 0;
  static final int LOADING  = 1;
  static final int LOADED   = 2;

  /** the source characters, as far as the parser has read them */
  InputBuffer sourceBuffer;

  // source not yet loaded
  InputStream sourceStream;
  String sourceText;
  String encoding;

  String baseURL;
  boolean expandDTD;
  boolean xml = true;
  /**
   * An empty document has nothing to load and starts LOADED.
   */
  int loadState = LOADED;
  WMDocumentException loadError;

  DTD dtd;
  String xmlVersion = "1.0";
  String xmlEncoding;
  boolean xmlStandalone;
  boolean strictErrorChecking = true;

  private int modCount;
  /**
   * The modCount at the last numbering; -1 so the first use numbers the tree.
   */
  private int numberedAt = -1;
  private HashMap<String, Object> domConfig;

  /**
   * Creates an empty document.
   */
  public Document() {
    // No document exists yet to pass; the node becomes its own owner on the next line.
    super((Document)null);
    document = this;
  }

  /**
   * Creates a document that is read from the stream.
   * @param in the document source
   * @param baseURL the URL of the source, used to resolve relative references; may be null
   * @param encoding the Java name of the source encoding, or null to detect it
   * @param expandDTD read external DTD subsets and entities
   * @param isXML parse as XML rather than as HTML
   */
  public Document(InputStream in, String baseURL, String encoding, boolean expandDTD, boolean isXML) {
    this();
    this.sourceStream = in;
    this.encoding = encoding;
    // Nothing is read here; the source is parsed on first navigation.
    init(baseURL, expandDTD, isXML);
  }

  /**
   * Creates a document that is read from the text. The text may also be a bare DTD, made of
   * markup declarations only; the document then has a DTD and no element.
   * @param encoding the encoding the text was decoded from, reported by getInputEncoding
   */
  public Document(String text, String baseURL, String encoding, boolean expandDTD, boolean isXML) {
    this();
    this.sourceText = text;
    this.encoding = encoding;
    init(baseURL, expandDTD, isXML);
  }

  private void init(String url, boolean expand, boolean isXML) {
    baseURL = url;
    expandDTD = expand;
    xml = isXML;
    loadState = UNLOADED;
  }

  /**
   * Returns the services documents use to open URLs.
   */
  public static HostServices getHostServices() {
    return hostServices;
  }

  /**
   * Loads the source if that has not happened yet. A load failure is reported on every call.
   */
  void ensureLoaded() throws WMDocumentException {
    if (loadState == UNLOADED) {
      // Set before loading, so a call made during the load neither starts a second load nor
      // throws.
      loadState = LOADING;
      try {
        new DocumentLoader(this).load();
      } catch (WMDocumentException e) {
        // The error is kept and thrown again on every later call.
        loadError = e;
      } finally {
        // Success or failure, the state becomes LOADED and the source is dropped, so a load is
        // never retried.
        loadState = LOADED;
        sourceStream = null;
        sourceText = null;
        // Forces renumbering over the loaded nodes.
        changed();
      }
    }
    if (loadError != null) throw loadError;
  }

  /**
   * Reads the whole source.
   */
  public void completeLoad() throws WMDocumentException {
    ensureLoaded();
  }

  /**
   * Returns the DTD of the document, or null when it has none.
   */
  public DTD getDTD() throws WMDocumentException {
    ensureLoaded();
    return dtd;
  }

  public boolean isXML() {
    return xml;
  }

  /**
   * Records a change of the tree; positions are renumbered on their next use.
   */
  void changed() {
    modCount++;
  }

  void ensureNumbered() {
    // Skipped while loading, as the tree is still growing; the changed call at the end of a load
    // makes the next use renumber.
    if (numberedAt != modCount && loadState != LOADING) {
      // An array so the recursion shares one counter.
      int[] counter = { 0 };
      number(this, counter);
      numberedAt = modCount;
    }
  }

  /**
   * Preorder: an element, then its attributes, then its children, so positions follow document
   * order. E.g. <a x="1"><b/></a> numbers the document 0, a 1, x 2, b 3.
   */
  private static void number(Node n, int[] counter) {
    n.position = counter[0]++;
    if (n instanceof ElementNodeBase) {
      ElementNodeBase e = (ElementNodeBase)n;
      for (Attribute a = e.firstAttribute; a != null; a = a.next)
        a.position = counter[0]++;
      for (Node c = e.firstChild; c != null; c = c.nextSibling)
        number(c, counter);
    }
  }

  /**
   * At most one element and one doctype; a node already among the children may be inserted again.
   * Text and other types are refused.
   */
  boolean acceptsChild(Node child) {
    int t = child.getNodeType();
    if (t == ELEMENT_NODE || t == DOCUMENT_TYPE_NODE) {
      for (Node n = firstChild; n != null; n = n.nextSibling)
        if (n.getNodeType() == t && n != child) return false;
      return true;
    }
    return t == PROCESSING_INSTRUCTION_NODE || t == COMMENT_NODE;
  }

  public Node getClone() {
    // A source document is loaded first, so the clone copies the whole tree; a load error is
    // rethrown through domError.
    ensureLoadedForDom();
    Document d = new Document();
    d.baseURL = baseURL;
    d.xml = xml;
    d.expandDTD = expandDTD;
    d.xmlVersion = xmlVersion;
    d.xmlEncoding = xmlEncoding;
    d.xmlStandalone = xmlStandalone;
    d.encoding = encoding;
    d.copyChildren(this);
    // dtd points at the copied doctype, not at the original's.
    for (Node n = d.firstChild; n != null; n = n.nextSibling)
      if (n instanceof DTD) d.dtd = (DTD)n;
    return d;
  }

  public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException {
    appendChildrenMarkup(sb);
  }

  public String toString() {
    return "Document: "+(baseURL == null ? "" : baseURL);
  }

  //----------------------------------------------------------------------------------------
  // org.w3c.dom.Node
  //----------------------------------------------------------------------------------------

  public short getNodeType() {
    return DOCUMENT_NODE;
  }

  public String getNodeName() {
    return "#document";
  }

  public org.w3c.dom.Document getOwnerDocument() {
    // A document has no owner document in the DOM.
    return null;
  }

  public String getTextContent() {
    return null;
  }

  public void setTextContent(String textContent) {
    // no effect on a document
  }

  public org.w3c.dom.Node cloneNode(boolean deep) {
    // A shallow copy keeps only the base URL and the XML flag; version, encoding and standalone
    // stay at their defaults.
    if (deep) return getClone();
    Document d = new Document();
    d.baseURL = baseURL;
    d.xml = xml;
    return d;
  }

  ElementNodeBase scopeElement() {
    try {
      // The load error is checked; DOM callers get it through domError.
      return getFirstElement();
    } catch (WMDocumentException e) {
      throw domError(e);
    }
  }

  //----------------------------------------------------------------------------------------
  // org.w3c.dom.Document
  //----------------------------------------------------------------------------------------

  public DocumentType getDoctype() {
    ensureLoadedForDom();
    return dtd;
  }

  private void ensureLoadedForDom() {
    try {
      ensureLoaded();
    } catch (WMDocumentException e) {
      throw domError(e);
    }
  }

  public DOMImplementation getImplementation() {
    return DOMImplementationImpl.INSTANCE;
  }

  public Element getDocumentElement() {
    try {
      return getFirstElement();
    } catch (WMDocumentException e) {
      throw domError(e);
    }
  }

  public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild) throws DOMException {
    org.w3c.dom.Node n = super.insertBefore(newChild, refChild);
    // Keeps dtd in step with a doctype inserted through the DOM.
    if (newChild instanceof DTD) dtd = (DTD)newChild;
    return n;
  }

  public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild) throws DOMException {
    org.w3c.dom.Node n = super.removeChild(oldChild);
    // Removing the doctype leaves the document without a DTD.
    if (oldChild == dtd) dtd = null;
    return n;
  }

  /**
   * Refuses null and empty names, and a first colon at the start or end, e.g. ":b" or "p:"; "p:b"
   * gives prefix p and local name b.
   */
  static Name[] splitQName(String qualifiedName) {
    if (qualifiedName == null || qualifiedName.length() == 0)
      throw domError(DOMException.INVALID_CHARACTER_ERR, WMDocumentExceptionBundle.INVALID_NAME, qualifiedName);
    int colon = qualifiedName.indexOf(':');
    if (colon == 0 || colon == qualifiedName.length() - 1)
      throw domError(DOMException.NAMESPACE_ERR, WMDocumentExceptionBundle.INVALID_NAME, qualifiedName);
    return new Name[] { XmlName.prefixOf(qualifiedName), XmlName.localNameOf(qualifiedName) };
  }

  public Element createElement(String tagName) throws DOMException {
    Name[] n = splitQName(tagName);
    return new ElementNode(this, n[0], n[1], null);
  }

  public DocumentFragment createDocumentFragment() {
    return new DocumentFragmentNode(this);
  }

  public Text createTextNode(String data) {
    return new TextNode(this, data);
  }

  public Comment createComment(String data) {
    return new CommentNode(this, data);
  }

  public CDATASection createCDATASection(String data) throws DOMException {
    return new CDATANode(this, data);
  }

  public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
    // The target is only checked as a name; it is kept whole.
    splitQName(target);
    return new PINode(this, Name.create(target), data);
  }

  public Attr createAttribute(String name) throws DOMException {
    Name[] n = splitQName(name);
    // A node without a namespace and with an empty value.
    return new Attribute(this, n[0], n[1], null, "");
  }

  /**
   * Entity references are expanded while a document is read, so this model has no entity
   * reference nodes.
   */
  public EntityReference createEntityReference(String name) throws DOMException {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, name);
  }

  public NodeList getElementsByTagName(String tagname) {
    return getElements(null, tagname, false);
  }

  public org.w3c.dom.Node importNode(org.w3c.dom.Node importedNode, boolean deep) throws DOMException {
    Node n;
    switch (importedNode.getNodeType()) {
    case ELEMENT_NODE: {
      // A node without a local name is imported with the non-namespace factory, so it does not
      // gain a namespace.
      ElementNode e = (ElementNode)(importedNode.getLocalName() == null
                       ? createElement(importedNode.getNodeName())
                       : createElementNS(importedNode.getNamespaceURI(), importedNode.getNodeName()));
      NamedNodeMap attrs = importedNode.getAttributes();
      for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
        Attr a = (Attr)attrs.item(i);
        if (a.getLocalName() == null) e.setAttribute(a.getName(), a.getValue());
        else e.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
      }
      n = e;
      break;
    }
    case ATTRIBUTE_NODE: {
      Attr a = (Attr)importedNode;
      Attribute attr = (Attribute)(a.getLocalName() == null ? createAttribute(a.getName())
                                   : createAttributeNS(a.getNamespaceURI(), a.getName()));
      // The value is set directly; an attribute returns before the deep step, so its children are
      // never imported.
      attr.value = a.getValue();
      return attr;
    }
    case TEXT_NODE:
      return createTextNode(importedNode.getNodeValue());
    case CDATA_SECTION_NODE:
      return createCDATASection(importedNode.getNodeValue());
    case COMMENT_NODE:
      return createComment(importedNode.getNodeValue());
    case PROCESSING_INSTRUCTION_NODE:
      return createProcessingInstruction(importedNode.getNodeName(), importedNode.getNodeValue());
    case DOCUMENT_FRAGMENT_NODE:
      n = new DocumentFragmentNode(this);
      break;
    default:
      // Documents, doctypes, entities and notations cannot be imported.
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, importedNode.getNodeName());
    }
    // Each child is imported by the same rules and appended, so the copy is checked like any
    // insertion.
    if (deep)
      for (org.w3c.dom.Node c = importedNode.getFirstChild(); c != null; c = c.getNextSibling())
        n.appendChild(importNode(c, true));
    return n;
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
    Name[] n = splitQName(qualifiedName);
    Name uri = nameOf(namespaceURI);
    // A prefix needs a namespace; an unprefixed name may have none.
    if (n[0] != null && uri == null)
      throw domError(DOMException.NAMESPACE_ERR, WMDocumentExceptionBundle.UNDECLARED_PREFIX, n[0]);
    return new ElementNode(this, n[0], n[1], uri);
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
    Name[] n = splitQName(qualifiedName);
    Name uri = nameOf(namespaceURI);
    if (n[0] != null && uri == null)
      throw domError(DOMException.NAMESPACE_ERR, WMDocumentExceptionBundle.UNDECLARED_PREFIX, n[0]);
    return new Attribute(this, n[0], n[1], uri, "");
  }

  public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    return getElements(namespaceURI, localName, true);
  }

  public Element getElementById(String elementId) {
    ElementNode root = (ElementNode)getDocumentElement();
    // A document without an element has no element by id.
    return root == null ? null : root.findById(elementId);
  }

  public String getInputEncoding() {
    // The encoding given, or detected on load; reading it does not start a load.
    return encoding;
  }

  public String getXmlEncoding() {
    ensureLoadedForDom();
    return xmlEncoding;
  }

  public boolean getXmlStandalone() {
    ensureLoadedForDom();
    return xmlStandalone;
  }

  public void setXmlStandalone(boolean standalone) throws DOMException {
    xmlStandalone = standalone;
  }

  public String getXmlVersion() {
    ensureLoadedForDom();
    return xmlVersion;
  }

  public void setXmlVersion(String version) throws DOMException {
    // Only "1.0" and "1.1" are accepted; null throws too.
    if (!"1.0".equals(version) && !"1.1".equals(version))
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, version);
    xmlVersion = version;
  }

  public boolean getStrictErrorChecking() {
    return strictErrorChecking;
  }

  public void setStrictErrorChecking(boolean strict) {
    strictErrorChecking = strict;
  }

  public String getDocumentURI() {
    return baseURL;
  }

  public void setDocumentURI(String documentURI) {
    baseURL = documentURI;
  }

  /**
   * Moves a node of another document of this model into this document.
   */
  public org.w3c.dom.Node adoptNode(org.w3c.dom.Node source) throws DOMException {
    // Documents, doctypes and nodes of other implementations are not adopted; the answer is then
    // null.
    if (!(source instanceof Node) || source instanceof Document || source instanceof DTD) return null;
    Node n = (Node)source;
    if (n instanceof Attribute) {
      // The node leaves its owner element or parent before its owner document changes.
      if (((Attribute)n).owner != null) ((Attribute)n).owner.removeAttribute((Attribute)n);
    }
    else if (n.parent != null) n.parent.removeChild((org.w3c.dom.Node)n);
    adopt(n);
    return n;
  }

  /**
   * Rewrites the owner document of the whole subtree, attributes included; names and namespaces
   * stay.
   */
  private void adopt(Node n) {
    n.document = this;
    if (n instanceof ElementNodeBase) {
      for (Attribute a = ((ElementNodeBase)n).firstAttribute; a != null; a = a.next) a.document = this;
      for (Node c = ((ElementNodeBase)n).firstChild; c != null; c = c.nextSibling) adopt(c);
    }
  }

  public DOMConfiguration getDomConfig() {
    // The parameters live with the document; each call returns a new view of them.
    if (domConfig == null) domConfig = new HashMap<String, Object>();
    return new DOMConfiguration() {
      public void setParameter(String name, Object value) {
        if (!canSetParameter(name, value)) throw new org.w3c.dom.DOMException(DOMException.NOT_FOUND_ERR, name);
        // Names are stored lower-cased and looked up lower-cased, so "Foo" and "foo" are one
        // parameter.
        domConfig.put(name.toLowerCase(), value);
      }
      public Object getParameter(String name) {
        return domConfig.get(name.toLowerCase());
      }
      public boolean canSetParameter(String name, Object value) {
        // Any name takes a boolean, a string or null.
        return name != null && (value == null || value instanceof Boolean || value instanceof String);
      }
      public DOMStringList getParameterNames() {
        // A snapshot of the names at this call.
        final String[] names = domConfig.keySet().toArray(new String[0]);
        return new DOMStringList() {
          public String item(int i) { return i >= 0 && i < names.length ? names[i] : null; }
          public int getLength() { return names.length; }
          public boolean contains(String s) { return domConfig.containsKey(s); }
        };
      }
    };
  }

  public void normalizeDocument() {
    normalize();
  }

  public org.w3c.dom.Node renameNode(org.w3c.dom.Node n, String namespaceURI, String qualifiedName) throws DOMException {
    // Only nodes of this implementation owned by this document can be renamed.
    if (!(n instanceof Node) || ((Node)n).document != this)
      throw domError(DOMException.WRONG_DOCUMENT_ERR, WMDocumentExceptionBundle.WRONG_DOCUMENT);
    Name[] q = splitQName(qualifiedName);
    Name uri = nameOf(namespaceURI);
    if (n instanceof ElementNode) {
      ElementNode e = (ElementNode)n;
      e.prefix = q[0];
      e.localName = q[1];
      e.namespaceUri = uri;
    }
    else if (n instanceof Attribute) {
      Attribute a = (Attribute)n;
      a.prefix = q[0];
      a.localName = q[1];
      a.namespaceUri = uri;
    }
    else throw new DOMException(DOMException.NOT_SUPPORTED_ERR, n.getNodeName());
    // A rename counts as a change of the tree.
    changed();
    return n;
  }
}
