package com.wm.xsd.util;

import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.QName;

/**
 * The simple types XML Schema (2001 namespace, with the 1.1 additions) defines itself.
 */
public class BuiltInSimpleTypes
{
    private BuiltInSimpleTypes()
    {
    }

    /**
     * True when the name is one of the schema namespace's own simple types.
     */
    public static boolean isBuiltIn(QName name)
    {
        // The namespace is checked first, so a type with a built-in local name in another
        // namespace is never counted. A null name gives false.
        return name != null && W3CNamespaces.SCHEMA_2001.equals(name.getNamespace())
            && BuiltIns.current().containsKey(name);
    }
}
