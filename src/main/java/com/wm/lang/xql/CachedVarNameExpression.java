/*
 * Resolves one fixed variable name against a Values tree. The name is set at construction, and
 * getSubstitution may produce a new instance with variable values expanded into it. Each typed
 * getter looks the name up through the private getValue, returns null when the stored value is
 * null, and throws MSG_TYPE_UNAVAILABLE when it holds another type. A tree that is not a Values
 * fails in every getter with MSG_TREE_UNSUPPORTED.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * Expression that resolves a simple variable name against a Values tree.
 * Each getter returns the stored object only if it has the requested type.
 */

public class CachedVarNameExpression extends CachedTreeExpression {
    /**
     * Trimmed name used as the lookup key in the Values tree.
     */
    String expression;
    
    public CachedVarNameExpression(String expression) throws WattException {
        // The emptiness check runs before trimming, so an all-blank string passes and is stored as
        // an empty name.
        if (expression == null || (expression.length() == 0)) {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        }
        this.expression = expression.trim();
    }
    
    public String getExpression() {
        return expression;
    }
    
    private Object getValue(Object tree) throws WattEvaluationException {
        // The getters share this check, so unsupported trees fail the same way whatever type is
        // requested.
        if (!(tree instanceof Values)) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TREE_UNSUPPORTED, "");
        }
        return ((Values)tree).get(expression);
    }
    
    public CachedTreeExpression getSubstitution(Values variables) throws WattException {
        // Returns this when substitution gives null or equal text, so a name without variables is
        // reused. Otherwise a new instance is built, and its constructor trims the result and
        // throws if it is empty.
        String expansion = VariableUtils.substitute(expression, variables);
        if ((expansion == null) || expansion.equals(expression)) {
            return this;
        } else {
            return new CachedVarNameExpression(expansion);
        }
    }
    
    public String getString(Object tree) throws WattException {
        Object value = getValue(tree);
        // For example, a stored String[] read through getString throws, while the same entry read
        // through getStringArray is returned as is.
        if ((value != null) && !(value instanceof String)) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (String)value;
    }
    
    public String[] getStringArray(Object tree) throws WattException {
        Object value = getValue(tree);
        // Only a one-dimensional String array passes; a String[][] stored under the name throws
        // here.
        if ((value != null) && !(value instanceof String[])) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (String[])value;
    }
    
    public String[][] getStringTable(Object tree) throws WattException {
        Object value = getValue(tree);
        if ((value != null) && !(value instanceof String[][])) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (String[][])value;
    }
    
    public Values getValues(Object tree) throws WattException {
        Object value = getValue(tree);
        // A single Values is accepted; a Values[] under the same name throws, and getValuesArray
        // must be used for it.
        if ((value != null) && !(value instanceof Values)) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (Values)value;
    }
    
    public Values[] getValuesArray(Object tree) throws WattException {
        Object value = getValue(tree);
        if ((value != null) && !(value instanceof Values[])) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (Values[])value;
    }
    
    public Values[][] getValuesTable(Object tree) throws WattException {
        Object value = getValue(tree);
        // Same rule for two-dimensional Values tables: an entry of any other type throws, and null
        // passes through.
        if ((value != null) && !(value instanceof Values[][])) {
            throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
        }
        return (Values[][])value;
    }
    
}
