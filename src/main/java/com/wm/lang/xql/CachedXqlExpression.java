package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.lang.widl.WattException;
import com.wm.util.Values;

/**
 * An XQL query over DOM trees, evaluated with the cached query classes; results are read as
 * described for {@link XqlExpression}.
 */
class CachedXqlExpression extends CachedTreeExpression
{
    private final XqlExpression xql;

    CachedXqlExpression(String expression, Values nsDecls) throws WattException
    {
        xql = new XqlExpression(expression, nsDecls, true);
    }

    public String getExpression()
    {
        return xql.getExpression();
    }

    public CachedTreeExpression getSubstitution(Values variables) throws WattException
    {
        String s = VariableUtils.substitute(xql.expression, variables);
        return (s != null && !s.equals(xql.expression)) ? new CachedXqlExpression(s, xql.nsDecls) : this;
    }

    public String getString(Object tree) throws WattException
    {
        return xql.getString(tree);
    }

    public String[] getStringArray(Object tree) throws WattException
    {
        return xql.getStringArray(tree);
    }

    public String[][] getStringTable(Object tree) throws WattException
    {
        return xql.getStringTable(tree);
    }

    public Values getValues(Object tree) throws WattException
    {
        return xql.getValues(tree);
    }

    public Values[] getValuesArray(Object tree) throws WattException
    {
        return xql.getValuesArray(tree);
    }

    public Values[][] getValuesTable(Object tree) throws WattException
    {
        return xql.getValuesTable(tree);
    }

    public Object getNode(Object tree) throws WattException
    {
        return xql.getNode(tree);
    }

    public Object[] getNodeArray(Object tree) throws WattException
    {
        return xql.getNodeArray(tree);
    }

    public Object[][] getNodeTable(Object tree) throws WattException
    {
        return xql.getNodeTable(tree);
    }

    public IData getIData(Object tree) throws WattException
    {
        return xql.getIData(tree);
    }

    public IData[] getIDataArray(Object tree) throws WattException
    {
        return xql.getIDataArray(tree);
    }
}
