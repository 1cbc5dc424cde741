/*
 * Checks the shared helpers in com.wm.util: typed reads from Config, localized messages with their
 * ids, and Base64 with and without line breaks. It also covers interned names and NCName checks,
 * sorting Values by a sort key, thread pool limits, and a timer task that interrupts a worker
 * thread.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.lifecycle.LifecycleManager;
import com.wm.util.lifecycle.LifecycleTimerTask;
import com.wm.util.pool.PooledThread;
import com.wm.util.pool.ThreadPool;
import com.wm.util.resources.UtilExceptionBundle;
import com.wm.util.sort.QuickSort;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** Rules of the shared pieces the jobs rest on: settings, messages, Base64, names, threads. */
class UtilCoreTest
{
    @Test
    void settingsComeFromRunTimeValuesThenSystemPropertiesWithTypedDefaults()
    {
        System.setProperty("watt.test.core.a", "7");
        assertEquals(7, Config.getIntProperty(1, "watt.test.core.a"));
        // A value set through Config wins over the system property 7, so the same key now reads
        // -3.
        Config.setProperty("watt.test.core.a", "-3");
        assertEquals(-3, Config.getIntProperty(1, "watt.test.core.a"));
        // The positive reader rejects -3 and falls back to its default 5, while the plain int
        // reader accepted it.
        assertEquals(5, Config.getPositiveIntProperty(5, "watt.test.core.a"));
        Config.setProperty("watt.test.core.a", "seven");
        // A value that does not parse as an int yields the default 1 instead of an exception.
        assertEquals(1, Config.getIntProperty(1, "watt.test.core.a"));
        // Setting null removes the run-time value, so the system property 7 shows through again.
        Config.setProperty("watt.test.core.a", null);
        assertEquals("7", Config.getProperty("x", "watt.test.core.a"));
        assertEquals("x", Config.getProperty("x", "watt.test.core.missing"));
        assertTrue(Config.getBooleanProperty(false, "watt.test.core.missing") == false
            && Config.getBooleanProperty(true, "watt.test.core.missing"));
        // Clearing the property keeps it from leaking into other tests that run in the same JVM.
        System.clearProperty("watt.test.core.a");
    }

