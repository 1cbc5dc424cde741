package com.wm.util.template;

import java.util.ArrayList;

/**
 * The base of the tokens of a template: a token built from its argument text (for example
 * <code>name encode(url) null=-</code>), which it splits at white space (double quotes keep an
 * argument with blanks together) and hands argument by argument to {@link #processArg}. A plain
 * EmptyToken takes no arguments; subclasses such as {@link ValueToken} give arguments and output
 * their meaning.
 */
public class EmptyToken
{
    public EmptyToken()
    {
        // Called before any argument is processed, so a subclass starts from its initial state.
        init();
    }

    public EmptyToken(String args)
    {
        init();
        String[] list = split(args);
        // The index counts from 0 over all arguments in order, including ones the token does not
        // use.
        for (int i = 0; i < list.length; i++)
            processArg(list[i], i);
    }

    /** Splits argument text at white space; "..." keeps blanks inside one argument. */
    static String[] split(String args)
    {
        ArrayList<String> out = new ArrayList<String>();
        if (args != null)
        {
            StringBuilder cur = new StringBuilder();
            boolean quoted = false, any = false;
            for (int i = 0; i < args.length(); i++)
            {
                char c = args.charAt(i);
                // The quote characters are dropped. They may open mid-word, and an unclosed quote
                // runs to the end: a "b c" "" gives a, b c and an empty argument.
                if (c == '"')
                {
                    quoted = !quoted;
                    any = true;
                }
                else if (Character.isWhitespace(c) && !quoted)
                {
                    // Runs of white space give no empty arguments; only "" does.
                    if (any)
                        out.add(cur.toString());
                    cur.setLength(0);
                    any = false;
                }
                else
                {
                    cur.append(c);
                    any = true;
                }
            }
            if (any)
                out.add(cur.toString());
        }
        // Null argument text gives an empty array.
        return out.toArray(new String[out.size()]);
    }

    /**
     * Sets the token to its state before any argument; called once by the constructors. The empty
     * token has no state to set.
     */
    public void init()
    {
        // no state of its own
    }

    /**
     * Takes one argument; returns true when the token used it. The empty token uses none, so
     * every argument is left to the subclass.
     */
    public boolean processArg(String value, int index)
    {
        return false;
    }
}
