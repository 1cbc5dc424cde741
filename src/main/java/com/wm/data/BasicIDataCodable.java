package com.wm.data;

import com.wm.util.coder.IDataCodable;

/**
 * Holds the IData of an IDataCodable whose class could not be created while decoding, so that
 * the data is kept and can be written again.
 */
public class BasicIDataCodable implements IDataCodable {

    private IData data;

    public BasicIDataCodable() {
    }

    public BasicIDataCodable(IData data) {
        this.data = data;
    }

    /**
     * Returns null until data is given to the constructor or to setIData.
     */
    public IData getIData() {
        return data;
    }

    public void setIData(IData data) {
        this.data = data;
    }
}
