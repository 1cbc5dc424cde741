package com.wm.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A date format that threads can share: it keeps a pool of SimpleDateFormat instances of one
 * pattern (US English symbols), hands one to each call and takes it back afterwards. The pool
 * starts with min instances and holds at most max. When all are in use a call waits for one as set
 * by {@link #setWaitTime}; one that waits in vain, or that may not wait, uses an instance of its
 * own.
 */
public class ThreadSafeSimpleDateFormat
{
    private final String pattern;
    private final ArrayBlockingQueue<SimpleDateFormat> pool;
    private int created;
    private final int max;
    private volatile long waitTime = 0L;

    public ThreadSafeSimpleDateFormat(String pattern, int min, int max)
    {
        this.pattern = pattern;
        // The pool holds at least one instance, and min is clamped into 0..max.
        this.max = Math.max(max, 1);
        this.pool = new ArrayBlockingQueue<SimpleDateFormat>(this.max);
        for (int i = 0; i < Math.min(Math.max(min, 0), this.max); i++)
            pool.add(newFormat());
    }

    /**
     * Synchronized so that created counts every instance the pool owns, including those made later
     * in take.
     */
    private synchronized SimpleDateFormat newFormat()
    {
        created++;
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * Sets how long a call waits for a pooled instance when all are in use: a negative time not at
     * all, 0 without limit, else that many milliseconds.
     */
    public void setWaitTime(long millis)
    {
        waitTime = millis;
    }

    private SimpleDateFormat take()
    {
        // Tries the pool without waiting first.
        SimpleDateFormat f = pool.poll();
        if (f != null)
            return f;
        synchronized (this)
        {
            // Grows the pool lazily up to max before any caller has to wait.
            if (created < max)
                return newFormat();
        }
        // Read once, so a concurrent setWaitTime cannot change this call's decision halfway
        // through.
        long wait = waitTime;
        try
        {
            if (wait == 0L)
                return pool.take();
            if (wait > 0L && (f = pool.poll(wait, TimeUnit.MILLISECONDS)) != null)
                return f;
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag and falls back to an instance of this call's own.
            Thread.currentThread().interrupt();
        }
        // Not counted in created. It is still offered back after use, and offer drops it when the
        // pool is full.
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /** Formats date with the pattern. */
    public String format(Date date)
    {
        SimpleDateFormat f = take();
        try
        {
            return f.format(date);
        }
        finally
        {
            // Returned even when format throws. offer never blocks.
            pool.offer(f);
        }
    }
}
