/*
 * Checks the multipart coders: MultipartCoder splits a form-data body into its parts, with names,
 * file names and content. MultipartRelatedCoder encodes a Values with binary data into a MIME
 * message, and the same coder decodes the body back once given the boundary from the message
 * headers.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;
import com.zallador.is.multipart.MultipartParsedContent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

class MultipartCodersTest {

    @Test
    void formDataParts() throws Exception {
        // Two parts use the boundary b, each with headers, a blank line and content; --b-- closes
        // the message.
        String body = "--b\r\nContent-Disposition: form-data; name=\"field\"\r\n\r\nvalue\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n"
                + "--b--\r\n";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The boundary comes from the content type, and the body length is passed with the stream.
        Values v = new MultipartCoder().decode(new ByteArrayInputStream(bytes), "multipart/form-data; boundary=b", bytes.length);
        // All parts come back in one object under the key parts.
        List<MultipartParsedContent.PartContent> parts = ((MultipartParsedContent) v.get("parts")).getParts();
        assertEquals(2, parts.size());
        assertEquals("field", parts.get(0).getPartNameKey());
        assertEquals("a.txt", parts.get(1).getFileName());
        assertEquals("hello", new String(parts.get(1).getPartContent().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    void relatedRoundTripCarriesBinaryParts() throws Exception {
        Values v = new Values(new Object[][] {{"name", "doc"}, {"data", new byte[] {1, 2, 3}}});
        MultipartRelatedCoder coder = new MultipartRelatedCoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        coder.encode(out, v);
        // the coder writes a whole MIME message: its headers, a blank line, then the body
        String text = out.toString("ISO-8859-1");
        int split = text.indexOf("\r\n\r\n");
        // The generated boundary is read from the headers so decoding can be given the same one.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("boundary=\"([^\"]+)\"").matcher(text.substring(0, split));
        assertTrue(m.find());
        // ISO-8859-1 maps each byte to one char and back, so the binary body survives the trip
        // through a String.
        byte[] body = text.substring(split + 4).getBytes("ISO-8859-1");
        Values back = coder.decode(new ByteArrayInputStream(body),
                "multipart/related; type=\"application/vnd.zallador.json+binary\"; boundary=\"" + m.group(1) + "\"", body.length);
        assertEquals("doc", back.getString("name"));
        // The byte array comes back as an InputStream.
        assertArrayEquals(new byte[] {1, 2, 3}, ((InputStream) back.get("data")).readAllBytes());
    }
}
