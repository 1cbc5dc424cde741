package com.zallador.is.log;

import com.wm.util.JournalLogger;

import java.text.MessageFormat;

/**
 * Writes standardized messages to the server log at a given severity: the message's text is
 * filled with the arguments ({0}, {1} ...) and logged under its major number as facility and
 * its minor number as code, with its id in front, for example "[IS.3.12] text".
 */
public class Log
{
    /**
     * Never instantiated; every call goes through the static methods.
     */
    private Log()
    {
    }

    public static void critical(Message msg, Object... args)
    {
        write(msg, JournalLogger.CRITICAL, args);
    }

    public static void error(Message msg, Object... args)
    {
        write(msg, JournalLogger.ERROR, args);
    }

    public static void warn(Message msg, Object... args)
    {
        write(msg, JournalLogger.WARNING, args);
    }

    public static void info(Message msg, Object... args)
    {
        write(msg, JournalLogger.INFO, args);
    }

    public static void debug(Message msg, Object... args)
    {
        write(msg, JournalLogger.DEBUG, args);
    }

    private static void write(Message msg, int severity, Object[] args)
    {
        // Checked before formatting, so a message whose level is off costs no MessageFormat work.
        if (!JournalLogger.isLogEnabled(msg.getMinor(), msg.getMajor(), severity))
            return;
        String text = msg.getText();
        // Without arguments the text is logged as written, braces and single quotes included; with
        // arguments MessageFormat applies, where a single quote escapes.
        if (text != null && args != null && args.length > 0)
            text = MessageFormat.format(text, args);
        JournalLogger.log(msg.getMinor(), msg.getMajor(), severity, severity,
                "[" + msg.getComponent() + "." + msg.getMajorMinor() + "] " + text);
    }
}
