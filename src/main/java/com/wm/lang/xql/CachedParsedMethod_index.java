/*
 * Implements index(), which yields 0-based Integer indices either for the reference node within
 * its set or for each result of the left operand, each at that item's position.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class CachedParsedMethod_index extends CachedParsedMethod {
	CachedParsedMethod_index(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		if (paramList != null) {
			reportInvalidParamCount("index");
		}
	}

	int getResultType() {
		return 1;
	}

	void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException, WMDocumentException {
		if (leftOperand == null) {
			// Without a left operand, one value: the reference node's index placed at its own
			// position.
			results.addValue(new Integer(refNode.getIndex()), refNode.getPosition());
		} else {
			ResultSet leftResults = leftOperand.getResults(cx, refNode);
			int leftResultsSize = leftResults.getSize();
			// Each left result gets its rank within leftResults, e.g. three results give 0, 1, 2
			// at their respective positions.
			for (int index = 0; index < leftResultsSize; index++) {
				results.addValue(new Integer(index), leftResults.getPosition(index));
			}
		}
	}

	/**
	 * True with no left operand; otherwise true only when the left operand has at least one
	 * result.
	 */
	boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		if (leftOperand == null) {
			return true;
		} else {
			ResultSet leftResults = leftOperand.getResults(cx, refNode);
			if (leftResults.getSize() != 0) {
				return true;
			}
		}
		return false;
	}

	String toXmlString(int t) {
		return tab(t) + "<INDEX/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "index()";
	}
}
