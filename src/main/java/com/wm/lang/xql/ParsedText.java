/*
 * Holds a quoted string literal taken from the current token and adds it unchanged to results at
 * the reference node's position. It prints as an escaped TEXT element for the parse tree dump and
 * as quoted XQL text.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;

/**
 * A quoted string literal of a query.
 */
class ParsedText extends ParsedExpression
{
    final String text;

    ParsedText(String text)
    {
        this.text = text;
    }

    /**
     * Takes the current quoted-text token.
     */
    static ParsedText createXql(TokenBuffer tokens, ParsedQuery parsedQuery) throws WattExpressionException
    {
        String text = tokens.getCurrent().getString();
        tokens.advance();
        return new ParsedText(text);
    }

    String getText()
    {
        return text;
    }

    int getResultType()
    {
        return TypedValue.STRING;
    }

    boolean isRelative()
    {
        return false;
    }

    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    {
        results.addValue(text, refNode.getPosition());
    }

    String toXmlString(int t)
    {
        return tab(t) + "<TEXT>" + com.wm.lang.xml.token.EntityTable.getXmlString(text, false) + "</TEXT>\n";
    }

    String toXqlString()
    {
        // Double quotes are used unless the text contains one, then single quotes, e.g. say "hi"
        // prints as 'say "hi"'.
        return text.indexOf('"') < 0 ? "\"" + text + "\"" : "'" + text + "'";
    }
}
