/*
 * A coder config that reports INTEGER and has no settings: its parameters are written empty and
 * ignored on read.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class IntegerCoderConfig implements CoderConfig
{
    public IntegerCoderConfig()
    {
    }

    /**
     * typeData is ignored, including null.
     */
    IntegerCoderConfig (IData typeData)
    {
        setFromData(typeData);
    }

    @Override
    public CoderType getCoderType() { return CoderType.INTEGER; }

    @Override
    public void setFromData(IData typeData) { }

    @Override
    public IData getTypeData()
    {
        return IDataFactory.create();
    }
}
