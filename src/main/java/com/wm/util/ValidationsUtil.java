package com.wm.util;

import com.wm.util.resources.ValidationExceptionBundle;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks of input values: emptiness, forbidden characters, length, and the type of the values read
 * from a map. A failed check raises a ServerException with a message of
 * {@link ValidationExceptionBundle}.
 */
public final class ValidationsUtil
{
    private ValidationsUtil()
    {
    }

    /** True for null and for the empty string. */
    public static boolean isNullOREmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * Fails when value contains a character that regex (a character class such as "[#&@]")
     * matches; readableChars lists those characters for the message.
     */
    public static void validateForSpecialChars(String field, String value, String regex, String readableChars)
        throws ServerException
    {
        // The regex is compiled on every call, and a single match anywhere fails the value. Null
        // passes. The message gets field, then readableChars.
        if (value != null && Pattern.compile(regex).matcher(value).find())
            throw new ServerException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_CONTAINS_INVALID_CHARS,
                "", new Object[] {field, readableChars});
    }

    /** Fails when value is longer than maxLength characters. */
    public static void validateForLength(String field, String value, int maxLength) throws ServerException
    {
        // Counts UTF-16 chars, so a supplementary character counts as two. Null passes.
        if (value != null && value.length() > maxLength)
            throw new ServerException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_LENGTH,
                "", new Object[] {field, Integer.toString(maxLength)});
    }

    /** Returns map's value for key, which must be absent or of the given type. */
    public static Object getObject(Map<String, Object> map, String key, Class<?> type) throws ServerException
    {
        // The key also serves as the display name in the message.
        return getObject(map, key, key, type);
    }

    /**
     * Returns map's value for key, which must be absent (giving null) or of the given type;
     * displayName names the value in the message.
     */
    public static Object getObject(Map<String, Object> map, String key, String displayName, Class<?> type)
        throws ServerException
    {
        // A null map reads as absent, so the result is null rather than a failure.
        Object value = map == null ? null : map.get(key);
        // Subclasses of type also pass. The message gets displayName and the expected class name.
        if (value != null && !type.isInstance(value))
            throw new ServerException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE,
                "", new Object[] {displayName, type.getName()});
        return value;
    }

    /** Returns map's value for key, which must be absent or a String. */
    public static String getString(Map<String, Object> map, String key) throws ServerException
    {
        // The cast cannot fail, since getObject has already checked the type.
        return (String) getObject(map, key, key, String.class);
    }

    /** Returns map's value for key, which must be absent or a String named displayName. */
    public static String getString(Map<String, Object> map, String key, String displayName) throws ServerException
    {
        return (String) getObject(map, key, displayName, String.class);
    }
}
