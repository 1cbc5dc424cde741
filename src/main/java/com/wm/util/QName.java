package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.resources.UtilExceptionBundle;
import com.wm.util.sort.Sortable;

import java.text.Collator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A QName is an XSD-compliant
 * representation of a name as that in "
 * <http://www.w3.org/TR/REC-xml-names/#NT-QName>" and "
 * <http://www.w3.org/TR/xmlschema-2/#QName>".
 * 
 * <p>
 * 
 * An instance of this class is similar to that of "QNameBase" in
 * XMLBeans. The difference is that the two parts of the name:
 * "namespaceName" and "localName", are represented using "Name" here
 * instead of using "String", thus improving the performance of
 * constructing / comparing QNames.
 * 
 * <p>
 * 
 * Unlike the XSD definition, we do not differentiate on an "empty
 * namespace name" and "absent namespace name", since in our XML
 * implementation (In particular the implementation of various nodes),
 * we do not differentiate between them. Therefore, the term
 * "namespace name" is used solely to mean "absent namespace name".
 *
 */
public class QName
  implements IDataPortable, IDataCodable, ValuesCodable, Showable, Sortable 
{
  
  /**
   * Interning cache keyed by "ncName#xmlns"; one QName instance exists per distinct key, so equal
   * names share identity. Entries are never removed.
   */
  private static final ConcurrentHashMap<String, QName> names = new ConcurrentHashMap<String, QName>(10000, 0.75F, 1);
  
  /**
   * Built through create, so it is interned like any other QName; its key is "$#null".
   */
  public static final QName END = create(null, "$");
  
  /**
   * Marker namespace that computeQName maps back to null. That check uses ==, so it relies on
   * Name.create returning the same instance for equal strings.
   */
  public static final Name NO_NAMESPACE = Name.create("http://www.webMethods.com/noNamespace/");

  /**
   * The namespace name of this QName. 
   */
  Name _xmlns;
  
  /**
   * The local name of this QName. 
   */
  Name _ncName;
  
  /**
   * The hash code of this QName. 
   */
  int _hash;

  /**
   * The string representation for "ncName#xmlns".
   */
  String _id;

  public static final String KEY_QNAME_XMLNS = "xmlns";
  public static final String KEY_QNAME_NCNAME = "ncName";

  private static final String KEY_NAMESPACE_URI = "namespace name";  
  private static final String KEY_LOCAL_NAME = "local name";

  //***********************************************************************
  //***********************[ Constructors ]********************************
  //***********************************************************************
  /**
   * Constructor private. QName objects are constructed using one of
   * the static creator methods provided by this class.
   */
  private QName(String xmlns, String ncName, String id, int hash) {
    // The constructor only runs from _create, after the id and hash are computed from the same two
    // strings.
    _xmlns = Name.create(xmlns);
    _ncName = Name.create(ncName);
    _id = id;
    _hash = hash;
  }

  /**
   * Protected no-argument constructor. QName objects are constructed
   * using one of the static creator methods provided by this class.
   */
  protected QName() {
    // no-ops
  }

  //***********************************************************************
  //*************[ Standard QName Accessors and Mutators ]*****************
  //***********************************************************************

  /**
   * Gets the namespace name portion of this QName.
   *
   * @return the namespace name portion of this QName.
   */
  public String getNamespace() {
    return _xmlns != null ? _xmlns.toString() : null; 
  }

  /**
   * Gets the local name portion of this QName.
   *
   * @return the local name portion of this QName.
   */
  public String getNCName() {
    return _ncName != null ? _ncName.toString() : null;
  }
  
  /**
   * Gets the namespace name portion of this QName.
   *
   * @return the namespace name portion of this QName.
   */
  public Name getNamespaceName() {
    return _xmlns;
  }

  /**
   * Gets the local name portion of this QName.
   *
   * @return the local name portion of this QName.
   */
  public Name getLocalName() {
    return _ncName;
  }

  //*************************************************************
  //************************[ accessors ]************************
  //*************************************************************
  /**
   * @see com.wm.util.coder.ValuesCodable#setValues(com.wm.util.Values)
   */
  public void setValues(Values values) {
  }
  
  /**
   * @see com.wm.util.coder.ValuesCodable#getValues()
   */
  public Values getValues() {
    // Empty strings are written as null here, while getIData keeps them as they are.
    Object[][] o = {
        {KEY_QNAME_XMLNS, 
            (_xmlns != null && _xmlns.toString().length() != 0) ? _xmlns.toString() : null},
        {KEY_QNAME_NCNAME,
            (_ncName != null && _ncName.toString().length() != 0) ? _ncName.toString() : null}
    };
    return new Values(o);
  }
  
  /**
   * @see com.wm.data.IDataPortable#setIData(com.wm.data.IData)
   */
  public void setIData(IData data) {
  }
  
  /**
   * @see com.wm.data.IDataPortable#getIData()
   */
  public IData getIData() {
    Object[][] o = {
        {KEY_QNAME_XMLNS,
            _xmlns != null? _xmlns.toString() : null},
        {KEY_QNAME_NCNAME,
            _ncName != null? _ncName.toString() : null}
    };
    
    return IDataFactory.create(o);
  }

  /**
   * Sets the state of this Showable using the given data.
   *
   * @param values the Values to initialized this class with.
   */
  public void setFromData(IData values) {
    setIData(values);
  }

  /**
   * Returns the data representation of this class.
   *   
   * @return the data object representing this class.
   */
  public IData getAsData() {
    return getIData();
  }
  
  /**
   * Creates a new
   * <code>QName</code> object from
   * the given
   * <code>IData</code> object.
   *
   * @param values the <code>IData</code> of the QName.
   * 
   * @return a
   *         <code>QName</code> object created from the given
   *         <code>IData</code>.
   */
  public static final QName create(IData values) {
    // A null input gives null, not a QName.
    if (values == null)
      return null;
    IDataCursor ic = values.getCursor();
    // Missing keys come back as null, and "" is passed on unchanged. So create(IData) can intern a
    // QName keyed "#" plus "" that create(String, String) would never build.
    QName tmp = _create(IDataUtil.getString(ic, KEY_QNAME_XMLNS),
                        IDataUtil.getString(ic, KEY_QNAME_NCNAME));
    ic.destroy();
    return (tmp);
  }  

  /**
   * Creates a new
   * <code>QName</code> object from
   * the given
   * <code>Values</code> object.
   *
   * @param values the <code>Values</code> of the QName.
 * 
   * @return a
   *         <code>QName</code> object created from the given
   *         <code>Values</code>.
   */
  public static final QName create(Values values) {
    if (values == null)
      return null;

    IDataCursor ic = values.getCursor();
    QName tmp = _create(IDataUtil.getString(ic, KEY_QNAME_XMLNS),
                        IDataUtil.getString(ic, KEY_QNAME_NCNAME));
    ic.destroy();
    return (tmp);
  }  
  
  /**
   * Creates a new
   * <code>QName</code> object from
   * the given Strings.
   *
   * @param xmlns (namespace name) the <code>String</code> representing
   *              namespace name of the QName. It can be <code>null</code>.
   * @param ncName (local name) the <code>String</code> representing
   *               local name of the QName.
   * 
   * @return a
   *         <code>QName</code> object created from the given Strings.
   */
  public static final QName create(String xmlns, String ncName) {
    // An empty namespace becomes null, so ("", "a") and (null, "a") intern to the same "a#null"
    // instance. That matches the class rule that an empty namespace and an absent one are the
    // same.
    if (xmlns != null && xmlns.length() == 0)
      return _create(null, ncName);
    else
      return _create(xmlns, ncName);
  }    

  /**
   * Creates a new
   * <code>QName</code> object from
   * the given Names.
   *
   * @param xmlns (namespace name) the <code>Name</code> representing
   *              namespace name of the QName. It can be <code>null</code>.
   * @param ncName (local name) the <code>Name</code> representing
   *               local name of the QName.
   * 
   * @return a
   *         <code>QName</code> object created from the given Names.
   */
  public static final QName create(Name xmlns, Name ncName) {
    // Both parts map empty to null here, including the local name, so an empty local name gives
    // the key "null#...".
    return _create(
        xmlns != null && xmlns.toString().length() != 0 ? xmlns.toString() : null,
        ncName != null && ncName.toString().length() != 0 ? ncName.toString() : null);
  }    
  
  /**
   * Create a new QName. If there is an identical QName already in
   * cache, return that instead.
   * 
   * @param xmlns (namespace name) the <code>String</code> representing
   *              namespace name of the QName. It can be <code>null</code>.
   * @param ncName (local name) the <code>String</code> representing
   *               local name of the QName.
   * @return a new QName object or a QName object in cache that is identical.
   */
  private static final QName _create(String xmlns, String ncName) {
    // Null parts become the text "null". For example, (null, "item") gives "item#null", and
    // ("urn:x", "item") gives "item#urn:x".
    String id = ncName + '#' + xmlns;
    QName qn = names.get(id);
    if (qn == null) {
      // The hash is taken from id, so hashCode agrees with the key the instance is interned under.
      int hash = id.hashCode();
      qn = new QName(xmlns, ncName, id, hash);
      // Two threads can both miss the get. putIfAbsent makes the loser adopt the winner's
      // instance, which keeps one instance per key.
      QName alreadyCached = names.putIfAbsent(id, qn);
      if (alreadyCached != null) {
        qn = alreadyCached;
      }
    }
    return qn;
  }    
  
  //***********************************************************************
  //************************[ Basic Operators ]****************************
  //***********************************************************************
  /**
   * Gets the string representation of this QName.
   *
   * @return the string representation of this QName.
   */
  public String toString() {
    // The id is the interning key, not a display form; use toDisplayString for that.
    return _id;
  }

  public boolean equals(Object lhs) {
    if (this == lhs)
      return true;
    else if (lhs instanceof QNameComparable) {
      // Equality beyond identity is delegated to a QNameComparable argument. Two distinct QName
      // instances are never equal, which is consistent because interning gives equal keys the same
      // instance.
      return lhs.equals(this);
    } else {
      return false;
    }
  }

  public int hashCode() {
    return _hash;
  }

  //***********************************************************************
  //************************[ Extended Accessors ]****************************
  //***********************************************************************
  /**
   * Gets the view of this QName.
   *
   * @return the view of this QName.
   */
  public Values getView() {
    // Like getIData, a null part is shown as null.
    Object[][] o = {
        {KEY_NAMESPACE_URI, _xmlns != null ? _xmlns.toString() : null},
        {KEY_LOCAL_NAME, _ncName != null ? _ncName.toString() : null}
    };
    return new Values(o);
  }    

  //***********************************************************************
  //**************************[ XML Utilities ]**************************
  //***********************************************************************
  public static final QName computeQName(String ref, ElementNodeBase node)
    throws WMDocumentException, RuntimeException
  {
    // The text after the first colon becomes the local name. With no colon, indexOf gives -1, so
    // substring(0) keeps the whole ref.
    if (ref == null) return null;
    int colon = ref.indexOf(':');
    String prefix = null;    // in String
    String ncName = null;    // in String
    Name namespaceURI = null;

    // get prefix
    if (colon > -1)
      prefix = ref.substring(0, colon);

    // get ncName (refName)
    ncName = ref.substring(colon+1, ref.length());

    if (prefix != null) {
      // the element has a namespace prefix
      Name composedPrefix = Name.create(prefix);
      // A prefix must resolve through the in-scope declarations of node. Otherwise a bare
      // RuntimeException is thrown.
      NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(composedPrefix);
      if (ns != null) {
        namespaceURI = ns.getUri();
      }

      if (namespaceURI == null) {
        // we cannot find any namespace name with the given prefix
        throw new RuntimeException();
      }
    }
    else {
      // With no prefix, the null-prefix lookup supplies the namespace. If nothing is found, the
      // QName has no namespace.
      NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(null);
      if (ns != null)
        namespaceURI = ns.getUri();
    }
    if (namespaceURI == NO_NAMESPACE) {
      // For QName class, When there is no targetNS, we should use null.
      namespaceURI = null;
    }

    // Goes through the Name overload, so an empty URI or local name is mapped to null.
    return QName.create(namespaceURI, Name.create(ncName));
  }

  public static QName computeQName( String ref, WmAttribute attrNode) 
    throws Exception
  {
    if (ref == null) return null;
    int colon = ref.indexOf(':');
    String prefix = null;    // in String
    String ncName = null;    // in String
    Name composedPrefix = null;
    Name namespaceURI = null;
    // get prefix
    if (colon > -1)
      prefix = ref.substring(0, colon);
    // get ncName (refName)
    ncName = ref.substring(colon+1, ref.length());
    if (prefix != null) {
      composedPrefix = Name.create(prefix);
    }
    // Resolution uses only the declaration chain starting at the first namespace declaration of
    // attrNode. An attribute with no declarations always throws.
    NamespaceDecl firstNamespaceDecl = attrNode.getFirstNamespaceDecl();
    if (firstNamespaceDecl != null) {
       NamespaceDecl ns = 
         firstNamespaceDecl == null? 
               null:firstNamespaceDecl.lookupByPrefix(composedPrefix);
      if (ns != null) {
         namespaceURI = ns.getUri();
      }
      // Unlike the element variant, a missing namespace throws even when ref has no prefix.
      if (namespaceURI == null) {
       // we cannot find any namespace name with the given prefix
        throw new Exception();
      }
      return QName.create(namespaceURI, Name.create(ncName)); 
    }
    // the attribute has no namespace declarations
    throw new Exception();
  }

  /**
   * Implements {@link Sortable}.
   * 
   * @see com.wm.util.sort.Sortable#compare(com.wm.util.sort.Sortable, boolean, int)
   */
  public int compare(Sortable cmp, boolean reverse, int sort_by) {
    int result = 0;
    // A non-QName argument compares as 0.
    if (cmp instanceof QName) {
      QName anotherQName = (QName) cmp;
      // The comparison uses the default-locale Collator, so the order can differ between locales.
      // A null namespace sorts before any namespace.
      Collator coll = Collator.getInstance();
      
      String origNamespace = this.getNamespace();
      String anotherNamespace = anotherQName.getNamespace();
      if (origNamespace == null && anotherNamespace == null) {
        result = 0;
      } else if (origNamespace != null && anotherNamespace == null) {
        result = 1;
      } else if (origNamespace == null && anotherNamespace != null) {
        result = -1;
      } else {
        result = coll.compare(origNamespace, anotherNamespace);
      }
      
      if (result == 0) {
        // A null local name is passed straight to Collator.compare here.
        result = coll.compare(this.getNCName(), anotherQName.getNCName());
      }
      
      if (reverse) {
        result = 0 - result;
      }
    }
    return result;
  }

  /**
   * Returns the combined length of the namespace name and the local name.
   * @return the combined length of the two parts of this QName.
   */
  public int size() {
    // A null part counts as length 0.
    if (_xmlns == null && _ncName == null)
      return 0;
    else if (_xmlns != null && _ncName == null)
      return _xmlns.toString().length();
    else if (_xmlns == null && _ncName != null)
      return _ncName.toString().length();
    else if (_xmlns != null && _ncName != null)
      return (_xmlns.toString().length() + _ncName.toString().length());
      // Never reached: the four branches above cover every null combination.
      return -1;
  }
  
  /**
   * Validates the Namespace Name and Local Name.
   * 
   * @param namespaceName The given Namespace Name.
   * @param localName The given Local Name.
   * @return true if the Local Name is valid.
   * @throws LocalizedException If the Local Name is null, empty or not a
   *                            valid NCName, or the Namespace Name is empty.
   */
  public static boolean validate(String namespaceName, String localName) 
    throws LocalizedException 
  {  
    // Local Name is NULL.
    if (localName == null)
      throw new LocalizedException(
          UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME0, "");
    
    // Local Name is empty.
    if (localName.length() == 0)
      throw new LocalizedException(
          UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME1, "");
    
    // Namespace Name is empty.
    if (namespaceName != null && namespaceName.length() == 0)
      throw new LocalizedException(
          UtilExceptionBundle.class, UtilExceptionBundle.EMPTY_NAMESPACE_NAME, "");
      
    // Invalid Local Name.
    boolean valid = NCName.validate(localName);
    // The local name check runs only after the null and empty checks, so NCName.validate never
    // sees null or "".
    if (!valid)
      throw new LocalizedException(
          UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME2, "", localName);
    
    return valid;
  }  
  
  /**
   * Render the QName in the format "Local Name {Namespace URI}".
   * @return The QName String in the format "Local Name {Namespace URI}".
   */
  public String toDisplayString() {
    if (_xmlns == null)
      return _ncName.toString();
    // Example: local name "item" with namespace "urn:x" gives "item {urn:x}".
    return Strings.cat(_ncName.toString() + " ", "{", _xmlns.toString(), "}");
  }
  
}
