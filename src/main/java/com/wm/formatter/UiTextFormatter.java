package com.wm.formatter;

import java.text.ParseException;
import java.util.Locale;

/**
 * Formats text and characters: the value's own text; null shows as the empty string.
 */
public final class UiTextFormatter extends UiFormatter
{
    private UiTextFormatter()
    {
    }

    public static UiFormatter getInstance(Locale locale)
    {
        // Each call makes a new formatter; the locale is unused because text is shown unchanged.
        return new UiTextFormatter();
    }

    public String format(Object o) throws ParseException
    {
        return o == null ? "" : o.toString();
    }
}
