package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 *	class ParsedMethod_value extends ParsedMethod
 *	<P>
 *	XQL method:<BR>
 *		value()
 *	<P>
 */
class ParsedMethod_value extends ParsedMethod
{
	ParsedMethod_value(ParsedExpression leftOperand, List paramList, int resultType) throws WattExpressionException
	{
		super(leftOperand, resultType);
		
		// Any parameter list, even an empty one, is rejected because value() takes no arguments.
		if( paramList != null )
			reportInvalidParamCount( "value" );
	}

	// getResultType()
	//	This method return the type of value field in the result(s)
	//	returned from an evaluation of this method.
	int getResultType()
	{
		return 3;
	}

 
	// getValue( targetObject )
	//	This method return the value of the target
	Object getValue( ObjectModel treeModel, Object targetObject) throws WMDocumentException
	{
		// Attribute targets use the attribute accessor, all other target types the node accessor.
		if ( targetType == 6 )
			return treeModel.getAttributeValue(targetObject);
		else
			return treeModel.getNodeValue(targetObject);
	}

	/**
	 * Method toXmlString
	 *
	 * @return String
	 *
	 */
	String toXmlString(int tabs)
	{
		return tab(tabs) + "<VALUE/>\n";
	}

	/**
	 * Method toXqlString
	 *
	 * @return String
	 *
	 */
	String toXqlString()
	{
		return (getOperandXql() + "value()");
	}

}
