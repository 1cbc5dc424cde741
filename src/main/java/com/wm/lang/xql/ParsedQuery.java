package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

import java.util.Arrays;

/**
 * A parsed XQL query and the relations of its comparisons.
 * <p>
 * Grammar, loosest binding first:
 * <pre>
 * query      := intersect ( ('|' | $union$) intersect )*
 * intersect  := or ( $intersect$ or )*
 * or         := and ( $or$ and )*
 * and        := not ( $and$ not )*
 * not        := $not$ not | comparison
 * comparison := [$any$ | $all$] path [ relation rvalue ]      (see ParsedComparison)
 * relation   := = | != | &lt; | &lt;= | &gt; | &gt;= | $eq$ | $ieq$ | $ne$ | $ine$ | $lt$ | $ilt$ | ...
 * path       := see ParsedAbsoluteDescendantPath
 * </pre>
 * The query is immutable once parsed and may be evaluated by several threads, each with its
 * own {@link QueryContext}.
 */
class ParsedQuery
{
    /**
     * Namespace declarations handed to every comparison.
     */
    final Values nsDecls;
    ParsedExpression root;
    /**
     * Grows by one per relation spec; the index addRelationSpec returns is the key for
     * QueryContext.getRelation.
     */
    private RelationSpec[] specArray;

    ParsedQuery(String query, Values nsDecls) throws WattExpressionException
    {
        this.nsDecls = nsDecls;
        // Set before parsing, because comparisons register their relations while being parsed.
        this.specArray = newSpecArray();
        XqlTokenBuffer tokens = new XqlTokenBuffer(query);
        // No current token means the query has no tokens at all.
        if (tokens.getCurrent() == null)
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        // The top level is evaluated with nodes as the reference type.
        root = parseQuery(tokens, TypedValue.NODE);
        // Any leftover token is an error, so the whole query text must parse.
        if (tokens.getCurrent() != null) throw ParsedAbsoluteDescendantPath.unexpected(tokens.getCurrent());
    }

    /**
     * Returns the new spec's index: the first spec gets 0, the second 1. Copies the array each
     * time; this happens only while parsing.
     */
    int addRelationSpec(RelationSpec spec)
    {
        int n = specArray.length;
        // Arrays.copyOf keeps the runtime component type of the array from newSpecArray.
        specArray = Arrays.copyOf(specArray, n + 1);
        specArray[n] = spec;
        return n;
    }

    /**
     * Returns the empty array the relation specs are added to; its type is kept as it grows.
     */
    RelationSpec[] newSpecArray()
    {
        return new RelationSpec[0];
    }

    RelationSpec[] getRelationSpecs()
    {
        return specArray;
    }

    //----------------------------------------------------------------------------------------
    // parsing
    //----------------------------------------------------------------------------------------

    /** the binary operators, loosest binding first */
    private static final int[] LEVELS = {
        XqlTokenBuffer.UNION, XqlTokenBuffer.INTERSECT, XqlTokenBuffer.OR, XqlTokenBuffer.AND
    };

    ParsedExpression parseQuery(XqlTokenBuffer tokens, int dotResultType) throws WattExpressionException
    {
        return parseLevel(tokens, 0, dotResultType);
    }

    /**
     * Parses the operands of the binary operator of the level, joined from the left; past the
     * last level, a $not$ or a comparison.
     */
    private ParsedExpression parseLevel(XqlTokenBuffer tokens, int level, int dotResultType) throws WattExpressionException
    {
        // Past AND comes the unary $not$, which binds tighter than every binary operator.
        if (level == LEVELS.length) return parseNot(tokens, dotResultType);
        int op = LEVELS[level];
        // Joined from the left: "a $or$ b $or$ c" parses as (a $or$ b) $or$ c.
        ParsedExpression left = parseLevel(tokens, level + 1, dotResultType);
        while (tokens.currentOperator() == op) {
            tokens.advance();
            ParsedExpression right = parseLevel(tokens, level + 1, dotResultType);
            // UNION and INTERSECT become ParsedUnion, OR and AND ParsedBoolean; "a | b $and$ c"
            // gives union(a, and(b, c)).
            left = op == XqlTokenBuffer.UNION || op == XqlTokenBuffer.INTERSECT
                   ? new ParsedUnion(op == XqlTokenBuffer.INTERSECT, left, right) : new ParsedBoolean(op, left, right);
        }
        return left;
    }

