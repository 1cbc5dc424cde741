/*
 * Combines the values two expressions yield for the same reference node into one result set. Each
 * operand's set comes from the context pool and goes back to it at the end. Values are matched by
 * a key: nodes by the model's nodeKey, other values by equals, so two objects for one node count
 * once. Intersect keeps the left operand's order, while union merges both sides by document
 * position.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

import java.util.HashSet;

/**
 * The set operators: <tt>a | b</tt> or <tt>a $union$ b</tt> give the nodes of both operands,
 * <tt>a $intersect$ b</tt> the nodes found by both; the result is in document order without
 * duplicates.
 */
class ParsedUnion extends ParsedExpression
{
    final boolean intersect;
    final ParsedExpression left;
    final ParsedExpression right;

    ParsedUnion(boolean intersect, ParsedExpression left, ParsedExpression right)
    {
        this.intersect = intersect;
        this.left = left;
        this.right = right;
    }

    int getResultType()
    {
        // A shared operand type is kept; mixed types, e.g. text on one side and nodes on the
        // other, report NODE.
        return left.getResultType() == right.getResultType() ? left.getResultType() : TypedValue.NODE;
    }

    boolean isRelative()
    {
        return left.isRelative() || right.isRelative();
    }

    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        ObjectModel model = cx.getModel();
        ResultSet l = left.getResults(cx, refNode);
        ResultSet r = right.getResults(cx, refNode);
        // Keys of every right-hand value, so each intersect test is a hash lookup rather than a
        // scan of r.
        HashSet<Object> inRight = new HashSet<Object>();
        for (int j = 0; j < r.getSize(); j++) inRight.add(key(model, r.getValue(j)));
        // Keys already written to results; a value met earlier on either side is skipped.
        HashSet<Object> added = new HashSet<Object>();
        int i = 0, j = 0;
        if (intersect) {
            for (; i < l.getSize(); i++)
                if (inRight.contains(key(model, l.getValue(i))) && added.add(key(model, l.getValue(i))))
                    results.addValue(l, i);
        }
        else {
            // merge two sets that are each in document order
            while (i < l.getSize() || j < r.getSize()) {
                ResultSet from;
                int k;
                // Takes the left value when the right side is used up or its position is not
                // greater; ties go left, so l at 3,5 and r at 3,4 gives l3, r3 (skipped if the
                // same node), r4, l5.
                if (j >= r.getSize() || (i < l.getSize() && l.getPosition(i) <= r.getPosition(j))) { from = l; k = i++; }
                else { from = r; k = j++; }
                if (added.add(key(model, from.getValue(k)))) results.addValue(from, k);
            }
        }
        // Both operand sets are returned only after the last read from them.
        cx.putResultSet(l);
        cx.putResultSet(r);
    }

    private static Object key(ObjectModel model, Object value)
    {
        return ObjectModel.isNode(value) ? model.nodeKey(value) : value;
    }

    String toXmlString(int t)
    {
        String n = intersect ? "INTERSECT" : "UNION";
        return tab(t) + "<" + n + ">\n" + left.toXmlString(t + 1) + right.toXmlString(t + 1) + tab(t) + "</" + n + ">\n";
    }

    String toXqlString()
    {
        return left.toXqlString() + (intersect ? " $intersect$ " : " | ") + right.toXqlString();
    }
}
