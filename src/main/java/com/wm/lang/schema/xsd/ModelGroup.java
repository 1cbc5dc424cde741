package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A named model group (xsd:group): its defining element, and once prepared the element
 * declarations and particles its content gives, which every reference to the group copies.
 */
public class ModelGroup
{
    private final ElementNode _definition;
    private final Vector _elements = new Vector();
    private final Vector _models = new Vector();
    /**
     * Starts false. Only setPrepared changes it, after the caller has filled the vectors.
     */
    private boolean _prepared;

    public ModelGroup(ElementNode definition)
    {
        _definition = definition;
    }

    public ElementNode getDefinition()
    {
        return _definition;
    }

    public void addElements(Vector elements)
    {
        Expression.copy(elements, _elements);
    }

    public void addModels(Vector models)
    {
        Expression.copy(models, _models);
    }

    public Enumeration elements()
    {
        return _elements.elements();
    }

    /**
     * The enumeration reads the live vector, not a copy.
     */
    public Enumeration models()
    {
        return _models.elements();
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
