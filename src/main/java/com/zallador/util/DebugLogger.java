package com.zallador.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Logging to a file. Optionally prefix messages, add timestamp, thread ID, stack trace.
* The messages can also be echoed to a {@code PrintStream}.
* Debug logs can also be rotated every given number of minutes.
* <p>
* In order to use this, simply declare an instance in your class:
*
*<pre>
*{@code
*    protected static DebugLogger logger;
*
*    {
*        File tmpDir = new File(System.getProperty("java.io.tmpdir"));
*        File file = new File(tmpDir, this.getClass().getCanonicalName() + ".log");  // fully canonical notation
*
*        try {
*            logger = new DebugLogger(file);
*            logger.setPrefix("MyPackage");
*            logger.log("Installed super logger.");
*        } catch (IOException iox) {
*            logger = null;
*        }
*    }
*}
*</pre>
*
* Alternatively, the static helper returns {@code null} instead of throwing:
*
*<pre>
*{@code
*
*    public static DebugLogger getLogger() {
*        File tmpDir = new File(System.getProperty("java.io.tmpdir"));
*        File file = new File(tmpDir, MyClass.class.getCanonicalName() + ".log");  // fully canonical notation
*        return DebugLogger.unsafeGetDebugLogger(file);
*    }
*
*    {
*        logger = getLogger();
*    }
*
*    //  Use a second logger, falling back to the primary one.
*    public void something() {
*        DebugLogger alternateLogger = getLogger();
*        if (alternateLogger != null) {
*            alternateLogger.log("Disregard the primary.");
*            ...
*        } else if (logger != null) {
*            logger.log("using primary.");
*        }
*    }
*
*}
*</pre>
*/
public final class DebugLogger {
    private PrintWriter writer;
    private PrintStream echo;
    private String prefix;
    private boolean useTimestamp = true;
    private boolean useThread = true;
    private FileRotator rotator;
    /**
     * Guards the writer against the rotator thread swapping it out while a line is written or
     * closed.
     */
    protected Object rotationLock = new Object();

    /**
     * Create a debug logger for the provided filename.
     * Not threadsafe if getting via static method and used in multiple threads.
     *
     * @param file the name of the filename for which to log.
     * @throws FileNotFoundException when the file can't be written to
     */
    public DebugLogger(File file) throws FileNotFoundException, UnsupportedEncodingException {
        // Only this constructor names an encoding; the rotating one uses the platform default.
        writer = new PrintWriter(file, "UTF8");
    }

    /**
     * Create a debug logger for the provided filename which rotates
     * every provided number of minutes.
     * Not threadsafe if getting via static method and used in multiple threads.
     *
     * @param file the name of the filename for which to log.
     * @throws FileNotFoundException when the file can't be written to
     */
    public DebugLogger(File file, long rotationMinutes) throws FileNotFoundException {
        writer = new PrintWriter(file);

        // The rotator runs until close() interrupts it.
        rotator = new FileRotator(file, rotationMinutes);
        rotator.start();
    }

    /**
     * Wrapper method to create a debug logger for the provided filename.
     * If an error occurs, we silently swallow it and return {@code null}.
     * Not threadsafe if used in multiple threads, use constructor.
     *
     * @param file the name of the filename for which to log.
     * @return an instance of {@link DebugLogger} or {@code null} if the file isn't writeable
     */
    public static DebugLogger unsafeGetDebugLogger(File file) {
        try {
            return new DebugLogger(file);
        } catch (FileNotFoundException | UnsupportedEncodingException fnf) {
            return null;
        }
    }

    /**
     * Logs a single message. Messages do not print stack trace.
     * Uses a {@code PrintWriter} which does not throw exceptions.
     *
     * @param msg the message to log
     */
    public void log(String msg) {
        log(msg, false);
    }

    /**
     * Logs a single message with optional stack trace. Uses a {@code PrintWriter}
     * which does not throw exceptions.
     *
     * @param msg the message to log
     * @param printStackTrace whether or not you want the stack trace logged.
     */
    public void log(String msg, boolean printStackTrace) {
        // Integer.MAX_VALUE means no depth limit on the stack trace.
        log(msg, printStackTrace, Integer.MAX_VALUE);
    }

