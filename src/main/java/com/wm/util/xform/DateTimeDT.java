package com.wm.util.xform;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date/time value transforms: formats dates with a pattern, time zone and locale, and writes and
 * reads the date text used by the XML value coders.
 */
public class DateTimeDT
{
    /**
     * Pattern of the date text that encode writes: local time of the default zone with
     * milliseconds and the numeric zone offset, for example 2001-02-03T04:05:06.789-0500.
     */
    public static final String ENCODING_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Patterns decode tries in order; the first that consumes the whole text wins.
     */
    private static final String[] DECODING_PATTERNS = {
        ENCODING_PATTERN,
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss.SSS z",
        "yyyy-MM-dd HH:mm:ss z",
        "yyyy-MM-dd HH:mm:ss",
        "EEE MMM dd HH:mm:ss zzz yyyy",
        "yyyy-MM-dd",
    };

    /**
     * Formats the current time; see convertDate.
     */
    public static String currentDate(String pattern, String timezone)
    {
        return convertDate(new Date(), pattern, timezone);
    }

    /**
     * Formats a date with a SimpleDateFormat pattern in the named time zone (the default zone when
     * null) and the default locale.
     */
    public static String convertDate(Date date, String pattern, String timezone)
    {
        return convertDate(date, pattern, timezone, null);
    }

    /**
     * Formats a date with a SimpleDateFormat pattern in the named time zone and locale; a null
     * zone or locale means the JVM default.
     */
    public static String convertDate(Date date, String pattern, String timezone, Locale locale)
    {
        // A new SimpleDateFormat is made per call, since its instances must not be shared between
        // threads without locking.
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, locale != null ? locale : Locale.getDefault());
        if (timezone != null)
        {
            // An unknown zone ID gives GMT, so a misspelled zone formats in GMT without an error.
            fmt.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return fmt.format(date);
    }

    /**
     * Writes a date as ENCODING_PATTERN text in the default zone and English.
     */
    public static String encode(Date date)
    {
        // English fixes the symbols and digits, so the text does not vary with the default locale.
        return convertDate(date, ENCODING_PATTERN, null, Locale.ENGLISH);
    }

    /**
     * Reads date text written by encode, ISO 8601 date-times, the datestamp form
     * "yyyy-MM-dd HH:mm:ss z", Date.toString text or a plain date. Text that none of these
     * patterns reads in full throws IllegalArgumentException.
     */
    public static Date decode(String text)
    {
        if (text == null)
        {
            throw new IllegalArgumentException("null date");
        }
        // Surrounding white space is ignored.
        String s = text.trim();
        // A trailing "Z" means UTC; it is read as the offset +00:00.
        if (s.endsWith("Z") && s.indexOf('T') > 0)
        {
            // "2001-02-03T04:05:06Z" becomes "2001-02-03T04:05:06+00:00", which
            // "yyyy-MM-dd'T'HH:mm:ssXXX" reads. Requiring a T leaves the other forms as they are.
            s = s.substring(0, s.length() - 1) + "+00:00";
        }
        for (String pattern : DECODING_PATTERNS)
        {
            // English, so that day and month names such as "Sat Feb" are read whatever the default
            // locale is.
            SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.ENGLISH);
            // Not lenient, so month 13 or day 32 fails instead of rolling into the next month or
            // year.
            fmt.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            // This form of parse returns null instead of throwing, so the next pattern can be
            // tried.
            Date d = fmt.parse(s, pos);
            // The text must be read to its end. Otherwise "yyyy-MM-dd" would accept
            // "2001-02-03junk", and a short pattern would take the start of a longer form.
            if (d != null && pos.getIndex() == s.length())
            {
                return d;
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + text);
    }
}
