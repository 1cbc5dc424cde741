/*
 * Registers itself with TrustManager unless the watt.server system property is "true", then
 * creates TxJobMgrTrustDecider instances and keeps key-and-certificate credentials on the current
 * JobMgrThread for the decider to read.
 */
package com.wm.app.b2b.util.tx;

import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;

/**
 * This class to be used to acquire trust for JobMgrThread instances.
 */
public class TxJobMgrTrustDeciderManager implements TrustDeciderManager
{
    public static void init()
    {
    	if (! Boolean.getBoolean("watt.server"))
    	{
			TrustManager.setManager(new TxJobMgrTrustDeciderManager());
    	};
    }

    public Object createTrustDecider()
    {
        return new TxJobMgrTrustDecider();
    }

    public void setKeyAndCert(ISKeyAndCert kac)
    {
        Thread t = Thread.currentThread();

        if (t instanceof JobMgrThread)
        {
            JobMgrThread jmt = (JobMgrThread)t;
            // Stored on the thread itself, so only later calls on this same thread see these
            // credentials.
            jmt.setKeyAndChain(kac);
        }

    }

    public ISKeyAndCert getKeyAndCert()
    {
        Thread t = Thread.currentThread();

        if (t instanceof JobMgrThread)
        {
            JobMgrThread jmt = (JobMgrThread)t;
            return jmt.getKeyAndChain();
        }
 
        // Other threads get null, and setKeyAndCert ignores them.
        return null;
    }
}
