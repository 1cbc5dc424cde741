package com.wm.util.pool;

import com.wm.control.ControlException;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A pool of daemon worker threads: min of them are started at once, up to max are made as needed,
 * and each goes back to the pool when the target it was given has run.
 */
public class ThreadPool
{
    private final String name;
    private int max;
    private int created;
    private int busy;
    private boolean released;
    private final LinkedList<PooledThread> idle = new LinkedList<PooledThread>();
    private final ArrayList<PooledThread> all = new ArrayList<PooledThread>();

    public ThreadPool(int min, int max, String name)
    {
        this.name = name;
        // A negative min counts as 0, and max is at least min and at least 1. For example (5, 2)
        // gives max 5 and (0, 0) gives max 1.
        min = Math.max(min, 0);
        this.max = Math.max(max, Math.max(min, 1));
        // newThread changes all and created, which the other methods read under this lock.
        synchronized (this)
        {
            for (int i = 0; i < min; i++)
                idle.add(newThread());
        }
    }

    private PooledThread newThread()
    {
        // Thread names are numbered from 1 in creation order and never reused.
        PooledThread pt = new PooledThread(this, name + " Thread " + (++created));
        all.add(pt);
        pt.start();
        return pt;
    }

    /**
     * Hands out a thread: an idle one, or a new one while fewer than max exist. When all are busy
     * it waits for one: not at all for a negative timeout, without limit for 0, else up to timeout
     * milliseconds. Returns null when none became free or the pool was released.
     */
    public synchronized Object allocate(long timeout)
    {
        // The deadline is fixed once, so wakeups that find no thread do not extend the total wait.
        long end = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        while (!released)
        {
            PooledThread pt = idle.poll();
            // all counts idle and busy threads, so a new one is made only while the total is under
            // max.
            if (pt == null && all.size() < max)
                pt = newThread();
            if (pt != null)
            {
                // busy counts handed-out threads until release.
                busy++;
                return pt;
            }
            if (timeout < 0)
                return null;
            long wait = 0;
            if (timeout > 0)
            {
                wait = end - System.currentTimeMillis();
                if (wait <= 0)
                    return null;
            }
            try
            {
                // wait(0) waits without limit. release, stepUp and releaseAll wake it.
                wait(wait);
            }
            catch (InterruptedException e)
            {
                // The interrupt status is restored for the caller, and allocation gives up.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /** Takes back a thread whose target has run; false tells the thread to end. */
    synchronized boolean release(PooledThread pt)
    {
        busy--;
        // In a released pool the thread is forgotten and told to end instead of going idle.
        if (released || all.size() > max)
        {
            all.remove(pt);
            return false;
        }
        idle.add(pt);
        // Wakes callers waiting in allocate.
        notifyAll();
        return true;
    }

    /** Returns how many more threads can be handed out now without waiting. */
    public synchronized int allocatable()
    {
        // This includes threads not yet created: with max 10 and 3 busy it returns 7.
        return released ? 0 : max - busy;
    }

    /** Raises the most threads the pool may have by n. */
    public synchronized void stepUp(int n) throws ControlException
    {
        if (released)
            throw new ControlException("Thread pool " + name + " has been released");
        if (n < 1)
            throw new ControlException("Thread pool " + name + " cannot be stepped up by " + n);
        // allocate creates the extra threads when they are needed; waiting callers are woken to
        // try again.
        max += n;
        notifyAll();
    }

    /** Ends the idle threads and lets the busy ones end after their targets; no more allocation. */
    public synchronized void releaseAll()
    {
        released = true;
        for (PooledThread pt : idle)
        {
            // Only idle threads are stopped here. Busy ones end when release returns false.
            pt.stop();
            all.remove(pt);
        }
        idle.clear();
        notifyAll();
    }
}
