package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;

/**
 * An integer literal of a cached query.
 */
class CachedParsedInteger extends CachedParsedExpression
{
    final Long value;

    CachedParsedInteger(Long value)
    {
        this.value = value;
    }

    static CachedParsedInteger createXql(TokenBuffer tokens, CachedParsedQuery parsedQuery) throws WattExpressionException
    {
        return new CachedParsedInteger(Long.valueOf(ParsedInteger.parse(tokens)));
    }

    int getResultType()
    {
        return TypedValue.INTEGER;
    }

    boolean isRelative()
    {
        return false;
    }

    void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results)
    {
        results.addValue(value, refNode.getPosition());
    }

    String toXmlString(int t)
    {
        return tab(t) + "<INTEGER>" + value + "</INTEGER>\n";
    }

    String toXqlString()
    {
        return value.toString();
    }
}
