package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * Base of the flow steps that hold no child steps.
 */
public abstract class FlowElementSimple extends FlowElement
{
    public FlowElementSimple(Values val)
    {
        super(val);
    }

    public FlowElementSimple(IData data)
    {
        super(data);
    }

    @Override
    public boolean hasNodes()
    {
        // Always false: steps of this kind never hold child steps.
        return false;
    }
}
