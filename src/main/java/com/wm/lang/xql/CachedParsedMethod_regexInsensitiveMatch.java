/*
 * Implements the regexinsensitivematch query method, which keeps a target only if its whole text
 * matches a case-insensitive regular expression. The constructor demands one quoted-text argument
 * and compiles it once. getValue picks the attribute or node raw text, runs a new Matcher over it
 * and returns that text on a full match, or null.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class CachedParsedMethod_regexInsensitiveMatch extends CachedParsedMethod {
    CachedParsedExpression param;
    Pattern pattern;
    
    CachedParsedMethod_regexInsensitiveMatch(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
        super(leftOperand, dotResultType);
        if (paramList == null || paramList.size() != 1) reportInvalidParamCount("regexinsensitivematch");
        this.param = (CachedParsedExpression)paramList.elementAt(0);
        // A non-literal argument is rejected because the pattern must be known when the expression
        // is parsed.
        if (!(param instanceof CachedParsedText)) {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXINSENSITIVEMATCH_QUOTED_STRING, "");
        }
        String sParameter = ((CachedParsedText)param).getText();
        try {
            // Case folding here covers US-ASCII letters only, and a syntax error is rethrown below
            // with the library's message.
            this.pattern = Pattern.compile(sParameter, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException pse) {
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
        // targetType 6 reads through getAttributeRawText, any other value through getNodeRawText;
        // a null target or null text gives null.
        if (targetType == 6) {
            if (target != null) {
                String val = model.getAttributeRawText(target);
                if (val != null) {
                    Matcher matcher = pattern.matcher(val);
                    // matches() needs the entire text to match: pattern "ab" accepts "AB" but
                    // rejects "xaby", which the find-based regexinsensitive method would accept.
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
    
    /**
     * Nests the argument's XML one indentation level deeper inside this method's element.
     */
    String toXmlString(int t) {
        return tab(t) + "<REGEXINSENSITIVEMATCH>\n"
                    + param.toXmlString(t+1)
                    + tab(t) + "</REGEXINSENSITIVEMATCH>\n";
    }
    
    String toXqlString() {
        return "regexinsensitivematch(" + param.toXqlString() + ")";
    }
}
