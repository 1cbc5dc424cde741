/*
 * Evaluates one XQL query against a tree and reshapes the selected values into the forms
 * TreeExpression promises. Every public getter first calls evaluate, which picks the object model
 * for the tree, runs the parsed query from the tree's root and keeps the values with the query
 * context. The getters then read text, children and result objects through that same context's
 * model. The plain parse is made in the constructor, while the parse for the cached model is built
 * on first use and then shared. An empty result comes back as null from every getter, never as an
 * empty array.
 */
package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

import java.util.ArrayList;

/**
 * An XQL query. DOM trees other than com.wm.lang.xml documents (the cached DOM among them) are
 * queried with the cached query classes, all other trees with the plain ones. Results are read
 * as follows: strings are the text of the selected nodes (or the values computed by a method),
 * nodes are the selected nodes themselves (for IData documents the selected values), tables
 * hold one row per selected node made of its child elements.
 */
class XqlExpression extends TreeExpression
{
    private final String expression;
    private final Values nsDecls;
    private final ParsedQuery parsed;
    /**
     * Null until a tree of the cached model is first evaluated; it is written only inside the
     * synchronized cachedParsed, so concurrent first uses build it once.
     */
    private CachedParsedQuery cachedParsed;

    XqlExpression(String expression, Values nsDecls) throws WattException
    {
        this.expression = expression;
        this.nsDecls = nsDecls;
        // Parsing here makes a query with a syntax error fail when the expression is created, not
        // on its first evaluation.
        parsed = new ParsedQuery(expression, nsDecls);
    }

    /**
     * Returns the query parsed with the cached query classes, which read DOM trees; it is
     * parsed when it is first evaluated on one.
     */
    private synchronized CachedParsedQuery cachedParsed() throws WattException
    {
        if (cachedParsed == null) cachedParsed = new CachedParsedQuery(expression, nsDecls);
        return cachedParsed;
    }

    /**
     * The results of one evaluation with the context they were made in.
     */
    static final class Results
    {
        /**
         * Kept with the values because the getters must convert them through the same model the
         * evaluation chose.
         */
        QueryContext cx;
        ArrayList<Object> values = new ArrayList<Object>();
    }

