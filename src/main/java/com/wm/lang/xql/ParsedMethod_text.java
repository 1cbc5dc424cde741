package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 *	class ParsedMethod_text extends ParsedMethod
 *	<P>
 *	XQL method:<BR>
 *		text()
 *	<P>
 *
 */
class ParsedMethod_text extends ParsedMethod
{
	ParsedMethod_text(ParsedExpression leftOperand, List paramList, int resultType) throws WattExpressionException
	{
		super(leftOperand, resultType);
		
		// Any parameter list, even an empty one, is rejected because text() takes no arguments.
		if( paramList != null )
			reportInvalidParamCount( "text" );
	}

	// getResultType()
	//	This method return the type of value field in the result(s)
	//	returned from an evaluation of this method.
	int getResultType()
	{
		return 3;
	}
 
	// getValue( targetObject )
	//	This method return the text of the target
	Object getValue( ObjectModel treeModel, Object targetObject) throws WMDocumentException
	{
		// Attribute targets are read with the attribute accessor, all other target types with the
		// node accessor.
		if ( targetType == 6 )
			return treeModel.getAttributeText(targetObject);
		else
			return treeModel.getNodeText(targetObject);
	}

	/**
	 * Method toXmlString
	 *
	 * @return String
	 *
	 */
	String toXmlString(int tabs)
	{
		return tab(tabs) + "<TEXT/>\n";
	}

	/**
	 * Method toXqlString
	 *
	 * @return String
	 *
	 */
	String toXqlString()
	{
		return (getOperandXql() + "text()");
	}

}
