/*
 * Builds target configs from an IData document shaped as {type, parameters} and writes them back
 * to that shape through getAsData. newInstance requires both keys and copies every nameValue pair
 * with a non-empty name and value onto a top-level key of parameters. It then passes parameters to
 * the implementation for the type. Of the three target types, only INVOKE_SERVICE is built here;
 * any other string, including the other two names, throws. Implementations also take settings
 * through setFromData and check them with validate.
 */
package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public interface TargetConfig
{
    enum OperationType { FORWARD_TO_TOPIC, FORWARD_TO_WORKFLOW, INVOKE_SERVICE }
    
    OperationType getType();
    IData getTypeData();
    
    /**
     * Expects parameters already in name=value form, as newInstance leaves them.
     */
    void setFromData (IData typeData) throws Exception;
    
    void validate();
    
    public static TargetConfig newInstance (IData data)
    {
        if (data == null)
        {
            throw new IllegalArgumentException("Unable to create ProcessingRules.Target. Missing required input: data");
        }
        String type = null;
        IData typeData = null;
        IDataCursor ic = data.getCursor();
        type = IDataUtil.getString(ic, "type");
        typeData = IDataUtil.getIData(ic, "parameters");
        if (type == null)
        {
            throw new IllegalArgumentException("Unable to create ProcessingRules.Target. Missing required input: target.type");
        }
        if (typeData == null)
        {
            throw new IllegalArgumentException("Unable to create ProcessingRules.Target. Missing required input: target.typeData");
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
                // Example: {name:"serviceName", value:"pkg:svc"} becomes the key
                // serviceName="pkg:svc"; a pair with an empty or null part is skipped.
                if (name != null && name.length() > 0 && value != null && value.length() > 0)
                {
                    // Use the "name=value" form
                    ic = typeData.getCursor();
                    IDataUtil.remove(ic, name);
                    IDataUtil.put(ic, name, value);
                }
            }
        }
        // The comparison is case-sensitive, so "invoke_service" is rejected.
        if (type.equals("INVOKE_SERVICE"))
            return new InvokeServiceConfig(typeData);
        else
            throw new IllegalArgumentException("Unable to create Target. Invalid target type: " + type);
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
