package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class CachedParsedMethod_regex extends CachedParsedMethod {
	CachedParsedExpression param;
	Pattern pattern;

	CachedParsedMethod_regex(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		super(leftOperand, dotResultType);
		String sParameter;

		// Exactly one parameter is required.
		if (paramList == null || paramList.size() != 1) {
			super.reportInvalidParamCount("regex");
		}

		param = (CachedParsedExpression)(paramList.elementAt(0));
		// The one parameter must be a quoted string literal, since the pattern is compiled once
		// here rather than per evaluation.
		if (!(param instanceof CachedParsedText)) {
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.METHOD_REGEX_QUOTED_STRING, "");
		}

		sParameter = ((CachedParsedText)param).getText();
		try {
			// Compiled at parse time, so a bad pattern fails when the query is built, with the
			// syntax error text as the message.
			pattern = Pattern.compile(sParameter);
		} catch (PatternSyntaxException pse) {
			throw new WattExpressionException(pse.toString());
		}
	}

	int getResultType() {
		return 3;
	}

	boolean isRelative() {
		// regex() is valid directly off the node.
		return true;
	}

	// ObjectModel.TYPE_STRING for result.
	Object getValue(CachedObjectModel model, Object target) throws WMDocumentException {
		String val;
		if (targetType == 6) {
			if (target != null) {
				// find matches anywhere in the text, not the whole text, so an unanchored pattern
				// matches any value containing it.
				val = model.getAttributeRawText(target);
				// Return the value if it's not null and matches the pattern
				if (val != null && pattern.matcher(val).find()) {
					return val;
				}
			} 
		} else {
			if (target != null) {
				val = model.getNodeRawText(target);
				// Return the value if it's not null and matches the pattern
				if (val != null && pattern.matcher(val).find()) {
					return val;
				}
			}
		}
		// Either method didn't match or there was nothing to match
		return null;
	}

	String toXmlString(int t) {
		return tab(t) + "<REGEX>\n" + param.toXmlString(t+1) + tab(t) + "</REGEX>\n";
	}

	String toXqlString() {
		// Unlike the other methods, no operand prefix is written before regex.
		return "regex(" + param.toXqlString() + ")";
	}
}
