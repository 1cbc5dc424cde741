package com.wm.util.pluggable;

import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

/**
 * A list-like object that the pipeline can treat as a list of IData records, such as a Table
 * whose rows become records keyed by the column names. Positions run from 0 to getSize()-1.
 */
public interface WmIDataList extends IDataCodable {

    /** Replaces the item at the position, or appends it when the position is past the end. */
    void putItemAt(IData item, int idx) throws WmIndexException;

    /** Returns the item at the position. */
    IData getItemAt(int idx) throws WmIndexException;

    /** Puts the items from position 0 on. */
    void putItems(IData[] items);

    /** Returns all items in order. */
    IData[] getItems();

    /** Removes the item at the position. */
    void deleteItemAt(int idx) throws WmIndexException;

    /** Returns the number of items. */
    int getSize();
}
