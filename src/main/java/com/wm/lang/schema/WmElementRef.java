package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Config;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

public class WmElementRef extends WmElement
{
    
    // put this 'false' to remove most of the trubleshooting messages
    static final boolean debug = false;
    
    private static final String PROPERTY_ALLOW_NONAMESPACE_REFERENCE_VALIDATION = "watt.core.validation.skipNoNamespaceReference";
    
    /**
     * An QName identifying an element or attribute in the schemas.
     */
    QName _targetName;
    
    /**
     * The element that is the target of this symbol's Ref.
     * Cached by <code>getWmElement</code> until it is destroyed.
     */
    WmElement _target;
    
    public static final String KEY_ELEMENT_TARGETNAME = "targetName";
    
    
    public WmElementRef(Schema owner, IData values) 
    {
        super(owner, values);
    }
    
    
    
    public WmElementRef() 
    {
        _internalType = WmTag.TAGTYPE_ATTRIBUTE;
    }
    
    
    
    /**
     * @param targetName	An Qname identifying the schema or attribute associated 
     * with this symbol.
     */
    public WmElementRef(QName targetName)
    {
        super(null, WmTag.TAGTYPE_ATTRIBUTE);
        this._targetName = targetName;
    }
    
    
    /**
     * Look for this symbol in the list of schemas on our specified schema owner.
     * The element found is cached; if it has been destroyed it is looked up again.
     * @return The wm element referenced by this wm element ref.
     */
    WmElement getWmElement() 
    {
        return getWmElement(null);
    }
    
    
    /**
     * Look for this symbol in the list of schemas on our specified schema owner.  If that fails, searches the
     * provided schemas, which could match this element's namespace, but which owner did not.  This could occur under
     * registration /deregistration conditions.
     * @param schemas array of schemas to search in case owner search fails.
     * @return The wm element referenced by this wm element ref.
     */
    WmElement getWmElement(Schema[] schemas)
    {
        // A target that has been destroyed since it was cached is dropped so the lookup below runs
        // again instead of returning a dead element.
        if (_target != null &&  _target.isDestroyed()) {
            _target = null;
        }
        if (_target == null) {
            // No-namespace references are resolved inside the owning schema first, unless the
            // owner holds XML data, in which case they go through the registry with an empty
            // namespace instead.
            if (_targetName.getNamespace() == null && _owner != null && ! _owner.isXmlData()) {
                _target = _owner.getElement(_targetName.getNCName());
                // try incoming array if no match was found using the owner query
                if (_target == null && schemas != null) {
                    for (int i = 0; i < schemas.length; i++) {
                        // Only schemas without a target namespace can hold a no-namespace element,
                        // so the others are skipped.
                        if(schemas[i].getTargetNamespace() == null) {
                            _target = schemas[i].getElement(_targetName.getNCName());
                            if (_target != null)
                                break;
                        }
                    }
                }
            }
            else {
                // search the registry
                NSName[] qnames = null;
                
                String ns = _targetName.getNamespace();
                // For XML data owners a null namespace is mapped to the empty string, so the
                // registry looks it up under that key rather than as null.
                if (_owner != null && _owner.isXmlData() && ns == null) {
                    // we may get a nullnamespace, which could be in
                    // a special domain
                    ns = "";
                }
                
                // _owner could be null if we inserted this ElementRefs to a WmComplexType. 
                // This is shared condition of refs from a schema.
                // WmElement.setOwner(Schema) propagate itself and it's subtypes by
                // calling WmContentType.setOwner(Schema), but ElementRefs inside 
                // a ComplexType will not have an owner. 
                if (_owner != null) {
                    // Resolution is limited to the owner's schema domain when an owner exists;
                    // without one every registered schema for the namespace is a candidate.
                    qnames = SchemaRegistry.resolve(ns,_owner.getSchemaDomain());
                }
                else {
                    qnames = SchemaRegistry.resolve(ns);
                }
                
                // Without an owner the names are looked up in the namespace of the schemas passed in.
                Namespace space = _owner != null ? _owner.getNamespace()
                        : schemas != null && schemas.length > 0 ? schemas[0].getNamespace() : null;
                if (qnames != null && space != null) {
                    for (int index = 0; index < qnames.length; index ++) {
                        NSNode node = space.getNode(qnames[index]);
                        // Registry names may resolve to nodes that are not schemas; only schema
                        // nodes are searched, and the first one that declares the element wins.
                        if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                            Schema s = (Schema) node;
                            _target = s.getElement(_targetName.getNCName());
                            if (_target != null)
                                break;
                        }
                    }
                }
            }
        }
        // Null when nothing resolved; callers below treat null as an unresolved reference and fall
        // back to null, false or an error.
        return _target; 
    }
    
    
    /**
     * {@inheritDoc}
     */
    public String getName() 
    {
        // Name and QName come from the reference target, never from the referenced element, so
        // they are available even when the target is unresolved.
        return _targetName.getNCName();
    }
    
    
    /**
     * {@inheritDoc}
     */
    public QName getQName()
    {
        return _targetName;
    }
    
    
    /**
     * Get the proxied <code>ContentType</code>.
     * 
     * @return <code>ContentType</code> of the target of this element
     */
    public ContentType getType()
    {
        // get the proxied value
        WmElement element = getWmElement(getSchemas());
        // Each read resolves through getSchemas() so schemas set by createRecord act as a fallback
        // when the owner lookup fails.
        return element != null ? element.getType() : null;
    }
    
    
    public String getDefaultValue()
    {
        // get the proxied value
        WmElement element = getWmElement(getSchemas());
        return element != null ? element.getDefaultValue() : null;
    }
    
    
    public String getFixedValue()
    {
        // get the proxied value
        WmElement element = getWmElement(getSchemas());
        return element != null ? element.getFixedValue() : null;
    }
    
    
    /**
     * Is the target of this ref "abstract"?
     * @return	true if the target of this ref is "abstract"
     */
    public boolean isAbstract()
    {
        // get the abstract value of the proxied symbol
        WmElement element = getWmElement(getSchemas());
        return element != null ? element.isAbstract() : false;
    }
    
    
    /**
     * This symbol is a proxy for its target element.
     */
    public boolean isProxy()
    {
        return true;
    }
    
    
    /**
     * Get the set of names for the heads of substitution groups in which the target of this ref can be a member.
     */	
    public HashSet getSubstitutableFor()
    {
        // get the proxied value
        WmElement element = getWmElement(getSchemas());
        return element != null ? element.getSubstitutableFor() : null;
    }
    
    
    
    /**
     * Set	the name for this element. In the case of a ref,
     * 	we ignore this call.
     * 
     * @param ncName	An NCName which will be ignored
     */
    public void setName(String ncName) 
    {
        // ignored for a ref
    }
    
    
    /**
     * Set the <code>ContentType</code> object of this element.  In the case
     * of a ref, we ignore this call.
     * 
     * @param type	The new <code>ContentType</code> which will be ignored
     */
    public void setType(ContentType type)
    {
        // ignored for a ref
    }
    
    
    
    /**
     * Sets the value assigned to the element if none is entered (schema specification), or by the adaptor. The default
     * value is treated as a special kind of 'fixed' value. In the case of a ref, we ignore this call.
     * 
     * @param	defaultValue	The default value which will be ignored.
     */
    public void setDefaultValue(String defaultValue)
    {
        // ignored for a ref
    }
    
    
    
    /**
     * Sets a value for the element (schema specification) that cannot be changed. In the case of a ref, we ignore this
     * call.
     * 
     * @param	fixedValue	The new fixed value, this is ignored by the Ref symbol.
     */
    public void setFixedValue(String fixedValue)
    {
        // ignored for a ref
    }
    
    
    
    /**
     * Method not implemented for this symbol.
     * @param tagType	The new tag type, ignored by the Ref symbol.
     */
    public void setTagType(int tagType) 
    {
        // ignored for a ref
    }
    
    
    /**
     * Method not implemented for this symbol.
     * @param isAbstract	is this symbol abstract.
     */
    public void setAbstract(boolean isAbstract)
    {
        // ignored for a ref
    }
    
    
    /**
     * Method not implemented for this symbol.
     * @param substitutableFor	set of heads of substitution groups this
     * 	symbol may join.
     */
    public void setSubstitutableFor(HashSet substitutableFor)
    {
        // ignored for a ref
    }
    
    
    /**
     * Set the target namespace for this element. In the case
     * 	of a ref, we ignore this call.
     * 
     * @param xmlns	An NCName which will be ignored
     */
    public void setNamespaceURI(String xmlns)
    {
        // ignored for a ref
    }
    
    
    /**
     * {@inheritDoc}  Adds the target name of this ref.
     */
    public Values getValues()
    {
        Object[][] o = {{KEY_ELEMENT_TARGETNAME, _targetName != null ? _targetName.getValues() : null}};
        // The target name is layered over the base values, so a ref round-trips through setValues
        // with its targetName key.
        return super.getValues().copyFrom(new Values(o));
    }
    
    
    /**
     * {@inheritDoc}
     * @see com.wm.lang.schema.WmElement#setValues(com.wm.util.Values)
     */
    public void setValues(Values values) 
    {
        super.setValues(values);
        // The base setValues runs first because it resets shared fields; the target name is read
        // afterwards so it is never overwritten.
        _targetName = QName.create(values.getValues(KEY_ELEMENT_TARGETNAME));
    }
    
    
    /**
     * {@inheritDoc}
     * @see com.wm.lang.schema.WmElement#getIData()
     */
    public IData getIData() 
    {
        IData values = super.getIData();
        IDataCursor ic = values.getCursor();
        // Inserted only when known; setIData then receives a null entry for targetName and passes
        // that to QName.create.
        if (_targetName != null) ic.insertAfter(KEY_ELEMENT_TARGETNAME, _targetName.getAsData());
        ic.destroy();
        return values;
    }
    
    
    /**
     * {@inheritDoc}
     * @see com.wm.lang.schema.WmElement#setIData(com.wm.data.IData)
     */
    public void setIData(IData values)  
    {
        super.setIData(values);
        IDataCursor ic = values.getCursor();
        // Base state is restored before the target name, mirroring setValues.
        _targetName = QName.create((IData) IDataUtil.get(ic, KEY_ELEMENT_TARGETNAME));
        ic.destroy();
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath)
    {
        WmElement element = getWmElement(getSchemas());
        if (element != null) {
            element.validate(node, workspace, baseLocationPath);
        }
        else {
            // an unresolved no-namespace reference from a schema with a target namespace
            // is skipped when the configuration property allows it
            if (_owner != null && _targetName.getNamespace() == null
                    && _owner.getTargetNamespace() != null &&
                    Boolean.valueOf(Config.getProperty("false",PROPERTY_ALLOW_NONAMESPACE_REFERENCE_VALIDATION))) {
                return;
            }
            // we could also get here when a proxy is not found assoc with an element
            workspace.addError(baseLocationPath, getName(),
                    "NV-012", new LocalizedMessage(ValidationMessageBundle.class.getName()
                            , ValidationMessageBundle.MESSAGE_LOST_ELEMENT_DECL
                            , ValidationMessageBundle.class.getClassLoader()));
        }
    }
    
    
    public void augment(ElementNodeBase node, NodeWorkspace workspace)
    {
        WmElement element = getWmElement(getSchemas());
        if (element != null) {
            element.augment(node, workspace);
        }
    }
    
    
    /**
     * Object equality.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }
    
    
    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        return super.hashCode();
    }
    
    
    /**
     * Get a string representation of this symbol.
     * @return	a <code>String</code> representation of this symbol.
     */
    public String toString()
    {
        // Only the target name is shown; base fields are left out.
        return  "; targetName = [" + this._targetName + "]";
    }
    
    
    public Values getView() 
    {
        Object[][] o = {{"ref", _targetName != null ? _targetName.getView() : null}};
        return super.getView().copyFrom(new Values(o));
    }
    
    
    public WmElement getTargetElement() 
    {
        return getWmElement(getSchemas());
    }
    
    
    public NSField createRecord(Builder builder, Context context) 
    {
        // Schemas from the context must be stored before resolving, because getTargetElement
        // searches them when the owner lookup fails.
        setSchemas(context.getSchemas());
        WmElement element = getTargetElement();
        if (element != null && element.useSoapArray()) {
            return element.createSoapArrayRecord(builder, context);
        }
        NSField nsf = builder.build(this, context);
        // 4: record reference, 2: record
        if ((nsf.getType() == 4) && (context.isCreatingRemoteRecord())) {
            context.resetCreatingRemoteRecord();
            NSRecordRef nsrr = (NSRecordRef) nsf;
            populate(nsrr.getNSRecord(), builder, context);
        }
        else if (nsf.getType() == 2) {
            NSRecord nsr = (NSRecord) nsf;
            ContentType type = getType();
            if (type != null && type.getType() == ContentType.COMPLEX) {
                // Get the appropriate Record for our complextype
                NSRecord typeRec = null;
                boolean populateTypeRec = false;
                // With createDocsForTypes, records for named complex types are shared under a name
                // derived from the type's namespace and name, and built only the first time.
                if (context.createDocsForTypes() && type instanceof WmComplexTypeRef) {
                    // Check if a typeRecord for this complextype has already been created
                    WmComplexTypeRef ctref = (WmComplexTypeRef)type;
                    QName target = ctref.getQName();                    
                    String typeRecordName = "docTypeRef_" + computeNamespaceName(target,context);
                    if (context.containsTypeRecord(typeRecordName)) {
                        // It should be registered
                        typeRec = context.getTypeRecord(typeRecordName);
                    }
                    else {
                        // Need to create it
                        typeRec = (NSRecord) createTypeRecord(context);
                        populateTypeRec = true;
                        // Also update the extended map with this complex type
                        context.updateExtended(ctref);
                    }
                }
                // The field's own record is populated when there is no shared type record, or when
                // it is the source for a shared record being created now.
                if (typeRec == null || populateTypeRec) {
                    populate((NSRecord)nsf, builder, context);
                }
                if (typeRec != null) {
                    if (populateTypeRec) {
                        // Copy the content to the typeRecord, since it is a global type. 
                        typeRec.setModelType(nsr.modelType());
                        int fnum = nsr.getFieldCount();
                        for (int i = 0; i < fnum; i++) { 
                            NSField f = nsr.getField(i); 
                            typeRec.addField(f); 
                        }
                    }
                    String name = nsf.getName();
                    // The field is replaced by a reference to the shared record, carrying over the
                    // field's namespace, nillable, cardinality, global and closed settings.
                    NSRecord rec = new NSRecordRef(context.getNamespace(), name, typeRec, 0);
                    // use the xmlns from qualified name
                    Name xmlns = getQName().getNamespaceName();
                    Util.setXmlNamespace(rec, xmlns);
                    rec.setModelType(typeRec.modelType());
                    rec.setNillable(nsf.isNillable());
                    rec.setMax(nsf.getMax());
                    rec.setMin(nsf.getMin());
                    rec.setGlobal(nsf.isGlobal());
                    rec.setClosed(nsr.isClosed());
                    nsf = rec;
                }
            }
        }
        return nsf;
    }
    
    
    public Integer createID() 
    {
        Profiler profiler = Profiler.create();
        // The reference flag is set before the target's ID is combined, so a ref and its target
        // element do not produce the same ID.
        profiler.setReferenceFlag();
        WmElement element = getWmElement(getSchemas());
        if (element != null ) {
            profiler.combine(element.createID());
        }
        return profiler.createID();
    }
    
    
    public void collectRepeatingQNames(Context context, HashSet repeatableQNames, HashSet repeatingQNames, Schema[] schemas,HashSet repeatableCTypes) 
    throws LocalizedException 
    {
        // Uses the schemas passed in, not getSchemas(), so this walk can run before createRecord
        // has stored any.
        WmElement element = getWmElement(schemas);
        if (element != null) {
            element.collectRepeatingQNames(context, repeatableQNames, repeatingQNames, schemas, repeatableCTypes);
        }
    }
    
    
    public boolean isEligible(Context context)
    {
        WmElement element = getWmElement(getSchemas());
        // An unresolved reference has no type and is treated as eligible.
        ContentType type = element != null ? element.getType() : null;
        if (type != null && type instanceof WmComplexTypeRef) {
            // Elements whose type is a complex type reference are skipped when type documents are
            // created, since those are handled through the shared type record.
            if (context.createDocsForTypes()) {
                // Skip processing if createDocsForTypes is set
                return false;
            }
        }
        return true;
    }
}
