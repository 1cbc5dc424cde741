/*
 * Turns an optionally prefixed path followed by an optional relational operator and rvalue into a
 * comparison node, or returns the bare path when no operator follows. createXql registers a
 * relation spec with the shared CachedParsedQuery and keeps the returned index. At evaluation the
 * same index fetches a reusable Relation from the query context. That Relation gets the single
 * right-hand value as its rvalue and each left-hand value in turn as its lvalue. The node then
 * either filters the left values into a result set or reduces them to a boolean, and every
 * ResultSet taken from the context is handed back with putResultSet.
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
 * A representation of a (possibly) binary relation where
 * the operands need not be leaf segments.
 */
class CachedParsedComparison extends CachedParsedExpression {
	/**
	 * Owner of the relation spec list; toXmlOrXql reads the spec at relationIndex from it to name
	 * the relation and its typecast.
	 */
	CachedParsedQuery parsedQuery;
	boolean matchAll;   // all lvalue items must be related to
	// rvalue, else any
	CachedParsedExpression leftOperand;
	/**
	 * Index returned by parsedQuery.addRelationSpec; it is used both with cx.getRelation at
	 * evaluation and with getRelationSpecs when rendering, so the two lists must stay aligned.
	 */
	int relationIndex;
	CachedParsedExpression rightOperand;

	static final String MSG_MISSING_RVALUE = "Comparison requires an rvalue";
	static final String MSG_TOO_MANY_RVALUES = "Comparison righthand operand evaluates to more than one value";

