/*
 * Implements namespace(). The constructor reports any parameter list, and the result is a string
 * (type 3). getValue returns the ObjectModel's namespace URI for an attribute target (type 6) or
 * for a node target otherwise. The XQL form appends namespace() to the operand's XQL.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_namespace</code> represents the expression 
 * <tt>. | namespace()</tt>
 * 
 */

class ParsedMethod_namespace 
extends ParsedMethod
{

    ParsedMethod_namespace(ParsedExpression leftOperand, List paramList,
                            int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList != null)
            reportInvalidParamCount("namespace");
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
            return model.getAttributeNamespaceUri(target);
        }
        else {
            return model.getNodeNamespaceUri(target);
        }
    }

    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<NAMESPACE/>\n";
    }
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "namespace()";
    }


}
