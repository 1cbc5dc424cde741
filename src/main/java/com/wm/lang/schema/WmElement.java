package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * An element declaration: name, content type (simple or complex), default or fixed value,
 * whether it is abstract or nillable, and the heads of the substitution groups it may stand in
 * for. Validates an element node: xsi:nil and xsi:type are honoured, simple content is checked
 * against the simple type and complex content is handed to the complex type.
 */
public class WmElement extends WmTag
{
	/**
	 * Internal type of a declared element.
	 */
	public static final int ELEMENT_INSTANCE = 1;

	/**
	 * Internal type of a reference to a global element ({@link WmElementRef}).
	 */
	public static final int ELEMENT_REFERENCE = 2;

	public static final String KEY_ELEMENT_INTERNALTYPE = "internalType";
	public static final String KEY_ELEMENT_NILLABLE = "nillable";
	public static final String KEY_ELEMENT_ABSTRACT = "abstract";
	public static final String KEY_ELEMENT_SUBSTITUTABLE_FOR = "substitutableFor";

	static final IntEnum _internalTypeEnum = new IntEnum(0);
	static {
		// These are the strings written under internalType. A missing or unknown string reads back
		// as ELEMENT_INSTANCE.
		_internalTypeEnum.addInt("instance", ELEMENT_INSTANCE);
		_internalTypeEnum.addInt("reference", ELEMENT_REFERENCE);
	}

	/**
	 * Complex types whose records are being filled on this thread, so recursive types stop.
	 */
	private static final ThreadLocal<Map<Object, Boolean>> _populating = new ThreadLocal<Map<Object, Boolean>>();

	int _internalType;
	boolean _isAbstract;
	boolean _nullable;
	HashSet _substitutableFor;

	WmElement(Schema owner, IData values)
	{
		super(owner, values);
	}

	public WmElement()
	{
		super();
		_internalType = ELEMENT_INSTANCE;
	}

	public WmElement(String ncName)
	{
		super(ncName);
		_internalType = ELEMENT_INSTANCE;
	}

	/**
	 * @param ncName the element name
	 * @param internalType ELEMENT_INSTANCE or ELEMENT_REFERENCE
	 */
	public WmElement(String ncName, int internalType)
	{
		super(ncName);
		_internalType = internalType;
	}

