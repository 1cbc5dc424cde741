package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
 * A parsed XQL expression. Expressions are evaluated against a reference node within a
 * {@link QueryContext}; they add their values (nodes, strings, numbers or booleans) with the
 * document positions they stem from to a {@link ResultSet}, or answer a boolean when used as a
 * filter.
 * <p>
 * Result types: 0 boolean, 1 integer, 2 float, 3 string, 4 node, 5 object, 6 attribute (see
 * {@link TypedValue}).
 */
abstract class ParsedExpression
{
    /**
     * Returns the type of the values this expression adds to a result set.
     */
    abstract int getResultType();

    /**
     * True when the expression depends on the reference node, false when it starts at the root.
     */
    abstract boolean isRelative();

    /**
     * Adds the expression's values to results, each with the document position it stems from; the
     * caller owns results.
     */
    abstract void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException;

    /**
     * Returns the expression's truth for the reference node; by default true when it yields a
     * value other than Boolean.FALSE.
     */
    boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
    {
        ResultSet rs = getResults(cx, refNode);
        boolean result = false;
        // Stops at the first true value; any non-Boolean value, even "" or 0, counts as true. Only
        // an empty set or all Boolean.FALSE gives false, e.g. [FALSE, "x"] is true.
        for (int i = 0; i < rs.getSize() && !result; i++) {
            Object v = rs.getValue(i);
            result = !(v instanceof Boolean) || ((Boolean)v).booleanValue();
        }
        // The set goes back to the pool only after the loop has read it, since putResultSet clears
        // it.
        cx.putResultSet(rs);
        return result;
    }

    /**
     * Evaluates the expression into a result set taken from the context; the caller hands it
     * back with cx.putResultSet when done.
     */
    ResultSet getResults(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
    {
        ResultSet rs = cx.getResultSet();
        addToResults(cx, refNode, rs);
        return rs;
    }

    /**
     * Returns the parse tree as indented XML, for diagnostics.
     */
    abstract String toXmlString(int t);

    /**
     * Returns the expression as XQL text.
     */
    abstract String toXqlString();

    /**
     * Reports a method call with a wrong number of parameters.
     */
    static void reportInvalidParamCount(String methodName) throws WattExpressionException
    {
        // Always throws; callers still need their own return or throw after the call.
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_PARAM_COUNT, "", new Object[] { methodName });
    }

    static String tab(int t)
    {
        StringBuilder sb = new StringBuilder();
        // Two spaces per level, so tab(3) is six spaces.
        for (int i = 0; i < t; i++) sb.append("  ");
        return sb.toString();
    }
}
