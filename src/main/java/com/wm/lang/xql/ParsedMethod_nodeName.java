/*
 * Implements nodename(). The constructor reports any parameter list, and the result is a string
 * (type 3). getValue takes the attribute name from the ObjectModel when the target type is 6 and
 * the node name otherwise. The XQL form appends nodename() to the operand's XQL.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_nodeName</code> represents the expression 
 * <tt>. | nodename()</tt>
 * 
 */

class ParsedMethod_nodeName 
extends ParsedMethod
{
    
    ParsedMethod_nodeName(ParsedExpression leftOperand, List paramList,
                            int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList != null)
            reportInvalidParamCount("nodename");

    }
    
    @Override
    int getResultType()
    {
        // string result
        return 3;
    }

    @Override
    Object getValue(ObjectModel model, Object target)
    {
        // attribute target
        if (targetType == 6) {
            return model.getAttributeName(target);
        }
        else {
            return model.getNodeName(target);
        }
    }
    
    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<NODENAME/>\n";
    } 
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "nodename()";
    }

}
