/*
 * Parses a query path into a list of steps and evaluates it over the tree model held by the
 * QueryContext. createXql reads an optional leading '/' or '//', then one step at a time through
 * parseStep; the separator after each step sets the next step's axis, and a method call ends the
 * path. Evaluation starts from the reference node, or from the root for absolute paths, and passes
 * the node list through apply once per step. Within a step, each context node's candidates are
 * filtered on their own, duplicates are dropped by nodeKey, and the list is re-sorted by document
 * position where contexts may interleave.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * A path of a query: relative (<tt>a/b</tt>), from the root (<tt>/a/b</tt>) or from any
 * descendant of the root (<tt>//b</tt>), made of steps separated by '/' (children) or '//'
 * (descendants). A step is a name test, <tt>*</tt>, <tt>@name</tt>, <tt>.</tt>, <tt>..</tt> or a
 * parenthesised query, followed by filters in brackets: a query that must hold for the node, or
 * subscripts such as <tt>[0]</tt>, <tt>[-1]</tt>, <tt>[1 to 3, 5]</tt> counted within the nodes
 * each context node yields. A method call ends a path and takes the path before it as its left
 * operand.
 */
class ParsedAbsoluteDescendantPath extends ParsedExpression
{
    /**
     * RELATIVE starts at the reference node; ROOT and ROOT_DESCENDANT start at the node getRoot
     * returns, and ROOT_DESCENDANT gives its first step the DESCENDANT axis.
     */
    static final int RELATIVE        = 0;
    static final int ROOT            = 1;
    static final int ROOT_DESCENDANT = 2;

    // step axes
    static final int CHILD      = 0;
    static final int DESCENDANT = 1;
    static final int ATTRIBUTE  = 2;
    static final int SELF       = 3;
    static final int PARENT     = 4;
    static final int GROUP      = 5;
    static final int DESCENDANT_OR_SELF = 6;

    /**
     * One step of a path.
     */
    static final class Step
    {
        /**
         * parseStep may replace the axis it is given: '@' makes it ATTRIBUTE, '..' PARENT, '('
         * GROUP, and '.' SELF unless it follows '//'.
         */
        int axis;
        /**
         * Null means any name; it is passed unchanged to the model, which then adds every child,
         * descendant or attribute.
         */
        NameTest test;
        /**
         * Set only for the GROUP axis.
         */
        ParsedExpression group;
        /**
         * A TypedValue constant giving the type of "." in this step's filters and in the step
         * after it.
         */
        int resultType;
        /**
         * Applied in order, each to the nodes the previous filter kept.
         */
        ArrayList<ParsedExpression> filters = new ArrayList<ParsedExpression>();

        /**
         * CHILD and DESCENDANT print the same here; the path's toXqlString writes the '/' or '//'
         * in front of the step.
         */
        String toXqlString()
        {
            StringBuilder sb = new StringBuilder();
            switch (axis) {
            case ATTRIBUTE: sb.append('@').append(test == null ? "*" : test.toString()); break;
            case SELF: sb.append('.'); break;
            case PARENT: sb.append(".."); break;
            case GROUP: sb.append('(').append(group.toXqlString()).append(')'); break;
            default: sb.append(test == null ? "*" : test.toString());
            }
            for (ParsedExpression f : filters) sb.append('[').append(f.toXqlString()).append(']');
            return sb.toString();
        }
    }

    int mode;
    /**
     * The type of "." for a relative path before any step has been parsed.
     */
    int dotResultType;
    ArrayList<Step> steps = new ArrayList<Step>();

    ParsedAbsoluteDescendantPath(int mode, int dotResultType)
    {
        this.mode = mode;
        this.dotResultType = dotResultType;
    }

    /**
     * Parses a path, or a literal, at the current token. A path that is a single method call
     * gives the method itself.
     */
    static ParsedExpression createXql(TokenBuffer tokenBuffer, ParsedQuery parsedQuery,
                                      int dotResultType, Values namespaceHash)
    throws WattExpressionException
    {
        // The buffer must be an XqlTokenBuffer, because peekType and expect are used below.
        XqlTokenBuffer tokens = (XqlTokenBuffer)tokenBuffer;
        ExpressionToken token = tokens.getCurrent();
        if (token == null)
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNEXPECTED_END, "");
        // A literal token gives a literal expression, not a path.
        switch (token.getType()) {
        case XqlTokenBuffer.TEXT:
        case XqlTokenBuffer.INTEGER:
        case XqlTokenBuffer.FLOAT:
            return parsedQuery.createLiteral(tokens);
        default:
            break;
        }

