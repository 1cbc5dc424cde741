/*
 * Implements end(), which marks the last value of a set with a shared Boolean. Without a left
 * operand it compares the reference node's index with its set size. With a left operand it emits
 * false for every value but the last and true for the last, each at that value's position.
 * getBoolean only reports whether a last value exists.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_end</code> represents the function
 * <tt>. | end()</tt>
 * 
 */

class ParsedMethod_end 
extends ParsedMethod
{
    
    /**
     * Shared instances reused for every result, so no new Boolean is created per value.
     */
    static final Boolean trueBoolean = new Boolean(true);
    static final Boolean falseBoolean = new Boolean(false);

    ParsedMethod_end(ParsedExpression leftOperand, List paramList,
                        int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList != null)
            reportInvalidParamCount("end");

    }    
    
    @Override
    int getResultType()
    {
        // boolean result
        return 0;
    }    
    
    @Override
    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        if (leftOperand == null) {

            // Example: in a set of size 4, index 3 yields true and indices 0 to 2 yield false.
            if (refNode.getIndex() == refNode.getSetSize() - 1)
                results.addValue(trueBoolean, refNode.getPosition());
            else
                results.addValue(falseBoolean, refNode.getPosition());
        }
        else {
            ResultSet leftResults = leftOperand.getResults(cx, refNode);
            int leftResultsSize = leftResults.getSize();
            
            int index = 0;
            // The loop stops one short of the size, so index ends on the last element; 3 values
            // give false, false, true.
            for (; index < leftResultsSize - 1; index++) {
                results.addValue(falseBoolean, leftResults.getPosition(index));
            }
            // An empty set adds nothing: the loop bound is -1 and this guard skips the final true.
            if (leftResultsSize != 0)
                results.addValue(trueBoolean, leftResults.getPosition(index));
        }
            
    } 
    
    @Override
    boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
    {
        if (leftOperand == null) {
            if (refNode.getIndex() == refNode.getSetSize() - 1)
                return true;
        }
        else {
            ResultSet leftResults = leftOperand.getResults(cx, refNode);
            // Any non-empty set has a last value, so the size alone decides the result.
            if (leftResults.getSize() != 0)
                return true;
        }
        
        return false;
    }

    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<END/>\n";
    }
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "end()";
    }

}
