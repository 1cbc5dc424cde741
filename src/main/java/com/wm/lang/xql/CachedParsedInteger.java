package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;

/**
 * An integer literal of a cached query: the literal of {@link ParsedInteger}.
 */
class CachedParsedInteger extends CachedParsedExpression.Shared
{
    /**
     * Delegates every evaluation to the shared integer literal.
     */
    CachedParsedInteger(ParsedInteger literal)
    {
        super(literal);
    }

    static CachedParsedInteger createXql(TokenBuffer tokens, CachedParsedQuery parsedQuery) throws WattExpressionException
    {
        return new CachedParsedInteger(ParsedInteger.createXql(tokens, parsedQuery));
    }
}
