/*
 * Implements the argument-less text() query method, which hands the target to the model's
 * attribute or node text accessor depending on targetType.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class CachedParsedMethod_text extends CachedParsedMethod {
    CachedParsedMethod_text(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
        super(leftOperand, dotResultType);
        // Any non-null parameter list, empty or not, is reported as a bad count.
        if (paramList != null) reportInvalidParamCount("text");
    }
    
    int getResultType() {
        return 3;
    }
    
    Object getValue(CachedObjectModel model, Object target) throws WMDocumentException {
        // targetType 6 uses getAttributeText, every other type uses getNodeText; unlike the regex
        // methods, target is passed on without a null check.
        if (targetType == 6) {
            return (Object)model.getAttributeText(target);
        }
        return (Object)model.getNodeText(target);
    }
    
    String toXmlString(int t) {
        return tab(t) + "<TEXT/>\n";
    }
    
    String toXqlString() {
        // The left operand's XQL comes first, followed by text().
        return getOperandXql() + "text()";
    }
}
