/*
 * Gives the English texts of the job store's message codes: each constant is the decimal text of a
 * code, contents pairs every such key with its text, and getContents and getFacility hand these
 * rows and the facility number to the B2BListResourceBundle base.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the guaranteed-delivery job store. Each key is the decimal text of its code and has
 * one row in contents.
 */
public class TXJobExceptionBundle extends B2BListResourceBundle
{
    /**
     * String.valueOf turns 9001 into the key "9001"; a new code needs both a constant here and its
     * own row in contents.
     */
    public static final String TXJOB_TXMGR_OPEN_JOBSTORE = String.valueOf(9001);
    public static final String TXJOB_TXMGR_LOAD_NULL_DATA = String.valueOf(9002);
    public static final String TXJOB_TXMGR_LOAD_DATA = String.valueOf(9003);
    public static final String TXJOB_TXMGR_UPDATE = String.valueOf(9004);
    public static final String TXJOB_TXMGR_REMOVE_JOB = String.valueOf(9005);
    public static final String TXJOB_TXMGR_JOB_NOT_LOCKED = String.valueOf(9006);
    public static final String TXJOB_UNABLE_REMOVE_LOCK = String.valueOf(9007);

    static final Object[][] contents = {
        { TXJOB_TXMGR_OPEN_JOBSTORE, "Unable to open the job store." },
        { TXJOB_TXMGR_LOAD_NULL_DATA, "The job store holds no data for the job." },
        { TXJOB_TXMGR_LOAD_DATA, "Unable to load the job from the job store." },
        { TXJOB_TXMGR_UPDATE, "Unable to update the job store." },
        { TXJOB_TXMGR_REMOVE_JOB, "Unable to remove the job from the job store." },
        { TXJOB_TXMGR_JOB_NOT_LOCKED, "The job store is not locked by this server." },
        { TXJOB_UNABLE_REMOVE_LOCK, "Unable to remove the job store lock." },
    };

    public int getFacility()
    {
        return 63;
    }

    protected Object[][] getContents()
    {
        // The shared static array itself is returned, not a copy, so changing it changes the texts
        // for every instance.
        return contents;
    }
}
