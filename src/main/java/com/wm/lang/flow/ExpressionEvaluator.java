package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.util.GlobalVariables;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Evaluates the conditions of flow steps (branch labels evaluated as conditions, copy
 * conditions) against a pipeline.
 * <p>
 * Syntax: operands are pipeline variables written as %path% (a path as in a map step, e.g.
 * %order/lines[0]/qty%), quoted strings ("text" or 'text', backslash escapes the next
 * character), numbers, regular expressions /pattern/ and $null. Operands are compared with
 * == (or =), != (or &lt;&gt;), &lt;, &lt;=, &gt;, &gt;=, and conditions are combined with
 * &amp;&amp; (and), || (or), ! (not) and parentheses. A lone operand is true when it is not null and
 * not the text "false".
 * <p>
 * Comparison rules: two operands that both read as numbers compare as numbers, otherwise as
 * text; a regular expression matches when it is found in the other operand's text; $null equals
 * a variable that is missing or null; a missing variable is not equal to any value and is
 * neither less nor greater than one.
 */
public class ExpressionEvaluator
{
    /** Token types (Token.getType). */
    public static final int TOKEN_VARIABLE = 1;
    public static final int TOKEN_NUMBER = 2;
    public static final int TOKEN_STRING = 3;
    public static final int TOKEN_REGEX = 4;
    public static final int TOKEN_OPERATOR = 5;
    public static final int TOKEN_LPAREN = 6;
    public static final int TOKEN_RPAREN = 7;
    /**
     * Operands reuse these codes as their kinds, so VALUE_BOOLEAN must differ from all of them.
     */
    public static final int TOKEN_NULL = 8;

    /** Operand kind of a parenthesized condition. */
    private static final int VALUE_BOOLEAN = 9;

    static final String OP_EQ = "==";
    static final String OP_NE = "!=";
    static final String OP_LT = "<";
    static final String OP_LE = "<=";
    static final String OP_GT = ">";
    static final String OP_GE = ">=";
    static final String OP_AND = "&&";
    static final String OP_OR = "||";
    static final String OP_NOT = "!";

    /**
     * A token of a condition. getValue gives the path of a variable, the unescaped text of a
     * string, the BigDecimal of a number, the pattern text of a regular expression and the
     * normalized symbol (==, !=, &lt;, &lt;=, &gt;, &gt;=, &amp;&amp;, ||, !) of an operator.
     */
    public static class Token extends ExpressionToken
    {
        Object value;

        Token(int type, String text, Object value)
        {
            super(type, text);
            this.value = value;
        }

        public Object getValue()
        {
            return value;
        }
    }

    IData pipeline;
    boolean globalVariables;
    boolean caseSensitive;

    /**
     * @param pipeline the data the variables are read from
     * @param globalVariables whether a variable missing from the pipeline is looked up among
     *        the global variables
     * @param caseSensitive whether texts compare with case; false ignores case
     */
    public ExpressionEvaluator(IData pipeline, boolean globalVariables, boolean caseSensitive)
    {
        this.pipeline = pipeline;
        this.globalVariables = globalVariables;
        this.caseSensitive = caseSensitive;
    }

    /**
     * Evaluates the condition against the pipeline; variables missing from the pipeline are
     * looked up among the global variables.
     */
    public static boolean evalToBoolean(String expression, IData pipeline) throws MalformedExpressionException
    {
        // Texts compare with case here.
        return new ExpressionEvaluator(pipeline, true, true).evaluate(expression);
    }

    /** Throws when the condition is not well formed; the values of its variables do not matter. */
    public static void syntaxCheck(String expression) throws MalformedExpressionException
    {
        // With a null pipeline every variable reads as null and no global is looked up, so only
        // the syntax can fail.
        new ExpressionEvaluator(null, false, true).evaluate(expression);
    }

