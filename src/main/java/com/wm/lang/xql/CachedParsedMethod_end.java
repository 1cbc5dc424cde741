/*
 * Implements end(), which marks whether each item is the last of its set by producing Boolean
 * values at the matching positions. Without a left operand it tests the reference node against its
 * own set; with one it tests the operand's results.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class CachedParsedMethod_end extends CachedParsedMethod {
	/**
	 * Shared instances reused for every value this method adds.
	 */
	static final Boolean trueBoolean = new Boolean(true);
	static final Boolean falseBoolean = new Boolean(false);

	CachedParsedMethod_end(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		if (paramList != null) {
			reportInvalidParamCount("end");
		}
	}

	int getResultType() {
		return 0;
	}

	void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException, WMDocumentException {
		if (leftOperand == null) {
			// "end" method without leftOperand is
			// true where refNode is the last node in refNode's set
			if (refNode.getIndex() == refNode.getSetSize() - 1) {
				results.addValue(trueBoolean, refNode.getPosition());
			} else {
				results.addValue(falseBoolean, refNode.getPosition());
			}
		} else {
			ResultSet leftResults = leftOperand.getResults(cx, refNode);
			int leftResultsSize = leftResults.getSize();
			int index;
			// Adds false for every position but the last; index finishes at size-1, where the next
			// step adds true, e.g. size 3 gives false, false, true. For an empty set the loop does
			// not run and the guard below skips the true.
			for (index = 0; index < leftResultsSize - 1; index++) {
				results.addValue(falseBoolean, leftResults.getPosition(index));
			}
			if (leftResultsSize != 0) {
				results.addValue(trueBoolean, leftResults.getPosition(index));
			}
		}
	}

	/**
	 * With a left operand this returns true whenever it has any result at all, not only when a
	 * particular one is last.
	 */
	boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		if (leftOperand == null) {
			// "end" method without leftOperand is
			// true where refNode is the last node in refNode's set
			if (refNode.getIndex() == refNode.getSetSize() - 1) {
				return true;
			}
		} else {
			ResultSet leftResults = leftOperand.getResults(cx, refNode);
			if (leftResults.getSize() != 0) {
				return true;
			}
		}
		return false;
	}

	String toXmlString(int t) {
		return tab(t) + "<END/>\n";
	}

	String toXqlString() {
		return getOperandXql() + "end()";
	}
}
