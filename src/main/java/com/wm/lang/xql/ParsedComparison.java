/*
 * Parses and evaluates XQL comparisons such as `. < 10`, with an optional leading any/all
 * multiplicity keyword. createXql reads the optional keyword and parses the lvalue as a path. If a
 * relation operator follows, it parses a literal or path rvalue, registers a RelationSpec in the
 * shared ParsedQuery and wraps all of it in a ParsedComparison; otherwise it returns the lvalue
 * unchanged. addToResults and getBoolean evaluate the rvalue first, allow at most one rvalue, and
 * test each lvalue through the Relation fetched from the QueryContext by relationIndex. Result
 * sets taken from the context are handed back with putResultSet before each normal return.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * <code>ParsedComparison</code> represents an expression such as
 * <tt>. &lt; 10</tt>
 *
 */

class ParsedComparison
extends ParsedExpression
{
    
    static final String MSG_MISSING_RVALUE = "Comparison requires an rvalue";
    static final String MSG_TOO_MANY_RVALUES =  "Comparison righthand operand " +
        "evaluates to more than one value";
    
    /**
     * Query that owns the RelationSpec table indexed by relationIndex; toXmlOrXql reads the spec
     * back from it to name the relation and typecast.
     */
    ParsedQuery parsedQuery;
    
    /**
    * True if 'all' multiplicity keyword was given, false if unspecified or 
    * the multiplicity was 'any.'
    */
    boolean matchAll;
    
    /**
    * Parsed expression to the left side of the relation operator.
    */
    ParsedExpression leftOperand;

    /**
     * The index of the <code>RelationSpec</code> which describes the relation
     * in parsedQuery.
     */
    int relationIndex;

    /**
    * Parsed expression to the right side of the relation operator.
    */
    ParsedExpression rightOperand;


    /**
     * Returns the bare lvalue when no relation operator follows, so plain input like /x/y comes
     * back as an ordinary path expression and not as a comparison.
     */
    static ParsedExpression createXql(TokenBuffer tokens, ParsedQuery parsedQuery,
                                        int dotResultType, Values namespaceHash)
    throws WattExpressionException
    {
        // Records whether a keyword was consumed, so that a keyword not followed by an operator
        // can be rejected after the lvalue is parsed.
        boolean multiplicityFound = false;
        boolean matchAll = false;
        ParsedExpression parse;
        int comparisonType;
        ParsedExpression rightOperand;
        ExpressionToken token;

        token = tokens.getCurrent();
        if (token != null)
        {
            // 'any' multiplicity keyword
            if (token.getType() == 101) {

                multiplicityFound = true;
                tokens.advance();
            }
            // 'all' multiplicity keyword
            else if (token.getType() == 100) {

                multiplicityFound = true;
                matchAll = true;
                tokens.advance();
            }
        }

        // The lvalue always goes through the path parser, whatever multiplicity keyword came
        // before it.
        parse = ParsedAbsoluteDescendantPath.createXql(tokens, parsedQuery,
                                                dotResultType, namespaceHash);

        // -1 means no relation operator was found; any other value is a relation type in 0..11.
        comparisonType = -1;

        /* "parse" now contains the lvalue
        */
        token = tokens.getCurrent();
        // A type 104 token carries its operator as text, so the text is mapped to an operator
        // code, and codes 400..411 become relation types 0..11; for example 403 gives 3, and text
        // that maps outside that range leaves comparisonType at -1.
        if (token != null && token.getType() == 104)
        {
            /* Since the caller does not expect to have to deal with unmatched
             * multiplicity keywords (since they just got a <code>ParsedExpression</code>
             * back that should be fully self-contained) we have to throw an
             * exception rather than pushing them back on the token stack.
             *
             * Example cases:
             *
             *   $any$ /x/y
             *   $all$ $any$ /b
             *   $all$ /n
             */
            comparisonType = XqlTokenBuffer.stringToOperatorToken(token.getString());
            // relation operator tokens are numbered 400..411
            if (comparisonType >= 400 && comparisonType <= 411)
                comparisonType -= 400;
            else
                comparisonType = -1;
        }
        else if (token != null && token.getType() >= 400 && token.getType() <= 411)
        {
            // Operator tokens already typed 400..411 are reduced the same way, e.g. 411 becomes
            // relation type 11.
            comparisonType = token.getType() - 400;
        }

        if (comparisonType != -1) {
            
            // With the operator matched, the following token decides how the rvalue is parsed;
            // running out of tokens here means the rvalue is missing.
            token = tokens.next();
            if (token == null) {
                throw new WattExpressionException(
                    XqlExceptionBundle.class, XqlExceptionBundle.MSG_MISSING_RVALUE, "");
            }

            // Token types 201, 202 and 203 go to the float, integer and text literal parsers; any
            // other token starts a path rvalue.
            switch (token.getType()) {
            case 201:
                rightOperand = ParsedFloat.createXql(tokens, parsedQuery);
                break;
            case 202:
                rightOperand = ParsedInteger.createXql(tokens, parsedQuery);
                break;
            case 203:
                rightOperand = ParsedText.createXql(tokens, parsedQuery);
                break;
            default:
                rightOperand = ParsedAbsoluteDescendantPath.createXql(tokens, parsedQuery,
                                                                dotResultType, namespaceHash);
            }

            // The spec combines the lvalue result type, the relation type and the rvalue result
            // type; only its index is kept, so each evaluation fetches its own Relation for that
            // index from the QueryContext.
            RelationSpec relationSpec = new RelationSpec(parse.getResultType(),
                                                            comparisonType,
                                                            rightOperand.getResultType());
            int relationIndex = parsedQuery.addRelationSpec(relationSpec);
            parse = new ParsedComparison(parsedQuery, matchAll, parse, relationIndex, rightOperand);
        }
        else if (multiplicityFound)
        {
            // A keyword with nothing to compare, as in `$all$ /n`, is rejected here because the
            // keyword has already been consumed and cannot be returned to the token stream.
            throw new WattExpressionException(
                XqlExceptionBundle.class, XqlExceptionBundle.MISSING_COMPARE_OPERATOR, "");
        }

        return parse;
    }


    ParsedComparison(ParsedQuery parsedQuery, boolean matchAll,
                        ParsedExpression leftOperand,
                        int relationIndex,
                        ParsedExpression rightOperand)
    {
        this.parsedQuery = parsedQuery;
        this.matchAll = matchAll;
        this.leftOperand  = leftOperand;
        this.relationIndex = relationIndex;
        this.rightOperand = rightOperand;
    }

    /**
     * A comparison filters lvalues rather than computing new values, so it reports the lvalue's
     * result type.
     */
    @Override
    int getResultType()
    {
        return leftOperand.getResultType();
    }


    /**
     * Only the lvalue decides relativity; a relative rvalue does not make the comparison relative.
     */
    @Override
    boolean isRelative()
    {
        return leftOperand.isRelative();
    }


    /**
     * Adds the lvalues that satisfy the relation; an empty rvalue set adds nothing and more than
     * one rvalue throws. Example for `. < 10` with lvalues 3, 7, 12: any mode adds 3 and 7, while
     * all mode adds nothing because 12 fails; with lvalues 3 and 7 only, all mode adds both.
     */
    @Override
    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
    {
        ResultSet rightResults;

        rightResults = rightOperand.getResults(cx, refNode);
        if (rightResults.getSize() > 1) {
            throw new WattEvaluationException(
                XqlExceptionBundle.class, XqlExceptionBundle.MSG_TOO_MANY_RVALUES, "");
        }
        if (rightResults.getSize() == 1) {

            ResultSet leftResults = leftOperand.getResults(cx, refNode);
            int numValues = leftResults.getSize();
            Relation relation = cx.getRelation(relationIndex);
            // The rvalue is set once for the whole loop, and only the lvalue changes per element.
            relation.setRValue(rightResults);

            Object lvalue;
            int valIndex = 0;

            // All mode makes two passes: the first stops at the first failing value, and the
            // second adds every value only if none failed. An empty lvalue set leaves allMatch
            // true but adds nothing.
            if (matchAll) {
                boolean allMatch = true;

                while (allMatch && valIndex < numValues) {
                    lvalue = leftResults.getValue(valIndex++);
                    relation.setLValue(lvalue);
                    if (!relation.holds()) {
                        allMatch = false;
                    }
                }
                if (allMatch) {

                /*  The relation held true for all nodes matching the left hand.
                    So we add all nodes to the result set.
                */
                    valIndex = 0;
                    while (valIndex < numValues) {
                        results.addValue(leftResults, valIndex++);
                    }
                }
            }
            else {
                /* Add lvalues which hold against the rvalue.
                */
                while (valIndex < numValues) {

                    lvalue = leftResults.getValue(valIndex);
                    relation.setLValue(lvalue);
                    if (relation.holds()) {
                        // Each match keeps the position it had in the lvalue set.
                        results.addValue(lvalue, leftResults.getPosition(valIndex));
                    }
                    valIndex++;
                }
            }
            // The lvalue set is returned only in this branch because it is fetched only when
            // exactly one rvalue exists.
            cx.putResultSet(leftResults);
        }
        cx.putResultSet(rightResults);
    }


    /**
     * Same test as addToResults, but it returns a single boolean and stops at the first deciding
     * value. An empty rvalue set gives false; an empty lvalue set gives true in all mode and false
     * in any mode.
     */
    @Override
    boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
    {
        ResultSet rightResults;

        rightResults = rightOperand.getResults(cx, refNode);
        if (rightResults.getSize() > 1) {
            throw new WattEvaluationException(
                XqlExceptionBundle.class, XqlExceptionBundle.MSG_TOO_MANY_RVALUES, "");
        }
        if (rightResults.getSize() == 1) {

            ResultSet leftResults = leftOperand.getResults(cx, refNode);
            // valIndex starts at the set size and is post-decremented in the loop test, so indices
            // size-1 down to 0 are visited.
            int valIndex = leftResults.getSize();
            Relation relation = cx.getRelation(relationIndex);
            relation.setRValue(rightResults);

            if (matchAll) {

                while (valIndex-- != 0) {

                    relation.setLValue(leftResults.getValue(valIndex));
                    if (!relation.holds()) {
                        // Both sets are handed back before each early return, as on the
                        // fall-through paths.
                        cx.putResultSet(leftResults);
                        cx.putResultSet(rightResults);
                        return false;
                    }
                }
                cx.putResultSet(leftResults);
                cx.putResultSet(rightResults);
                return true;
            }

            /* Return true if any lvalues hold against the rvalue.
            */
            while (valIndex-- != 0) {

                relation.setLValue(leftResults.getValue(valIndex));
                if (relation.holds()) {
                    cx.putResultSet(leftResults);
                    cx.putResultSet(rightResults);
                    return true;
                }
            }
            cx.putResultSet(leftResults);
        }
        cx.putResultSet(rightResults);
        return false;
    }


    @Override
    String toXmlString(int t)
    {
        return toXmlOrXql(true, t);
    }
    
    @Override
    String toXqlString()
    {
        return toXmlOrXql(false, 0);
    }
    
    /**
     * Relation and typecast names come from the RelationSpec at relationIndex in parsedQuery, so
     * that spec must still be present when this runs.
     */
    String toXmlOrXql(boolean toXml, int t)
    {
        String multiplicity;
        multiplicity = matchAll ? "all" : "any";
        
        RelationSpec[] relationSpecs;
        relationSpecs = parsedQuery.getRelationSpecs();
        
        RelationSpec relationSpec;
        relationSpec = relationSpecs[relationIndex];
        
        String relationType;
        relationType = Relation.getTypeString(relationSpec.sourceRelation.getRelationType());
        
        String typecastType;
        typecastType = TypedValue.getTypeString(relationSpec.sourceRelation.getComparedType());
        
        if (toXml) {
            
            StringBuffer sb = new StringBuffer();
            // The XML element is named after the relation type, carries typecast and multiplicity
            // attributes, and holds lvalue and rvalue children at depth t+1 with the operands at
            // t+2.
            sb.append(tab(t) + "<" + relationType + 
                            " typecast='"    + typecastType +
                            "' multiplicity='" + multiplicity +  "'>\n");
            
            sb.append(tab(t+1) + "<lvalue>\n");
            sb.append(leftOperand.toXmlString(t+2));
            sb.append(tab(t+1) + "</lvalue>\n");
            
            sb.append(tab(t+1) + "<rvalue>\n");
            sb.append(rightOperand.toXmlString(t+2));
            sb.append(tab(t+1) + "</rvalue>\n");
            
            sb.append(tab(t) + "</" + relationType + ">\n");
            return sb.toString();
        }
        else {
            
            // we can provide a valid XQL expression in some cases;
            if ( relationType.equalsIgnoreCase("EQ") )
                relationType = "=";
            else if ( relationType.equalsIgnoreCase("NE") )
                relationType = "!=";
            else
                relationType = " $" + relationType + "$ ";
            
            // the 'all' multiplicity has to go before the lvalue
            // such as: '$all$ /x = /y' or '.vehicle.color $isunlike$ "orange"'
            
            String comparison = leftOperand.toXqlString() + relationType + rightOperand.toXqlString();
            
            // Only all is written, because any is what an expression without a keyword gets; EQ
            // becomes `=`, NE becomes `!=`, and any other type is padded as ` $TYPE$ `.
            if ( multiplicity.equals("all") )
                return "$all$ " + comparison;
            else
                return comparison;
        }
        
    }


}
