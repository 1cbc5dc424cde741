package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

/**
 * Intermediate operation that maps each message through a service.
 */
public class MapConfig implements IntermediateConfig
{
    private NSName _serviceName;
    
    /**
     * Create a new instance from the specified service name.
     * @param serviceName Required. Service to map each message in the stream.
     */
    public MapConfig (NSName serviceName)
    {
        _serviceName = serviceName;
    }
    
    /**
     * Throws IllegalArgumentException on null data or a missing serviceName.
     */
    public MapConfig (IData data)
    {
        if (data == null)
        {
            throw new IllegalArgumentException("Missing required input: data");
        }
        setFromData(data);
    }
    
    private void setFromData (IData data)
    {
        IDataCursor ic = data.getCursor();
        String svcName = IDataUtil.getString(ic, "serviceName");
        if (svcName == null)
        {
            throw new IllegalArgumentException("Missing required input: serviceName");
        }
        _serviceName = NSName.create(svcName);
    }

    @Override
    public OperationType getType() { return OperationType.MAP; }

    /**
     * Unlike InvokeServiceConfig, this writes only the nameValue form.
     * IntermediateConfig.newInstance turns that pair back into a serviceName key, so a null
     * service name cannot be read back and fails on the way in.
     */
    @Override
    public IData getTypeData()
    {
        IData data = IDataFactory.create();

        IData[] nameValue = {IDataFactory.create()};
        IDataCursor ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "serviceName");
        IDataUtil.put(ic, "value", (_serviceName != null) ? _serviceName.getFullName() : null);

        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();
        return data;
    }
    
    /**
     * Get the service to map each message in a stream
     * @return The map service. The service takes a single IData document as input 
     * and emits a single IData document as output.
     */
    public NSName getServiceName() { return _serviceName; }
    
    /**
     * Set the service to map each message in a stream.
     * @param serviceName The map service. The service must take a single IData 
     * document as input and emit a single IData document as output.
     */
    public void setServiceName (NSName serviceName) { _serviceName = serviceName; }
}
