package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * A query over a tree: an XML document of this library, a DOM tree, an IData document or a
 * Values object. The getters evaluate the query against a tree and return its results in the
 * requested form; a form the results cannot take gives a WattEvaluationException.
 */
public abstract class TreeExpression
{
    /** query types */
    public static final String XQL = "XQL";
    public static final String WQL = "WQL";

    /**
     * Creates the expression for a query of the type: "XQL" (also when the type is null) or
     * "WQL".
     * @param nsDecls the namespace prefixes the query may use, mapped to namespace names
     */
    public static TreeExpression create(String type, String query, Values nsDecls) throws WattException
    {
        // A blank or whitespace-only query fails here, before any parsing or WQL translation.
        if (query == null || query.trim().length() == 0)
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        // The type is matched ignoring case, so "xql" and "Xql" are both accepted.
        if (type == null || type.equalsIgnoreCase(XQL)) return new XqlExpression(query, nsDecls);
        // WQL is turned into XQL text and then parsed like any XQL query, so both types share one
        // evaluator.
        if (type.equalsIgnoreCase(WQL)) return new XqlExpression(WqlTranslator.toXql(query), nsDecls);
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNKNOWN_QUERY_TYPE, "", new Object[] { type });
    }

    public abstract String getString(Object tree) throws WattException;

    public abstract String[] getStringArray(Object tree) throws WattException;

    public abstract String[][] getStringTable(Object tree) throws WattException;

    public abstract Values getValues(Object tree) throws WattException;

    public abstract Values[] getValuesArray(Object tree) throws WattException;

    /**
     * Returns the first node the query selects; expressions that yield no nodes fail.
     */
    public Object getNode(Object tree) throws WattException
    {
        // The node getters fail unless a subclass overrides them.
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }

    public Object[] getNodeArray(Object tree) throws WattException
    {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }

    public Object[][] getNodeTable(Object tree) throws WattException
    {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }

    /**
     * Returns the first result as IData; by default the Values result.
     */
    public IData getIData(Object tree) throws WattException
    {
        // Values is an IData, so the Values result serves as it is.
        return getValues(tree);
    }

    public IData[] getIDataArray(Object tree) throws WattException
    {
        return getValuesArray(tree);
    }
}
