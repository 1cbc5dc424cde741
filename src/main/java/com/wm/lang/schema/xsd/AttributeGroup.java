package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A named attribute group (xsd:attributeGroup): its defining element, and once prepared the
 * attribute declarations (wildcards included) and the names of the attributes it prohibits.
 */
public class AttributeGroup
{
    private final ElementNode _definition;
    private final Vector _attributes = new Vector();
    private final Vector _prohibited = new Vector();
    /**
     * Starts false. This class never sets it, so the vectors hold the group's content only after
     * the caller has prepared it and called setPrepared.
     */
    private boolean _prepared;

    public AttributeGroup(ElementNode definition)
    {
        _definition = definition;
    }

    public ElementNode getDefinition()
    {
        return _definition;
    }

    public void addAttributes(Vector attributes)
    {
        Expression.copy(attributes, _attributes);
    }

    public void addProhibited(Vector names)
    {
        Expression.copy(names, _prohibited);
    }

    public Enumeration attributes()
    {
        // The enumeration reads the live vector, not a copy.
        return _attributes.elements();
    }

    public Enumeration prohibited()
    {
        return _prohibited.elements();
    }

    public boolean isPrepared()
    {
        return _prepared;
    }

    public void setPrepared(boolean prepared)
    {
        _prepared = prepared;
    }
}
