/*
 * Tests utility classes: session-id masking, reversible byte scrambling, Cron scheduling,
 * property-change callbacks, trace and journal logging, a timed diagnostic dump and file helpers.
 * Several tests point the static Debug.dbg logger at an in-memory stream to read what was logged.
 * They set System.out, and the level where they change it, back in finally, because every test
 * shares that logger. Files go under the JUnit temporary directory, which is new for each test.
 * Tests that depend on timing poll against a deadline instead of sleeping a fixed time, so slow
 * machines still pass.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.security.Bytes;
import com.zallador.is.util.IOUtil;
import com.zallador.util.DebugLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs D13-D17 and D19: session masking, byte scrambling, scheduling, properties, logging, files. */
class UtilJobsTest
{
    /**
     * JUnit injects it before each test and deletes it afterwards.
     */
    @TempDir
    File tmp;

    @Test
    void d13MasksEverySessionIdCharacter()
    {
        // Every character is masked, so six characters give six stars; an empty id gives null, not
        // an empty string.
        assertEquals("******", SessionUtil.getMaskedSessionID("ab12cd"));
        assertNull(SessionUtil.getMaskedSessionID(""));
    }

    @Test
    void d14ScrambledBytesComeBackWithTheReversedAlgorithms()
    {
        byte[] data = "scramble me, please".getBytes(StandardCharsets.UTF_8);
        // Inner arrays of different lengths cover several combinations; passing true runs them in
        // reverse and must restore the input.
        int[][] algs = {{1, 3}, {3}, {2, 2}, {1, 5, 4}};
        byte[] scrambled = Bytes.applyAlgorithms(data, algs, false);
        // This check proves scrambling changed the bytes, so the round trip is not equal by
        // default.
        assertFalse(java.util.Arrays.equals(data, scrambled));
        assertArrayEquals(data, Bytes.applyAlgorithms(scrambled, algs, true));
    }

    @Test
    void d15CronRunsARepeatingJobUntilCancelled() throws Exception
    {
        Cron cron = new Cron(1, 3, "Test Cron");
        AtomicInteger runs = new AtomicInteger();
        // The job starts now and repeats at interval 30; the counter is shared with the Cron
        // thread, hence the atomic type.
        CronJob job = new CronJob("counter", runs::incrementAndGet, System.currentTimeMillis(), 30L);
        cron.scheduleTask(job);
        // Polls every 10 ms for three runs and gives up after five seconds, so a stalled scheduler
        // fails the assertion instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (runs.get() < 3 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        cron.cancelTask(job);
        assertTrue(runs.get() >= 3, "runs: " + runs.get());
        assertTrue(job.isCancelled());
        // After cancel, the job must be gone from the task list.
        assertEquals(0, cron.getTaskList().length);
    }

    @Test
    void d15CronReportsAJobItCannotGiveAThread()
    {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        Debug.dbg.setLogStream(sink);
        try
        {
            Cron cron = new Cron(1, 1, "Released Cron");
            cron.getPool().releaseAll();                     // the pool can no longer grow
            // The job cannot get a thread, and the test expects the failure to be logged as a
            // System Task Exception rather than thrown.
            cron.scheduleTask(new CronJob("dropped", () -> {}, System.currentTimeMillis(), 30L));
            assertTrue(sink.toString().contains("System Task Exception"), sink.toString());
        }
        finally
        {
            Debug.dbg.setLogStream(System.out);
        }
    }

    @Test
    void d15CronJobIsRestoredFromItsValues()
    {
        CronJob job = new CronJob("restored", () -> {}, System.currentTimeMillis() + 60000L, 30L);
        // getValues followed by create must keep the name and the interval.
        CronJob back = CronJob.create(job.getValues());
        assertEquals("restored", back.getName());
        assertEquals(30L, back.getInterval());
    }

    @Test
    void d15SuspendedCronJobRunsOnceUnsuspended() throws Exception
    {
        CronJob job = new CronJob("once", () -> {}, 0L);
        job.suspend();
        // run is called on a new thread; while the job is suspended it must wait, and after
        // unsuspend it must return.
        Thread t = new Thread(job);
        t.setDaemon(true);                                   // a thread that never ends cannot hold up the build
        t.start();
        Thread.sleep(300);                                   // long enough for the spin to be compiled
        job.unsuspend();
        // A run still waiting after five seconds leaves the thread alive and fails the test.
        t.join(5000);
        assertFalse(t.isAlive());
    }

