/*
 * Abstract base for namespace nodes, holding the owning namespace and package, the interned name,
 * the type, comment, hints, display metadata and a lock state. getValues/setValues and
 * getAsData/setFromData move the same KEY_NSN_* keys out of and into a node, as Values or as
 * IData. The setters resolve the package through the namespace, so ns must be assigned first.
 * Nodes sort by a per-type rank letter and then by collated node name, and types also map to int
 * bit constants registered in a string enum. Subclasses can override the register, dependency and
 * search hooks, whose defaults here report success, no dependencies, no change, or a match on the
 * full name only.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.ResultBuilder;
import com.wm.lang.ns.search.Root;
import com.wm.lang.ns.search.SearchCondition;
import com.wm.lang.ns.search.SearchResult;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.lang.ns.search.Searchable;
import com.wm.util.IntEnum;
import com.wm.util.Reportable;
import com.wm.util.ValidationsUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.text.Collator;

/**
 * Concrete classes extend this class to represent the different kinds of hosted
 * node types.
 */
public abstract class NSNode implements ValuesCodable, IDataPortable, Cloneable, Reportable,
    Sortable, Searchable {
  /**
   * Default type for nodes built without one; getNodeType reports it as NODE_UNKNOWN and compare
   * ranks it last.
   */
  public static final NSType NODE_UNKNOWN_TYPE = NSType.create("unknown");

  /**
   * setValues and setFromData use ns to resolve the stored package name; setPackage leaves pkg
   * untouched when ns is null.
   */
  Namespace ns;
  NSPackage pkg;
  /**
   * Comes from NSName.create, so the object is shared with every other holder of the same name.
   */
  NSName nsName;
  String comment;
  Values hints;
  String fingerprint;
  boolean isPublic;
  NSType nodeType = NODE_UNKNOWN_TYPE;
  String label;
  String displayName;
  String favorite;
  String tags;

  protected NSNode(Namespace ns, NSPackage pkg, NSName nsName, NSType nodeType) {
    this.ns = ns;
    this.pkg = pkg;
    this.nsName = nsName;
    this.nodeType = nodeType;
  }

  /**
   * ns is assigned before setFromData because the package lookup there is skipped while ns is
   * null.
   */
  protected NSNode(Namespace ns, IData values) {
    this.ns = ns;
    setFromData(values);
  }

  protected NSNode(Namespace ns, Values values) {
    this.ns = ns;
    // Same ordering reason as the IData constructor: ns must exist before setValues resolves the
    // package.
    setValues(values);
  }

  public NSPackage getPackage() {
    return pkg;
  }

  public NSName getNSName() {
    return nsName;
  }

  public String getComment() {
    return comment;
  }

  public NSType getNodeTypeObj() {
    return nodeType;
  }

  public Namespace getNamespace() {
    return ns;
  }

  public Values getHints() {
    return hints;
  }

  public void setNamespace(Namespace ns) {
    this.ns = ns;
  }

  public void setPackage(NSPackage pkg) {
    this.pkg = pkg;
  }

  public void setNSName(NSName name) {
    this.nsName = name;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setHints(Values hints) {
    this.hints = hints;
  }

  public void setHints(IData hints) {
    this.hints = Values.use(hints);
  }

  private void setNodeType(NSType nodeType) {
    this.nodeType = nodeType;
  }

  /**
   * Builds a snapshot under the KEY_NSN_* keys that setValues reads back. Hints are handed out as
   * a clone rather than the node's own object, a missing type becomes "unknown", name and package
   * become strings, and isPublic becomes "true" or "false".
   */
  public Values getValues() {
    Values cloneHints = null;
    if (hints != null) {
      cloneHints = (Values)hints.clone();
    }
    Object[][] o = {
        {NSNode.KEY_NSN_TYPE, (nodeType != null ? nodeType.getValue() : "unknown")},
        {NSNode.KEY_NSN_SUB_TYPE, (nodeType != null ? nodeType.getSubType() : "unknown")},
        {NSNode.KEY_NSN_NSNAME, (nsName != null ? nsName.toString() : null)},
        {NSNode.KEY_NSN_PACKAGE, (pkg != null ? pkg.getName() : null)},
        {NSNode.KEY_NSN_COMMENT, comment}, {NSNode.KEY_NSN_HINTS, cloneHints},
        {NSNode.KEY_NSN_FINGERPRINT, fingerprint},
        {NSNode.KEY_NSN_PUBLIC, Boolean.toString(isPublic)}, {NSNode.KEY_NSN_LABEL, label},
        {NSNode.KEY_NSN_DISPLAYNAME, displayName}, {NSNode.KEY_NSN_FAVORITE, favorite},
        {NSNode.KEY_NSN_TAGS, tags}

    };
    return new Values(o);
  }

  /**
   * Null input leaves the node unchanged. Otherwise every field is overwritten from the keys,
   * including nsName, which NSName.create turns into null when the stored name is null or empty;
   * the current package stays if ns is unset.
   */
  public void setValues(Values values) {
    if (values == null) {
      return;
    }
    setNodeType(NSType.create(values.getString(NSNode.KEY_NSN_TYPE),
        values.getString(NSNode.KEY_NSN_SUB_TYPE)));
    nsName = NSName.create(values.getString(NSNode.KEY_NSN_NSNAME));
    if (ns != null) {
      setPackage(ns.getPackage(values.getString(NSNode.KEY_NSN_PACKAGE)));
    }
    setComment(values.getString(NSNode.KEY_NSN_COMMENT));
    setHints(values.getValues(NSNode.KEY_NSN_HINTS));

    fingerprint = values.getString(NSNode.KEY_NSN_FINGERPRINT);
    isPublic = values.getBoolean(NSNode.KEY_NSN_PUBLIC);
    label = values.getString(NSNode.KEY_NSN_LABEL);
    displayName = values.getString(NSNode.KEY_NSN_DISPLAYNAME);
    favorite = values.getString(NSNode.KEY_NSN_FAVORITE);
    tags = values.getString(NSNode.KEY_NSN_TAGS);

  }

  /**
   * Same keys and conversions as getValues, returned as IData built by IDataFactory.
   */
  public IData getAsData() {
    Values cloneHints = null;
    if (hints != null) {
      cloneHints = (Values)hints.clone();
    }
    Object[][] o = {
        {NSNode.KEY_NSN_TYPE, (nodeType != null ? nodeType.getValue() : "unknown")},
        {NSNode.KEY_NSN_SUB_TYPE, (nodeType != null ? nodeType.getSubType() : "unknown")},
        {NSNode.KEY_NSN_NSNAME, (nsName != null ? nsName.toString() : null)},
        {NSNode.KEY_NSN_PACKAGE, (pkg != null ? pkg.getName() : null)},
        {NSNode.KEY_NSN_COMMENT, comment}, {NSNode.KEY_NSN_HINTS, cloneHints},
        {NSNode.KEY_NSN_FINGERPRINT, fingerprint},
        {NSNode.KEY_NSN_PUBLIC, Boolean.toString(isPublic)}, {NSNode.KEY_NSN_LABEL, label},
        {NSNode.KEY_NSN_DISPLAYNAME, displayName}, {NSNode.KEY_NSN_FAVORITE, favorite},
        {NSNode.KEY_NSN_TAGS, tags}

    };
    return IDataFactory.create(o);
  }

  /**
   * Mirror of setValues for IData, reading every key through one cursor that is destroyed at the
   * end; hints must be stored as IData, given the cast.
   */
  public void setFromData(IData values) {
    if (values == null) {
      return;
    }
    IDataCursor ic = values.getCursor();
    setNodeType(NSType.create(IDataUtil.getString(ic, NSNode.KEY_NSN_TYPE),
        IDataUtil.getString(ic, NSNode.KEY_NSN_SUB_TYPE)));
    nsName = NSName.create(IDataUtil.getString(ic, NSNode.KEY_NSN_NSNAME));
    if (ns != null) {
      setPackage(ns.getPackage(IDataUtil.getString(ic, NSNode.KEY_NSN_PACKAGE)));
    }
    setComment(IDataUtil.getString(ic, NSNode.KEY_NSN_COMMENT));
    setHints((IData)IDataUtil.get(ic, NSNode.KEY_NSN_HINTS));

    fingerprint = IDataUtil.getString(ic, NSNode.KEY_NSN_FINGERPRINT);
    isPublic = IDataUtil.getBoolean(ic, NSNode.KEY_NSN_PUBLIC);
    label = IDataUtil.getString(ic, NSNode.KEY_NSN_LABEL);
    displayName = IDataUtil.getString(ic, NSNode.KEY_NSN_DISPLAYNAME);
    favorite = IDataUtil.getString(ic, NSNode.KEY_NSN_FAVORITE);
    tags = IDataUtil.getString(ic, NSNode.KEY_NSN_TAGS);
    ic.destroy();
  }

  /**
   * Keys for lock details; the int codes below are the values gLockState holds and getLockState
   * returns.
   */
  public static final String KEY_OWNER = "OWNER";

  public static final String KEY_HOST = "HOST";

  public static final String KEY_LOCK_TIME = "LOCK_TIME";

  public static final String KEY_SYSTEM_USER = "WM_NS_SYSTEM_USER";

  public static final String KEY_LOCK_STATUS = "LOCK_STATUS";

  public static final int LOCKED = 1;

  public static final int UNLOCKED = 2;

  public static final int LOCKED_USER_LOCKED = 3;

  public static final int LOCKED_OTHER_LOCKED = 4;

  public static final int LOCKED_SYSTEM_LOCKED = 5;

  // NODE Object related Constants

  public static final String KEY_NSN_TYPE = "node_type";

  public static final String KEY_NSN_SUB_TYPE = "node_subtype";

  public static final String KEY_NSN_PACKAGE = "node_pkg";

  public static final String KEY_NSN_NSNAME = "node_nsName";

  public static final String KEY_NSN_COMMENT = "node_comment";

  public static final String KEY_NSN_HINTS = "node_hints";

  public static final String KEY_NSS_UNIVERSAL_NAME = "svc_universal_name";

  public static final String KEY_NSN_FINGERPRINT = "fingerprint";

  public static final String KEY_NSN_PUBLIC = "is_public";

  public static final String KEY_NSN_SAVE_ASSET = "node_comment";

  public static final String KEY_NSN_LABEL = "label";

  public static final String KEY_NSN_DISPLAYNAME = "displayName";

  public static final String KEY_NSN_FAVORITE = "favorite";

  public static final String KEY_NSN_TAGS = "tags";

  /**
   * Public and mutable; starts UNLOCKED and nothing in this class changes it.
   */
  public int gLockState = UNLOCKED;

  public int getLockState() {
    return gLockState;
  }

  /**
   * Orders first by type rank letter: interface a, service b, trigger c, record d, schema e, other
   * known types y, unknown z. Then it orders by node name with a default-locale Collator at
   * tertiary strength, so case differences still separate names; both nodes need a name. An
   * interface against a service compares "a" with "b", giving a negative result. reverse negates
   * the result, and a non-NSNode compares as equal.
   */
  public int compare(Sortable cmp, boolean reverse, int sortBy) {

    if (cmp instanceof NSNode) {
      NSNode node = (NSNode)cmp;
      String ctype = node.getNodeTypeSortName();
      String ntype = getNodeTypeSortName();

      int result = ntype.compareTo(ctype);

      if (result == 0) {
        Collator col = Collator.getInstance();
        col.setStrength(Collator.TERTIARY);
        result = col.compare(getNSName().getNodeName().toString(), node.getNSName().getNodeName()
            .toString());
      }
      if (reverse) {
        result = 0 - result;
      }
      return result;

    }
    return 0;
  }

  /**
   * Shallow copy: hints, name, package and namespace objects are shared with the original.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /** Clone a duplicate of this node. */
  public Object deepClone() {

    NSNode newNode = null;
    try {
      newNode = (NSNode)super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }

    // Only hints get their own copy; package, type, name and namespace are set to the same
    // references super.clone already copied.
    if (newNode.hints != null) {
      newNode.hints = (Values)newNode.hints.clone();
    }
    newNode.setPackage(pkg);
    newNode.setComment(comment);
    newNode.setNodeType(nodeType);
    newNode.setNSName(nsName);
    newNode.setNamespace(ns);
    // Label, display name, favorite and tags are reassigned only when non-empty; otherwise the
    // values carried over by super.clone remain.
    if (!ValidationsUtil.isNullOREmpty(label))
      newNode.setLabel(label);
    if (!ValidationsUtil.isNullOREmpty(displayName))
      newNode.setDisplayName(displayName);
    if (!ValidationsUtil.isNullOREmpty(favorite))
      newNode.setFavorite(favorite);
    if (!ValidationsUtil.isNullOREmpty(tags))
      newNode.setTags(tags);
    return newNode;
  }

  /**
   * Provides access to reportable data of this node. By default these are the
   * node's values.
   *
   * @return Values object containing specific reportable keys.
   */
  public Values getReportable() {
    // By default everything getValues returns is reportable.
    return getValues();
  }

  /**
   * Register a node.
   *
   * @return Indicates whether node was "registered" properly
   */
  public boolean register() {
    // Default hook with nothing to register, reported as success.
    return true;
  }

  /**
   * Unregisters a node.
   */
  public boolean unregister() {
    return true;
  }

  /**
   * Return an array of NSReference objects representing the dependencies of
   * this node on other NSNodes.
   */
  public NSReference[] getDependencies() {
    // Default: no dependencies.
    return NSReference.REFERENCE_NONE;
  }

  /**
   * Provides an opportunity for a node to change itself if one of its
   * dependencies changes location.
   *
   * @param oldNode
   *          is the old NSName for the node.
   * @param newNode
   *          is the new NSName for the node.
   * @return true if the node changed.
   */
  public boolean nodeChanged(NSName oldNode, NSName newNode) {
    // Default: the node never changes when a dependency moves.
    return false;
  }

  /**
   * Declared before the static block below, and static initializers run in textual order, so the
   * enum exists when that block registers names; moving it after the block would leave it null
   * there.
   */
  static final IntEnum nodeTypeEnum = new IntEnum(NSNode.NODE_INTERFACE);
  
  /**
   * Rank letters compared by compare; plain string order of these single letters gives the type
   * order.
   */
  static final String IFC_SORT_NAME = "a"; //$NON-NLS-1$

  static final String SVC_SORT_NAME = "b"; //$NON-NLS-1$

  static final String TRIGGER_SORT_NAME = "c"; //$NON-NLS-1$

  static final String DOC_TYPE_SORT_NAME = "d"; //$NON-NLS-1$

  static final String SCHEMA_SORT_NAME = "e"; //$NON-NLS-1$
  
  static final String PLUGIN_SORT_NAME = "y"; //$NON-NLS-1$

  static final String DEFAULT_SORT_NAME = "z"; //$NON-NLS-1$

  /** NodeType Enumeration **/
  public static final int NODE_UNKNOWN = -1;

  /**
   * Distinct bits so codes can be combined into masks; NODE_ALL covers every bit from
   * NODE_INTERFACE through NODE_PLUGIN.
   */
  public static final int NODE_INTERFACE = 0x1;

  public static final int NODE_SERVICE = 0x2;

  public static final int NODE_RECORD = 0x04;

  public static final int NODE_CONTENTTYPE = 0x08;

  public static final int NODE_DATATYPE = 0x10;

  public static final int NODE_SCHEMA = 0x20;

  public static final int NODE_WS = 0x40;

  public static final int NODE_PLUGIN = 0x80;

  public static final int NODE_ALL = 0xff;

  static {
      // Maps each code to the lowercase name that getNodeSType returns and getNodeType(String)
      // accepts.
      nodeTypeEnum.addInt("interface", NODE_INTERFACE);
      nodeTypeEnum.addInt("service", NODE_SERVICE);
      nodeTypeEnum.addInt("record", NODE_RECORD);
      nodeTypeEnum.addInt("contenttype", NODE_CONTENTTYPE);
      nodeTypeEnum.addInt("datatype", NODE_DATATYPE);
      nodeTypeEnum.addInt("schema", NODE_SCHEMA);
      nodeTypeEnum.addInt("webservice", NODE_WS);
      nodeTypeEnum.addInt("plugin", NODE_PLUGIN);
  }

  /**
   * Maps the stored NSType to a bit code by equality checks. Any type not listed, including
   * triggers and web services, yields NODE_PLUGIN, so NODE_WS is never returned here.
   */
  public int getNodeType() {
    if (nodeType == null || nodeType.equals(NODE_UNKNOWN_TYPE)) {
      return NODE_UNKNOWN;
    }
    else if (nodeType.equals(NSInterface.TYPE)) {
      return NODE_INTERFACE;
    }
    else if (nodeType.equals(NSService.TYPE)) {
      return NODE_SERVICE;
    }
    else if (nodeType.equals(NSRecord.TYPE)) {
      return NODE_RECORD;
    }
    else if (nodeType.equals(NSContentType.TYPE)) {
      return NODE_CONTENTTYPE;
    }
    else if (nodeType.equals(NSDatatype.TYPE)) {
      return NODE_DATATYPE;
    }
    else if (nodeType.equals(NSSchema.TYPE)) {
      return NODE_SCHEMA;
    }
    else {
      return NODE_PLUGIN;
    }
  }
  
  public String getNodeSType() {
    // Codes with no registered name, such as NODE_UNKNOWN, give "unknown".
    return nodeTypeEnum.getString(getNodeType(), "unknown");
  }
  
  public static String getNodeSType(int nodeType) {
      return nodeTypeEnum.getString(nodeType, "unknown");
    }
  public static int getNodeType(String type) {
      // Reverse lookup; an unregistered name gives NODE_UNKNOWN.
      return nodeTypeEnum.getInt(type, NODE_UNKNOWN);
  }
  /**
   * Only the six core codes map back to a type. NODE_WS, NODE_PLUGIN, NODE_ALL and any other value
   * give NODE_UNKNOWN_TYPE, so plugin and trigger types do not survive a round trip through
   * getNodeType.
   */
  public static NSType intToNSType(int nodeType) {
    switch(nodeType) {
      case NODE_INTERFACE: return NSInterface.TYPE;
      case NODE_SERVICE: return NSService.TYPE;
      case NODE_RECORD: return NSRecord.TYPE;
      case NODE_CONTENTTYPE: return NSContentType.TYPE;
      case NODE_DATATYPE: return NSDatatype.TYPE;
      case NODE_SCHEMA: return NSSchema.TYPE;
      case NODE_UNKNOWN:
      default: return NODE_UNKNOWN_TYPE;
    }
  }

  /**
   * Unlike getNodeType this recognizes triggers, while content types and datatypes fall to the
   * plugin rank "y".
   */
  private String getNodeTypeSortName() {
    if (nodeType == null || nodeType.equals(NODE_UNKNOWN_TYPE)) {
      return DEFAULT_SORT_NAME;
    }
    else if (nodeType.equals(NSInterface.TYPE)) {
      return IFC_SORT_NAME;
    }
    else if (nodeType.equals(NSService.TYPE)) {
      return SVC_SORT_NAME;
    }
    else if (nodeType.equals(NSRecord.TYPE)) {
      return DOC_TYPE_SORT_NAME;
    }
    else if (nodeType.equals(NSTrigger.TYPE)) {
      return TRIGGER_SORT_NAME;
    }
    else if (nodeType.equals(NSSchema.TYPE)) {
      return SCHEMA_SORT_NAME;
    }
    else {
      return PLUGIN_SORT_NAME;
    }
  }  

  /**
   * Is this node public?
   * 
   * @return true if public.
   */
  public boolean isPublic() {
    return isPublic;
  }

  /**
   * Set the public flag for this node.
   */
  public void setPublic(boolean isPublic) {
    this.isPublic = isPublic;
  }

  /**
   * Get the fingerprint, if set
   * 
   * @return fingerprint
   */
  public String getFingerprint() {
    return fingerprint;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getFavorite() {
    return favorite;
  }

  public void setFavorite(String favorite) {
    this.favorite = favorite;
  }

  public String getTags() {
    return tags;
  }

  public void setTags(String tags) {
    this.tags = tags;
  }
  
  @Override
  public SearchResult search(SearchCondition searchCondition){
    SearchResult result = buildSearchResult();
    String searchString = searchCondition.getSearchString();
    SearchCondition.SearchStringType searchStringType = searchCondition.getSearchStringType();
    
    // NODE matches on the full name; BOTH does the same and then falls into the empty default. Any
    // other search type returns the result with nothing added.
    switch (searchStringType) {
      case NODE:
        result.addResult(searchNodeName(searchString));
        break;
      case BOTH:
        result.addResult(searchNodeName(searchString));
      default:
    }
    return result;
  }
  
  /**
   * Matches against the full name, e.g. "a.b:svc", not just the node word. A match yields an Item
   * at a fresh Root with an empty string; no match yields null.
   */
  protected Item searchNodeName(String searchString){
    if(SearchUtil.simpleMatches(searchString, getNSName().getFullName())){
      return new Item(new Root(),""); //$NON-NLS-1$
    }  
    return null;
  }
  
  /**
   * Needs a package, since its name is read unconditionally. For a node whose type is "service",
   * the cast assumes the node is an NSService and uses its service type in place of the node type
   * object.
   */
  protected SearchResult buildSearchResult(){
    SearchResult result = ResultBuilder.searchResult()
     .setNsName(getNSName())
     .setNodePackage(getPackage().getName())
     .setType(getNodeTypeObj().getType().equals("service")?  ((NSService)this).getServiceType() : getNodeTypeObj())
     .build();
     return result;
  }
}
