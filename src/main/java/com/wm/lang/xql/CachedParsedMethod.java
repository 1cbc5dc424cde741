package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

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
        this.targetType = leftOperand == null ? dotResultType : leftOperand.getResultType();
    }

    void reportInvalidParamCount(String methodName) throws WattExpressionException
    {
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_PARAM_COUNT, "", new Object[] { methodName });
    }

    boolean isRelative()
    {
        return leftOperand == null || leftOperand.isRelative();
    }

    /**
     * Returns the value of the method for one target; null adds nothing. The target itself is
     * the value unless a method computes another.
     */
    Object getValue(CachedObjectModel model, Object target) throws WMDocumentException
    {
        return target;
    }

    void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        CachedObjectModel model = (CachedObjectModel)cx.getModel();
        if (leftOperand == null) {
            Object v = getValue(model, refNode.getNode());
            if (v != null) results.addValue(v, refNode.getPosition());
            return;
        }
        ResultSet left = leftOperand.getResults(cx, refNode);
        for (int i = 0; i < left.getSize(); i++) {
            Object v = getValue(model, left.getValue(i));
            if (v != null) results.addValue(v, left.getPosition(i));
        }
        cx.putResultSet(left);
    }

    String getOperandXql()
    {
        return leftOperand == null ? "" : leftOperand.toXqlString() + "/";
    }
}
