/*
 * Implements rawtext(). The constructor reports any parameter list, and the result is a string
 * (type 3). getValue returns the ObjectModel's raw text of an attribute target (type 6) or of a
 * node target otherwise. The XQL form appends rawtext() to the operand's XQL.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * <code>ParsedMethod_rawText</code> represents the expression 
 * <tt>. | rawtext()</tt>
 * 
 */

class ParsedMethod_rawText 
extends ParsedMethod
{
    
    ParsedMethod_rawText(ParsedExpression leftOperand, List paramList,
                            int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList != null)
            reportInvalidParamCount("rawtext");

    }
    
    @Override
    int getResultType()
    {
        // string result
        return 3;
    }

    /**
     * Reading raw text from the model may throw WMDocumentException, which is passed straight to
     * the caller.
     */
    @Override
    Object getValue(ObjectModel model, Object target)
    throws WMDocumentException
    {
        // attribute target
        if (targetType == 6) {
            return model.getAttributeRawText(target);
        }
        else {
            return model.getNodeRawText(target);
        }
    }

    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<RAWTEXT/>\n";
    } 
    
    @Override
    String toXqlString()
    {
        return getOperandXql() + "rawtext()";
    }

}
