package com.wm.lang.flow;

/**
 * Thrown when a flow condition (a branch label evaluated as a condition, or the condition of a
 * copy) does not follow the expression syntax of ExpressionEvaluator.
 */
public class MalformedExpressionException extends WattExpressionException
{
    /**
     * Fixed serial version, so serialized instances stay readable while the class fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public MalformedExpressionException(Class bundleClass, String bundleKey, String sourceID, Object... substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
