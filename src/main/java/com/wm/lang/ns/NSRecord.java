package com.wm.lang.ns;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A record: a field of type 2 that holds an ordered list of fields. A record registered in the
 * namespace is a document type (node type "record"); the same class serves inline records,
 * signatures' input and output, and the records built from XML schemas, protobuf definitions and
 * samples. Adding a field makes this record its parent. The XML model settings (model type, text
 * modes, wrapper flags), the event description of publishable types, value options, closed flag
 * and a compiled protobuf descriptor are kept here too.
 * <p>
 * The field list is held in "fields", which NSRecordRef clears because a reference reaches its
 * fields through its target; all list methods treat a null list as empty.
 */
public class NSRecord extends NSField implements Modifiable, UniversalNamedNSNode {

    public static final String TYPE_KEY = "record";
    public static final NSType TYPE = NSType.create(TYPE_KEY);
    /** Node type of records generated from protobuf (gRPC) message definitions. */
    public static final NSType GRPC_TYPE = NSType.create(TYPE_KEY, "grpc");

    /** Names of the XML model types, indexed by modelType(). */
    public static final String[] modelNames = {"none", "sequence", "choice", "all", "mixed", "simple",
        "complex", "attributes", "any"};

    public static final String KEY_NSR_FIELDS = "rec_fields";
    public static final String KEY_NSR_CLOSED = "rec_closed";
    public static final String KEY_NSR_VALUE_OPTIONS = "rec_value_options";
    public static final String KEY_NSR_MODEL_TYPE = "rec_model";
    public static final String KEY_NSR_COMPLIANT = "rec_compliant";
    public static final String KEY_NSR_TEXT_MODES = "rec_text";
    public static final String KEY_NSR_WRAPPED = "rec_wrapped";
    public static final String KEY_NSR_WRAPPER = "rec_wrapper";
    public static final String KEY_NSR_MIXED = "rec_mixed";
    public static final String KEY_NSR_MODIFIABLE = "modifiable";
    public static final String KEY_NSR_SCHEMA_TYPE = "rec_schema_type";
    public static final String KEY_NSR_EVENT = "rec_event";
    public static final String KEY_NSR_PB_DESCRIPTOR = "rec_pb_descriptor";
    public static final String KEY_NSR_UNIVERSAL_NAME = "rec_universal_name";

    List<NSField> fields;
    boolean closed;
    IData[] valueOptions;
    byte modelType;
    boolean schemaCompliant;
    boolean preserveText;
    boolean namedText;
    boolean leadingText;
    boolean mixedText;
    boolean wrapped;
    boolean wrapper;
    String modifiable;
    QName schemaTypeName;
    EventDescription eventDescription;
    byte[] protoBufDescriptor;
    QName universalName;

    public NSRecord(Namespace ns) {
        this(ns, TYPE, null, FIELD_RECORD, DIM_SCALAR);
    }

    public NSRecord(Namespace ns, String name, int dim) {
        this(ns, TYPE, name, FIELD_RECORD, dim);
    }

    public NSRecord(Namespace ns, NSType nodeType) {
        this(ns, nodeType, null, FIELD_RECORD, DIM_SCALAR);
    }

    public NSRecord(Namespace ns, NSType nodeType, String name, int type, int dim) {
        super(ns, nodeType, name, type, dim);
        // Only this constructor creates the list up front; elsewhere list() creates it on first
        // write and readers treat null as empty.
        fields = new ArrayList<NSField>();
    }

    public NSRecord(Namespace ns, IData values) {
        super(ns, values);
    }

    public NSRecord(Namespace ns, Values values) {
        super(ns, values);
    }

    /** Builds a record (or a record reference when the values name one) from saved values. */
    public static NSRecord createRecord(Namespace ns, Values values) {
        if (values == null) {
            return null;
        }
        NSField f = createField(ns, values);
        return f instanceof NSRecord ? (NSRecord) f : null;
    }

    public static NSRecord createRecord(Namespace ns, IData values) {
        if (values == null) {
            return null;
        }
        NSField f = createField(ns, values);
        return f instanceof NSRecord ? (NSRecord) f : null;
    }

