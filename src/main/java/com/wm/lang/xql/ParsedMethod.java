package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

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
        // Fixed at construction: without a left operand the target is the reference node, whose
        // type the caller passes as dotResultType.
        this.targetType = leftOperand == null ? dotResultType : leftOperand.getResultType();
    }

    boolean isRelative()
    {
        // Without a left operand the method reads the reference node, so it is relative.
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
        // The model is read once per evaluation and captured by the lambda.
        addValues(cx, leftOperand, refNode, results, target -> getValue(model, target));
    }

    /**
     * The value of a method for one target.
     */
    interface TargetValue
    {
        Object of(Object target) throws WMDocumentException;
    }

    /**
     * Adds the value of each target, at the target's position: the targets are the results of
     * the left operand, or the reference node when there is none. A null value adds nothing.
     */
    static void addValues(QueryContext cx, ParsedExpression leftOperand, ReferenceNode refNode, ResultSet results,
                          TargetValue value)
    throws WattEvaluationException, WMDocumentException
    {
        if (leftOperand == null) {
            // A single value at the reference node's own position.
            Object v = value.of(refNode.getNode());
            if (v != null) results.addValue(v, refNode.getPosition());
            return;
        }
        ResultSet left = leftOperand.getResults(cx, refNode);
        for (int i = 0; i < left.getSize(); i++) {
            Object v = value.of(left.getValue(i));
            // Each value keeps its target's position, so values stay in document order for a later
            // union merge.
            if (v != null) results.addValue(v, left.getPosition(i));
        }
        // Returned to the pool only after every target has been read.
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
