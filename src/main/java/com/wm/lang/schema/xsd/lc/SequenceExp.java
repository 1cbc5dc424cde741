package com.wm.lang.schema.xsd.lc;

/**
 * The sequence compositor: its particles make a sequence model.
 */
public class SequenceExp extends GroupExp
{
    /**
     * Handed to Model.create by GroupExp.translate. ComplexTypeExp uses the same value to wrap
     * several particles.
     */
    static final int MODEL_TYPE = 2;

    protected int getModelType()
    {
        return MODEL_TYPE;
    }
}
