package com.wm.lang.schema.xsd;

import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.util.HashSet;

import java.util.Vector;

/**
 * What the children of a schema component translate into, collected for their parent: element
 * declarations and their particles (models) in document order, attribute declarations, the
 * names of prohibited attributes, the type defined (an anonymous type, or the simple type a
 * restriction, list or union gives), the names of the types it derives from, and whether the
 * content is mixed.
 */
public class Space
{
    /**
     * Public fields that the child handlers fill directly. Each parent needs a new Space, or
     * children of different components mix.
     */
    public Vector elements = new Vector();
    public Vector models = new Vector();
    public Vector attributes = new Vector();
    public Vector prohibited = new Vector();
    /**
     * The locking HashSet, so the names may be added from several threads.
     */
    public HashSet typeHeirarchy = new HashSet();
    public boolean mixed;

    private TypeDef _type;

    public Space()
    {
    }

    /**
     * Sets the type of this space; a later put replaces it.
     */
    public void put(TypeDef type)
    {
        _type = type;
    }

    public TypeDef getType()
    {
        return _type;
    }
}
