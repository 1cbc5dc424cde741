package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;

/**
 * A quoted string literal of a cached query: the literal of {@link ParsedText}.
 */
class CachedParsedText extends CachedParsedExpression.Shared
{
    CachedParsedText(ParsedText text)
    {
        super(text);
    }

    static CachedParsedText createXql(TokenBuffer tokens, CachedParsedQuery parsedQuery) throws WattExpressionException
    {
        return new CachedParsedText(ParsedText.createXql(tokens, parsedQuery));
    }

    /**
     * The wrapped expression is always a ParsedText, as set by createXql.
     */
    String getText()
    {
        return ((ParsedText)expression).getText();
    }
}
