package com.wm.util;

/**
 * The global variables that flow steps substitute for %name% patterns. The server defines them; in
 * this library the variable name is the setting "watt.server.globalVariable." + name (see
 * {@link Config}).
 */
public final class GlobalVariables
{
    /** Prefix of the settings that hold the global variables. */
    private static final String PREFIX = "watt.server.globalVariable.";

    private static final GlobalVariables instance = new GlobalVariables();

    private GlobalVariables()
    {
    }

    public static GlobalVariables getInstance()
    {
        return instance;
    }

    /**
     * Returns the clear text value of the global variable name, or null when there is no such
     * variable.
     */
    public String getDecryptedValue(String name)
    {
        // A null or empty name gives null without a lookup, so the bare prefix is never queried.
        if (name == null || name.length() == 0)
            return null;
        // The value is returned as the setting holds it.
        return Config.getProperty(PREFIX + name);
    }
}
