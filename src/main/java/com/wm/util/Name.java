package com.wm.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An interned name (an XML name, prefix or namespace URI). {@link #create} returns one instance
 * per distinct string, so names can be compared with == and used as cheap hash keys.
 */
public final class Name implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final ConcurrentHashMap<String, Name> names = new ConcurrentHashMap<String, Name>(1000);

    private final String name;

    private Name(String name)
    {
        this.name = name;
    }

    /**
     * Returns the one Name for s, creating it on first use; null gives null.
     */
    public static Name create(String s)
    {
        if (s == null)
            return null;
        // Checks the table first, so an already interned string allocates nothing.
        Name n = names.get(s);
        if (n == null)
        {
            Name created = new Name(s);
            // If another thread stored a Name first, that one wins and created is dropped. This
            // keeps one instance per string.
            n = names.putIfAbsent(s, created);
            if (n == null)
                n = created;
        }
        return n;
    }

    public String toString()
    {
        return name;
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public boolean equals(Object o)
    {
        // Also compares the text, so equals agrees with hashCode even for two distinct instances.
        return this == o || (o instanceof Name && ((Name) o).name.equals(name));
    }

    /** Keeps names interned across serialization. */
    private Object readResolve() throws ObjectStreamException
    {
        // Without this, deserializing would produce a second instance and == comparisons would
        // fail.
        return create(name);
    }
}
