package com.wm.data;

/**
 * An XML document held as an ordered list of items: elements (each with one or more values and
 * the attributes of each value), body text, processing instructions and comments.
 */
public interface XData {

    /** Returns a new, unpositioned cursor over the items. */
    XDataCursor getXDataCursor();
}
