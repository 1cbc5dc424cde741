package com.wm.xsd.component;

import com.wm.util.Name;
import com.wm.xsd.graph.XSNode;

/**
 * An xsd:import of a namespace, with the location of its schema when one is known.
 */
public class XSImport implements XSNode
{
    private Name _namespace;
    private String _schemaLocation;

    /**
     * @param namespace the imported namespace, or null for no-namespace components
     * @param schemaLocation where the imported schema is, or null
     */
    public XSImport(Name namespace, String schemaLocation)
    {
        // Null means the import brings in components with no namespace.
        _namespace = namespace;
        // Null means the import carries no schema location.
        _schemaLocation = schemaLocation;
    }

    public Name getNamespace()
    {
        return _namespace;
    }

    public String getSchemaLocation()
    {
        return _schemaLocation;
    }

    /**
     * An import depends on nothing else.
     */
    public boolean isTerminal()
    {
        // This is always true, so a walk of the graph stops here. An import has no edges, since it
        // is not an XSNonTerminal.
        return true;
    }
}
