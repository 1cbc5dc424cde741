package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 *	class ParsedMethod_regexInsensitive extends ParsedMethod
 *	<P>
 *	XQL method:<BR>
 *		regexInsensitive( '<em>regular_expression</em>' )
 *	<P>
 *
 */
class ParsedMethod_regexInsensitive extends ParsedMethod
{
	ParsedExpression	param;
	Pattern pattern;

	ParsedMethod_regexInsensitive(ParsedExpression leftOperand, List paramList, int resultType) throws WattExpressionException
	{
		super(leftOperand, resultType);

		if( (paramList == null) || (paramList.size() != 1) )
			reportInvalidParamCount( "regexinsensitive" );

		param = (ParsedExpression)paramList.elementAt(0);

		// Only a quoted literal is accepted, because the pattern must be known when the expression
		// is built.
		if( !(param instanceof ParsedText) )
			throw new WattExpressionException(XqlExceptionBundle.class,
											   XqlExceptionBundle.REGEXINSENSITIVE_QUOTED_STRING, 
											   "");

		String sParameter = ((ParsedText)param).getText();
		try {
			pattern = Pattern.compile(sParameter,Pattern.CASE_INSENSITIVE);
		}
		catch (PatternSyntaxException pse){
			throw new WattExpressionException( pse.toString() );
		}
	}

	// getResultType()
	//	This method return the type of value field in the result(s)
	//	returned from an evaluation of this method.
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
	//	This method returns the raw text of the target if the pattern is found in it
	Object getValue( ObjectModel treeModel, Object targetObject) throws WMDocumentException
	{
		String elementValue = null;

		// Attribute targets and element targets read raw text through different model calls; both
		// branches apply the same partial-match test.
		if( targetType == 6 )
		{
			if ( targetObject != null)
			{
				elementValue = treeModel.getAttributeRawText(targetObject);
				if ( elementValue == null )
					return null;
				Matcher matcher = pattern.matcher(elementValue);
				// find() accepts a match anywhere in the text, unlike the regexMatch variants
				// which require the whole text to match.
				if ( !matcher.find() )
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
				if ( !matcher.find() )
					return null;
			}
		}

		// A null target skips the test and yields null; otherwise the unmodified raw text is
		// returned, not the matched part.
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
		return tab(tabs) + "<REGEXINSENSITIVE>\n" +
			   param.toXmlString(++tabs) +
			   tab(--tabs) + "</REGEXINSENSITIVE>\n";
	}

	/**
	 * Method toXqlString
	 *
	 * @return String
	 *
	 */
	String toXqlString()
	{
		return ("regexinsensitive(" + param.toXqlString() + ")");
	}

}
