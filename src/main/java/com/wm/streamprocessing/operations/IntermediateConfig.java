/*
 * Builds filter or map operation configs from an IData document shaped as {type, parameters}, and
 * turns them back into that shape. newInstance checks both keys and copies each nameValue pair in
 * parameters onto a top-level key of the same name. It then hands parameters to the constructor
 * chosen by type. getAsData writes the reverse shape, so a config's getTypeData output, which
 * carries its settings only as nameValue pairs, can be read back through newInstance.
 */
package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public interface IntermediateConfig
{
    enum OperationType { FILTER, MAP }

    OperationType getType();
    IData getTypeData();

    public static IntermediateConfig newInstance (IData data)
    {
        if (data == null)
        {
            throw new IllegalArgumentException("Missing required input: intermediateConfig/data");
        }
        String type = null;
        IData typeData = null;
        IDataCursor ic = data.getCursor();
        type = IDataUtil.getString(ic, "type");
        typeData = IDataUtil.getIData(ic, "parameters");
        if (type == null)
        {
            throw new IllegalArgumentException("Missing required input: type");
        }
        if (typeData == null)
        {
            throw new IllegalArgumentException("Missing required input: intermediateConfig/type");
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
                // Pairs with a null or empty name or value are skipped, so such an entry leaves
                // any existing key untouched. Example: {name:"serviceName", value:"pkg:svc"} makes
                // parameters hold serviceName="pkg:svc", which MapConfig then reads.
                if (name != null && name.length() > 0 && value != null && value.length() > 0)
                {
                    // Use the "name=value" form
                    ic = typeData.getCursor();
                    IDataUtil.remove(ic, name);
                    IDataUtil.put(ic, name, value);
                }
            }
        }
        // Matching is exact and case-sensitive, so "map" falls to the default branch and throws.
        switch (type)
        {
        case "FILTER":
            return new FilterConfig(typeData);
        case "MAP":
            return new MapConfig(typeData);
        default:
            throw new IllegalArgumentException("Unable to create Intermediate. Invalid intermediate type: " + type);
        }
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
