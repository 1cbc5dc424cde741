package com.wm.xsd.coder;

import com.wm.util.Name;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The context the XSD writer hands to each component coder. It starts with the xml and xsd
 * prefixes in scope; the writer sets the previous component before coding each one and pushes
 * a flag while it writes the content of an extension.
 */
public class CoderContext implements IContext
{
    /**
     * This is the base of generated prefixes: ns1, ns2 and so on.
     */
    private static final Name DEFAULT_PREFIX = Name.create("ns");

    private final ITags _tags = new Tags();
    private final Map<Name, Name> _inScope = new HashMap<Name, Name>();
    private final Set<Name> _prefixes = new HashSet<Name>();
    /**
     * This is a raw stack of Boolean flags, pushed and popped by the writer around extension
     * content.
     */
    private final Stack _extensionFlags = new Stack();
    private Object _previous;

    public CoderContext()
    {
        // These two prefixes are in use from the start, so a generated prefix never takes them.
        addNamespaceDeclToInScope(Name.create("http://www.w3.org/XML/1998/namespace"), Name.create("xml"));
        addNamespaceDeclToInScope(Name.create("http://www.w3.org/2001/XMLSchema"), Name.create("xsd"));
    }

    public ITags getTags()
    {
        return _tags;
    }

    public Name getXMLPrefixFromInScope(Name namespace)
    {
        return namespace == null ? null : _inScope.get(namespace);
    }

    /**
     * Gives "ns1", "ns2"... the first that no in-scope declaration uses.
     */
    public Name createXMLPrefix(Name namespace)
    {
        // This tries ns1, ns2... and returns the first that is not taken; with ns1 and ns3 taken
        // it gives ns2. The prefix is not recorded here, so it is handed out again until it is
        // declared.
        int i = 1;
        Name prefix = Name.create(DEFAULT_PREFIX.toString() + i);
        while (_prefixes.contains(prefix))
        {
            prefix = Name.create(DEFAULT_PREFIX.toString() + (++i));
        }
        return prefix;
    }

    public void addNamespaceDeclToInScope(Name namespace, Name prefix)
    {
        // Redeclaring a namespace frees its old prefix for createXMLPrefix.
        Name old = _inScope.put(namespace, prefix);
        if (old != null)
        {
            _prefixes.remove(old);
        }
        _prefixes.add(prefix);
    }

    public void removeNamespaceDeclFromInScope(Name namespace)
    {
        Name old = _inScope.remove(namespace);
        if (old != null)
        {
            _prefixes.remove(old);
        }
    }

    public Object previousComponent()
    {
        return _previous;
    }

    /**
     * Sets the component written just before the next one to be coded.
     */
    public void setPreviousComponent(Object component)
    {
        _previous = component;
    }

    public Stack getIsExtensionFlags()
    {
        return _extensionFlags;
    }
}
