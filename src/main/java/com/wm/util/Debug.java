package com.wm.util;

/**
 * Holds the server's debug trace: the one {@link Trace} that the server log is written through
 * ({@link #dbg}), and the trace objects that components register under a name (see
 * {@link Debug2#registerComponent}). The trace writes to standard output at the level named by
 * watt.debug.level (a number 0 to 10 or one of the level names of {@link JournalLogger}).
 */
public class Debug
{
    /** The server's debug trace. */
    public static Trace dbg = createTrace();

    /** Registered component traces, by upper-case component name. */
    protected static Values compMap = new Values();

    protected Debug()
    {
    }

    /**
     * Runs once, when the class is first loaded, so watt.debug.level is read only here.
     */
    private static Trace createTrace()
    {
        Trace t = new Trace((String) null);
        // An unset or unreadable level gives INFO (5).
        t.setLevel(JournalLogger.toLevel(Config.getProperty("watt.debug.level"), JournalLogger.INFO));
        return t;
    }

    /**
     * Writes msg to the server log when the debug level is at least lvl.
     */
    public static void log(int lvl, String msg)
    {
        dbg.log(lvl, msg);
    }
}
