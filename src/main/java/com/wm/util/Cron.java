/*
 * Schedules runnables wrapped as CronJob objects onto a ThreadPool. scheduleTask hands each simple
 * job to a pooled thread that runs the job's own run loop, and keeps repeating or future jobs in
 * the tasks list. CronJobExt jobs go to extTasks instead, which scanComplexQ polls once
 * enableComplexQ has registered a periodic scan on another Cron. run() is the scheduler loop:
 * nextJob picks a job from tasks, the loop sleeps until it is due, dispatches it and lets the job
 * reschedule itself. Each list is guarded by synchronizing on the list object, and interrupt()
 * stops the loop and cancels every job.
 */
package com.wm.util;

import com.wm.control.ControlException;
import com.wm.util.pool.PooledThread;
import com.wm.util.pool.ThreadPool;

import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class Cron implements Runnable {
    public static final int DEFAULT_MIN_THREADS = 2;
    public static final int DEFAULT_MAX_THREADS = 5;

    protected Vector tasks;
    protected Vector extTasks;
    protected Thread current;
    protected ThreadPool pool;
    protected boolean useComplexQ;
    /**
     * Cleared by interrupt(); run() reads it after an InterruptedException to tell a wake-up from
     * a shutdown.
     */
    protected boolean running;
    protected CronJob outOfPlaceJob;
    /**
     * Period in milliseconds of the complex-queue scan; dispatch also passes it to pool.allocate.
     */
    protected long scanComplexQInterval = 30000L;
    protected int threshold;

    public Cron() {
        this(2, 5);
    }

    public Cron(int minThread, int maxThread) {
        this(minThread, maxThread, "Cron Daemon");
    }

    public Cron(int minThread, int maxThread, String name) {
        this(minThread, maxThread, name, true);
    }

    public Cron(int minThread, int maxThread, int threshold, String name) {
        this(minThread, maxThread, threshold, name, true);
    }

    public Cron(int minThread, int maxThread, String name, boolean startMe) {
        this(minThread, maxThread, 25, name, startMe);
    }

    public Cron(int minThread, int maxThread, int threshold, String name, boolean startMe) {
        this.useComplexQ = false;
        this.running = true;
        this.tasks = new Vector(1);
        this.extTasks = new Vector(1);
        this.pool = new ThreadPool(minThread, maxThread, name + " Pool");
        // Stored as a thread count, the given percentage of maxThread rounded down: the defaults
        // 25 and 5 give 125 / 100 = 1, so hasReachedThreshold is true once at most one thread is
        // allocatable.
        this.threshold = (threshold * maxThread) / 100;
        if (threshold <= 0) {
            threshold = 1;
        }
    }

    public void start() {
    }

    public void enableComplexQ(Cron cron) {
        this.useComplexQ = true;
        // The first scan is aligned to a whole second plus 50 ms, e.g. 12345678 becomes 12345050.
        long start = System.currentTimeMillis();
        start -= start % 1000L;
        start += 50L;

        // The scan job runs on the given Cron's threads but calls scanComplexQ on this instance.
        cron.scheduleTask(new CronJob("Complex Job Manager", new Runnable() {

            public void run() {
                scanComplexQ();
            }
        }, start, scanComplexQInterval));
    }

    public void scanComplexQ() {
        if (!this.useComplexQ) {
            return;
        }
        long now = System.currentTimeMillis();
        // The scan walks a clone, and expired jobs are removed from the live list, so the
        // enumeration never sees the list change while it walks it.
        Vector tlist = (Vector) this.extTasks.clone();
        Enumeration e = tlist.elements();
        while (e.hasMoreElements()) {
            CronJobExt job = (CronJobExt) e.nextElement();
            if (job.isRunnable() && job.shouldRun(now)) {
                dispatch(job);
            }
            if (job.isExpired()) {
                this.extTasks.removeElement(job);
            }

        }
    }

    /**
     * Each simple job takes a pooled thread running CronJob.run, which keeps that thread until the
     * job is cancelled. Cancelled jobs are only removed from the lists.
     */
    public void scheduleTask(CronJob job) {
        if (job.isCancelled()) {
            cancelTask(job);
            return;
        }
        if (job instanceof CronJobExt) {
            scheduleComplexTask((CronJobExt) job);
            return;
        }
        PooledThread pt = assignPooledThread(job);
        if (pt != null) {

            pt.getThread().setName("Cron Daemon - " + job.getName());
            if (isDebugEnabled()) {
                Object[] args = new Object[1];
                args[0] = "Scheduling System Task (" + job.getName() + "), Interval(sec): " + job.getInterval() / 1000L + ", Next Run: " + new Date(job.getNextRun()).toString();
                JournalLogger.logDebug(0, 137, args);
            }
            pt.runTarget(job);
            // The job stays listed if it repeats or is still ahead; a due one-time job runs but is
            // not tracked. It is appended, not placed in nextRun order.
            if (job.getRepeatType() != -1 || job.getNextRun() > System.currentTimeMillis()) {
                synchronized (tasks) {
                    tasks.addElement(job);
                }
            }
        } else {
            // Without a thread the job is dropped, and this is logged only in debug mode.
            if (isDebugEnabled()) {
                Object[] args = new Object[1];
                args[0] = "No Thread Available to assign System Task (" + job.getName() + "). Increase watt.server.cronMaxThreads";
                JournalLogger.logDebug(0, 137, args);
            }
        }
    }

    private PooledThread assignPooledThread(CronJob job) {
        PooledThread pt = (PooledThread) pool.allocate(-1L);
        if (pt == null) {
            if (isDebugEnabled()) {
                Object[] args = new Object[1];
                args[0] = "No Thread Available to assign System Task (" + job.getName() + "). Increasing thread pool max capacity.";
                JournalLogger.logDebug(0, 137, args);
            }
            try {
                // When the pool has no free thread, it is grown by 10 and one more allocation is
                // tried. If that also fails, the caller gets null. A failure to grow is logged even
                // without debug, as the job is then dropped.
                pool.stepUp(10);
                pt = (PooledThread) pool.allocate(-1L);
            } catch (ControlException e) {
                Object exc_args[] = new Object[1];
                exc_args[0] = "System Task Exception : " + e.getMessage();
                JournalLogger.logError(0, 137, exc_args);
            }
        }
        return pt;
    }

    public void updateTask(CronJob job) {
    }

    /**
     * Complex jobs are ignored until enableComplexQ has run, and expired ones are not added.
     */
    protected void scheduleComplexTask(CronJobExt job) {
        if (!this.useComplexQ) {
            return;
        }
        if (job.isExpired()) {
            return;
        }
        synchronized (this.extTasks) {
            this.extTasks.addElement(job);
        }
    }

    /**
     * Keeps nextRun order with a 10 ms tolerance: the job goes before the first entry more than 10
     * ms later. With entries at 1000 and 2000, a job at 1500 lands at index 1 (1500 < 1990), while
     * one at 1995 is appended. A new head interrupts the scheduler so it drops its current sleep.
     */
    protected void addToSimpleTaskList(CronJob job) {
        synchronized (this.tasks) {
            int i = 0;
            while (i < this.tasks.size()) {
                CronJob cmp = (CronJob) this.tasks.elementAt(i);
                if (job.nextRun < cmp.nextRun - 10L) {
                    this.tasks.insertElementAt(job, i);
                    if (i == 0) {
                        interruptAndReschedule(null);
                    }
                    return;
                }
                i++;
            }
            this.tasks.addElement(job);
            // The scheduler thread is woken only when one has been set.
            if (this.current != null) {
                this.current.interrupt();
            }
        }
    }

    /**
     * Each list lock is held across its loop; cancelTask takes the same monitor again, which
     * Java's reentrant locks allow.
     */
    public void cancelAll() {
        synchronized (this.tasks) {
            // iterate over a copy, cancelTask removes from the list
            Enumeration e = ((Vector) this.tasks.clone()).elements();
            while (e.hasMoreElements()) {
                cancelTask((CronJob) e.nextElement());
            }
        }
        synchronized (this.extTasks) {
            Enumeration e = ((Vector) this.extTasks.clone()).elements();
            while (e.hasMoreElements()) {
                cancelTask((CronJob) e.nextElement());
            }
        }
    }

    /**
     * The cancel flag is set before removal so a pooled thread in the job's loop exits.
     * removeElement matches through CronJob.equals (id, or name plus interval), so the first equal
     * entry is removed, not necessarily this instance.
     */
    public void cancelTask(CronJob job) {
        if (isDebugEnabled()) {
            Object[] args = new Object[1];
            args[0] = "Canceling System Task (" + job.getName() + ")";
            JournalLogger.logDebug(0, 137, args);
        }
        if (job instanceof CronJobExt) {
            synchronized (this.extTasks) {
                job.cancel();
                this.extTasks.removeElement(job);
            }
            return;
        }

        synchronized (this.tasks) {
            job.cancel();
            this.tasks.removeElement(job);
        }
    }

    /**
     * running is cleared first so run() treats the interrupt as shutdown and releases the pool.
     */
    public void interrupt() {
        if (isDebugEnabled()) {
            Object[] args = new Object[1];
            args[0] = "Interrupt Called";
            JournalLogger.logDebug(0, 137, args);
        }
        this.running = false;
        if (this.current != null) {
            this.current.interrupt();
        }
        cancelAll();
    }

    /**
     * Returns at once on the scheduler thread, so that thread never interrupts itself through
     * here. A one-time job already past due returns without interrupting. A repeating job gets
     * nextRun = now + interval and is moved to its ordered place, only if it was listed. The job
     * lock is taken before the tasks lock.
     */
    public void interruptAndReschedule(CronJob job) {
        if (Thread.currentThread() == this.current) {
            return;
        }
        if (job != null) {
            synchronized (job) {
                long next = job.getNextRun();
                long now = System.currentTimeMillis();
                int rt = job.getRepeatType();
                if (next < now && rt == -1) {
                    return;
                }
                synchronized (this.tasks) {
                    if (rt != -1) {
                        job.resetForNextRun();
                    }
                    if (this.tasks.removeElement(job)) {
                        addToSimpleTaskList(job);
                    }
                }
            }
        }
        if (this.current != null) {
            this.current.interrupt();
        }
    }

    /**
     * True when at most threshold threads remain allocatable.
     */
    private boolean hasReachedThreshold() {
        int allocatable = pool.allocatable();
        if (allocatable > threshold) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the first listed job whose priority is not 1, or null; only nextJob calls it, with
     * the tasks lock held.
     */
    private CronJob getNextHighPriorityJob() {
        CronJob job = null;
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            job = (CronJob) tasks.get(i);
            if (job.getPriority() != 1) {
                return job;
            }
        }

        return null;
    }

    /**
     * Waits on the tasks monitor while the list is empty; an interrupt returns a job only if the
     * list filled meanwhile, otherwise waiting resumes. Below the threshold the first entry is
     * returned, at or past it only a job with priority other than 1, or null.
     */
    public CronJob nextJob() {
        synchronized (this.tasks) {
            while (this.tasks.size() == 0) {
                try {
                    this.tasks.wait();
                } catch (InterruptedException _ex) {
                    Thread.interrupted();
                    if (!this.tasks.isEmpty()) {
                        if (!hasReachedThreshold()) {
                            return (CronJob) this.tasks.firstElement();
                        } else {
                            return getNextHighPriorityJob();
                        }
                    }
                }
            }
            if (!hasReachedThreshold()) {
                return (CronJob) this.tasks.firstElement();
            } else {
                return getNextHighPriorityJob();
            }
        }
    }

    /**
     * For a doNotOverlap job getTarget() is the job's own run loop; with no thread the run is
     * skipped.
     */
    public void dispatch(CronJob job) {
        PooledThread pt = (PooledThread) pool.allocate(this.scanComplexQInterval);
        if (pt != null) {
            pt.runTarget(job.getTarget());
        }
    }

    /**
     * An interrupt during the sleep restarts the loop with a fresh nextJob, so a newly inserted
     * earlier job is taken; once interrupt() has cleared running, the pool is released and the
     * thread ends.
     */
    public void run() {
        CronJob job = null;
        do {
            try {
                job = null;
                job = nextJob();
                if (job != null) {
                    long sleepTime = job.nextRun - System.currentTimeMillis();
                    if (sleepTime > 0L) {
                        Thread current = this.current;
                        Thread.sleep(sleepTime);
                    }
                    if (job.isRunnable()) {
                        dispatch(job);
                    }
                    synchronized (this.tasks) {
                        this.tasks.removeElement(job);
                        job.reschedule(this);
                    }
                }
            } catch (InterruptedException _ex) {
                if (this.running) {
                    continue;
                }
                if (this.pool != null) {
                    this.pool.releaseAll();
                }
                return;
            }
        } while (true);
    }

    /**
     * Cancelled jobs are pruned from the live list, not just the copy.
     */
    public CronJob[] getTaskList() {
        CronJob jobs[];
        synchronized (this.tasks) {
            Iterator<CronJob> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                CronJob job = iterator.next();
                if (job.isCancelled() == true) {
                    iterator.remove();
                }
            }
            jobs = new CronJob[tasks.size()];
            tasks.copyInto(jobs);
        }
        return jobs;
    }

    public CronJobExt[] getExtTaskList() {
        if (!this.useComplexQ) {
            return null;
        }
        CronJobExt jobs[];
        synchronized (this.extTasks) {
            jobs = new CronJobExt[this.extTasks.size()];
            this.extTasks.copyInto(jobs);
        }
        return jobs;
    }

    public ThreadPool getPool() {
        return this.pool;
    }

    /**
     * Demo: four jobs with periods of 140 to 200 ms run for 20 seconds, then are cancelled.
     */
    public static void main(String args[]) throws Exception {
        Cron c = new Cron();
        CronTest ct1 = new CronTest(140L);
        CronTest ct2 = new CronTest(200L);
        CronTest ct3 = new CronTest(180L);
        CronTest ct4 = new CronTest(165L);
        CronJob cj1 = new CronJob("ct1", ct1, System.currentTimeMillis() + 100L, 140L);
        CronJob cj2 = new CronJob("ct2", ct2, System.currentTimeMillis() + 100L, 200L);
        CronJob cj3 = new CronJob("ct3", ct3, System.currentTimeMillis() + 200L, 180L);
        CronJob cj4 = new CronJob("ct4", ct4, System.currentTimeMillis() + 200L, 165L);
        c.scheduleTask(cj1);
        c.scheduleTask(cj2);
        c.scheduleTask(cj3);
        c.scheduleTask(cj4);

        Thread.sleep(20000L);
        System.out.println("CANCELLING TASKS");
        c.cancelTask(cj1);
        c.cancelTask(cj2);
        c.cancelTask(cj3);
        c.cancelTask(cj4);

        System.out.println("cancelled all tasks");
    }

    public static boolean isDebugEnabled() {
        return Config.getBooleanProperty(false, "watt.server.systemtasks.debug");
    }
}
