package com.wm.data;

import com.wm.util.data.EffMemData;
import com.wm.util.data.MemData;

/**
 * The IData that IDataFactory creates: an in-memory list with every cursor kind.
 */
public class ISMemDataImpl extends MemData {

    private static final long serialVersionUID = 1L;

    public ISMemDataImpl() {
    }

    public ISMemDataImpl(Object[][] pairs) {
        super(pairs);
    }

    public static IData create() {
        return new ISMemDataImpl();
    }

    public static IData create(Object[][] pairs) {
        return new ISMemDataImpl(pairs);
    }

    /**
     * Returns ISMemDataImpl rather than the base type, so instances made through newInstance keep
     * this class.
     */
    @Override
    public EffMemData newInstance() {
        return new ISMemDataImpl();
    }
}
