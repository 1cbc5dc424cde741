/*
 * Turns numeric values into display strings for a locale. getInstance folds eight data types into
 * three rendering families: bytes as signed hex, integral types with no fraction digits, and
 * floating types with at least one fraction digit. format(Object) passes strings through unchanged
 * and sends numbers to format(Number), which renders them by family. Grouping separators are off
 * for every decimal result.
 */
package com.wm.formatter;

import com.zallador.g11n.text.NumberUtils;
import com.zallador.g11n.text.gParseException;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public final class UiNumberFormatter extends UiFormatter {
    
   public static final int BYTE = 1;
    public static final int SHORT = 2;
    public static final int INTEGER = 3;
    public static final int LONG = 4;
    
    public static final int FLOAT = 5;
    public static final int DOUBLE = 6;
    
    public static final int BIGINTEGER = 7;
    public static final int BIGDECIMAL = 8;
    
    
    /**
     * These rendering families are stored as metatype. Their values overlap the data-type
     * constants above (BYTE_TYPE and BYTE are both 1), so the two sets must not be mixed.
     */
    public static final int BYTE_TYPE    = 1;
    public static final int INTEGER_TYPE = 2;
    public static final int FLOATING_TYPE  = 3;
    
    private int metatype;    
    private Locale locale;    
    
    private UiNumberFormatter(int dType, Locale aLocale, int mType) {
        this.metatype = mType;
        this.locale = aLocale;
    }
    
    /**
     * An unknown data type throws IllegalArgumentException, so every constructed formatter has a
     * family from 1 to 3.
     */
    public static UiFormatter getInstance(int dType, Locale aLocale) {        
        int mType = 0;
        
        switch(dType) {
            case BYTE: {
                mType=BYTE_TYPE;
                break;
            }
            case SHORT: 
            case INTEGER: 
            case LONG:
            case BIGINTEGER: {
                mType=INTEGER_TYPE;
                break;
            }
            case FLOAT: 
            case DOUBLE: 
            case BIGDECIMAL: {
                mType=FLOATING_TYPE;
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
        return new UiNumberFormatter(dType, aLocale, mType);        
    }
    
    @Override
    public String format(Object o) throws ParseException {
        
        // Null input and input that is neither string nor number both throw ParseException at
        // offset 0, whereas format(Number) returns an empty string for null.
        if (o == null) throw new ParseException("", 0);
        if (o instanceof String) {            
            return (String)o;
        } else if (o instanceof Number) {            
            return format((Number)o);
        } else {        
            throw new ParseException("", 0);
        }
    }
    
    /**
     * Renders a sign, then "0x", then at least two uppercase hex digits of the magnitude. For
     * example, -1 gives "-0x01", 10 gives "0x0A", and -128 gives "-0x80" because 0 - b is computed
     * in int. byteValue drops higher bits, so 300 renders as "0x2C".
     */
    private String specialByteFormat(Number n) {
        
        StringBuffer hexString = new StringBuffer();
        boolean sign=false;
        
        byte b = n.byteValue();        
        
        // Tests the sign bit, which is the same as b < 0.
        if ((b&0x80)==0x80) {
            hexString.append(Integer.toHexString(0 - b).toUpperCase());
            sign=true;
        } else {            
            hexString.append(Integer.toHexString((int)b).toUpperCase());
        }
        
        while (hexString.length()<2) {
            hexString.insert(0, '0');
        }        
        hexString.insert(0,"0x");
        
        if (sign) hexString.insert(0,'-');
        
        return hexString.toString();
    }
    
    
    public String format(Number n)  throws ParseException {        
         
        if (n == null) {
            return "";
        }
    
        NumberFormat nf = NumberFormat.getNumberInstance(locale); 
        // With grouping off, 1234567 prints as "1234567" in every locale rather than with
        // separators.
        nf.setGroupingUsed(false);
        if (metatype==BYTE_TYPE) {
            return specialByteFormat(n);
        } else if (metatype==FLOATING_TYPE) {            
            nf.setMinimumFractionDigits(1);
            // Float and Double try NumberUtils first. On gParseException they fall back to the
            // NumberFormat below, which every other floating type also uses, so a BigDecimal 5
            // prints as "5.0".
            if (n instanceof Float) {
                try {
                    return NumberUtils.formatFloat((Float)n,locale);
                } catch(gParseException e) {}
            } else if (n instanceof Double) {                
                try {
                    return NumberUtils.formatDouble((Double)n,locale);
                } catch(gParseException e) {}
            }            
            nf.setParseIntegerOnly(false);
                        
            return nf.format(n);
        } else {
            nf.setMinimumFractionDigits(0);
            nf.setParseIntegerOnly(true);
            nf.setMaximumFractionDigits(0);
            // BigInteger is formatted directly so values beyond long range keep all their digits.
            // Any other Number is cut to longValue, so a Double 3.9 given to an integral formatter
            // prints "3".
            if (n instanceof BigInteger) {
                return nf.format(n);
            } else {
                long l = n.longValue();
                return nf.format(l);
            }
        }        
    }        
}
