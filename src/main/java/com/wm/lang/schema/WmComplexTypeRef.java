/*
 * Resolves a named complex type lazily and caches the result. getTarget looks the name up in the
 * owning schema or, for namespaced names, in the schema nodes the registry gives for that
 * namespace. It keeps the result until the target is destroyed or the stored name changes. Every
 * content query delegates to the target and falls back to null, empty, false or Model.NONE when
 * the type cannot be found. setValues and setIData clear the cache, so the next query resolves the
 * new name.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.LocalizedException;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;

/**
 * A reference to a named complex type, resolved when first needed: a name without namespace in
 * the owning schema, a qualified name in the schemas the registry holds for its namespace. The
 * target is cached until it is destroyed. Everything about the content is read from the target.
 */
public class WmComplexTypeRef extends WmComplexType
{
	/**
	 * This key carries the target's name in both the Values and IData forms.
	 */
	public static final String KEY_CT_TARGETNAME = "targetName";

	QName _targetName;
	/**
	 * This is the cached target, which is null until the first successful lookup.
	 */
	WmComplexType _target;

	WmComplexTypeRef(Schema owner, IData values)
	{
		// The owner is set before setIData reads the stored form.
		super(null, CT_REFERENCE);
		_owner = owner;
		setIData(values);
	}

	/**
	 * @param ncName the local name of this reference, usually null
	 * @param targetName the name of the referenced complex type
	 */
	public WmComplexTypeRef(String ncName, QName targetName)
	{
		super(ncName, CT_REFERENCE);
		_targetName = targetName;
	}

	/**
	 * Returns the referenced complex type, or null when it cannot be found.
	 */
	public WmComplexType getTarget()
	{
		// A destroyed target is dropped so that this call looks up the current definition.
		if (_target != null && _target.isDestroyed())
			_target = null;
		if (_target == null && _targetName != null) {
			// A name without namespace is read from the owning schema, except when the owner is
			// XML-data; such names go to the registry branch below.
			if (_targetName.getNamespace() == null && _owner != null && !_owner.isXmlData()) {
				_target = asComplexType(_owner.getComplexType(_targetName.getNCName()));
			}
			else if (_owner != null && _owner.getNamespace() != null) {
				// A missing namespace is searched in the registry as "".
				String ns = _targetName.getNamespace();
				if (ns == null)
					ns = "";
				NSName[] names = SchemaRegistry.resolve(ns, _owner.getSchemaDomain());
				Namespace namespace = _owner.getNamespace();
				// The loop stops at the first schema that yields a WmComplexType; later schemas
				// are not consulted.
				for (int i = 0; names != null && i < names.length && _target == null; i++) {
					NSNode node = namespace.getNode(names[i]);
					// Nodes that are not schemas are skipped.
					if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
						_target = asComplexType(((Schema) node).getComplexType(_targetName.getNCName()));
				}
			}
			// Resolving to itself is refused, since each delegating method would otherwise call
			// itself without end.
			if (_target == this)
				_target = null;
		}
		return _target;
	}

	private static WmComplexType asComplexType(ComplexType type)
	{
		// A ComplexType that is not a WmComplexType counts as not found.
		return type instanceof WmComplexType ? (WmComplexType) type : null;
	}

	public boolean isProxy()
	{
		return true;
	}

	public boolean targetExists()
	{
		return getTarget() != null;
	}

	public String getName()
	{
		// Without its own name, the reference reports the target's local name.
		return _ncName != null ? _ncName : _targetName != null ? _targetName.getNCName() : null;
	}

	public QName getQName()
	{
		// This is the target's qualified name, not a name of the reference.
		return _targetName;
	}

	public WmAttribute getAttribute(QName name)
	{
		WmComplexType target = getTarget();
		return target != null ? target.getAttribute(name) : null;
	}

	public WmElement getElement(QName name)
	{
		WmComplexType target = getTarget();
		return target != null ? target.getElement(name) : null;
	}

	public Model getContentModel()
	{
		WmComplexType target = getTarget();
		return target != null ? target.getContentModel() : null;
	}

	public int getContentModelType()
	{
		WmComplexType target = getTarget();
		// An unresolved reference reports Model.NONE instead of null.
		return target != null ? target.getContentModelType() : Model.NONE;
	}

	public Enumeration elements()
	{
		WmComplexType target = getTarget();
		// Empty enumerations let callers iterate without a null check.
		return target != null ? target.elements() : new java.util.Vector<WmElement>().elements();
	}

