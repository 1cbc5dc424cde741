/*
 * Implements the argument-less source() query method, which returns what the model gives from
 * getNodeSource for the target.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class CachedParsedMethod_source extends CachedParsedMethod {
    CachedParsedMethod_source(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
        super(leftOperand, dotResultType);
        // Only a null list passes; any list, even an empty one, is reported as a bad parameter
        // count.
        if (paramList != null) reportInvalidParamCount("source");
    }
    
    int getResultType() {
        return 3;
    }
    
    Object getValue(CachedObjectModel model, Object target) throws WMDocumentException {
        // When targetType is 6, which other methods route to attribute accessors, null is returned
        // without consulting the model.
        if (targetType == 6) return null;
        return (Object)model.getNodeSource(target);
    }
    
    String toXmlString(int t) {
        return tab(t) + "<SOURCE/>\n";
    }
    
    String toXqlString() {
        return getOperandXql() + "source()";
    }
}
