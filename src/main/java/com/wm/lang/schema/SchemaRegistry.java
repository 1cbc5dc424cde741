package com.wm.lang.schema;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the schemas registered for a target namespace. Schemas are kept per target namespace and
 * per schema domain (a user-defined scope; null is the default domain). A schema without a target
 * namespace is registered under the empty namespace "". Lookups return the namespace names of the
 * schema nodes in registration order.
 */
public class SchemaRegistry
{
	/**
	 * Null and "" name the same default domain, so they share one set.
	 */
	private static final String DEFAULT_DOMAIN = "";

	/**
	 * target namespace -> schema domain -> names of the schema nodes
	 */
	private static final Map<String, Map<String, Set<NSName>>> _schemas = new LinkedHashMap<String, Map<String, Set<NSName>>>();

	private SchemaRegistry()
	{
	}

	private static String namespaceKey(String namespace)
	{
		return namespace == null ? "" : namespace;
	}

	private static String domainKey(String domain)
	{
		return domain == null ? DEFAULT_DOMAIN : domain;
	}

	/**
	 * Registers a schema under its target namespace and schema domain.
	 */
	public static synchronized void register(NSSchema schema)
	{
		if (schema == null || schema.getNSName() == null)
			return;
		// Linked maps and sets keep registration order, which both resolve methods return.
		Map<String, Set<NSName>> domains = _schemas.get(namespaceKey(schema.getTargetNamespace()));
		if (domains == null) {
			domains = new LinkedHashMap<String, Set<NSName>>();
			_schemas.put(namespaceKey(schema.getTargetNamespace()), domains);
		}
		Set<NSName> names = domains.get(domainKey(schema.getSchemaDomain()));
		if (names == null) {
			names = new LinkedHashSet<NSName>();
			domains.put(domainKey(schema.getSchemaDomain()), names);
		}
		// Registering the same schema name again under the same namespace and domain keeps one
		// entry.
		names.add(schema.getNSName());
	}

	/**
	 * Removes a schema from the registry, whatever namespace and domain it was registered under.
	 */
	public static synchronized void unregister(NSSchema schema)
	{
		if (schema == null || schema.getNSName() == null)
			return;
		// Sets and maps left empty stay in place; both resolve methods treat an empty result as
		// none and return null.
		for (Map<String, Set<NSName>> domains : _schemas.values()) {
			for (Set<NSName> names : domains.values())
				names.remove(schema.getNSName());
		}
	}

	/**
	 * Returns the schemas registered for the target namespace in the schema domain, or null when
	 * there are none. The namespace null or "" stands for schemas without a target namespace.
	 */
	public static synchronized NSName[] resolve(String namespace, String schemaDomain)
	{
		Map<String, Set<NSName>> domains = _schemas.get(namespaceKey(namespace));
		if (domains == null)
			return null;
		Set<NSName> names = domains.get(domainKey(schemaDomain));
		if (names == null || names.isEmpty())
			return null;
		// Returns a new array, so a caller can change it without touching the registry.
		return names.toArray(new NSName[names.size()]);
	}

	/**
	 * Returns the schemas registered for the target namespace in any schema domain, or null when
	 * there are none.
	 */
	public static synchronized NSName[] resolve(String namespace)
	{
		Map<String, Set<NSName>> domains = _schemas.get(namespaceKey(namespace));
		if (domains == null)
			return null;
		List<NSName> all = new ArrayList<NSName>();
		for (Set<NSName> names : domains.values()) {
			for (NSName name : names) {
				// A schema registered in several domains appears once, at its first position.
				if (!all.contains(name))
					all.add(name);
			}
		}
		return all.isEmpty() ? null : all.toArray(new NSName[all.size()]);
	}
}
