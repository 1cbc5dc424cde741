package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

import java.util.ArrayList;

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
    final String query;
    final Values nsDecls;
    ParsedExpression root;
    private final ArrayList<RelationSpec> specs = new ArrayList<RelationSpec>();
    private RelationSpec[] specArray;

    ParsedQuery(String query, Values nsDecls) throws WattExpressionException
    {
        this.query = query;
        this.nsDecls = nsDecls;
        this.specArray = newSpecArray(0);
        XqlTokenBuffer tokens = new XqlTokenBuffer(query);
        if (tokens.getCurrent() == null)
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        root = parseQuery(tokens, TypedValue.NODE);
        if (tokens.getCurrent() != null) throw ParsedAbsoluteDescendantPath.unexpected(tokens.getCurrent());
    }

    int addRelationSpec(RelationSpec spec)
    {
        specs.add(spec);
        specArray = specs.toArray(newSpecArray(specs.size()));
        return specs.size() - 1;
    }

    RelationSpec[] newSpecArray(int size)
    {
        return new RelationSpec[size];
    }

    RelationSpec[] getRelationSpecs()
    {
        return specArray;
    }

    //----------------------------------------------------------------------------------------
    // parsing
    //----------------------------------------------------------------------------------------

    ParsedExpression parseQuery(XqlTokenBuffer tokens, int dotResultType) throws WattExpressionException
    {
        ParsedExpression left = parseIntersect(tokens, dotResultType);
        while (tokens.getCurrent() != null
               && (tokens.getCurrent().getType() == XqlTokenBuffer.BAR || tokens.currentOperator() == XqlTokenBuffer.UNION)) {
            tokens.advance();
            left = new ParsedUnion(false, left, parseIntersect(tokens, dotResultType));
        }
        return left;
    }

    private ParsedExpression parseIntersect(XqlTokenBuffer tokens, int dotResultType) throws WattExpressionException
    {
        ParsedExpression left = parseOr(tokens, dotResultType);
        while (tokens.currentOperator() == XqlTokenBuffer.INTERSECT) {
            tokens.advance();
            left = new ParsedUnion(true, left, parseOr(tokens, dotResultType));
        }
        return left;
    }

    private ParsedExpression parseOr(XqlTokenBuffer tokens, int dotResultType) throws WattExpressionException
    {
        ParsedExpression left = parseAnd(tokens, dotResultType);
        while (tokens.currentOperator() == XqlTokenBuffer.OR) {
            tokens.advance();
            left = new ParsedBoolean(ParsedBoolean.OR, left, parseAnd(tokens, dotResultType));
        }
        return left;
    }

    private ParsedExpression parseAnd(XqlTokenBuffer tokens, int dotResultType) throws WattExpressionException
    {
        ParsedExpression left = parseNot(tokens, dotResultType);
        while (tokens.currentOperator() == XqlTokenBuffer.AND) {
            tokens.advance();
            left = new ParsedBoolean(ParsedBoolean.AND, left, parseNot(tokens, dotResultType));
        }
        return left;
    }

    private ParsedExpression parseNot(XqlTokenBuffer tokens, int dotResultType) throws WattExpressionException
    {
        if (tokens.currentOperator() == XqlTokenBuffer.NOT) {
            tokens.advance();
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

    String toXmlString()
    {
        return root.toXmlString(0);
    }

    String toXqlString()
    {
        return root.toXqlString();
    }
}
