/*
 * Normalises whitespace in the manner of the XML Schema whiteSpace facet and checks integer
 * arguments. replace turns tab, line feed and carriage return into spaces, and collapse and
 * squeeze both start from its result. handleWhiteSpace picks among these by a whitespace code.
 * getDigitCount counts a decimal's digits after dropping trailing fractional zeros.
 */
package com.wm.lang.schema.datatypev2;

import java.math.BigDecimal;

/**
 * Whitespace and numeric helpers used when checking datatype facets.
 */
public class DTUtil implements Errors{

    /**
     * Same values as WS_PRESERVE, WS_REPLACE and WS_COLLAPSE in Datatype2Keys.
     */
    static final int WHITE_SPACE_PRESERVE_INT = 3;
    static final int WHITE_SPACE_REPLACE_INT = 2;
    static final int WHITE_SPACE_COLLAPSE_INT = 1;

    /**
     * Counts every digit in the decimal's string form, skipping sign and point, then subtracts the
     * zeros that end the fraction. For example, 12.300 has five digits and two trailing zeros,
     * giving 3; null gives -1.
     */
    public static int getDigitCount(BigDecimal bd) {
        if (bd == null) return -1;
        String s = bd.toString();
        boolean afterPoint = false;
        int digits = 0;
        int iz = 0;
        for (int i=0, size=s.length(); i < size; i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                digits++;
                if (afterPoint) {
                    if (c == '0') {
                        iz++;
                    } else {
                        // A non-zero fractional digit resets the run, so only zeros at the very
                        // end are dropped: 1.0050 has five digits minus one, giving 4.
                        iz = 0;
                    }
                }
            } else if (c == '.') {
                afterPoint = true;
            }
        }
        return (digits-iz);
    }

    /**
     * Returns s itself when it holds no tab, line feed or carriage return, and a new string
     * otherwise.
     */
    public static String replace(String s) {
        if (s == null) return null;
        int length = s.length();
        char [] ca = new char[length];
        s.getChars(0, length, ca, 0);
        char ch = '\0';
        boolean valueChanged = false;
        for (int i = 0; i < ca.length; i++) {
            ch = ca[i];
            switch (ch) {
                case 0x9:
                case 0xA:
                case 0xD:
                    ca[i] = ' ';
                valueChanged = true;
                break;
                default :
                break;
            }
        }
        if (valueChanged)
            return new String(ca);
        else
            return s;
    }

    /**
     * Returns true if s consists only of whitespace characters.
     */
    public static boolean containsSpace(String s) {
        // An empty string passes, since the loop never runs.
        int j = 0;
        while (j < s.length()) {
            switch (s.charAt(j)) {
                case 0x9:
                case 0xA:
                case 0xD:
                case ' ':
                    break;
                default :
                    return false;
            }
            j++;
        }
        return true;
    }

    /**
     * For example, "a\t\tb " becomes "a  b " after replace; each run of spaces then shrinks to one
     * and the ends are trimmed, giving "a b".
     */
    public static String collapse(String s) {
        String cs = replace(s);
        int length = cs.length();
        StringBuffer sb = new StringBuffer(length);
        char ch = '\0';
        char prevCh;
        boolean prevWasSpace = false;
        boolean valueChanged = false;
        for (int i = 0; i < length; i++) {
            prevCh = ch;
            ch = cs.charAt(i);
            switch (ch) {
                case ' ' :
                    if (!prevWasSpace) {
                        prevWasSpace = true;
                        sb.append(' ');
                        valueChanged = true;
                    }
                    break;
                default :
                    prevWasSpace = false;
                    sb.append(ch);
                    break;
            }
        }
        if (valueChanged)
            return sb.toString().trim();
        else
            return cs;
    }

    /**
     * Any code other than replace or collapse, including preserve, returns s unchanged.
     */
    public static String handleWhiteSpace(String s, int wsType) {
        if (s == null) return null;
        String hs = null;

        if (wsType == WHITE_SPACE_REPLACE_INT) {
            hs = replace(s);
        } else if (wsType == WHITE_SPACE_COLLAPSE_INT){
            hs = collapse(s);
        } else {
            hs = s;
        }
        return hs;
    }

    /**
     * Removes all whitespace characters from s.
     */
    public static String squeeze(String s) {
        // For example, " a b\tc " gives "abc".
        String cs = replace(s);
        int length = cs.length();
        StringBuffer sb = new StringBuffer(length);
        char ch = '\0';
        for (int i = 0; i < length; i++) {
            ch = cs.charAt(i);
            switch (ch) {
                case ' ' :
                    break;
                default :
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString().trim();
    }

    /**
     * Whatever Integer.parseInt rejects, such as null, decimals or values beyond int range, counts
     * as false; "0" passes here but fails isPosInteger.
     */
    public static boolean isNonNegInteger(String lexRep) {
        try {
            int i = Integer.parseInt( lexRep);
            if (i >= 0) return true;
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isPosInteger(String lexRep) {
        try {
            int i = Integer.parseInt(lexRep);
            if (i > 0) return true;
            return false;
        } catch (Exception ex) {
            return false;
        }
    }


}
