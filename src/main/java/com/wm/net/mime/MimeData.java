package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.data.EffMemData;
import com.wm.util.data.MemData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;
import javax.mail.util.ByteArrayDataSource;

/**
 * A MIME document as data: the entry "headers" holds the document's headers (an IData of names
 * and values in their order) and each following entry "part" holds one body part, a
 * MimePartData for a leaf part or a nested MimeData for a multipart one. A multipart document
 * also keeps its subtype and the parameters of its Content-Type (boundary, type and so on), so
 * it can be written back as it came. A document that is not multipart holds one part with its
 * Content-* headers and its content.
 *
 * A signed or encrypted (S/MIME) document is not taken apart: reading one throws a
 * MimeDataException that carries its headers and body, to be kept whole as one part.
 */
public class MimeData extends MemData
{
    private static final long serialVersionUID = 1L;

    static {
        // Runs once, when the class loads, before any document is read.
        MimeStreamHandler.register();
    }

    /**
     * Null for a document that is not multipart.
     */
    private String subType;
    /**
     * Transient, so after serialization getParameterList returns null.
     */
    private transient ParameterList parameterList;

    /**
     * Creates an empty document; setSubType gives it its headers.
     */
    public MimeData()
    {
        super();
    }

    /**
     * Reads a MIME document, headers first, from the stream.
     */
    public MimeData(InputStream is) throws MimeDataException
    {
        this(is, null);
    }

    /**
     * Reads a MIME document from the stream. Unless decodeHdrs is null or "false", encoded
     * header values (RFC 2047, "=?charset?B?...?=") are decoded.
     */
    public MimeData(InputStream is, String decodeHdrs) throws MimeDataException
    {
        super();
        byte[] bytes;
        try {
            // The whole document is read into memory. On a parse failure, the same bytes can then
            // be handed back in the exception.
            bytes = is.readAllBytes();
        } catch (IOException e) {
            throw new MimeDataException(e.toString());
        }
        // For example, decodeHdrs "true" or "yes" decodes; null or " False " does not.
        boolean decode = decodeHdrs != null && !"false".equalsIgnoreCase(decodeHdrs.trim());
        try {
            load(new MimeMessage(session(), new ByteArrayInputStream(bytes)), decode);
        } catch (MimeDataException e) {
            // Rethrown unwrapped, so the S/MIME headers and content it carries reach the caller.
            throw e; // an S/MIME document
        } catch (MessagingException | IOException e) {
            MimeDataException mde = new MimeDataException(e.toString());
            // A new stream over the bytes already read, so the caller can keep the unparsed
            // document as raw content.
            mde.setInputStream(new ByteArrayInputStream(bytes));
            throw mde;
        }
    }

    /**
     * Takes the document apart that the message holds. A message that cannot be read, or an
     * S/MIME one, leaves its headers and one part holding its whole body.
     */
    public MimeData(MimeMessage mimeMessage)
    {
        super();
        try {
            load(mimeMessage, false);
        } catch (MimeDataException e) {
            // The document becomes its headers plus one part marked S/MIME.
            keepWhole(e.getHeaders(), e.getContent(), true);
        } catch (MessagingException | IOException e) {
            IDataCursor c = getCursor();
            // load may have inserted entries before failing. They are removed so only the whole
            // body is left.
            while (c.first())
                c.delete();
            c.destroy();
            try {
                // Headers are kept undecoded. The raw stream is the body before any transfer
                // decoding.
                keepWhole(headersOf(mimeMessage, false), mimeMessage.getRawInputStream().readAllBytes(), false);
            } catch (MessagingException | IOException e2) {
                // nothing readable is left
            }
        }
    }

    /**
     * A nested record made through a cursor of this document is a plain empty document.
     */
    public EffMemData newInstance()
    {
        return new MimeData();
    }

