/*
 * Maps the FORMAT_TYPE_* codes to UI formatters for a locale. Text, boolean, number and date kinds
 * each have their own formatter class, and the numeric codes are turned into UiNumberFormatter's
 * own type constants. The factory holds no state: its single instance is reached only through
 * getInstance, while formatter lookup is static. An unrecognised code raises a plain Exception
 * with no message.
 */
package com.wm.formatter;

import java.util.Locale;

public final class FormatFactory {
   /**
    * Handled type codes run from 101 to 114; -1 has no case and so ends in the exception.
    */
   public static final int FORMAT_TYPE_UNKNOWN = -1;
    public static final int FORMAT_TYPE_BYTE = 101;
    public static final int FORMAT_TYPE_CHARACTER = 102;
    public static final int FORMAT_TYPE_DOUBLE = 103;
    public static final int FORMAT_TYPE_FLOAT = 104;
    public static final int FORMAT_TYPE_INTEGER = 105;
    public static final int FORMAT_TYPE_LONG = 106;
    public static final int FORMAT_TYPE_SHORT = 107;
    public static final int FORMAT_TYPE_DATE = 108;
    public static final int FORMAT_TYPE_STRING = 109;
    public static final int FORMAT_TYPE_TIME = 110;
    public static final int FORMAT_TYPE_DATETIME = 111;
    public static final int FORMAT_TYPE_BOOLEAN = 112;
    public static final int FORMAT_TYPE_BIGINTEGER = 113;
    public static final int FORMAT_TYPE_BIGDECIMAL = 114;    
    
    /**
     * Created eagerly in the static initializer, so getInstance never returns null and needs no
     * locking.
     */
    private static FormatFactory _formatFactory;
    static {
        _formatFactory = new FormatFactory();
    }
    
    private FormatFactory() {
    }
    
    public static FormatFactory getInstance() {
        return _formatFactory;
    }
    
    /**
     * Uses the JVM default locale at the time of each call, not at class load.
     */
    public static UiFormatter getFormatterInstance(int formatType)throws Exception {
       return getFormatterInstance(formatType, Locale.getDefault());
    }
    
    public static UiFormatter getFormatterInstance(int formatType, Locale loc)
    throws Exception {
        switch(formatType) {

            // Characters share the text formatter with strings; there is no separate character
            // formatter.
            case FORMAT_TYPE_CHARACTER:
            case FORMAT_TYPE_STRING: {
                return UiTextFormatter.getInstance(loc);
            }
            case FORMAT_TYPE_BOOLEAN: {
                return UiBooleanFormatter.getInstance(loc);
            }
            // Each numeric code passes the matching UiNumberFormatter constant. That class groups
            // the constants into byte, integral and floating rendering.
            case FORMAT_TYPE_BYTE: {
                return UiNumberFormatter.getInstance(UiNumberFormatter.BYTE, loc);
            }
            case FORMAT_TYPE_SHORT: {
                return UiNumberFormatter.getInstance(UiNumberFormatter.SHORT, loc);
            }
            case FORMAT_TYPE_BIGINTEGER: {
                return UiNumberFormatter.getInstance(UiNumberFormatter.BIGINTEGER, loc);
            }
            case FORMAT_TYPE_INTEGER: {
                return UiNumberFormatter.getInstance(UiNumberFormatter.INTEGER, loc);
            }
            case FORMAT_TYPE_LONG: {
                return UiNumberFormatter.getInstance(UiNumberFormatter.LONG, loc);
            }
            case FORMAT_TYPE_FLOAT: {
                return UiNumberFormatter.getInstance(UiNumberFormatter.FLOAT, loc);
            }
            case FORMAT_TYPE_DOUBLE: {
                return UiNumberFormatter.getInstance(UiNumberFormatter.DOUBLE, loc);
            }
            case FORMAT_TYPE_BIGDECIMAL: {
                return UiNumberFormatter.getInstance(UiNumberFormatter.BIGDECIMAL, loc);
            }
            case FORMAT_TYPE_DATE: {
                // date only
                return UiDateFormatter.getInstance(1, loc);
            }
            case FORMAT_TYPE_TIME: {
                // time only
                return UiDateFormatter.getInstance(2, loc);
            }
            case FORMAT_TYPE_DATETIME: {
                // date and time
                return UiDateFormatter.getInstance(3, loc);
            }
            // Every unlisted code, FORMAT_TYPE_UNKNOWN included, reaches the throw below.
            default:
                break;
        }
        throw new Exception();
    }
}