	public Enumeration attributes()
	{
		WmComplexType target = getTarget();
		return target != null ? target.attributes() : new java.util.Vector<WmAttribute>().elements();
	}

	public SimpleType getSimpleType()
	{
		WmComplexType target = getTarget();
		return target != null ? target.getSimpleType() : null;
	}

	public boolean hasSimpleType()
	{
		WmComplexType target = getTarget();
		return target != null && target.hasSimpleType();
	}

	public boolean isAbstract()
	{
		WmComplexType target = getTarget();
		return target != null && target.isAbstract();
	}

	public HashSet getTypeHeirarchy()
	{
		WmComplexType target = getTarget();
		return target != null ? target.getTypeHeirarchy() : null;
	}

	/**
	 * True when the target is the named type or validly derived from it.
	 */
	public boolean isValidlyDerivedFrom(QName name)
	{
		// A direct match on the target name returns true without resolving, so it holds even when
		// the target cannot be found.
		if (name != null && name.equals(_targetName))
			return true;
		WmComplexType target = getTarget();
		return target != null && target.isValidlyDerivedFrom(name);
	}

	/**
	 * Validates the node against the target; a reference that cannot be resolved reports NV-017.
	 */
	public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath)
	{
		WmComplexType target = getTarget();
		if (target != null) {
			target.validate(node, workspace, baseLocationPath);
			return;
		}
		// An unresolved target yields NV-017 naming the missing type, or an empty name when none
		// is set.
		workspace.addError(baseLocationPath, "", "NV-017",
				new com.wm.util.LocalizedMessage(com.wm.lang.schema.resources.ValidationMessageBundle.class,
						com.wm.lang.schema.resources.ValidationMessageBundle.MESSAGE_LOST_TYPE_DEF2, null,
						_targetName != null ? _targetName.toDisplayString() : ""));
	}

	public Profiler createProfile()
	{
		WmComplexType target = getTarget();
		if (target != null)
			return target.createProfile();
		// An unresolved reference still produces a profile, flagged as a complex type reference.
		Profiler profiler = Profiler.create();
		profiler.setHasComplexType();
		profiler.setReferenceFlag();
		return profiler;
	}

	public NSField createRecord(Builder builder, Context context)
	{
		// The context's schemas are handed on before the target is resolved.
		setSchemas(context.getSchemas());
		WmComplexType target = getTarget();
		// This returns null when the target is missing, so callers must allow a null field.
		return target != null ? target.createRecord(builder, context) : null;
	}

	public void collectRepeatingQNames(Context context, HashSet repeatingQNames, Schema[] schemas) throws LocalizedException
	{
		WmComplexType target = getTarget();
		if (target != null)
			target.collectRepeatingQNames(context, repeatingQNames, schemas);
	}

	public Values getValues()
	{
		// The target name is stored in its Values form, or as null when none is set.
		Object[][] o = {{KEY_CT_TARGETNAME, _targetName != null ? _targetName.getValues() : null}};
		return super.getValues().copyFrom(new Values(o));
	}

	public IData getIData()
	{
		IData values = super.getIData();
		if (_targetName != null) {
			IDataCursor ic = values.getCursor();
			// The target name is appended after the entries written by the superclass.
			ic.last();
			ic.insertAfter(KEY_CT_TARGETNAME, _targetName.getIData());
			ic.destroy();
		}
		return values;
	}

	public void setValues(Values values)
	{
		super.setValues(values);
		Values target = values.getValues(KEY_CT_TARGETNAME);
		_targetName = target != null ? QName.create(target) : null;
		// Changing the name drops the cached target.
		_target = null;
	}

	public void setIData(IData values)
	{
		super.setIData(values);
		IDataCursor ic = values.getCursor();
		Object target = IDataUtil.get(ic, KEY_CT_TARGETNAME);
		ic.destroy();
		// Any value other than IData leaves the target name null.
		_targetName = target instanceof IData ? QName.create((IData) target) : null;
		_target = null;
	}

	public Values getView()
	{
		// The view shows the target under "ref".
		Object[][] o = {{"ref", _targetName != null ? _targetName.getView() : null}};
		return super.getView().copyFrom(new Values(o));
	}

	public String toString()
	{
		return "; targetName = [" + _targetName + "]";
	}
}
