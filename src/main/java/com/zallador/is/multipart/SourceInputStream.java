package com.zallador.is.multipart;

import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Deque;

/**
 * Scans a multipart body for its boundaries without reading it all into memory. The reader cr
 * keeps a window of the body around a cursor, an absolute byte position: getCurrent returns the
 * byte at the cursor and moves on, setCursor jumps, for example past a boundary. A
 * PartContentStream reads from the cursor up to the next occurrence of the boundary, which it
 * leaves unread.
 *
 * The boundary is the caller's deque and is read at each step, so the caller may take its
 * leading CRLF off (to find the first delimiter, which may start the body) and put it back (for
 * the delimiters after a part's content). The boundary length it sets must stay the deque's size,
 * with or without those two bytes; any other change of the boundary while reading is refused.
 */
public class SourceInputStream
{
    /** Longest boundary value RFC 2046 allows. */
    private static final int MAX_BOUNDARY = 70;

    /** The reader over the body. */
    final CursorReader cr;
    /**
     * The caller's deque itself, not a copy; currentBoundary reads it again at every byte.
     */
    private final Deque<Byte> boundary;
    private int boundaryLength;

    public SourceInputStream(InputStream in, Deque<Byte> boundary)
    {
        this.cr = new CursorReader(in);
        this.boundary = boundary;
        // Only the value is limited: the four prefix bytes are subtracted, so a deque of "\r\n--"
        // plus 71 bytes gives 71 and is refused.
        if (boundary.size() - MultipartProcessorConstants.BOUNDARY_PREFIX.size() > MAX_BOUNDARY) {
            byte[] b = MultiPartProcessorUtils.toPrimitive(boundary.toArray(new Byte[0]));
            throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_LONG_BOUNDARY, new Object[] { new String(b) });
        }
        // Taken from the deque as it is now; the only size accepted later besides this is this
        // plus two.
        this.boundaryLength = boundary.size();
    }

    public int getBoundaryLength()
    {
        return boundaryLength;
    }

    /**
     * Must match the deque's size with or without its leading CRLF, or the next read refuses the
     * boundary.
     */
    public void setBoundaryLength(int boundaryLength)
    {
        this.boundaryLength = boundaryLength;
    }

    /**
     * Returns the boundary as it stands now.
     */
    private byte[] currentBoundary()
    {
        int size = boundary.size();
        // With boundaryLength 10 the deque may hold 10 or 12 bytes; any other size is taken as
        // tampering.
        if (size != boundaryLength && size != boundaryLength + 2)
            throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_TAMPERED_BOUNDARY);
        byte[] b = new byte[size];
        int i = 0;
        for (Byte x : boundary)
            b[i++] = x;
        return b;
    }

    /**
     * A window over the body with a cursor at an absolute position.
     */
    final class CursorReader
    {
        private final InputStream in;
        /**
         * Starts at 32 KiB and doubles only when the bytes from the cursor on fill it, so a long
         * part does not grow it.
         */
        private byte[] buf = new byte[32 * 1024];
        /** Absolute position of buf[0]. */
        private int bufStart;
        private int bufLen;
        private int cursor;
        private boolean eof;

        CursorReader(InputStream in)
        {
            this.in = in;
        }

        int getCursor()
        {
            return cursor;
        }

        void setCursor(int cursor)
        {
            this.cursor = cursor;
        }

        /**
         * Returns the byte at the cursor and moves past it; the end of the body here is an
         * error.
         */
        byte getCurrent() throws IOException
        {
            // Also false for a position behind the window, so jumping back to bytes already
            // dropped ends here too.
            if (!available(cursor))
                throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_EOF);
            return buf[cursor++ - bufStart];
        }

        /**
         * Tells whether the byte at pos exists, reading on as far as needed.
         */
        boolean available(int pos) throws IOException
        {
            // Reads until pos is inside the window or the stream ends; a read of 0 bytes just
            // loops again.
            while (pos >= bufStart + bufLen) {
                if (eof)
                    return false;
                fill();
            }
            // Bytes before bufStart were dropped by fill and cannot be read again.
            return pos >= bufStart;
        }

        /**
         * Tells whether the bytes from pos on are the pattern.
         */
        boolean matchesAt(int pos, byte[] pattern) throws IOException
        {
            // Stops at the first mismatch; running out of body before the last byte counts as no
            // match.
            for (int i = 0; i < pattern.length; i++) {
                if (!available(pos + i) || buf[pos + i - bufStart] != pattern[i])
                    return false;
            }
            return true;
        }

        private void fill() throws IOException
        {
            // drop what lies behind the cursor, keep the rest at the front
            int keepFrom = Math.min(cursor, bufStart + bufLen) - bufStart;
            // bufStart 100, bufLen 50 and cursor 120 give keepFrom 20: bytes 120 to 149 move to
            // the front and bufStart becomes 120. Look-ahead never starts before the cursor, so
            // nothing still needed is dropped.
            if (keepFrom > 0) {
                System.arraycopy(buf, keepFrom, buf, 0, bufLen - keepFrom);
                bufStart += keepFrom;
                bufLen -= keepFrom;
            }
            // Full even after dropping, so the look-ahead needs more room than the window has.
            if (bufLen == buf.length) {
                byte[] nb = new byte[buf.length * 2];
                System.arraycopy(buf, 0, nb, 0, bufLen);
                buf = nb;
            }
            int n = in.read(buf, bufLen, buf.length - bufLen);
            if (n < 0)
                eof = true;
            else
                bufLen += n;
        }
    }

    /**
     * The content of one part: the bytes from the cursor up to the next boundary. Closing it
     * skips what is left of the content.
     */
    public class PartContentStream extends InputStream
    {
        private boolean ended;
        private boolean closed;

        /**
         * Starts the stream afresh at the cursor.
         */
        public void resetPartStreamCursor()
        {
            // Only the flags reset; the stream goes on from wherever cr's cursor stands now.
            ended = false;
            closed = false;
        }

        public int read() throws IOException
        {
            // Reading after close throws instead of returning -1.
            if (closed)
                throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_STREAM_CLOSED);
            if (ended)
                return -1;
            // Checked before the byte is taken, so the cursor stops at the first byte of the
            // boundary and the caller can jump past it.
            if (cr.matchesAt(cr.getCursor(), currentBoundary())) {
                ended = true;
                return -1;
            }
            // The mask gives 0 to 255, so a byte 0xFF is not taken for the end, -1.
            return cr.getCurrent() & 0xff;
        }

        /**
         * Reads byte by byte through read(), so every byte gets the boundary check.
         */
        public int read(byte[] b, int off, int len) throws IOException
        {
            if (len == 0)
                return 0;
            int n = 0;
            while (n < len) {
                int c = read();
                if (c < 0)
                    break;
                b[off + n++] = (byte) c;
            }
            // -1 only when the part ended before any byte was copied.
            return (n == 0) ? -1 : n;
        }

        public void close() throws IOException
        {
            if (closed)
                return;
            // Drains to the boundary, leaving the cursor at the next delimiter for the caller.
            while (read() != -1) {
                // skip the rest of the content
            }
            closed = true;
        }
    }
}
