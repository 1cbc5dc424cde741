package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * Base for datatypes that point at other simple types, either by name (_targetNames, resolved
 * lazily into the parallel _targets cache) or as nested anonymous types (_targetTypes);
 * _useAnonyType selects which array is authoritative.
 */
abstract public class InterDatatype extends Datatype {

    QName[] _targetNames;
    SimpleType[] _targets;
    SimpleType[] _targetTypes;
    boolean _useAnonyType;
    NSName _targetOwnerNSName;
    String _schemaDomain;

    public static final String KEY_DTR_TARGETNAMES = "targetNames";
    public static final String KEY_DTR_TARGETTYPES = "targetTypes";
    public static final String KEY_DTR_TARGET_OWNER_NSNAME = "targetOwnerNSName";
    public static final String KEY_DTR_TARGET = "targetName";
    public static final String KEY_DTR_SCHEMA_DOMAIN = "schemaDomain";


    protected InterDatatype(QName target, int type) {
        _internalType = type;
        _targetNames = new QName[1];
        _targetNames[0] = target;
        _targetTypes = null;
        _useAnonyType = false;
        // One empty cache slot per target name; getDT fills it on first lookup.
        _targets = new SimpleType[1];
    }


    protected InterDatatype(QName[] targets, int type) {
        _internalType = type;
        _targetNames = targets;
        _targetTypes = null;
        _useAnonyType = false;
        // The cache stays index-aligned with targets, so a null name array leaves no cache.
        _targets = (targets != null) ? new SimpleType[targets.length] : null;
    }

    protected InterDatatype(SimpleType target) {
        _targetTypes = new SimpleType[1];
        _targetTypes[0] = target;
        // The anonymous-type constructors leave _targetNames and _targets null, so getDT must not
        // be reached while _useAnonyType is true.
        _useAnonyType = true;
    }

    protected InterDatatype(SimpleType[] t) {
        _targetTypes = t;
        _useAnonyType = true;
    }

    InterDatatype(IData iData) {
        setIData(iData);
    }

    InterDatatype(Values values) {
        setValues(values);
    }

    InterDatatype() {
        int x = 0;
    }


    /**
     * If the member type is a member of a union or list, _targetNames may
     * be length 0, meaning that we have created a member with a nested
     * anonymous type (InterDatatype constructor(SimpleType[]))
     */
    protected int size() {
        if (_useAnonyType) {
            // Returns -1, not 0, when the active array is null, so callers can tell "no array"
            // from "empty array".
            return (_targetTypes != null) ? _targetTypes.length : -1;
        } else {
            return (_targetNames != null) ? _targetNames.length : -1;
        }
    }

    /**
     * Get the datatype by index. The index corresponds to the indx
     * in the target types/target names array depending on whether
     * a nested or named type is being used
     *
     * @param indx
     * @return SimpleType
     * @throws ArrayIndexOutOfBoundsException
     */
    SimpleType getDataType(int indx)
            throws java.lang.ArrayIndexOutOfBoundsException {
        if (_useAnonyType) {
            return _targetTypes[indx];
        } else {
            return getDT(indx);
        }
    }

    SimpleType getDatatype() {
        if (_useAnonyType) {
            return _targetTypes[0];
        }
        // Named mode resolves the first target, which fails if _targetNames is empty or null.
        return getDT(0);
    }

    public String getSchemaDomain() {
        return _schemaDomain;
    }

    /**
     * recursively set the schema domain to all the targets (unresolved/resolved)
     *
     * @param domain
     */
    public void setSchemaDomain(String domain) {
        _schemaDomain = domain;
        // Both DatatypeRef families are handled because a target can belong to either package;
        // other target kinds keep their own domain.
        if ((_targets != null) && (_targets.length > 0)) {
            for (int i = 0; i < _targets.length; i++) {
                if (_targets[i] != null) {
                    if (_targets[i] instanceof DatatypeRef)
                        ((DatatypeRef) _targets[i]).setSchemaDomain(domain);
                    if (_targets[i] instanceof com.wm.lang.schema.datatype.DatatypeRef)
                        ((com.wm.lang.schema.datatype.DatatypeRef) _targets[i]).setSchemaDomain(domain);
                }
            }
        }
        if ((_targetTypes != null) && (_targetTypes.length > 0)) {
            for (int i = 0; i < _targetTypes.length; i++) {
                if (_targetTypes[i] != null) {
                    if (_targetTypes[i] instanceof DatatypeRef)
                        ((DatatypeRef) _targetTypes[i]).setSchemaDomain(domain);
                    if (_targetTypes[i] instanceof com.wm.lang.schema.datatype.DatatypeRef)
                        ((com.wm.lang.schema.datatype.DatatypeRef) _targetTypes[i]).setSchemaDomain(domain);
                }
            }
        }
    }


