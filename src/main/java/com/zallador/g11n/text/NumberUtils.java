package com.zallador.g11n.text;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Locale-aware text of floating point numbers that keeps exactly the digits Java's own shortest
 * representation has (so 0.1f shows as 0.1, not 0.10000000149), without grouping and with at
 * least one fraction digit.
 */
public final class NumberUtils
{
    private NumberUtils()
    {
    }

    /**
     * Returns f in the locale: for example 1234.5f gives "1234.5" in English and "1234,5" in
     * German.
     *
     * @throws gParseException for NaN and infinity, which have no such text
     */
    public static String formatFloat(Float f, Locale locale) throws gParseException
    {
        // Null also throws, with the message "null"; NaN gives "NaN" and infinity gives
        // "Infinity".
        if (f == null || f.isNaN() || f.isInfinite())
            throw new gParseException(String.valueOf(f));
        // The number goes through Float.toString so that 0.1f becomes 0.1; new BigDecimal(0.1f)
        // would keep the float's full binary value.
        return format(new BigDecimal(Float.toString(f)), locale);
    }

    /**
     * Returns d in the locale, as {@link #formatFloat} does for floats.
     *
     * @throws gParseException for NaN and infinity
     */
    public static String formatDouble(Double d, Locale locale) throws gParseException
    {
        if (d == null || d.isNaN() || d.isInfinite())
            throw new gParseException(String.valueOf(d));
        return format(new BigDecimal(Double.toString(d)), locale);
    }

    private static String format(BigDecimal value, Locale locale)
    {
        NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        // This is a fallback for a locale whose number format is not a DecimalFormat: the pattern
        // "0.0" with that locale's symbols.
        DecimalFormat df = nf instanceof DecimalFormat ? (DecimalFormat) nf
            : new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale));
        // Without grouping, 1234.5 stays "1234.5", not "1,234.5".
        df.setGroupingUsed(false);
        df.setMinimumFractionDigits(1);
        // The maximum equals the number's scale, so no digit is rounded away. For example,
        // "1.0E-5" has scale 6 and gives "0.00001". "1.0E10" has scale -9, so the maximum is 1 and
        // it gives "10000000000.0".
        df.setMaximumFractionDigits(Math.max(1, value.scale()));
        return df.format(value);
    }
}
