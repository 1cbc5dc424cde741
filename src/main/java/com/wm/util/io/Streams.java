package com.wm.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers that report how much they copied.
 */
public final class Streams
{
    private Streams()
    {
    }

    /** Reads is to its end and returns the bytes; the stream is not closed. */
    public static byte[] readFully(InputStream is) throws IOException
    {
        return com.wm.util.Streams.readFully(is);
    }

    /**
     * Copies is to os through a buffer of bufferSize bytes until the end of is, or until max bytes
     * are copied when max is positive, and returns the number of bytes copied. With flush set, os
     * is flushed after each write.
     */
    public static long pipe(InputStream is, OutputStream os, int bufferSize, long max, boolean flush) throws IOException
    {
        // A bufferSize of 0 or less falls back to a 2048-byte buffer.
        byte[] buf = new byte[bufferSize > 0 ? bufferSize : 2048];
        long total = 0;
        while (max <= 0 || total < max)
        {
            int want = buf.length;
            // The last read is shortened so that exactly max bytes are copied: with max 5000 and a
            // 2048-byte buffer the reads ask for 2048, 2048 and 904.
            if (max > 0 && max - total < want)
                want = (int) (max - total);
            int len = is.read(buf, 0, want);
            if (len < 0)
                break;
            // A read that returns 0 bytes writes nothing and the loop reads again.
            if (len > 0)
            {
                os.write(buf, 0, len);
                total += len;
                if (flush)
                    os.flush();
            }
        }
        return total;
    }
}
