package com.wm.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The settings (the watt.* properties) as the library reads them. A setting is looked up first in
 * the server properties, which hold the values set at run time through {@link #setProperty}, then
 * in the system properties of the JVM.
 * <p>
 * The two-argument lookups take the default first and the key second:
 * <code>Config.getProperty("rename", "watt.server.logRotate")</code>.
 */
public final class Config
{
    /** Values set at run time; they win over the system properties. */
    private static final ServerProperties serverProps = new ServerProperties();

    /**
     * Volatile so that an address stored by one thread is seen by others. Threads racing on the
     * first call may each look it up, and the last write is kept.
     */
    private static volatile InetAddress localHost;

    private Config()
    {
    }

    /**
     * Returns the value of the setting, or null when it is set nowhere.
     */
    public static String getProperty(String key)
    {
        // System.getProperty throws on a null key, so null is answered here instead.
        if (key == null)
            return null;
        // Server properties come first, so a value set at run time hides a system property with
        // the same key.
        String value = serverProps.getProperty(key);
        if (value == null)
            value = System.getProperty(key);
        return value;
    }

    /**
     * Returns the value of the setting, or dflt when it is set nowhere.
     */
    public static String getProperty(String dflt, String key)
    {
        String value = getProperty(key);
        // Only an unset key gives dflt. A value set to blanks is returned as it stands.
        return value == null ? dflt : value;
    }

    /**
     * Sets a setting for this run; a null value removes it again, so the system property (if any)
     * shows through. Changes made here notify the callbacks registered with the server
     * properties.
     */
    public static void setProperty(String key, String value)
    {
        // A null key is ignored without notice.
        if (key == null)
            return;
        if (value == null)
            serverProps.remove(key);
        else
            serverProps.setProperty(key, value);
    }

    /**
     * Returns the setting as an int; a missing value gives dflt, and a value that is not a number
     * is reported and gives dflt too.
     */
    public static int getIntProperty(int dflt, String key)
    {
        String value = getProperty(key);
        if (value == null)
            return dflt;
        try
        {
            // Trimmed so " 8080 " parses. Values such as "8080.0" or "0x1F" fail and give dflt.
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException nfe)
        {
            // Logged with the key, the rejected value and the default used instead.
            JournalLogger.logWarning(6, JournalLogger.FAC_WMUTIL, new Object[] {key, value, Integer.toString(dflt)});
            return dflt;
        }
    }

    /**
     * Like {@link #getIntProperty}, but a value below 1 also gives dflt.
     */
    public static int getPositiveIntProperty(int dflt, String key)
    {
        int value = getIntProperty(dflt, key);
        if (value <= 0)
        {
            // No second warning when the value already equals dflt, e.g. after an unparsable value
            // was warned about above. A dflt of 0 or below is itself returned: dflt 10 with "-3"
            // gives 10, but dflt 0 when unset gives 0.
            if (value != dflt)
                JournalLogger.logWarning(6, JournalLogger.FAC_WMUTIL, new Object[] {key, Integer.toString(value), Integer.toString(dflt)});
            return dflt;
        }
        return value;
    }

    /**
     * Returns the setting as a boolean: "true" (any case) is true, any other value false, and a
     * missing value gives dflt.
     */
    public static boolean getBooleanProperty(boolean dflt, String key)
    {
        String value = getProperty(key);
        if (value == null)
            return dflt;
        // "yes" or "1" gives false, not dflt.
        return Boolean.parseBoolean(value.trim());
    }

    /**
     * Returns the address of this host, looked up once and then kept. A failed lookup is logged
     * and thrown, and tried again on the next call.
     */
    public static InetAddress getLocalHost() throws UnknownHostException
    {
        InetAddress addr = localHost;
        if (addr == null)
        {
            try
            {
                addr = InetAddress.getLocalHost();
            }
            catch (UnknownHostException e)
            {
                // Logged before rethrowing, so each failed attempt leaves its own journal entry.
                JournalLogger.logError(1, JournalLogger.FAC_WMUTIL, e.toString());
                throw e;
            }
            localHost = addr;
        }
        return addr;
    }
}
