/*
 * Tests BurstBlockInputBuffer, a character buffer filled from a Reader or by write that keeps the
 * text it has read addressable by absolute position. The tests read long text and then request
 * ranges that straddle offsets 8192 and 16384. They also exercise mark, reset and push-back near
 * such an offset, purge early text, and check how a decoding failure is reported.
 */
package com.wm.lang.xml.token;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.LocalizedCharConversionException;

import java.io.CharConversionException;
import java.io.Reader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class BurstBlockInputBufferTest
{
    /**
     * Builds n characters that cycle from a to z, so index i holds 'a' + i % 26; index 27, for
     * example, is 'b'.
     */
    static String text(int n)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char)('a' + i % 26));
        return sb.toString();
    }

    /** X3: characters read through the buffer stay addressable across blocks */
    @Test
    void readsAcrossBlocks() throws Exception
    {
        String s = text(20000);
        BurstBlockInputBuffer buf = new BurstBlockInputBuffer(new StringReader(s));
        StringBuilder read = new StringBuilder();
        int c;
        while ((c = buf.getNext()) != -1) read.append((char)c);
        assertEquals(s, read.toString());
        // size counts every character read, and getNext keeps returning -1 after the end.
        assertEquals(20000, buf.size());
        assertEquals(-1, buf.getNext());
        assertEquals(s.substring(8000, 8300), buf.getString(8000, 8300));
        StringBuffer sb = new StringBuffer();
        // The range 16380 to 16390 straddles 16384.
        buf.appendString(sb, 16380, 16390);
        assertEquals(s.substring(16380, 16390), sb.toString());
        assertEquals(s.charAt(12345), buf.getChar(12345));
    }

    @Test
    void markResetSelectionAndPushBack() throws Exception
    {
        String s = text(9000);
        BurstBlockInputBuffer buf = new BurstBlockInputBuffer(new StringReader(s));
        // After 8190 reads the current character is at index 8189, just below 8192, and mark
        // records that position.
        for (int i = 0; i < 8190; i++) buf.getNext();
        buf.mark();
        for (int i = 0; i < 5; i++) buf.getNext();
        // The selection runs from the mark to the current character inclusive: 8189 plus 5 reads
        // reaches 8194, hence substring(8189, 8195).
        assertEquals(s.substring(8189, 8195), buf.getSelection(0));
        // Stepping back 3 from 8194 makes 8191 current.
        buf.pushBack(3);
        assertEquals(s.charAt(8191), (char)buf.getCurrent());
        buf.reset();
        assertEquals(8189, buf.getPosition());
        // readUntil reads forward until the sequence is complete and stops on its last character;
        // the text holds only a to z, so the search for # runs to the end and returns false.
        assertTrue(buf.readUntil("klm"));
        assertEquals('m', (char)buf.getCurrent());
        assertFalse(buf.readUntil("#"));
    }

    @Test
    void purgedBlocksReadAsFiller() throws Exception
    {
        BurstBlockInputBuffer buf = new BurstBlockInputBuffer(new StringReader(text(20000)));
        while (buf.getNext() != -1);
        // Purging up to 10000 turns the block below 8192 into filler, while the block that starts
        // at 8192 reaches past 10000 and keeps its characters.
        buf.purge(10000);
        assertEquals("*PURGED*", buf.getString(0, 8));
        assertEquals(text(20000).substring(8192, 8200), buf.getString(8192, 8200), "a partly covered block stays");
    }

    @Test
    void decodingFailuresAreLocalized()
    {
        Reader bad = new Reader() {
            public int read(char[] b, int off, int len) throws CharConversionException { throw new CharConversionException("bad byte"); }
            public void close() { }
        };
        // The reader's CharConversionException surfaces from the first getNext as a
        // LocalizedCharConversionException.
        assertThrows(LocalizedCharConversionException.class, () -> new BurstBlockInputBuffer(bad).getNext());
    }

    @Test
    void writtenTextIsReadBack() throws Exception
    {
        BurstBlockInputBuffer buf = new BurstBlockInputBuffer();
        char[] chars = text(9000).toCharArray();
        // With no reader, the characters come from write, and a range across 8192 reads back as
        // written.
        buf.write(chars, 0, chars.length);
        assertEquals(text(9000).substring(8180, 8200), buf.getString(8180, 8200));
    }
}
