package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;

/**
 * A floating point literal of a cached query: the literal of {@link ParsedFloat}.
 */
class CachedParsedFloat extends CachedParsedExpression.Shared
{
    /**
     * Delegates every evaluation to the shared float literal.
     */
    CachedParsedFloat(ParsedFloat literal)
    {
        super(literal);
    }

    static CachedParsedFloat createXql(TokenBuffer tokens, CachedParsedQuery parsedQuery) throws WattExpressionException
    {
        return new CachedParsedFloat(ParsedFloat.createXql(tokens, parsedQuery));
    }
}