    /**
     * Logs a single message. If {@code printStackTrace} is {@code true},
     * the stack trace of the calling method is printed.
     * Uses a {@code PrintWriter} which does not throw exceptions.
     *
     * @param msg the message to log
     * @param printStackTrace whether or not you want the stack trace logged.
     * @param stackDepth how deep in the caller's stack you want to print
     */
    public void log(String msg, boolean printStackTrace, int stackDepth) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix).append(' ');
        }
        if (useTimestamp) {
            sb.append((new Timestamp(System.currentTimeMillis())).toString()).append(' ');
        }
        if (useThread) {
            sb.append(Thread.currentThread().getId()).append(' ');
        }
        // Each part added above ends with a space; the last one is dropped so the header ends in
        // ": ", e.g. "MyPackage 12: msg".
        if (prefix != null || useTimestamp || useThread) {
            sb.setLength(sb.length() - 1);
            sb.append(": ");
        }
        sb.append(msg);

        if (echo != null) {
            echo.println(sb.toString());
        }
        // The message, its stack trace and the flush are written under one lock, so the rotator
        // cannot close or replace the writer between them.
        synchronized(rotationLock) {
            writer.println(sb.toString());

            if (printStackTrace) {
                String st = getStackTrace(stackDepth);
                writer.println(st);
                if (echo != null) {
                    echo.println(st);
                }
            }

            // Flushes on every call so lines reach the file even if the logger is never closed.
            writer.flush();
        }
    }

    /**
     * Gets the stack trace without the frame of this method
     * @param max the maximum depth of the stack to print
     * @return the stack trace in a String
     */
    private String getStackTrace(int max) {
        StringBuilder sb = new StringBuilder();
        Exception e = new Exception();
        e.fillInStackTrace();
        String sep = System.getProperty("line.separator");
        int i = 0;
        for (StackTraceElement ste : e.getStackTrace()) {
            // The first frame is this method itself and is skipped.
            if (++i > 1) {
                sb.append("    at ").append(ste.toString()).append(sep);
            }
            // max counts this skipped frame, so max 3 prints two caller frames and max 1 prints
            // none.
            if (i > max) break;
        }

        return sb.toString();
    }

    /**
     * Get the currently set prefix
     * @return the prefix string which will be logged
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Set the prefix if prefixing is wanted.
     * The prefix will be logged at the beginning of any logged message.
     * If the prefix is {@code null} or empty, it is not logged.
     * @param prefix the prefix to use if logging is wanted.
     */
    public void setPrefix(String prefix) {
        // Empty and null are stored alike as null, so log() adds no leading space for an empty
        // prefix.
        if (prefix == null || prefix.isEmpty()) {
            this.prefix = null;
        } else {
            this.prefix = prefix;
        }
    }

    /**
     * Get whether or not the current implementation logs a timestamp
     * @return {@code true} if time is used in logging
     */
    public boolean useTimestamp() {
        return useTimestamp;
    }

    /**
     * Set whether or not to use the timestamp in logging
     * @param useTimestamp true of the timestamp is wanted
     */
    public void setUseTimestamp(boolean useTimestamp) {
        this.useTimestamp = useTimestamp;
    }

    /**
     * Get whether or not the current implementation logs the thread ID
     * @return {@code true} if thread ID is used in logging
     */
    public boolean useThread() {
        return useThread;
    }

    /**
     * Set whether or not to use the thread ID in logging
     * @param useThread true if the thread ID is wanted
     */
    public void setUseThread(boolean useThread) {
        this.useThread = useThread;
    }

    /**
     * Get the configured echo {@code PrintStream}, if any.
     * Usually {@code System.out} or {@code System.err}.
     *
     * @return the echoed PrintStream or {@code null} if echoing is off.
     */
    public PrintStream getEcho() {
        return echo;
    }

    /**
     * Set whether or not we want to echo the logs to a PrintStream
     * (usually {@code System.out} or {@code System.err}).
     *
     * @param echo the stream on which the log should be echoed.
     */
    public void setEcho(PrintStream echo) {
        this.echo = echo;
    }

    /**
     * Close any session on this logger.
     */
    public void close() {
        // Also stops the rotator: at once when it sleeps, else before its next rotation.
        if (rotator != null) {
            rotator.interrupt();
        }
        if (writer != null) {
            synchronized (rotationLock) {
                writer.close();
            }
            // A second close() is a no-op, but log() after close() fails on the null writer.
            writer = null;
        }
    }
    
    /**
     * Thread to handle the rotation.
     */
    protected class FileRotator extends Thread {
        File file;
        long interval;
        /**
         * SimpleDateFormat is not thread-safe; it is used only by this rotator thread.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        
        FileRotator(File file, long rotationMinutes) {
            this.file = file;
            // Minutes to milliseconds, e.g. 5 minutes gives 5 * 1000 * 60 = 300000.
            interval = rotationMinutes * 1000L * 60L;
        }
        
        @Override
        public void run() {
            try {
                while(true) {
                    Thread.sleep(interval);

                    String newName = getNewFilename();
                    String dirName = file.getParent();
                    String fileName = file.getName();
                    // Close, rename and reopen happen under one lock so no log line is written to
                    // a closed writer.
                    synchronized(rotationLock) {
                        // A logger closed since the sleep is not reopened.
                        if (isInterrupted()) {
                            break;
                        }
                        writer.close();
                        File newFile = new File(dirName, newName);
                        // The result of renameTo is ignored; if the rename fails, the new writer
                        // truncates the current file.
                        file.renameTo(newFile);
                        // Rebuilt from the original directory and name so the next rotation
                        // renames the same path again.
                        file = new File(dirName, fileName);
                        writer = new PrintWriter(file);
                    }
                }
            } catch(InterruptedException ie) {
                //  Interruption stops the rotation
            } catch(FileNotFoundException fnfe) {
                //  Report the failure in the log; the file is closed, so only the echo shows it
                DebugLogger.this.log("DebugLogger$FileRotator.run(): " + fnfe.getLocalizedMessage());
                // Any other exception ends the thread without being reported.
                fnfe.printStackTrace();
            }
        }
        
        private String getNewFilename() {
            // Only names with exactly one dot get the timestamp before the extension: "app.log"
            // becomes "app_20240101120000.log", while "a.b.log" becomes "a.b.log_20240101120000".
            String[] nameArray = file.getName().split("\\.");
            String timestamp = dateFormat.format(new Date());
            String newName;
            if (nameArray.length == 2) {
                newName = nameArray[0] + "_" + timestamp + "." +  nameArray[1];
            } else {
                newName = file.getName() + "_" + timestamp;
            }
            return newName;
        }
    }

}
