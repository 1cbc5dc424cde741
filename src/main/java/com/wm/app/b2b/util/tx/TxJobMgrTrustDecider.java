package com.wm.app.b2b.util.tx;

import com.wm.security.wmTrustDecider;

/**
 *  This class extends wmTrustDecider. It takes the credentials from the
 *  current JobMgrThread and falls back to the default lookup otherwise.
 */
public class TxJobMgrTrustDecider extends wmTrustDecider
{
    protected void getKeyAndChain()
    {
        // Credentials come from the job manager thread when the current thread is one.
        Thread t = Thread.currentThread();

        if (t instanceof JobMgrThread)
        {
            _credentials = ((JobMgrThread)t).getKeyAndChain();
        }

        // Falls back when the thread is not a JobMgrThread or has no credentials set.
        if (_credentials == null)
        {
            super.getKeyAndChain();
        }
    }
}
