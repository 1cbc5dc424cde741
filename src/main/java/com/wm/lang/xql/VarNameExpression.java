package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * VarNameExpression extends TreeExpression. This
 * expression type allows access to data of any primitive type because it
 * retrieves the raw data from a Values object rather than physically
 * parsing the structured data for a node name to retrieve.
 * All data is returned from a Values object, and so only single-node
 * based operations are supported.
 *
 *  @see com.wm.lang.xql.TreeExpression
 */
public class VarNameExpression extends TreeExpression
{

  String expression;


  /**
   * public VarNameExpression(String)
   *
   */
  public VarNameExpression(String exp) throws WattException
  {
    // Null and "" are rejected, but a blank string such as "  " passes and is stored trimmed as
    // "".
    if ( (exp == null) || (exp.length() == 0) )
      throw new WattExpressionException(XqlExceptionBundle.class, 
										XqlExceptionBundle.MSG_EMPTY_EXPRESSION,
										"");

    expression = exp.trim();
  }

 /**
  * Method getExpression
  *
  * @return String
  *
  */
  public String getExpression()
  {
    return expression;
  }

  //=========================================================================

  /**
   * Method getValue
   *
   * @return Object
   *
   * @throws WattEvaluationException
   */
  private Object getValue(Object Tree ) throws WattEvaluationException
  {
    // Only Values trees are supported; any other tree object fails rather than returning null.
    if ( !(Tree instanceof Values) )
      throw new WattEvaluationException(XqlExceptionBundle.class, 
										XqlExceptionBundle.MSG_TREE_UNSUPPORTED,
										"");

    // A missing key yields null, which every typed getter passes through as null instead of
    // throwing.
    return ((Values)Tree).get(expression);
  }

  /**
   * Method getSubstitution
   *
   * Create new expression with substituted names.
   *
   * @return TreeExpression
   *
   * @throws WattException
   */
  public TreeExpression getSubstitution( Values values ) throws WattException
  {
    String exp = VariableUtils.substitute( expression, values );
    // A new expression is built only if substitution changed the text; otherwise this instance is
    // returned and shared.
    if ( (exp != null) && (!exp.equals(expression)) )
      return ( new VarNameExpression( exp ) );
    return ( this );
  }

  /**
   * Method getString
   *
   * @return String
   * @throws WattException
   */
  public String getString( Object Tree) throws WattException
  {
    Object value = getValue(Tree);
    if (value != null)
    {
      // The stored value must already have the requested type; no conversion is attempted, so a
      // String[] stored under the key fails here.
      if (!(value instanceof String))
        throw new WattEvaluationException(XqlExceptionBundle.class, 
									      XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
									      "");
    }
    return (String)value;
  }

  /**
   * Same rule as getString: null passes through, any type other than String[] throws.
   */
  public String[] getStringArray( Object Tree) throws WattException
  {
    Object value = getValue(Tree);
    if (value != null)
    {
      if (!(value instanceof String[]))
        throw new WattEvaluationException(XqlExceptionBundle.class, 
									      XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
									      "");
    }
    return (String[])value;
  }

  /**
   * Null passes through; anything other than String[][] throws.
   */
  public String[][] getStringTable( Object Tree) throws WattException
  {
    Object value = getValue(Tree);
    if (value != null)
    {
      if (!(value instanceof String[][]))
        throw new WattEvaluationException(XqlExceptionBundle.class, 
									      XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
									      "");
    }
    return (String[][])value;
  }

  /**
   * Null passes through; anything other than Values throws.
   */
  public Values getValues( Object Tree) throws WattException
  {
    Object value = getValue(Tree);
    if (value != null)
    {
      if (!(value instanceof Values))
        throw new WattEvaluationException(XqlExceptionBundle.class, 
									      XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
									      "");
    }
    return (Values)value;
  }

  /**
   * Null passes through; anything other than Values[] throws.
   */
  public Values[] getValuesArray( Object Tree) throws WattException
  {
    Object value = getValue(Tree);
    if (value != null)
    {
      if (!(value instanceof Values[]))
        throw new WattEvaluationException(XqlExceptionBundle.class, 
										  XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
										  "");
    }
    return (Values[])value;
  }

  /**
   * Null passes through; anything other than Values[][] throws.
   */
  public Values[][] getValuesTable( Object Tree) throws WattException
  {
    Object value = getValue(Tree);
    if (value != null)
    {
      if (!(value instanceof Values[][]))
        throw new WattEvaluationException(XqlExceptionBundle.class, 
										  XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
										  "");
    }
    return (Values[][])value;
  }
}
