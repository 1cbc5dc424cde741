package com.zallador.is.log;

/**
 * Identifies a standardized message: the component (product) that owns it and its major and minor
 * numbers.
 */
public class MessageID
{
    private final String component;
    private final int major;
    private final int minor;

    /**
     * Values are kept as given; nothing here checks the component or the range of either number.
     */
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
}
