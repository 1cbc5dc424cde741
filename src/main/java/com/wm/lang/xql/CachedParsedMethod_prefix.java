/*
 * Implements prefix(), which takes no parameters and, per target, returns the name prefix the
 * object model reports for it.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class CachedParsedMethod_prefix extends CachedParsedMethod {
	CachedParsedMethod_prefix(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		if (paramList != null) {
			reportInvalidParamCount("prefix");
		}
	}

	int getResultType() {
		return 3;
	}

	Object getValue(CachedObjectModel model, Object target) { 
		// targetType 6 reads the attribute name prefix; other targets read the node name prefix.
		if (targetType == 6) {
			return model.getAttributeNamePrefix(target);
		} else {
			return model.getNodeNamePrefix(target);
		}
	}

	String toXmlString(int t) {
		return tab(t) + "<PREFIX/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "prefix()";
	}

}