        ParsedAbsoluteDescendantPath path;
        int axis = CHILD;
        if (token.getType() == XqlTokenBuffer.SLASH) {
            path = new ParsedAbsoluteDescendantPath(ROOT, dotResultType);
            tokens.advance();
            // A lone "/" gives a ROOT path with no steps, which selects the root itself.
            if (!startsStep(tokens.getCurrent())) return path;
        }
        else if (token.getType() == XqlTokenBuffer.DOUBLE_SLASH) {
            path = new ParsedAbsoluteDescendantPath(ROOT_DESCENDANT, dotResultType);
            tokens.advance();
            axis = DESCENDANT;
        }
        else path = new ParsedAbsoluteDescendantPath(RELATIVE, dotResultType);

        // Each pass parses one step; the token after it chooses the next step's axis, and any
        // other token ends the path without consuming it.
        for (;;) {
            token = tokens.getCurrent();
            if (token == null)
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNEXPECTED_END, "");
            if (token.getType() == XqlTokenBuffer.NAME && tokens.peekType(1) == XqlTokenBuffer.LPAREN) {
                // a method call ends the path
                String name = token.getString();
                // Skips the method name and the '('.
                tokens.advance();
                tokens.advance();
                List params = null;
                // The parameters are comma-separated queries parsed with the path's current "."
                // type; an empty "()" leaves params null.
                if (tokens.getCurrent() != null && tokens.getCurrent().getType() != XqlTokenBuffer.RPAREN) {
                    params = new List();
                    for (;;) {
                        params.addElement(parsedQuery.parseQuery(tokens, path.contextType()));
                        if (tokens.getCurrent() == null || tokens.getCurrent().getType() != XqlTokenBuffer.COMMA) break;
                        tokens.advance();
                    }
                }
                tokens.expect(XqlTokenBuffer.RPAREN);
                // A relative path with no steps means a bare call such as "text()", so the method
                // has no left operand and works on the context. "/text()" still passes the empty
                // ROOT path, which selects the root.
                ParsedExpression left = path.steps.isEmpty() && path.mode == RELATIVE ? null : path;
                if (left != null && axis == DESCENDANT) {
                    // "a//text()": the method applies to a and all its descendants; a leading
                    // "//text()" names no a, so it applies to the descendants of the root only
                    Step all = new Step();
                    // An empty path here can only be a leading "//", so the root is left out;
                    // after "a", DESCENDANT_OR_SELF keeps a itself.
                    all.axis = path.steps.isEmpty() ? DESCENDANT : DESCENDANT_OR_SELF;
                    all.resultType = TypedValue.NODE;
                    path.steps.add(all);
                }
                return parsedQuery.createMethod(name, left, params, path.contextType());
            }
            if (axis == DESCENDANT && token.getType() == XqlTokenBuffer.AT) {
                // "//@a": the attributes of the context and of all its descendants
                Step all = new Step();
                all.axis = DESCENDANT_OR_SELF;
                all.resultType = TypedValue.NODE;
                path.steps.add(all);
                // The attribute step then reads the attributes of every node the extra step
                // yields, e.g. "a//@b" becomes the steps a, descendant-or-self and @b.
                axis = CHILD;
            }
            path.steps.add(parseStep(tokens, parsedQuery, axis, path.contextType(), namespaceHash));
            token = tokens.getCurrent();
            if (token != null && token.getType() == XqlTokenBuffer.SLASH) axis = CHILD;
            else if (token != null && token.getType() == XqlTokenBuffer.DOUBLE_SLASH) axis = DESCENDANT;
            else if (token != null && token.getType() == XqlTokenBuffer.BANG && tokens.peekType(2) == XqlTokenBuffer.LPAREN) axis = CHILD;
            else break;
            // Consumes the separator.
            tokens.advance();
        }
        return path;
    }

    /**
     * True when the token can begin a step.
     */
    static boolean startsStep(ExpressionToken t)
    {
        // Used after a leading '/' to tell "/" alone from "/a".
        if (t == null) return false;
        switch (t.getType()) {
        case XqlTokenBuffer.NAME:
        case XqlTokenBuffer.STAR:
        case XqlTokenBuffer.AT:
        case XqlTokenBuffer.DOT:
        case XqlTokenBuffer.DOT_DOT:
        case XqlTokenBuffer.LPAREN:
            return true;
        default:
            return false;
        }
    }

    /**
     * The type of "." after the steps parsed so far.
     */
    int contextType()
    {
        // An absolute path starts at the root, so before any step its "." is a node whatever
        // dotResultType says.
        if (steps.isEmpty()) return mode == RELATIVE ? dotResultType : TypedValue.NODE;
        return steps.get(steps.size() - 1).resultType;
    }

    private static Step parseStep(XqlTokenBuffer tokens, ParsedQuery parsedQuery, int axis,
                                  int contextType, Values namespaceHash)
    throws WattExpressionException
    {
        Step step = new Step();
        step.axis = axis;
        // Every step yields nodes unless a case below says otherwise.
        step.resultType = TypedValue.NODE;
        ExpressionToken token = tokens.getCurrent();
        switch (token.getType()) {
        case XqlTokenBuffer.NAME:
            step.test = new NameTest(token.getString(), namespaceHash);
            tokens.advance();
            break;
        case XqlTokenBuffer.STAR:
            // "*" leaves test null, so every name passes.
            tokens.advance();
            break;
        case XqlTokenBuffer.AT:
            tokens.advance();
            token = tokens.getCurrent();
            if (token != null && token.getType() == XqlTokenBuffer.NAME)
                step.test = new NameTest(token.getString(), namespaceHash);
            else if (token == null || token.getType() != XqlTokenBuffer.STAR)
                throw unexpected(token);
            // Consumes the name or the '*'; any other token after '@' has already thrown.
            tokens.advance();
            step.axis = ATTRIBUTE;
            step.resultType = TypedValue.ATTRIBUTE;
            break;
        case XqlTokenBuffer.DOT:
            tokens.advance();
            // "a//." becomes a DESCENDANT step with no test, i.e. every descendant of a; a plain
            // "." keeps the context and its type.
            step.axis = axis == DESCENDANT ? DESCENDANT : SELF;
            step.resultType = axis == DESCENDANT ? TypedValue.NODE : contextType;
            break;
        case XqlTokenBuffer.DOT_DOT:
            tokens.advance();
            step.axis = PARENT;
            break;
        case XqlTokenBuffer.LPAREN:
            tokens.advance();
            // The group is parsed with the enclosing "." type, and its result type becomes this
            // step's.
            step.group = parsedQuery.parseQuery(tokens, contextType);
            tokens.expect(XqlTokenBuffer.RPAREN);
            step.axis = GROUP;
            step.resultType = step.group.getResultType();
            break;
        default:
            throw unexpected(token);
        }
        while (tokens.getCurrent() != null && tokens.getCurrent().getType() == XqlTokenBuffer.LBRACKET) {
            tokens.advance();
            // A subscript is tried first; when createXql returns null, the bracket holds a query
            // that is tested per node with this step's result type as ".".
            ParsedExpression filter = ParsedSubscript.createXql(tokens);
            if (filter == null) filter = parsedQuery.parseQuery(tokens, step.resultType);
            tokens.expect(XqlTokenBuffer.RBRACKET);
            step.filters.add(filter);
        }
        return step;
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw unexpected(...)". A
     * null token reports an unexpected end.
     */
    static WattExpressionException unexpected(ExpressionToken token)
    {
        if (token == null)
            return new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNEXPECTED_END, "");
        return new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNEXPECTED_TOKEN, "", new Object[] { token.getString() });
    }

    int getResultType()
    {
        // With no steps this gives NODE even for a relative path, unlike contextType.
        return steps.isEmpty() ? TypedValue.NODE : steps.get(steps.size() - 1).resultType;
    }

    boolean isRelative()
    {
        return mode == RELATIVE;
    }

    /**
     * Adds the nodes the path selects, in document order.
     */
    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        ObjectModel model = cx.getModel();
        ArrayList<Object> current = new ArrayList<Object>();
        current.add(mode == RELATIVE ? refNode.getNode() : model.getRoot(cx, refNode.getNode()));
        for (Step step : steps) current = apply(cx, step, current);
        // Plain values (strings, numbers, booleans) are given position -1.
        for (Object node : current) results.addValue(node, position(cx, node));
    }

    private static int position(QueryContext cx, Object node)
    {
        return ObjectModel.isNode(node) ? cx.getModel().getPosition(cx, node) : -1;
    }

    /**
     * Applies a step to each context node; the nodes each context yields are filtered on their
     * own, then all are merged in document order without duplicates.
     */
    private ArrayList<Object> apply(QueryContext cx, Step step, ArrayList<Object> contexts)
    throws WattEvaluationException, WMDocumentException
    {
        ObjectModel model = cx.getModel();
        ArrayList<Object> out = new ArrayList<Object>();
        // Shared by all contexts of this step, so a node reached from two contexts is kept once,
        // where it first appears. Plain values are never deduplicated.
        HashSet<Object> seen = new HashSet<Object>();
        boolean sort = false;
        for (int c = 0; c < contexts.size(); c++) {
            Object ctx = contexts.get(c);
            ArrayList<Object> cand = new ArrayList<Object>();
            // A plain value has no children or attributes, so it yields nothing and drops out of
            // the result.
            if (!ObjectModel.isNode(ctx)) continue;
            switch (step.axis) {
            case CHILD:
                model.addChildren(cx, ctx, step.test, cand);
                break;
            case DESCENDANT_OR_SELF:
                // The context goes in before its descendants, so cand stays in document order.
                cand.add(ctx);
                // fall through
            case DESCENDANT:
                model.addDescendants(cx, ctx, step.test, cand);
                // Sorting is requested for descendant, parent and group steps only when there are
                // several contexts; child, attribute and self steps keep the order in which
                // contexts were processed.
                sort = contexts.size() > 1;
                break;
            case ATTRIBUTE:
                model.addAttributes(cx, ctx, step.test, cand);
                break;
            case SELF:
                cand.add(ctx);
                break;
            case PARENT: {
                Object p = model.getParent(cx, ctx);
                if (p != null) cand.add(p);
                sort = contexts.size() > 1;
                break;
            }
            default: {
                // The group sees the context as its reference node, with index c, the context
                // count and its position. The result set is handed back to cx only after its
                // values are copied into cand.
                ResultSet rs = step.group.getResults(cx, new ReferenceNode(ctx, c, contexts.size(), model.getPosition(cx, ctx)));
                for (int i = 0; i < rs.getSize(); i++) cand.add(rs.getValue(i));
                cx.putResultSet(rs);
                sort = contexts.size() > 1;
            }
            }
            // Filters run per context, so with contexts a1 and a2 that each have b children,
            // "b[0]" keeps the first b of each.
            for (ParsedExpression filter : step.filters) cand = filter(cx, filter, cand);
            for (Object n : cand)
                if (!ObjectModel.isNode(n) || seen.add(model.nodeKey(n))) out.add(n);
        }
        if (sort) sortByPosition(cx, out);
        return out;
    }

    private static void sortByPosition(final QueryContext cx, ArrayList<Object> nodes)
    {
        // Positions are computed once per node into a map. Collections.sort is stable, so nodes
        // with equal positions, such as plain values at -1, keep their relative order.
        final java.util.HashMap<Object, Integer> pos = new java.util.HashMap<Object, Integer>();
        for (Object n : nodes) pos.put(n, Integer.valueOf(position(cx, n)));
        Collections.sort(nodes, (a, b) -> Integer.compare(pos.get(a).intValue(), pos.get(b).intValue()));
    }

    private static ArrayList<Object> filter(QueryContext cx, ParsedExpression filter, ArrayList<Object> cand)
    throws WattEvaluationException, WMDocumentException
    {
        // A subscript selects from the whole candidate list at once. Any other filter is tested on
        // each node, with its index i among the n candidates.
        if (filter instanceof ParsedSubscript) return ((ParsedSubscript)filter).select(cand);
        ArrayList<Object> kept = new ArrayList<Object>();
        int n = cand.size();
        for (int i = 0; i < n; i++) {
            Object node = cand.get(i);
            if (filter.getBoolean(cx, new ReferenceNode(node, i, n, position(cx, node)))) kept.add(node);
        }
        return kept;
    }

    String toXmlString(int t)
    {
        StringBuilder sb = new StringBuilder();
        // The debug form writes the axis as its number and a missing test as "*".
        sb.append(tab(t)).append("<PATH mode='").append(mode == ROOT ? "root" : mode == ROOT_DESCENDANT ? "descendant" : "relative")
          .append("'>\n");
        for (Step s : steps) {
            sb.append(tab(t + 1)).append("<STEP axis='").append(s.axis).append("' test='")
              .append(s.test == null ? "*" : s.test.toString()).append("'");
            if (s.filters.isEmpty() && s.group == null) {
                sb.append("/>\n");
                continue;
            }
            sb.append(">\n");
            if (s.group != null) sb.append(s.group.toXmlString(t + 2));
            for (ParsedExpression f : s.filters) sb.append(f.toXmlString(t + 2));
            sb.append(tab(t + 1)).append("</STEP>\n");
        }
        return sb.append(tab(t)).append("</PATH>\n").toString();
    }

    String toXqlString()
    {
        StringBuilder sb = new StringBuilder();
        if (mode == ROOT) sb.append('/');
        else if (mode == ROOT_DESCENDANT) sb.append("//");
        for (int i = 0; i < steps.size(); i++) {
            Step s = steps.get(i);
            if (s.axis == DESCENDANT_OR_SELF) {
                // At index 0 of an absolute path, the mode prefix has already written "//", so
                // "//@a" is printed once. The step that follows gets no separator of its own.
                sb.append(i > 0 || mode == RELATIVE ? "//" : "");
                continue;
            }
            // The first step gets no separator because the mode prefix covers it; e.g. "/a//b"
            // prints "/", "a", "//", "b".
            if (i > 0 && steps.get(i - 1).axis != DESCENDANT_OR_SELF) sb.append(s.axis == DESCENDANT ? "//" : "/");
            sb.append(s.toXqlString());
        }
        return sb.toString();
    }
}
