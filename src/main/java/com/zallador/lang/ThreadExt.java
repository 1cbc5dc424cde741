package com.zallador.lang;

/**
 *
 * Similar to {@link com.zallador.lang.ObjectExt ObjectExt} but for threads
 */
public class ThreadExt {

    /**
     * Syntactic sugar. This method effectively wraps Thread.sleep()
     * without the need to wrap the call in a try/catch block.
     * Instead of this:
     * <pre>
     *      try {
     *         Thread.sleep(1000);
     *      } catch (InterruptedException ie) {
     *          System.exit(1);
     *      }
     * </pre>
     * you can simply do the following:
     * <pre>
     *      ThreadExt.sleep(1000);
     * </pre>
     * An interruption is silently ignored.
     *
     * @param milliseconds the delay for which you want the thread to pause
     */
    public static void sleep(int milliseconds) {
            try {
                Thread.sleep(milliseconds);
            } catch (InterruptedException ie) {}
    }
    
    /**
     * Syntactic sugar, gets the current stack trace in a String without
     * throwing an exception. This is helpful when debugging code, for example:
     * <pre>
     *      wm.server.Logger.logDebug("Pipeline", this.getClass().getCanonicalName(),
     *                          ThreadExt.getStackTrace());
     * </pre>
     *
     * @return the current stack trace in a String
     */
    public static String getStackTrace() {
        StringBuilder message = new StringBuilder(Thread.currentThread().toString() + " - ");
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The walk stops at the first native frame, so frames below it are never printed.
        for (int i=0; i<stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            if (element.isNativeMethod()) {
                break;
            } else {
                // Frames 0 to 2 are skipped, so the trace starts one frame above the direct
                // caller.
                if (i >= 3) {
                    // 0 is Thread.getStackTrace(), 1 is this method, 2 is the direct caller
                    if (i>3) message.append(" << ");
                    message.append(element.toString());
                }
            }
        }
        return message.toString();
    }

}
