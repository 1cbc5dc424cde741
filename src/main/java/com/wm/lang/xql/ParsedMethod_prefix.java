/*
 * Implements prefix(). It rejects parameters and yields a string (type 3). getValue returns the
 * ObjectModel's attribute name prefix when the target type is 6 and the node name prefix
 * otherwise. The XQL form appends prefix() to the operand's XQL.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_prefix</code> represents the expression 
 * <tt>. | prefix()</tt>
 * 
 */

class ParsedMethod_prefix 
extends ParsedMethod
{

    ParsedMethod_prefix(ParsedExpression leftOperand, List paramList,
                        int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList != null)
            reportInvalidParamCount("prefix");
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
            return model.getAttributeNamePrefix(target);
        }
        else {
            return model.getNodeNamePrefix(target);
        }
    }

    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<PREFIX/>\n";
    } 
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "prefix()";
    }


}
