package com.wm.xsd.coder;

/**
 * The markup pieces a component coder produces for one component, in writing order, and whether
 * the component's start tag is already closed (an empty tag with no end tag to write).
 */
public interface ITags
{
    /**
     * Removes every piece and resets the empty-tag flag.
     */
    public void clear();

    /**
     * Appends a piece of markup.
     */
    public void add(String tag);

    public int size();

    /**
     * The index runs from 0 to size() - 1, in writing order.
     */
    public String get(int index);

    /**
     * True means the start tag was written closed, so no end tag follows the children.
     */
    public void setEmptyTag(boolean emptyTag);

    public boolean isEmptyTag();
}
