package com.wm.lang.schema;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.QName;

/**
 * Operations on simple types of either datatype family: deriving a new type from a base,
 * copying a built-in type, and copying a type for use in a document type field.
 */
public class SimpleTypeUtil
{
	private SimpleTypeUtil()
	{
	}

	/**
	 * Returns a new type derived by restriction from the given type: the facets of the given type
	 * become the fixed (base) facets of the new one.
	 */
	public static SimpleType deriveFrom(SimpleType base) throws NSException
	{
		// Only the exact tag "dtVersion1" selects the v1 family; any other value, null included,
		// is derived as v2.
		if ("dtVersion1".equals(base.getVersion()))
			return com.wm.lang.schema.datatype.Datatype.deriveFrom(base);
		return com.wm.lang.schema.datatypev2.Datatype.deriveFrom(base);
	}

	/**
	 * Returns a copy of the built-in simple type with the given name, found in the schemas
	 * registered for its namespace; when no schema holds it, the type is made from the table of
	 * built-in types (v2 family). Returns null when the type is unknown.
	 */
	public static SimpleType cloneBI(Namespace ns, QName builtInName)
	{
		if (builtInName == null)
			return null;
		if (ns != null) {
			// Looks in every schema domain; the first registered schema holding the name wins.
			NSName[] schemas = SchemaRegistry.resolve(builtInName.getNamespace());
			for (int i = 0; schemas != null && i < schemas.length; i++) {
				NSNode node = ns.getNode(schemas[i]);
				if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
					SimpleType type = ((Schema) node).getSimpleType(builtInName.getNCName());
					if (type != null) {
						// Copied before setNamespace so the type held by the registered schema is
						// left unchanged.
						SimpleType copy = (SimpleType) type.deepClone();
						copy.setNamespace(ns);
						return copy;
					}
				}
			}
		}
		// Also reached when ns is null; the made type then gets a null namespace.
		SimpleType type = BuiltIns.current().createType(builtInName);
		if (type != null)
			type.setNamespace(ns);
		return type;
	}

	/**
	 * Copies a simple type for a document type field. A reference stays a reference (resolved in
	 * the namespace and schema domain given); a named type of a user schema becomes a reference
	 * to it; other types are copied whole.
	 */
	public static Object cloneSmartly(Namespace ns, SimpleType type, String schemaDomain)
	{
		if (type == null)
			return null;
		QName name = type.getQName();
		// Types in the schema namespaces themselves never count as named, so they are copied
		// whole.
		boolean named = name != null && type.getOwner() != null
				&& !W3CNamespaces.schemaURIList.contains(name.getNamespace());
		// v1 types are always copied whole, even proxies and named ones.
		if ((type.isProxy() || named) && !"dtVersion1".equals(type.getVersion()))
			return com.wm.lang.schema.datatypev2.Datatype.create(ns, name, schemaDomain);
		SimpleType copy = (SimpleType) type.deepClone();
		if (copy != null)
			copy.setNamespace(ns);
		return copy;
	}
}
