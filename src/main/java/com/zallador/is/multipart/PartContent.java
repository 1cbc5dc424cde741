package com.zallador.is.multipart;

import java.io.InputStream;

/**
 * The content of one part of a multipart body to build: its name, file name (null for a plain
 * field), content type and data.
 */
public interface PartContent
{
    /** Returns the name of the part (the form field or the Content-ID). */
    public String getName();

    /**
     * Lets the name be set after construction; addFilePart names its file part this way.
     */
    public void setName(String name);

    /** Returns the MIME type without parameters, for example "text/plain". */
    public String getMimeType();

    /** Returns the MIME type with its charset, for example "text/plain; charset=UTF-8". */
    public String getMimeTypeString();

    /** Returns the charset of the content, or null. */
    public String getCharset();

    /** Returns the file name sent with the part, or null for a plain field. */
    public String getFileName();

    /** Returns the length of the data in bytes. */
    public long getContentLength();

    /** Returns a stream over the data. */
    public InputStream getStream();
}
