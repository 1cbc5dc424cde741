package com.wm.lang.schema;

import com.wm.lang.ns.NSName;
import com.wm.util.QName;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the qualified names of XML declarations to the document type nodes generated for them,
 * per doc type domain. The kind tells which symbol space a name belongs to:
 * {@link Schema#ELEMENT_DECL}, {@link Schema#ATTRIBUTE_DECL} or {@link Schema#TYPE_DEF}.
 * XmlDataValidator finds the document type of a root element here.
 */
public class SchemaDoctypeRegistry
{
	/**
	 * One map for the whole process, shared by all domains; every access goes through the
	 * synchronized methods below.
	 */
	private static final Map<String, NSName> _doctypes = new HashMap<String, NSName>();

	private SchemaDoctypeRegistry()
	{
	}

	private static String key(QName name, String domain, int kind)
	{
		// A null domain and a null namespace count as "". With domain null, namespace "urn:a" and
		// name "order", the key is kind + "||urn:a|order".
		return kind + "|" + (domain == null ? "" : domain) + "|" + (name.getNamespace() == null ? "" : name.getNamespace())
				+ "|" + name.getNCName();
	}

	/**
	 * Registers the document type node made for a declaration; a later registration of the same
	 * name, domain and kind replaces it.
	 */
	public static synchronized void register(QName name, String domain, int kind, NSName doctype)
	{
		// A null name or doctype is ignored rather than stored.
		if (name == null || doctype == null)
			return;
		_doctypes.put(key(name, domain, kind), doctype);
	}

	/**
	 * Removes the registration of a declaration.
	 */
	public static synchronized void unregister(QName name, String domain, int kind)
	{
		if (name != null)
			_doctypes.remove(key(name, domain, kind));
	}

	/**
	 * Returns the document type node registered for the declaration, or null.
	 */
	public static synchronized NSName resolve(QName name, String domain, int kind)
	{
		if (name == null)
			return null;
		return _doctypes.get(key(name, domain, kind));
	}
}
