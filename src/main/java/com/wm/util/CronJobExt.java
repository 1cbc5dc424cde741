package com.wm.util;

import java.util.Calendar;

/**
 * A job with a calendar schedule (repeat type REPEAT_COMPLEX), kept in the complex queue of a
 * {@link Cron} that scans it about twice a minute. The job runs in every minute that matches all
 * of its minute, hour, day-of-month, month and day-of-week lists (a null list matches any value),
 * at most once a minute, from its start time until its end time (0 for no end).
 * <p>
 * Minutes are 0-59, hours 0-23, days of the month 1-31, months 1-12 and days of the week 1
 * (Sunday) to 7 (Saturday), as in {@link Calendar}.
 */
public class CronJobExt extends CronJob
{
    private final long startTime;
    private final long endTime;
    private final int[] minutes;
    private final int[] hours;
    private final int[] daysOfMonth;
    private final int[] months;
    private final int[] daysOfWeek;
    /** Start of the minute the job last ran in. */
    private long lastRunMinute = -1L;

    public CronJobExt(String name, Runnable target, long startTime, long endTime, int[] minutes,
                      int[] hours, int[] daysOfMonth, int[] months, int[] daysOfWeek)
    {
        super(name, target, startTime);
        this.startTime = startTime;
        this.endTime = endTime;
        this.minutes = minutes;
        this.hours = hours;
        this.daysOfMonth = daysOfMonth;
        this.months = months;
        this.daysOfWeek = daysOfWeek;
    }

    public int getRepeatType()
    {
        return REPEAT_COMPLEX;
    }

    /** True once the end time has passed. */
    public boolean isExpired()
    {
        return isCancelled() || (endTime > 0L && System.currentTimeMillis() > endTime);
    }

    private static boolean matches(int[] allowed, int value)
    {
        // A null list matches anything, but an empty array matches nothing, so the job never runs.
        if (allowed == null)
            return true;
        for (int a : allowed)
            if (a == value)
                return true;
        return false;
    }

    /**
     * True when the job is due at time now: within its start and end time, in a matching minute
     * it has not run in yet. A true answer counts as the run of that minute.
     */
    public synchronized boolean shouldRun(long now)
    {
        // Both bounds are inclusive, and an end time of 0 means no end.
        if (now < startTime || (endTime > 0L && now > endTime))
            return false;
        // Truncates to the start of the minute in epoch milliseconds, e.g. 125500 becomes 120000.
        // The queue is scanned about twice a minute, so two scans can fall in the same minute;
        // comparing with lastRunMinute keeps the second scan from running the job again.
        long minute = now - now % 60000L;
        if (minute == lastRunMinute)
            return false;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        // The fields are read in the default time zone. MONTH counts from 0, so 1 is added to
        // compare with lists of 1-12.
        if (!matches(minutes, cal.get(Calendar.MINUTE)) || !matches(hours, cal.get(Calendar.HOUR_OF_DAY))
            || !matches(daysOfMonth, cal.get(Calendar.DAY_OF_MONTH))
            || !matches(months, cal.get(Calendar.MONTH) + 1)
            || !matches(daysOfWeek, cal.get(Calendar.DAY_OF_WEEK)))
            return false;
        // The minute is recorded before returning true, so this call counts as the run of that
        // minute.
        lastRunMinute = minute;
        nextRun = now;
        return true;
    }
}
