/*
 * Implements nodetypestring(), which takes no parameters and, per target, returns the node type as
 * a string.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class CachedParsedMethod_nodeTypeString extends CachedParsedMethod {
	CachedParsedMethod_nodeTypeString(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		if (paramList != null) {
			reportInvalidParamCount("nodetypestring");
		}
	}

	int getResultType() {
		return 3;
	}

	Object getValue(CachedObjectModel model, Object target) {  
		// For targetType 6 the literal "attribute" is returned without consulting the model; other
		// targets ask the model for their type string.
		if (targetType == 6) {
			return "attribute";
		} else {
			return model.getNodeTypeString(target);
		}
	}

	String toXmlString(int t) {
		return tab(t) + "<NODETYPESTRING/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "nodetypestring()";
	}	
}
