package com.wm.data;

/**
 * An object that can give its state as an IData and take it back from one.
 */
public interface IDataPortable {

    /** Returns the object's state as an IData. */
    IData getAsData();

    /** Sets the object's state from an IData made by getAsData. */
    void setFromData(IData data);
}
