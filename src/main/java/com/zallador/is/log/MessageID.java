package com.zallador.is.log;

/**
 * Identifies a standardized message: the component (product) that owns it and its major and minor
 * numbers, written "component.major.minor".
 */
public class MessageID
{
    private final String component;
    private final int major;
    private final int minor;

    public MessageID(String component, int major, int minor)
    {
        this.component = component;
        this.major = major;
        this.minor = minor;
    }

    public String getComponent()
    {
        return component;
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public String toString()
    {
        return component + "." + major + "." + minor;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof MessageID))
            return false;
        MessageID m = (MessageID) o;
        return major == m.major && minor == m.minor
            && (component == null ? m.component == null : component.equals(m.component));
    }

    public int hashCode()
    {
        return (component == null ? 0 : component.hashCode()) * 31 * 31 + major * 31 + minor;
    }
}
