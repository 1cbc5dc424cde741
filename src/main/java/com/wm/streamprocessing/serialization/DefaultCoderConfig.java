/*
 * A coder config that reports STRING and carries no settings, so it writes empty parameters.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class DefaultCoderConfig implements CoderConfig
{
    public DefaultCoderConfig()
    {
    }
    
    DefaultCoderConfig (IData typeData)
    {
        setFromData(typeData);
    }

    @Override
    public CoderType getCoderType() { return CoderType.STRING; }

    /**
     * Ignores typeData, so the package-private constructor accepts anything, null included.
     */
    @Override
    public void setFromData(IData typeData) { }

    @Override
    public IData getTypeData()
    {
        return IDataFactory.create();
    }
}
