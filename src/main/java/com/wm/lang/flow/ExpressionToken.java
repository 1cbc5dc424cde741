package com.wm.lang.flow;

/**
 * One token of an expression: a type code chosen by the tokenizer that made it, and the text it
 * was read from.
 */
public class ExpressionToken
{
    int type;
    String text;

    /**
     * type has meaning only to the tokenizer that made it, such as ExpressionEvaluator's TOKEN
     * codes.
     */
    public ExpressionToken(int type, String text)
    {
        this.type = type;
        this.text = text;
    }

    public int getType()
    {
        return type;
    }

    public String getString()
    {
        return text;
    }
}
