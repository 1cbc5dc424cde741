package com.zallador.is.multipart;

import java.io.InputStream;

/**
 * A multipart request to take apart: the Content-Type with its boundary, the body and its
 * length as the request stated it.
 */
public class MultipartRequest
{
    private final String contentType;
    private final InputStream inputStream;
    /**
     * Kept as the request stated it; nothing here compares it with what the stream yields.
     */
    private final int contentLength;

    public MultipartRequest(String contentType, InputStream inputStream, int contentLength)
    {
        this.contentType = contentType;
        this.inputStream = inputStream;
        this.contentLength = contentLength;
    }

    public String getContentType()
    {
        return contentType;
    }

    public InputStream getInputStream()
    {
        return inputStream;
    }

    public int getContentLength()
    {
        return contentLength;
    }

    /**
     * Returns the charset parameter of the Content-Type, or null.
     */
    public String getCharacterEncoding()
    {
        // The parameters are taken from the whole Content-Type, so the boundary and other
        // parameters are parsed here too.
        return MultiPartProcessorUtils.getCDParams(contentType).get("charset");
    }
}
