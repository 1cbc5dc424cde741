package com.wm.util;

import com.wm.resources.B2BCoreMsgBundle;
import com.wm.util.i18n.MessageFormatter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Writes messages to the server log by message code, facility and severity. The text of a message
 * is the entry "facility.code" of the core message bundle ({@link B2BCoreMsgBundle}), formatted
 * with the message's arguments; codes 9998 (exception) and 9999 (plain text) fall back to the
 * entries of facility 0. A message is written when its severity is not above the current level of
 * the server's debug trace ({@link Debug#dbg}).
 * <p>
 * Severities: 1 critical, 2 error, 4 warning, 5 info, 6 debug and 7 to 10 the finer debug levels
 * of logDebugPlus (debug plus 1 to 4).
 */
public class JournalLogger
{
    /**
     * Severity 3 has no name, but toLevel accepts it; at level 3 only critical and error messages
     * are written.
     */
    public static final int OFF = 0;
    public static final int CRITICAL = 1;
    public static final int ERROR = 2;
    public static final int WARNING = 4;
    public static final int INFO = 5;
    public static final int DEBUG = 6;
    /** The finest level; debug plus levels above 4 are written at this one. */
    public static final int TRACE = 10;

    /** The utility facility. */
    public static final int FAC_WMUTIL = 77;

    private static final String GROUP = B2BListResourceBundle.DEFAULT_PROD_GROUP;
    private static final String COMPONENT = B2BListResourceBundle.DEFAULT_PROD_COMPONENT;

    private static final ResourceBundle messages = new B2BCoreMsgBundle();

    private JournalLogger()
    {
    }

    /**
     * Turns a level setting into a level: a number from 0 to 10, or one of the names off,
     * critical (or fatal), error, warn (or warning), info, debug and trace. Anything else gives
     * dflt.
     */
    public static int toLevel(String value, int dflt)
    {
        if (value == null)
            return dflt;
        // Trimmed and lower-cased, so level names are case-insensitive.
        String v = value.trim().toLowerCase();
        switch (v)
        {
            case "off": return OFF;
            case "fatal":
            case "critical": return CRITICAL;
            case "error": return ERROR;
            case "warn":
            case "warning": return WARNING;
            case "info": return INFO;
            case "debug": return DEBUG;
            case "trace": return TRACE;
            default:
                try
                {
                    int lvl = Integer.parseInt(v);
                    // Out-of-range numbers such as 11 or -1 give dflt.
                    return (lvl < OFF || lvl > TRACE) ? dflt : lvl;
                }
                catch (NumberFormatException nfe)
                {
                    return dflt;
                }
        }
    }

    /** Returns the current level of the server log. */
    public static int getLevel()
    {
        return Debug.dbg.getLevel();
    }

    /** Severity of a debug plus level: debug plus 1 is 7, and 4 or more is 10. */
    private static int debugPlus(int level)
    {
        // A level of 1 or less gives 7, 2 gives 8, and 4 or more is capped at 10.
        return Math.min(DEBUG + Math.max(level, 1), TRACE);
    }

    public static boolean isLogEnabled(int facility, int severity)
    {
        // The facility is not used. A lower number is more severe, so at level 5 severities 1, 2,
        // 4 and 5 pass.
        return severity <= getLevel();
    }

    public static boolean isLogEnabled(int code, int facility, int severity)
    {
        // The code is not used either.
        return isLogEnabled(facility, severity);
    }

    public static boolean isLogEnabledDebug(int code, int facility)
    {
        return isLogEnabled(facility, DEBUG);
    }

    public static boolean isLogEnabledDebugPlus(int level, int code, int facility)
    {
        return isLogEnabled(facility, debugPlus(level));
    }

    /**
     * Returns the entry "facility.code" of bundle formatted with args. A missing entry gives the
     * key followed by the arguments.
     */
    public static String getString(ResourceBundle bundle, int facility, int code, Object[] args)
    {
        return new MessageFormatter(bundle).format(facility, code, args);
    }

    private static String lookup(ResourceBundle bundle, String key)
    {
        if (bundle == null)
            return null;
        try
        {
            Object o = bundle.getObject(key);
            return o instanceof String ? (String) o : null;
        }
        catch (MissingResourceException mre)
        {
            return null;
        }
    }

    /** Turns a single argument into the argument list: arrays are taken as the list itself. */
    private static Object[] toArgs(Object arg)
    {
        // Only Object[] is taken as the list. Other arrays, such as int[], become a single
        // argument.
        if (arg instanceof Object[])
            return (Object[]) arg;
        return new Object[] {arg};
    }

