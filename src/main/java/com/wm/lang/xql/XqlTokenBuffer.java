/*
 * Splits XQL query text into a list of typed tokens once, in the constructor, and then serves them
 * to a parser through a movable cursor. tokenize scans left to right, skips whitespace and at each
 * character chooses quoted text, a $word$ operator, punctuation, a relation symbol, a number or a
 * name; any other character fails. getCurrent, advance, next, peekType and expect read the list
 * without changing it, and setPosition lets a parser return to a saved index.
 * stringToOperatorToken and currentOperator fold the symbol and word spellings of an operator into
 * one code.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
 * XqlTokenBuffer splits an XQL query into tokens.
 * <p>
 * Token types: 100 $all$, 101 $any$, 104 any other $word$ operator (its text is the word),
 * 110..122 the punctuation / // . .. @ * [ ] ( ) , | !, 200 names (prefix:local, * and p:*
 * included), 201 floats, 202 integers, 203 quoted text, and 400..411 the relation operators
 * = != &lt; &lt;= &gt; &gt;= in the order of {@link #RELATION_NAMES}.
 */
class XqlTokenBuffer extends TokenBuffer
{
    /**
     * Codes below 200 are punctuation and $all$/$any$, 200..203 operands and 400..411 relations;
     * no token carries 420..424, which come only from stringToOperatorToken and currentOperator,
     * since a $word$ is stored as WORD_OPERATOR.
     */
    static final int ALL           = 100;
    static final int ANY           = 101;
    static final int WORD_OPERATOR = 104;
    static final int SLASH         = 110;
    static final int DOUBLE_SLASH  = 111;
    static final int DOT           = 112;
    static final int DOT_DOT       = 113;
    static final int AT            = 114;
    static final int STAR          = 115;
    static final int LBRACKET      = 116;
    static final int RBRACKET      = 117;
    static final int LPAREN        = 118;
    static final int RPAREN        = 119;
    static final int COMMA         = 120;
    static final int BAR           = 121;
    static final int BANG          = 122;
    static final int NAME          = 200;
    static final int FLOAT         = 201;
    /**
     * An integer is a run of digits with an optional leading '-'; one '.' in the run makes it
     * FLOAT.
     */
    static final int INTEGER       = 202;
    static final int TEXT          = 203;

    /** relation operators, token 400 + index */
    static final String[] RELATION_NAMES = {
        "eq", "ieq", "ne", "ine", "lt", "ilt", "le", "ile", "gt", "igt", "ge", "ige"
    };

    /** logical and set operators given as $word$ */
    static final int AND       = 420;
    static final int OR        = 421;
    static final int NOT       = 422;
    static final int UNION     = 423;
    static final int INTERSECT = 424;

    /**
     * Filled completely by the constructor and not changed afterwards; the cursor only indexes
     * into it.
     */
    private final java.util.ArrayList<ExpressionToken> tokens = new java.util.ArrayList<ExpressionToken>();
    /**
     * Index of the current token; it equals the list size past the last token, where getCurrent
     * gives null.
     */
    private int position;

    XqlTokenBuffer(String query) throws WattExpressionException
    {
        tokenize(query);
    }

    private void add(ExpressionToken token)
    {
        tokens.add(token);
    }

    /**
     * Returns the current token, or null past the last one.
     */
    public ExpressionToken getCurrent()
    {
        return position < tokens.size() ? tokens.get(position) : null;
    }

    /**
     * Moves to the next token.
     */
    public void advance()
    {
        // Stops at the size, so advancing past the end any number of times keeps getCurrent null.
        if (position < tokens.size()) position++;
    }

    /**
     * Moves to the next token and returns it, or null past the last one.
     */
    public ExpressionToken next()
    {
        advance();
        return getCurrent();
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int index)
    {
        // No bounds check; an index at or beyond the size reads as past the end.
        position = index;
    }

