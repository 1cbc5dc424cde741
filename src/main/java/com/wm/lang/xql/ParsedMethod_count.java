/*
 * Implements count(), which yields one Integer: the number of values the left operand produces, or
 * 0 when there is no left operand. The value is always added at position 0, and getBoolean returns
 * true whatever the count is.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_count</code> represents the expression 
 * <tt>. | count()</tt>
 * 
 */

class ParsedMethod_count 
extends ParsedMethod
{
    
    ParsedMethod_count(ParsedExpression leftOperand, List paramList,
                        int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList != null)
            reportInvalidParamCount("count");

    }    
    
    @Override
    int getResultType()
    {
        // integer result
        return 1;
    }    
    
    @Override
    boolean isRelative()
    {
        // With no left operand the count is the constant 0, so the expression does not depend on
        // the reference node.
        return leftOperand != null && leftOperand.isRelative();
    }    
    
    @Override
    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        if (leftOperand == null) {
            results.addValue(new Integer(0),0);
        }
        else {
            // Only the size of the left results is used; their values and positions are ignored.
            int leftResultsSize = leftOperand.getResults(cx, refNode).getSize();
            results.addValue(new Integer(leftResultsSize), 0);
        }
            
    } 

    @Override
    boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
    {
            // True even when the count would be 0; the left operand is not evaluated here.
            return true;
    }
    
    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<COUNT/>\n";
    }
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "count()";
    }

}
