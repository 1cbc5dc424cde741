package com.wm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * The header of one HTTP message: the request line (method, URL, version) of a request
 * (type 1) or the status line of a reply (type 2), followed by its fields in the order they
 * were added. Field names are compared without case. The header is read from an
 * HttpInputStream and written to an HttpOutputStream; the parsing state those streams share
 * with it (pool, buffer, ch and so on) lives here too.
 */
public class HttpHeader
{
    /** Line end of every header line. */
    public static final byte[] EOL = { (byte) '\r', (byte) '\n' };

    /** Default size of one chunk of a chunked body, 4096 bytes. */
    public static final int HTTP_CHUNK_SIZE = 4096;

    /**
     * Request methods by request type: 0 GET, 1 PUT, 2 POST, 3 HEAD, 4 CONNECT, 5 OPTIONS,
     * 6 DELETE, 7 TRACE, 8 PATCH.
     */
    public static final String[] reqStrType = { "GET", "PUT", "POST", "HEAD", "CONNECT", "OPTIONS", "DELETE", "TRACE", "PATCH" };

    /**
     * One field of the header.
     */
    public static class header
    {
        public String attr;
        public String val;

        public header(String attr, String val)
        {
            this.attr = attr;
            this.val = val;
        }
    }

    // message line
    int hdrType;
    /**
     * setHttpVersion only switches between this and HTTP/1.0.
     */
    String httpVer = "HTTP/1.1";
    /**
     * Index into reqStrType, so 0 is GET.
     */
    int requestType = 0;
    String requestUrl;
    URL url;
    int connectPort = -1;
    boolean usingProxy;
    /**
     * Stays -1 until a status line is read; getResponseCode returns it unchanged.
     */
    int stat = -1;
    String statMessage;
    boolean statusIsValid;

    // body framing
    boolean chunked;
    boolean bounded;
    boolean expectContinue;
    boolean hasBody = true;

    // what the reader picked out of the fields
    Vector<HttpCookie> cookies = new Vector<HttpCookie>();
    String authType;
    String authRealm;
    String baseUrl;

    // parsing state of HttpInputStream
    char[] pool = new char[40];
    int poolPos;
    int lastCh;
    int ch;
    byte[] buffer = new byte[128];
    int bsize;

    /**
     * Kept in insertion order with duplicates allowed. Lookups compare names without case and skip
     * fields whose name is null.
     */
    private final Vector<header> fields = new Vector<header>();

    /**
     * Creates an empty header of the given type (1 request, 2 reply).
     */
    public HttpHeader(int hdrType)
    {
        this(hdrType, null);
    }

    /**
     * Creates an empty header of the given type for the given URL; a request is sent to it and
     * cookies of a reply are bound to it.
     */
    public HttpHeader(int hdrType, URL url)
    {
        this.hdrType = hdrType;
        this.url = url;
        // getFile keeps the path and query: "/a?b=1" for a URL ending in /a?b=1.
        if (url != null)
            this.requestUrl = url.getFile();
    }

    /**
     * Appends a field, even when one of the same name exists.
     */
    public void addField(String attr, String val)
    {
        fields.addElement(new header(attr, val));
        // Keeps chunked in step with this field, so the last Transfer-Encoding added decides it.
        noteField(attr, val);
    }

    /**
     * Sets the value of the field: the first field of that name takes the value and any later
     * one is dropped; without one the field is appended.
     */
    public void setField(String attr, String val)
    {
        boolean found = false;
        for (int i = 0; i < fields.size(); i++) {
            header h = fields.elementAt(i);
            if (h.attr != null && h.attr.equalsIgnoreCase(attr)) {
                if (found) {
                    // i-- revisits the index the next field has shifted into.
                    fields.removeElementAt(i--);
                } else {
                    h.val = val;
                    found = true;
                }
            }
        }
        if (!found)
            fields.addElement(new header(attr, val));
        // chunked follows the new value whether a field was replaced or appended.
        noteField(attr, val);
    }

    /**
     * Removes every field of the given name.
     */
    public void clearField(String attr)
    {
        for (int i = 0; i < fields.size(); i++) {
            header h = fields.elementAt(i);
            if (h.attr != null && h.attr.equalsIgnoreCase(attr))
                fields.removeElementAt(i--);
        }
        // Removal does not pass through noteField, so chunked is cleared here.
        if ("Transfer-Encoding".equalsIgnoreCase(attr))
            chunked = false;
    }

    /**
     * A Transfer-Encoding field decides whether the body is chunked.
     */
    private void noteField(String attr, String val)
    {
        // Only a whole value of "chunked" counts; "gzip, chunked" leaves chunked false.
        if ("Transfer-Encoding".equalsIgnoreCase(attr))
            chunked = val != null && val.trim().equalsIgnoreCase("chunked");
    }

    /**
     * Returns the value of the first field of the given name, or null.
     */
    public String getFieldValue(String attr)
    {
        for (int i = 0; i < fields.size(); i++) {
            header h = fields.elementAt(i);
            if (h.attr != null && h.attr.equalsIgnoreCase(attr))
                return h.val;
        }
        return null;
    }

