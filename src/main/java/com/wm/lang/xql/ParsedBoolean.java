/*
 * Evaluates the boolean nodes that the query parser builds for these operators by asking each
 * operand for its getBoolean answer. An operand that yields values therefore counts as true when
 * any of them is not Boolean.FALSE. As a result-producing expression, it adds that single answer
 * at the reference node's position. It prints itself back as indented XML or as XQL text.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * The logical operators <tt>$and$</tt>, <tt>$or$</tt> and <tt>$not$</tt>. Operands are
 * evaluated as booleans, the right operand only when needed.
 */
class ParsedBoolean extends ParsedExpression
{
    /**
     * The codes are the token buffer's own, so the parser passes the operator token it matched
     * straight to the constructor.
     */
    static final int AND = XqlTokenBuffer.AND;
    static final int OR  = XqlTokenBuffer.OR;
    static final int NOT = XqlTokenBuffer.NOT;

    final int operator;
    final ParsedExpression left;
    /**
     * Null for NOT, which has only a left operand; isRelative, toXmlString and toXqlString test
     * for null or NOT before touching it.
     */
    final ParsedExpression right;

    ParsedBoolean(int operator, ParsedExpression left, ParsedExpression right)
    {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    int getResultType()
    {
        return TypedValue.BOOLEAN;
    }

    boolean isRelative()
    {
        return left.isRelative() || (right != null && right.isRelative());
    }

    boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
    {
        switch (operator) {
        case AND: return left.getBoolean(cx, refNode) && right.getBoolean(cx, refNode);
        case OR:  return left.getBoolean(cx, refNode) || right.getBoolean(cx, refNode);
        // Any code other than AND or OR is taken as NOT, which reads only the left operand.
        default:  return !left.getBoolean(cx, refNode);
        }
    }

    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        results.addValue(Boolean.valueOf(getBoolean(cx, refNode)), refNode.getPosition());
    }

    private String name()
    {
        return operator == AND ? "and" : operator == OR ? "or" : "not";
    }

    String toXmlString(int t)
    {
        // The XML tag is the upper-cased operator name, e.g. AND gives an AND element wrapping
        // both operands.
        String n = name().toUpperCase();
        return tab(t) + "<" + n + ">\n" + left.toXmlString(t + 1)
               + (right == null ? "" : right.toXmlString(t + 1)) + tab(t) + "</" + n + ">\n";
    }

    String toXqlString()
    {
        if (operator == NOT) return "$not$ " + left.toXqlString();
        return left.toXqlString() + " $" + name() + "$ " + right.toXqlString();
    }
}