    /**
     * Sets the subtype of a new multipart document ("mixed" when none is given) and makes its
     * headers: the Content-Type "multipart/" subtype, unless the given headers carry a
     * Content-Type of their own, whose parameters (boundary, type) are then kept.
     */
    public void setSubType(String subType, IData headers)
    {
        String given = contentTypeOf(headers);
        // parseType never throws, so even a malformed given Content-Type yields a type.
        ContentType ct = (given == null) ? null : parseType(given);
        // Precedence: an explicit subType, then the subtype of a multipart Content-Type, then
        // "mixed". For example, null with "multipart/related; type=text/xml" gives "related".
        if (subType != null && subType.length() > 0)
            this.subType = subType;
        else if (ct != null && ct.match("multipart/*"))
            this.subType = ct.getSubType();
        else
            this.subType = "mixed";
        // Parameters come only from a multipart Content-Type. Otherwise the list is left as it
        // was.
        if (ct != null && ct.match("multipart/*"))
            parameterList = ct.getParameterList();

        IDataCursor c = getCursor();
        try {
            // An existing headers entry is kept as it is.
            if (!c.first("headers")) {
                IData hdrs = IDataFactory.create();
                if (given == null) {
                    IDataCursor hc = hdrs.getCursor();
                    hc.insertAfter("Content-Type", "multipart/" + this.subType);
                    hc.destroy();
                }
                // headers must be the first entry, ahead of any parts already added.
                if (c.first())
                    c.insertBefore("headers", hdrs);
                else
                    c.insertAfter("headers", hdrs);
            }
        } finally {
            c.destroy();
        }
    }

    /**
     * Returns the subtype of a multipart document, for example "mixed" or "form-data", or null
     * for one that is not multipart.
     */
    public String getSubType()
    {
        return subType;
    }

    /**
     * Returns the parameters of the document's multipart Content-Type, or null.
     */
    public ParameterList getParameterList()
    {
        return parameterList;
    }

    /**
     * Fills this data from the part: headers, then the parts of a multipart body or the one part
     * of any other body. An S/MIME part is reported by a MimeDataException instead.
     */
    private void load(Part part, boolean decode) throws MessagingException, IOException, MimeDataException
    {
        IData hdrs = headersOf(part, decode);
        ContentType ct = contentType(part);
        // Checked before anything is inserted, so an S/MIME document leaves this data unchanged.
        if (isSMime(ct)) {
            MimeDataException mde = new MimeDataException("S/MIME content: " + ct.getBaseType());
            mde.setSMime(hdrs, part.getInputStream().readAllBytes());
            throw mde;
        }
        IDataCursor c = getCursor();
        try {
            // Appends after any existing entries; in a fresh document, headers come first.
            c.last();
            c.insertAfter("headers", hdrs);
            if (ct.match("multipart/*")) {
                subType = ct.getSubType();
                parameterList = ct.getParameterList();
                // The body is parsed with the full Content-Type, which carries the boundary.
                MimeMultipart mp = new MimeMultipart(new ByteArrayDataSource(part.getInputStream().readAllBytes(), ct.toString()));
                // Parts keep their order, each as its own "part" entry after the headers.
                for (int i = 0; i < mp.getCount(); i++)
                    c.insertAfter("part", partOf(mp.getBodyPart(i), decode));
            } else {
                MimePartData mpd = MimePartData.create();
                IData ph = IDataFactory.create();
                IDataCursor pc = ph.getCursor();
                IDataCursor hc = hdrs.getCursor();
                // Only Content-* headers describe the single part, e.g. Content-Type and
                // Content-Transfer-Encoding. Subject, From and the like stay in the document
                // headers. The 8-character prefix is compared without case.
                while (hc.next()) {
                    if (hc.getKey().regionMatches(true, 0, "Content-", 0, 8))
                        pc.insertAfter(hc.getKey(), hc.getValue());
                }
                hc.destroy();
                pc.destroy();
                mpd.setHeaders(ph);
                // The content is read through getInputStream, which decodes its transfer encoding
                // (base64, quoted-printable).
                mpd.setContent(part.getInputStream().readAllBytes());
                c.insertAfter("part", mpd);
            }
        } finally {
            c.destroy();
        }
    }

