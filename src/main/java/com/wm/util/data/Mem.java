package com.wm.util.data;

/**
 * The plain MemData that utility code creates for its own records.
 */
public class Mem extends MemData {

    private static final long serialVersionUID = 1L;

    public Mem() {
    }

    /**
     * Instances made through newInstance are of this class too.
     */
    @Override
    public EffMemData newInstance() {
        return new Mem();
    }
}