    /**
     * If the target (the type of the member or the base type of the union/list) is not resolved
     * it resolves the qname into a SimpleType and binds it
     *
     * @param indx int
     * @return SimpleType
     */
    SimpleType getDT(int indx) {
        // Drops a cached type whose node has since been destroyed, so it is looked up again
        // instead of being returned stale.
        if (_targets[indx] != null && ((Destroyable) _targets[indx]).isDestroyed()) {
            _targets[indx] = null;
        }

        if (_targets[indx] == null) {
            //  we only need this condition when creating an instance (not required at all
            // when traversing the graph) and even at that time only if either of _owner or
            // _namespace hasn't been set

            if ((_owner == null) && (!isNamespaceAvailable())) {
                // Without an owner or a namespace there is no context to search, so the slot stays
                // null and a later call retries.
                return null;
            }

            // The type can reside in any namespace. In case the name has no namespace specified,
            // only the namespace associated with the referred schemas (_owner) needs to be looked.
            if (_targetNames[indx].getNamespace() == null) {
                // An unqualified name is searched in _targetOwnerNSName when that is set,
                // otherwise in the owner's schema only.
                if (_targetOwnerNSName == null) {
                    if (_owner == null) {
                        return null;
                    }
                    SimpleType  t = _owner.getSimpleType(_targetNames[indx].getNCName());
                    // A failed lookup leaves the slot null so the next call retries instead of
                    // caching a miss.
                    if (t != null)
                        _targets[indx] = t;
                } else {
                    _targets[indx] = retrieve(_targetOwnerNSName, _targetNames[indx].getNCName());
                }
            } else {
                String sDomain = null;
                // The owner's domain takes precedence over this datatype's own _schemaDomain.
                if (_owner != null)
                    sDomain = _owner.getSchemaDomain();
                else
                    sDomain = this.getSchemaDomain();

                NSName arrNames[] = null;
                // A namespace URI can map to several schema nodes in the domain; the first that
                // defines the local name wins, in registry order.
                arrNames = SchemaRegistry.resolve(_targetNames[indx].getNamespace(), sDomain);
                if (arrNames != null) {
                    for (int k = 0; k < arrNames.length; k++) {
                        NSNode schemaNode = null;
                        schemaNode = getNamespace().getNode(arrNames[k]);

                        if ((schemaNode != null) && (schemaNode.getNodeTypeObj().equals(NSSchema.TYPE))) {
                            Schema aschema = (Schema) schemaNode;
                            SimpleType t = aschema.getSimpleType(_targetNames[indx].getNCName());
                            if (t != null) {
                                _targets[indx] = t;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return _targets[indx];
    }


    /**
     * Returns null if the node is missing or is not a schema node.
     */
    private SimpleType retrieve(NSName qnOwnerName, String sName) {
        NSNode aNode = getNamespace().getNode(qnOwnerName);
        if ((aNode != null) && (aNode.getNodeTypeObj().equals(NSSchema.TYPE))) {
            Schema lSchema = (Schema) aNode;
            return lSchema.getSimpleType(sName);
        }
        return null;
    }

    /**
     * Assign an owner to this datatype. If this method is not used, the datatype
     * symbol will be resolved in the package in which the top level datatype will be
     * defined. However, when the datatype is nested like a member inside a union,
     * the owner will be the union.
     *
     * @param owner com.wm.lang.schema.Schema
     */
    public void setOwner(Schema owner) {
        super.setOwner(owner);

        // If this is an array of DatatypeRefs, we need to set the owner on each of them
        if (_targetTypes != null) {
            for (int i = 0; i < _targetTypes.length; i++) {
                // Every entry of _targetTypes must be non-null here, or a NullPointerException is
                // thrown.
                _targetTypes[i].setOwner(owner);
            }
        }

        // If this is a RestrictedType sub-class, we need to set the owner on the base
        // type which can be a Datatype and not necessarily a DatatypeRef

        Datatype base = getBase();
        if (base != null)
            base.setOwner(owner);
    }

    /**
     * Assign a namespace to this datatype. This is useful when a datatype has to be built
     * from scratch. To be more specific, in order to be able to resolve a name in the package
     * a context is required. The context comes from the namespace that contains the top level datatype.
     * For example, when a restriction type is created like this
     * <p/>
     * Schema s = null;
     * Restriction r = new Restriction();
     * <p/>
     * Since, this restriction is not tied to any construct in the schema graph, the owner will
     * be null. However, one can use the setNamespace method of the restriction to resolve the symbol.
     *
     * @param ns com.wm.lang.ns.Namespace
     */
    public void setNamespace(Namespace ns) {
        super.setNamespace(ns);

        // If this is an array of DatatypeRefs then we need to set the namespace on each
        // of those also
        if (_targetTypes != null) {
            for (int i = 0; i < _targetTypes.length; i++) {
                _targetTypes[i].setNamespace(ns);
            }
        } else {

            // Only one of the two is propagated: with anonymous targets the base never receives
            // the namespace, unlike setOwner which updates both.
            Datatype base = getBase();
            if (base != null)
                base.setNamespace(ns);
        }
    }

    public Values getValues() {
        Object[][] o =
                {{KEY_DTR_TARGETNAMES, toArray(_targetNames)},
                        {KEY_DTR_TARGETTYPES, toArray(_targetTypes)},
                        {KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName},
                        {KEY_DTR_SCHEMA_DOMAIN, _schemaDomain}};
        // Keys here override same-named keys from the superclass values.
        return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values values) {
        super.setValues(values);

        // An absent owner-name key keeps any earlier _targetOwnerNSName rather than clearing it.
        String in = values.getString(KEY_DTR_TARGET_OWNER_NSNAME);
        if (in != null)
            _targetOwnerNSName = NSName.create(in);

        in = values.getString(KEY_DTR_SCHEMA_DOMAIN);
        _schemaDomain = in;
        Object[] inArray = (Object[]) values.get(KEY_DTR_TARGETNAMES);
        if (inArray != null) {
            // An existing _targetNames array is reused only when its length matches the input.
            if (_targetNames == null || _targetNames.length != inArray.length)
                _targetNames = new QName[inArray.length];

            for (int i = 0; i < inArray.length; i++)
                _targetNames[i] = QName.create((Values) inArray[i]);
        } else
            _targetNames = null;


        // Single "targetName" form, used only when no "targetNames" array was supplied.
        Values targetValue = values.getValues(KEY_DTR_TARGET);

        if ((_targetNames == null) && (targetValue != null)) {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetValue);
        }

        inArray = (Object[]) values.get(KEY_DTR_TARGETTYPES);
        if (inArray != null) {
            if (_targetTypes == null || _targetTypes.length != inArray.length)
                _targetTypes = new Datatype[inArray.length];

            try {
                for (int i = 0; i < inArray.length; i++) {
                    _targetTypes[i] = Datatype.create((Values) inArray[i]);
                }
            } catch (NSException ne) {
                _targetTypes = null;
            }
        } else
            _targetTypes = null;

        // Anonymous types take precedence when both arrays are present; when neither is present
        // _useAnonyType and _targets keep their earlier values.
        if (_targetTypes != null) {
            _useAnonyType = true;
        } else if (_targetNames != null) {
            _useAnonyType = false;
            _targets = new SimpleType[_targetNames.length];
        }
    }

    public IData getIData() {
        Object[][] o =
                {{KEY_DTR_TARGETNAMES, toIDataArray(_targetNames)},
                        {KEY_DTR_TARGETTYPES, toIDataArray(_targetTypes)},
                        {KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName},
                        {KEY_DTR_SCHEMA_DOMAIN, _schemaDomain}};

        IData val = super.getIData();
        // Merges this class's keys into the superclass IData and returns that same object.
        IDataUtil.merge(IDataFactory.create(o), val);

        return val;
    }

    /**
     * Mirrors setValues for the IData form, with the same reuse and precedence rules.
     */
    public void setIData(IData values) {
        super.setIData(values);

        IDataCursor ic = values.getCursor();
        String in = IDataUtil.getString(ic, KEY_DTR_TARGET_OWNER_NSNAME);
        if (in != null)
            _targetOwnerNSName = NSName.create(in);

        in = IDataUtil.getString(ic, KEY_DTR_SCHEMA_DOMAIN);
        _schemaDomain = in;
        Object[] inArray = (Object[]) IDataUtil.get(ic, KEY_DTR_TARGETNAMES);
        if (inArray != null) {
            if (_targetNames == null || _targetNames.length != inArray.length)
                _targetNames = new QName[inArray.length];

            for (int i = 0; i < inArray.length; i++)
                _targetNames[i] = QName.create((IData) inArray[i]);
        } else
            _targetNames = null;


        IData targetValue = (IData) IDataUtil.get(ic, KEY_DTR_TARGET);

        if ((_targetNames == null) && (targetValue != null)) {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetValue);
        }

        inArray = (Object[]) IDataUtil.get(ic, KEY_DTR_TARGETTYPES);
        if (inArray != null) {
            if (_targetTypes == null || _targetTypes.length != inArray.length)
                _targetTypes = new Datatype[inArray.length];

            try {
                for (int i = 0; i < inArray.length; i++) {
                    _targetTypes[i] = Datatype.create((IData) inArray[i]);
                }
            } catch (NSException ne) {
                _targetTypes = null;
            }
        } else
            _targetTypes = null;

        if (_targetTypes != null) {
            _useAnonyType = true;
        } else if (_targetNames != null) {
            _useAnonyType = false;
            _targets = new SimpleType[_targetNames.length];
        }
        // The cursor is released only on normal return; an exception earlier skips this.
        ic.destroy();
    }

    private final static Values[] toArray(SimpleType[] dtArray) {
        if (dtArray == null) {
            return null;
        }
        int len = dtArray.length;
        Values[] valArray = new Values[len];
        for (int i = 0; i < len; i++) {
            // Every element must be non-null, or a NullPointerException is thrown.
            valArray[i] = dtArray[i].getValues();
        }

        return valArray;
    }

    private final static Values[] toArray(QName[] qnArray) {
        if (qnArray == null) {
            return null;
        }
        int len = qnArray.length;
        Values[] valArray = new Values[len];
        for (int i = 0; i < len; i++) {
            valArray[i] = qnArray[i].getValues();
        }

        return valArray;
    }

    private final static IData[] toIDataArray(SimpleType[] dtArray) {
        if (dtArray == null) {
            return null;
        }
        int len = dtArray.length;
        IData[] valArray = new IData[len];
        for (int i = 0; i < len; i++) {
            valArray[i] = dtArray[i].getIData();
        }

        return valArray;
    }

    private final static IData[] toIDataArray(QName[] qnArray) {
        if (qnArray == null) {
            return null;
        }
        int len = qnArray.length;
        IData[] valArray = new IData[len];
        for (int i = 0; i < len; i++) {
            valArray[i] = qnArray[i].getIData();
        }

        return valArray;
    }

    public boolean equals(String data1, String data2) {
        // Delegates comparison to the first resolved target; an unresolved target makes all values
        // unequal.
        Datatype dt = (Datatype) getDatatype();
        if (dt == null) {
            return false;
        }

        return dt.equals(data1, data2);

    }


    public NSName getTargetOwnerName() {
        return _targetOwnerNSName;
    }

    public void setTargetOwnerName(NSName ns) {
        _targetOwnerNSName = ns;
    }

    public QName[] getTargetNames() {
        return _targetNames;
    }

    public boolean useAnonyType() {
        return _useAnonyType;
    }

    public SimpleType[] getTargets() {
        // Returns the live lazy cache, whose slots may still be null before resolution.
        return _targets;
    }

    public SimpleType[] getTargetTypes() {
        return _targetTypes;
    }

    public SimpleType getDataTypeRef() {
        return getDatatype();
    }

}
