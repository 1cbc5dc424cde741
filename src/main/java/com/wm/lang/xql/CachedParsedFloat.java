package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;

/**
 * A floating point literal of a cached query.
 */
class CachedParsedFloat extends CachedParsedExpression
{
    final Double value;

    CachedParsedFloat(Double value)
    {
        this.value = value;
    }

    static CachedParsedFloat createXql(TokenBuffer tokens, CachedParsedQuery parsedQuery) throws WattExpressionException
    {
        return new CachedParsedFloat(Double.valueOf(ParsedFloat.parse(tokens)));
    }

    int getResultType()
    {
        return TypedValue.FLOAT;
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
        return tab(t) + "<FLOAT>" + value + "</FLOAT>\n";
    }

    String toXqlString()
    {
        return value.toString();
    }
}
