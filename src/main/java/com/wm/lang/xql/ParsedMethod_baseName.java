/*
 * Implements basename(). The constructor reports any parameter list, and the result type is string
 * (3). getValue asks the ObjectModel for the attribute name base when the target type is 6 and for
 * the node name base otherwise. The XQL form appends basename() to the operand's XQL.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_baseName</code> represents the expression 
 * <tt>. | basename()</tt>
 * 
 */

class ParsedMethod_baseName 
extends ParsedMethod
{

    ParsedMethod_baseName(ParsedExpression leftOperand, List paramList,
                            int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        // Any non-null list is reported, even an empty one, because basename takes no arguments.
        if (paramList != null)
            reportInvalidParamCount("basename");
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
            return model.getAttributeNameBase(target);
        }
        else {
            return model.getNodeNameBase(target);
        }
    }

    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<BASENAME/>\n";
    }
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "basename()";
    }


}
