package com.wm.txn.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts of the transaction message ids; the keys are the full message ids.
 */
public class TransactionExceptionBundle extends B2BListResourceBundle
{
    /** The data object does not support transactions. */
    public static final String TXN_NOT_SUPPORTED = "BAC.0003.0029";

    /**
     * Unlike the other bundles, the key is the whole id and not just the decimal code. Its middle
     * part "0003" matches facility 3.
     */
    static final Object[][] contents = {
        { TXN_NOT_SUPPORTED, "Transactions are not supported by this data object" },
    };

    public int getFacility()
    {
        return 3;
    }

    public Object[][] getContents()
    {
        return contents;
    }
}
