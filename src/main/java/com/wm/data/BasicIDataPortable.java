package com.wm.data;

/**
 * Holds the IData of an IDataPortable whose class could not be created while decoding, so that
 * the data is kept and can be written again.
 */
public class BasicIDataPortable implements IDataPortable {

    private IData data;

    public BasicIDataPortable() {
    }

    public BasicIDataPortable(IData data) {
        this.data = data;
    }

    /**
     * Returns the held data itself, or null until it is set.
     */
    public IData getAsData() {
        return data;
    }

    public void setFromData(IData data) {
        this.data = data;
    }
}
