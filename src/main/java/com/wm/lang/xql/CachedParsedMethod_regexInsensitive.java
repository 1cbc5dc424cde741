/*
 * Implements the case-insensitive regexinsensitive query method. The constructor takes exactly one
 * quoted-text argument and compiles it once. getValue then tests the target's raw text against
 * that pattern and returns the text itself when any part of it matches, or null otherwise.
 * toXmlString and toXqlString render the call back out.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class CachedParsedMethod_regexInsensitive extends CachedParsedMethod {
    CachedParsedExpression param;
    Pattern pattern;
    
    CachedParsedMethod_regexInsensitive(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
        super(leftOperand, dotResultType);
        if (paramList == null || paramList.size() != 1) reportInvalidParamCount("regexinsensitive");
        this.param = (CachedParsedExpression)paramList.elementAt(0);
        // Only a literal text argument is accepted, because the pattern is compiled here, before
        // any document is seen.
        if (!(param instanceof CachedParsedText)) {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXINSENSITIVE_QUOTED_STRING, "");
        }
        String sParameter = ((CachedParsedText)param).getText();
        try {
            // CASE_INSENSITIVE on its own folds only US-ASCII letters; non-ASCII letters compare
            // by exact case.
            this.pattern = Pattern.compile(sParameter, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException pse) {
            // A bad pattern fails at parse time as a WattExpressionException that carries the
            // regex library's message.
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
        // When targetType is 6 the attribute raw text is tested, otherwise the node raw text; a
        // null target or null text yields null.
        if (targetType == 6) {
            if (target != null) {
                String val = model.getAttributeRawText(target);
                if (val != null) {
                    // A fresh Matcher is made per call while the compiled Pattern is reused.
                    // find() accepts any matching substring, so pattern "ab" accepts "XABy" and
                    // returns "XABy" unchanged.
                    Matcher matcher = pattern.matcher(val);
                    if (matcher.find()) {
                        return val;
                    }
                }
            }
        } else {
            if (target != null) {
                String val = model.getNodeRawText(target);
                if (val != null) {
                    Matcher matcher = pattern.matcher(val);
                    if (matcher.find()) {
                        return val;
                    }
                }
            }
        }
        return null;
    }
    
    String toXmlString(int t) {
        return tab(t) + "<REGEXINSENSITIVE>\n"
                    + param.toXmlString(t+1)
                    + tab(t) + "</REGEXINSENSITIVE>\n";
    }
    
    String toXqlString() {
        return "regexinsensitive(" + param.toXqlString() + ")";
    }
}