    /**
     * Returns the data of one body part: a nested MimeData for a multipart one, else a
     * MimePartData (marked S/MIME for signed or encrypted content).
     */
    private static Object partOf(BodyPart bp, boolean decode) throws MessagingException, IOException
    {
        ContentType ct = contentType(bp);
        // A multipart/signed part is not taken apart. It stays one leaf part, marked S/MIME below.
        if (ct.match("multipart/*") && !isSMime(ct)) {
            MimeData nested = new MimeData();
            try {
                nested.load(bp, decode);
            } catch (MimeDataException e) {
                // not reached: S/MIME parts are handled below
            }
            return nested;
        }
        MimePartData mpd = MimePartData.create();
        mpd.setHeaders(headersOf(bp, decode));
        mpd.setContent(bp.getInputStream().readAllBytes());
        // True for multipart/signed as well as for pkcs7-mime content.
        mpd.setSMime(isSMime(ct));
        return mpd;
    }

    /**
     * Holds headers and one part with the whole body, for a document that is not taken apart.
     */
    private void keepWhole(IData hdrs, Object content, boolean smime)
    {
        MimePartData mpd = MimePartData.create();
        mpd.setHeaders(hdrs);
        mpd.setContent(content);
        mpd.setSMime(smime);
        IDataCursor c = getCursor();
        c.last();
        // The document and its one part share the same headers IData.
        c.insertAfter("headers", hdrs);
        c.insertAfter("part", mpd);
        c.destroy();
    }

    private static boolean isSMime(ContentType ct)
    {
        // multipart/signed counts as S/MIME even though it is multipart.
        return ct.match("multipart/signed") || ct.match("application/pkcs7-mime") || ct.match("application/x-pkcs7-mime");
    }

    private static ContentType contentType(Part part) throws MessagingException
    {
        String type = part.getContentType();
        // A part without a Content-Type is treated as text/plain, the MIME default.
        return parseType(type == null ? "text/plain" : type);
    }

    /**
     * Parses a Content-Type, also one whose parameter values break the MIME syntax, such as an
     * unquoted "type=application/json" (text/plain when nothing usable is left).
     */
    static ContentType parseType(String type)
    {
        try {
            return new ContentType(type);
        } catch (ParseException e) {
            // Fallback split on ';'. For example, text/xml; type=application/json; charset="utf-8"
            // gives base text/xml with type=application/json and charset=utf-8.
            String[] pieces = type.split(";");
            String base = pieces[0].trim();
            int slash = base.indexOf('/');
            // A base with no type or no subtype, such as "/xml", "text/" or "text", gives
            // text/plain.
            if (slash <= 0 || slash == base.length() - 1)
                return new ContentType("text", "plain", null);
            ParameterList params = new ParameterList();
            for (int i = 1; i < pieces.length; i++) {
                int eq = pieces[i].indexOf('=');
                // A piece without '=', or with nothing before it, is dropped.
                if (eq > 0) {
                    String value = pieces[i].substring(eq + 1).trim();
                    // Only one pair of surrounding quotes is removed. Anything inside is left as
                    // written.
                    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
                        value = value.substring(1, value.length() - 1);
                    // Names are lowered with the root locale, so the result does not depend on the
                    // default locale.
                    params.set(pieces[i].substring(0, eq).trim().toLowerCase(java.util.Locale.ROOT), value);
                }
            }
            return new ContentType(base.substring(0, slash), base.substring(slash + 1), params);
        }
    }

    private static IData headersOf(Part part, boolean decode) throws MessagingException
    {
        IData hdrs = IDataFactory.create();
        IDataCursor c = hdrs.getCursor();
        for (Enumeration<?> e = part.getAllHeaders(); e.hasMoreElements();) {
            Header h = (Header) e.nextElement();
            // Folded values (a line break followed by whitespace) become one line.
            String value = MimeUtility.unfold(h.getValue());
            if (decode)
                value = MimeDataUtil.decodeHeader(value);
            // Repeated headers, such as several Received lines, stay separate entries in their
            // order.
            c.insertAfter(h.getName(), value);
        }
        c.destroy();
        return hdrs;
    }

    private static String contentTypeOf(IData headers)
    {
        if (headers == null)
            return null;
        IDataCursor c = headers.getCursor();
        try {
            while (c.next()) {
                // The first Content-Type wins, matched without case; a null value is skipped.
                if ("Content-Type".equalsIgnoreCase(c.getKey()) && c.getValue() != null)
                    return c.getValue().toString();
            }
            return null;
        } finally {
            c.destroy();
        }
    }

    private static Session session()
    {
        // A new session without properties on each call. It is used here only to parse.
        return Session.getInstance(new Properties(), null);
    }
}
