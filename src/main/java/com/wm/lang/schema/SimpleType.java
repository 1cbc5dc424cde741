package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.util.QName;

import java.util.Locale;

/**
 * A simple type: text content restricted by facets. The v1 datatypes keep their facets as an IData
 * of facet values; the v2 datatypes keep typed constraints ({@link Constraint}). Both are built on
 * a primitive type, may derive from a base type, and may be lists or unions of other simple types.
 */
public interface SimpleType extends TypeDef
{
	/**
	 * Returns the name of the built-in type this type was created from, for example "string".
	 */
	public String getSourceName();

	/**
	 * Returns the name of the kind of datatype, or null when the implementation has none.
	 */
	public String getTypeName();

	/**
	 * Returns the datatype version tag: "dtVersion1" or "dtVersion2".
	 */
	public String getVersion();

	/**
	 * Returns the facets as an IData keyed by facet name.
	 */
	public IData getFacets();

	/**
	 * Sets the facets, keyed by facet name as getFacets returns them.
	 */
	public void setFacets(IData facets) throws NSException;

	/**
	 * Sets the facets; error texts of the thrown exception are in the given locale.
	 */
	public void setFacets(IData facets, Locale locale) throws NSException;

	/**
	 * Returns the facets of the base type (the fixed facets).
	 */
	public IData getFixedFacets();

	/**
	 * Sets the facets of the base type, as getFixedFacets returns them.
	 */
	public void setFixedFacets(IData facets) throws NSException;

	/**
	 * Returns the constraints (v2 facets) of this type, or null when the type keeps none.
	 */
	public Constraint[] getConstraints();

	/**
	 * Sets the constraints (v2 facets) of this type.
	 */
	public void setConstraints(Constraint[] constraints) throws NSException;

	/**
	 * Sets the constraints; error texts of the thrown exception are in the given locale.
	 */
	public void setConstraints(Constraint[] constraints, Locale locale) throws NSException;

	/**
	 * Returns the constraints to show to a user.
	 */
	public Constraint[] getDisplayableConstraints();

	/**
	 * Returns a record describing the facets this type accepts.
	 */
	public NSRecord getFacetsMetadata();

	/**
	 * Validates a value found at a node.
	 *
	 * @param data the text to check
	 * @param node the node holding the text
	 * @param context the validation workspace
	 * @param baseLocationPath the path of the node, for error reports
	 */
	public boolean validate(String data, Object node, Object context, String baseLocationPath);

	/**
	 * Returns the primitive type code (see Datatype2Keys TYPE_*), or -1 when unknown.
	 */
	public int getPrimitiveType();

	/**
	 * Returns the qualified names of the primitive types (one, or one per member of a union).
	 */
	public QName[] getPrimitiveQNames();

	/**
	 * True when this type is a list of another simple type.
	 */
	public boolean isListType();

	/**
	 * True when this type is a union; getPrimitiveQNames then gives one name per member.
	 */
	public boolean isUnionType();

	/**
	 * Sets the namespace used to resolve referenced types.
	 */
	public void setNamespace(Namespace namespace);

	/**
	 * Returns the name of the namespace node owning a referenced type, or null.
	 */
	public NSName getTargetOwnerName();

	/**
	 * Sets the name of the namespace node owning a referenced type; see getTargetOwnerName.
	 */
	public void setTargetOwnerName(NSName targetOwnerName);
}
