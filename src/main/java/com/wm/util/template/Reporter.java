package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.xform.DateTimeDT;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The output and the values of one evaluation of a template: tokens read the values by name
 * ({@link #get}) and append their text. While a token loops, INDEX is the index of the current
 * element (-1 outside a loop), key the current key, keyCursor a cursor positioned on it and
 * currentCodable the record whose fields are looked up when a name is not found.
 * <p>
 * The cache of compiled templates (DSP pages) is shared by all reporters; this library compiles
 * no pages itself, so here it stays empty.
 */
public class Reporter
{
    /**
     * Static, so clearing it affects every reporter.
     */
    private static final ConcurrentHashMap<String, Object> dspCache = new ConcurrentHashMap<String, Object>();

    /**
     * Tokens set these public fields while they loop; -1 means no loop.
     */
    public int INDEX = -1;
    public String key;
    public IDataCursor keyCursor;
    public IData currentCodable;
    public Locale locale;

    private final IData values;
    private final long lastModified;
    private final StringBuilder out = new StringBuilder();

    /**
     * @param values the values the template reads
     * @param locale the locale of the output (null for the JVM default)
     * @param lastModified modification time of the template, for $lastmod (0 if unknown)
     */
    public Reporter(IData values, Locale locale, long lastModified)
    {
        this.values = values;
        // A null locale becomes the JVM default once, here.
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.lastModified = lastModified;
    }

    /** Returns the value of name, or null. */
    public Object get(String name)
    {
        // Null values or a null name give null instead of an exception.
        if (values == null || name == null)
            return null;
        IDataCursor c = values.getCursor();
        try
        {
            return IDataUtil.get(c, name);
        }
        finally
        {
            // The cursor is destroyed even when the lookup throws.
            c.destroy();
        }
    }

    /** Appends s (nothing for null). */
    public void append(String s)
    {
        if (s != null)
            out.append(s);
    }

    /** Appends time in the server's date stamp format, as ValueToken shows dates. */
    private void appendTime(long time)
    {
        // The setting is read on each call, so a change applies to later output of the same
        // reporter.
        String fmt = Config.getProperty("yyyy-MM-dd HH:mm:ss z", "watt.server.dateStampFmt");
        out.append(DateTimeDT.convertDate(new Date(time), fmt, null, locale));
    }

    /** Appends the current date and time in the server's date stamp format. */
    public void appendDate()
    {
        appendTime(System.currentTimeMillis());
    }

    /** Appends the name of this host ("localhost" when it cannot be found). */
    public void appendHost()
    {
        try
        {
            // If the local host cannot be resolved, "localhost" is written instead.
            out.append(Config.getLocalHost().getHostName());
        }
        catch (java.net.UnknownHostException e)
        {
            out.append("localhost");
        }
    }

    /** Appends the modification time of the template, when it is known. */
    public void appendLastMod()
    {
        // 0 or a negative time means unknown: nothing is appended, not a date at the epoch.
        if (lastModified > 0L)
            appendTime(lastModified);
    }

    /** Returns the output so far. */
    public String toString()
    {
        // Reading the output does not reset it.
        return out.toString();
    }

    /**
     * Drops every cached template, so each is compiled again on its next use. Returns true once
     * the cache is empty.
     */
    public static boolean removeDSPsFromCache()
    {
        dspCache.clear();
        // clear is not atomic on a ConcurrentHashMap. An entry added meanwhile by another thread
        // makes this return false.
        return dspCache.isEmpty();
    }
}