    /**
     * Returns the value of the field at the given position, or null past the last one.
     */
    public String getFieldValue(int idx)
    {
        return (idx < 0 || idx >= fields.size()) ? null : fields.elementAt(idx).val;
    }

    /**
     * Returns the name of the field at the given position, or null past the last one.
     */
    public String getFieldAttribute(int idx)
    {
        return (idx < 0 || idx >= fields.size()) ? null : fields.elementAt(idx).attr;
    }

    public int getNumFields()
    {
        return fields.size();
    }

    public header getHeaderAt(int idx)
    {
        return (idx < 0 || idx >= fields.size()) ? null : fields.elementAt(idx);
    }

    /**
     * Returns the fields by name in their order; values of a repeated name (in any case) are
     * joined with ", " under its first spelling.
     */
    public Map<String, String> getFieldsMap()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        Map<String, String> names = new HashMap<String, String>();
        for (int i = 0; i < fields.size(); i++) {
            header h = fields.elementAt(i);
            // Fields without a name are left out of the map.
            if (h.attr == null)
                continue;
            // names maps the lowered name to its first spelling, so Accept and accept join under
            // whichever came first.
            String name = names.get(h.attr.toLowerCase(Locale.ROOT));
            if (name == null) {
                names.put(h.attr.toLowerCase(Locale.ROOT), h.attr);
                map.put(h.attr, h.val);
            } else {
                // For example "Via: a" then "via: b" gives Via -> "a, b". A null value joins as
                // the text "null".
                map.put(name, map.get(name) + ", " + h.val);
            }
        }
        return map;
    }

    /**
     * Returns the cookies of the Set-Cookie fields read with this header.
     */
    public Vector<HttpCookie> getCookies()
    {
        // This is the header's own vector, so changes to it show here.
        return cookies;
    }

    public String getVersion()
    {
        return httpVer;
    }

    /**
     * Sets the version: 1 for HTTP/1.1, 0 for HTTP/1.0.
     */
    public void setHttpVersion(int minor)
    {
        // Any value other than 1, 2 included, gives HTTP/1.0.
        httpVer = (minor == 1) ? "HTTP/1.1" : "HTTP/1.0";
    }

    /**
     * Returns the status code of a reply, or -1 when none has been read.
     */
    public int getResponseCode()
    {
        return stat;
    }

    public String getResponseMessage()
    {
        return statMessage;
    }

    /**
     * Returns the Content-Base of a reply, or null.
     */
    public String getBaseURL()
    {
        return baseUrl;
    }

    public int getRequestType()
    {
        return requestType;
    }

    public void setRequestType(int requestType)
    {
        this.requestType = requestType;
    }

    /**
     * Returns the request URL as it appears in the request line.
     */
    public String getRequestUrl()
    {
        return requestUrl;
    }

    /**
     * Points the request at another URL, as after a redirect.
     */
    public void setRequestUrl(URL url)
    {
        this.url = url;
        // requestUrl stays in step with url; null clears both.
        this.requestUrl = (url == null) ? null : url.getFile();
    }

    public boolean getUsingProxy()
    {
        return usingProxy;
    }

    public void setUsingProxy(boolean usingProxy)
    {
        this.usingProxy = usingProxy;
    }

    /**
     * Sets the port a CONNECT request names with the host.
     */
    public void setConnectPort(int port)
    {
        connectPort = port;
    }

    public boolean isChunked()
    {
        return chunked;
    }

    /**
     * Writes this header to the stream (its header becomes this one); the body may follow.
     */
    public void write(HttpOutputStream out) throws IOException
    {
        // The stream is rebound only when it holds another header.
        if (out.header != this)
            out.setHeader(this);
        out.writeHeader();
    }

    /**
     * Reads this header from the stream (its header becomes this one); afterwards the stream
     * delivers the body.
     */
    public void read(HttpInputStream in) throws IOException
    {
        if (in.header != this)
            in.setHeader(this);
        in.readHeader();
    }

    /**
     * Returns the request type of a method name, ignoring case, or -1 for an unknown method.
     */
    public static int getMethodValue(String method)
    {
        if (method != null) {
            for (int i = 0; i < reqStrType.length; i++) {
                // The method is trimmed, and its index is the request type: "post " gives 2.
                if (reqStrType[i].equalsIgnoreCase(method.trim()))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Decodes the %XX escapes of a URL as UTF-8; a '%' not followed by two hex digits is kept
     * as it is. Returns null for null.
     */
    public static String unescape(String s)
    {
        // With nothing to decode, the same string is returned.
        if (s == null || s.indexOf('%') < 0)
            return s;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Two characters must follow the '%'; a trailing "%4" is kept as it is.
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                // Bytes are gathered before decoding so that a multi-byte sequence such as %C3%A9
                // becomes one character.
                bytes.write((Character.digit(s.charAt(i + 1), 16) << 4) + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else {
                // A plain character ends a run of escaped bytes; the run is decoded first to keep
                // the order.
                if (bytes.size() > 0) {
                    sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    bytes.reset();
                }
                sb.append(c);
            }
        }
        // Escapes at the very end are decoded here. Invalid UTF-8 turns into U+FFFD replacement
        // characters.
        if (bytes.size() > 0)
            sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return sb.toString();
    }
}
