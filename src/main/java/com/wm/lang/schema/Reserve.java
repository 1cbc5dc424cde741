package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

/**
 * The attribute names every element may carry without a declaration: the schema instance
 * attributes (xsi:type, xsi:nil, xsi:schemaLocation, xsi:noNamespaceSchemaLocation, and xsi:null
 * of the 1999 draft) in each of the schema instance namespaces.
 */
public class Reserve
{
	/**
	 * Built once when the class loads: 3 namespaces by 5 names gives 15 QNames.
	 */
	private static final HashSet _current = create();

	private Reserve()
	{
	}

	private static HashSet create()
	{
		String[] namespaces = { W3CNamespaces.INSTANCE_2001, W3CNamespaces.INSTANCE_10_2000, W3CNamespaces.INSTANCE };
		String[] names = { "type", "nil", "null", "schemaLocation", "noNamespaceSchemaLocation" };
		HashSet reserved = new HashSet();
		for (String ns : namespaces) {
			for (String name : names)
				reserved.add(QName.create(ns, name));
		}
		return reserved;
	}

	/**
	 * Returns the reserved attribute names (QNames).
	 */
	public static HashSet current()
	{
		// Every call returns the same set, so a change made by one caller is seen by all.
		return _current;
	}
}