    @Test
    void localizedMessagesCarryTheirIdUnlessSwitchedOff()
    {
        LocalizedException e = new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME2, "", "a b");
        // By default getMessage puts the bracketed id in front of the text.
        assertEquals("[B2BC.0077.9004] The local name 'a b' is not a valid NCName.", e.getMessage());
        // With this setting false the id is dropped; the finally block sets it back to null so the
        // default holds for later tests.
        Config.setProperty("watt.server.response.displayISErrorCode", "false");
        try
        {
            assertEquals("The local name 'a b' is not a valid NCName.", e.getMessage());
            assertEquals("The local name is empty.",
                new LocalizedMessage(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME1, "").getLocalizedMessage(Locale.US));
        }
        finally
        {
            Config.setProperty("watt.server.response.displayISErrorCode", null);
        }
        // BasisRuntimeException takes the id directly and fills its single argument into the
        // message text.
        assertEquals("[BAC.0001.0033] Cursor type IDataTreeCursor is not supported",
            new BasisRuntimeException("BAC.0001.0033", new String[] {"IDataTreeCursor"}).getMessage());
        // toLevel accepts a name with surrounding spaces and mixed case, takes a numeric string as
        // the level itself, and returns the given default, here 9, for anything else.
        assertEquals(JournalLogger.DEBUG, JournalLogger.toLevel(" Debug ", 0));
        assertEquals(3, JournalLogger.toLevel("3", 0));
        assertEquals(9, JournalLogger.toLevel("loud", 9));
    }

    @Test
    void base64BreaksLinesAndHasUtf8Variants()
    {
        // One hundred bytes encode to 136 Base64 characters (34 groups of 4), enough to need more
        // than one 76-character line.
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        String lines = new String(Base64.encode(data), StandardCharsets.ISO_8859_1);
        // The default encoding inserts CRLF, and the first one sits right after 76 characters.
        assertTrue(lines.contains("\r\n") && lines.indexOf("\r\n") == 76);
        // Passing false turns line breaks off.
        assertFalse(new String(Base64.encode(data, false), StandardCharsets.ISO_8859_1).contains("\n"));
        assertArrayEquals(data, Base64.decode(Base64.encode(data)));
        // encodeUTF8 encodes the UTF-8 bytes, so ä takes two of the ten; the two-argument encode
        // below gives a shorter result because each of its nine characters became one byte.
        assertEquals("dXNlcjpww6Rzcw==", Base64.encodeUTF8("user:p\u00e4ss"));
        assertEquals("user:p\u00e4ss", Base64.decodeUTF8("dXNlcjpww6Rzcw=="));
        assertEquals("dXNlcjpw5HNz", Base64.encode("user:p\u00e4ss", false));
    }

    @Test
    void namesAreInternedAndNCNamesChecked()
    {
        // new String makes a separate instance, yet both calls return the same Name, so Names can
        // be compared by identity.
        assertSame(Name.create(new String("urn:x")), Name.create("urn:x"));
        assertNull(Name.create(null));
        // An NCName may start with an underscore and hold dots, hyphens and digits, but may not
        // start with a digit or contain a colon.
        assertTrue(NCName.validate("_a.b-1") && !NCName.validate("1a") && !NCName.validate("a:b"));
        // _x0020_ stands for the character with hex code 0020, a space; an escape whose digits are
        // not hex, as _xZZ_, is left unchanged.
        assertEquals("first name", NCName.decode("first_x0020_name"));
        assertEquals("a_xZZ_b", NCName.decode("a_xZZ_b"));
    }

    @Test
    void quickSortOrdersBySortKey()
    {
        Values[] v = new Values[20];
        for (int i = 0; i < v.length; i++)
        {
            v[i] = new Values();
            // Because 7 and 20 share no factor, (i * 7) % 20 visits each of 0..19 once, giving the
            // shuffled order 0, 7, 14, 1, 8, and so on.
            v[i].put("n", Integer.valueOf((i * 7) % 20));
            // Each record names n as its own sort key, which QuickSort uses for ordering.
            v[i].setSortKey("n");
        }
        QuickSort.sort(v);
        for (int i = 0; i < v.length; i++)
            assertEquals(Integer.valueOf(i), v[i].get("n"));
    }

    @Test
    void threadPoolHandsOutUpToItsLimitAndTakesThreadsBack() throws Exception
    {
        // With these arguments the pool hands out two threads; the third allocate with -1 returns
        // null and nothing more is allocatable.
        ThreadPool pool = new ThreadPool(1, 2, "Test");
        PooledThread a = (PooledThread) pool.allocate(-1L);
        PooledThread b = (PooledThread) pool.allocate(-1L);
        assertNull(pool.allocate(-1L));
        assertEquals(0, pool.allocatable());
        CountDownLatch ran = new CountDownLatch(1);
        AtomicReference<Thread> on = new AtomicReference<Thread>();
        // The target runs on the pooled thread itself, as the thread captured inside the lambda
        // shows.
        a.runTarget(() -> { on.set(Thread.currentThread()); ran.countDown(); });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertSame(a.getThread(), on.get());
        // After a's target has finished, allocation succeeds again.
        assertNotNull(pool.allocate(2000L));
        // After stepUp(1) one more allocation succeeds.
        pool.stepUp(1);
        assertNotNull(pool.allocate(-1L));
        b.runTarget(() -> { });
        // After releaseAll no allocation succeeds, and any further stepUp throws ControlException.
        pool.releaseAll();
        assertNull(pool.allocate(-1L));
        assertThrows(com.wm.control.ControlException.class, () -> pool.stepUp(1));
    }

    @Test
    void timeoutTaskStopsTheWorkOfItsThread() throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> reason = new AtomicReference<String>();
        AtomicReference<LifecycleTimerTask> task = new AtomicReference<LifecycleTimerTask>();
        // The listener and the timer task are set up inside the worker, so the handler they use is
        // the one obtained on that thread.
        Thread worker = new Thread(() -> {
            LifecycleManager.registerLifecycleListener(reason::set);
            task.set(new LifecycleTimerTask(LifecycleManager.getLifecycleHandler(), "step1", true));
            // After 50 ms the task fires, interrupting the 10 s sleep; only that interrupt counts
            // the latch down.
            LifecycleManager.getTimer().schedule(task.get(), 50L);
            try
            {
                Thread.sleep(10000L);
            }
            catch (InterruptedException e)
            {
                done.countDown();
            }
        });
        worker.start();
        // The 5 s wait bounds the test well short of the worker's 10 s sleep.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(task.get().isTriggered());
        // The listener was given the reason, built from the step name passed to the task.
        assertEquals("Timeout at step1", reason.get());
    }

}
