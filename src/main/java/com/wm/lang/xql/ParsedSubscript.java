package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;

import java.util.ArrayList;

/**
 * A subscript filter such as <tt>[0]</tt>, <tt>[-1]</tt> or <tt>[0, 2 to 4]</tt>: it keeps the
 * nodes at the given indexes, counted from 0 within the set being filtered; negative indexes
 * count from the end, -1 being the last node.
 */
class ParsedSubscript extends ParsedExpression
{
    /**
     * Each entry is {from, last}, both inclusive; a single index has from == last.
     */
    private final ArrayList<long[]> ranges = new ArrayList<long[]>();

    /**
     * Parses a subscript list at the current token, or returns null, consuming nothing, when the
     * filter is not one.
     */
    static ParsedSubscript createXql(XqlTokenBuffer tokens) throws WattExpressionException
    {
        // Saved so the whole list can be rewound when a later element is not an integer.
        int start = tokens.getPosition();
        if (tokens.getCurrent() == null || tokens.getCurrent().getType() != XqlTokenBuffer.INTEGER) return null;
        int after = tokens.peekType(1);
        boolean to = after == XqlTokenBuffer.NAME && "to".equals(peekString(tokens, 1));
        // Only an integer followed by ], a comma or "to" starts a subscript; a filter like "[3 >
        // 2]" is left to the expression parser.
        if (after != XqlTokenBuffer.RBRACKET && after != XqlTokenBuffer.COMMA && !to) return null;
        ParsedSubscript sub = new ParsedSubscript();
        for (;;) {
            if (tokens.getCurrent() == null || tokens.getCurrent().getType() != XqlTokenBuffer.INTEGER) {
                // Rewinds over every token already read, e.g. in "[0, a]", so the filter can be
                // parsed as an expression instead.
                tokens.setPosition(start);
                return null;
            }
            long from = ParsedInteger.parse(tokens);
            long last = from;
            if (tokens.getCurrent() != null && tokens.getCurrent().getType() == XqlTokenBuffer.NAME
                && "to".equals(tokens.getCurrent().getString())) {
                tokens.advance();
                // After "to" an integer is required; this is an error, not a rewind.
                if (tokens.getCurrent() == null || tokens.getCurrent().getType() != XqlTokenBuffer.INTEGER)
                    throw ParsedAbsoluteDescendantPath.unexpected(tokens.getCurrent());
                last = ParsedInteger.parse(tokens);
            }
            sub.ranges.add(new long[] { from, last });
            // Any token but a comma ends the list; the closing bracket is left to the caller.
            if (tokens.getCurrent() == null || tokens.getCurrent().getType() != XqlTokenBuffer.COMMA) return sub;
            tokens.advance();
        }
    }

    private static String peekString(XqlTokenBuffer tokens, int n)
    {
        int pos = tokens.getPosition();
        // Steps forward n tokens and back to pos, so nothing is consumed.
        for (int i = 0; i < n; i++) tokens.advance();
        String s = tokens.getCurrent() == null ? null : tokens.getCurrent().getString();
        tokens.setPosition(pos);
        return s;
    }

    /**
     * Returns the nodes at the subscripted indexes, in their order.
     */
    ArrayList<Object> select(ArrayList<Object> nodes)
    {
        ArrayList<Object> out = new ArrayList<Object>();
        // Output keeps set order, not list order: "[2, 0]" yields node 0 then node 2, and
        // overlapping ranges add a node once.
        for (int i = 0; i < nodes.size(); i++) if (selects(i, nodes.size())) out.add(nodes.get(i));
        return out;
    }

    /**
     * True when the index is subscripted in a set of n nodes.
     */
    private boolean selects(int index, int n)
    {
        for (long[] r : ranges) {
            // Negative bounds resolve per set: with 5 nodes, -1 is 4 and "-2 to -1" is 3 to 4. A
            // range whose from exceeds last, or outside 0..n-1, selects nothing.
            long from = r[0] < 0 ? n + r[0] : r[0];
            long last = r[1] < 0 ? n + r[1] : r[1];
            if (index >= from && index <= last) return true;
        }
        return false;
    }

    int getResultType()
    {
        return TypedValue.BOOLEAN;
    }

    boolean isRelative()
    {
        return true;
    }

    /**
     * As an expression, a subscript tells whether the reference node's index is selected.
     */
    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    {
        results.addValue(Boolean.valueOf(getBoolean(cx, refNode)), refNode.getPosition());
    }

    boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    {
        // Index and size are the reference node's place in the set being filtered.
        return selects(refNode.getIndex(), refNode.getSetSize());
    }

    String toXmlString(int t)
    {
        return tab(t) + "<SUBSCRIPT>" + toXqlString() + "</SUBSCRIPT>\n";
    }

    String toXqlString()
    {
        StringBuilder sb = new StringBuilder();
        for (long[] r : ranges) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(r[0]);
            // A single index is printed once, without "to".
            if (r[1] != r[0]) sb.append(" to ").append(r[1]);
        }
        return sb.toString();
    }
}
