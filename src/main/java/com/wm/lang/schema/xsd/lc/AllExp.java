package com.wm.lang.schema.xsd.lc;

/**
 * The all compositor: its particles make an all group model.
 */
public class AllExp extends GroupExp
{
    /**
     * Handed to Model.create by GroupExp.translate for each all compositor.
     */
    static final int MODEL_TYPE = 5;

    protected int getModelType()
    {
        return MODEL_TYPE;
    }
}
