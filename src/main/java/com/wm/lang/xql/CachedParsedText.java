package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;

/**
 * A quoted string literal of a cached query.
 */
class CachedParsedText extends CachedParsedExpression
{
    final String text;

    CachedParsedText(String text)
    {
        this.text = text;
    }

    static CachedParsedText createXql(TokenBuffer tokens, CachedParsedQuery parsedQuery) throws WattExpressionException
    {
        return new CachedParsedText(ParsedText.createXql(tokens, parsedQuery).getText());
    }

    String getText()
    {
        return text;
    }

    int getResultType()
    {
        return TypedValue.STRING;
    }

    boolean isRelative()
    {
        return false;
    }

    void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results)
    {
        results.addValue(text, refNode.getPosition());
    }

    String toXmlString(int t)
    {
        return new ParsedText(text).toXmlString(t);
    }

    String toXqlString()
    {
        return ParsedText.quote(text);
    }
}
