/*
 * Implements nodetype(), which takes no parameters and, per target, returns an integer node type.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class CachedParsedMethod_nodeType extends CachedParsedMethod {
	CachedParsedMethod_nodeType(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		if (paramList != null) {
			reportInvalidParamCount("nodetype");
		}
	}

	int getResultType() {
		return 1;
	}

	Object getValue(CachedObjectModel model, Object target) {  
		// For targetType 6 the constant ObjectModel.TYPE_INT_ATTRIBUTE is returned without
		// consulting the model; other targets ask the model.
		if (targetType == 6) {
			return ObjectModel.TYPE_INT_ATTRIBUTE;
		} else {
			return model.getNodeTypeInteger(target);
		}
	}

	String toXmlString(int t) {
		return tab(t) + "<NODETYPE/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "nodetype()";
	}

}
