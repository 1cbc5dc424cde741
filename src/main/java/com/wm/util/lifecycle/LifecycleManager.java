package com.wm.util.lifecycle;

import com.wm.util.Config;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Keeps, for each thread, the listeners it registered while working, so that the work can be
 * stopped from outside (see {@link LifecycleTimerTask}): stopping notifies the listeners and
 * interrupts the thread. The instance for the current thread is its lifecycle handler.
 * <p>
 * Timeouts of flow steps are enforced this way unless the setting
 * watt.server.flow.timeout.interrupt is false.
 */
public class LifecycleManager
{
    /**
     * Each thread gets its own manager on first use, bound to that thread, so terminate interrupts
     * the thread that registered the listeners.
     */
    private static final ThreadLocal<LifecycleManager> handlers = new ThreadLocal<LifecycleManager>()
    {
        protected LifecycleManager initialValue()
        {
            return new LifecycleManager(Thread.currentThread());
        }
    };

    private static Timer timer;

    private final Thread thread;
    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    private LifecycleManager(Thread thread)
    {
        this.thread = thread;
    }

    /** Returns the handler of the current thread. */
    public static LifecycleManager getLifecycleHandler()
    {
        return handlers.get();
    }

    /** Registers listener for the current thread. */
    public static void registerLifecycleListener(LifecycleListener listener)
    {
        // Null listeners are dropped here, so terminate never calls a null listener.
        if (listener == null)
            return;
        LifecycleManager h = handlers.get();
        // The list is locked because terminate reads it from another thread.
        synchronized (h.listeners)
        {
            h.listeners.add(listener);
        }
    }

    /** Removes listener from the current thread's listeners. */
    public static void unregisterLifecycleListener(LifecycleListener listener)
    {
        LifecycleManager h = handlers.get();
        synchronized (h.listeners)
        {
            // Removes one occurrence only: a listener registered twice must be unregistered twice.
            h.listeners.remove(listener);
        }
    }

    /** True when timeouts are enforced by stopping the work. */
    public static boolean isTimeoutSupported()
    {
        // The default is true when the setting is absent.
        return Config.getBooleanProperty(true, "watt.server.flow.timeout.interrupt");
    }

    /** Returns the shared timer (one daemon thread) that timeout tasks are scheduled on. */
    public static synchronized Timer getTimer()
    {
        if (timer == null)
            timer = new Timer("Lifecycle Timer", true);
        return timer;
    }

    /**
     * Stops the work of this handler's thread: every registered listener is told, then the thread
     * is interrupted.
     */
    public void terminate(String reason)
    {
        LifecycleListener[] ls;
        synchronized (listeners)
        {
            // The listeners are copied under the lock and called outside it, so a listener may
            // register or unregister without blocking or breaking the loop.
            ls = listeners.toArray(new LifecycleListener[listeners.size()]);
        }
        for (LifecycleListener l : ls)
        {
            try
            {
                l.terminate(reason);
            }
            catch (RuntimeException e)
            {
                // one failing listener does not keep the others from being told
            }
        }
        // Interrupting comes after the listeners. They release threads blocked on I/O, and the
        // interrupt releases threads in wait or sleep.
        thread.interrupt();
    }
}