    Results evaluate(Object tree) throws WattException
    {
        ObjectModel model = ObjectModel.forTree(tree);
        if (model == null)
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TREE_UNSUPPORTED, "");
        Results r = new Results();
        // Only the model object identical to CachedObjectModel.INSTANCE takes the cached parse;
        // any other model object, even one of a subclass, uses the plain parse.
        ParsedQuery q = model == CachedObjectModel.INSTANCE ? cachedParsed() : parsed;
        // The context type follows the parse type, so a cached parse always runs in a
        // CachedQueryContext.
        r.cx = q instanceof CachedParsedQuery ? new CachedQueryContext((CachedParsedQuery)q, tree) : new QueryContext(q, model, tree);
        try {
            // The query starts from what wrapTree returns, and the root's position is asked of the
            // same model.
            Object root = model.wrapTree(r.cx, tree);
            ResultSet rs = q.root.getResults(r.cx, new ReferenceNode(root, 0, 1, model.getPosition(r.cx, root)));
            // Only the values are copied out, in result-set order; their document positions are
            // dropped.
            for (int i = 0; i < rs.getSize(); i++) r.values.add(rs.getValue(i));
        } catch (WMDocumentException e) {
            // Document read errors become evaluation errors that carry just the message.
            throw new WattEvaluationException(e.getMessage());
        }
        return r;
    }

    private static String text(Results r, Object v) throws WattException
    {
        try {
            return r.cx.getModel().getTargetText(v);
        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.getMessage());
        }
    }

    private static ArrayList<Object> children(Results r, Object v) throws WattException
    {
        ArrayList<Object> out = new ArrayList<Object>();
        // Values that are not nodes, such as numbers computed by a method, have no children and
        // give an empty list.
        if (!ObjectModel.isNode(v)) return out;
        try {
            r.cx.getModel().addChildren(r.cx, v, null, out);
        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.getMessage());
        }
        return out;
    }

    public String getString(Object tree) throws WattException
    {
        Results r = evaluate(tree);
        return r.values.isEmpty() ? null : text(r, r.values.get(0));
    }

    public String[] getStringArray(Object tree) throws WattException
    {
        Results r = evaluate(tree);
        if (r.values.isEmpty()) return null;
        String[] out = new String[r.values.size()];
        for (int i = 0; i < out.length; i++) out[i] = text(r, r.values.get(i));
        return out;
    }

    public String[][] getStringTable(Object tree) throws WattException
    {
        Results r = evaluate(tree);
        if (r.values.isEmpty()) return null;
        String[][] out = new String[r.values.size()][];
        for (int i = 0; i < out.length; i++) {
            Object v = r.values.get(i);
            ArrayList<Object> row = children(r, v);
            // A value without children becomes a one-cell row of its own text, so no row here is
            // empty: a tr with three td children gives three cells, a bare text node gives one.
            if (row.isEmpty()) out[i] = new String[] { text(r, v) };
            else {
                out[i] = new String[row.size()];
                for (int j = 0; j < row.size(); j++) out[i][j] = text(r, row.get(j));
            }
        }
        return out;
    }

    public Object getNode(Object tree) throws WattException
    {
        Results r = evaluate(tree);
        // toResult turns the internal value into the object this model hands to callers.
        return r.values.isEmpty() ? null : r.cx.getModel().toResult(r.values.get(0));
    }

    private static Object[] nodeArray(Results r, ArrayList<Object> values)
    {
        boolean allNodes = true;
        // The model's typed array is used only when every value is a node; one computed value
        // makes it a plain Object[]. An empty list counts as all nodes.
        for (Object v : values) allNodes &= ObjectModel.isNode(v);
        ObjectModel model = r.cx.getModel();
        Object[] out = allNodes ? model.newNodeArray(values.size()) : new Object[values.size()];
        for (int i = 0; i < out.length; i++) out[i] = model.toResult(values.get(i));
        return out;
    }

    public Object[] getNodeArray(Object tree) throws WattException
    {
        Results r = evaluate(tree);
        return r.values.isEmpty() ? null : nodeArray(r, r.values);
    }

    public Object[][] getNodeTable(Object tree) throws WattException
    {
        Results r = evaluate(tree);
        if (r.values.isEmpty()) return null;
        Object[][] out = new Object[r.values.size()][];
        // Unlike getStringTable, a value without children gives an empty row, not a cell with its
        // own value.
        for (int i = 0; i < out.length; i++) out[i] = nodeArray(r, children(r, r.values.get(i)));
        return out;
    }

    private static IData asIData(Results r, Object v) throws WattException
    {
        Object o = r.cx.getModel().toResult(v);
        // A null result passes through; anything else that is not IData, such as a string, fails.
        if (o == null || o instanceof IData) return (IData)o;
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }

    public IData getIData(Object tree) throws WattException
    {
        Results r = evaluate(tree);
        return r.values.isEmpty() ? null : asIData(r, r.values.get(0));
    }

    public IData[] getIDataArray(Object tree) throws WattException
    {
        Results r = evaluate(tree);
        if (r.values.isEmpty()) return null;
        IData[] out = new IData[r.values.size()];
        for (int i = 0; i < out.length; i++) out[i] = asIData(r, r.values.get(i));
        return out;
    }

    private static Values asValues(IData d)
    {
        // Values instances are returned as they are; other IData is wrapped by Values.use.
        return d == null || d instanceof Values ? (Values)d : Values.use(d);
    }

    public Values getValues(Object tree) throws WattException
    {
        // Goes through getIData, so the query is evaluated once and the first value must be IData.
        return asValues(getIData(tree));
    }

    public Values[] getValuesArray(Object tree) throws WattException
    {
        IData[] d = getIDataArray(tree);
        if (d == null) return null;
        Values[] out = new Values[d.length];
        for (int i = 0; i < d.length; i++) out[i] = asValues(d[i]);
        return out;
    }
}
