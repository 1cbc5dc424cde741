/*
 * Produces JVM diagnostics: a thread dump logged line by line to a PrintStream and a heap dump
 * written as an .hprof file in a fixed subdirectory of a parent directory. Callers either dump at
 * once or register a named entry with an expiry time. One background thread polls the shared
 * entries map about once a second, removes each expired entry and dumps under its name. The map is
 * guarded by locking on it, and stop clears the enabled flag that keeps the poller running.
 */
package com.wm.util;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;

/**
 * Writes thread dumps to the log and heap dumps to disk, either on demand or
 * when registered entries expire.
 */
public class TimedDiagnosticDump {

    /**
     * Maps entry name to expiry in epoch milliseconds and is locked on every access, because add
     * runs on caller threads while DumpRunner iterates and removes on the executor thread; a
     * repeated name replaces the earlier expiry.
     */
    private Map<String, Long> entries = null;
    private ExecutorService exec = null;
    private volatile boolean enabled = false;
    private HotSpotDiagnosticMXBean diagBean = null;
    private ThreadMXBean threadBean = null;

    private PrintStream out = null;
    private long lastDumpTS = 0;
    private File lastDumpFile = null;

    private static final String HEAP_DUMP_DIR = "TimedDiagnosticDumps";

    private File dumpParentDir = null;
    private File heapDumpDir = null;

    /**
     * Default to stderr for output and working dir as parent to subdir where
     * dump should exist.
     */
    public TimedDiagnosticDump() {
        this(null, null);
    }

    /**
     *
     * @param parentDir A directory that will be created (if it does not exist
     * already) under which the dumps will be loggged.
     * @param logOut The PrintStream to log to.
     */
    public TimedDiagnosticDump(File parentDir, PrintStream logOut) {
        // A null stream falls back to stderr and a null directory to the working directory; a
        // missing parent is made with a single mkdir, so its own parent must already exist.
        if (logOut == null){
            logOut = System.err;
        }
        this.out = logOut;
        if (parentDir == null) {
            parentDir = new File(System.getProperty("user.dir"));
        }
        if (!parentDir.exists()) {
            log(String.format("Creating dump parent dir: %s", parentDir.getAbsolutePath()));
            parentDir.mkdir();
        }
        this.entries = new HashMap<String, Long>();
        this.exec = Executors.newSingleThreadExecutor();
        enabled = true;
        exec.execute(new DumpRunner());
        this.dumpParentDir = parentDir;
        // The heap dump subdirectory is created only by the first heap dump.
        this.heapDumpDir = new File(parentDir, HEAP_DUMP_DIR);
        initJmx();
    }

    /**
     * Throws RuntimeException, with any IOException as cause, if either bean cannot be resolved,
     * so a constructed instance has both beans set.
     */
    protected void initJmx() {
        MBeanServer mbServer = ManagementFactory.getPlatformMBeanServer();
        Throwable t = null;
        try {
            this.diagBean = ManagementFactory.getPlatformMXBean(mbServer, HotSpotDiagnosticMXBean.class);
        } catch (IOException e) {
            t = e;
        }
        if (this.diagBean == null) {
            throw new RuntimeException("Unable to get HotSpotDiagnosticMXBean.class instance", t);
        }
        try {
            this.threadBean = ManagementFactory.getPlatformMXBean(mbServer, ThreadMXBean.class);
        } catch (IOException e) {
            t = e;
        }
        if (this.threadBean == null) {
            throw new RuntimeException("Unable to get ThreadMXBean.class instance", t);
        }
    }

    public void dump() {
        dump(null);
    }

