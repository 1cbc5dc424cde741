/*
 * Builds an absolute descendant path for a cached query by letting ParsedAbsoluteDescendantPath
 * parse it and wrapping the result with CachedParsedExpression.wrap, so the path can take part in
 * a CachedQueryContext evaluation.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.util.Values;

/**
 * Parses the paths of cached queries; see {@link ParsedAbsoluteDescendantPath}.
 */
final class CachedParsedAbsoluteDescendantPath
{
    private CachedParsedAbsoluteDescendantPath()
    {
    }

    static CachedParsedExpression createXql(TokenBuffer tokens, CachedParsedQuery parsedQuery,
                                            int dotResultType, Values namespaceHash)
    throws WattExpressionException
    {
        return CachedParsedExpression.wrap(
            ParsedAbsoluteDescendantPath.createXql(tokens, parsedQuery, dotResultType, namespaceHash));
    }
}