    private ParsedExpression parseNot(XqlTokenBuffer tokens, int dotResultType) throws WattExpressionException
    {
        if (tokens.currentOperator() == XqlTokenBuffer.NOT) {
            tokens.advance();
            // Recursion allows stacked negation: "$not$ $not$ a" is not(not(a)). The right operand
            // is null.
            return new ParsedBoolean(ParsedBoolean.NOT, parseNot(tokens, dotResultType), null);
        }
        return createComparison(tokens, dotResultType);
    }

    //----------------------------------------------------------------------------------------
    // node factories, replaced for cached queries
    //----------------------------------------------------------------------------------------

    ParsedExpression createComparison(TokenBuffer tokens, int dotResultType) throws WattExpressionException
    {
        return ParsedComparison.createXql(tokens, this, dotResultType, nsDecls);
    }

    /**
     * Parses the quoted text, integer or float at the current token.
     */
    ParsedExpression createLiteral(TokenBuffer tokens) throws WattExpressionException
    {
        // Any type other than TEXT or INTEGER is parsed as a float, so call this only at a literal
        // token; anything else fails in Double.valueOf.
        switch (tokens.getCurrent().getType()) {
        case XqlTokenBuffer.TEXT: return ParsedText.createXql(tokens, this);
        case XqlTokenBuffer.INTEGER: return ParsedInteger.createXql(tokens, this);
        default: return ParsedFloat.createXql(tokens, this);
        }
    }

    /**
     * Creates the method of the name; paramList is null when the call has no parameters.
     */
    ParsedExpression createMethod(String name, ParsedExpression leftOperand, List paramList, int dotResultType)
    throws WattExpressionException
    {
        // Names match without regard to case, so "Text" and "TEXT" both create the text method;
        // the error message keeps the name as written.
        String n = name.toLowerCase();
        if (n.equals("basename")) return new ParsedMethod_baseName(leftOperand, paramList, dotResultType);
        if (n.equals("count")) return new ParsedMethod_count(leftOperand, paramList, dotResultType);
        if (n.equals("end")) return new ParsedMethod_end(leftOperand, paramList, dotResultType);
        if (n.equals("index")) return new ParsedMethod_index(leftOperand, paramList, dotResultType);
        if (n.equals("namespace")) return new ParsedMethod_namespace(leftOperand, paramList, dotResultType);
        if (n.equals("nodename")) return new ParsedMethod_nodeName(leftOperand, paramList, dotResultType);
        if (n.equals("nodetype")) return new ParsedMethod_nodeType(leftOperand, paramList, dotResultType);
        if (n.equals("nodetypestring")) return new ParsedMethod_nodeTypeString(leftOperand, paramList, dotResultType);
        if (n.equals("prefix")) return new ParsedMethod_prefix(leftOperand, paramList, dotResultType);
        if (n.equals("rawtext")) return new ParsedMethod_rawText(leftOperand, paramList, dotResultType);
        if (n.equals("regex")) return new ParsedMethod_regex(leftOperand, paramList, dotResultType);
        if (n.equals("regexinsensitive")) return new ParsedMethod_regexInsensitive(leftOperand, paramList, dotResultType);
        if (n.equals("regexinsensitivematch")) return new ParsedMethod_regexInsensitiveMatch(leftOperand, paramList, dotResultType);
        if (n.equals("regexmatch")) return new ParsedMethod_regexMatch(leftOperand, paramList, dotResultType);
        if (n.equals("source")) return new ParsedMethod_source(leftOperand, paramList, dotResultType);
        if (n.equals("text")) return new ParsedMethod_text(leftOperand, paramList, dotResultType);
        if (n.equals("value")) return new ParsedMethod_value(leftOperand, paramList, dotResultType);
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNKNOWN_METHOD, "", new Object[] { name });
    }
}
