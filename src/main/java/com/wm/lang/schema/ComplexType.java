package com.wm.lang.schema;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;

import java.util.Enumeration;

/**
 * A complex type: attribute declarations, local element declarations and a content model, or
 * simple content with attributes. Validates an element node's attributes and children.
 */
public interface ComplexType extends TypeDef
{
	/**
	 * Returns the attribute declaration with the given name, or null.
	 */
	public WmAttribute getAttribute(QName name);

	/**
	 * Returns the local element declaration with the given name, or null.
	 */
	public WmElement getElement(QName name);

	/**
	 * Returns the content model, or null when the type has none.
	 */
	public Model getContentModel();

	/**
	 * Returns the type code of the content model (see {@link Model}), or 20 when there is none.
	 */
	public int getContentModelType();

	/**
	 * Returns the element declarations, as WmElement objects.
	 */
	public Enumeration elements();

	/**
	 * Returns the attribute declarations, as WmAttribute objects.
	 */
	public Enumeration attributes();

	/**
	 * Returns the simple type of simple content, or null.
	 */
	public SimpleType getSimpleType();

	/**
	 * True when this type has simple content, for which getSimpleType gives the simple type.
	 */
	public boolean hasSimpleType();

	public void addAttribute(WmAttribute attribute);

	public void addElement(WmElement element);

	/**
	 * Sets the model that getContentModel returns; with no model set, getContentModelType gives
	 * 20.
	 */
	public void setModel(Model model);

	public void setSimpleType(SimpleType simpleType);

	/**
	 * Sets the schemas searched for referenced declarations.
	 */
	public void setSchemas(Schema[] schemas);


	/**
	 * Validates the attributes and content of an element node against this type, reporting to
	 * the workspace.
	 */
	public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath);

	/**
	 * Builds the document type (record) for this type.
	 */
	public NSField createRecord(Builder builder, Context context);
}
