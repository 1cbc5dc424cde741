package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * A polymorphic complex type: its own content is that of a base type, and it also lists the named
 * types derived from it that an instance may select with xsi:type. A node naming one of those
 * types is validated against it; any other node against this type's own content.
 */
public class PolyComplexType extends WmComplexType
{
	public static final String KEY_CT_POLY_TYPES = "polyTypes";

	/**
	 * Names of the types an instance may select, in the order added and without duplicates; null
	 * when there are none.
	 */
	List<QName> _derivedTypes;

	PolyComplexType(Schema owner, IData values)
	{
		super(owner, values);
		// Assigned after super(...) so it replaces whatever kind the base constructor set.
		_internalType = CT_POLYMORPHIC;
	}

	/**
	 * Adds the name of a type an instance may select with xsi:type.
	 */
	private void addDerivedType(QName typeName)
	{
		if (typeName == null)
			return;
		if (_derivedTypes == null)
			_derivedTypes = new ArrayList<QName>();
		if (!_derivedTypes.contains(typeName))
			_derivedTypes.add(typeName);
	}

	public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath)
	{
		String xsiType = Util.retrieveXSIType(node);
		// With no derived types listed, xsi:type is not consulted and the node is checked against
		// this type's own content.
		if (xsiType != null && _derivedTypes != null) {
			try {
				QName selected = QName.computeQName(xsiType, node);
				// A name that is not listed, or whose type cannot be found, falls through to the
				// own content below without an error.
				if (_derivedTypes.contains(selected)) {
					WmComplexTypeRef ref = new WmComplexTypeRef(null, selected);
					ref.setOwner(getOwner());
					if (ref.targetExists()) {
						ref.validate(node, workspace, baseLocationPath);
						return;
					}
				}
			}
			catch (Exception e) {
				// an xsi:type that cannot be resolved selects no derived type
			}
		}
		super.validate(node, workspace, baseLocationPath);
	}

	public Values getValues()
	{
		// The key is present with a null value when there are no derived types; getIData leaves it
		// out instead.
		Object[][] o = {{KEY_CT_POLY_TYPES, namesToArray(false)}};
		return super.getValues().copyFrom(new Values(o));
	}

	public IData getIData()
	{
		IData values = super.getIData();
		IData[] names = namesToArray(true);
		if (names != null) {
			IDataCursor ic = values.getCursor();
			ic.last();
			ic.insertAfter(KEY_CT_POLY_TYPES, names);
			ic.destroy();
		}
		return values;
	}

	public void setValues(Values values)
	{
		super.setValues(values);
		namesFromArray(values.get(KEY_CT_POLY_TYPES));
	}

	public void setIData(IData values)
	{
		super.setIData(values);
		IDataCursor ic = values.getCursor();
		Object names = IDataUtil.get(ic, KEY_CT_POLY_TYPES);
		ic.destroy();
		namesFromArray(names);
	}

	private IData[] namesToArray(boolean asIData)
	{
		if (_derivedTypes == null)
			return null;
		IData[] array = asIData ? new IData[_derivedTypes.size()] : new Values[_derivedTypes.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = asIData ? _derivedTypes.get(i).getIData() : _derivedTypes.get(i).getValues();
		return array;
	}

	private void namesFromArray(Object o)
	{
		// Cleared first so a missing or non-array entry leaves no derived types. A Values[] also
		// passes the instanceof check, so the output of getValues reads back. Null and repeated
		// names are dropped by addDerivedType.
		_derivedTypes = null;
		if (o instanceof IData[]) {
			for (IData name : (IData[]) o)
				addDerivedType(QName.create(name));
		}
	}
}
