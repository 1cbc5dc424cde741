package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 *	class ParsedMethod_source extends ParsedMethod
 *	<P>
 *	XQL method:<BR>
 *		source()
 */
class ParsedMethod_source extends ParsedMethod
{
	ParsedMethod_source(ParsedExpression leftOperand, List paramList, int resultType) throws WattExpressionException
	{
		super(leftOperand, resultType);
		
		// source() takes no arguments; any parameter list, even an empty one, is reported as an
		// invalid count.
		if( paramList != null )
			reportInvalidParamCount( "source" );
	}

	// getResultType()
	//	This method return the type of value field in the result(s)
	//	returned from an evaluation of this method.
	int getResultType()
	{
		return 3;
	}

 
	// getValue( targetObject )
	//	This method returns the value of the node and all its subordinate nodes
	Object getValue( ObjectModel treeModel, Object targetObject) throws WMDocumentException
	{
		
		// Attribute targets always give null here; only node targets produce serialized source.
		if ( targetType == 6 )
		// Attributes has no subordinate nodes
			return null;
		else
			return treeModel.getNodeSource(targetObject);
	}

	/**
	 * Method toXmlString
	 *
	 * @return String
	 *
	 */
	String toXmlString(int tabs)
	{
		return tab(tabs) + "<SOURCE/>\n";
	}

	/**
	 * Method toXqlString
	 *
	 * @return String
	 *
	 */
	String toXqlString()
	{
		// Unlike the regex methods, the rendering keeps the left operand in front of the call.
		return (getOperandXql() + "source()");
	}

}
