package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * class ParsedMethod_regexInsensitiveMatch extends ParsedMethod
 * <P>
 * XQL method:<BR>
 *  regexInsensitiveMatch( '<em>regular_expression</em>' )
 * <P>
 *
 */
class ParsedMethod_regexInsensitiveMatch extends ParsedMethod
{
  ParsedExpression  param;
  Pattern pattern;

  ParsedMethod_regexInsensitiveMatch(ParsedExpression leftOperand, List paramList, int resultType) throws WattExpressionException
  {
    super(leftOperand, resultType);

    if( (paramList == null) || (paramList.size() != 1) )
      reportInvalidParamCount( "regexinsensitivematch" );

    param = (ParsedExpression)paramList.elementAt(0);

    if( !(param instanceof ParsedText) )
      throw new WattExpressionException(XqlExceptionBundle.class,
                           XqlExceptionBundle.REGEXINSENSITIVEMATCH_QUOTED_STRING,
                           "");

    String sParameter = ((ParsedText)param).getText();
    try {
      // CASE_INSENSITIVE alone folds only ASCII letters; non-ASCII letters still compare
      // case-sensitively.
      pattern = Pattern.compile(sParameter,Pattern.CASE_INSENSITIVE);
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
         // matches() requires the entire value to match, so pattern "ab" rejects "xABy" although
         // regexInsensitive would accept it.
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

    // Null when the target is null, its raw text is null, or it fails to match; else the raw text
    // itself.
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
    return tab(tabs) + "<REGEXINSENSITIVEMATCH>\n" +
         param.toXmlString(++tabs) +
         tab(--tabs) + "</REGEXINSENSITIVEMATCH>\n";
  }

  /**
   * Method toXqlString
   *
   * @return String
   *
   */
  String toXqlString()
  {
    return ("regexinsensitivematch(" + param.toXqlString() + ")");
  }

}
