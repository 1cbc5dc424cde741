/*
 * Implements nodetype(), which yields an integer (type 3 is not used; the type is 1). The
 * constructor reports any parameter list. Node targets get their type integer from the
 * ObjectModel, while attribute targets (type 6) get a fixed constant. The XQL form appends
 * nodetype() to the operand's XQL.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_nodeType</code> represents the expression 
 * <tt>. | nodetype()</tt>
 * 
 */

class ParsedMethod_nodeType 
extends ParsedMethod
{
    
    ParsedMethod_nodeType(ParsedExpression leftOperand, List paramList,
                            int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList != null)
            reportInvalidParamCount("nodetype");

    }
    
    @Override
    int getResultType()
    {
        // integer result
        return 1;
    }

    @Override
    Object getValue(ObjectModel model, Object target)
    {
        // attribute target
        if (targetType == 6) {
            // Attribute targets do not query the model; every attribute yields the same constant.
            return ObjectModel.TYPE_INT_ATTRIBUTE;
        }
        else {
            return model.getNodeTypeInteger(target);
        }
    }
    
    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<NODETYPE/>\n";
    } 
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "nodetype()";
    }

}
