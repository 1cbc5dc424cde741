/*
 * Implements the case-sensitive regexmatch query method. A single quoted-text argument is compiled
 * once in the constructor, and getValue returns the target's raw text only when the whole text
 * matches that pattern, else null. The XML and XQL renderers print the call with its argument.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class CachedParsedMethod_regexMatch extends CachedParsedMethod {
    CachedParsedExpression param;
    Pattern pattern;
    
    CachedParsedMethod_regexMatch(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
        super(leftOperand, dotResultType);
        if (paramList == null || paramList.size() != 1) reportInvalidParamCount("regexmatch");
        this.param = (CachedParsedExpression)paramList.elementAt(0);
        // The argument must be literal text, since compilation happens now rather than per
        // evaluation.
        if (!(param instanceof CachedParsedText)) {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXMATCH_QUOTED_STRING, "");
        }
        String sParameter = ((CachedParsedText)param).getText();
        try {
            // No flags are set, so letters must match by exact case: pattern "ab" rejects "AB".
            this.pattern = Pattern.compile(sParameter);
        } catch (PatternSyntaxException pse) {
            // A syntax error in the pattern is reported while the expression is being parsed, not
            // while it is evaluated.
            throw( new WattExpressionException(pse.toString()) );
        }
    }
    
    int getResultType() {
        return 3;
    }
    
    boolean isRelative() {
        return true;
    }
    
    Object getValue(CachedObjectModel model, Object target) throws WMDocumentException {
        // targetType 6 selects getAttributeRawText; every other type uses getNodeRawText. A null
        // target or null text returns null.
        if (targetType == 6) {
            if (target != null) {
                String val = model.getAttributeRawText(target);
                if (val != null) {
                    Matcher matcher = pattern.matcher(val);
                    // Whole-text match: pattern "a.c" accepts "abc" but rejects "abcd".
                    if (matcher.matches()) {
                        return val;
                    }
                }
            }
        } else {
            if (target != null) {
                String val = model.getNodeRawText(target);
                if (val != null) {
                    Matcher matcher = pattern.matcher(val);
                    if (matcher.matches()) {
                        return val;
                    }
                }
            }
        }
        return null;
    }
    
    String toXmlString(int t) {
        return tab(t) + "<REGEXMATCH>\n"
                    + param.toXmlString(t+1)
                    + tab(t) + "</REGEXMATCH>\n";
    }
    
    /**
     * Only the call and its argument are rendered, with no left-operand prefix.
     */
    String toXqlString() {
        return "regexmatch(" + param.toXqlString() + ")";
    }
}
