package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataUtil;

import java.lang.reflect.Array;

/**
 * Copies of mapped values, so that a value set or collected by a map step is not shared with
 * the place it came from.
 */
public class MapUtil
{
    /**
     * A copy of the value: documents and lists are copied all the way down, other objects
     * (strings and the like) are shared.
     */
    public static Object cloneData(Object data)
    {
        if (data instanceof IData)
            return IDataUtil.deepClone((IData) data);
        // Arrays of primitives are returned as they are and stay shared.
        if (data != null && data.getClass().isArray() && !data.getClass().getComponentType().isPrimitive())
        {
            int len = Array.getLength(data);
            // Keeps the component type, so a String[] is copied as a String[].
            Object copy = Array.newInstance(data.getClass().getComponentType(), len);
            for (int i = 0; i < len; i++)
                Array.set(copy, i, cloneData(Array.get(data, i)));
            return copy;
        }
        // Null and every other object are returned unchanged.
        return data;
    }

    /** A copy of a whole pipeline, nested documents and lists included. */
    public static IData cloneIDataObject(IData data)
    {
        return IDataUtil.deepClone(data);
    }
}
