package com.wm.lang.flow;

import com.wm.lang.widl.WattException;

/**
 * Thrown when an expression (a flow condition, an XQL or WQL query) cannot be parsed.
 */
public class WattExpressionException extends WattException
{
    /**
     * The serialization id is fixed so that instances serialized earlier stay readable after the
     * class changes.
     */
    private static final long serialVersionUID = 1L;

    public WattExpressionException(String msg)
    {
        super(msg);
    }

    public WattExpressionException(Class bundleClass, String bundleKey, String sourceID, Object... substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
