package com.wm.lang.schema.xsd.lc;

/**
 * The choice compositor: its particles make a choice model.
 */
public class ChoiceExp extends GroupExp
{
    /**
     * Handed to Model.create by GroupExp.translate for each choice compositor.
     */
    static final int MODEL_TYPE = 3;

    protected int getModelType()
    {
        return MODEL_TYPE;
    }
}
