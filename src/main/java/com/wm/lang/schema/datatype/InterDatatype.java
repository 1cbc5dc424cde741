package com.wm.lang.schema.datatype;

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
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * An intermediate storage class for any datatype that references other
 * type defs.
 * <p>
 * <P>
 * 1) If _targetType exists, use the object directly.<br>
 * 2) If _targetType is null and _targetNames exists, drive the resolution of
 *    the linkage to the types from the QName identifier.
 *
 */
public abstract
class InterDatatype extends Datatype
{
      /**
       * A target reference by a name. This is an array mostly to
       * accomodate Lists (1) and Unions (n), but may
       * eventually be useful in other ways.
       */
    QName[] _targetNames;

      /**
       * Target real objects. These may be either anonymous type
       * definitions or potentially more refs
       */
    Datatype[] _targetTypes;

    /**
     * Cache of resolved targets, one slot per entry in _targetNames; a null slot is resolved again
     * on the next access.
     */
    Datatype[] _targets;

    /**
     * When true, _targetTypes supplies the targets directly and _targetNames and _targets are not
     * consulted.
     */
    boolean _useAnonyType;

    NSName _targetOwnerNSName;

	String _schemaDomain;

    protected
    InterDatatype(QName targetName, int internalType)
    {
        _internalType = internalType;
        _targetNames = new QName[1];
        _targetNames[0] = targetName;
        _targetTypes = null;
        _useAnonyType = false;
        _targets = new Datatype[1];
    }


    protected
    InterDatatype(QName[] targetNames, int internalType)
    {
        _internalType = internalType;
        _targetNames = targetNames;
        _targetTypes = null;
        _useAnonyType = false;
        // A null names array leaves _targets null as well, so getDT must not be reached in that
        // state.
        _targets = (targetNames != null) ? new Datatype[targetNames.length] : null;
    }

    protected
    InterDatatype(Datatype targetType)
    {
        _targetTypes = new Datatype[1];
        _targetTypes[0] = targetType;
        _useAnonyType = true;
    }

    protected
    InterDatatype(Datatype[] targetTypes)
    {
        _targetTypes = targetTypes;
        _useAnonyType = true;
    }

      /**
       * Construct from the given Values representation.
       */
    InterDatatype (Values values) {
        setValues(values);
    }

    InterDatatype()
    {
    }

    protected int size()
    {
        if (_useAnonyType) {
            // A return of -1 means the active array is absent, which is distinct from an empty
            // array.
            return (_targetTypes != null) ? _targetTypes.length : -1;
        } else {
            return (_targetNames != null) ? _targetNames.length : -1;
        }
    }

      /**
       *
       * @exception   ArrayIndexOutOfBoundsException       if index
       * is negative or not less than the current size of the array
       */
    Datatype getDataType(int index)
        throws ArrayIndexOutOfBoundsException{
        return (_useAnonyType) ? _targetTypes[index] : getDT(index);
    }

    Datatype getDatatype() {
        return (_useAnonyType) ? _targetTypes[0] : getDT(0);
    }

