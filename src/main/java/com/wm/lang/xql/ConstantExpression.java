/*
 * Holds a constant in one of two modes: text built by the public constructor, or an arbitrary
 * object built privately during variable substitution. getString serves only text mode, while the
 * array, table and Values getters return the stored object and return null for a text constant.
 * getSubstitution is the only path from text mode to object mode.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
  * XML query expression for a constant text string or a static object.
  */

public class ConstantExpression extends TreeExpression {
    /**
     * Set only in text mode; it stays null in an object constant.
     */
    String expression;
    /**
     * Set only by the private constructor; being non-null marks object mode.
     */
    Object object;
    
    /**
     * Used only by getSubstitution, with a non-null object taken from the variables.
     */
    private ConstantExpression(Object value) throws WattException {
        this.object = value;
    }
    
    public ConstantExpression(String expression) throws WattException {
        // Unlike CachedVarNameExpression, an empty or blank string is accepted and kept untrimmed.
        if (expression == null) {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        }
        this.expression = expression;
    }
    
    public String getExpression() {
        return expression;
    }
    
    public TreeExpression getSubstitution(Values variables) throws WattException {
        // Three outcomes follow: the same reference means nothing changed; null with variables
        // present tries a whole-value lookup; anything else becomes a new text constant, and a
        // null reaching that branch when variables is null makes the public constructor throw.
        String expansion = VariableUtils.substitute(expression, variables);
        // A reference comparison, not equals(), decides the unchanged case.
        if (expansion == expression) {
			// no variables
			return this;
        }
		else if ((expansion == null) && (variables != null)) {
            // try for whole value variable
            expansion = expression.trim();
            int length = expansion.length();
            // Example: " %doc% " trims to "%doc%", length 5, so key "doc" is looked up; "%%" is
            // too short and returns this.
            if ((length >= 3)
            && (expansion.charAt(0) == '%') && (expansion.charAt(length - 1) == '%')) {
                Object obj = variables.get(expansion.substring(1, length - 1));
                // A null variable leaves the text constant unchanged rather than failing.
                if (obj == null) return this;
                ConstantExpression expr = new ConstantExpression(obj);
                return expr;
            }
			else
				return this;
        }
		else 
        return new ConstantExpression(expansion);
    }
    
    public String getString(Object tree) throws WattException {
        // An object constant cannot be read as text, even when the stored object is itself a
        // String.
        if (object != null)
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        return expression;
    }
    
    public String[] getStringArray(Object tree) throws WattException {
        // In text mode object is null, so this getter and the ones after it return null instead of
        // throwing.
        if ((object != null) && !(object instanceof String[])) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (String[])object;
    }
    
    public String[][] getStringTable(Object tree) throws WattException {
        if ((object != null) && !(object instanceof String[][])) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (String[][])object;
    }
    
    public Values getValues(Object tree) throws WattException {
        if ((object != null) && !(object instanceof Values)) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (Values)object;
    }
    
    public Values[] getValuesArray(Object tree) throws WattException {
        if ((object != null) && !(object instanceof Values[])) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (Values[])object;
    }
    
    public Values[][] getValuesTable(Object tree) throws WattException {
        // Same rule for two-dimensional Values tables: another object type throws, while a text
        // constant yields null.
        if ((object != null) && !(object instanceof Values[][])) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (Values[][])object;
    }
    
}