	/**
	 * Creates an element declaration (or a reference to one) from its IData form.
	 */
	public static WmElement create(Schema owner, IData values)
	{
		IDataCursor ic = values.getCursor();
		int internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_ELEMENT_INTERNALTYPE), ELEMENT_INSTANCE);
		ic.destroy();
		if (internalType == ELEMENT_REFERENCE)
			return new WmElementRef(owner, values);
		return new WmElement(owner, values);
	}

	public boolean isAbstract()
	{
		return _isAbstract;
	}

	public void setAbstract(boolean isAbstract)
	{
		_isAbstract = isAbstract;
	}

	/**
	 * True when instances may carry xsi:nil="true".
	 */
	public boolean isNullable()
	{
		return _nullable;
	}

	public void setNullable(boolean nullable)
	{
		_nullable = nullable;
	}

	/**
	 * Returns the names of the substitution group heads this element may stand in for, or null.
	 */
	public HashSet getSubstitutableFor()
	{
		return _substitutableFor;
	}

	public void setSubstitutableFor(HashSet substitutableFor)
	{
		_substitutableFor = substitutableFor;
	}

	/**
	 * Sets the schemas searched for referenced declarations and types.
	 */
	public void setSchemas(Schema[] schemas)
	{
		_schemas = schemas;
	}

	public Values getValues()
	{
		Object[][] o = {
			{KEY_ELEMENT_INTERNALTYPE, _internalTypeEnum.getString(_internalType, "instance")},
			{KEY_ELEMENT_ABSTRACT, _isAbstract ? "true" : null},
			{KEY_ELEMENT_NILLABLE, _nullable ? "true" : null},
			{KEY_ELEMENT_SUBSTITUTABLE_FOR, namesToArray(_substitutableFor, false)}
		};
		return super.getValues().copyFrom(new Values(o));
	}

	public void setValues(Values values)
	{
		super.setValues(values);
		_internalType = _internalTypeEnum.getInt(values.getString(KEY_ELEMENT_INTERNALTYPE), ELEMENT_INSTANCE);
		_isAbstract = values.getBoolean(KEY_ELEMENT_ABSTRACT);
		_nullable = values.getBoolean(KEY_ELEMENT_NILLABLE);
		_substitutableFor = namesFromArray(values.get(KEY_ELEMENT_SUBSTITUTABLE_FOR));
	}

	public IData getIData()
	{
		IData values = super.getIData();
		IDataCursor ic = values.getCursor();
		ic.last();
		// The internal type is always written, even for the default "instance"; the other flags
		// only when true.
		ic.insertAfter(KEY_ELEMENT_INTERNALTYPE, _internalTypeEnum.getString(_internalType, "instance"));
		if (_isAbstract)
			ic.insertAfter(KEY_ELEMENT_ABSTRACT, "true");
		if (_nullable)
			ic.insertAfter(KEY_ELEMENT_NILLABLE, "true");
		IData[] names = namesToArray(_substitutableFor, true);
		if (names != null)
			ic.insertAfter(KEY_ELEMENT_SUBSTITUTABLE_FOR, names);
		ic.destroy();
		return values;
	}

	public void setIData(IData values)
	{
		super.setIData(values);
		IDataCursor ic = values.getCursor();
		_internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_ELEMENT_INTERNALTYPE), ELEMENT_INSTANCE);
		_isAbstract = "true".equalsIgnoreCase(IDataUtil.getString(ic, KEY_ELEMENT_ABSTRACT));
		_nullable = "true".equalsIgnoreCase(IDataUtil.getString(ic, KEY_ELEMENT_NILLABLE));
		_substitutableFor = namesFromArray(IDataUtil.get(ic, KEY_ELEMENT_SUBSTITUTABLE_FOR));
		ic.destroy();
	}

	private static IData[] namesToArray(HashSet names, boolean asIData)
	{
		if (names == null)
			return null;
		Object[] members = names.toArray();
		IData[] array = asIData ? new IData[members.length] : new Values[members.length];
		for (int i = 0; i < members.length; i++)
			array[i] = asIData ? ((QName) members[i]).getIData() : ((QName) members[i]).getValues();
		return array;
	}

	private static HashSet namesFromArray(Object o)
	{
		// A value that is not an IData[] gives null rather than an empty set; null entries in the
		// array are skipped.
		if (!(o instanceof IData[]))
			return null;
		HashSet names = new HashSet();
		for (IData name : (IData[]) o) {
			if (name != null)
				names.add(QName.create(name));
		}
		return names;
	}

	/**
	 * Validates an element node against this declaration. The workspace holds the node's child
	 * names and text nodes, set by the NodeValidator.
	 */
	public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath)
	{
		// An abstract element is rejected outright; none of its other checks run.
		if (isAbstract()) {
			workspace.addError(baseLocationPath, getName(), "NV-016",
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ABSTRACT_ELEMENT, null, getName()));
			return;
		}

		String nil = Util.retrieveXSIAttribute(node, "nil");
		if (nil != null) {
			// xsi:nil on a non-nillable element is an error whatever its value, "false" included.
			if (!isNullable()) {
				workspace.addError(baseLocationPath, getName(), "NV-019",
						new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NIL_SHOULD_NOT_EXIST, null, getName()));
			}
			else if ("true".equals(nil) || "1".equals(nil)) {
				workspace.ignoreNilValue = true;
				// A nilled element may have neither content nor a fixed value.
				if (hasContent(workspace) || getFixedValue() != null) {
					workspace.addError(baseLocationPath, getName(), "NV-024",
							new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD, null, getName()));
				}
			}
			else if (!("false".equals(nil) || "0".equals(nil))) {
				workspace.addError(baseLocationPath, "xsi:nil", "NV-020",
						new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_NIL_VALUE, null, getName()));
			}
		}
		// Once the workspace is completed, no further checks run.
		if (workspace.completed)
			return;

		ContentType type = getType();
		String xsiType = Util.retrieveXSIType(node);
		if (type == null && xsiType == null)
			return;	// the ur-type allows any content

		if (xsiType != null) {
			TypeDef nominated = resolveXSIType(xsiType, node, workspace, baseLocationPath);
			// resolveXSIType has already reported why the type was rejected.
			if (nominated == null)
				return;
			type = nominated;
		}

		if (type.getType() == ContentType.COMPLEX) {
			((ComplexType) type).validate(node, workspace, baseLocationPath + "/" + node.getLocalNameWm());
			return;
		}

		// simple content: no attributes other than the xsi ones and no child elements
		for (Attribute attribute = node.getFirstAttribute(); attribute != null && !workspace.completed; attribute = attribute.getNext()) {
			QName name = QName.create(attribute.getNamespaceUri(), attribute.getLocalNameWm());
			if (!Reserve.current().contains(name) && !Util.isNamespaceDeclaration(name)) {
				workspace.addError(baseLocationPath, "@" + name.getNCName(), "NV-006",
						new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_OPRHAN_AII, null));
			}
		}
		// More than one childNames entry counts as child elements. hasContent uses the same
		// threshold.
		if (workspace.childNames != null && workspace.childNames.length > 1) {
			workspace.addError(baseLocationPath, getName(), "NV-005",
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EIIS_FOUND, null));
		}
		if (workspace.completed || workspace.ignoreNilValue || workspace.ignoreContent)
			return;

		String data = workspace.tNodeBaseNodes != null ? Util.compose(workspace.tNodeBaseNodes) : "";
		// Empty text takes the default or fixed value when the element is augmentable. So an empty
		// element with a fixed value passes the check below.
		if (data.length() == 0 && isAugmentable())
			data = getCII();
		String fixed = getFixedValue();
		// The fixed value must equal the composed text exactly. Surrounding whitespace makes it
		// differ.
		if (fixed != null && !fixed.equals(data)) {
			workspace.addError(baseLocationPath, getName(), "NV-004",
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_CII, null));
			return;
		}
		// Location for the errors the simple type reports.
		workspace.baseLocationPath = baseLocationPath;
		workspace.relativeLocationPath = getName();
		((SimpleType) type).validate(data, node, workspace, baseLocationPath);
	}

	private static boolean hasContent(NodeWorkspace workspace)
	{
		if (workspace.childNames != null && workspace.childNames.length > 1)
			return true;
		if (workspace.tNodeBaseNodes == null)
			return false;
		String text = Util.compose(workspace.tNodeBaseNodes);
		// Whitespace-only text does not count as content when checking a nilled element.
		return text.trim().length() > 0;
	}

	/**
	 * Finds the type named by an xsi:type attribute. It must be this element's declared type or
	 * validly derived from it; otherwise an error is reported and null returned.
	 */
	private TypeDef resolveXSIType(String xsiType, ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath)
	{
		QName typeName;
		try {
			// The xsi:type value's prefix is resolved against the node's namespace scope. Any
			// failure is reported as NV-013.
			typeName = QName.computeQName(xsiType, node);
		}
		catch (Exception ex) {
			workspace.addError(baseLocationPath, getName(), "NV-013",
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_UNABLE_TO_RESOLVE, null, xsiType));
			return null;
		}
		TypeDef declared = (TypeDef) getType();
		QName declaredName = declared != null ? declared.getQName() : null;
		// An xsi:type naming the declared type uses the declared type itself, with no lookup.
		if (declared != null && typeName.equals(declaredName))
			return declared;

		// The name is tried first as a simple type, then as a complex type.
		TypeDef nominated = new com.wm.lang.schema.datatypev2.DatatypeRef(typeName);
		nominated.setOwner(getOwner());
		if (!nominated.targetExists()) {
			nominated = WmComplexType.create(typeName);
			nominated.setOwner(getOwner());
			if (!nominated.targetExists()) {
				workspace.addError(baseLocationPath, getName(), "NV-017",
						new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_LOST_TYPE_DEF2, null, typeName.toDisplayString()));
				return null;
			}
		}
		// Without a declared type, any type that can be found is accepted.
		if (declared == null)
			return nominated;	// the ur-type is the base of every type
		// An anonymous declared type has no name to derive from, so any other xsi:type is
		// rejected.
		if (declaredName == null) {
			workspace.addError(baseLocationPath, getName(), "NV-018",
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_XSITYPE, null, getName()));
			return null;
		}
		if (!nominated.isValidlyDerivedFrom(declaredName)) {
			workspace.addError(baseLocationPath, getName(), "NV-014",
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TYPE_DERIVATION_NOK, null,
							new Object[] { typeName.toDisplayString(), declaredName.toDisplayString() }));
			return null;
		}
		return nominated;
	}

	/**
	 * An attribute never matches an element declaration; it is reported as undeclared.
	 */
	public void validate(Attribute attribute, NodeWorkspace workspace, String tag)
	{
		workspace.addError(tag, "@" + attribute.getLocalNameWm(), "NV-006",
				new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_OPRHAN_AII, null));
	}

	/**
	 * An empty element takes the default or fixed value, so that value must itself be valid for
	 * the element's simple type.
	 */
	public void augment(ElementNodeBase node, NodeWorkspace workspace)
	{
		ContentType type = getType();
		// Only a simple type is checked for its default or fixed value.
		if (!isAugmentable() || type == null || type.getType() != ContentType.SIMPLE)
			return;
		// Non-empty text means the default or fixed value is not used.
		if (workspace.tNodeBaseNodes != null && Util.compose(workspace.tNodeBaseNodes).length() > 0)
			return;
		((SimpleType) type).validate(getCII(), node, workspace, workspace.baseLocationPath);
		if (workspace.verbose)
			workspace.sb.append("\t[Contribution]EII  ").append(getQName()).append('\n');
	}

	public Values getView()
	{
		Object[][] o = {
			{"abstract", _isAbstract ? "true" : null},
			{"nillable", _nullable ? "true" : null}
		};
		return super.getView().copyFrom(new Values(o));
	}

	/**
	 * True for an element whose complex type is derived from the SOAP encoding array type, which
	 * becomes a list field of the array's items.
	 */
	public boolean useSoapArray()
	{
		ContentType type = getType();
		return type instanceof TypeDef && type.getType() == ContentType.COMPLEX
				&& ((TypeDef) type).isValidlyDerivedFrom(Util.SOAP_ARRAY);
	}

	/**
	 * Builds a SOAP-encoded array element as a list: the item record of the array's element
	 * declaration, repeated.
	 */
	public NSField createSoapArrayRecord(Builder builder, Context context)
	{
		setSchemas(context.getSchemas());
		NSField nsf = builder.build(this, context);
		// One dimension makes the field a list of array items.
		nsf.setDimensions(1);
		// A record reference gets its fields from the record it points to, so it is not filled.
		if (nsf instanceof NSRecord && !(nsf instanceof NSRecordRef))
			populate((NSRecord) nsf, builder, context);
		return nsf;
	}

	/**
	 * Builds the document type field for this element: a record filled from its complex type, or
	 * a reference to a record shared by all elements of the same named complex type when the
	 * context creates documents for types.
	 */
	public NSField createRecord(Builder builder, Context context)
	{
		setSchemas(context.getSchemas());
		if (useSoapArray())
			return createSoapArrayRecord(builder, context);
		NSField nsf = builder.build(this, context);
		if (nsf.getType() == 4 && context.isCreatingRemoteRecord()) {
			// The flag is reset before filling, so nested elements built during populate do not
			// take this branch again.
			context.resetCreatingRemoteRecord();
			populate(((NSRecordRef) nsf).getNSRecord(), builder, context);
			return nsf;
		}
		// Fields of any other kind are returned as the builder made them.
		if (nsf.getType() != 2)
			return nsf;

		NSRecord nsr = (NSRecord) nsf;
		ContentType type = getType();
		if (type == null || type.getType() != ContentType.COMPLEX)
			return nsf;
		// Records are shared only when the context creates documents for types and the type is a
		// named reference. Otherwise each element gets its own filled record.
		if (!(context.createDocsForTypes() && type instanceof WmComplexTypeRef)) {
			populate(nsr, builder, context);
			return nsf;
		}

		WmComplexTypeRef ctref = (WmComplexTypeRef) type;
		// For example, a type T in namespace "urn:a" with no known prefix gives
		// "docTypeRef_urn_a_T".
		String typeRecordName = "docTypeRef_" + computeNamespaceName(ctref.getQName(), context);
		NSRecord typeRec;
		// Only the first element of a type fills the shared record. Later ones reuse it, and their
		// own nsr stays unfilled.
		if (context.containsTypeRecord(typeRecordName)) {
			typeRec = context.getTypeRecord(typeRecordName);
		}
		else {
			// The shared record is registered before populate runs. A recursive element of the
			// same type therefore finds it and reuses it instead of filling it again.
			typeRec = (NSRecord) createTypeRecord(context);
			context.updateExtended(ctref);
			populate(nsr, builder, context);
			typeRec.setModelType(nsr.modelType());
			for (int i = 0; i < nsr.getFieldCount(); i++)
				typeRec.addField(nsr.getField(i));
		}
		// The returned field points to the shared record but keeps this element's name,
		// dimensions, nillable flag, bounds and global flag.
		NSRecord rec = new NSRecordRef(context.getNamespace(), nsf.getName(), typeRec, nsf.getDimensions());
		Name xmlns = getQName().getNamespaceName();
		Util.setXmlNamespace(rec, xmlns);
		rec.setModelType(typeRec.modelType());
		rec.setNillable(nsf.isNillable());
		rec.setMax(nsf.getMax());
		rec.setMin(nsf.getMin());
		rec.setGlobal(nsf.isGlobal());
		// When the shared record is reused, nsr was not filled, so this is the closed flag the
		// builder set.
		rec.setClosed(nsr.isClosed());
		return rec;
	}

	/**
	 * Fills a record with the fields of this element's complex type. A complex type already being
	 * filled on this thread (a recursive type) leaves the record open instead.
	 */
	void populate(NSRecord nsr, Builder builder, Context context)
	{
		ContentType type = getType();
		if (type == null || type.getType() != ContentType.COMPLEX)
			return;
		// A named type is keyed by its QName, an anonymous one by the type object.
		Object key = ((TypeDef) type).getQName() != null ? (Object) ((TypeDef) type).getQName() : type;
		Map<Object, Boolean> populating = _populating.get();
		// Only the outermost call creates the thread's map. Its finally removes it, so the map
		// never outlives the outermost populate, even when createRecord throws.
		boolean outermost = populating == null;
		if (outermost) {
			populating = new IdentityHashMap<Object, Boolean>();
			_populating.set(populating);
		}
		try {
			if (populating.containsKey(key)) {
				// A type already being filled on this thread is recursive, so the record is left
				// open rather than filled.
				nsr.setClosed(false);
				return;
			}
			populating.put(key, Boolean.TRUE);
			NSField built = ((ComplexType) type).createRecord(builder, context);
			// The key is removed once the type is built. So only types on the current path are
			// tracked, and a sibling element of the same type is filled again.
			populating.remove(key);
			// A result that is not a record leaves nsr unchanged.
			if (!(built instanceof NSRecord))
				return;
			NSRecord content = (NSRecord) built;
			nsr.setModelType(content.modelType());
			nsr.setClosed(content.isClosed());
			for (int i = 0; i < content.getFieldCount(); i++)
				nsr.addField(content.getField(i));
		}
		finally {
			if (outermost)
				_populating.remove();
		}
	}

	/**
	 * Returns the name of the record shared by the elements of a named complex type: the prefix
	 * known for its namespace (or the namespace with its punctuation replaced) and the local name.
	 */
	String computeNamespaceName(QName target, Context context)
	{
		String ns = target.getNamespace();
		// A type without namespace is named by its local name alone.
		if (ns == null || ns.length() == 0)
			return target.getNCName();
		String prefix = context.resolveURIReferenceToPrefix(ns);
		if (prefix == null) {
			StringBuilder sb = new StringBuilder(ns.length());
			for (int i = 0; i < ns.length(); i++) {
				char c = ns.charAt(i);
				// Every character that is not a letter or digit becomes '_'.
				sb.append(Character.isLetterOrDigit(c) ? c : '_');
			}
			prefix = sb.toString();
		}
		return prefix + "_" + target.getNCName();
	}

	/**
	 * Creates the empty shared record for this element's named complex type and registers it
	 * with the context.
	 */
	NSField createTypeRecord(Context context)
	{
		QName typeName = ((TypeDef) getType()).getQName();
		String name = "docTypeRef_" + computeNamespaceName(typeName, context);
		NSRecord rec = new NSRecord(context.getNamespace());
		rec.setName(name);
		// A new shared record starts closed; createRecord later fills its fields.
		rec.setClosed(true);
		Util.setXmlNamespace(rec, typeName.getNamespaceName());
		context.putTypeRecord(name, rec);
		return rec;
	}

	/**
	 * Collects the names of elements that occur inside their own content (recursive elements).
	 *
	 * @param repeatableQNames the element names on the path to this element
	 * @param repeatingQNames receives the names found again on their own path
	 * @param repeatableCTypes the named complex types on the path to this element
	 */
	public void collectRepeatingQNames(Context context, HashSet repeatableQNames, HashSet repeatingQNames, Schema[] schemas, HashSet repeatableCTypes)
			throws LocalizedException
	{
		QName name = getQName();
		// An element already on its own path is recorded as repeating and not descended into.
		if (repeatableQNames.contains(name)) {
			repeatingQNames.add(name);
			return;
		}
		ContentType type = getType();
		if (type == null || type.getType() != ContentType.COMPLEX)
			return;
		ComplexType ct = (ComplexType) type;
		QName typeName = ct.getQName();
		// A named complex type already on the path stops the descent without recording anything.
		// This ends recursion through types as well as through element names.
		if (typeName != null && repeatableCTypes.contains(typeName))
			return;
		// Each branch works on its own copies of the path sets, so sibling elements do not see
		// each other's names.
		HashSet names = copy(repeatableQNames);
		names.add(name);
		HashSet ctypes = copy(repeatableCTypes);
		if (typeName != null)
			ctypes.add(typeName);
		ct.setSchemas(schemas);
		for (Enumeration e = ct.elements(); e.hasMoreElements();) {
			WmElement element = (WmElement) e.nextElement();
			element.collectRepeatingQNames(context, names, repeatingQNames, schemas, ctypes);
			// The walk stops as soon as the context reports a failure.
			if (!context.isSuccessful())
				return;
		}
	}

	private static HashSet copy(HashSet set)
	{
		HashSet copy = new HashSet();
		for (Object member : set.toArray())
			copy.add(member);
		return copy;
	}

	/**
	 * Returns an identifier of the shape of this element: its content kind and its type's profile.
	 */
	public Integer createID()
	{
		Profiler profiler = Profiler.create();
		ContentType type = getType();
		// A complex type contributes its whole profile ID, a simple type only a flag. The name's
		// hash is added when the element has a name.
		if (type instanceof WmComplexType) {
			profiler.combine(((WmComplexType) type).createProfile().createID());
		}
		else if (type != null) {
			profiler.setHasSimpleType();
		}
		if (getName() != null)
			profiler.combine(Integer.valueOf(getQName().hashCode()));
		return profiler.createID();
	}
}