    /**
     * Maps an operator word, with or without the enclosing '$', or an operator symbol to its
     * token code: 400..411 for relations, 420..424 for $and$ $or$ $not$ $union$ $intersect$;
     * -1 when the text is no operator.
     */
    static int stringToOperatorToken(String s)
    {
        if (s == null) return -1;
        String w = s.trim();
        // The length check keeps a lone "$" from being stripped; "$$" strips to an empty word,
        // which matches nothing and gives -1.
        if (w.length() > 1 && w.startsWith("$") && w.endsWith("$")) w = w.substring(1, w.length() - 1);
        w = w.toLowerCase();
        // Words map by index: "le" is index 6, so $le$ gives 406, the same code as the symbol <=.
        // The odd codes, for the words starting with i, have no symbol spelling.
        for (int i = 0; i < RELATION_NAMES.length; i++)
            if (RELATION_NAMES[i].equals(w)) return 400 + i;
        if (w.equals("=")) return 400;
        if (w.equals("!=")) return 402;
        if (w.equals("<")) return 404;
        if (w.equals("<=")) return 406;
        if (w.equals(">")) return 408;
        if (w.equals(">=")) return 410;
        // The lowercasing above lets AND or And match as well.
        if (w.equals("and")) return AND;
        if (w.equals("or")) return OR;
        if (w.equals("not")) return NOT;
        if (w.equals("union")) return UNION;
        if (w.equals("intersect")) return INTERSECT;
        return -1;
    }

    /**
     * The operator code of the current token (see stringToOperatorToken; '|' is $union$), -1 if
     * it is none.
     */
    int currentOperator()
    {
        ExpressionToken t = getCurrent();
        if (t == null) return -1;
        // '|' is read as $union$, so the bar and the word give the same code.
        if (t.getType() == BAR) return UNION;
        // A word operator's text is the lowercased word without '$', which stringToOperatorToken
        // maps back; $all$ and $any$ have their own types and give -1 here.
        if (t.getType() == WORD_OPERATOR) return stringToOperatorToken(t.getString());
        // Relation symbols are stored with their relation code as the token type.
        if (t.getType() >= 400 && t.getType() <= 411) return t.getType();
        return -1;
    }

    /**
     * Returns the type of the token n places after the current one, or -1 past the end.
     */
    int peekType(int n)
    {
        int pos = getPosition();
        ExpressionToken t = getCurrent();
        // Moves with next and then restores the saved position, so peeking leaves the cursor where
        // it was; peekType(0) is the current token's type.
        for (int i = 0; i < n && t != null; i++) t = next();
        setPosition(pos);
        return t == null ? -1 : t.getType();
    }