    Datatype getDT(int index) {
            // If target was driven to destroyed, break linkage.
        if (_targets[index] != null && _targets[index].isDestroyed()) {
            // Dropping a destroyed cached target forces a fresh lookup, so a replaced definition
            // is picked up.
            _targets[index] = null;
        }

            // Try to get the referenced type, if necessary
        if (_targets[index] == null) {
            // With no owner and no namespace there is nowhere to look, so null is returned and
            // nothing is cached.
            if (_owner == null && !isNamespaceAvailable()) {
                return null;
            }

                // Unqualified names resolve against the target owner or the
                // owning schema; qualified names go through the schema registry.
            if (_targetNames[index].getNamespace() == null) {
                if (_targetOwnerNSName == null) {
                    // An unqualified name with neither an owner name nor an owner cannot be
                    // resolved, and null is returned rather than an exception.
                    if (_owner == null) return null; // rather not throw an exception
                    SimpleType dt = _owner.getSimpleType(_targetNames[index].getNCName());
                    // A non-Datatype SimpleType is not cached; the slot stays null and is looked
                    // up again on every call.
                    if (dt instanceof Datatype) {
                        _targets[index] = (Datatype)dt;
                                                }
                                        } else {
                                                // Lexical name has its owner specified,
                                                // could be at any level.
                                                _targets[index] = retrieve(_targetOwnerNSName, _targetNames[index].getNCName());
                                        }
                                } else {

					// The owner's schema domain takes precedence; this object's own domain is used
					// only when it has no owner.
					String domain =
						(_owner != null) ? _owner.getSchemaDomain()
								: getSchemaDomain();
					NSName[] names = SchemaRegistry.resolve(_targetNames[index]
							.getNamespace(), domain);
					if (names != null) {
						// Registry candidates are tried in order; the first schema that defines
						// the local name wins.
						for (int i = 0; i < names.length; i++) {
							NSNode node = getNamespace().getNode(names[i]);
							if (node != null
									&& node.getNodeTypeObj().equals(
											NSSchema.TYPE)) {
								Schema schema = (Schema) node;
								SimpleType dt = schema
										.getSimpleType(_targetNames[index]
												.getNCName());
								if (dt != null && dt instanceof Datatype) {
									_targets[index] = (Datatype) dt;
									break;
								}
							}
						}						
					}
            }
        }
        // The result may be null when nothing is found; a null result is never cached, so later
        // calls search again.
        return _targets[index];
    }

      /**
       * Resolve an NSName-specified type resolution, across a namespace.
       * see the inlined call
       */

