/*
 * Builds calculate or collect terminal configs from an IData document shaped as {type, parameters}
 * and writes them back to that shape through getAsData. newInstance requires both keys and copies
 * each nameValue pair with a non-empty name and value onto a top-level key of parameters. It then
 * passes parameters to the constructor chosen by type. Each config also carries a GroupBy setting,
 * read and changed through its own accessors.
 */
package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public interface TerminalConfig
{
    enum OperationType { CALCULATE, COLLECT }

    enum GroupBy { NONE, KEY;
        /**
         * Null or empty text maps to NONE. Other text is upper-cased before lookup, so "key" gives
         * KEY, while an unknown name such as "foo" makes valueOf throw IllegalArgumentException.
         */
        public static GroupBy value(String gb)
        {
            if (gb == null || gb.length() < 1)
                return NONE;
            return GroupBy.valueOf(gb.toUpperCase());
        }
    }

    OperationType getType();
    IData getTypeData();
    
    GroupBy getGroupBy();
    void setGroupBy (GroupBy data);
    
    public static TerminalConfig newInstance (IData data)
    {
        if (data == null)
        {
            throw new IllegalArgumentException("Unable to create Intermediate. Missing required input: data");
        }
        String type = null;
        IData typeData = null;
        IDataCursor ic = data.getCursor();
        type = IDataUtil.getString(ic, "type");
        typeData = IDataUtil.getIData(ic, "parameters");
        if (type == null)
        {
            throw new IllegalArgumentException("Unable to create Intermediate. Missing required input: type");
        }
        if (typeData == null)
        {
            throw new IllegalArgumentException("Unable to create Intermediate. Missing required input: typeData");
        }
        ic = typeData.getCursor();
        IData[] nameValues = IDataUtil.getIDataArray(ic, "nameValue");
        if (nameValues != null)
        {
            for (IData nameValue : nameValues)
            {
                if (nameValue == null) continue;
                ic = nameValue.getCursor();
                String name = IDataUtil.getString(ic, "name");
                String value = IDataUtil.getString(ic, "value");
                // A pair such as {name:"x", value:"1"} sets x="1" in parameters, replacing any
                // earlier x; pairs with an empty or null part are ignored.
                if (name != null && name.length() > 0 && value != null && value.length() > 0)
                {
                    // Use the "name=value" form
                    ic = typeData.getCursor();
                    IDataUtil.remove(ic, name);
                    IDataUtil.put(ic, name, value);
                }
            }
        }
        // Type names are compared case-sensitively, so "collect" throws rather than building a
        // CollectConfig.
        if (type.equals("CALCULATE"))
            return new CalculateConfig(typeData);
        else if (type.equals("COLLECT"))
            return new CollectConfig(typeData);
        else
            throw new IllegalArgumentException("Unable to create Intermediate. Invalid intermediate type: " + type);
    }
    
    public default IData getAsData()
    {
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        IDataUtil.put(ic, "type", getType().toString());
        IDataUtil.put(ic, "parameters", getTypeData());
        ic.destroy();
        return data;
    }
}
