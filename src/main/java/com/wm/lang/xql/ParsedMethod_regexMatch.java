package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * class ParsedMethod_regexMatch extends ParsedMethod
 * <P>
 * XQL method:<BR>
 * regexMatch( '<em>regular_expression</em>' )
 * <P>
 *
 */
class ParsedMethod_regexMatch extends ParsedMethod
{
  ParsedExpression param;
  Pattern pattern;

  ParsedMethod_regexMatch(ParsedExpression leftOperand, List paramList, int resultType) throws WattExpressionException
  {
    super(leftOperand, resultType);

    if( (paramList == null) || (paramList.size() != 1) )
      reportInvalidParamCount( "regexmatch" );

    param = (ParsedExpression)paramList.elementAt(0);

    if( !(param instanceof ParsedText) )
      throw new WattExpressionException(XqlExceptionBundle.class,
                                         XqlExceptionBundle.REGEXMATCH_QUOTED_STRING,
                                         "");

    String sParameter = ((ParsedText)param).getText();
    try {
      // No flags, so matching here is case-sensitive; otherwise this mirrors
      // regexInsensitiveMatch.
      pattern = Pattern.compile(sParameter);
    }
    catch (PatternSyntaxException pse){
      throw new WattExpressionException( pse.toString() );
    }
  }

  // getResultType()
  // This method return the type of value field in the result(s)
  // returned from an evaluation of this method.
  int getResultType()
  {
    return 3;
  }

  // isRelative()
  // Always true for this particular method
  boolean isRelative()
  {
    return true;
  }


  // getValue( targetObject )
  // This method returns the raw text of the target if it matches the pattern entirely
  Object getValue( ObjectModel treeModel, Object targetObject) throws WMDocumentException
  {
    String elementValue = null;

    if( targetType == 6 )
    {
      if ( targetObject != null)
      {
        elementValue = treeModel.getAttributeRawText(targetObject);
        if ( elementValue == null )
          return null;
        Matcher matcher = pattern.matcher(elementValue);
        // Whole-value match: pattern "a.c" accepts "abc" but not "xabc".
        if ( !matcher.matches() )
          return null;
      }
    }
    else
    {
      if ( targetObject != null)
      {
        elementValue = treeModel.getNodeRawText(targetObject);
        if ( elementValue == null )
          return null;
        Matcher matcher = pattern.matcher(elementValue);
        if ( !matcher.matches() )
          return null;
      }
    }

    // Returns the unchanged raw text on success, so the result is usable as a value, not just a
    // truth test.
    return elementValue;
  }

  /**
   * Method toXmlString
   *
   * @return String
   *
   */
  String toXmlString(int tabs)
  {
    return tab(tabs) + "<REGEXMATCH>\n" +
         param.toXmlString(++tabs) +
         tab(--tabs) + "</REGEXMATCH>\n";
  }

  /**
   * Method toXqlString
   *
   * @return String
   *
   */
  String toXqlString()
  {
    return ("regexmatch(" + param.toXqlString() + ")");
  }

}
