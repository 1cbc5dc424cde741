/*
 * Implements rawtext(), which takes no parameters and, per target, returns the raw text the object
 * model reports for it.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class CachedParsedMethod_rawText extends CachedParsedMethod {
	CachedParsedMethod_rawText(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		if (paramList != null) {
			reportInvalidParamCount("rawtext");
		}
	}

	int getResultType() {
		return 3;
	}

	// ObjectModel.TYPE_STRING for result.
	Object getValue(CachedObjectModel model, Object target) throws WMDocumentException {
		// targetType 6 reads attribute raw text, other targets node raw text; either model call
		// may throw WMDocumentException, which propagates to the caller.
		if (targetType == 6) {
			return model.getAttributeRawText(target);
		} else {
			return model.getNodeRawText(target);
		}
	}

	String toXmlString(int t) {
		return tab(t) + "<RAWTEXT/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "rawtext()";
	}
}
