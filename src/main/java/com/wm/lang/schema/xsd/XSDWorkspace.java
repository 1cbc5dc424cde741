/*
 * Holds the working state of an XSD schema compiler while it walks schema documents. It keeps
 * global declaration tables and a stack of integer build states that tells callers what construct
 * is being created. A stack of schema infosets tracks the schema document being read now. Redefine
 * and rename maps, keyed first by a source's usage string, record which type, group and
 * attribute-group names a redefine replaced and what each reference must be renamed to. A last
 * group of fields bounds how deeply type extensions may repeat, with parallel stacks that save and
 * restore that tracking around nested work.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.conv.XmlDocumentConverter;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;

public class XSDWorkspace extends CompilerWorkspace {

    /**
     * System property names read once in the constructor; a missing or non-numeric value falls
     * back to -1 and 3 respectively.
     */
    private static final String PROPERTY_USE_UNBOUNDED = "watt.core.schema.useUnboundedForMaxOccurs";
    private static final String MAX_CYCLIC_DEPTH = "watt.core.schema.anonymousCyclicExtensionDepth";

    private static final boolean debug = false;

    public Hashtable elementDecls = new Hashtable(11);
    public HashSet attributeNames = new HashSet(11);
    public Hashtable attrGroups = new Hashtable(11);
    public Hashtable modelGroups = new Hashtable(11);
    public Hashtable types = new Hashtable(11);
    public String targetNS;
    public boolean attributeFormDefaultQualified;
    public boolean elementFormDefaultQualified;

    // Control stuff
    Stack _state;
    public Schema cSchema;
    /**
     * Counter used by computeName outside XML mode; it starts at 1 so the first schema gets the
     * base name unchanged.
     */
    int _currentIndex = 1;
    public Facets facets;
    NSDeclCollecter _nsDeclCollecter;

    // for redefines - need to store entire DOM structure for each schema.
    SchemaInfoset siss[];
    Stack _sissStack;
    String _currentRedefPath;
    QName _currentRedefineName;
    boolean _baseSpecified;
    /**
     * Each of these six maps is keyed by a source's usage string; the inner map goes from a
     * component's NCName to its replacement name.
     */
    HashMap<String, HashMap<String, String>> _redefTypes;
    HashMap<String, HashMap<String, String>> _redefGroups;
    HashMap<String, HashMap<String, String>> _redefAttrGroups;
    HashMap<String, HashMap<String, String>> _renameTypes;
    HashMap<String, HashMap<String, String>> _renameGroups;
    HashMap<String, HashMap<String, String>> _renameAttrGroups;
    /**
     * Maps a redefine subpath to the usage of the schema whose redefine produced it; renameTarget
     * follows these links upward.
     */
    HashMap<String, String> _fileMap;
    HashMap<String, Integer> _fileIndex;
    boolean _processingRedefine;
    boolean _redefinesPresent;
    ArrayList<SchemaInfoset> _renameFileList;

    // For NSSchema meta-data
    java.util.HashSet<String> _exclusions;

    public String schemaDomain;
    boolean isXmlData;
    boolean failedFolderReuse;
    int _useUnboundedForMaxOccurs;
    public int _maxCyclicDepth;

    /**
     * Reads both system properties here, so changing them later has no effect on an existing
     * workspace.
     */
    XSDWorkspace() {
	facets = new Facets();
	_nsDeclCollecter = new NSDeclCollecter();
	_state = new Stack();
	_sissStack  =new Stack();
	_fileMap = new HashMap<String, String>();
	_redefTypes = new HashMap<String, HashMap<String, String>>();
	_redefGroups = new HashMap<String, HashMap<String, String>>();
	_redefAttrGroups = new HashMap<String, HashMap<String, String>>();
	_renameTypes = new HashMap<String, HashMap<String, String>>();
	_renameGroups = new HashMap<String, HashMap<String, String>>();
	_renameAttrGroups = new HashMap<String, HashMap<String, String>>();
	_processingRedefine = false;
	_redefinesPresent = false;
	_exclusions = new java.util.HashSet<String>();
	try {
	    _useUnboundedForMaxOccurs = Integer.valueOf(System.getProperty(PROPERTY_USE_UNBOUNDED, "-1"));
	} catch (NumberFormatException nfe) {
	    _useUnboundedForMaxOccurs = -1;
	}
	try {
	    _maxCyclicDepth = Integer.valueOf(System.getProperty(MAX_CYCLIC_DEPTH, "3"));
	} catch (NumberFormatException nfe) {
	    _maxCyclicDepth = 3;
	}
    }

    public void setState(Integer p_state) {
        _state.push(p_state);
    }

    /**
     * Popping an empty stack is ignored, so an extra reset is harmless and getState then reports
     * State.UNKNOWN.
     */
    public void reset() {
        if(!_state.empty())
            _state.pop();
    }

    public Integer getState() {
        if(!_state.empty())
            return (Integer)_state.peek();
        return State.UNKNOWN;
    }

    public boolean isCreatingAttributeGroup() {
        return getState() == State.CREATING_ATTRIBUTEGROUP;
    }

    public boolean isCreatingModelGroup() {
        return getState() == State.CREATING_MODELGROUP;
    }

    public boolean isCreatingComplexType() {
        return getState() == State.CREATING_COMPLEXTYPE;
    }

    public boolean isCreatingSimpleType() {
        return getState() == State.CREATING_SIMPLETYPE;
    }

    public boolean isProcessingRedefine() { return _processingRedefine; }
    public void setProcessingRedefine(boolean flag) { _processingRedefine = flag; }
    public boolean redefinesPresent() { return _redefinesPresent; }

    public void setCurrentRedefineName(QName name) {
        _currentRedefineName = name;
    }

    public QName getCurrentRedefineName() {
        return _currentRedefineName;
    }

    public boolean isBaseSpecified() {
        return _baseSpecified;
    }

    public void setBaseSpecified(boolean flag) {
        _baseSpecified = flag;
    }

    public boolean isXml() { return isXmlData; }
    public void setXml(boolean b) { isXmlData = b; }

    /**
     * Needs a current infoset and a schema already registered in uriSchemaPairs under that
     * infoset's target namespace string.
     */
    public void addExclusion(String nsName) {
	String tns = getCurrent().getTargetNamespace();
	NSSchema schema = (NSSchema)uriSchemaPairs.get(tns);
	schema._exclusionList.add(nsName);
    }

    /**
     * A null target namespace is stored under the "$$NULL" key so all no-namespace schemas share
     * one entry.
     */
    void setupSchema(String targetNS, String pathName, boolean isXML) {
	String tns = (targetNS != null) ? targetNS : "$$NULL";
        cSchema = (Schema)uriSchemaPairs.get(tns);
        // Only a newly created schema gets its domain, target namespace and XML flag; an existing
        // entry is reused untouched.
        if (cSchema == null) {
	    if (createTransientSchemas) {
		cSchema = NSSchema.createTransientSchema(ns, pkg, computeName(targetNS));
	    } else {
		cSchema = NSSchema.create(ns, pkg, computeName(targetNS));
	    }
            cSchema.setSchemaDomain(pathName);
            try {
		// The "$$NULL" placeholder is never set as a real namespace, and a rejected namespace is
		// silently skipped.
		if (!tns.equals("$$NULL")) {
		    cSchema.setTargetNamespace(tns);
		}
            } catch (TNSException ignore) {}
            cSchema.setXml(isXML);
            uriSchemaPairs.put(tns, cSchema);
        }
    }

    /**
     * Returns null when no base name is set. In XML mode the name comes from the namespace, with
     * null or empty mapped to "noNamespace". Otherwise each call advances the counter: with base
     * name a.b the calls give a.b, then a.b_2, then a.b_3.
     */
    NSName computeName(String targetNs) {
	if (b2bQName == null)
	    return null;
	NSName name;
	if (isXmlData) {
	    if (targetNs == null || targetNs.isEmpty()) targetNs = "noNamespace";
	    name = NSName.create(b2bQName.toString() + "." + XmlDocumentConverter.getSafeXmlNs(targetNs), "schema");
	} else {
	    name = _currentIndex == 1 ? b2bQName :
		NSName.create(b2bQName.toString() + "_" + _currentIndex);
	    _currentIndex++;
	}

	return name;
    }
    

    void registerNSDecl(String uri, String prefix) {
        _nsDeclCollecter.put(uri, prefix);
    }

    /**
     * The first prefix seen for a URI wins: later calls for the same URI return early. If the URI
     * has no in-scope declaration, or the declaration has no prefix, a null prefix is registered.
     */
    void registerNSDecl(String uri, ElementNode node) {
	if (uri == null || _nsDeclCollecter.containsKey(uri))
	    return;

        Name anURI = Name.create(uri);
        NamespaceDecl decl = node.lookUpInScopeNSDeclByURI(anURI);
	String prefix = null;
	if (decl != null) {
	    Name aPrefix = decl.getPrefixWm();
	    if (aPrefix != null) {
		prefix = aPrefix.toString();
	    }
	}
        registerNSDecl(uri, prefix);
    }

    protected IData createURIReferencePrefixPairs() {
        return _nsDeclCollecter.getIData();
    }

    public String getCurrentTargetNamespace() {
	return hasValidCurrent() ? getCurrent().getTargetNamespace() : null;
    }

    /**
     * getCurrentChameleonNS, getCurrentUsage and the redefine queries below call getCurrent
     * without the empty check, so an infoset must be pushed first.
     */
    public String getCurrentChameleonNS() {
	return getCurrent().getChameleonNS();
    }

    public String getCurrentUsage() {
        return getCurrent().getSource().getUsage();
    }

    public boolean isCurrentRedefineTarget() {
        return getCurrent().getSource().isRedefineTarget();
    }

    public boolean currentCotnainsRedefines() {
	return getCurrent().getSource().containsRedefine();
    }

    public boolean getCurrentAttributeFormDefaultQualified() {
        return hasValidCurrent() ? getCurrent().getAttributeFormDefaultQualified() : false;
    }

    public boolean getCurrentElementFormDefaultQualified() {
        return hasValidCurrent() ? getCurrent().getElementFormDefaultQualified() : false;
    }

    public AttributeGroup getCurrentDefaultAttributes() {
        return hasValidCurrent() ? getCurrent()._defaultAttributesDef : null;
    }

    public void setDefaultAttributesDef(AttributeGroup ag) {
	if (hasValidCurrent())
	    getCurrent().setCurrentDefaultAttributes(ag);
    }

    /**
     * A null infoset is not pushed, so a later popCurrent must not assume it was.
     */
    public void pushCurrent(SchemaInfoset sis) {
	if (sis == null)
	    return;
	_sissStack.push(sis);
    }

    /**
     * Matches the node itself, its parent or its grandparent against each infoset's schema node,
     * which lets a schema reached through an include inside a redefine find its infoset; the first
     * match is pushed and no match throws.
     */
    public void pushCurrent(ElementNode schemaNode) {
	Node parent = schemaNode.getParent();
	Node grandParent = null;
	if (parent != null) {
	    grandParent = parent.getParent();
	}
	//We do this to handle include from a redefine, or redefine from include from a redefine.
	for (int i=0; i<siss.length; i++) {
	    if (parent == siss[i].getSchema() || grandParent == siss[i].getSchema() || schemaNode == siss[i].getSchema()) {
		_sissStack.push(siss[i]);
		return;
	    }
	}
	throw new RuntimeException("should never get here");
    }

    /**
     * A pop on an empty stack does nothing, which keeps popCurrent tolerant of the null case of
     * pushCurrent.
     */
    public void popCurrent() {
	if (hasValidCurrent())
	    _sissStack.pop();
    }

    private SchemaInfoset getCurrent() {
	return hasValidCurrent() ? (SchemaInfoset)_sissStack.peek() : null;
    }

    private boolean hasValidCurrent() {
	return !_sissStack.empty();
    }

    /**
     * Builds the subpath from the current usage and the schemaLocation attribute; redefineTarget
     * uses it, so this call must come before any redefine of a component. With initMap set, the
     * subpath is linked back to the redefining schema's usage for renameTarget.
     */
    public void setCurrentRedefinePath(Node node, boolean initMap) {
	String schemaLoc = node.getAttributeValue(null, Expression.SCHEMA_LOCATION);
	String use = getCurrent().getSource().getUsage();
	_currentRedefPath = XSDSource.redefSubpathName(use, schemaLoc);
	if (initMap) {
	    _fileMap.put(_currentRedefPath, use);
	}
    }

    public void redefineType(QName typeName) {
	redefineTarget(typeName, _redefTypes);
    }

    public String calcTypeRename(String name) {
	return calcTargetRename(name, _redefTypes);
    }

    public void setRenameFileList(ArrayList<SchemaInfoset> arr) {
	_renameFileList = arr;
    }

    public void setFileIndex(HashMap<String, Integer> fi) {
	_fileIndex = fi;
    }


    public void renameType(QName typeName) {
	renameTarget(typeName, _redefTypes, _renameTypes);
    }

    public QName getTypeRename(QName name) {
	return getTargetRename(name, _renameTypes);
    }

    /**
     * Same lookup as getTargetRename but on a bare NCName against the type rename map; it returns
     * null if the current usage has no renames or this name was not renamed.
     */
    public String getTypeRename(String ncname) {
	String usage = getCurrentUsage();
	HashMap<String, String> renameList = _renameTypes.get(usage);
	if (renameList == null) 
	    return null;
	String newName = renameList.get(ncname);
	if (newName == null)
	    return null;
	return newName;
    }

    public void redefineGroup(QName groupName) {
	redefineTarget(groupName, _redefGroups);
    }

    public void renameGroup(QName groupName) {
	renameTarget(groupName, _redefGroups, _renameGroups);
    }

    public QName getGroupRename(QName name) {
	return getTargetRename(name, _renameGroups);
    }

    public String calcGroupRename(String name) {
	return calcTargetRename(name, _redefGroups);
    }

    public void redefAttrGroup(QName targetName) {
	redefineTarget(targetName, _redefAttrGroups);
    }

    public void renameAttrGroup(QName targetName) {
	renameTarget(targetName, _redefAttrGroups, _renameAttrGroups);
    }

    public QName getAttrGroupRename(QName name) {
	return getTargetRename(name, _renameAttrGroups);
    }

    public String calcAttrGroupRename(String name) {
	return calcTargetRename(name, _redefAttrGroups);
    }

    /**
     * Returns null when the current usage redefined nothing in this map or did not redefine this
     * name.
     */
    public String calcTargetRename(String name, HashMap<String, HashMap<String, String>> redefMap) {
	String usage = getCurrentUsage();
	HashMap<String, String> list = redefMap.get(usage);
	if (list == null)
	    return null;
	String newName = list.get(name);
	return newName;
    }

    /**
     * Flags that redefines exist and records, under the current usage, the new name derived from
     * _currentRedefPath; redefining the same name twice keeps only the last result.
     */
    public void redefineTarget(QName targetName, HashMap<String, HashMap<String, String>> redefMap) {
	_redefinesPresent = true;
	String target = targetName.getNCName();
	String usage = getCurrentUsage();
	HashMap<String, String> targets = redefMap.get(usage);
	if (targets == null) {
	    targets = new HashMap<String, String>();
	    redefMap.put(usage, targets);
	}
	String renamedTarget = XSDSource.redefTypeName(_currentRedefPath, target);
	targets.put(target, renamedTarget);
    }

    /**
     * Climbs from the current source through its chain of redefine paths. At each step it checks
     * whether the redefining schema replaced this name. If so, it records the rename under the
     * starting usage, queues the first redefining file for renaming and stops. Otherwise it moves
     * up to the redefining schema and queues it if it is an unprocessed redefine target.
     * setFileIndex and setRenameFileList must have been called first.
     */
    public void renameTarget(QName targetName, HashMap<String, HashMap<String, String>> redefMap, HashMap<String, HashMap<String, String>> renameMap) {
	XSDSource xs = getCurrent().getSource();
	String type = targetName.getNCName();
	String finalUsage = xs.getUsage();
	String finalRedefPath = xs.getRedefPath();
	String finalRedefUsage = _fileMap.get(finalRedefPath);
	String redefPath;
	// The loop ends when a source has no redefine path, or when the path has no entry in _fileMap.
	while ((redefPath = xs.getRedefPath()) != null) {
	    String redefUsage = _fileMap.get(redefPath);
	    HashMap<String, String> targets = redefMap.get(redefUsage);
	    if (targets != null) {
		String redefTarget = targets.get(type);
		if (redefTarget != null) {
		    xs.getUsage();
		    HashMap<String, String> rMap = renameMap.get(finalUsage);
		    if (rMap == null) {
			rMap = new HashMap<String, String>();
			renameMap.put(finalUsage, rMap);
		    }
		    rMap.put(type, redefTarget);
		    int index = _fileIndex.get(finalRedefUsage);
		    SchemaInfoset sis = siss[index];
		    // markProcessed makes sure each infoset is added to _renameFileList at most once.
		    if (sis.isProcessed() == false) {
			sis.markProcessed();
			_renameFileList.add(sis);
		    }
		    return;
		}
	    }
	    String baseFile = _fileMap.get(redefPath);
	    if (baseFile == null)
		return;
	    int index = _fileIndex.get(baseFile);
	    SchemaInfoset sis = siss[index];
	    xs = sis.getSource();
	    if (sis.isRedefineTarget() && !sis.isProcessed()) {
		sis.markProcessed();
		_renameFileList.add(sis);
	    }
	}
    }

    /**
     * Keeps the original namespace and swaps only the local part; it returns null when there is no
     * rename, so callers keep the original name.
     */
    public QName getTargetRename(QName name, HashMap<String, HashMap<String, String>> renameMap) {
	String ncname = name.getNCName();
	String usage = getCurrentUsage();
	HashMap<String, String> renameList = renameMap.get(usage);
	if (renameList == null) 
	    return null;
	String newName = renameList.get(ncname);
	if (newName == null)
	    return null;
	return QName.create(name.getNamespace(), newName);
    }
    /**
     * Per-type-name count of how many times a type's extension is currently open; it is null until
     * initCyclicCounts runs.
     */
    public HashMap<QName, Integer> cyclicCount = null;
    /**
     * These four stacks save the cyclic tracking fields together; pushCyclicStatus and
     * popCyclicStatus must be paired so they stay in step.
     */
    public Stack<java.util.HashSet> savedCyclicExtension = new Stack<java.util.HashSet>();
    public Stack<HashMap<QName, Integer>> savedCyclicCount = new Stack<HashMap<QName, Integer>>();
    public Stack<Boolean> saveCyclicCheck = new Stack<Boolean>();
    public Stack<Boolean> saveCyclicCount = new Stack<Boolean>();
    public java.util.HashSet cyclicExtension;
    public boolean needsCyclicCheck;
    public boolean needsCyclicCount;

    /**
     * Seeds the visited set with the starting type, so a later extension that reaches that type
     * back is reported as cyclic.
     */
    public void initCyclicExtensionCheck(QName typeName) {
	cyclicExtension = new java.util.HashSet();
	cyclicExtension.add(typeName);
    }

    public void initCyclicCounts() {
	cyclicCount = new HashMap<QName, Integer>();
    }

    /**
     * Returns true on a repeat visit; a first visit records the name and returns false.
     */
    public boolean checkCyclicExtension(QName name) {
	if (cyclicExtension.contains(name)) {
	    return true;
	} else {
	    cyclicExtension.add(name);
	}
	return false;
    }

    /**
     * Increments the name's count and reports whether it is still under the limit. With the
     * default limit of 3, the first two calls return true and the third returns false.
     */
    public boolean updateCyclicExtension(QName name) {
	Integer count = cyclicCount.get(name);
	if (count == null) {
	    count = 0;
	}
	count = count+1;
	cyclicCount.put(name, count);
	return (count < _maxCyclicDepth);
    }

    /**
     * Undoes one updateCyclicExtension; a name that was never counted throws instead of going
     * negative.
     */
    public boolean dropCyclicExtension(QName name) {
	Integer count = cyclicCount.get(name);
	if (count == null) {
	    throw new RuntimeException("bad counr");
	}
	count = count-1;
	cyclicCount.put(name, count);
	return (count < _maxCyclicDepth);
    }

    public void pushCyclicStatus() {
	saveCyclicCheck.push(needsCyclicCheck);
	saveCyclicCount.push(needsCyclicCount);
	savedCyclicCount.push(cyclicCount);
	savedCyclicExtension.push(cyclicExtension);
    }

    /**
     * Restores in the reverse order of the push, giving back the maps and flags that were saved.
     */
    public void popCyclicStatus() {
	needsCyclicCheck = saveCyclicCheck.pop();
	needsCyclicCount = saveCyclicCount.pop();
	cyclicExtension = savedCyclicExtension.pop();
	cyclicCount = savedCyclicCount.pop();
    }

}
