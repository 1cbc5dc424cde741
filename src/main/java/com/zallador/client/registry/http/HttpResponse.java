/*
 * Wraps the header and body stream of an HTTP response and offers helpers that drain the body into
 * bytes or text. getResponseBodyAsString is built on getResponseBodyAsBytes, and both read the
 * stream to its end, so only one such call per response gets the body.
 */
package com.zallador.client.registry.http;

import com.wm.net.HttpHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a http response
 *
 */
public class HttpResponse {
    public HttpHeader responseHeader;
    public InputStream responseBody;

    public HttpResponse(HttpHeader responseHeader, InputStream in) {
        super();
        this.responseHeader = responseHeader;
        this.responseBody = in;
    }

    public HttpHeader getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(HttpHeader responseHeader) {
        this.responseHeader = responseHeader;
    }

    public InputStream getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(InputStream responseBody) {
        this.responseBody = responseBody;
    }

    /**
     * @return response body in bytes, or null if it is empty
     * @throws HttpException
     */
    public byte[] getResponseBodyAsBytes() throws HttpException {
        InputStream in = getResponseBody();
        byte[] response = null;
        if (in != null) {
            try {
                // Read Http response input stream and convert to byte array.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The body is copied in 1024-byte chunks. The loop ends only when read returns -1,
                // and a read of 0 bytes loops again without writing anything.
                byte[] outdata = new byte[1024];
                int bread = 0;
                while (bread >= 0) {
                    bread = in.read(outdata, 0, 1024);
                    if (bread > 0)
                        baos.write(outdata, 0, bread);
                }
                // An empty body gives null rather than a zero-length array. For example, a stream
                // that ends at once leaves baos empty, so response stays null.
                if (baos.toByteArray().length > 0) {
                    response = baos.toByteArray();
                }
            } catch (IOException ioe) {
                // Read failures are rethrown as the package's HttpException, so callers handle one
                // exception type.
                throw new HttpException(ioe);
            }
        }
        return response;
    }

    /**
     * @return response body in string
     * @throws HttpException
     */
    public String getResponseBodyAsString() throws HttpException {
        byte bytes[] = getResponseBodyAsBytes();
        if (bytes != null) {
            // The bytes are decoded with the platform default charset, and a null body gives null
            // rather than an empty string.
            return new String(bytes);
        } else {
            return null;
        }
    }
}
