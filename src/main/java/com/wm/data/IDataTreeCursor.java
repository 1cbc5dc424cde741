package com.wm.data;

/**
 * A cursor that walks nested records; it offers the moves of IDataCursor.
 */
public interface IDataTreeCursor extends IDataCursor {
}
