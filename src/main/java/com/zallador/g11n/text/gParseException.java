package com.zallador.g11n.text;

/**
 * Raised when a value cannot be turned into text (or text into a value) in the requested locale.
 */
public class gParseException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message is the value that had no text, for example "NaN".
     */
    public gParseException(String msg)
    {
        super(msg);
    }
}
