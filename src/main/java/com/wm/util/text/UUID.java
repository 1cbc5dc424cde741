package com.wm.util.text;

/**
 * Random (version 4) UUIDs from a cryptographically strong generator, as text.
 */
public final class UUID
{
    private UUID()
    {
    }

    /** Returns a new UUID as 32 hex digits without hyphens. */
    public static String generate()
    {
        return _generate(false);
    }

    /**
     * Returns a new UUID, in the 36-character form with hyphens when hyphens is set, else as 32
     * hex digits.
     */
    public static String _generate(boolean hyphens)
    {
        String s = java.util.UUID.randomUUID().toString();
        // randomUUID text is 36 characters in groups of 8-4-4-4-12, and dropping the four hyphens
        // leaves 32.
        return hyphens ? s : s.replace("-", "");
    }
}
