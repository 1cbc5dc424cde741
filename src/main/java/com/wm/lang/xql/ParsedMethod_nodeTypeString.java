/*
 * Implements nodetypestring(). It rejects parameters and yields a string (type 3). getValue
 * returns the literal "attribute" for attribute targets (type 6) and the ObjectModel's type string
 * for node targets. The XQL form appends nodetypestring() to the operand's XQL.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_nodeTypeString</code> represents the expression 
 * <tt>. | nodetypestring()</tt>
 * 
 */

class ParsedMethod_nodeTypeString 
extends ParsedMethod
{
    
    ParsedMethod_nodeTypeString(ParsedExpression leftOperand, List paramList,
                                    int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList != null)
            reportInvalidParamCount("nodetypestring");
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
            // Fixed text for every attribute, so the model is not consulted.
            return "attribute";
        }
        else {
            return model.getNodeTypeString(target);
        }
    }
    
    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<NODETYPESTRING/>\n";
    } 
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "nodetypestring()";
    }

}
