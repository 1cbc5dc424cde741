/*
 * Overrides the parser hooks of ParsedQuery so that the comparisons, literals and methods it
 * builds are cached expressions. Comparisons come from CachedParsedComparison, literals from
 * CachedParsedText, CachedParsedInteger or CachedParsedFloat, and methods from the
 * CachedParsedMethod_ classes chosen by name. Operands from the base grammar are wrapped with
 * CachedParsedExpression.wrap before a cached method receives them.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

/**
 * A parsed query over the cached DOM: the grammar of {@link ParsedQuery}, built from the cached
 * comparison, literal and method classes.
 */
class CachedParsedQuery extends ParsedQuery
{
    CachedParsedQuery(String query, Values nsDecls) throws WattExpressionException
    {
        super(query, nsDecls);
    }

    /**
     * Supplies the CachedRelationSpec array type; getRelationSpecs below casts the base array to
     * CachedRelationSpec[], and that cast succeeds only when the array's runtime type is this one.
     */
    RelationSpec[] newSpecArray()
    {
        return new CachedRelationSpec[0];
    }

    CachedRelationSpec[] getRelationSpecs()
    {
        return (CachedRelationSpec[])super.getRelationSpecs();
    }

    /**
     * Passes the query's namespace declarations along, so the comparison can resolve prefixes
     * against them.
     */
    ParsedExpression createComparison(TokenBuffer tokens, int dotResultType) throws WattExpressionException
    {
        return CachedParsedComparison.createXql(tokens, this, dotResultType, nsDecls);
    }

    /**
     * The current token type picks the literal: TEXT and INTEGER get their own classes, and any
     * other type is parsed as a float.
     */
    ParsedExpression createLiteral(TokenBuffer tokens) throws WattExpressionException
    {
        switch (tokens.getCurrent().getType()) {
        case XqlTokenBuffer.TEXT: return CachedParsedText.createXql(tokens, this);
        case XqlTokenBuffer.INTEGER: return CachedParsedInteger.createXql(tokens, this);
        default: return CachedParsedFloat.createXql(tokens, this);
        }
    }

    /**
     * The left operand and each parameter are wrapped, with the parameters replaced in place in
     * the caller's list, so each CachedParsedMethod_ class receives cached expressions only.
     */
    ParsedExpression createMethod(String name, ParsedExpression left, List paramList, int dotResultType)
    throws WattExpressionException
    {
        CachedParsedExpression leftOperand = CachedParsedExpression.wrap(left);
        // A null parameter list stands for a call without parameters and is passed on as null.
        if (paramList != null)
            for (int i = 0; i < paramList.size(); i++)
                paramList.setElementAt(CachedParsedExpression.wrap((ParsedExpression)paramList.elementAt(i)), i);
        // Method names are matched without regard to case, so count, Count and COUNT all choose
        // the count method.
        String n = name.toLowerCase();
        if (n.equals("basename")) return new CachedParsedMethod_baseName(leftOperand, paramList, dotResultType);
        if (n.equals("count")) return new CachedParsedMethod_count(leftOperand, paramList, dotResultType);
        if (n.equals("end")) return new CachedParsedMethod_end(leftOperand, paramList, dotResultType);
        if (n.equals("index")) return new CachedParsedMethod_index(leftOperand, paramList, dotResultType);
        if (n.equals("namespace")) return new CachedParsedMethod_namespace(leftOperand, paramList, dotResultType);
        if (n.equals("nodename")) return new CachedParsedMethod_nodeName(leftOperand, paramList, dotResultType);
        if (n.equals("nodetype")) return new CachedParsedMethod_nodeType(leftOperand, paramList, dotResultType);
        if (n.equals("nodetypestring")) return new CachedParsedMethod_nodeTypeString(leftOperand, paramList, dotResultType);
        if (n.equals("prefix")) return new CachedParsedMethod_prefix(leftOperand, paramList, dotResultType);
        if (n.equals("rawtext")) return new CachedParsedMethod_rawText(leftOperand, paramList, dotResultType);
        if (n.equals("regex")) return new CachedParsedMethod_regex(leftOperand, paramList, dotResultType);
        if (n.equals("regexinsensitive")) return new CachedParsedMethod_regexInsensitive(leftOperand, paramList, dotResultType);
        if (n.equals("regexinsensitivematch")) return new CachedParsedMethod_regexInsensitiveMatch(leftOperand, paramList, dotResultType);
        if (n.equals("regexmatch")) return new CachedParsedMethod_regexMatch(leftOperand, paramList, dotResultType);
        if (n.equals("source")) return new CachedParsedMethod_source(leftOperand, paramList, dotResultType);
        if (n.equals("text")) return new CachedParsedMethod_text(leftOperand, paramList, dotResultType);
        if (n.equals("value")) return new CachedParsedMethod_value(leftOperand, paramList, dotResultType);
        // An unknown name is reported with its original spelling as the substitution of
        // UNKNOWN_METHOD.
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNKNOWN_METHOD, "", new Object[] { name });
    }
}
