/*
 * Implements count(), which takes no parameters and produces one Integer holding the number of
 * results of its left operand.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class CachedParsedMethod_count extends CachedParsedMethod {
	CachedParsedMethod_count(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		if (paramList != null) {
			reportInvalidParamCount("count");
		}
	}

	int getResultType() {
		return 1;
	}

	boolean isRelative() {
		return leftOperand.isRelative();
	}

	void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException, WMDocumentException {
		// Always adds exactly one value at position 0: zero when there is no left operand,
		// otherwise the left result size, e.g. three matching nodes give 3.
		if (leftOperand == null) {
			results.addValue(new Integer(0), 0);
		} else {
			ResultSet leftResults = leftOperand.getResults(cx, refNode);
			int leftResultsSize = leftResults.getSize();
			results.addValue(new Integer(leftResultsSize), 0);
		}
	}

	/**
	 * Returns true for any input without evaluating the left operand.
	 */
	boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		return true;
	}

	String toXmlString(int t) {
		return tab(t) + "<COUNT/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "count()";
	}
}