    /**
     * A null name is allowed; any exception from createDumps is logged and its stack trace printed
     * to stderr rather than thrown.
     */
    public void dump(String name) {
        if (name != null) {
            log(String.format("TimedDiagnostic dump for entry: %s", name));
        }
        try {
            createDumps(name);
        } catch (Exception e) {
            log(String.format("Exception creating dump. %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     *
     * @return false if the heap dump dir existed and could not be deleted,
     * true otherwise.
     */
    public boolean purgeHeapDumps() {
        // A file that cannot be deleted is logged and skipped, which then makes the directory
        // delete fail so false is returned; a directory that was never created gives true.
        boolean success = true;
        if (heapDumpDir != null && heapDumpDir.exists()) {

            for (String s : heapDumpDir.list()) {
                Path p = Paths.get(heapDumpDir.getAbsolutePath(), s);
                try {
                    java.nio.file.Files.delete(p);
                    log(String.format("Deleted %s", p.toString()));
                } catch (Exception e) {
                    log(String.format("Unable to delete %s... reason? (%s) %s", p.toString(), e.getClass().toString(), e.getMessage()));
                }
            }
            success = heapDumpDir.delete();
            log(String.format("Deleting %s... success? %s", heapDumpDir.getAbsolutePath(), success));
        }
        return success;
    }

    public File getHeapDumpDir() {
        return heapDumpDir;
    }

    public File getLastHeapDump() {
        return lastDumpFile;
    }

    public long getLastDumpTS() {
        return lastDumpTS;
    }

    public void stop() {
        // DumpRunner sees the cleared flag on its next check, up to about a second later while
        // sleeping; shutdown lets that task finish and accepts no new ones.
        enabled = false;
        exec.shutdown();
    }

    /**
     * Dump in the given seconds from now.
     *
     * @param name
     * @param delta
     */
    public void addDelta(String name, int delta) {
        // Delta is in seconds, e.g. 30 gives now plus 30000 ms; 1000 * delta is int arithmetic, so
        // deltas above 2147483 overflow before being added.
        if (delta <= 0) {
            throw new IllegalArgumentException("Can't select an interval time <= 0");
        }
        add(name, System.currentTimeMillis() + (1000 * delta));
    }

    /**
     *
     * @param name
     * @param expiration Time at which to dump.
     */
    public void add(String name, long expiration) {
        // An expiry equal to the current millisecond is accepted, but the poller fires only once
        // the clock is strictly past it.
        if (System.currentTimeMillis() > expiration) {
            throw new IllegalArgumentException("Can't select an expiration time in the past");
        }
        synchronized (this.entries) {
            this.entries.put(name, expiration);
        }
    }

    public void log(String msg) {
        out.println(msg);
    }

    protected void createDumps(String name) throws IOException {
        if (name == null) {
            name = "";
        }
        this.lastDumpTS = System.currentTimeMillis();
        if (this.threadBean == null) {
            log("java.lang.management.ThreadMXBean JMX bean not resolved.  No thread dump will be produced.");
        } else {
            ThreadInfo[] threads = this.threadBean.dumpAllThreads(true, true);
            log(String.format("Threadcount: %s", threads.length));
            for (ThreadInfo ti : threads) {
                log(ti.toString());
            }
        }
        if (this.diagBean == null) {
            log("HotSpotDiagnosticMXBean JMX bean not resolved.  No heap dump will be produced.");
        } else {
            if (!heapDumpDir.exists()) {
                heapDumpDir.mkdir();
            }
            // The file name is the entry name, an underscore and the timestamp, e.g.
            // slow_5000.hprof, or _5000.hprof for a null name; dumpHeap fails with IOException if
            // that file already exists.
            Path heapPath = Paths.get(heapDumpDir.getAbsolutePath(), String.format("%s_%s.hprof", name, this.lastDumpTS));
            log(String.format("Creating heapdump (including unreachable objects) here: %s", heapPath));
            // Passing false for the live flag keeps unreachable objects in the dump.
            this.diagBean.dumpHeap(heapPath.toString(), false);
            lastDumpFile = heapPath.toFile();
        }
    }

    private class DumpRunner implements Runnable {

        @Override
        public void run() {
            // While the map is empty the outer loop repeats without sleeping; once any entry
            // exists the inner loop polls every second until stopped, even after the map empties
            // again.
            do {
                if (entries.size() > 0) {
                    while (enabled) {
                        long now = System.currentTimeMillis();
                        try {
                            synchronized (TimedDiagnosticDump.this.entries) {
                                Iterator<String> nameIt = TimedDiagnosticDump.this.entries.keySet().iterator();
                                while (nameIt.hasNext()) {
                                    String name = nameIt.next();
                                    long expireTime = TimedDiagnosticDump.this.entries.get(name);
                                    if (now > expireTime) {
                                        log(String.format("TimedDiagnostic dump for entry: %s", name));
                                        // Removing through the iterator avoids
                                        // ConcurrentModificationException; the dump runs with the
                                        // lock held, so add calls wait until it finishes.
                                        nameIt.remove();    //remove from list
                                        dump(name);
                                    }
                                }
                            }
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            enabled = false;
                        }
                    }
                }
            } while (enabled);
        }

    }
}
