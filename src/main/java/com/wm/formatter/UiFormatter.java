package com.wm.formatter;

import java.text.ParseException;

/**
 * Turns a value into the text shown for it in a user interface, for one kind of value and one
 * locale. {@link FormatFactory} hands out the formatter for a kind.
 */
public abstract class UiFormatter
{
    /**
     * Returns the display text of o.
     *
     * @throws ParseException when o is not a value of the formatter's kind
     */
    public abstract String format(Object o) throws ParseException;
}
