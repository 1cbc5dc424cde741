package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * String coder settings. The charset falls back to "UTF8" whenever none is given.
 */
public class StringCoderConfig implements CoderConfig
{
    String _charsetName = "UTF8";

    /**
     * Create a new instance with the default charset, UTF8.
     */
    public StringCoderConfig()
    {
    }

    /**
     * Create a new instance with the specified charset.
     * @param charsetName Charset to use. Defaults to UTF8.
     */
    public StringCoderConfig(String charsetName)
    {
        if (charsetName != null && charsetName.length() > 0)
            _charsetName = charsetName;
    }

    /**
     * A null typeData keeps the "UTF8" default.
     */
    StringCoderConfig (IData typeData)
    {
        setFromData(typeData);
    }

    @Override
    public CoderType getCoderType() { return CoderType.STRING; }

    @Override
    public IData getTypeData()
    {
        IData data = IDataFactory.create();

        // Written as a nameValue pair, which CoderConfig.newInstance turns back into a charsetName
        // key.
        IData[] nameValue = {IDataFactory.create()};
        IDataCursor ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "charsetName");
        IDataUtil.put(ic, "value", _charsetName);

        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();
        return data;
    }

    @Override
    public void setFromData(IData typeData)
    {
        if (typeData != null)
        {
            IDataCursor ic = typeData.getCursor();
            // A missing or empty charsetName goes back to "UTF8" rather than staying null.
            _charsetName = IDataUtil.getString(ic, "charsetName");
            if (_charsetName == null || _charsetName.length() < 1)
                _charsetName = "UTF8";
        }
    }
    
    /**
     * Get the charset to use for serialization.
     * @return The charset name.
     */
    public String getCharsetName() { return _charsetName; }
}
