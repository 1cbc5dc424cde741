package com.wm.data;

/**
 * A cursor that moves by key; it offers the moves of IDataCursor.
 */
public interface IDataHashCursor extends IDataCursor {
}
