package com.wm.util.pool;

/**
 * A worker thread of a {@link ThreadPool}. The pool hands it out by allocate; the holder gives it
 * one target with {@link #runTarget}, and after the target has run the thread goes back to the
 * pool.
 */
public class PooledThread implements Runnable
{
    private final ThreadPool pool;
    private final Thread thread;
    private Runnable target;
    private boolean stopped;

    PooledThread(ThreadPool pool, String name)
    {
        this.pool = pool;
        this.thread = new Thread(this, name);
        // Daemon, so idle pooled threads do not keep the JVM running.
        this.thread.setDaemon(true);
    }

    void start()
    {
        thread.start();
    }

    /** Returns the Java thread that runs the targets. */
    public Thread getThread()
    {
        return thread;
    }

    /**
     * Runs target on this thread. The thread must have been allocated from its pool and must not
     * be running another target.
     */
    public synchronized void runTarget(Runnable target)
    {
        // A second target is refused while one is pending or running, rather than replacing it.
        if (this.target != null)
            throw new IllegalStateException("thread " + thread.getName() + " is busy");
        this.target = target;
        notifyAll();
    }

    synchronized void stop()
    {
        stopped = true;
        notifyAll();
    }

    public void run()
    {
        while (true)
        {
            Runnable r;
            synchronized (this)
            {
                // An interrupt while idle is ignored; only a target or stop ends the wait.
                while (target == null && !stopped)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        // keep waiting; only stop ends the thread
                    }
                }
                // A target set before stop still runs; the thread ends only when stopped with no
                // target.
                if (target == null)
                    return;
                // The target runs outside the lock, so runTarget and stop callers are not blocked
                // meanwhile.
                r = target;
            }
            try
            {
                r.run();
            }
            catch (Throwable t)
            {
                // the failure belongs to the target; the thread stays usable
            }
            finally
            {
                synchronized (this)
                {
                    // Cleared before release, so the thread can take a new target as soon as it is
                    // back in the pool.
                    target = null;
                }
                // Clears any interrupt left from the target, for example by
                // LifecycleManager.terminate, so it does not reach the next target.
                Thread.interrupted();
            }
            // False from the pool means it was released; the thread ends.
            if (!pool.release(this))
                return;
        }
    }
}
