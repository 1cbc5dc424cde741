package com.wm.util;

/**
 * Rules for NCNames, the XML names without a colon ("Namespaces in XML", production NCName), and
 * the decoding of names that were made NCNames by writing each character not allowed in one as
 * "_xHHHH_" (its UTF-16 code in four hex digits).
 */
public final class NCName
{
    private NCName()
    {
    }

    /**
     * True when s is a non-empty NCName: a letter or '_' first, then letters, digits, '.', '-',
     * '_', combining characters and extenders, and no colon.
     */
    public static boolean validate(String s)
    {
        if (s == null || s.length() == 0)
            return false;
        for (int i = 0; i < s.length(); )
        {
            int c = s.codePointAt(i);
            // Only the first code point must be a name start. Later ones may also be digits, '.',
            // '-', marks or extenders.
            if (i == 0 ? !isNameStart(c) : !isNameChar(c))
                return false;
            // Steps over both chars of a surrogate pair, so a supplementary character is judged as
            // one code point.
            i += Character.charCount(c);
        }
        return true;
    }

    private static boolean isNameStart(int c)
    {
        return c == '_' || Character.isLetter(c) || Character.getType(c) == Character.LETTER_NUMBER;
    }

    private static boolean isNameChar(int c)
    {
        // 0xB7 is the middle dot, which counts as a name character but cannot start a name.
        if (isNameStart(c) || c == '.' || c == '-' || c == 0xB7 || Character.isDigit(c))
            return true;
        int t = Character.getType(c);
        return t == Character.NON_SPACING_MARK || t == Character.COMBINING_SPACING_MARK
            || t == Character.ENCLOSING_MARK || t == Character.MODIFIER_LETTER;
    }

    /**
     * Turns every "_xHHHH_" in s back into the character it stands for; other text is kept.
     * decode("first_x0020_name") gives "first name".
     */
    public static String decode(String s)
    {
        // Without "_x" nothing can change, so s itself (or null) is returned unchanged.
        if (s == null || s.indexOf("_x") < 0)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length())
        {
            char c = s.charAt(i);
            // All seven chars "_xHHHH_" must be in range and hex. A short or malformed run such as
            // "_x12_" is copied as it is.
            if (c == '_' && i + 7 <= s.length() && s.charAt(i + 1) == 'x' && s.charAt(i + 6) == '_'
                && isHex(s, i + 2, i + 6))
            {
                // Four hex digits are at most 0xFFFF, so the cast loses nothing. A supplementary
                // character needs two escapes, one for each surrogate.
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 7;
            }
            else
            {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int to)
    {
        for (int i = from; i < to; i++)
            if (Character.digit(s.charAt(i), 16) < 0)
                return false;
        return true;
    }
}
