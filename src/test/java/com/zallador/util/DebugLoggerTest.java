/*
 * Tests DebugLogger, which writes lines to a file and runs a FileRotator thread that reopens it.
 * The tests cover heavy logging while rotation runs with no pause, a reopen failing after the log
 * folder is removed, and close ending the rotator thread.
 */
package com.zallador.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job D17: the rotating file debug logger. */
class DebugLoggerTest
{
    @TempDir
    File tmp;

    @Test
    void logLinesWithTracesWhileTheFileRotates() throws Exception
    {
        DebugLogger logger = new DebugLogger(new File(tmp, "busy.log"), 0);   // rotates without pause
        // The test passes when two thousand writes race the rotator without throwing.
        for (int i = 0; i < 2000; i++)
            logger.log("line " + i, true);
        logger.close();
    }

    @Test
    void aFailedReopenIsReportedAndLoggingGoesOn() throws Exception
    {
        File dir = new File(tmp, "logs");
        assertTrue(dir.mkdir());
        File f = new File(dir, "app.log");
        DebugLogger logger = new DebugLogger(f);
        ByteArrayOutputStream echo = new ByteArrayOutputStream();
        logger.setEcho(new PrintStream(echo, true));
        assertTrue(f.delete() && dir.delete());                              // the log folder is gone
        // run() is called directly on the test thread, so the failure is reported before the next
        // log call.
        logger.new FileRotator(f, 0).run();
        logger.log("later");
        // The echo stream must show both the failure report and the later line, so logging goes on
        // after the failed reopen.
        assertTrue(echo.toString().contains("DebugLogger$FileRotator.run()"), echo.toString());
        assertTrue(echo.toString().contains("later"), echo.toString());
    }

    @Test
    void closeStopsTheRotator() throws Exception
    {
        File f = new File(tmp, "rotating.log");
        DebugLogger logger = new DebugLogger(f, 1);
        // The rotator thread for this file is found among all live threads through its file field.
        Thread rotator = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof DebugLogger.FileRotator && ((DebugLogger.FileRotator) t).file.equals(f))
                .findFirst().get();
        logger.close();
        // The five-second limit makes a rotator that keeps running fail the test instead of
        // hanging it.
        rotator.join(5000);
        assertFalse(rotator.isAlive());
    }
}