    private Datatype retrieve(NSName targetOwnerName, String lexNonQName)
    {
        Datatype dt = null;
        NSNode node = getNamespace().getNode(targetOwnerName);
        if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
            Schema schema = (Schema)node;
            // The cast assumes the schema returns a Datatype; any other SimpleType would raise
            // ClassCastException here.
            dt = (Datatype)schema.getSimpleType(lexNonQName);
        }
        return dt;
    }

    public void setOwner(Schema s)
    {
        super.setOwner(s);
        if (_targetTypes != null) {
            for (int i=0; i < _targetTypes.length; i++) {
                // Anonymous target types are owned by this object, so they follow its owner; named
                // targets are shared and are not changed.
                _targetTypes[i].setOwner(s);
            }
        }

        Datatype baseRef = getBase();
        if (baseRef != null) {
            baseRef.setOwner(s);
        }
    }

      /**
       * Set the Namespace to which this is applied, down through
       * any nodes always owned by the node.
       */
    public void setNamespace(Namespace ns)
    {
        super.setNamespace(ns);
        if (_targetTypes != null) {
            for (int i=0; i < _targetTypes.length; i++) {
                _targetTypes[i].setNamespace(ns);
            }
        } else {
            // The base only gets the namespace when there are no anonymous targets, unlike
            // setOwner, which always updates it.
            Datatype baseRef = getBase();
            if (baseRef != null) {
                baseRef.setNamespace(ns);
            }
        }
    }

	/**
	 * Get the schema domain of this object.
	 */
	public String getSchemaDomain() {
		return _schemaDomain;
	}

	/**
	 * Set the schema domain for this object. This method also propagates
	 * the domain to any reference types among the targets.
	 * 
	 * @param domain
	 *                Schema domain.
	 */
	public void setSchemaDomain(String domain) {
		_schemaDomain = domain;

		if (_targets != null && _targets.length > 0) {
			for (int i = 0; i < _targets.length; i++) {
				if (_targets[i] != null) {
					// Only reference targets receive the domain, because only they use it for
					// registry lookups.
					if (_targets[i] instanceof DatatypeRef) {
						((DatatypeRef) _targets[i]).setSchemaDomain(domain);
					}
				}
			}
		}

		if (_targetTypes != null && _targetTypes.length > 0) {
			for (int i = 0; i < _targetTypes.length; i++) {
				if (_targetTypes[i] != null) {
					if (_targetTypes[i] instanceof DatatypeRef) {
						((DatatypeRef) _targetTypes[i])
								.setSchemaDomain(domain);
					}
				}
			}
		}
	}

      /**
       * Return a Values representation of the binary content of this DT.
       */
    public Values getValues()
    {
        Object[][] o = {
            {KEY_DTR_TARGETNAMES, toArray(_targetNames)},
            {KEY_DTR_TARGETTYPES, toArray(_targetTypes)},
            {KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName},
			{KEY_DTR_SCHEMA_DOMAIN, _schemaDomain}
        };
        // Entries from this level are copied over the Datatype values, so on a key clash these
        // entries win.
        return super.getValues().copyFrom(new Values(o));
    }

      /**
       * Build this object from its Values representation.
       */
    public void setValues(Values values)
    {
        super.setValues(values);

        String in = values.getString(KEY_DTR_TARGET_OWNER_NSNAME);
        if (in != null) {
            _targetOwnerNSName = NSName.create(in);
        }

        //
        //  Construct from the array of target
        //  names, OR the single name.
        //
        Object[] inArray = (Object[])values.get(KEY_DTR_TARGETNAMES);
        if (inArray != null) {
            // An existing names array is reused only when its length matches the input.
            if (_targetNames ==  null || _targetNames.length != inArray.length) {
                _targetNames = new QName[inArray.length];
            }
            for (int i=0; i < inArray.length; i++) {
                _targetNames[i] = QName.create((Values)inArray[i]);

            }
        } else {
            // A missing names array clears any earlier names, so the single-name key below can
            // supply them.
            _targetNames = null;
        }
        //
        //  In the case of a non-array target name,
        //  an array of length 1 is constructed.
        //
        Values targetValue = values.getValues(KEY_DTR_TARGET);
        // The single-name form is used only when there is no names array; the array form wins if
        // both are present.
        if (_targetNames == null && (targetValue != null)) {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetValue);
        }
        //
        //  Construct from the array of target types.
        //
        inArray = (Object[])values.get(KEY_DTR_TARGETTYPES);
        if (inArray != null) {
            if (_targetTypes == null || _targetTypes.length != inArray.length) {
                _targetTypes = new Datatype[inArray.length];
            }
            try {
                for (int i=0; i < inArray.length; i++) {
                    _targetTypes[i] = Datatype.create((Values)inArray[i]);
                }
            } catch (NSException ignore) {
                // drop the partially built target types
                _targetTypes = null;
            }
        } else {
            _targetTypes = null;
        }
            //
            // The existence of the TARGETTYPES should dominate.
            //
        if (_targetTypes != null) {
            _useAnonyType = true;
        } else if (_targetNames != null) {
            _useAnonyType = false;
            _targets = new Datatype[_targetNames.length];
        }
		in = values.getString(KEY_DTR_SCHEMA_DOMAIN);
		// The domain is always overwritten, so a missing key sets it to null.
		_schemaDomain = in;
    }

    public IData getIData()
    {
        Object[][] o = {
            {KEY_DTR_TARGETNAMES, toIDataArray(_targetNames)},
            {KEY_DTR_TARGETTYPES, toIDataArray(_targetTypes)},
            {KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName},
			{KEY_DTR_SCHEMA_DOMAIN, _schemaDomain}			
        };

            //
            // Start with the elements of Datatype, which
            // contributes the first values to the total return.
            //
        IData values = super.getIData();

        // The array is merged into the Datatype IData, and that merged IData is what is returned.
        IData idata = IDataFactory.create(o);
        IDataUtil.merge(idata, values);
        return values;
    }

      /**
       * Build this object from its IData representation.
       */
    public void setIData(IData values)
    {
        super.setIData(values);

        IDataCursor ic = values.getCursor();

        String in = IDataUtil.getString(ic, KEY_DTR_TARGET_OWNER_NSNAME);
        if (in != null) {
            _targetOwnerNSName = NSName.create(in);
        }

        //
        //  Construct from the array of target
        //  names, OR the single name.
        //
        Object[] inArray = (Object[])IDataUtil.get(ic, KEY_DTR_TARGETNAMES);
        if (inArray != null) {
            // As in setValues, an existing array is reused only when its length matches the input.
            if (_targetNames ==  null || _targetNames.length != inArray.length) {
                _targetNames = new QName[inArray.length];
            }
            for (int i=0; i < inArray.length; i++) {
                _targetNames[i] = QName.create((IData)inArray[i]);

            }
        } else {
            _targetNames = null;
        }
        //
        //  In the case of a non-array target name,
        //  an array of length 1 is constructed.
        //
        IData targetValue = (IData)IDataUtil.get(ic, KEY_DTR_TARGET);
        if (_targetNames == null && (targetValue != null)) {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetValue);
        }
        //
        //  Construct from the array of target types.
        //
        inArray = (Object[])IDataUtil.get(ic, KEY_DTR_TARGETTYPES);
        if (inArray != null) {
            if (_targetTypes == null || _targetTypes.length != inArray.length) {
                _targetTypes = new Datatype[inArray.length];
            }
            try {
                for (int i=0; i < inArray.length; i++) {
                    _targetTypes[i] = Datatype.create((IData)inArray[i]);
                }
            } catch (NSException ignore) {
                // drop the partially built target types
                _targetTypes = null;
            }
        } else {
            _targetTypes = null;
        }
            //
            // The existence of the TARGETTYPES should dominate.
            //
        if (_targetTypes != null) {
            _useAnonyType = true;
        } else if (_targetNames != null) {
            _useAnonyType = false;
            // The cache is rebuilt empty, so any earlier resolutions are dropped after loading.
            _targets = new Datatype[_targetNames.length];
        }

		in = IDataUtil.getString(ic, KEY_DTR_SCHEMA_DOMAIN);
		_schemaDomain = in;
    }

    public static final String KEY_DTR_TARGETNAMES = "targetNames";
    public static final String KEY_DTR_TARGETTYPES = "targetTypes";
    public static final String KEY_DTR_TARGET_OWNER_NSNAME = "targetOwnerNSName";
    public static final String KEY_DTR_TARGET = "targetName";
    public static final String KEY_DTR_SCHEMA_DOMAIN = "schemaDomain";

    private static final Values[] toArray(Datatype[] dtArray)
    {
        if (dtArray == null) return null;

        int len = dtArray.length;
        Values[]valArray = new Values[len];
        for (int i=0; i < len; i++) {
            // Every element must be non-null, or this throws NullPointerException.
            valArray[i] = dtArray[i].getValues();
        }
        return valArray;
    }

    private static final Values[] toArray(QName[] qnArray)
    {
        if (qnArray == null) return null;

        int len = qnArray.length;
        Values[] valArray = new Values[len];
        for (int i=0; i < len; i++) {
            valArray[i] = qnArray[i].getValues();
        }
        return valArray;
    }

    private static final IData[] toIDataArray(Datatype[] dtArray)
    {
        if (dtArray == null) return null;

        int len = dtArray.length;
        IData[]valArray = new IData[len];
        for (int i=0; i < len; i++) {
            valArray[i] = dtArray[i].getIData();
        }
        return valArray;
    }

    private static final IData[] toIDataArray(QName[] qnArray)
    {
        if (qnArray == null) return null;

        int len = qnArray.length;
        IData[] valArray = new IData[len];
        for (int i=0; i < len; i++) {
            valArray[i] = qnArray[i].getIData();
        }
        return valArray;
    }

    public boolean equals (String value1, String value2)
    {
		Datatype dt = getDatatype();
        // An unresolved target makes every comparison false, including two identical strings.
        return (dt != null && dt.equals(value1, value2));
    }

	public NSName getTargetOwnerName() {
		return _targetOwnerNSName;
	}

} // InterDatatype
