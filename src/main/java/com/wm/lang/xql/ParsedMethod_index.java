/*
 * Implements index(), which yields zero-based Integer indices, each at the matching value's
 * position. Without a left operand it adds the reference node's own index. With a left operand it
 * numbers that operand's results in order. getBoolean is true without an operand and otherwise
 * only when the left results are non-empty.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_index</code> represents the function
 * <tt>. | index()</tt>
 * 
 */

class ParsedMethod_index 
extends ParsedMethod
{
    
    ParsedMethod_index(ParsedExpression leftOperand, List paramList,
                        int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList != null)
            reportInvalidParamCount("index");

    }    
    
    @Override
    int getResultType()
    {
        // integer result
        return 1;
    }    
    
    @Override
    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        if (leftOperand == null) {
            // A single value: the index the reference node holds in its own set, at the node's
            // position.
            results.addValue(new Integer(refNode.getIndex()), refNode.getPosition());
        }
        else {
            ResultSet leftResults = leftOperand.getResults(cx, refNode);
            int leftResultsSize = leftResults.getSize();
            
            // The index counts from 0 within this left result set, so 3 values give 0, 1 and 2 at
            // their own positions.
            for (int index = 0; index < leftResultsSize; index++) {
                results.addValue(new Integer(index), leftResults.getPosition(index));
            }
        }            
    } 
    
    @Override
    boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
    {
        // Without a left operand the reference node itself always has an index, so the test is
        // always true.
        if (leftOperand == null)
            return true;
        ResultSet leftResults = leftOperand.getResults(cx, refNode);
        if (leftResults.getSize() != 0)
            return true;
        return false;            
    }

    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<INDEX/>\n";
    }
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "index()";
    }

}
