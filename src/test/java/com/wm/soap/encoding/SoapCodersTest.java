/*
 * Checks that ISO8601DateTimeCoder writes a Date in UTC with milliseconds and Z, reads Z, offset
 * and zone-less forms, passes non-Date values through on encode, and that the Config property
 * watt.server.returnCurrentDateTimeString decides what unparseable text decodes to; it also checks
 * a Base64Coder round trip.
 */
package com.wm.soap.encoding;

import com.wm.util.Config;
import org.junit.jupiter.api.Test;

import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class SoapCodersTest
{
    @Test
    void dateTimeCoderWritesGmtAndReadsOffsets()
    {
        ISO8601DateTimeCoder coder = new ISO8601DateTimeCoder();
        Date d = new Date(981173106789L); // 2001-02-03T04:05:06.789Z
        assertEquals("2001-02-03T04:05:06.789Z", coder.encode(d));
        // The 09:35:06.789 instant below minus the 5:30 offset gives the same 04:05:06.789 UTC.
        assertEquals(d, coder.decode("2001-02-03T04:05:06.789Z"));
        // 09:35:06.789 at +05:30 is the same instant
        assertEquals(d, coder.decode("2001-02-03T09:35:06.789+05:30"));
        // With no zone and no fraction, the text is read as UTC with 0 ms, 789 ms before d.
        assertEquals(new Date(981173106000L), coder.decode("2001-02-03T04:05:06"));
        // A value that is not a Date comes back unchanged.
        assertEquals("text", coder.encode("text"));
    }

    @Test
    void bogusDateIsReturnedWhenFallbackIsOff()
    {
        ISO8601DateTimeCoder coder = new ISO8601DateTimeCoder();
        // The property is process-wide, so it is set back to true in finally even if the assertion
        // fails.
        Config.setProperty("watt.server.returnCurrentDateTimeString", "false");
        try
        {
            // With the property off, unparseable text comes back as the same string.
            assertEquals("no-date", coder.decode("no-date"));
        }
        finally
        {
            Config.setProperty("watt.server.returnCurrentDateTimeString", "true");
        }
        // With the property on, the same text decodes to a Date.
        assertTrue(coder.decode("no-date") instanceof Date);
    }

    @Test
    void base64CoderRoundTrip()
    {
        Base64Coder coder = new Base64Coder();
        String text = coder.encode("hello".getBytes());
        // The encoded text has a newline on each side of the base64 data.
        assertEquals("\naGVsbG8=\n", text);
        assertArrayEquals("hello".getBytes(), (byte[]) coder.decode(text));
    }
}
