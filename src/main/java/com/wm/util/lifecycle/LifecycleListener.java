package com.wm.util.lifecycle;

/**
 * Something a thread holds while it works (a socket, a connection) that must be let go when the
 * thread's work is to be stopped, for example when a flow step times out. A thread registers it
 * with {@link LifecycleManager#registerLifecycleListener} and unregisters it when done.
 */
public interface LifecycleListener
{
    /**
     * Called from another thread when the work of the thread that registered this listener is to
     * end; it should release what could keep that thread blocked.
     *
     * @param reason why the work ends
     */
    void terminate(String reason);
}
