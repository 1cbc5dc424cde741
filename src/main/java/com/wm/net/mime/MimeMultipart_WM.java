package com.wm.net.mime;

import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParameterList;

/**
 * A multipart body whose content type can carry given parameters: a document rebuilt from
 * parsed data keeps its subtype, its parameters (such as the type of a multipart/related) and
 * its boundary. Without a boundary among the parameters a fresh one is made.
 */
public class MimeMultipart_WM extends MimeMultipart
{
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** A multipart/mixed body. */
    public MimeMultipart_WM()
    {
        super();
    }

    /** A multipart body of the given subtype, for example "related". */
    public MimeMultipart_WM(String subtype)
    {
        super(subtype);
    }

    /**
     * A multipart body of the given subtype with the parameters of pl (which may be null).
     */
    public MimeMultipart_WM(String subtype, ParameterList pl)
    {
        super(subtype);
        ParameterList params = new ParameterList();
        if (pl != null) {
            for (Enumeration<?> names = pl.getNames(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                params.set(name, pl.get(name));
            }
        }
        if (params.get("boundary") == null)
            params.set("boundary", newBoundary());
        contentType = new ContentType("multipart", subtype, params).toString();
    }

    private static String newBoundary()
    {
        return "----=_Part_" + COUNTER.getAndIncrement() + "_" + Integer.toHexString(System.identityHashCode(COUNTER))
                + "." + System.currentTimeMillis();
    }
}
