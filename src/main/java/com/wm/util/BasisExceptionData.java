package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Creates the IData that a {@link BasisException} writes its fields into in getAsData.
 */
public final class BasisExceptionData
{
    private BasisExceptionData()
    {
    }

    /**
     * Returns a new empty IData for the exception's fields.
     */
    public static IData create()
    {
        // Each call gives its own instance, so the fields of one exception never show up in
        // another's.
        return IDataFactory.create();
    }
}
