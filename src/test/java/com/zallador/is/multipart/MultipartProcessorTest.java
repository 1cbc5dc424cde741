/*
 * Builds multipart bodies with MultipartSourceBuilder and parses them back with
 * MultipartProcessor, checking part names, headers, file names and bytes. The Config property
 * watt.openapi.multipart.useMime selects the parser: a test that sets it to "false" uses the
 * boundary scanner, and defaultParser clears it after each test. Other tests cover
 * multipart/related parts named by Content-ID, a quoted part charset, and the refusal of wrong
 * content types and of a body cut off before its closing boundary.
 */
package com.zallador.is.multipart;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.net.mime.MimeDataUtil;
import com.wm.util.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Building multipart bodies with MultipartSourceBuilder and taking them apart with
 * MultipartProcessor (job K10), both through the MIME parser and through the boundary scanner.
 */
class MultipartProcessorTest
{
    @AfterEach
    void defaultParser()
    {
        // Clearing the property after each test stops a "false" setting from reaching later tests,
        // whose order JUnit does not fix.
        Config.setProperty("watt.openapi.multipart.useMime", null);
    }

    static MimeDataUtil.InputStreamDataSource form()
    {
        // The file part ends in CR LF followed by "--", bytes that look like the start of a
        // boundary line, so a parser that cut at the first "\r\n--" would shorten it.
        return MultipartSourceBuilder.create()
                .setContentType("multipart/form-data")
                .addStringPart("title", "Grüße", "text/plain", Collections.singletonMap("X-Note", "n1"))
                .addFilePart("upload", "a.bin", new byte[] { 1, 2, 3, '\r', '\n', '-', '-' }, "application/octet-stream")
                .buildSource();
    }

    static List<MultipartParsedContent.PartContent> parse(MimeDataUtil.InputStreamDataSource body) throws IOException
    {
        // The stream and the declared length come from the same built bytes, so the length always
        // matches the body.
        MultipartRequest request = new MultipartRequest(body.getContentType(), new ByteArrayInputStream(body.getBytes()), body.getBytes().length);
        return new MultipartProcessor().handleMultipartRequest(request).getParts();
    }

    static void checkForm(List<MultipartParsedContent.PartContent> parts) throws IOException
    {
        assertEquals(2, parts.size());
        assertEquals("title", parts.get(0).getPartNameKey());
        assertFalse(parts.get(0).isFileUpload());
        // The text part's type names no charset, yet its bytes are expected to decode as UTF-8
        // back to the non-ASCII text.
        assertEquals("Grüße", new String(parts.get(0).getPartContent().readAllBytes(), StandardCharsets.UTF_8));
        // The header was added as "X-Note" but is read as "x-note", so parsed header names are
        // expected in lower case.
        assertEquals("n1", parts.get(0).getHeaders().get("x-note"));
        assertEquals("a.bin", parts.get(1).getFileName());
        assertArrayEquals(new byte[] { 1, 2, 3, '\r', '\n', '-', '-' }, parts.get(1).getPartContent().readAllBytes());
    }

    @Test
    void formDataIsBuiltAndParsedWithTheMimeParser() throws IOException
    {
        MimeDataUtil.InputStreamDataSource body = form();
        // The builder must add the boundary parameter itself; the actual Content-Type is passed as
        // the failure message.
        assertTrue(body.getContentType().startsWith("multipart/form-data;") && body.getContentType().contains("boundary="), body.getContentType());
        checkForm(parse(body));
    }

    @Test
    void formDataIsParsedWithTheBoundaryScanner() throws IOException
    {
        // The same body must give the same parts through the boundary scanner as through the MIME
        // parser.
        Config.setProperty("watt.openapi.multipart.useMime", "false");
        checkForm(parse(form()));
    }

    @Test
    void relatedBodyNamesItsPartsByContentId() throws IOException
    {
        MimeDataUtil.InputStreamDataSource body = MultipartSourceBuilder.create()
                .setContentType("multipart/related;type=application/vnd.zallador.json+binary")
                .addStringPart("rootjson", "{\"a\":1}", "application/vnd.zallador.json+binary", null)
                .addStreamPart("bin_1", new ByteArrayInputStream(new byte[] { 9 }), "application/octet-stream")
                .buildSourceForMultipartRelatedContent();
        // ISO-8859-1 maps every byte to exactly one char, so the raw body can be searched for
        // header text without decoding errors.
        String text = new String(body.getBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("Content-ID: rootjson"), text);
        // The related type value is expected to appear quoted in the built Content-Type.
        assertTrue(body.getContentType().contains("type=\"application/vnd.zallador.json+binary\""), body.getContentType());
    }

    @Test
    void quotedCharsetOfAPartIsUsed() throws IOException
    {
        MimeDataUtil.InputStreamDataSource body = MultipartSourceBuilder.create()
                .setContentType("multipart/form-data")
                .addStringPart("title", "Grüße", "text/plain; charset=\"ISO-8859-1\"", null)
                .buildSource();
        // Decoding as ISO-8859-1 returns "Grüße" only if the builder encoded the part with the
        // quoted charset it declares.
        assertEquals("Grüße", new String(parse(body).get(0).getPartContent().readAllBytes(), StandardCharsets.ISO_8859_1));
    }

    @Test
    void relatedRequestOfAnotherTypeIsRefused()
    {
        byte[] body = "--b\r\nContent-ID: a\r\n\r\nx\r\n--b--\r\n".getBytes(StandardCharsets.US_ASCII);
        // The related body declares type text/xml, and the test expects a refusal whose message
        // names Multipart/Related.
        MultipartProcessorException e = assertThrows(MultipartProcessorException.class, () -> new MultipartProcessor()
                .handleMultipartRequest(new MultipartRequest("multipart/related; type=text/xml; boundary=b", new ByteArrayInputStream(body), body.length)));
        assertTrue(e.getMessage().contains("Multipart/Related"), e.getMessage());
    }

    @Test
    void wrongInputIsRefused()
    {
        // The builder refuses the multipart/alternative subtype when the body is built.
        assertThrows(MultipartBuilderException.class,
                () -> MultipartSourceBuilder.create().setContentType("multipart/alternative").addStringPart("a", "b", null, null).buildSource());
        MultipartProcessorException e = assertThrows(MultipartProcessorException.class,
                () -> new MultipartProcessor().handleMultipartRequest(new MultipartRequest("text/plain", new ByteArrayInputStream(new byte[0]), 0)));
        assertTrue(e.getMessage().contains("text/plain"), e.getMessage());
        Config.setProperty("watt.openapi.multipart.useMime", "false");
        // The body has an opening boundary and headers but no closing "--b--", so the scanner must
        // fail instead of returning a partial part.
        byte[] cut = "--b\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nno end".getBytes(StandardCharsets.US_ASCII);
        assertThrows(MultipartProcessorException.class, () -> new MultipartProcessor()
                .handleMultipartRequest(new MultipartRequest("multipart/form-data; boundary=b", new ByteArrayInputStream(cut), cut.length)));
    }
}
