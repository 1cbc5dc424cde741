/*
 * Represents a record field that stands for another record, named by targetName, and forwards
 * record queries and edits such as field access to it. The target is resolved lazily by
 * getNSRecord: a cached target first, then the record held by a clone-tree node, then a namespace
 * lookup, and finally an empty placeholder record. Depending on the static alwaysDeepClone switch
 * or the per-instance deep-clone flag, a record found this way is deep-cloned before being cached.
 * The deepClone overloads copy the reference and its target while detecting self-referencing
 * chains, so a recursive chain reuses an earlier clone or defers to lazy resolution instead of
 * cloning without end. Serialization adds the target name under rec_ref to the base record's
 * values.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.HashMap;

public class NSRecordRef
   extends      NSRecord 
{
	/**
	 * Whether all instances of NSRecordRef should always deepClone
	 * by default.
	 */
	private static boolean alwaysDeepClone = false;
	/**
	 * Static switch shared by every NSRecordRef; when true, getNSRecord deep-clones a resolved
	 * target with deepClone(false), and the recursive deepClone paths leave the clone's target
	 * null so it is resolved later.
	 */
	public static void setAlwaysDeepClone(boolean b) {
		alwaysDeepClone = b;
	}
	/**
	 * Whether this instance deep clones the referenced record
	 * when it is resolved through getNSRecord().
	 */
	private boolean instanceDeepClone = false;
	/**
	 * Per-instance flag, checked only when alwaysDeepClone is false; both deepClone methods and
	 * deepCloneForDeveloper set it on the clone they return.
	 */
	public void setDeepClone(boolean b) {
		instanceDeepClone = b;
	}

	/**
	 * Name-to-record map passed through the map-based deepClone and kept on the clone it returns;
	 * clearTarget resets it.
	 */
	private HashMap<NSName, NSRecord> deepClonedTargets;

	// used when cloning based on the new record node.
	private RecordNode deepClonedTreeNode;

	/**
	 * Cached resolved record; null means not yet resolved, and clearTarget sets it back to null to
	 * force a fresh lookup.
	 */
	NSRecord target;
	/**
	 * True when target came from a constructor argument or a namespace hit; false for name-only
	 * construction and while the empty placeholder is in use. The value constructors set it true
	 * with target still null, which getNSRecord still resolves because it also tests target ==
	 * null.
	 */
	boolean  targetExists;
	/**
	 * Namespace name of the referenced record; if null, the placeholder record gets an empty name.
	 */
	NSName   targetName;

    /**
     * Binds to an existing record and reads the name from it, so target must not be null.
     */
    public NSRecordRef(Namespace ns, String name, NSRecord target, int dim) {
        super(ns, NSRecord.TYPE, name, 4, dim);
        this.target = target;
        this.targetName = target.getNSName();
        targetExists = true;
    }

    /**
     * Binds by name only; the record is looked up from the namespace on first access.
     */
    public NSRecordRef(Namespace ns, String name, NSName targetName, int dim) {
        super(ns, NSRecord.TYPE, name, 4, dim);
        this.target = null;
        this.targetName = targetName;
        targetExists = false;
    }

    private NSRecordRef(Namespace ns, IData values) {
        super(ns, values);
        targetExists = true;
    }

    private NSRecordRef(Namespace ns, Values values) {
        super(ns, values);
        targetExists = true;
    }

   
    public static final String  KEY_REFERENCE_NAME     = "ref_name";
   	public static final String  KEY_NSR_REFERENCE      = "rec_ref";
   
   	/*
   	 * Public static methods
   	 */

    public static NSRecordRef createRecordRef(Namespace ns, IData values) {
        // A null namespace or null values yields null instead of a reference.
        if(ns == null || values == null)
            return null;
        else
            return new NSRecordRef(ns, values);
    }

    public static NSRecordRef createRecordRef(Namespace ns, Values values) {
        if(ns == null || values == null)
            return null;
        else
            return new NSRecordRef(ns, values);
    }
    
    /*
     *  Methods overridden to serialize this object
     */
    public Values getValues() {
        // fields is reset here and in both setters so the reference keeps no field list of its
        // own; field access is forwarded to the target instead.
        fields                  = null;
        Object[][] o = { {KEY_NSR_REFERENCE, targetName} };
        return super.getValues().copyFrom(new Values(o));
    }
    
    public void setValues(Values val) {
        super.setValues(val);
        try {
            // If the stored name cannot be parsed, the stack trace is printed and the previous
            // targetName stays; the cached target is not cleared either.
            targetName = NSName.create(val.getString(KEY_NSR_REFERENCE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        fields = null;
    }
    
    public IData getAsData() {
        fields = null;
        IData           val = super.getAsData();
        IDataCursor     ic  = val.getCursor();
        // The NSName object itself is inserted, not its string form; setFromData accepts both
        // forms.
        ic.insertAfter(KEY_NSR_REFERENCE, targetName);
        ic.destroy();
        return val;
    }
    
    public void setFromData(IData val) {
        super.setFromData(val);
        IDataCursor     ic  = val.getCursor();
        // Accepts the value as an NSName object, as getAsData writes it, or as a string such as
        // "a:Doc", which NSName.create parses.
        Object          o   = IDataUtil.get(ic,KEY_NSR_REFERENCE);
        if(o instanceof NSName)
            targetName = (NSName)o;
        else
            targetName = NSName.create(IDataUtil.getString(ic,KEY_NSR_REFERENCE));
        ic.destroy();
        fields = null;
    }

    /**
     * Return the NSRecord referenced by this node, without cloning it.
     * Returns a '0 fields' NSRecord with the same name if the target is not found.
     */
    public NSRecord getNSRecordNoClone() { 
        // Resolution order: the cached target if marked as existing, else the record of
        // deepClonedTreeNode, else a namespace lookup by targetName, else an empty placeholder; no
        // path clones. A tree-node record is kept only when targetExists is already true;
        // otherwise the namespace lookup still runs and may replace it.
        if(target == null || !targetExists) {
        	if (deepClonedTreeNode != null) {
        		target = deepClonedTreeNode.getRecord();
        	}
        	if (target == null || !targetExists) {
	            Object o = getNamespace().getNode(targetName);
	            // if the namespace contains a node of the name, make the target
	            if(o instanceof NSRecord) {
	                target = (NSRecord)o;
	                targetExists = true;
	            }
	            else if(targetExists || target == null) {
	                // target not found: fall back to an empty record of the same name
	                targetExists = false;
	                // A placeholder is built only while target is null; once one is cached with
	                // targetExists false, later misses keep it while each call retries the
	                // namespace lookup.
	                String          s = targetName != null ? targetName.toString() : "";
	                target = new   NSRecord(getNamespace(), s, 0);
	                target.setParent(this);
	            }   
        	}
        }
        return target;
    }

    /**
     * Same resolution order as getNSRecordNoClone, but a record found in the namespace or the
     * clone tree may be deep-cloned before caching; with cloning on, callers edit a private copy,
     * with it off, the namespace's own record.
     */
    public NSRecord getNSRecord() {
    	if(target == null || !targetExists) {
    		if (deepClonedTreeNode != null) {
        		target = deepClonedTreeNode.getRecord();
        	}    		
        	if (target == null || !targetExists) {
	            Object o = getNamespace().getNode(targetName);
	            // if the namespace contains a node of the name, make the target
	            if(o instanceof NSRecord) {
	                target = (NSRecord)o;
	                targetExists = true;
	                // alwaysDeepClone takes precedence over the instance flag; the instance path
	                // clones against deepClonedTreeNode, or a fresh node named Root with no record
	                // when none is set.
	                if (alwaysDeepClone) {
						target = (NSRecord) target.deepClone(false);
						target.setParent(this);
					} else if (instanceDeepClone) {
	            		target = target.deepClone(deepClonedTreeNode == null? new RecordNode(NSName.create("Root"), null) : deepClonedTreeNode, false);
	                    target.setParent(this);
	
	            	}
	            }
	            else if(targetExists || target == null) {
	                // target not found: fall back to an empty record of the same name
	                targetExists = false;
	                String          s = targetName != null ? targetName.toString() : "";
	                target = new   NSRecord(getNamespace(), s, 0);
	                target.setParent(this);
	            }   
        	} else {
        		// target taken from the cloned tree node
        		if (alwaysDeepClone) {
        			target = (NSRecord) target.deepClone(false);
        			target.setParent(this);
        		} else if (instanceDeepClone) {
        			target = target.deepClone(deepClonedTreeNode == null? new RecordNode(NSName.create("Root"), null) : deepClonedTreeNode, false);
        			target.setParent(this);
        		}
        	}
        }
        
        // The result is cached in target, so cloning happens at most once until clearTarget or a
        // setter resets it.
        return target;
    }

    public NSName getTargetName() {
        return targetName;
    }

    /**
     * Changing the name drops the cached target and clone state; targetExists keeps its old value
     * until the next lookup.
     */
    public void setTargetName(NSName name) {
    	targetName = name;
    	clearTarget();
    }

    public boolean targetExists() {
        return targetExists;
    }

    /**
     * Return true if the target exists in the namespace (regardless of target set through setter)
     * @return whether the namespace holds a node with the target name
     */
    
    public boolean targetReallyExistsInNamespace() {
        // Queries the namespace by name on every call and ignores target, so a reference built
        // from a record object can report false here while targetExists() is true.
        if(getNamespace().nodeExists(getTargetName())) return true;
        return false;
    }

    public String toString() {
    	return getName() + " ref: name=" + targetName;
    }

    
    /*
     * The following methods delegate to the referenced record.
     */
    @Override public String[]                         getStringOptions() { return getNSRecord().getStringOptions(); }
    /**
     * Each delegating method calls getNSRecord, so first use may trigger a namespace lookup and,
     * with cloning on, a deep clone.
     */
    @Override public IData[]                     getValueOptions() { return getNSRecord().getValueOptions(); }

    @Override public NSField                     getField(int i) { return getNSRecord().getField(i); }
	@Override public NSField                     getActualField(int i) { return getNSRecord().getActualField(i); }
	@Override public NSField[]                   getActualFields() { return getNSRecord().getActualFields(); }
    @Override public NSField                     getField(String fname, int type, int dim) { return getNSRecord().getField(fname, type, dim); }
    @Override public NSField[]                   getFieldNodes() { return getNSRecord().getFieldNodes(); }

    
    @Override public NSField[]                   getFields() {
    	NSRecord r = getNSRecord();
    	return r.getFields();
    }
    
    /**
	 * Return the list of fields of the referenced record, without cloning it.
	 */
	public NSField[] getFieldsNoClone() {
		NSRecord r = getNSRecordNoClone();
		return r.getFields();
	}

     @Override public int                         getFieldCount() { return getNSRecord().getFieldCount(); }
	@Override public HashMap<String, Integer>    getFieldOrderMap() { return getNSRecord().getFieldOrderMap(); }

     @Override public int                         getActualFieldCount() { return getNSRecord().getActualFieldCount(); }
     @Override public NSField                     getFieldByName(String name) { return getNSRecord().getFieldByName(name); }
    @Override public NSField[]                   getFieldsByName(String name) { return getNSRecord().getFieldsByName(name); }
    @Override public void          setValueOptions(IData[] val) { getNSRecord().setValueOptions(val); }

    /**
     * Only XML content takes its namespace from the target; otherwise the reference's own value
     * from super is used.
     */
    @Override public Name getXmlNamespace() {
        if(isXmlContent) 
            return getNSRecord().getXmlNamespace();
        else 
            return super.getXmlNamespace();
    }

     /**
      * Field edits go to the resolved target: without deep cloning that is the namespace's own
      * record, so additions and removals change the referenced record itself.
      */
     @Override public NSField                     addField(String name, int type, int dim) { return getNSRecord().addField(name, type, dim); }
    @Override public NSField                     addField(String name, int type, int dim, String nsname) { return getNSRecord().addField(name, type, dim, nsname); }
   @Override public NSField                     addField(NSField field) { return getNSRecord().addField(field); }
	@Override public NSField                     insertFieldAt(NSField f, int index) { return getNSRecord().insertFieldAt(f, index); }
	@Override public void                        removeField(NSField field) { getNSRecord().removeField(field); }
	@Override public void                        removeAllFields() { getNSRecord().removeAllFields(); }
    @Override public void                        orderField(NSField field, int index) { getNSRecord().orderField(field, index); }
    @Override public void                        reorderField(NSField field, int index) { getNSRecord().reorderField(field, index); }
    @Override public NSField findFromPath(String path) { return getNSRecord().findFromPath(path); }
    @Override public void mergeRecord(NSRecord record) { getNSRecord().mergeRecord(record); }
    @Override public void mergePath(String fieldPath, Namespace ns) { getNSRecord().mergePath(fieldPath, ns); }
    @Override public ContentType getContentType() { return getNSRecord().getContentType(); }
    @Override public void validateContent(String value, Object workspace) { getNSRecord().validateContent(value, workspace); }
    @Override public Values getReportable() { 
        Values reportableData = getValues();
        // targetName must not be null here, since its node name is read directly; rec_fields lists
        // the target's field nodes.
        reportableData.put(KEY_REFERENCE_NAME, targetName.getNodeName().toString());
        NSNode[] fieldNodes = getFieldNodes();
        reportableData.put("rec_fields", fieldNodes);
        return reportableData;
    }

    /**
     * Do nothing - don't mess with the target's schema type.
     */
    public void setSchemaTypeName(QName n) {
    }

    /**
     * Schema names come from the target while setSchemaTypeName ignores writes, so the reference
     * reports the target's schema type.
     */
    public QName getSchemaTypeName() { return getNSRecord().getSchemaTypeName(); }

    public QName getUniversalName() { return getNSRecord().getUniversalName(); }

    public String getSchemaDomain() { 
        return getNSRecord().getSchemaDomain(); }

    public boolean isPublishable() { return getNSRecord().isPublishable(); }

    public boolean isSoapArrayEncodingUsed() { 
        return soapArrayEncodingUsed || getNSRecord().isSoapArrayEncodingUsed();
    }
    
    public EventDescription getEventDescription() {
    	return getNSRecord().getEventDescription();
    	
    }
    

    /* Does nothing for a reference */
    public void transform(EventDescription eventDescription) {
    	return;
    }
    
    public boolean isRecursive() {
		// Works on a deep copy placed as the only field of a fresh record, so this reference is
		// never added to that temporary record; the answer comes from NSRecord.isRecursive.
		Object clone = this.deepClone();
		NSField field = (NSField) clone;
		NSRecord nsr = new NSRecord(ns);
		nsr.addField(field);
		return nsr.isRecursive();
	}	    

    /*
     *  Methods overridden to support deepClone
     */

    
    protected NSRecord deepClone(HashMap<NSName, NSRecord> deepClonedTargets, boolean cloningSource) {
		NSRecordRef clone = (NSRecordRef) this.clone();
		NSName name = this.getTargetName();
		// Example: for a reference to a:Node sitting inside the record a:Node, the parent-record
		// walk finds a:Node and marks it recursive, which stops the target from being cloned
		// again.
		boolean isRecursive = isRecursive(clone, name);
		
		if(!isRecursive) {
			// A null target stays null and is resolved lazily on the clone.
			clone.target = target == null ? null : target.deepClone(deepClonedTargets,
							cloningSource);
			if(clone.target!=null)
				clone.target.setParent(clone);
		}
		else { 
			// recursive reference: reuse the already cloned target, if any
			if (alwaysDeepClone) {
				clone.target = null;
			} else { 
				// A name missing from the map leaves the clone's target null, so it is resolved on
				// first access.
				NSRecord dct = deepClonedTargets.get(name);
				clone.target = dct;
			}
		}
		
		clone.deepClonedTargets = deepClonedTargets;
		// With the flag set, the clone's own later resolution copies the target rather than
		// sharing the namespace record.
		clone.setDeepClone(true);
		
		return clone;
	}

    protected NSRecord deepClone(RecordNode treeNode, boolean cloningSource) {
		NSRecordRef clone = (NSRecordRef) this.clone();
		NSName name = this.getTargetName();
		// Checks the clone tree instead of parent records: a matching ancestor node means this
		// name is already being cloned higher up.
		RecordNode ancestor = getAncestor(name, treeNode);
		
		if(ancestor == null) {
			// The target is cloned against treeNode before a node for this name is created and
			// added under treeNode.
			clone.target = target == null ? null : target.deepClone(treeNode, cloningSource);
			ancestor = new RecordNode(name, clone.target);
			treeNode.addChild(ancestor);
			if(clone.target!=null)
				clone.target.setParent(clone);
		}
		else {
			// recursive reference: reuse the record of the matching ancestor
			if (alwaysDeepClone) {
				clone.target = null;
			} else {
				// Reuses the record already cloned for that ancestor, so both references point to
				// the same copy.
				NSRecord dct = ancestor.record;
				clone.target = dct;
			}
		}
		
		// On the non-recursive path this is the newly added node, whose record getNSRecord returns
		// later; on the recursive path it is the matched ancestor.
		clone.deepClonedTreeNode = ancestor;
		clone.setDeepClone(true);
		
		return clone;
	}

    /**
     * Returns the nearest ancestor of 'tree' named 'nsName', or null if there is none
     * or 'tree' is null or the root.
     */
    private RecordNode getAncestor(NSName nsName, RecordNode tree) {
    	RecordNode current = tree;
    	// A null or root tree yields null; the loop tests each node's parent, never the starting
    	// node. Example: for Root -> A -> B with tree B and name A, B's parent A matches and is
    	// returned; with name B the walk reaches Root without a match and returns null.
    	if (current != null && !current.isRoot()) {
    		while (current != null) {
    			RecordNode parent = current.getParent();
    			if (parent != null && parent.getNsName() != null && parent.getNsName().equals(nsName)) {
    				return parent;
    			}
    			current = current.getParent();
    		}
    		return null;
    	}
    	return null;
    }
    
    /**
     * Returns true if a parent record of 'record' has the full name of 'nsName'.
     */
    private boolean isRecursive(NSRecordRef record, NSName nsName) {
    	NSRecord currentRecord = (NSRecord) record;
    	NSRecord parentRecord = null;
    	while (currentRecord != null) {
    		// Compares full names, starting from the record's parent; a null nsName or a record
    		// without parents gives false.
    		parentRecord = currentRecord.getParentRecord();
    		if (parentRecord != null && parentRecord.getNSName() != null && parentRecord.getNSName().getFullName() != null
    				&& nsName != null   		
    				&& parentRecord.getNSName().getFullName().equals(nsName.getFullName())) {
    			return true;
    		}
    		currentRecord = parentRecord;
    	}
		return false;
	}

	
    /**
     * Clones this reference, deep cloning the target with
     * NSRecord's deepCloneForDeveloper.
     */ 
    public NSRecord deepCloneForDeveloper() {	
		NSRecordRef clone = (NSRecordRef) this.clone();
		this.getTargetName();

    	
		// Unlike deepClone, this path has no recursion check; a null target stays null and is
		// resolved later.
		clone.target = target == null ? null : target.deepCloneForDeveloper();
		if(clone.target!=null)
			clone.target.setParent(clone);
		
		clone.setDeepClone(true);
		
		return clone;

	}

    /*
     *  Remaining methods
     */
    
    public boolean isSchemaCompliant() { return getNSRecord().schemaCompliant; }
    public byte modelType() { return getNSRecord().modelType(); }
    public String modelTypeName() { return modelNames[modelType()]; }
    public boolean isPreserveText() {return getNSRecord().isPreserveText();}
    public boolean isNamedText() {return getNSRecord().isNamedText();}
    public boolean isLeadingText() {return getNSRecord().isLeadingText();}
    /**
     * Return the recordType of the target node. 
     */
    public int getRecordType() {
    	return getNSRecord().getRecordType();
    }
	
	// set the Node Name into NSRecordRef
	public void setRecRef(NSName nsName) {
		// Same effect as setTargetName.
		targetName = nsName;
		clearTarget();
	}

	/**
	 * Clears the cached target record.
	 */
	public void clearTarget() {
		// targetExists is left unchanged; with target and the tree node now null, the next
		// getNSRecord call resolves again from the namespace.
		target = null;
		deepClonedTargets = null;
    	deepClonedTreeNode = null;
	}
}
