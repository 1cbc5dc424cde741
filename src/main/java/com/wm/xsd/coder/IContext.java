package com.wm.xsd.coder;

import com.wm.util.Name;

import java.util.Stack;

/**
 * The state a component coder writes against: the in-scope namespace declarations, the shared
 * tags object, the component written before the current one and the stack of "inside an
 * extension" flags.
 */
public interface IContext
{
    /**
     * The one tags object of this context; coders clear it before use.
     */
    public ITags getTags();

    /**
     * The prefix declared in scope for a namespace, or null.
     */
    public Name getXMLPrefixFromInScope(Name namespace);

    /**
     * A prefix for a namespace that is not yet declared; it clashes with no prefix in use.
     */
    public Name createXMLPrefix(Name namespace);

    /**
     * This declares the prefix for the namespace: getXMLPrefixFromInScope then returns it and
     * createXMLPrefix no longer gives it.
     */
    public void addNamespaceDeclToInScope(Name namespace, Name prefix);

    /**
     * This drops the namespace's declaration, so createXMLPrefix may hand its prefix out again.
     */
    public void removeNamespaceDeclFromInScope(Name namespace);

    /**
     * The component written before the current one (for a facet, its simple type), or null.
     */
    public Object previousComponent();

    /**
     * Booleans, the top one telling whether the current component lies inside an extension.
     */
    public Stack getIsExtensionFlags();
}
