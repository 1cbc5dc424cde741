package com.wm.util.coder;

import com.zallador.is.multipart.MultipartParsedContent;
import com.zallador.is.multipart.MultipartProcessor;
import com.zallador.is.multipart.MultipartRequest;
import com.zallador.util.IDataMap;
import com.wm.util.Streams;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 
 * The MultipartCoder class is used to decode Multipart MimeType content.
 * Encoding is not supported and does nothing.
 *
 */

public class MultipartCoder extends Coder {
    private static final String CRLF = "\r\n";
    private static final String CONTENT_TYPE = "Content-Type: ";
    /*
     * (non-Javadoc)
     * 
     * @see com.wm.util.coder.Coder#encode(java.io.OutputStream, com.wm.util.Values)
     */
    @Override
    public void encode(OutputStream output, Values values) throws IOException {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.util.coder.Coder#decode(java.io.InputStream)
     */
    @Override
    public Values decode(InputStream input) throws IOException {
        // Without a content type the boundary is unknown; the prepended header becomes just
        // "Content-Type: " followed by a blank line.
        return decode(input, "", 0);
    }

    /**
     * This method decodes the request with specified content type and input stream
     * 
     * @param input
     *            Input stream which contains body of the multipart request.
     * 
     * @param contentType
     *            Content Type received with the multipart request.
     * 
     * @param contentLength
     *            the content length of the multipart request.
     * 
     * @return Values holding the parsed MultipartParsedContent under the key "parts".
     */
    public Values decode(InputStream input, String contentType, int contentLength) throws IOException {
        IDataMap map = new IDataMap();

        MultipartProcessor multipartProcessor = new MultipartProcessor();

        // The whole body is read into memory before it is parsed.
        InputStream requestContent = mergeMimeTypeAndBody(contentType, input);

        // The content length is passed on as given; the merged stream is longer by the size of the
        // prepended header.
        MultipartRequest httpRequest = new MultipartRequest(contentType, requestContent, contentLength);
        MultipartParsedContent partContents = multipartProcessor.handleMultipartRequest(httpRequest);

        // The parsed parts are the only entry in the result, under the key "parts".
        map.put("parts", partContents);

        return Values.use(map.getIData());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.util.coder.Coder#getContentType()
     */
    @Override
    public String getContentType() {
        // Returns null because this coder produces no encoded content.
        return null;
    }

    private InputStream mergeMimeTypeAndBody(String contentType, InputStream input) throws IOException {
        // prepend a Content-Type header so the boundary in the content type is available to the parser.
        StringBuilder header = new StringBuilder(CONTENT_TYPE);
        // The header line ends with CRLF and a second CRLF follows, giving the blank line that
        // separates headers from the body.
        header.append(contentType + CRLF);
        header.append(CRLF);
        // For example, a content type of "multipart/form-data; boundary=b" yields a 49-byte header
        // in front of the body.
        byte[] headersByte = header.toString().getBytes(StandardCharsets.UTF_8);
        byte[] bodyBytes = Streams.readFully(input);
        byte[] mergedBytes = new byte[headersByte.length + bodyBytes.length];

        System.arraycopy(headersByte, 0, mergedBytes, 0, headersByte.length);
        System.arraycopy(bodyBytes, 0, mergedBytes, headersByte.length, bodyBytes.length);

        return new ByteArrayInputStream(mergedBytes);
    }

}
