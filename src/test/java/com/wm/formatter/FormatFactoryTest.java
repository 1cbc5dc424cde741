/*
 * Checks the formatters FormatFactory returns for each type constant and locale: floating-point,
 * decimal, integer and byte numbers, strings, booleans, dates and times. Input of the wrong kind
 * raises ParseException, and an unknown type is refused when the formatter is requested.
 */
package com.wm.formatter;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** Job S16: display formatting by type and locale. */
class FormatFactoryTest
{
    @Test
    void s16NumbersAreFormattedPerKindAndLocale() throws Exception
    {
        // A float prints in its shortest form without grouping, as "1234.5" rather than "1,234.5".
        assertEquals("1234.5", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_FLOAT, Locale.US).format(1234.5f));
        // The German locale uses a comma as the decimal separator.
        assertEquals("0,1", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_DOUBLE, Locale.GERMANY).format(0.1d));
        // A whole BigDecimal still gets one decimal place, so 5 becomes "5.0".
        assertEquals("5.0", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_BIGDECIMAL, Locale.US).format(new BigDecimal(5)));
        assertEquals("NaN", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_DOUBLE, Locale.US).format(Double.NaN));
        assertEquals("12345", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_LONG, Locale.US).format(12345L));
        // A byte prints as its sign, then 0x, then two hex digits, so -1 becomes "-0x01".
        assertEquals("-0x01", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_BYTE, Locale.US).format((byte) -1));
        // An object that is not a number makes format throw ParseException.
        assertThrows(ParseException.class,
            () -> FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_INTEGER, Locale.US).format(new Object()));
        // The one-argument lookup refuses the unknown type before any formatting is done.
        assertThrows(Exception.class, () -> FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_UNKNOWN));
    }

    @Test
    void textBooleansAndDatesHaveTheirOwnFormatters() throws Exception
    {
        assertEquals("abc", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_STRING, Locale.US).format("abc"));
        // Booleans are trimmed and read regardless of case, so " TRUE" becomes "true", while "yes"
        // is rejected.
        assertEquals("true", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_BOOLEAN, Locale.US).format(" TRUE"));
        assertThrows(ParseException.class,
            () -> FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_BOOLEAN, Locale.US).format("yes"));
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
        // clear zeroes the fields that are not set, such as milliseconds; month 2 is March because
        // Calendar months count from 0.
        cal.clear();
        cal.set(2024, 2, 5, 14, 7, 9);
        assertEquals("Mar 5, 2024", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_DATE, Locale.US).format(cal));
        // The time begins with 12-hour h:mm:ss, so 14:07:09 becomes "2:07:09", and the rest of the
        // text is left unchecked.
        assertTrue(FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_TIME, Locale.US).format(cal).startsWith("2:07:09"));
    }
}
