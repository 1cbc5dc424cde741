package com.wm.formatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates and times in the medium style of the locale: style 1 shows the date, 2 the time
 * and 3 both. Date and Calendar values are formatted, a string is shown as it is, and anything
 * else raises ParseException.
 */
public final class UiDateFormatter extends UiFormatter
{
    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATETIME = 3;

    private final int style;
    private final Locale locale;

    private UiDateFormatter(int style, Locale locale)
    {
        this.style = style;
        // A null locale falls back to the default locale at construction.
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    public static UiFormatter getInstance(int style, Locale locale)
    {
        // A style outside 1 to 3 is rejected here, so the default case in format always means
        // DATETIME.
        if (style < DATE || style > DATETIME)
            throw new IllegalArgumentException("date format style " + style);
        return new UiDateFormatter(style, locale);
    }

    public String format(Object o) throws ParseException
    {
        // Strings are returned unchanged, without parsing.
        if (o instanceof String)
            return (String) o;
        Date d;
        if (o instanceof Date)
            d = (Date) o;
        else if (o instanceof Calendar)
            d = ((Calendar) o).getTime();
        else
            throw new ParseException(o == null ? "" : o.toString(), 0);
        DateFormat f;
        // A new DateFormat for each call means no DateFormat instance is shared between threads.
        switch (style)
        {
            case DATE:
                f = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
                break;
            case TIME:
                f = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
                break;
            default:
                f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        }
        // A Calendar is shown in its own time zone; a Date is shown in the formatter's default
        // zone.
        if (o instanceof Calendar)
            f.setTimeZone(((Calendar) o).getTimeZone());
        return f.format(d);
    }
}