    /** Splits the condition into its tokens. */
    public Token[] getTokens(String expression) throws MalformedExpressionException
    {
        // A null or blank condition is an error, not false.
        if (expression == null || expression.trim().length() == 0)
            throw new MalformedExpressionException(FlowExceptionBundle.class, FlowExceptionBundle.EXPRESSION_EMPTY, "");
        List<Token> list = new ArrayList<Token>();
        int n = expression.length();
        int i = 0;
        while (i < n)
        {
            char c = expression.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
                continue;
            }
            int start = i;
            // Variables, strings and patterns end at the same character they start with.
            if (c == '%' || c == '"' || c == '\'' || c == '/')
            {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < n && expression.charAt(i) != c)
                {
                    char d = expression.charAt(i);
                    // a backslash escapes the next character; paths and patterns keep it
                    if (d == '\\' && i + 1 < n)
                    {
                        // Strings drop the backslash, paths and patterns keep it: 'it\'s' gives
                        // it's, /a\/b/ gives the pattern a\/b.
                        if (c == '%' || c == '/')
                            sb.append(d);
                        d = expression.charAt(++i);
                    }
                    sb.append(d);
                    i++;
                }
                // No closing character was found; this includes a backslash as the last character,
                // which escapes nothing.
                if (i >= n)
                    throw malformed(FlowExceptionBundle.EXPRESSION_UNTERMINATED, expression, null);
                // Steps past the closing character; the token text keeps both delimiters.
                i++;
                String text = expression.substring(start, i);
                if (c == '%')
                {
                    // %% names no variable.
                    if (sb.length() == 0)
                        throw malformed(FlowExceptionBundle.EXPRESSION_UNEXPECTED_TOKEN, expression, text);
                    list.add(new Token(TOKEN_VARIABLE, text, sb.toString()));
                }
                else if (c == '/')
                {
                    try
                    {
                        // Compiled here only to reject a bad pattern early; parseOperand compiles
                        // it again.
                        Pattern.compile(sb.toString());
                    }
                    catch (PatternSyntaxException e)
                    {
                        throw malformed(FlowExceptionBundle.EXPRESSION_BAD_REGEX, expression, sb.toString());
                    }
                    list.add(new Token(TOKEN_REGEX, text, sb.toString()));
                }
                else
                    list.add(new Token(TOKEN_STRING, text, sb.toString()));
            }
            else if (Character.isDigit(c) || ((c == '-' || c == '.') && i + 1 < n && Character.isDigit(expression.charAt(i + 1))))
            {
                // A number starts with a digit, or a - or . before a digit, and goes on with
                // digits and dots only: -3 and .5 are numbers, 1.2.3 is read whole and rejected by
                // BigDecimal, and 1e5 fails at the word e5.
                i++;
                while (i < n && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.'))
                    i++;
                String text = expression.substring(start, i);
                try
                {
                    list.add(new Token(TOKEN_NUMBER, text, new BigDecimal(text)));
                }
                catch (NumberFormatException e)
                {
                    throw malformed(FlowExceptionBundle.EXPRESSION_UNEXPECTED_TOKEN, expression, text);
                }
            }
            else if (c == '(' || c == ')')
            {
                i++;
                list.add(new Token(c == '(' ? TOKEN_LPAREN : TOKEN_RPAREN, String.valueOf(c), String.valueOf(c)));
            }
            else if (Character.isLetter(c) || c == '$')
            {
                // Only $null, and, or, not are words, in any case; true and false are not, so an
                // unquoted false is an error.
                i++;
                while (i < n && (Character.isLetterOrDigit(expression.charAt(i)) || expression.charAt(i) == '_'))
                    i++;
                String word = expression.substring(start, i);
                String w = word.toLowerCase();
                if (w.equals("$null"))
                    list.add(new Token(TOKEN_NULL, word, null));
                else if (w.equals("and"))
                    list.add(new Token(TOKEN_OPERATOR, word, OP_AND));
                else if (w.equals("or"))
                    list.add(new Token(TOKEN_OPERATOR, word, OP_OR));
                else if (w.equals("not"))
                    list.add(new Token(TOKEN_OPERATOR, word, OP_NOT));
                else
                    throw malformed(FlowExceptionBundle.EXPRESSION_UNEXPECTED_TOKEN, expression, word);
            }
            else
            {
                String op = null;
                // Two-character operators are tried first so that <= is not read as < followed by
                // =.
                String two = i + 1 < n ? expression.substring(i, i + 2) : "";
                if (two.equals("==") || two.equals("!=") || two.equals("<=") || two.equals(">=")
                    || two.equals("&&") || two.equals("||"))
                    op = two;
                else if (two.equals("<>"))
                    op = OP_NE;
                if (op != null)
                    i += 2;
                else
                {
                    // A single = means ==; a lone & or | is rejected.
                    if (c == '=')
                        op = OP_EQ;
                    else if (c == '<' || c == '>' || c == '!')
                        op = String.valueOf(c);
                    else
                        throw malformed(FlowExceptionBundle.EXPRESSION_UNEXPECTED_TOKEN, expression, String.valueOf(c));
                    i++;
                }
                // The text keeps the spelling as written (<>, =, AND) while the value is the
                // normalized symbol.
                list.add(new Token(TOKEN_OPERATOR, expression.substring(start, i), op));
            }
        }
        return list.toArray(new Token[list.size()]);
    }

    private boolean evaluate(String expression) throws MalformedExpressionException
    {
        TokenBuffer tokens = new TokenBuffer();
        Token[] list = getTokens(expression);
        for (int i = 0; i < list.length; i++)
            tokens.add(list[i]);
        boolean result = parseOr(tokens, expression);
        // Tokens left over after a whole condition, e.g. %a% %b% or a stray ), are an error.
        if (tokens.getCurrent() != null)
            throw malformed(FlowExceptionBundle.EXPRESSION_UNEXPECTED_TOKEN, expression, tokens.getCurrent().getString());
        return result;
    }

    /**
     * Precedence from low to high: or, and, not, comparison.
     */
    private boolean parseOr(TokenBuffer tokens, String expression) throws MalformedExpressionException
    {
        boolean result = parseAnd(tokens, expression);
        while (isOperator(tokens.getCurrent(), OP_OR))
        {
            tokens.advance();
            // both sides are parsed so that a malformed right side is always reported
            boolean right = parseAnd(tokens, expression);
            result = result || right;
        }
        return result;
    }

    private boolean parseAnd(TokenBuffer tokens, String expression) throws MalformedExpressionException
    {
        boolean result = parseNot(tokens, expression);
        while (isOperator(tokens.getCurrent(), OP_AND))
        {
            tokens.advance();
            // As in parseOr, the right side is always parsed, even when the result is already
            // false.
            boolean right = parseNot(tokens, expression);
            result = result && right;
        }
        return result;
    }

    private boolean parseNot(TokenBuffer tokens, String expression) throws MalformedExpressionException
    {
        if (isOperator(tokens.getCurrent(), OP_NOT))
        {
            tokens.advance();
            // Not covers the whole comparison after it: !%a% == 1 means !(%a% == 1).
            return !parseNot(tokens, expression);
        }
        Object[] left = parseOperand(tokens, expression);
        Token t = (Token) tokens.getCurrent();
        // Only one relation per comparison; in %a% < %b% < %c% the second < is left over and
        // evaluate reports it.
        if (t != null && t.getType() == TOKEN_OPERATOR && isRelation((String) t.getValue()))
        {
            tokens.advance();
            Object[] right = parseOperand(tokens, expression);
            return compare(left, (String) t.getValue(), right);
        }
        return isTrue(left);
    }

    /** Reads one operand: {kind, value}; a parenthesized condition gives a boolean operand. */
    private Object[] parseOperand(TokenBuffer tokens, String expression) throws MalformedExpressionException
    {
        Token t = (Token) tokens.getCurrent();
        if (t == null)
            throw malformed(FlowExceptionBundle.EXPRESSION_UNEXPECTED_END, expression, null);
        tokens.advance();
        switch (t.getType())
        {
        // A parenthesized condition is an operand, so (%a% == 1) == (%b% == 2) compares two
        // booleans.
        case TOKEN_LPAREN:
            boolean b = parseOr(tokens, expression);
            Token close = (Token) tokens.getCurrent();
            if (close == null)
                throw malformed(FlowExceptionBundle.EXPRESSION_UNEXPECTED_END, expression, null);
            if (close.getType() != TOKEN_RPAREN)
                throw malformed(FlowExceptionBundle.EXPRESSION_UNEXPECTED_TOKEN, expression, close.getString());
            tokens.advance();
            return new Object[] {VALUE_BOOLEAN, Boolean.valueOf(b)};
        case TOKEN_VARIABLE:
            return new Object[] {TOKEN_VARIABLE, getVariable((String) t.getValue())};
        case TOKEN_STRING:
        case TOKEN_NUMBER:
        case TOKEN_NULL:
            // $null gives the kind TOKEN_NULL with a null value.
            return new Object[] {t.getType(), t.getValue()};
        case TOKEN_REGEX:
            return new Object[] {TOKEN_REGEX, Pattern.compile((String) t.getValue())};
        default:
            throw malformed(FlowExceptionBundle.EXPRESSION_UNEXPECTED_TOKEN, expression, t.getString());
        }
    }

    private Object getVariable(String path)
    {
        Object value = null;
        if (pipeline != null)
        {
            // A path that does not parse reads as a missing variable.
            MapWmPathInfo info = MapWmPathInfo.create(path);
            if (info != null)
                value = IDataWmPathProcessor.getNode(pipeline, info.getPathItems());
        }
        // Globals are looked up by the raw path text, only when the pipeline has no value there.
        if (value == null && globalVariables && pipeline != null)
            value = GlobalVariables.getInstance().getDecryptedValue(path);
        return value;
    }

    private boolean isTrue(Object[] operand)
    {
        int kind = ((Integer) operand[0]).intValue();
        Object v = operand[1];
        // $null, a lone pattern and a missing variable are false.
        if (kind == TOKEN_NULL || kind == TOKEN_REGEX || v == null)
            return false;
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        // Every other value is true unless its text is false in any case, so 0 and the empty
        // string are true.
        return !(v instanceof String && ((String) v).equalsIgnoreCase("false"));
    }

    private boolean compare(Object[] left, String op, Object[] right)
    {
        int lk = ((Integer) left[0]).intValue();
        int rk = ((Integer) right[0]).intValue();
        boolean eq;
        // A pattern may stand on either side and only supports == and !=; any ordering gives
        // false, and two patterns never match. The other value is matched by its text, so the
        // number 12 matches /^1/.
        if (lk == TOKEN_REGEX || rk == TOKEN_REGEX)
        {
            Pattern p = (Pattern) (lk == TOKEN_REGEX ? left[1] : right[1]);
            Object other = lk == TOKEN_REGEX ? right[1] : left[1];
            if (other == null || other instanceof Pattern)
                eq = false;
            else
                eq = p.matcher(other.toString()).find();
            return op.equals(OP_EQ) ? eq : op.equals(OP_NE) && !eq;
        }
        Object lv = left[1];
        Object rv = right[1];
        // Nulls are settled before numbers: $null == %missing% is true, and an ordering with a
        // null side is false.
        if (lv == null || rv == null)
        {
            eq = lv == null && rv == null;
            return op.equals(OP_EQ) ? eq : op.equals(OP_NE) && !eq;
        }
        // A boolean side compares by truth, so (%a% == 1) == "yes" holds when %a% is 1; orderings
        // give false.
        if (lk == VALUE_BOOLEAN || rk == VALUE_BOOLEAN)
        {
            eq = isTrue(left) == isTrue(right);
            return op.equals(OP_EQ) ? eq : op.equals(OP_NE) && !eq;
        }
        // If either side is not a number, texts are compared, honouring caseSensitive: "10" < "9x"
        // is true.
        int cmp;
        BigDecimal ln = toNumber(lv);
        BigDecimal rn = toNumber(rv);
        // Numbers compare by value, ignoring scale and surrounding blanks: "1.0" == 1 is true, " 2
        // " > 10 is false.
        if (ln != null && rn != null)
            cmp = ln.compareTo(rn);
        else if (lv instanceof String || rv instanceof String || lv instanceof Number || rv instanceof Number)
            cmp = caseSensitive ? lv.toString().compareTo(rv.toString()) : lv.toString().compareToIgnoreCase(rv.toString());
        else
        {
            // documents, lists and other objects only compare for equality
            eq = lv.equals(rv);
            return op.equals(OP_EQ) ? eq : op.equals(OP_NE) && !eq;
        }
        if (op.equals(OP_EQ))
            return cmp == 0;
        if (op.equals(OP_NE))
            return cmp != 0;
        if (op.equals(OP_LT))
            return cmp < 0;
        if (op.equals(OP_LE))
            return cmp <= 0;
        if (op.equals(OP_GT))
            return cmp > 0;
        // Any other operator is >=; isRelation has already limited op to the six relations.
        return cmp >= 0;
    }

    private static BigDecimal toNumber(Object o)
    {
        if (o instanceof BigDecimal)
            return (BigDecimal) o;
        // Other numbers go through their text, so Integer 5 and Double 5.0 compare equal.
        if (o instanceof Number)
            return new BigDecimal(o.toString());
        if (o instanceof String)
        {
            String s = ((String) o).trim();
            // Blank text is not a number, so it compares as text.
            if (s.length() == 0)
                return null;
            try
            {
                return new BigDecimal(s);
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return null;
    }

    private static boolean isRelation(String op)
    {
        return op.equals(OP_EQ) || op.equals(OP_NE) || op.equals(OP_LT) || op.equals(OP_LE)
            || op.equals(OP_GT) || op.equals(OP_GE);
    }

    private static boolean isOperator(ExpressionToken t, String op)
    {
        return t != null && t.getType() == TOKEN_OPERATOR && op.equals(((Token) t).getValue());
    }

    /**
     * Uses a FlowExceptionBundle key, with the whole condition and the offending part (null when
     * there is none).
     */
    private static MalformedExpressionException malformed(String key, String expression, String part)
    {
        return new MalformedExpressionException(FlowExceptionBundle.class, key, "", expression, part);
    }
}
