/*
 * Holds a floating point literal read from the current token. It adds the same Double to a result
 * set at the reference node's position whatever the node is, which is why it is never relative.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
 * A floating point literal of a query.
 */
class ParsedFloat extends ParsedExpression
{
    final Double value;

    ParsedFloat(Double value)
    {
        this.value = value;
    }

    /**
     * The token is consumed before conversion; text that Double.valueOf rejects raises an
     * INVALID_NUMBER error naming that text, and the query argument is not read.
     */
    static ParsedFloat createXql(TokenBuffer tokens, ParsedQuery parsedQuery) throws WattExpressionException
    {
        String s = tokens.getCurrent().getString();
        tokens.advance();
        try {
            return new ParsedFloat(Double.valueOf(s));
        } catch (NumberFormatException e) {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_NUMBER, "", new Object[] { s });
        }
    }

    int getResultType()
    {
        return TypedValue.FLOAT;
    }

    boolean isRelative()
    {
        return false;
    }

    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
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
