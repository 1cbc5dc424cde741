package com.wm.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Writes a Properties object in the format of {@link Properties#store(OutputStream, String)},
 * with the keys in sorted order so the file is stable between saves.
 */
public class SortedPropertiesWriter
{
    private final Properties props;

    public SortedPropertiesWriter(Properties props)
    {
        this.props = props;
    }

    /** Writes the properties, sorted by key, with comments as the header comment. */
    public void store(OutputStream out, String comments) throws IOException
    {
        // Keys are compared by their text, so non-String keys do not make TreeMap throw. Keys with
        // equal text collapse into one entry.
        final TreeMap<Object, Object> sorted = new TreeMap<Object, Object>(new Comparator<Object>()
        {
            public int compare(Object a, Object b)
            {
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
        });
        // Works on a copy, so props keeps its own contents and order.
        sorted.putAll(props);
        Properties ordered = new Properties()
        {
            private static final long serialVersionUID = 1L;

            // store writes the entries in the order of entrySet
            public Set<Map.Entry<Object, Object>> entrySet()
            {
                return Collections.unmodifiableSet(new LinkedHashSet<Map.Entry<Object, Object>>(sorted.entrySet()));
            }
        };
        // Properties.store still writes its usual header comment and date line before the entries.
        ordered.store(out, comments);
    }
}