    /**
     * Checks that the current token has the type and moves past it.
     */
    void expect(int type) throws WattExpressionException
    {
        ExpressionToken t = getCurrent();
        if (t == null)
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNEXPECTED_END, "");
        // The message carries the token's text, e.g. "(" for an LPAREN found where a name was
        // expected.
        if (t.getType() != type)
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNEXPECTED_TOKEN, "", new Object[] { t.getString() });
        advance();
    }

    static boolean isNameChar(char c)
    {
        // '.', '-' and ':' are name characters, so "a.b", "a-1" and "p:local" each form one NAME
        // token.
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':' || c == '\u00B7';
    }

    private void tokenize(String q) throws WattExpressionException
    {
        int i = 0, n = q.length();
        while (i < n) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            switch (c) {
            case '"':
            case '\'': {
                // No escapes: the text runs to the next quote of the same kind, so a double-quoted
                // "it's" keeps its apostrophe, and '' gives an empty TEXT token.
                int end = q.indexOf(c, i + 1);
                if (end < 0)
                    throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNTERMINATED_STRING, "", new Object[] { q.substring(i) });
                add(new ExpressionToken(TEXT, q.substring(i + 1, end)));
                i = end + 1;
                continue;
            }
            case '$': {
                int end = q.indexOf('$', i + 1);
                if (end < 0)
                    throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_CHARACTER, "", new Object[] { "$" });
                // Inner spaces and case are dropped, so $ AND $ is stored as "and"; a word that is
                // neither all, any nor an operator word fails as UNKNOWN_OPERATOR.
                String word = q.substring(i + 1, end).trim().toLowerCase();
                if (word.equals("all")) add(new ExpressionToken(ALL, word));
                else if (word.equals("any")) add(new ExpressionToken(ANY, word));
                else if (stringToOperatorToken(word) < 0)
                    throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.UNKNOWN_OPERATOR, "", new Object[] { word });
                else add(new ExpressionToken(WORD_OPERATOR, word));
                i = end + 1;
                continue;
            }
            case '/':
                if (i + 1 < n && q.charAt(i + 1) == '/') { add(new ExpressionToken(DOUBLE_SLASH, "//")); i += 2; }
                else { add(new ExpressionToken(SLASH, "/")); i++; }
                continue;
            case '.':
                if (i + 1 < n && q.charAt(i + 1) == '.') { add(new ExpressionToken(DOT_DOT, "..")); i += 2; continue; }
                // Breaking hands the '.' to the number scan below, which reads ".5" as FLOAT.
                if (i + 1 < n && Character.isDigit(q.charAt(i + 1))) break;   // a number such as .5
                add(new ExpressionToken(DOT, "."));
                i++;
                continue;
            case '@': add(new ExpressionToken(AT, "@")); i++; continue;
            case '[': add(new ExpressionToken(LBRACKET, "[")); i++; continue;
            case ']': add(new ExpressionToken(RBRACKET, "]")); i++; continue;
            case '(': add(new ExpressionToken(LPAREN, "(")); i++; continue;
            case ')': add(new ExpressionToken(RPAREN, ")")); i++; continue;
            case ',': add(new ExpressionToken(COMMA, ",")); i++; continue;
            case '|': add(new ExpressionToken(BAR, "|")); i++; continue;
            // Relation symbols take their relation code as type: = is 400, != 402, < 404, <= 406,
            // > 408, >= 410.
            case '=': add(new ExpressionToken(400, "=")); i++; continue;
            case '!':
                if (i + 1 < n && q.charAt(i + 1) == '=') { add(new ExpressionToken(402, "!=")); i += 2; }
                else { add(new ExpressionToken(BANG, "!")); i++; }
                continue;
            case '<':
                if (i + 1 < n && q.charAt(i + 1) == '=') { add(new ExpressionToken(406, "<=")); i += 2; }
                else { add(new ExpressionToken(404, "<")); i++; }
                continue;
            case '>':
                if (i + 1 < n && q.charAt(i + 1) == '=') { add(new ExpressionToken(410, ">=")); i += 2; }
                else { add(new ExpressionToken(408, ">")); i++; }
                continue;
            case '*':
                // "*:" followed by a non-space starts a NAME with a wildcard prefix, e.g. "*:item"
                // or "*:*"; otherwise the '*' is STAR.
                if (i + 2 < n && q.charAt(i + 1) == ':' && !Character.isWhitespace(q.charAt(i + 2))) {
                    i += 2;
                    while (i < n && (isNameChar(q.charAt(i)) || q.charAt(i) == '*')) i++;
                    add(new ExpressionToken(NAME, q.substring(start, i)));
                }
                else { add(new ExpressionToken(STAR, "*")); i++; }
                continue;
            default:
                break;
            }
            // Reached for a digit, a '-' or a '.' before a digit. The scan takes digits and at
            // most one '.', stopping before "..": "-3.5" is FLOAT, "12" INTEGER, "1..2" gives
            // INTEGER, DOT_DOT, INTEGER, and "1.2.3" gives FLOAT "1.2" then FLOAT ".3".
            if (c == '-' || c == '.' || Character.isDigit(c)) {
                i++;
                boolean isFloat = c == '.';
                while (i < n && (Character.isDigit(q.charAt(i)) || (q.charAt(i) == '.' && !isFloat))) {
                    if (q.charAt(i) == '.') {
                        if (i + 1 < n && q.charAt(i + 1) == '.') break;
                        isFloat = true;
                    }
                    i++;
                }
                String num = q.substring(start, i);
                // A '-' without digits is no operator here: "-" and "-." fail as
                // INVALID_CHARACTER.
                if (num.equals("-") || num.equals("-."))
                    throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_CHARACTER, "", new Object[] { "-" });
                add(new ExpressionToken(isFloat ? FLOAT : INTEGER, num));
                continue;
            }
            if (Character.isLetter(c) || c == '_') {
                while (i < n && isNameChar(q.charAt(i))) {
                    // A ':' followed by '*' ends the name just after the '*', so "xs:*" is one
                    // NAME; '*' is not otherwise a name character.
                    if (q.charAt(i) == ':' && i + 1 < n && q.charAt(i + 1) == '*') { i += 2; break; }
                    i++;
                }
                add(new ExpressionToken(NAME, q.substring(start, i)));
                continue;
            }
            // Anything not handled above, such as ':' or '#' at the start of a token, fails with
            // that character in the message.
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_CHARACTER, "", new Object[] { String.valueOf(c) });
        }
    }
}
