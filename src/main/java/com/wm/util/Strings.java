package com.wm.util;

/**
 * The string helpers of {@link com.wm.util.text.Strings} under their older package name; both
 * names reach the same methods.
 */
public class Strings extends com.wm.util.text.Strings
{
    /**
     * Protected, so the class is never instantiated but can still be extended.
     */
    protected Strings()
    {
    }
}
