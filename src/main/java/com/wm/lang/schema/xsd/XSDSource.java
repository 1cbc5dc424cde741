package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;

/**
 * One schema document of a compile: where it comes from (its usage, the location other
 * documents name it by), its schema element, and its part in redefinitions: whether other
 * documents redefine it (and under which redefine path), and whether it holds redefine elements.
 */
public class XSDSource
{
    private final String _usage;
    private final ElementNode _schema;
    private String _redefPath;
    private boolean _containsRedefine;

    public XSDSource(String usage, ElementNode schema)
    {
        _usage = usage;
        _schema = schema;
    }

    /**
     * The path of a document redefined by the document at use through schemaLocation: the
     * location relative to its redefiner, for example "main.xsd>base.xsd".
     */
    public static String redefSubpathName(String use, String schemaLoc)
    {
        return use + ">" + schemaLoc;
    }

    /**
     * The name a redefined component of the document at redefPath is kept under, so that the
     * redefinition can take the original name: the name, "_redef" and a number from the path.
     */
    public static String redefTypeName(String redefPath, String target)
    {
        // A null path hashes as 0, giving for example "T_redef0"; two paths with the same hash
        // give the same name.
        return target + "_redef" + Integer.toHexString(redefPath != null ? redefPath.hashCode() : 0);
    }

    public String getUsage()
    {
        return _usage;
    }

    public ElementNode getSchema()
    {
        return _schema;
    }

    public boolean isRedefineTarget()
    {
        // True exactly when a redefine path has been set; setting it back to null makes this false
        // again.
        return _redefPath != null;
    }

    /**
     * The redefine path this document is redefined under, or null.
     */
    public String getRedefPath()
    {
        return _redefPath;
    }

    public void setRedefPath(String redefPath)
    {
        _redefPath = redefPath;
    }

    public boolean containsRedefine()
    {
        return _containsRedefine;
    }

    public void setContainsRedefine(boolean containsRedefine)
    {
        _containsRedefine = containsRedefine;
    }
}
