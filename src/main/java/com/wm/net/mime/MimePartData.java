package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.ByteArrayInputStream;

/**
 * One leaf part of a MIME document: its headers (an IData of header names and values, in their
 * order) and its content, held decoded (any Content-Transfer-Encoding is applied again when the
 * part is written). An S/MIME part keeps its signed or encrypted body whole.
 */
public class MimePartData
{
    static {
        MimeStreamHandler.register();
    }

    /** Transfer encoding a new part gets when none is given, the MIME default. */
    public String encoding = "7bit";

    private IData headers;
    private Object content;
    private boolean smime;

    private MimePartData()
    {
        headers = IDataFactory.create();
    }

    /**
     * Returns a new part with no headers and no content.
     */
    public static MimePartData create()
    {
        return new MimePartData();
    }

    public IData getHeaders()
    {
        return headers;
    }

    public void setHeaders(IData headers)
    {
        this.headers = (headers == null) ? IDataFactory.create() : headers;
    }

    /**
     * Returns the content: the stream or text it was given, or, for content given as bytes, a
     * new stream over them on each call, so it can be read more than once.
     */
    public Object getContent()
    {
        return (content instanceof byte[]) ? new ByteArrayInputStream((byte[]) content) : content;
    }

    public void setContent(Object content)
    {
        this.content = content;
    }

    public boolean isSMime()
    {
        return smime;
    }

    public void setSMime(boolean smime)
    {
        this.smime = smime;
    }
}
