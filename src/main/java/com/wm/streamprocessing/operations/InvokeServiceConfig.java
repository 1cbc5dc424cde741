/*
 * Holds the single service name of an invoke-service target, read from and written to the same
 * parameters shape that TargetConfig.newInstance and getAsData use.
 */
package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

public class InvokeServiceConfig implements TargetConfig
{
    private NSName _serviceName;

    /**
     * Used by TargetConfig.newInstance, which has already copied nameValue pairs to top-level
     * keys; a missing serviceName throws.
     */
    InvokeServiceConfig (IData data)
    {
        setFromData(data);
    }

    public InvokeServiceConfig (NSName serviceName)
    {
        _serviceName = serviceName;
    }

    @Override
    public void setFromData (IData data)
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
    public IData getTypeData()
    {
        // The parameters carry the name twice: as the NSName under serviceName, and as its
        // full-name string in a nameValue pair, which is the form newInstance copies back onto
        // serviceName.
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        IDataUtil.put(ic, "serviceName", _serviceName);
        
        IData[] nameValue = {IDataFactory.create()};
        ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "serviceName");
        // With no service set, the pair's value is null, and newInstance skips such pairs.
        IDataUtil.put(ic, "value", (_serviceName != null) ? _serviceName.getFullName() : null);

        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();
        return data;
    }

    @Override
    public OperationType getType() { return OperationType.INVOKE_SERVICE; }

    /**
     * Get the service to call for each message in a stream
     * @return the service name
     */
    public NSName getServiceName() { return _serviceName; }

    /**
     * Set the service to call for each message in a stream
     * @param serviceName the service name
     */
    public void setServiceName (NSName serviceName) { _serviceName = serviceName; }

    @Override
    public void validate()
    {
        // The NSName constructor and setServiceName both accept null, so a missing service is
        // caught here.
        if (_serviceName == null)
            throw new IllegalArgumentException("Target is invalid. Missing required input: serviceName.");
    }
}
