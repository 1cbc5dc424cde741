package com.wm.lang.flow;

import com.wm.util.LocalizedExceptionInfo;

/**
 * The failure of a flow step that ran past its timeout.
 */
public class FlowTimeoutException extends FlowException
{
    /**
     * Fixed serial version. Change it only when the serialized form stops being compatible.
     */
    private static final long serialVersionUID = 1L;

    public FlowTimeoutException(String msg)
    {
        super(msg);
    }

    public FlowTimeoutException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }

    public FlowTimeoutException(LocalizedExceptionInfo info)
    {
        super(info);
    }
}
