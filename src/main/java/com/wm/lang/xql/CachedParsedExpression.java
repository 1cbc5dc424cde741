package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * An expression of a query over the cached DOM; it is evaluated in a
 * {@link CachedQueryContext}. The expressions that are the same for both kinds of query (paths,
 * filters, logical and set operators, literals) are shared and wrapped by {@link #wrap}.
 */
abstract class CachedParsedExpression extends ParsedExpression
{
    abstract void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException;

    /**
     * By default the shared truth value of ParsedExpression is used.
     */
    boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
    {
        return super.getBoolean(cx, refNode);
    }

    /**
     * Cached expressions must be evaluated with a CachedQueryContext; any other context fails this
     * cast with a ClassCastException.
     */
    final void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        addToResults((CachedQueryContext)cx, refNode, results);
    }

    final boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
    {
        return getBoolean((CachedQueryContext)cx, refNode);
    }

    /**
     * Returns the expression as a cached expression.
     */
    static CachedParsedExpression wrap(ParsedExpression e)
    {
        // Null stays null, and an expression already cached is returned as is, so expressions are
        // never wrapped twice.
        if (e == null || e instanceof CachedParsedExpression) return (CachedParsedExpression)e;
        // All other expressions are delegated to unchanged.
        return new Shared(e);
    }

    /**
     * A shared expression taking part in a cached query.
     */
    static class Shared extends CachedParsedExpression
    {
        final ParsedExpression expression;

        Shared(ParsedExpression expression)
        {
            this.expression = expression;
        }

        int getResultType()
        {
            return expression.getResultType();
        }

        boolean isRelative()
        {
            return expression.isRelative();
        }

        void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results)
        throws WattEvaluationException, WMDocumentException
        {
            // The shared expression receives the cached context as a plain QueryContext.
            expression.addToResults(cx, refNode, results);
        }

        boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode)
        throws WattEvaluationException, WMDocumentException
        {
            return expression.getBoolean(cx, refNode);
        }

        String toXmlString(int t)
        {
            return expression.toXmlString(t);
        }

        String toXqlString()
        {
            return expression.toXqlString();
        }
    }
}
