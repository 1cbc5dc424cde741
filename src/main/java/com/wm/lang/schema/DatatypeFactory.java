package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Creates simple types of either datatype family: the v1 datatypes (schemas of the 1999 and 2000
 * drafts) and the v2 datatypes (XML Schema 2001 and later).
 */
public class DatatypeFactory
{
	/**
	 * The version tag the v2 datatypes write under "dataTypeVersion".
	 */
	static final String VERSION_2 = "dtVersion2";

	/**
	 * No instances; every method is static.
	 */
	private DatatypeFactory()
	{
	}

	/**
	 * Rebuilds a simple type from its IData (or Values) form; the "dataTypeVersion" entry selects
	 * the v2 datatypes, its absence the v1 datatypes.
	 *
	 * @throws NSException when the form names an unknown datatype class
	 */
	public static SimpleType create(IData values) throws NSException
	{
		IDataCursor ic = values.getCursor();
		// A missing entry gives null, which is not VERSION_2 and so selects the v1 datatypes.
		String version = IDataUtil.getString(ic, "dataTypeVersion");
		// The cursor is released before the chosen family reads the same IData.
		ic.destroy();
		if (VERSION_2.equals(version))
			return com.wm.lang.schema.datatypev2.Datatype.create(values);
		return com.wm.lang.schema.datatype.Datatype.create(values);
	}

	/**
	 * Creates a reference to a named simple type. The schema namespace of the markup that refers
	 * to it selects the family: the 1999 and 2000 drafts use the v1 datatypes, every other
	 * namespace the v2 datatypes.
	 *
	 * @param schemaNamespace the namespace URI of the schema markup
	 * @param target the name of the referenced type
	 */
	public static SimpleType createReference(String schemaNamespace, QName target)
	{
		// A null or unknown namespace is not legacy, so it gets a v2 reference.
		if (isLegacySchemaNamespace(schemaNamespace))
			return com.wm.lang.schema.datatype.Datatype.create((com.wm.lang.ns.Namespace) null, target);
		return new com.wm.lang.schema.datatypev2.DatatypeRef(target);
	}

	/**
	 * As createReference(String, QName), the schema namespace given as a Name.
	 */
	public static SimpleType createReference(Name schemaNamespace, QName target)
	{
		// A null Name passes null on, which selects the v2 datatypes.
		return createReference(schemaNamespace != null ? schemaNamespace.toString() : null, target);
	}

	static boolean isLegacySchemaNamespace(String schemaNamespace)
	{
		return W3CNamespaces.SCHEMA.equals(schemaNamespace)
				|| W3CNamespaces.SCHEMA_10_2000.equals(schemaNamespace)
				|| W3CNamespaces.SCHEMA_08_2000.equals(schemaNamespace);
	}
}
