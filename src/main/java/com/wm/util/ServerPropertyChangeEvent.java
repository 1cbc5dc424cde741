package com.wm.util;

/**
 * Callback for changes of server properties whose keys match the pattern it was registered with
 * (see {@link ServerProperties#registerCallBack}). Each call runs on a thread of its own.
 */
public interface ServerPropertyChangeEvent
{
    /** A property that did not exist was set. */
    void onAdd(String key, String value);

    /** A property was removed. */
    void onDelete(String key, String oldValue);

    /** A property got a new value. */
    void onChange(String key, String oldValue, String newValue);
}