    /**
     * Formats the message and writes it; a Throwable among the arguments gets its stack trace
     * written too when the level is debug or finer.
     */
    private static void write(int code, int facility, int severity, Object[] args)
    {
        // A severity of 0 or less would pass every level, even off, so it is written as info.
        if (severity <= OFF)
            severity = INFO;
        // Checked first, so nothing is looked up or formatted for a filtered message.
        if (!isLogEnabled(facility, severity))
            return;
        String text;
        // The facility entry is tried before facility 0, e.g. "77.9998" and then "0.9998".
        if (lookup(messages, facility + "." + code) != null)
            text = getString(messages, facility, code, args);
        else if (lookup(messages, "0." + code) != null)
            text = getString(messages, 0, code, args);
        else
        {
            // no text for the code: the arguments are the message
            StringBuilder sb = new StringBuilder();
            if (args != null)
                for (Object a : args)
                    sb.append(sb.length() == 0 ? "" : " ").append(a);
            text = sb.toString();
        }
        writeText(code, facility, severity, text);
        // Stack traces need level 6 or finer, even when the message itself is written at error.
        if (args != null && getLevel() >= DEBUG)
        {
            for (Object a : args)
            {
                if (a instanceof Throwable)
                {
                    StringWriter sw = new StringWriter();
                    ((Throwable) a).printStackTrace(new PrintWriter(sw));
                    // The trace is written at the message's own severity.
                    Debug.dbg.print(severity, sw.toString());
                }
            }
        }
    }

    private static void writeText(int code, int facility, int severity, String text)
    {
        // The facility is zero-padded to four digits, e.g. 77 becomes "0077". Group and component
        // are always the defaults.
        Debug.dbg.WriteLog(code, severity, facility, String.format("%04d", facility), text, GROUP, COMPONENT);
    }

    /**
     * A call like log(code, facility, 5) selects the int overload, so 5 is the severity and not an
     * argument.
     */
    public static void log(int code, int facility, int severity)
    {
        write(code, facility, severity, null);
    }

    /** Logs at error severity; arg is usually the exception of code 9998. */
    public static void log(int code, int facility, Object arg)
    {
        // The severity is always ERROR, whatever arg is.
        write(code, facility, ERROR, toArgs(arg));
    }

    public static void log(int code, int facility, int severity, Object arg)
    {
        write(code, facility, severity, toArgs(arg));
    }

    public static void log(int code, int facility, int severity, Object arg1, Object arg2)
    {
        write(code, facility, severity, new Object[] {arg1, arg2});
    }

    /**
     * Writes msg, which is already formatted, as the text of the message; it is written when the
     * level reaches both severity and level.
     */
    public static void log(int code, int facility, int severity, int level, String msg)
    {
        // Written at the less severe of the two, e.g. severity 2 with level 6 appears only when
        // the log level is 6 or more.
        int sev = Math.max(severity, level);
        if (isLogEnabled(facility, sev))
            writeText(code, facility, sev, msg);
    }

    public static void logCritical(int code, int facility)
    {
        write(code, facility, CRITICAL, null);
    }

    public static void logCritical(int code, int facility, Object arg)
    {
        write(code, facility, CRITICAL, toArgs(arg));
    }

    public static void logError(int code, int facility)
    {
        write(code, facility, ERROR, null);
    }

    public static void logError(int code, int facility, Object arg)
    {
        write(code, facility, ERROR, toArgs(arg));
    }

    public static void logError(int code, int facility, Object arg1, Object arg2)
    {
        write(code, facility, ERROR, new Object[] {arg1, arg2});
    }

    public static void logWarning(int code, int facility)
    {
        write(code, facility, WARNING, null);
    }

    public static void logWarning(int code, int facility, Object arg)
    {
        write(code, facility, WARNING, toArgs(arg));
    }

    public static void logWarning(int code, int facility, Object arg1, Object arg2)
    {
        write(code, facility, WARNING, new Object[] {arg1, arg2});
    }

    public static void logInfo(int code, int facility)
    {
        write(code, facility, INFO, null);
    }

    public static void logInfo(int code, int facility, Object arg)
    {
        write(code, facility, INFO, toArgs(arg));
    }

    public static void logDebug(int code, int facility, Object arg)
    {
        write(code, facility, DEBUG, toArgs(arg));
    }

    public static void logDebug(int code, int facility, Object arg1, Object arg2)
    {
        write(code, facility, DEBUG, new Object[] {arg1, arg2});
    }

    /** Logs at debug plus 1. */
    public static void logDebugPlus(int code, int facility, Object arg)
    {
        // Debug plus 1 is severity 7.
        write(code, facility, debugPlus(1), toArgs(arg));
    }

    public static void logDebugPlus(int level, int code, int facility, Object arg)
    {
        write(code, facility, debugPlus(level), toArgs(arg));
    }

    public static void logDebugPlus(int level, int code, int facility, Object arg1, Object arg2)
    {
        write(code, facility, debugPlus(level), new Object[] {arg1, arg2});
    }
}
