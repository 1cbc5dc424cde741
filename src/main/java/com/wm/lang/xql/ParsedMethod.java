package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
 * A method call of a query, e.g. <tt>author/text()</tt> or, inside a filter, <tt>end()</tt>.
 * The left operand selects the targets; without one, the method applies to the reference node.
 * Methods that map each target to a value override {@link #getValue}; targetType tells whether
 * the targets are attributes (6).
 */
abstract class ParsedMethod extends ParsedExpression
{
    ParsedExpression leftOperand;
    int targetType;

    ParsedMethod(ParsedExpression leftOperand, int dotResultType)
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
     * Returns the value of the method for one target; null adds nothing to the results. The
     * target itself is the value unless a method computes another.
     */
    Object getValue(ObjectModel model, Object target) throws WMDocumentException
    {
        return target;
    }

    /**
     * Adds the value of each target, at the target's position.
     */
    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        ObjectModel model = cx.getModel();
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

    /**
     * Returns the left operand as XQL followed by the step separator, or nothing.
     */
    String getOperandXql()
    {
        return leftOperand == null ? "" : leftOperand.toXqlString() + "/";
    }
}
