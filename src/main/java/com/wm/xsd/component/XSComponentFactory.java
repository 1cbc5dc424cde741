package com.wm.xsd.component;

/**
 * Creates the shared objects of the XSD component writers.
 */
public class XSComponentFactory
{
    /**
     * There are no instances; only the static method is used.
     */
    private XSComponentFactory()
    {
    }

    /**
     * A new namespace-to-prefix table holding only the xml and xsd prefixes.
     */
    public static Namespaces createNamespaces()
    {
        // This is a new table on every call, so no two callers share declarations.
        return new Namespaces();
    }
}