    /**
     * Builds the right kind of field from saved data: a record reference when it names a target
     * ("rec_ref"), a field reference ("field_ref"), a record, or a plain field.
     */
    static NSField createField(Namespace ns, IData d) {
        IDataCursor c = d.getCursor();
        // A key that is present but holds null counts as absent.
        boolean recRef = c.first(NSRecordRef.KEY_NSR_REFERENCE) && c.getValue() != null;
        // A record reference takes precedence, so the field-reference key is only looked at when
        // there is no record-reference key.
        boolean fieldRef = !recRef && c.first(NSFieldRef.KEY_NSF_REFERENCE) && c.getValue() != null;
        String t = IDataUtil.getString(c, KEY_NSF_TYPE);
        c.destroy();
        // A type of "recref" gives a record reference even when no target name is stored.
        if (recRef || "recref".equals(t)) {
            if (ns != null) {
                return d instanceof Values ? NSRecordRef.createRecordRef(ns, (Values) d)
                    : NSRecordRef.createRecordRef(ns, d);
            }
            // With no namespace there is nothing to resolve against, so an empty reference is
            // built and then filled from the data.
            NSRecordRef ref = new NSRecordRef(null, null, (NSName) null, DIM_SCALAR);
            ref.setFromData(d);
            return ref;
        }
        if (fieldRef) {
            return new NSFieldRef(ns, d);
        }
        if ("record".equals(t)) {
            // A Values input goes to the Values constructor; any other IData goes to the IData
            // one.
            return d instanceof Values ? new NSRecord(ns, (Values) d) : new NSRecord(ns, d);
        }
        return d instanceof Values ? new NSField(ns, (Values) d) : new NSField(ns, d);
    }

    // ------------------------------------------------------------------ field list

    private List<NSField> list() {
        if (fields == null) {
            fields = new ArrayList<NSField>();
        }
        return fields;
    }

    /** Appends field and makes this record its parent; returns the field. */
    public NSField addField(NSField field) {
        if (field == null) {
            return null;
        }
        list().add(field);
        // The parent is set after the add, so the field is in the list by the time it names this
        // record as its parent.
        field.setParent(this);
        return field;
    }

    /** Appends a new field of the given type (1 string, 2 record, 3 object). */
    public NSField addField(String name, int type, int dim) {
        return addField(name, type, dim, null);
    }

    /** Appends a new field; type 4 with an nsname adds a reference to that document type. */
    public NSField addField(String name, int type, int dim, String nsname) {
        NSField f = NSRecordUtil.createField(name, type, dim, getNamespace(), nsname);
        if (f == null) {
            return null;
        }
        return addField(f);
    }

    /** Inserts field at index (appending when index is past the end); returns the field. */
    public NSField insertFieldAt(NSField field, int index) {
        if (field == null) {
            return null;
        }
        List<NSField> l = list();
        // A negative index puts the field first; an index past the end appends. For example, with
        // 3 fields, index 7 puts the field at position 3.
        if (index < 0) {
            index = 0;
        }
        if (index >= l.size()) {
            l.add(field);
        } else {
            l.add(index, field);
        }
        field.setParent(this);
        return field;
    }

    /**
     * Removes field (matched by identity). The field keeps its parent when it already belongs to
     * another record.
     */
    public void removeField(NSField field) {
        if (fields == null || field == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            // Matches by identity rather than equals, and removes only the first occurrence.
            if (fields.get(i) == field) {
                fields.remove(i);
                // A field that has since been added to another record keeps that record as its
                // parent.
                if (field.parent == this) {
                    field.parent = null;
                }
                return;
            }
        }
    }

    public void removeAllFields() {
        if (fields == null) {
            return;
        }
        for (NSField f : fields) {
            if (f.parent == this) {
                f.parent = null;
            }
        }
        fields.clear();
    }

