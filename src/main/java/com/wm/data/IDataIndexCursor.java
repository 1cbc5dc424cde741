package com.wm.data;

/**
 * A cursor that moves by position; it offers the moves of IDataCursor.
 */
public interface IDataIndexCursor extends IDataCursor {
}
