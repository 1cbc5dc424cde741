package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.util.LocalizedExceptionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A failure of the MIME utilities. Besides the message it can carry the input stream of a
 * document that could not be parsed, so the caller can keep it as raw content, or, for a
 * signed or encrypted (S/MIME) document, its headers and content: such a document is not
 * taken apart but kept whole as one part. It is an IOException, as it is raised while MIME data
 * is read or written.
 */
public class MimeDataException extends IOException
{
    private static final long serialVersionUID = 1L;

    /** The bundle, key and substitutions of the message; null for a plain message. */
    private final LocalizedExceptionInfo info;

    /**
     * Stream, headers and content are transient and lost on serialization; the smime flag
     * survives.
     */
    private transient InputStream inputStream;
    private transient IData headers;
    private transient Object content;
    private boolean smime;

    /**
     * A plain message. info stays null, so getLocalizedMessage returns this text unchanged.
     */
    public MimeDataException(String msg)
    {
        super(msg);
        info = null;
    }

    public MimeDataException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
    }

    public MimeDataException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
    }

    public String getMessage()
    {
        // Both getters give the same text. A keyed message is formatted in the default locale.
        return getLocalizedMessage();
    }

    public String getLocalizedMessage()
    {
        return (info == null) ? super.getMessage() : info.format(Locale.getDefault());
    }

    public InputStream getInputStream()
    {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    /**
     * Marks the exception as the report of an S/MIME document with its headers and content.
     */
    public void setSMime(IData headers, Object content)
    {
        // The flag can only be set, never cleared. Headers and content stay null if passed as
        // null.
        this.smime = true;
        this.headers = headers;
        this.content = content;
    }

    public boolean isSMime()
    {
        return smime;
    }

    public IData getHeaders()
    {
        return headers;
    }

    public Object getContent()
    {
        return content;
    }
}
