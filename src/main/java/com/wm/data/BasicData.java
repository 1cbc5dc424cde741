package com.wm.data;

import com.wm.util.data.EffMemData;
import com.wm.util.data.MemData;

/**
 * A plain IData with every cursor kind; the coders decode the records of retired classes into it.
 */
public class BasicData extends MemData {

    private static final long serialVersionUID = 1L;

    public BasicData() {
    }

    public static IData create() {
        return new BasicData();
    }

    /**
     * Nested records made through a cursor are BasicData too, so a decoded tree keeps one kind.
     */
    @Override
    public EffMemData newInstance() {
        return new BasicData();
    }
}
