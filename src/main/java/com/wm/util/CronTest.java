package com.wm.util;

/**
 * The task that {@link Cron#main} schedules to try the scheduler out: each run prints how long
 * after the previous run it came, next to the interval it was scheduled with.
 */
public class CronTest implements Runnable
{
    private final long interval;
    private long last;

    public CronTest(long interval)
    {
        this.interval = interval;
    }

    /**
     * Synchronized so that runs on different threads never see the same value of last.
     */
    public synchronized void run()
    {
        long now = System.currentTimeMillis();
        // last is 0 only before the first run, so the first run prints no gap.
        if (last == 0L)
            System.out.println("CronTest(" + interval + "): first run");
        else
            System.out.println("CronTest(" + interval + "): ran " + (now - last) + " ms after the previous run");
        last = now;
    }
}