	/**
	 * Consumes tokens from the buffer's current position and returns either the left path alone or
	 * a CachedParsedComparison wrapping it; the only errors raised here are a dangling operator or
	 * a prefix with no operator.
	 */
	static CachedParsedExpression createXql(TokenBuffer tokens, CachedParsedQuery parsedQuery, int dotResultType, Values namespaceHash) throws WattExpressionException {
		boolean multiplicityFound = false;
		boolean matchAll = false;
		CachedParsedExpression parse, rightOperand;
		int comparisonType;
		CachedRelationSpec relationSpec;
		int relationIndex;
		ExpressionToken token;

		// Handle optional multiplicity prefix
		token = tokens.getCurrent();
		if (token != null) {
			// Either prefix token is consumed, but only type 100 turns on matchAll, so a type 101
			// prefix evaluates like no prefix except that it then requires an operator.
			if (token.getType() == 101) {
				multiplicityFound = true;
				tokens.advance();
			} else if (token.getType() == 100) {
				multiplicityFound = true;
				tokens.advance();
				matchAll = true;
			}
		}

		// The left operand is parsed unconditionally; if no operator follows it is returned
		// unchanged.
		parse = CachedParsedAbsoluteDescendantPath.createXql(tokens, parsedQuery, dotResultType, namespaceHash);

		// Handle optional rvalue comparison
		token = tokens.getCurrent();
		comparisonType = -1;
		// An operator can arrive as a type 104 token whose string maps into 400..411, or as a
		// token already typed in that range; both are shifted to 0..11, e.g. type 403 becomes
		// comparisonType 3. A 104 token that maps outside the range leaves -1 and is not treated
		// as an operator.
		if (token != null && token.getType() == 104) {
			comparisonType = XqlTokenBuffer.stringToOperatorToken(token.getString());
			if (comparisonType >= 400 && comparisonType <= 411) {
				comparisonType -= 400;
			} else {
				comparisonType = -1;
			}
		} else if (token != null && token.getType() >= 400 && token.getType() <= 411) {
			comparisonType = token.getType() - 400;
		}
		if (comparisonType != -1) {
			// next() moves past the operator and returns the first token of the rvalue; null means
			// the expression ended right after the operator.
			token = tokens.next();
			if (token == null) {
				// missing rvalue
				throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_MISSING_RVALUE, "");
			}
			// Text, integer and float tokens select a literal parser; any other token is parsed as
			// a path with the same dot type and namespaces as the left side.
			switch (token.getType()) {
			case 203:
				rightOperand = CachedParsedText.createXql(tokens, parsedQuery);
				break;
			case 202:
				rightOperand = CachedParsedInteger.createXql(tokens, parsedQuery);
				break;
			case 201:
				rightOperand = CachedParsedFloat.createXql(tokens, parsedQuery);
				break;
			default:
				rightOperand = CachedParsedAbsoluteDescendantPath.createXql(tokens, parsedQuery, dotResultType, namespaceHash);
				break;
			}
			// The spec records the left result type, the operator and the right result type; the
			// index it is stored under becomes this node's relationIndex.
			relationSpec = new CachedRelationSpec(parse.getResultType(), comparisonType, rightOperand.getResultType());
			relationIndex = parsedQuery.addRelationSpec(relationSpec);
			parse = new CachedParsedComparison(parsedQuery, matchAll, parse, relationIndex, rightOperand);
		} else {
			// A multiplicity prefix with no operator after it is rejected instead of being
			// silently dropped.
			if (multiplicityFound)
				throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MISSING_COMPARE_OPERATOR, "");
		}

		return parse;
	}

	CachedParsedComparison(CachedParsedQuery parsedQuery, boolean matchAll, CachedParsedExpression leftOperand, int relationIndex, CachedParsedExpression rightOperand) {
		this.parsedQuery = parsedQuery;
		this.matchAll = matchAll;
		this.leftOperand = leftOperand;
		this.relationIndex = relationIndex;
		this.rightOperand = rightOperand;
	}

	/**
	 * The node yields left-hand values, so its type is the left operand's.
	 */
	int getResultType() {
		return leftOperand.getResultType();
	}

	boolean isRelative() {
		return leftOperand.isRelative();
	}

	/**
	 * Right side must give at most one value: more throws, none adds nothing. In all mode every
	 * left value is added, keeping positions, only if the relation holds for each; e.g. left 3 and
	 * 5 tested against 4 with a greater-than relation fails at 3 and adds none. In any mode each
	 * left value that passes is added with its own position.
	 */
	void addToResults(CachedQueryContext cx,
						ReferenceNode refNode, 
						ResultSet results)
	throws WattEvaluationException, WMDocumentException {
		ResultSet rightResults = rightOperand.getResults(cx, refNode);
		if (rightResults.getSize() > 1) {
			// Invalid
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TOO_MANY_RVALUES, "");
		} else if (rightResults.getSize() == 1) {
			ResultSet leftResults = leftOperand.getResults(cx, refNode);
			int valIndex = 0;
			Object lvalue;
			int numValues = leftResults.getSize();
			Relation relation = cx.getRelation(relationIndex);
			relation.setRValue(rightResults);
			if (matchAll) {
				boolean allMatch = true;
				// Stops at the first failing value; an empty left set leaves allMatch true but the
				// copy loop then adds nothing.
				while (allMatch && valIndex < numValues) {
					relation.setLValue(leftResults.getValue(valIndex++));
					if (!relation.holds())
						allMatch = false;
				}
				if (allMatch) {
					valIndex = 0;
					while (valIndex < numValues) {
						results.addValue(leftResults, valIndex++);
					}
				}
			} else {
				while (valIndex < numValues) {
					lvalue = leftResults.getValue(valIndex);
					relation.setLValue(lvalue);
					if (relation.holds()) {
						results.addValue(lvalue, leftResults.getPosition(valIndex));
					}
					valIndex++;
				}
			}
			// leftResults is only fetched when there is exactly one right value, so only then is
			// it returned to the context; rightResults is returned on every non-throwing path.
			cx.putResultSet(leftResults);
		}
		cx.putResultSet(rightResults);
	}

	/**
	 * Same size rules as addResults, but short-circuits and returns both result sets on each exit.
	 * Empty right gives false; in all mode an empty left gives true, in any mode false.
	 */
	boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		ResultSet rightResults = rightOperand.getResults(cx, refNode);
		if (rightResults.getSize() > 1) {
			// Invalid
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TOO_MANY_RVALUES, "");
		} else if (rightResults.getSize() == 1) {
			ResultSet leftResults = leftOperand.getResults(cx, refNode);
			int valIndex = leftResults.getSize();
			Relation relation = cx.getRelation(relationIndex);
			relation.setRValue(rightResults);
			if (matchAll) {
				// valIndex-- != 0 visits indices from size-1 down to 0.
				while (valIndex-- != 0) {
					relation.setLValue(leftResults.getValue(valIndex));
					if (!relation.holds()) {
						// If any item does not match, result is false
						cx.putResultSet(leftResults);
						cx.putResultSet(rightResults);
						return false;
					}
				}
				// Didn't find a case of non-matching, result is true
				cx.putResultSet(leftResults);
				cx.putResultSet(rightResults);
				return true;
			} else {
				while (valIndex-- != 0) {
					relation.setLValue(leftResults.getValue(valIndex));
					if (relation.holds()) {
						cx.putResultSet(leftResults);
						cx.putResultSet(rightResults);
						return true;
					}
				}
			}
			cx.putResultSet(leftResults);
			cx.putResultSet(rightResults);
			return false;
		}
		cx.putResultSet(rightResults);
		return false;
	}

	String toXmlString(int t) {
		return toXmlOrXql(true, t);
	}

	String toXqlString() {
		return toXmlOrXql(false, 0);
	}

	/**
	 * XML form is an element named after the relation type, with typecast and multiplicity
	 * attributes, wrapping lvalue and rvalue children indented one and two tabs deeper. XQL form
	 * writes EQ as = and NE as !=, wraps any other relation name as " $NAME$ ", and prefixes
	 * "$all$ " only in all mode; any mode is written with no prefix.
	 */
	String toXmlOrXql(boolean toXml, int t) {
		String multiplicity;
		CachedRelationSpec relationSpec;
		CachedRelationSpec[] relationSpecs;
		String relationType;
		String typecastType;
		StringBuffer sb;
		String comparison;

		multiplicity = (matchAll ? "all" : "any");

		relationSpecs = parsedQuery.getRelationSpecs();
		relationSpec = relationSpecs[relationIndex];
		relationType = Relation.getTypeString(relationSpec.sourceRelation.getRelationType());
		typecastType = TypedValue.getTypeString(relationSpec.sourceRelation.getComparedType());

		if (toXml) {
			sb = new StringBuffer();

			sb.append(tab(t) + "<" + relationType + " typecast='" + typecastType + "' multiplicity='" + multiplicity + "'>\n");
			sb.append(tab(t + 1) + "<lvalue>\n");
			sb.append(leftOperand.toXmlString(t + 2));
			sb.append(tab(t + 1) + "</lvalue>\n");
			sb.append(tab(t + 1) + "<rvalue>\n");
			sb.append(rightOperand.toXmlString(t + 2));
			sb.append(tab(t + 1) + "</rvalue>\n");
			sb.append(tab(t) + "</" + relationType + ">\n");

			return sb.toString();

		} else {

			// Xql
			if (relationType.equalsIgnoreCase("EQ")) {
				relationType = "=";
			} else if (relationType.equalsIgnoreCase("NE")) {
				relationType = "!=";
			} else {
				relationType = " $" + relationType + "$ ";
			}
			comparison = leftOperand.toXqlString() + relationType + rightOperand.toXqlString();
			if (multiplicity.equals("all"))
				return "$all$ " + comparison;
			else
				return comparison;
		}
	}
}
