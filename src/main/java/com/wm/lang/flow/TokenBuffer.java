package com.wm.lang.flow;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokens of an expression in reading order, with a read position that parsers move
 * forward. Subclasses that tokenize other languages may keep their own token list and override
 * the reading methods.
 */
public class TokenBuffer
{
    private final List<ExpressionToken> tokens = new ArrayList<ExpressionToken>();
    /**
     * The position never goes past the token count, so getCurrent needs no upper bound check
     * beyond size.
     */
    private int position;

    /** Appends a token at the end. */
    void add(ExpressionToken token)
    {
        tokens.add(token);
    }

    /** The token at the read position, or null past the end. */
    public ExpressionToken getCurrent()
    {
        return position < tokens.size() ? tokens.get(position) : null;
    }

    /** Moves the read position one token on; past the end it stays past the end. */
    public void advance()
    {
        if (position < tokens.size())
            position++;
    }

    /** Advances and returns the new current token (null past the end). */
    public ExpressionToken next()
    {
        // next() moves before it reads, so the token at the current position is reachable only
        // through getCurrent.
        advance();
        return getCurrent();
    }
}
