package com.wm.util.lifecycle;

import java.util.TimerTask;

/**
 * The timeout of a piece of work (a flow step). When it fires it is marked triggered, which the
 * work checks; with generateExit set it also stops the work through the handler of the thread that
 * does it.
 */
public class LifecycleTimerTask extends TimerTask
{
    private final LifecycleManager handler;
    private final String name;
    private final boolean generateExit;
    /**
     * Volatile because it is set on the timer thread and read by the thread doing the work.
     */
    private volatile boolean triggered;

    /**
     * @param handler handler of the thread doing the work
     * @param name name of the work, for the reason given to the listeners
     * @param generateExit true to stop the work when the timeout fires
     */
    public LifecycleTimerTask(LifecycleManager handler, String name, boolean generateExit)
    {
        this.handler = handler;
        this.name = name;
        this.generateExit = generateExit;
    }

    public void run()
    {
        // Set before stopping, so the work already sees the timeout when the interrupt wakes it.
        triggered = true;
        // Without generateExit, or with no handler, the timeout is only marked.
        if (generateExit && handler != null)
            handler.terminate("Timeout at " + name);
    }

    /** True once the timeout has fired. */
    public boolean isTriggered()
    {
        return triggered;
    }
}
