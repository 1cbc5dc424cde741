package com.wm.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An output stream that collects what is written in a growing byte array, which can then be taken
 * as a copy or written on to another stream. Not synchronized.
 */
public class ByteOutputBuffer extends OutputStream
{
    private byte[] buf;
    private int count;

    public ByteOutputBuffer()
    {
        buf = new byte[512];
    }

    private void ensure(int extra)
    {
        int need = count + extra;
        // When count + extra passes Integer.MAX_VALUE, the sum wraps negative. That case is
        // reported as out of memory instead of failing on an array index.
        if (need < 0)
            throw new OutOfMemoryError();
        if (need > buf.length)
            buf = Arrays.copyOf(buf, Math.max(need, buf.length << 1));
    }

    public void write(int b)
    {
        ensure(1);
        buf[count++] = (byte) b;
    }

    public void write(byte[] b, int off, int len)
    {
        if (off < 0 || len < 0 || off + len > b.length)
            throw new IndexOutOfBoundsException();
        ensure(len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    /** Returns the number of bytes written so far. */
    public int size()
    {
        return count;
    }

    /** Returns a copy of the bytes written so far. */
    public byte[] toByteArray()
    {
        return Arrays.copyOf(buf, count);
    }

    /** Writes the bytes collected so far to out. */
    public void writeToStream(OutputStream out) throws IOException
    {
        // Writes the internal array directly, without a copy.
        out.write(buf, 0, count);
    }
}
