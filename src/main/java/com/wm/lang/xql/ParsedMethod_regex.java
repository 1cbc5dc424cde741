/*
 * Implements regex("..."). The constructor requires exactly one parameter, which must be a text
 * literal, and compiles it once into a java.util.regex Pattern; a syntax error is rethrown as a
 * WattExpressionException holding the PatternSyntaxException text. getValue reads the raw text of
 * an attribute or node target and returns it unchanged if the pattern matches anywhere in it, or
 * null otherwise.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * <code>ParsedMethod_regex</code> represents the expression 
 * <tt>regex("...")</tt>
 * 
 */

class ParsedMethod_regex 
extends ParsedMethod
{
    
    ParsedExpression param;
    Pattern pattern;

    ParsedMethod_regex(ParsedExpression leftOperand, List paramList,
                        int dotResultType)
    throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        // A null list and a list of any size other than one are both reported.
        if ( (paramList == null) || (paramList.size() != 1) )
            reportInvalidParamCount("regex");

        param = (ParsedExpression)paramList.elementAt(0);
        // Only a quoted text literal is accepted; a path or a number as the parameter is rejected,
        // because the pattern must be known at parse time.
        if ( !(param instanceof ParsedText) )
        {
            throw new WattExpressionException(XqlExceptionBundle.class,
                XqlExceptionBundle.METHOD_REGEX_QUOTED_STRING, "");
        }

        String parameterText = ((ParsedText)param).getText();
        try
        {
            // Compiled once per parse and reused for every evaluation of this expression.
            this.pattern = Pattern.compile(parameterText);
        }
        catch (PatternSyntaxException pse)
        {
            throw new WattExpressionException( pse.toString() );
        }

    }    
    
    @Override
    int getResultType()
    {
        // string result
        return 3;
    }
    
    @Override
    boolean isRelative()
    {
        // Always reported as relative, whatever the left operand is.
        return true;
    }    
    
    @Override
    Object getValue(ObjectModel model, Object target)
    throws WMDocumentException
    {
        // attribute target
        if (targetType == 6) {
            if (target != null)
            {
                String val = model.getAttributeRawText(target);
                if (val != null)
                {
                    Matcher matcher = this.pattern.matcher(val);
                    // find() searches for the pattern anywhere in the text rather than requiring a
                    // full match, so the pattern "b" accepts "abc".
                    if ( matcher.find() )
                        return val;
                }
            }
        }
        else {
            if (target != null)
            {
                String val = model.getNodeRawText(target);
                if (val != null)
                {
                    Matcher matcher = this.pattern.matcher(val);
                    if ( matcher.find() )
                        return val;
                }
            }
        }
        // Reached for a null target, null raw text, or text with no match.
        return null;
    }

    @Override
    String toXmlString(int t)
    {
        return tab(t) + "<REGEX>\n" + param.toXmlString(t+1) + tab(t) + "</REGEX>\n";
    }

    @Override
    String toXqlString()
    {
        // Unlike the other methods, the operand's XQL is not prefixed; only regex(...) around the
        // parameter's XQL is written.
        return "regex(" + param.toXqlString() + ")";
    }

}
