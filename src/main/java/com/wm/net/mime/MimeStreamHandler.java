package com.wm.net.mime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.ActivationDataFlavor;
import javax.activation.CommandMap;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

/**
 * Lets MIME parts hold their content as a stream or bytes, whatever their type: the content of
 * a part read from a document is kept as a stream, and the handlers JavaMail brings for text
 * accept only strings while other types have none. It writes a stream (rewinding it afterwards
 * when it can, so the part can be written again), bytes as they are and text in the charset the
 * type names (US-ASCII without one). Reading gives text for text types and a stream otherwise.
 * text/smime marks signed or encrypted content that must pass through unchanged.
 */
public class MimeStreamHandler implements DataContentHandler
{
    private static final String[] TYPES = { "text/*", "message/*", "application/*", "image/*", "audio/*", "video/*" };

    private static boolean registered;

    /**
     * Registers this handler for the types it serves with the default command map; once.
     */
    public static synchronized void register()
    {
        if (registered)
            return;
        CommandMap map = CommandMap.getDefaultCommandMap();
        if (map instanceof MailcapCommandMap) {
            for (String type : TYPES)
                ((MailcapCommandMap) map).addMailcap(type + ";; x-java-content-handler=" + MimeStreamHandler.class.getName());
        }
        registered = true;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { new ActivationDataFlavor(InputStream.class, "application/octet-stream", "Stream") };
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds) throws IOException
    {
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException
    {
        String type = ds.getContentType();
        if (type != null && type.toLowerCase().startsWith("text/") && !type.toLowerCase().startsWith("text/smime")) {
            return new String(ds.getInputStream().readAllBytes(), charset(type));
        }
        return ds.getInputStream();
    }

    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException
    {
        if (obj instanceof InputStream) {
            InputStream in = (InputStream) obj;
            boolean rewind = in.markSupported();
            if (rewind)
                in.mark(Integer.MAX_VALUE);
            in.transferTo(os);
            if (rewind)
                in.reset();
        } else if (obj instanceof byte[]) {
            os.write((byte[]) obj);
        } else if (obj instanceof String) {
            os.write(((String) obj).getBytes(charset(mimeType)));
        } else {
            throw new IOException("Cannot write content of type " + (obj == null ? "null" : obj.getClass().getName()) + " as " + mimeType);
        }
        os.flush();
    }

    private static String charset(String mimeType) throws UnsupportedEncodingException
    {
        String cs = null;
        try {
            cs = new ContentType(mimeType).getParameter("charset");
        } catch (ParseException e) {
            // no usable charset parameter
        }
        return MimeUtility.javaCharset(cs == null ? "us-ascii" : cs);
    }
}