    /** Moves field (already in this record) to index; a field not in the record is inserted. */
    public void orderField(NSField field, int index) {
        if (field == null) {
            return;
        }
        List<NSField> l = list();
        // The field is removed before it is inserted, so index counts positions without it. For
        // example, moving a in [a, b, c] to 2 gives [b, c] and then appends, giving [b, c, a].
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i) == field) {
                l.remove(i);
                break;
            }
        }
        insertFieldAt(field, index);
    }

    /** Same as orderField. */
    public void reorderField(NSField field, int index) {
        orderField(field, index);
    }

    /** The field at index, or null when index is out of range. */
    public NSField getField(int index) {
        if (fields == null || index < 0 || index >= fields.size()) {
            return null;
        }
        return fields.get(index);
    }

    /** The stored field at index, without following a reference; null when out of range. */
    public NSField getActualField(int index) {
        if (fields == null || index < 0 || index >= fields.size()) {
            return null;
        }
        return fields.get(index);
    }

    /** The stored fields of this record, as a new array. */
    public NSField[] getActualFields() {
        return fields == null ? new NSField[0] : fields.toArray(new NSField[0]);
    }

    /** The first field with that name, type and dimension, or null. */
    public NSField getField(String fname, int type, int dim) {
        if (fields == null || fname == null) {
            return null;
        }
        for (NSField f : fields) {
            // getType is asked of each field, so a field reference is compared by its target's
            // type.
            if (fname.equals(f.getName()) && f.getType() == type && f.getDimensions() == dim) {
                return f;
            }
        }
        return null;
    }

    /** The fields as a new array (empty, never null). */
    public NSField[] getFieldNodes() {
        return getActualFields();
    }

    /** The fields as a new array (empty, never null). */
    public NSField[] getFields() {
        return getActualFields();
    }

    public int getFieldCount() {
        return fields == null ? 0 : fields.size();
    }

    public int getActualFieldCount() {
        return fields == null ? 0 : fields.size();
    }

    /** Field name to its first position. */
    public HashMap<String, Integer> getFieldOrderMap() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                String n = fields.get(i).getName();
                // For duplicate names the first position wins.
                if (n != null && !map.containsKey(n)) {
                    map.put(n, i);
                }
            }
        }
        return map;
    }

    /**
     * The first field with that name, or null. A name written "{n}name" asks for the field at
     * position n, which must carry that name.
     */
    public NSField getFieldByName(String name) {
        if (name == null || fields == null) {
            return null;
        }
        // For example, "{2}b" returns the field at position 2 only when it is named "b". A
        // mismatch returns null without a name search. "{}b", or a position that does not parse,
        // falls through to a plain search for the whole string.
        if (name.startsWith("{")) {
            int close = name.indexOf('}');
            if (close > 1) {
                int pos = parseInt(name.substring(1, close), -1);
                if (pos >= 0) {
                    NSField f = getField(pos);
                    return f != null && name.substring(close + 1).equals(f.getName()) ? f : null;
                }
            }
        }
        for (NSField f : fields) {
            if (name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    /** All fields with that name in order, or null when there is none. */
    public NSField[] getFieldsByName(String name) {
        if (name == null || fields == null) {
            return null;
        }
        List<NSField> found = new ArrayList<NSField>();
        for (NSField f : fields) {
            if (name.equals(f.getName())) {
                found.add(f);
            }
        }
        // Returns null rather than an empty array when nothing matches.
        return found.isEmpty() ? null : found.toArray(new NSField[0]);
    }

    /** The field a WmPath (for example "/a;2;0/b;1;0") points to, or null. */
    public NSField findFromPath(String path) {
        return NSRecordWmPathProcessor.get(this, path);
    }

    /** Adds the fields of record that this record lacks, merging nested records. */
    public void mergeRecord(NSRecord record) {
        NSRecordUtil.mergeRecord(record, this);
    }

    /** Creates the fields along a WmPath that do not exist yet. */
    public void mergePath(String fieldPath, Namespace ns) {
        // A namespace already set on the record is kept.
        if (ns != null && getNamespace() == null) {
            setNamespace(ns);
        }
        NSRecordWmPathProcessor.create(this, fieldPath);
    }

    // ------------------------------------------------------------------ record settings

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public IData[] getValueOptions() {
        return valueOptions;
    }

    public void setValueOptions(IData[] options) {
        this.valueOptions = options;
    }

    /** Same record object, or two records holding the same field objects in the same order. */
    public boolean isIdenticalTo(NSRecord other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Two distinct empty records are never identical.
        if (getFieldCount() != other.getFieldCount() || getFieldCount() == 0) {
            return false;
        }
        for (int i = 0; i < getFieldCount(); i++) {
            // Compares field objects by identity, not by content.
            if (fields.get(i) != other.fields.get(i)) {
                return false;
            }
        }
        return true;
    }

    /** True when this record reaches itself again through a record reference below it. */
    public boolean isRecursive() {
        return isRecursive(this, new IdentityHashMap<NSRecord, Boolean>(), new ArrayList<String>());
    }

    /**
     * seen holds only the records on the current path and is cleared in the finally block, so one
     * record reached through two sibling branches is not taken as recursion. refNames is the stack
     * of target names along the path.
     */
    private static boolean isRecursive(NSRecord rec, Map<NSRecord, Boolean> seen, List<String> refNames) {
        if (seen.containsKey(rec)) {
            return true;
        }
        seen.put(rec, Boolean.TRUE);
        try {
            for (NSField f : rec.getActualFields()) {
                if (f instanceof NSRecordRef) {
                    NSRecordRef ref = (NSRecordRef) f;
                    NSName tn = ref.getTargetName();
                    String key = tn != null ? tn.getFullName() : null;
                    // Meeting the same target name twice on one path counts as recursion even when
                    // the two targets are different objects.
                    if (key != null && refNames.contains(key)) {
                        return true;
                    }
                    if (key != null) {
                        refNames.add(key);
                    }
                    NSRecord target = ref.target;
                    if (target == null && ref.getNamespace() != null) {
                        target = ref.getNSRecordNoClone();
                    }
                    // Targets that are unresolved or have no fields are not descended into.
                    boolean r = target != null && target.getFieldCount() > 0 && isRecursive(target, seen, refNames);
                    if (key != null) {
                        // Pops the name pushed above so that siblings do not see it.
                        refNames.remove(refNames.size() - 1);
                    }
                    if (r) {
                        return true;
                    }
                } else if (f instanceof NSRecord && isRecursive((NSRecord) f, seen, refNames)) {
                    return true;
                }
            }
            return false;
        } finally {
            seen.remove(rec);
        }
    }

    public EventDescription getEventDescription() {
        return eventDescription;
    }

    /** Makes this record publishable with the given event description (null makes it plain). */
    public void transform(EventDescription eventDescription) {
        NSRecordUtil.transform(this, eventDescription);
    }

    /** A record is publishable when it carries an event description. */
    public boolean isPublishable() {
        return eventDescription != null;
    }

    public QName getSchemaTypeName() {
        return schemaTypeName;
    }

    /** XML model type: 0 none, 1 sequence, 2 choice, 3 all, 4 mixed, 5 simple, 6 complex, 7 attributes, 8 any. */
    public byte modelType() {
        return modelType;
    }

    /**
     * The value is cast to a byte; the meaningful values are 0 to 8, indexing modelNames. For
     * example, 300 would be stored as 44.
     */
    public void setModelType(int modelType) {
        this.modelType = (byte) modelType;
    }

    public boolean isPreserveText() {
        return preserveText;
    }

    public void setPreserveText(boolean b) {
        this.preserveText = b;
    }

    public boolean isNamedText() {
        return namedText;
    }

    public void setNamedText(boolean b) {
        this.namedText = b;
    }

    public boolean isLeadingText() {
        return leadingText;
    }

    public void setLeadingText(boolean b) {
        this.leadingText = b;
    }

    public void setMixedText(boolean b) {
        this.mixedText = b;
    }

    /** True for a global element record that a wrapper record holds. */
    public boolean isWrapped() {
        return wrapped;
    }

    public void setWrapped(boolean b) {
        this.wrapped = b;
    }

    public boolean isWrapper() {
        return wrapper;
    }

    public void setWrapper(boolean b) {
        this.wrapper = b;
    }

    /** A record without the flag is modifiable; only "true" counts otherwise. */
    @Override
    public boolean isModifiable() {
        // A missing flag means modifiable. Any value other than exactly "true" means not
        // modifiable; "TRUE", for example, gives false.
        return modifiable == null || "true".equals(modifiable);
    }

    @Override
    public void setModifiable(boolean b) {
        this.modifiable = Boolean.toString(b);
    }

    /** The XML qualified name this document type is also known by, or null. */
    @Override
    public QName getUniversalName() {
        return universalName;
    }

    @Override
    public void setUniversalName(QName qname) {
        this.universalName = qname;
    }

    /**
     * False when another node holds the universal name in UIDRegistry, or when its namespace and
     * local name already name another node of this namespace.
     */
    @Override
    public boolean validateUniversalName() {
        if (universalName == null) {
            return true;
        }
        // When UIDRegistry has an owner for the name, that owner alone decides.
        NSName owner = UIDRegistry.find(universalName);
        if (owner != null) {
            return owner.equals(getNSName());
        }
        if (universalName.getNamespace() != null && getNamespace() != null) {
            NSName name = NSName.create(universalName.getNamespace(), universalName.getNCName());
            // For example, a universal name with namespace "a" and local name "b" is refused when
            // "a:b" is already a different node of this namespace.
            return name.equals(getNSName()) || !getNamespace().nodeExists(name);
        }
        return true;
    }

    // ------------------------------------------------------------------ protobuf

    public void setProtoBufDescriptorBytes(byte[] descriptorSet) {
        this.protoBufDescriptor = descriptorSet;
    }

    /**
     * The message descriptor of this document type, built from the compiled descriptor set: the
     * message named after the document type (its full name with '.' and ':' as '_', as the
     * protobuf generator names it), else the
     * first message of the last file. Null when nothing is compiled or the bytes do not parse.
     */
    public Descriptors.Descriptor getProtoBufDescriptor() {
        if (protoBufDescriptor == null) {
            return null;
        }
        try {
            DescriptorProtos.FileDescriptorSet set = DescriptorProtos.FileDescriptorSet.parseFrom(protoBufDescriptor);
            Map<String, Descriptors.FileDescriptor> built = new HashMap<String, Descriptors.FileDescriptor>();
            Descriptors.FileDescriptor last = null;
            for (DescriptorProtos.FileDescriptorProto fp : set.getFileList()) {
                List<Descriptors.FileDescriptor> deps = new ArrayList<Descriptors.FileDescriptor>();
                // Dependencies are found only among files earlier in the set. If a dependency is
                // listed later or is absent, buildFrom throws and the method returns null, so the
                // set must list dependencies first.
                for (String dep : fp.getDependencyList()) {
                    Descriptors.FileDescriptor d = built.get(dep);
                    if (d != null) {
                        deps.add(d);
                    }
                }
                last = Descriptors.FileDescriptor.buildFrom(fp, deps.toArray(new Descriptors.FileDescriptor[0]));
                built.put(fp.getName(), last);
            }
            if (last == null) {
                return null;
            }
            // For example, a document type "a.b:C" looks for a message named "a_b_C".
            String wanted = getNSName() != null ? getNSName().getFullName().replace('.', '_').replace(':', '_') : null;
            for (Descriptors.FileDescriptor fd : built.values()) {
                // Only top-level messages are searched; nested message types are not.
                for (Descriptors.Descriptor m : fd.getMessageTypes()) {
                    if (m.getName().equals(wanted)) {
                        return m;
                    }
                }
            }
            // Fallback: the first message of the last file in the set, or null when that file
            // declares none.
            return last.getMessageTypes().isEmpty() ? null : last.getMessageTypes().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ cloning

    /** Copy with its own field list holding the same field objects; the copy has no parent. */
    @Override
    public Object clone() {
        NSRecord r = (NSRecord) super.clone();
        if (r != null && fields != null) {
            // The new list shares the field objects, and those fields still name the original
            // record as their parent.
            r.fields = new ArrayList<NSField>(fields);
        }
        return r;
    }

    @Override
    public Object deepClone() {
        return deepClone(false);
    }

    /**
     * Deep copy of the whole tree; references share the already copied record when they point
     * back at a document type being copied. With doLastResolve, references still unresolved in the
     * copy are resolved through the namespace (without copying their targets).
     */
    public Object deepClone(boolean doLastResolve) {
        // A fresh map per top-level call, so only records copied within this one call are shared.
        NSRecord clone = deepClone(new HashMap<NSName, NSRecord>(), false);
        if (doLastResolve && clone != null) {
            resolveReferences(clone, new IdentityHashMap<NSRecord, Boolean>());
        }
        return clone;
    }

    private static void resolveReferences(NSRecord rec, Map<NSRecord, Boolean> seen) {
        // put returns the earlier value when rec was already visited; this stops the walk from
        // looping on a cycle.
        if (seen.put(rec, Boolean.TRUE) != null) {
            return;
        }
        for (NSField f : rec.getActualFields()) {
            if (f instanceof NSRecordRef) {
                NSRecordRef ref = (NSRecordRef) f;
                if (ref.target == null && ref.getNamespace() != null) {
                    // Called for its effect on the reference; the returned record is not used
                    // here.
                    ref.getNSRecordNoClone();
                }
            } else if (f instanceof NSRecord) {
                resolveReferences((NSRecord) f, seen);
            }
        }
    }

    /** Copies this record and its fields; named records are noted in deepClonedTargets. */
    protected NSRecord deepClone(HashMap<NSName, NSRecord> deepClonedTargets, boolean cloningSource) {
        NSRecord clone = copyShell();
        // The first copy made under a name is the one recorded; later records with the same name
        // do not replace it.
        if (getNSName() != null && !deepClonedTargets.containsKey(getNSName())) {
            deepClonedTargets.put(getNSName(), clone);
        }
        if (fields != null) {
            for (NSField f : fields) {
                // Nested records, references included, recurse with the shared map; other fields
                // use their own deep copy.
                NSField c = f instanceof NSRecord ? ((NSRecord) f).deepClone(deepClonedTargets, cloningSource)
                    : (NSField) f.deepClone();
                clone.addField(c);
            }
        }
        return clone;
    }

    /**
     * Copies this record and its fields; treeNode stands for this record, and each nested record
     * gets a child node named after it (after its target, for a reference) so that references can
     * find the copies of their ancestors.
     */
    protected NSRecord deepClone(RecordNode treeNode, boolean cloningSource) {
        NSRecord clone = copyShell();
        // A node that already holds a record keeps it.
        if (treeNode != null && treeNode.record == null) {
            treeNode.record = clone;
        }
        if (fields != null) {
            for (NSField f : fields) {
                NSField c;
                if (f instanceof NSRecord) {
                    // A reference's node is named after its target, so a reference to an enclosing
                    // document type can find that type's copy higher in the tree.
                    NSName n = f instanceof NSRecordRef ? ((NSRecordRef) f).getTargetName() : f.getNSName();
                    RecordNode child = new RecordNode(n, null, treeNode);
                    c = ((NSRecord) f).deepClone(child, cloningSource);
                } else {
                    c = (NSField) f.deepClone();
                }
                clone.addField(c);
            }
        }
        return clone;
    }

    /** Deep copy for editing: every nested record and referenced target is copied too. */
    public NSRecord deepCloneForDeveloper() {
        NSRecord clone = copyShell();
        if (fields != null) {
            for (NSField f : fields) {
                // Recursing through deepCloneForDeveloper also copies referenced targets, unlike
                // the map-based copy, which shares them.
                NSField c = f instanceof NSRecord ? ((NSRecord) f).deepCloneForDeveloper() : (NSField) f.deepClone();
                clone.addField(c);
            }
        }
        return clone;
    }

    /** This record copied without its fields, with its own hints and options. */
    private NSRecord copyShell() {
        NSRecord clone = (NSRecord) super.deepClone();
        // Starts from an empty list so that the addField calls which follow set each copied
        // field's parent to the clone.
        clone.fields = new ArrayList<NSField>();
        if (valueOptions != null) {
            // An array clone is shallow, so the copy has its own array but shares the IData
            // options inside it.
            clone.valueOptions = valueOptions.clone();
        }
        return clone;
    }

    // ------------------------------------------------------------------ saving

    @Override
    public Values getValues() {
        Values v = super.getValues();
        writeRecord(v, false);
        return v;
    }

    @Override
    public void setValues(Values values) {
        if (values == null) {
            return;
        }
        super.setValues(values);
        readRecord(values);
    }

    @Override
    public IData getAsData() {
        IData d = super.getAsData();
        writeRecord(d, true);
        return d;
    }

    @Override
    public void setFromData(IData values) {
        if (values == null) {
            return;
        }
        super.setFromData(values);
        readRecord(values);
    }

    private void writeRecord(IData d, boolean asData) {
        IDataCursor c = d.getCursor();
        // Moves to the end so the record keys follow the field keys that super has already
        // written. The field list is always written last.
        c.last();
        c.insertAfter(KEY_NSR_CLOSED, Boolean.toString(closed));
        // Defaults are left out: model type 0 and false flags are not written, and readRecord
        // reads a missing key back as the same default. Only closed is always written.
        if (modelType != 0) {
            c.insertAfter(KEY_NSR_MODEL_TYPE, Integer.toString(modelType));
        }
        if (schemaCompliant) {
            c.insertAfter(KEY_NSR_COMPLIANT, "true");
        }
        if (preserveText || namedText || leadingText) {
            // One letter per mode. For example, preserve plus leading is stored as "pl".
            c.insertAfter(KEY_NSR_TEXT_MODES, (preserveText ? "p" : "") + (namedText ? "n" : "") + (leadingText ? "l" : ""));
        }
        if (mixedText) {
            c.insertAfter(KEY_NSR_MIXED, "true");
        }
        if (wrapped) {
            c.insertAfter(KEY_NSR_WRAPPED, "true");
        }
        if (wrapper) {
            c.insertAfter(KEY_NSR_WRAPPER, "true");
        }
        if (modifiable != null) {
            c.insertAfter(KEY_NSR_MODIFIABLE, modifiable);
        }
        if (schemaTypeName != null) {
            // getAsData stores the IData form and getValues the Values form, and the same applies
            // to the event and the universal name below.
            c.insertAfter(KEY_NSR_SCHEMA_TYPE, asData ? (Object) schemaTypeName.getAsData() : schemaTypeName.getValues());
        }
        if (valueOptions != null) {
            c.insertAfter(KEY_NSR_VALUE_OPTIONS, valueOptions);
        }
        if (eventDescription != null) {
            c.insertAfter(KEY_NSR_EVENT, asData ? (Object) eventDescription.getAsData() : Values.use(eventDescription.getAsData()));
        }
        if (protoBufDescriptor != null) {
            c.insertAfter(KEY_NSR_PB_DESCRIPTOR, protoBufDescriptor);
        }
        if (universalName != null) {
            c.insertAfter(KEY_NSR_UNIVERSAL_NAME, asData ? (Object) universalName.getAsData() : universalName.getValues());
        }
        if (fields != null) {
            if (asData) {
                IData[] out = new IData[fields.size()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = fields.get(i).getAsData();
                }
                c.insertAfter(KEY_NSR_FIELDS, out);
            } else {
                Values[] out = new Values[fields.size()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = fields.get(i).getValues();
                }
                c.insertAfter(KEY_NSR_FIELDS, out);
            }
        }
        c.destroy();
    }

    private void readRecord(IData d) {
        IDataCursor c = d.getCursor();
        // The comparison ignores case, so "TRUE" is accepted; a missing key reads as false.
        closed = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSR_CLOSED));
        // A missing or unparsable model type reads as 0; the parsed value is cast to a byte.
        modelType = (byte) parseInt(IDataUtil.getString(c, KEY_NSR_MODEL_TYPE), 0);
        schemaCompliant = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSR_COMPLIANT));
        String modes = IDataUtil.getString(c, KEY_NSR_TEXT_MODES);
        // Each mode is read by letter, so the order of the letters does not matter.
        preserveText = modes != null && modes.indexOf('p') >= 0;
        namedText = modes != null && modes.indexOf('n') >= 0;
        leadingText = modes != null && modes.indexOf('l') >= 0;
        mixedText = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSR_MIXED));
        wrapped = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSR_WRAPPED));
        wrapper = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_NSR_WRAPPER));
        modifiable = IDataUtil.getNonEmptyString(c, KEY_NSR_MODIFIABLE);
        IData st = IDataUtil.getIData(c, KEY_NSR_SCHEMA_TYPE);
        schemaTypeName = st != null ? QName.create(st) : null;
        valueOptions = IDataUtil.getIDataArray(c, KEY_NSR_VALUE_OPTIONS);
        IData ev = IDataUtil.getIData(c, KEY_NSR_EVENT);
        eventDescription = ev != null ? new EventDescription(ev) : null;
        Object pb = IDataUtil.get(c, KEY_NSR_PB_DESCRIPTOR);
        // Only a byte array is taken; a value of any other kind is dropped.
        protoBufDescriptor = pb instanceof byte[] ? (byte[]) pb : null;
        IData un = IDataUtil.getIData(c, KEY_NSR_UNIVERSAL_NAME);
        universalName = un != null ? QName.create(un) : null;
        IData[] saved = IDataUtil.getIDataArray(c, KEY_NSR_FIELDS);
        // The cursor is released before the fields are built, so field creation works on the data
        // without an open cursor.
        c.destroy();
        // The old list is replaced rather than merged, and the old fields' parents are not
        // cleared.
        fields = new ArrayList<NSField>();
        if (saved != null) {
            for (IData fd : saved) {
                // Null entries in the saved array are skipped.
                if (fd == null) {
                    continue;
                }
                // Each saved field picks its own kind (reference, record or plain field) and is
                // built against this record's namespace.
                NSField f = createField(getNamespace(), fd);
                if (f != null) {
                    addField(f);
                }
            }
        }
    }
}
