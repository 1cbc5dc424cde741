package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * A method call of a cached query; see {@link ParsedMethod}.
 */
abstract class CachedParsedMethod extends CachedParsedExpression
{
    CachedParsedExpression leftOperand;
    int targetType;

    CachedParsedMethod(CachedParsedExpression leftOperand, int dotResultType)
    {
        this.leftOperand = leftOperand;
        // Without a left operand the method applies to the context node, which has the type
        // dotResultType.
        this.targetType = leftOperand == null ? dotResultType : leftOperand.getResultType();
    }

    boolean isRelative()
    {
        // Applied to the context node, the method is relative.
        return leftOperand == null || leftOperand.isRelative();
    }

    /**
     * Returns the value of the method for one target; null adds nothing. The target itself is
     * the value unless a method computes another.
     */
    Object getValue(CachedObjectModel model, Object target) throws WMDocumentException
    {
        // The returned value becomes the result for that target.
        return target;
    }

    void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        CachedObjectModel model = (CachedObjectModel)cx.getModel();
        ParsedMethod.addValues(cx, leftOperand, refNode, results, target -> getValue(model, target));
    }

    String getOperandXql()
    {
        // The left operand is written as a path step before the method name; without one nothing
        // is written.
        return leftOperand == null ? "" : leftOperand.toXqlString() + "/";
    }
}
