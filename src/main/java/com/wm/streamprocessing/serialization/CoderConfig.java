/*
 * Chooses and builds a coder config from an IData document shaped as {type, parameters}, and
 * writes a config back to that shape through getAsData. Unlike the operation configs, the IData
 * form of newInstance accepts missing input: no data, no type or an empty type all resolve to
 * STRING. It copies nameValue pairs onto top-level keys of parameters. It then delegates to the
 * two-argument newInstance, which picks the implementation from the enum.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public interface CoderConfig
{
    public enum CoderType
    {
        STRING,
        INTEGER,
        XML;
        public static CoderType value(String ct)
        {
            // Blank input gives STRING. Other text is upper-cased, so "xml" gives XML, and an
            // unknown name makes valueOf throw IllegalArgumentException.
            if (ct == null || ct.length() < 1)
                return STRING;
            return CoderType.valueOf(ct.toUpperCase());
        }
    }

    CoderType getCoderType();
    IData getTypeData();

    void setFromData(IData typeData);

    static CoderConfig newInstance(IData data)
    {
        String type = null;
        IData typeData = null;
        if (data != null)
        {
            IDataCursor ic = data.getCursor();
            type = IDataUtil.getString(ic,"type");
            typeData = IDataUtil.getIData(ic,"parameters");
        }
        // When parameters is absent, typeData stays null and is passed on as is; StringCoderConfig
        // and XMLCoderConfig ignore a null typeData and keep their field defaults.
        if (typeData != null)
        {
            IDataCursor ic = typeData.getCursor();
            IData[] nameValues = IDataUtil.getIDataArray(ic,"nameValue");

            if (nameValues != null)
            {
                for (IData nameValue : nameValues)
                {
                    if (nameValue == null) continue;
                    ic = nameValue.getCursor();
                    String name = IDataUtil.getString(ic, "name");
                    String value = IDataUtil.getString(ic, "value");
                    if (name == null || name.length() < 1 || value == null || value.length() < 1) continue;
                    ic = typeData.getCursor();
                    IDataUtil.remove(ic, name);
                    IDataUtil.put(ic, name, value);
                }
            }
        }
        CoderType realType = CoderType.value(type);
        return newInstance(realType, typeData);
    }

    static CoderConfig newInstance (CoderType coderType, IData typeData)
    {
        // CoderType.value never returns null, so this branch is reached only by direct callers
        // passing null.
        if (coderType == null)
        {
            return new DefaultCoderConfig();
        }
        switch (coderType)
        {
            case STRING:
                return new StringCoderConfig(typeData);
            case INTEGER:
                return new IntegerCoderConfig(typeData);
            case XML:
                return new XMLCoderConfig(typeData);
            default:
                throw new IllegalArgumentException("Cannot create Coder invalid config type: " + coderType);
        }
    }

    default IData getAsData()
    {
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        IDataUtil.put(ic, "type", getCoderType().toString());
        IDataUtil.put(ic, "parameters", getTypeData());
        ic.destroy();
        return data;
    }
}
