package com.wm.lang.schema;

import com.wm.util.QName;
import com.wm.util.sort.Sortable;

/**
 * A named type definition of a schema: a simple type (type 1) or a complex type (type 2). A type
 * may be a proxy (a reference resolved by name), may be abstract, and knows the names of the types
 * it is validly derived from.
 */
public interface TypeDef extends ContentType, CodableSymbol, Sortable
{
	/**
	 * Returns the local name (NCName) of this type, or null for an anonymous type.
	 */
	public String getName();

	/**
	 * Sets the local name of this type.
	 */
	public void setName(String ncName);

	/**
	 * Returns the qualified name of this type, or null for an anonymous type.
	 */
	public QName getQName();

	/**
	 * Returns the schema owning this type.
	 */
	public Schema getOwner();

	/**
	 * Sets the schema owning this type.
	 */
	public void setOwner(Schema owner);

	/**
	 * True when this type stands for another type, found by name.
	 */
	public boolean isProxy();

	/**
	 * For a proxy, true when its target can be found; always true for other types.
	 */
	public boolean targetExists();

	/**
	 * True when this type is validly derived (by extension or restriction) from the named type.
	 */
	public boolean isValidlyDerivedFrom(QName name);

	/**
	 * Returns the names of the types this type derives from, or null.
	 */
	public com.wm.lang.schema.util.HashSet getTypeHeirarchy();

	/**
	 * Sets the names of the types this type derives from.
	 */
	public void setTypeHeirarchy(com.wm.lang.schema.util.HashSet typeHeirarchy);

	/**
	 * True when the type is abstract and cannot itself be used by an instance; a derived type has
	 * to be selected instead.
	 */
	public boolean isAbstract();

	/**
	 * Sets whether the type is abstract; see isAbstract.
	 */
	public void setAbstract(boolean isAbstract);

	/**
	 * Marks this type as shown expanded (a display setting kept with the type).
	 */
	public void setExpanded(boolean isExpanded);

	/**
	 * Returns the display setting made by setExpanded.
	 */
	public boolean isExpanded();

	/**
	 * Returns an independent copy of this type.
	 */
	public Object deepClone();
}
