package com.wm.util;

/**
 * What {@link ServerProperties#registerCallBack} returns: the key pattern and the callback, to be
 * handed back to unregisterCallBack.
 */
public class ServerPropertyCallbackHandle
{
    private final String pattern;
    private final ServerPropertyChangeEvent callback;

    /**
     * Only records what was registered; neither value is checked or copied here.
     */
    public ServerPropertyCallbackHandle(String pattern, ServerPropertyChangeEvent callback)
    {
        this.pattern = pattern;
        this.callback = callback;
    }

    public String getPattern()
    {
        return pattern;
    }

    public ServerPropertyChangeEvent getCallback()
    {
        return callback;
    }
}
