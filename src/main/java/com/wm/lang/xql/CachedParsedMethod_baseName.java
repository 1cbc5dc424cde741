/*
 * Implements the basename() method, which takes no parameters and, per target, returns the base
 * part of the name from the object model.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class CachedParsedMethod_baseName extends CachedParsedMethod {
	CachedParsedMethod_baseName(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		// Any non-null paramList, even an empty one, is reported as an invalid parameter count, so
		// only the bare basename() form passes.
		if (paramList != null) {
			reportInvalidParamCount("basename");
		}
	}

	int getResultType() {
		return 3;
	}

	// ObjectModel.TYPE_STRING for result.
	Object getValue(CachedObjectModel model, Object target) {
		// targetType 6 reads the attribute accessor; every other target type reads the node
		// accessor.
		if (targetType == 6) {  
			return model.getAttributeNameBase(target);
		} else {
			return model.getNodeNameBase(target);
		}
		
	}

	String toXmlString(int t) {
		return tab(t) + "<BASENAME/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "basename()";
	}
}
