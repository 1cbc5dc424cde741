package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * A query over the nodes of the cached DOM (or any other DOM tree).
 */
public abstract class CachedTreeExpression extends TreeExpression
{
    /**
     * Creates the expression for a query of the type: "XQL" (also when the type is null) or
     * "WQL".
     */
    public static CachedTreeExpression create(String type, String query, Values nsDecls) throws WattException
    {
        if (query == null || query.trim().length() == 0)
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        if (type == null || type.equalsIgnoreCase(XQL)) return new CachedXqlExpression(query, nsDecls);
        if (type.equalsIgnoreCase(WQL)) return new CachedXqlExpression(WqlTranslator.toXql(query), nsDecls);
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNKNOWN_QUERY_TYPE, "", new Object[] { type });
    }

    public abstract CachedTreeExpression getSubstitution(Values variables) throws WattException;
}
