package com.zallador.g11n.util;

import java.util.Locale;

/**
 * An internationalization context: the locale work is done in, named by an RFC 3066 language tag
 * ("de-CH"), or an abstract policy that is resolved when used: "$null" (no policy) and "$default"
 * stand for the server's default locale, "$user" for the locale of the user who invokes.
 */
public class iContext
{
    /** No policy set: the server default applies. */
    public static final String NULL_POLICY = "$null";
    /** The server's default locale. */
    public static final String SERVER_DEFAULT = "$default";
    /** The locale of the invoking user. */
    public static final String USER_DEFAULT = "$user";

    private final String key;
    private final Locale locale;

    /** A context with no policy: the server default applies. */
    public iContext()
    {
        this(NULL_POLICY);
    }

    /** A context for locale (no policy for null). */
    public iContext(Locale locale)
    {
        this.locale = locale;
        // The key is the canonical tag, so locales equal as Locale give equal keys.
        this.key = locale == null ? NULL_POLICY : locale.toLanguageTag();
    }

    /** A copy of other (no policy for null). */
    public iContext(iContext other)
    {
        // The copy shares the Locale, which is immutable.
        this.key = other == null ? NULL_POLICY : other.key;
        this.locale = other == null ? null : other.locale;
    }

    /**
     * A context for an RFC 3066 language tag ("en-US", also "en_US") or one of the abstract
     * policies; null or empty text means no policy.
     */
    public iContext(String tag)
    {
        // Any text starting with "$" is kept as a policy key, trimmed, even one that is not among
        // the three constants.
        if (tag == null || tag.trim().length() == 0 || tag.startsWith("$"))
        {
            this.key = (tag == null || tag.trim().length() == 0) ? NULL_POLICY : tag.trim();
            this.locale = null;
        }
        else
        {
            // Underscores become hyphens, so "en_US" parses like "en-US". The key then holds the
            // normalized tag, so "en_us" becomes "en-US".
            this.locale = Locale.forLanguageTag(tag.trim().replace('_', '-'));
            this.key = locale.toLanguageTag();
        }
    }

    /** The context of the server's default locale. */
    public static iContext getDefault()
    {
        // This fixes the default at the time of the call; a later change of the JVM default does
        // not affect it, unlike "$default", which is resolved on use.
        return new iContext(Locale.getDefault());
    }

    /** True for an abstract policy, which names no locale itself. */
    public boolean isAbstract()
    {
        // Every "$" key is abstract, including unknown ones, so an unknown policy is neither the
        // user nor the server default.
        return locale == null;
    }

    /** Returns the abstract policy key ("$null", "$default", "$user"), or null for a locale. */
    public String getAbstractKey()
    {
        return isAbstract() ? key : null;
    }

    /** True for the policy "use the invoking user's locale". */
    public boolean isUserDefault()
    {
        return USER_DEFAULT.equals(key);
    }

    /** True for the policies that mean the server's default locale. */
    public boolean isServerDefault()
    {
        // "$null" and "$default" both count as the server default.
        return NULL_POLICY.equals(key) || SERVER_DEFAULT.equals(key);
    }

    /**
     * Returns the Java locale of this context. An abstract policy gives the JVM default locale
     * when useDefault is set, else null.
     */
    public Locale getJavaLocale(boolean useDefault)
    {
        if (locale != null)
            return locale;
        // Without useDefault, an abstract policy gives null, and the caller must resolve it, for
        // example "$user".
        return useDefault ? Locale.getDefault() : null;
    }

    /** Returns the language tag, or the policy key of an abstract policy. */
    public String toString()
    {
        return key;
    }
}
