/*
 * Builds MIME messages part by part, writes them with getEnvelopeStream, parses the bytes back
 * with createMimeMessage and reads parts by index or by Content-ID. The two helpers wrap a string
 * as a UTF-8 stream and read part content back as UTF-8 text. The tests cover multipart,
 * single-part, signed and invalid input.
 */
package com.wm.net.mime;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Building and parsing MIME messages with MimeDataUtil (job C9).
 */
class MimeDataUtilTest
{
    static InputStream text(String s)
    {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fails with a ClassCastException if the part content is not an InputStream.
     */
    static String read(Object content) throws IOException
    {
        return new String(((InputStream) content).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void buildsAMultipartMessageAndParsesItBack() throws Exception
    {
        IData headers = IDataFactory.create();
        IDataUtil.put(headers.getCursor(), "Subject", "parts");
        // A null stream gives a new, empty message of subtype mixed, and the given headers become
        // its top-level headers.
        Object md = MimeDataUtil.createMimeMessage(null, "mixed", headers);
        IData h1 = IDataFactory.create();
        IDataUtil.put(h1.getCursor(), "Content-ID", "<one>");
        // h1 supplies the Content-ID, and "the first" comes back later as the part's
        // content-description.
        MimeDataUtil.addBodyPart((MimeData) md, text("first part"), "text/plain", null, "the first", false, false, h1, false);
        // The binary part asks for base64 transfer encoding.
        MimeDataUtil.addBodyPart((MimeData) md, new ByteArrayInputStream(new byte[] { 0, 1, 2, (byte) 255 }), "application/octet-stream",
                "base64", null, false, false, null, false);
        assertEquals(2, MimeDataUtil.getNumParts(md));

        // With index -1 the whole message is written, since both the Subject and the binary part
        // show up in it.
        MimeDataUtil.InputStreamDataSource env = MimeDataUtil.getEnvelopeStream(md, -1, null);
        // ISO-8859-1 maps each byte to one character, so contains works whatever bytes were
        // written.
        String doc = new String(env.getBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(doc.contains("Subject: parts"), doc);
        assertTrue(doc.contains("AAEC/w=="), doc); // the binary part went out in base64

        // Subtype and headers are null here, so both come from the parsed document.
        Object parsed = MimeDataUtil.createMimeMessage(new ByteArrayInputStream(env.getBytes()), null, null);
        assertEquals(2, MimeDataUtil.getNumParts(parsed));
        assertEquals("multipart/mixed", MimeDataUtil.getContentType(parsed));
        // With index -1 the part is found by its Content-ID.
        assertEquals("first part", read(MimeDataUtil.getBodyPartContent(parsed, -1, "<one>")));
        // Index 1 is the binary part, decoded back to the original four bytes including 255.
        assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, ((InputStream) MimeDataUtil.getBodyPartContent(parsed, 1, null)).readAllBytes());
        // The header name is given in lowercase, yet the Content-Description header is still
        // found.
        assertEquals("the first", MimeDataUtil.getHeaderValue(MimeDataUtil.getBodyPartHeader(parsed, 0, null), "content-description"));
    }

    @Test
    void textAndMessagePartsOfEveryTypeAreWrittenAndWrittenAgain() throws Exception
    {
        String[] types = { "text/csv", "text/calendar", "text/markdown", "message/rfc822" };
        Object md = MimeDataUtil.createMimeMessage(null, "mixed", null);
        for (String type : types)
            MimeDataUtil.addBodyPart((MimeData) md, text("Subject: " + type + "\r\n\r\na,b\r\n"), type, null, null, false, false, null, false);
        byte[] doc = MimeDataUtil.getEnvelopeStream(md, -1, null).getBytes();
        Object parsed = MimeDataUtil.createMimeMessage(new ByteArrayInputStream(doc), null, null);
        // The message is written, parsed and written again, so the check below covers the second
        // write.
        String again = new String(MimeDataUtil.getEnvelopeStream(parsed, -1, null).getBytes(), StandardCharsets.ISO_8859_1);
        for (String type : types)
            assertTrue(again.contains(type + "\r\ncontent-transfer-encoding: 7bit\r\n\r\nSubject: " + type + "\r\n\r\na,b\r\n"), again);
    }

    @Test
    void singlePartMessageKeepsItsBodyAndDecodesHeadersOnRequest() throws Exception
    {
        String doc = "Subject: =?UTF-8?B?w6Rww6Rs?=\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nplain body\r\n";
        // The fourth argument "true" makes header values come back decoded, as the Subject check
        // expects.
        Object md = MimeDataUtil.createMimeMessage(text(doc), null, null, "true");
        // A non-multipart message counts as one part, at index 0.
        assertEquals(1, MimeDataUtil.getNumParts(md));
        assertEquals("äpäl", MimeDataUtil.getHeaderValue(MimeDataUtil.getMimeHeader(md), "subject"));
        // The body keeps its trailing CRLF.
        assertEquals("plain body\r\n", read(MimeDataUtil.getBodyPartContent(md, 0, null)));
        String written = new String(MimeDataUtil.getEnvelopeStream(md, -1, null).getBytes(), StandardCharsets.UTF_8);
        assertTrue(written.endsWith("\r\n\r\nplain body\r\n"), written);
    }

    @Test
    void signedMessageIsKeptWholeAndRecognised() throws Exception
    {
        String doc = "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; boundary=b\r\n\r\n"
                + "--b\r\nContent-Type: text/plain\r\n\r\nsigned text\r\n--b\r\nContent-Type: application/pkcs7-signature\r\n\r\nSIG\r\n--b--\r\n";
        Object md = MimeDataUtil.createMimeMessage(null, "mixed", null);
        // The content type is null and the last flag is true, and the signed document is kept as
        // one part whose header still shows it as signed.
        MimeDataUtil.addBodyPart((MimeData) md, text(doc), null, null, null, false, false, null, true);
        assertTrue(MimeDataUtil.isSigned(MimeDataUtil.getBodyPartHeader(md, 0, null)));
        // The added false argument yields the raw content with its boundary lines.
        assertTrue(read(MimeDataUtil.getBodyPartContent(md, 0, null, false)).contains("--b\r\nContent-Type: text/plain"));
    }

    @Test
    void invalidObjectsAreRefused()
    {
        // A null object is refused with a message naming null.
        MimeDataException e = assertThrows(MimeDataException.class, () -> MimeDataUtil.getNumParts(null));
        assertTrue(e.getMessage().contains("null"), e.getMessage());
        // A non-MIME object is refused with a message naming its class.
        e = assertThrows(MimeDataException.class, () -> MimeDataUtil.getNumParts("text"));
        assertTrue(e.getMessage().contains("java.lang.String"), e.getMessage());
    }
}
