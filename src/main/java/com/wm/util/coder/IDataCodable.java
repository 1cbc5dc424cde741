package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object that the coders write as its IData and rebuild with its no-argument constructor and
 * setIData.
 */
public interface IDataCodable {

    /**
     * The JSON coder writes this IData in place of the object.
     */
    IData getIData();

    void setIData(IData data);
}
