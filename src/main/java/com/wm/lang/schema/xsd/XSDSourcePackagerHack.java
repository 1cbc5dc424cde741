package com.wm.lang.schema.xsd;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The target namespaces of the schema documents being compiled at present, each with the
 * location of its document. A declaration that clashes with a schema of one of these namespaces
 * comes from the same compile and is not warned about as a clash with another schema.
 */
public class XSDSourcePackagerHack
{
    /**
     * This map is shared by every thread and compile. The synchronized wrapper covers single calls
     * only, so iterating over it needs a lock on the map.
     */
    public static final Map<String, String> schemaMap = Collections.synchronizedMap(new HashMap<String, String>());

    private XSDSourcePackagerHack()
    {
    }
}
