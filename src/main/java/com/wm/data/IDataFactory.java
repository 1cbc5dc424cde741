package com.wm.data;

/**
 * Creates the IData instances the library works with.
 */
public class IDataFactory {

    private IDataFactory() {
    }

    /**
     * Returns a new, empty IData.
     */
    public static IData create() {
        return ISMemDataImpl.create();
    }

    /**
     * Returns a new, empty IData; size is the number of entries expected, which the chained store
     * does not need in advance.
     */
    public static IData create(int size) {
        // size is ignored, so any value, even 0 or a negative one, gives the same kind of empty
        // IData.
        return ISMemDataImpl.create();
    }

    /**
     * Returns a new IData holding the rows of pairs, each a key and its value, in their order.
     */
    public static IData create(Object[][] pairs) {
        return ISMemDataImpl.create(pairs);
    }
}
