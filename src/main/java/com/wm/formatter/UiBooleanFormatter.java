package com.wm.formatter;

import java.text.ParseException;
import java.util.Locale;

/**
 * Formats booleans as "true" or "false". A string is accepted when it is one of those words (any
 * case); any other value raises ParseException.
 */
public final class UiBooleanFormatter extends UiFormatter
{
    private UiBooleanFormatter()
    {
    }

    public static UiFormatter getInstance(Locale locale)
    {
        // The locale does not affect the output; each call returns a new instance.
        return new UiBooleanFormatter();
    }

    public String format(Object o) throws ParseException
    {
        if (o instanceof Boolean)
            return o.toString();
        if (o instanceof String)
        {
            // Surrounding spaces and case are ignored: " TRUE " gives "true".
            String s = ((String) o).trim();
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
                return s.toLowerCase(Locale.ROOT);
        }
        // null raises ParseException with empty text at offset 0.
        throw new ParseException(o == null ? "" : o.toString(), 0);
    }
}
