package com.wm.lang.schema;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The namespace prefix bindings in scope at one level of a document being validated. A context
 * without its own binding for a prefix asks its parent.
 */
public class NamespaceContext
{
	private final NamespaceContext _parent;
	private final boolean _isRoot;
	private final Map<String, String> _bindings = new LinkedHashMap<String, String>();

	/**
	 * @param parent the enclosing context, or null
	 * @param isRoot true for the context of the document itself
	 */
	public NamespaceContext(NamespaceContext parent, boolean isRoot)
	{
		_parent = parent;
		_isRoot = isRoot;
	}

	/**
	 * Binds a prefix ("" or null for the default namespace) to a namespace URI.
	 */
	public void addNamespace(String prefix, String uri)
	{
		// A null prefix is stored as "", so both name the default namespace.
		_bindings.put(prefix == null ? "" : prefix, uri);
	}

	/**
	 * Returns the namespace URI bound to the prefix in this context or an enclosing one, or null.
	 */
	public String getNamespaceURI(String prefix)
	{
		String key = prefix == null ? "" : prefix;
		// The search stops after a root context, so contexts above a root are never asked. A
		// prefix bound to null is found here and returns null, which hides outer bindings.
		for (NamespaceContext c = this; c != null; c = c._isRoot ? null : c._parent) {
			if (c._bindings.containsKey(key))
				return c._bindings.get(key);
		}
		return null;
	}
}
