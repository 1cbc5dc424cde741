/*
 * Collects, in writing order, the markup pieces one coder produces for a component, with a flag
 * for a start tag already closed as an empty tag; toString concatenates the pieces.
 */
package com.wm.xsd.coder;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of markup pieces a coder returns.
 */
public class Tags implements ITags
{
    private final List<String> _tags = new ArrayList<String>();
    private boolean _emptyTag;

    public void clear()
    {
        _tags.clear();
        // Reset together with the list so a reused object carries no flag over from the previous
        // component.
        _emptyTag = false;
    }

    public void add(String tag)
    {
        _tags.add(tag);
    }

    public int size()
    {
        return _tags.size();
    }

    public String get(int index)
    {
        return _tags.get(index);
    }

    public void setEmptyTag(boolean emptyTag)
    {
        _emptyTag = emptyTag;
    }

    public boolean isEmptyTag()
    {
        return _emptyTag;
    }

    /**
     * The pieces joined in order.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (String t : _tags)
        {
            sb.append(t);
        }
        return sb.toString();
    }
}
