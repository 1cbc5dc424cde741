package com.wm.util.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats the messages of a bundle whose keys are "facility.code" (for example "67.3"): the entry
 * is formatted with the arguments by {@link MessageFormat}.
 */
public class MessageFormatter
{
    private final ResourceBundle bundle;

    public MessageFormatter(ResourceBundle bundle)
    {
        this.bundle = bundle;
    }

    /**
     * Returns the entry "facility.code" formatted with args. A missing entry gives the key
     * followed by the arguments, so nothing is lost.
     */
    public String format(int facility, int code, Object[] args)
    {
        String key = facility + "." + code;
        String pattern = null;
        try
        {
            // A null bundle behaves as if every entry were missing.
            Object o = bundle == null ? null : bundle.getObject(key);
            // An entry that is not a String is treated as missing.
            if (o instanceof String)
                pattern = (String) o;
        }
        catch (MissingResourceException mre)
        {
            // reported through the fallback text below
        }
        if (pattern == null)
        {
            // For example a missing 67.3 with arguments "a" and 5 gives "67.3 a 5".
            StringBuilder sb = new StringBuilder(key);
            if (args != null)
                for (Object a : args)
                    sb.append(' ').append(a);
            return sb.toString();
        }
        // Without arguments the pattern is returned unformatted, so quotes and braces in it stay
        // as written.
        if (args == null || args.length == 0)
            return pattern;
        try
        {
            return MessageFormat.format(pattern, args);
        }
        catch (IllegalArgumentException iae)
        {
            // A pattern that MessageFormat cannot parse is returned as it stands, without the
            // arguments.
            return pattern;
        }
    }
}
