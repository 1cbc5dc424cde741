package com.wm.lang.flow;

import com.wm.lang.widl.WattException;

/**
 * Thrown when a parsed expression cannot be evaluated against the data it is applied to.
 */
public class WattEvaluationException extends WattException
{
    /**
     * The serialization id is fixed so that instances serialized earlier stay readable after the
     * class changes.
     */
    private static final long serialVersionUID = 1L;

    public WattEvaluationException(String msg)
    {
        super(msg);
    }

    public WattEvaluationException(Class bundleClass, String bundleKey, String sourceID, Object... substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
