/*
 * Holds java.util.regex pattern strings and tests whether a string fully matches at least one of
 * them. The factories wrap one pattern or an array, and match compiles every pattern afresh on
 * each call.
 */
package com.wm.lang.schema.datatypev2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class JavaRegex extends PlugableRegex  {

    public String[] _strPatterns = null;


    public static JavaRegex create(String[] strPatterns) {
        return new JavaRegex(strPatterns);
    }

    public static JavaRegex create(String strPattern) {
        // A null single pattern gives no object, while create(String[]) with null gives an
        // instance that accepts everything.
        if (strPattern == null)
            return null;

        String[] strPatterns = new String[1];
        strPatterns[0] = strPattern;
        return new JavaRegex(strPatterns);
    }

    private JavaRegex(String[] strPatterns) {
        this();
        setPatterns(strPatterns);
    }

    private JavaRegex() {
    }

    public void setPatterns(String[] strPatterns) {
        // Null is ignored, so this cannot clear patterns that were set earlier.
        if ((strPatterns != null))
            _strPatterns = strPatterns;
    }

    public String[] getStrPatterns() {
        return _strPatterns;
    }

    public boolean match(String s) {
        if (_strPatterns == null)
            return true;
        // Starts true only for an empty array, so {} accepts any string.
        boolean valid = (_strPatterns.length == 0);
        for (String strPattern : _strPatterns) {
            Pattern pattern;
            try {
                pattern = Pattern.compile(strPattern);
            } catch (PatternSyntaxException pse) {
                // An invalid pattern is skipped. For {"[", "a+"} and "aa", "[" is dropped and "a+"
                // matches, so the result is true.
                pattern = null;
            }
            if (pattern != null) {
                Matcher matcher = pattern.matcher(s);
                // matches() needs the whole string, so "a+" rejects "aab".
                if (matcher.matches()) {
                    valid = true;
                    break;
                }
            }
        }
        return valid;
    }

}
