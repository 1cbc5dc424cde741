package com.wm.data;

import com.wm.util.data.EffMemData;

/**
 * The memory-saving IData: only plain and shared cursors, as EffMemData offers them.
 */
public class ISEffMemDataImpl extends EffMemData {

    private static final long serialVersionUID = 1L;

    public ISEffMemDataImpl() {
        super(DEFAULT_NODE_CAPACITY);
    }

    public static IData create() {
        return new ISEffMemDataImpl();
    }

    /**
     * Returns this subclass, so instances EffMemData makes through newInstance keep this type.
     */
    @Override
    public EffMemData newInstance() {
        return new ISEffMemDataImpl();
    }
}
