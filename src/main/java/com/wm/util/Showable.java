package com.wm.util;

/**
 * An object that can show itself as a display view: a Values of labelled fields.
 */
public interface Showable
{
    /** Returns the display view of this object. */
    Values getView();
}
