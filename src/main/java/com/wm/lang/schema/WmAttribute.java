package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * An attribute declaration: name, simple type, default or fixed value, and whether the attribute
 * is required. Validates the value of an attribute node.
 */
public class WmAttribute extends WmTag
{
	public static final String KEY_ATTRIBUTE_REQUIRED = "required";
	public static final String KEY_ATTRIBUTE_WILDCARD = "wildcard";

	boolean _required;

	/**
	 * The namespace declarations in scope where the attribute was declared, used to resolve
	 * prefixes in QName values of its default or fixed value.
	 */
	NamespaceDecl _firstNamespaceDecl;

	WmAttribute(Schema owner, IData values)
	{
		super(owner, values);
	}

	public WmAttribute()
	{
		super();
		setTagType(TAGTYPE_ATTRIBUTE);
	}

	public WmAttribute(String ncName)
	{
		super(ncName);
		setTagType(TAGTYPE_ATTRIBUTE);
	}

	/**
	 * Creates an attribute declaration (or an attribute wildcard) from its IData form.
	 */
	public static WmAttribute create(Schema owner, IData values)
	{
		IDataCursor ic = values.getCursor();
		// Only "true", in any case, selects the wildcard class. A missing or other value gives a
		// plain declaration.
		boolean wildcard = "true".equalsIgnoreCase(IDataUtil.getString(ic, KEY_ATTRIBUTE_WILDCARD));
		ic.destroy();
		if (wildcard)
			return new AnyAttribute(owner, values);
		return new WmAttribute(owner, values);
	}

	public boolean isRequired()
	{
		return _required;
	}

	public void setRequired(boolean required)
	{
		_required = required;
	}

	/**
	 * True for an attribute wildcard (anyAttribute).
	 */
	public boolean isWildCard()
	{
		return false;
	}

	/**
	 * Returns the first namespace declaration in scope at the declaration, or null.
	 */
	public NamespaceDecl getFirstNamespaceDecl()
	{
		return _firstNamespaceDecl;
	}

	/**
	 * True when this declaration matches the attribute name. A declaration matches its own name;
	 * a wildcard, when wildcards are asked for, matches the names it allows.
	 */
	public boolean equals(Object key, boolean matchWildcards)
	{
		return equals(key);
	}

	public Values getValues()
	{
		// The required key carries "true" only for a required attribute, and null otherwise.
		Object[][] o = {{KEY_ATTRIBUTE_REQUIRED, _required ? "true" : null}};
		return super.getValues().copyFrom(new Values(o));
	}

	public void setValues(Values values)
	{
		super.setValues(values);
		_required = values.getBoolean(KEY_ATTRIBUTE_REQUIRED);
	}

	public IData getIData()
	{
		IData values = super.getIData();
		if (_required) {
			IDataCursor ic = values.getCursor();
			// Moving to the last entry makes insertAfter append the key after the fields written
			// by the superclass.
			ic.last();
			ic.insertAfter(KEY_ATTRIBUTE_REQUIRED, "true");
			ic.destroy();
		}
		return values;
	}

	public void setIData(IData values)
	{
		super.setIData(values);
		IDataCursor ic = values.getCursor();
		// A missing or non-"true" value reads as not required.
		_required = "true".equalsIgnoreCase(IDataUtil.getString(ic, KEY_ATTRIBUTE_REQUIRED));
		ic.destroy();
	}

	/**
	 * Validates an attribute's value: it must equal the fixed value when there is one, and be
	 * valid for the attribute's simple type.
	 */
	public void validate(Attribute attribute, NodeWorkspace workspace, String baseLocationPath)
	{
		String value = attribute.getValue();
		String relative = "@" + getName();
		String fixed = getFixedValue();
		// The fixed value must match the raw attribute text exactly. This is checked first, so a
		// mismatch reports only NV-004 and skips the type check.
		if (fixed != null && !fixed.equals(value)) {
			workspace.addError(baseLocationPath, relative, "NV-004",
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_CII, null));
			return;
		}
		ContentType type = getType();
		// With ignoreContent set, only the fixed value is checked.
		if (type == null || workspace.ignoreContent)
			return;
		// The type's validate takes no path, so the location is passed through the workspace for
		// the errors it reports.
		workspace.baseLocationPath = baseLocationPath;
		workspace.relativeLocationPath = relative;
		type.validate(value, workspace);
	}

	/**
	 * An element never matches an attribute declaration; it is reported as undeclared.
	 */
	public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath)
	{
		workspace.addError(baseLocationPath, String.valueOf(node.getLocalNameWm()), "NV-003",
				new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
	}

	/**
	 * An absent attribute with a default or fixed value takes that value, so the value must be
	 * valid for the attribute's type.
	 */
	public void augment(ElementNodeBase node, NodeWorkspace workspace)
	{
		ContentType type = getType();
		// Only an augmentable attribute with a type has its default or fixed value checked.
		if (!isAugmentable() || type == null || workspace.ignoreContent)
			return;
		workspace.relativeLocationPath = "@" + getName();
		type.validate(getCII(), workspace);
	}

	/**
	 * Builds the "@name" field of this attribute.
	 */
	public NSField createRecord(Builder builder, Context context)
	{
		NSField field = builder.build(this, context);
		// The field is optional unless the attribute is required.
		field.setOptional(!isRequired());
		return field;
	}

	public Integer createID()
	{
		Profiler profiler = Profiler.create();
		// The ID depends only on whether there is a type and on the name's hash. Two attributes
		// with the same name but different simple types get the same ID.
		if (getType() != null)
			profiler.setHasSimpleType();
		QName name = getQName();
		if (name != null)
			profiler.combine(Integer.valueOf(name.hashCode()));
		return profiler.createID();
	}
}
