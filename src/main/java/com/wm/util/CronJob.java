/*
 * A schedulable job that Cron both tracks and executes: its run loop sleeps until nextRun, runs
 * the target and computes the next time, until execState says cancelled. getRepeatType derives the
 * mode from interval and doNotOverlap; doNotOverlap jobs run the target inline, so the next wait
 * starts after it ends, while others start a daemon thread per run. A job is runnable only when
 * execState and schedState are both 0. The same fields round-trip as string keys through
 * getValues/setValues, getValue/setValue and IData.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.util.coder.Codable;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.synch.PostBarrier;

import java.util.Date;

public class CronJob implements IDataPortable, Codable, ValuesCodable, Runnable {
    public static final int ONE_TIME_ONLY = -1;
    public static final int REPEAT_FROM_START = 0;
    public static final int REPEAT_FROM_END = 1;
    public static final int REPEAT_COMPLEX = 2;
    public static final int STATE_RUNNABLE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_SUSPENDED = 2;
    public static final int STATE_CANCELLED = 3;
    /**
     * Shared host name; reschedule copies it into gHost, while setValues may load another host.
     */
    static String gMyHost;
    String gHost;
    Cron cron;
    Runnable target;
    String name;
    long nextRun;
    long interval;
    volatile int schedState;
    volatile int execState;
    Values customData;
    boolean doNotOverlap;
    String id;
    /**
     * Only doNotOverlap jobs have one; reschedule calls barrierPost on it when the job goes
     * pending.
     */
    PostBarrier barrier;

    /**
     * Any value but 1, 2 or 3, STATE_RUNNABLE included, reads as "running".
     */
    private static String stringState(int state) {
        switch (state) {
            case 1:
                return "pending";

            case 2:
                return "suspended";

            case 3:
                return "cancelled";
        }
        return "running";
    }

    /**
     * Inverse of stringState, ignoring case; null or an unknown word such as "running" gives 0.
     */
    private static int intState(String state) {
        if (state != null) {
            if (state.equalsIgnoreCase("pending"))
                return 1;
            if (state.equalsIgnoreCase("suspended"))
                return 2;
            if (state.equalsIgnoreCase("cancelled"))
                return 3;
        }
        return 0;
    }

    boolean justRan = false;
    int priority = 5;
    private Thread myThread = null;

    static {
        // The cluster name property wins, defaulting to the local host name; if resolving the
        // local host throws, the localhost property is used, defaulting to 127.0.0.1.
        try {
            gMyHost = Config.getProperty(Config.getLocalHost().getHostName(), "watt.server.cluster.name");
        } catch (Exception _ex) {
            gMyHost = Config.getProperty("127.0.0.1", "watt.net.localhost");
        }
    }

    /**
     * setValues replaces the preset gHost with the stored host; the barrier comes after because
     * doNotOverlap is only known once values are loaded.
     */
    protected CronJob(Values val)
    {
        justRan = false;
        myThread = null;
        gHost = gMyHost;
        setValues(val);
        if(doNotOverlap)
            barrier = new PostBarrier(1, 1);
    }

    /**
     * Null values give null; otherwise the job is bound to the given Cron.
     */
    public static CronJob create(Cron cron, Values val)
    {
        CronJob cj = null;
        if(val != null)
        {
            cj = new CronJob(val);
            cj.cron = cron;
        }
        return cj;
    }

    public static CronJob create(Values val)
    {
        if(val != null)
            return new CronJob(val);
        else
            return null;
    }

    public CronJob(String name, Runnable target, long when)
    {
        this(name, target, when, 0L, null, false);
    }

    public CronJob(String name, Runnable target, long when, long interval)
    {
        this(name, target, when, interval, null, false);
    }

    /**
     * A when of 0 means now; both states start at 0, so the job is runnable at once.
     */
    public CronJob(String name, Runnable target, long when, long interval, Cron cron, boolean doNotOverlap)
    {
        justRan = false;
        myThread = null;
        this.name = name;
        this.target = target;
        nextRun = when != 0L ? when : System.currentTimeMillis();
        this.interval = interval;
        this.cron = cron;
        execState = 0;
        schedState = 0;
        this.doNotOverlap = doNotOverlap;
        id = null;
        if(doNotOverlap)
            barrier = new PostBarrier(1, 1);
    }

    public CronJob(String name, Runnable target, long when, long interval, int priority)
    {
        this(name, target, when, interval, null, false);
        this.priority = priority;
    }

    public void setJustRan(boolean justRan)
    {
        this.justRan = justRan;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSchedState(int state)
    {
        schedState = state;
    }

    public int getSchedState()
    {
        return schedState;
    }

    public void setTarget(Runnable target)
    {
        this.target = target;
    }

    public void setInterval(long interval)
    {
        this.interval = interval;
    }

    public void setNextRun(long next)
    {
        nextRun = next;
    }

    public void setCustomData(Values data)
    {
        customData = data;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public boolean getJustRan()
    {
        return justRan;
    }

    public String getName()
    {
        return name;
    }

    public String getId()
    {
        return id;
    }

    /**
     * A doNotOverlap job returns itself, so whoever runs it goes through this job's run loop.
     */
    public Runnable getTarget()
    {
        return doNotOverlap ? ((Runnable) (this)) : target;
    }

    public long getInterval()
    {
        return interval;
    }

    public int getPriority()
    {
        return priority;
    }

    public long getNextRun()
    {
        return nextRun;
    }

    public Values getCustomData()
    {
        return customData;
    }

    public String getHost()
    {
        return gHost;
    }

    public String toString()
    {
        StringBuffer rep = new StringBuffer();
        rep.append('(');
        rep.append(name).append(", ");
        // Interval is shown in seconds, e.g. 1500 ms prints 1.5.
        rep.append((double)interval / 1000D).append(", ");
        rep.append(nextRun).append(", ");
        rep.append(stringState(execState));
        rep.append(')');
        return rep.toString();
    }

    /**
     * Interval below 1 ms means one-time (-1); otherwise doNotOverlap selects REPEAT_FROM_END (1)
     * over REPEAT_FROM_START (0). REPEAT_COMPLEX is never returned here.
     */
    public int getRepeatType()
    {
        if(interval < 1L)
            return -1;
        else
            return doNotOverlap ? 1 : 0;
    }

    public boolean repeats()
    {
        return getRepeatType() != -1;
    }

    public void calcNextTime()
    {
        calcNextTime(false);
    }

    /**
     * One-time jobs are left alone. With nextRun 10000, interval 5000 and now 12000, fromNow gives
     * 17000; otherwise 15000, keeping the original grid after a late run.
     */
    public void calcNextTime(boolean fromNow)
    {
        if(getRepeatType() == -1)
            return;
        if(fromNow)
            nextRun = System.currentTimeMillis() + interval;
        else
            nextRun += interval;
    }

    public void cancel()
    {
        execState = 3;
    }

    public void suspend()
    {
        execState = 2;
    }

    /**
     * Resets execState to 0 from any state, cancelled included.
     */
    public void unsuspend()
    {
        execState = 0;
    }

    public boolean isCancelled()
    {
        return execState == 3;
    }

    public boolean isSuspended()
    {
        return execState == 2;
    }

    public boolean isRunnable()
    {
        return schedState == 0 && execState == 0;
    }

    /**
     * Cancelled and one-time jobs are not put back. Repeat-from-start jobs, and suspended
     * repeat-from-end jobs, advance one interval and return to the Cron. Otherwise the job goes
     * pending with nextRun at Long.MAX_VALUE, so it never comes due until resetForNextRun sets a
     * real time, and the barrier is posted.
     */
    public void reschedule(Cron cron)
    {
        if(isCancelled())
            return;
        gHost = gMyHost;
        switch(getRepeatType())
        {
            case 0:
                calcNextTime();
                cron.scheduleTask(this);
                break;

            case 1:
                synchronized(this)
                {
                    if(isSuspended())
                    {
                        calcNextTime();
                        cron.scheduleTask(this);
                    } else
                    {
                        schedState = 1;
                        nextRun = 0x7fffffffffffffffL;
                        cron.scheduleTask(this);
                        if(barrier != null)
                            barrier.barrierPost();
                    }
                    break;
                }

            default:
                break;
        }
    }

    /**
     * Holds the pooled thread for the job's lifetime. While suspended it rechecks without
     * sleeping.
     */
    public void run()
    {
        int rt = getRepeatType();
        int count = 0;
        myThread = Thread.currentThread();
        while(!isCancelled()) 
        {
            if(isSuspended())
                continue;
            count++;
            long sleepTime = getNextRun() - System.currentTimeMillis();
            if(sleepTime > 0L)
            {
                if(Cron.isDebugEnabled())
                {
                    Object[] args = new Object[1];
                    args[0] = "System Task (" + myThread.getId() + "-" + getName() + ") Next Run:" + (new Date(getNextRun())).toString() + ", Sleeping(ms): " + sleepTime;
                    JournalLogger.logDebug(0, 137, args);
                }
                try
                {
                    Thread myThread = this.myThread;
                    Thread.sleep(sleepTime);
                }
                catch(InterruptedException e)
                {
                    // An interrupt only ends the wait early; the target then runs now unless the
                    // job was cancelled meanwhile.
                    if(Cron.isDebugEnabled())
                    {
                        Object[] args = new Object[1];
                        args[0] = "System Task (" + getName() + ") , InterruptedException : " + e.getMessage();
                        JournalLogger.logDebug(0, 137, args);
                    }
                }
            }
            if(isCancelled())
            {
                JournalLogger.logInfo(0, 137, "Task " + getName() + " has been cancelled.");
                return;
            }
            // Set before the target starts, so a repeat-from-start period counts from each start.
            if(rt != -1)
                resetForNextRun();
            try
            {
                // Inline runs cannot overlap; a daemon thread per run may still be busy when the
                // next starts.
                if(doNotOverlap)
                {
                    if(Cron.isDebugEnabled())
                    {
                        Object[] args = new Object[1];
                        args[0] = "System Task (" + getName() + ") Running (" + count + ") times";
                        JournalLogger.logDebug(0, 137, args);
                    }
                    if(target != null)
                        target.run();
                } else
                {
                    Thread t = new Thread(target);
                    t.setName("System Task (" + getName() + ")" + "-" + count);
                    t.setDaemon(true);
                    if(Cron.isDebugEnabled())
                    {
                        Object args[] = new Object[1];
                        args[0] = "System Task (" + getName() + ") Running (" + count + ") times";
                        JournalLogger.logDebug(0, 137, args);
                    }
                    t.start();
                }
                // With a separate thread this only means the target was started.
                if(Cron.isDebugEnabled())
                {
                    Object[] args = new Object[1];
                    args[0] = "System Task (" + getName() + ") Finished";
                    JournalLogger.logDebug(0, 137, args);
                }
            }
            catch(Throwable t)
            {
                // Throwables are swallowed, logged only in debug mode, so the loop continues.
                if(Cron.isDebugEnabled())
                {
                    Object[] args = new Object[1];
                    args[0] = "System Task (" + getName() + ") Exception : " + t.getMessage();
                    JournalLogger.logDebug(0, 137, args);
                }
            }
            finally
            {
                // A one-time job cancels itself, ending the loop after one run. A repeat-from-end
                // job resets again, measuring from the target's return: interval 5000 and a run
                // ending at 20000 gives nextRun 25000.
                setJustRan(true);
                if(rt == -1)
                    cancel();
                if(rt == 1)
                    resetForNextRun();
            }
        }
    }

    /**
     * Locks the job like reschedule's pending branch, so a reset never interleaves with the job
     * going pending.
     */
    public synchronized void resetForNextRun()
    {
        calcNextTime(true);
        schedState = 0;
        setJustRan(true);
    }

    /**
     * msDelta is nextRun minus now, negative once overdue; target is given as its class or "Null".
     */
    public Values getValues()
    {
        long now = System.currentTimeMillis();
        long next = getNextRun();
        Object o[][] = {
                {
                        "type", "normal"
                }, {
                "name", name
        }, {
                "nextRun", Long.toString(next)
        }, {
                "msDelta", Long.toString(next - now)
        }, {
                "interval", Long.toString(getInterval())
        }, {
                "oid", id
        }, {
                "custom", getCustomData()
        }, {
                "execState", stringState(execState)
        }, {
                "schedState", stringState(schedState)
        }, {
                "doNotOverlap", (new Boolean(doNotOverlap)).toString()
        }, {
                "target", target != null ? ((Object) (target.getClass())) : "Null"
        }, {
                "host", gHost
        }
        };
        return new Values(o);
    }

    /**
     * A "cancelled" key resets both states to 0 and skips the state and oid keys. A non-Runnable
     * target is ignored, keeping the current one.
     */
    public void setValues(Values v)
    {
        gHost = v.getString("host");
        name = v.getString("name");
        nextRun = v.getLong("nextRun");
        interval = v.getLong("interval");
        Object t = v.get("target");
        if(t == null || t instanceof Runnable)
            setTarget((Runnable) t);
        if(v.containsKey("cancelled"))
        {
            execState = 0;
            schedState = 0;
        } else
        {
            if(v.containsKey("schedState"))
                schedState = intState(v.getString("schedState"));
            if(v.containsKey("execState"))
                execState = intState(v.getString("execState"));
            if(v.containsKey("oid"))
            {
                String oid = v.getString("oid");
                // Only ids starting with 'J' are kept; a job without one shows a null oid. An
                // empty oid throws here.
                if(oid != null && oid.charAt(0) == 'J')
                    id = oid;
            }
        }
        doNotOverlap = v.getBoolean("doNotOverlap");
        setCustomData(v.getValues("custom"));
    }

    public void setTarget(CronJob cj)
    {
        target = cj.target;
    }

    /**
     * When the argument has an id, equality is by id ignoring case; otherwise by name ignoring
     * case plus equal interval. A null or non-CronJob argument throws inside the try and yields
     * false. Cron's lists remove jobs through this test.
     */
    public boolean equals(Object obj)
    {
        try {
            CronJob cj = (CronJob)obj;


            if (cj.getId() != null) {
                if (cj.getId().equalsIgnoreCase(getId()))
                    return true;
                else
                    return false;
            }

            if (cj.getName() == null) {
                return false;
            }

            if((cj.getName().equalsIgnoreCase(getName())) && (cj.getInterval() == getInterval()))
                return true;

            return false;
        } catch (Throwable t) {
            return false;
        }

    }

    public void update(Cron cr)
    {
        cr.updateTask(this);
    }

    /**
     * Keys match ignoring case; unknown keys give null. Unlike getValues, target returns
     * getTarget(), the job itself for doNotOverlap jobs.
     */
    public Object getValue(String key)
    {
        if(key.equalsIgnoreCase("type"))
            return "normal";
        if(key.equalsIgnoreCase("name"))
            return name;
        if(key.equalsIgnoreCase("nextRun"))
        {
            long next = getNextRun();
            return Long.toString(next);
        }
        if(key.equalsIgnoreCase("msDelta"))
        {
            long now = System.currentTimeMillis();
            long next = getNextRun();
            return Long.toString(next - now);
        }
        if(key.equalsIgnoreCase("interval"))
            return Long.toString(getInterval());
        if(key.equalsIgnoreCase("oid"))
            return id;
        if(key.equalsIgnoreCase("custom"))
            return getCustomData();
        if(key.equalsIgnoreCase("execState"))
            return stringState(execState);
        if(key.equalsIgnoreCase("schedState"))
            return stringState(schedState);
        if(key.equalsIgnoreCase("doNotOverlap"))
            return (new Boolean(doNotOverlap)).toString();
        if(key.equalsIgnoreCase("target"))
            return getTarget();
        if(key.equalsIgnoreCase("host"))
            return gHost;
        else
            return null;
    }

    /**
     * type and msDelta are ignored, nextRun and interval expect Long, unknown keys do nothing, and
     * an oid is kept only if it starts with 'J'.
     */
    public void setValue(String key, Object value)
    {
        if(key.equalsIgnoreCase("type"));
        else
        if(key.equalsIgnoreCase("name"))
            name = (String)value;
        else
        if(key.equalsIgnoreCase("nextRun"))
            nextRun = ((Long)value).longValue();
        else
        if(key.equalsIgnoreCase("msDelta"));
        else
        if(key.equalsIgnoreCase("interval"))
            interval = ((Long)value).longValue();
        else
        if(key.equalsIgnoreCase("oid"))
        {
            String oid = (String)value;
            if(oid.charAt(0) == 'J')
                id = oid;
        } else
        if(key.equalsIgnoreCase("custom"))
            setCustomData((Values)value);
        else
        if(key.equalsIgnoreCase("execState"))
            execState = intState((String)value);
        else
        if(key.equalsIgnoreCase("cancelled"))
        {
            execState = 0;
            schedState = 0;
        } else
        if(key.equalsIgnoreCase("schedState"))
            schedState = intState((String)value);
        else
        if(key.equalsIgnoreCase("doNotOverlap"))
            doNotOverlap = ((Boolean)value).booleanValue();
        else
        if(key.equalsIgnoreCase("target"))
            setTarget((Runnable)value);
        else
        if(key.equalsIgnoreCase("host"))
            gHost = (String)value;
    }

    /**
     * The twelve keys getValues produces; the setters also accept "cancelled".
     */
    public String[] getValueKeys()
    {
        String s[] = {
                "type", "name", "nextRun", "msDelta", "interval", "oid", "custom", "execState", "schedState", "doNotOverlap", 
                "target", "host"
        };
        return s;
    }

    /**
     * Both IData conversions go through Values and print a marker line to standard error.
     */
    public IData getAsData()
    {
        System.err.println("getAsData()");
        return getValues().getIData();
    }

    public void setFromData(IData data)
    {
        System.err.println("setFromData()");
        setValues(Values.use(data));
    }

}
