package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

/**
 * A named type definition found in the symbolize pass: its defining element, whether it is
 * simple (1) or complex (2), and the name of its base type when known.
 */
public class Type
{
    public static final int SIMPLE = 1;
    public static final int COMPLEX = 2;

    private final ElementNode _definition;
    /**
     * 0 until setAbstractionType is called, which is neither SIMPLE nor COMPLEX.
     */
    private int _abstractionType;
    /**
     * Null until setBaseType is called.
     */
    private QName _baseType;

    private Type(ElementNode definition)
    {
        _definition = definition;
    }

    /**
     * A type record for the definition; the workspace keeps it under the name.
     */
    public static Type create(QName name, ElementNode definition)
    {
        // The name is not stored, so the record does not know its own name.
        return new Type(definition);
    }

    public ElementNode getDefinition()
    {
        return _definition;
    }

    public int getAbstractionType()
    {
        return _abstractionType;
    }

    public void setAbstractionType(int abstractionType)
    {
        _abstractionType = abstractionType;
    }

    public QName getBaseType()
    {
        return _baseType;
    }

    public void setBaseType(QName baseType)
    {
        _baseType = baseType;
    }
}
