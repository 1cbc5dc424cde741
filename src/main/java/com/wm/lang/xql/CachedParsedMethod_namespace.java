/*
 * Implements namespace(), which takes no parameters and, per target, returns the namespace URI the
 * object model reports for it.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class CachedParsedMethod_namespace extends CachedParsedMethod {
	CachedParsedMethod_namespace(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		if (paramList != null) {
			reportInvalidParamCount("namespace");
		}
	}

	int getResultType() {
		return 3;
	}

	Object getValue(CachedObjectModel model, Object target) {
		// targetType 6 reads the attribute's namespace URI; other targets read the node's.
		if (targetType == 6) {
			return model.getAttributeNamespaceUri(target);
		} else {
			return model.getNodeNamespaceUri(target);
		}
	}

	String toXmlString(int t) {
		return tab(t) + "<NAMESPACE/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "namespace()";
	}
}
