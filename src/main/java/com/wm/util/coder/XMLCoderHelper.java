package com.wm.util.coder;

/**
 * Escapes the record keys that XMLCoder writes in its name attributes. The XML specials become
 * entities, which the parser turns back; tab, line feed and carriage return become character
 * references so attribute normalisation keeps them; other control characters, which XML cannot
 * carry, and the backslash become \\uXXXX, which decodeString turns back.
 */
public class XMLCoderHelper {

    private XMLCoderHelper() {
    }

    public static String encodeString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\t': sb.append("&#9;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (ch < 0x20 || ch == '\\') {
                        sb.append(String.format("\\u%04X", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Turns each \\uXXXX written by encodeString back into its character.
     */
    public static String decodeString(String s) {
        // Without a backslash nothing was escaped, so the string is returned as it is.
        if (s == null || s.indexOf('\\') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2)) {
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                // Skips u and the four digits; the loop's i++ then moves past the last digit, six
                // characters in all.
                i += 5;
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from) {
        // Fewer than four characters left means there is no escape here.
        if (from + 4 > s.length()) {
            return false;
        }
        for (int i = from; i < from + 4; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
