/*
 * Implements nodename(), which takes no parameters and, per target, returns the full name the
 * object model reports for it.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class CachedParsedMethod_nodeName extends CachedParsedMethod {
	CachedParsedMethod_nodeName(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		if (paramList != null) {
			reportInvalidParamCount("nodename");
		}
	}

	int getResultType() {
		return 3;
	}

	Object getValue(CachedObjectModel model, Object target) { 
		// targetType 6 reads the attribute name; other targets read the node name.
		if (targetType == 6) {
			return model.getAttributeName(target);
		} else {
			return model.getNodeName(target);
		}
	}

	String toXmlString(int t) {
		return tab(t) + "<NODENAME/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "nodename()";
	}
}
