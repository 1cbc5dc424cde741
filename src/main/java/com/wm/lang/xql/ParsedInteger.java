/*
 * Holds an integer literal read from the current token and adds the same Long at the reference
 * node's position. The static parse helper is also what subscript lists such as [0, 2 to 4] use to
 * read each bound.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
 * An integer literal of a query.
 */
class ParsedInteger extends ParsedExpression
{
    final Long value;

    ParsedInteger(Long value)
    {
        this.value = value;
    }

    /**
     * The query argument is not read; the signature matches the other literal factories that
     * createLiteral picks from.
     */
    static ParsedInteger createXql(TokenBuffer tokens, ParsedQuery parsedQuery) throws WattExpressionException
    {
        return new ParsedInteger(Long.valueOf(parse(tokens)));
    }

    /**
     * Reads the current integer token.
     */
    static long parse(TokenBuffer tokens) throws WattExpressionException
    {
        String s = tokens.getCurrent().getString();
        tokens.advance();
        try {
            // Long.parseLong accepts an optional leading sign; text with a decimal point or beyond
            // the long range throws and is reported as INVALID_NUMBER with the token text.
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_NUMBER, "", new Object[] { s });
        }
    }

    int getResultType()
    {
        return TypedValue.INTEGER;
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
        return tab(t) + "<INTEGER>" + value + "</INTEGER>\n";
    }

    String toXqlString()
    {
        return value.toString();
    }
}