    @Test
    void d16CallbacksSeeAddAndChangeOfMatchingKeys() throws Exception
    {
        ServerProperties props = new ServerProperties();
        BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);
        ServerPropertyChangeEvent cb = new ServerPropertyChangeEvent()
        {
            public void onAdd(String key, String value) { events.add("add " + key + "=" + value); }
            public void onDelete(String key, String oldValue) { events.add("delete " + key); }
            public void onChange(String key, String o, String n) { events.add("change " + key + " " + o + ">" + n); }
        };
        // The Java string gives the regex watt\.test\..*, which matches keys that start with
        // watt.test.
        ServerPropertyCallbackHandle handle = props.registerCallBack("watt\\.test\\..*", cb);
        // Loading fires no callback: the first event polled must be the add of watt.test.b, not of
        // watt.test.a.
        props.load(new ByteArrayInputStream("watt.test.a=1\nother=2\n".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("1", props.getProperty("watt.test.a"));
        // other does not match the pattern, so it adds no event.
        props.setProperty("other", "3");
        props.setProperty("watt.test.b", "x");
        // Events are read with a timeout because they may be delivered on another thread.
        assertEquals("add watt.test.b=x", events.poll(5, TimeUnit.SECONDS));
        props.setProperty("watt.test.b", "y");
        assertEquals("change watt.test.b x>y", events.poll(5, TimeUnit.SECONDS));
        props.unregisterCallBack(handle);
        props.setProperty("watt.test.b", "z");
        // After unregistering, 200 ms without an event counts as no callback.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void d17TraceWritesDictionaryMessagesOfSelectedFacilities() throws Exception
    {
        File dict = new File(tmp, "dict.txt");
        // Each message line starts with its code; code 2 has a higher second column than code 1
        // and is expected to be disabled by level.
        Files.write(dict.toPath(), ("# test dictionary\n$ 12 TEST Test facility\n1 2 Hello {0}\n2 5 Verbose {0}\n")
            .getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp, "trace.log");
        Properties p = new Properties();
        // Only facility 12 is selected, so code 1 in facility 13 is reported as disabled by
        // facility.
        p.setProperty("watt.debug2.facList", "12");
        Trace t = new Trace(dict.getPath(), out.getPath(), p);
        assertTrue(t.isEnabled());
        assertEquals(Trace.LOG_ENABLED, t.isLogEnabledForCode(1, 12));
        assertEquals(Trace.LOG_DISABLED_LEV, t.isLogEnabledForCode(2, 12));
        assertEquals(Trace.LOG_DISABLED_FAC, t.isLogEnabledForCode(1, 13));
        // The argument fills {0}, and the line carries the facility short name and the code padded
        // to four digits.
        t.log(1, 12, "World");
        t.log(2, 12, "hidden");
        t.setLogFile(null);
        String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains(".TEST.0001] Hello World"), log);
        assertFalse(log.contains("hidden"), log);
    }

    @Test
    void d17JournalMessagesGoToTheServerTraceByLevel()
    {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        int level = Debug.dbg.getLevel();
        Debug.dbg.setLogStream(sink);
        try
        {
            // With the server level at WARNING, errors pass but debug messages for code 4 of
            // facility 77 do not.
            Debug.dbg.setLevel(JournalLogger.WARNING);
            assertTrue(JournalLogger.isLogEnabled(77, JournalLogger.ERROR));
            assertFalse(JournalLogger.isLogEnabledDebug(4, 77));
            // The three arguments fill the message for code 4, and the line is prefixed with the
            // facility and code, each padded to four digits.
            JournalLogger.logError(4, 77, new Object[] {"save", "IOException", "disk full"});
            JournalLogger.logDebug(4, 77, "not written");
            // The exception is written with its class and message after Exception -->.
            Debug2.log(9998, 77, 2, new IllegalStateException("boom"));
            String log = new String(sink.toByteArray());
            assertTrue(log.contains("[B2BC.0077.0004] Exception during save, type: IOException, msg: disk full"), log);
            assertTrue(log.contains("Exception --> java.lang.IllegalStateException: boom"), log);
            assertFalse(log.contains("not written"), log);
        }
        finally
        {
            // The level and stream are shared by all tests, so both are set back.
            Debug.dbg.setLevel(level);
            Debug.dbg.setLogStream(System.out);
        }
    }

    @Test
    void d17TraceLeavingTheServerStreamLeavesItOpen()
    {
        boolean[] closed = {false};
        ByteArrayOutputStream sink = new ByteArrayOutputStream()
        {
            // Records the close instead of closing, so the test can see who closes the stream and
            // when.
            public void close() { closed[0] = true; }
        };
        Debug.dbg.setLogStream(sink);
        try
        {
            Trace t = new Trace((String) null);
            t.setLogToServerStream();
            // Switching from the server stream to the console must not close the server's stream.
            t.setLogToConsole();
            assertFalse(closed[0]);
        }
        finally
        {
            Debug.dbg.setLogStream(System.out);
        }
        assertTrue(closed[0]);                               // the server trace still closes its own stream
    }

    @Test
    void d17DebugLoggerWritesPrefixedLinesToItsFile() throws Exception
    {
        File f = new File(tmp, "debug.log");
        DebugLogger logger = new DebugLogger(f);
        logger.setPrefix("T1");
        logger.log("first line");
        logger.close();
        String log = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // Only the message and the prefix are checked; the rest of the line format is not.
        assertTrue(log.contains("first line") && log.contains("T1"), log);
    }

    @Test
    void d17TimedDumpWritesThreadAndHeapDumpsWhenAnEntryIsDue() throws Exception
    {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        TimedDiagnosticDump dump = new TimedDiagnosticDump(tmp, new java.io.PrintStream(log, true));
        try
        {
            // A delta of 0 and a time already past are both rejected.
            assertThrows(IllegalArgumentException.class, () -> dump.addDelta("bad", 0));
            assertThrows(IllegalArgumentException.class, () -> dump.add("past", 1L));
            // the dump includes unreachable objects: collect them first to keep the file small
            System.gc();
            // The entry is due in 200 ms and the dump is written on another thread, so the loop
            // polls for it for up to 20 seconds.
            dump.add("slowCall", System.currentTimeMillis() + 200L);
            long end = System.currentTimeMillis() + 20000;
            while (dump.getLastHeapDump() == null && System.currentTimeMillis() < end)
                Thread.sleep(50);
            // The heap dump file name starts with the entry name and an underscore.
            assertTrue(dump.getLastHeapDump().getName().startsWith("slowCall_"));
            assertTrue(log.toString().contains("TimedDiagnostic dump for entry: slowCall"));
            assertTrue(log.toString().contains("Threadcount: "));
        }
        finally
        {
            dump.stop();
        }
        // After stop, purging removes the dumps and their directory.
        assertTrue(dump.purgeHeapDumps());
        assertFalse(dump.getHeapDumpDir().exists());
    }

    @Test
    void d19ValidatingTheNameOfAnExistingFileKeepsTheFile() throws Exception
    {
        File f = new File(tmp, "keep.txt");
        Files.write(f.toPath(), "data".getBytes(StandardCharsets.UTF_8));
        // false is expected for the path of an existing file, and the check must leave the file in
        // place.
        assertFalse(FileUtil.validateFilename(f.getPath()));
        assertTrue(f.isFile());
    }

    @Test
    void d19ZipsCopiesAndRemovesDirectories() throws Exception
    {
        File dir = new File(tmp, "pkg");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        FileUtil fu = new FileUtil();
        // Entry names are relative to the zipped directory, so the root has no entry and the
        // subdirectory appears with a trailing slash.
        byte[] zip = fu.createZipByteArray(dir);
        // A sorted set makes the comparison independent of entry order.
        java.util.Set<String> names = new java.util.TreeSet<String>();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip)))
        {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; )
                names.add(e.getName());
        }
        assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList("a.txt", "sub/", "sub/b.txt")), names);

        File copy = new File(tmp, "copy.txt");
        assertTrue(FileUtil.copyTo(new File(dir, "a.txt"), copy));
        assertEquals("alpha", IOUtil.readFileAsString(copy));
        // The backup sits next to the file, with .bak added to its name.
        FileUtil.backup(copy);
        assertTrue(new File(tmp, "copy.txt.bak").isFile());
        // Removes the directory together with its subdirectory and files.
        assertTrue(FileUtil.rmDir(dir));
        assertFalse(dir.exists());

        // copyStream returns a new stream with the same content, which is read back here in full.
        InputStream in = IOUtil.copyStream(new ByteArrayInputStream("stream data".getBytes(StandardCharsets.UTF_8)));
        assertEquals("stream data", new String(Streams.readFullyAndClose(in), StandardCharsets.UTF_8));
    }
}
