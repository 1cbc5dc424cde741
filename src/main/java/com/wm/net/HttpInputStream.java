/*
 * Parses an HTTP request line or status line and its header fields from a buffered stream into a
 * shared HttpHeader, then serves the message body through the same InputStream interface.
 * readHeader dispatches on the header type to readRequest or readStatus, reads the fields with
 * readAttributes, and then replaces the wrapped stream with a ChunkedInputStream or a
 * BoundedInputStream so that body reads stop at the message's end. A headerRead flag enforces call
 * order: readHeader must run before any body read, and setHeader, close or resetStreams unwrap the
 * body decorator before the next message is parsed. Header and body bytes count toward optional
 * size limits and feed a MinRateEnforcer thread that aborts slow transfers. cloneStream buffers
 * the body so it can be replayed through getClonedStream.
 */
package com.wm.net;

import com.wm.net.resources.HttpFormatExceptionBundle;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.SessionUtil;
import com.wm.util.io.Streams;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

/**
 * Implementing Disconnectable lets callers tear down the underlying connection, whereas close only
 * ends the current message and leaves the raw stream open for the next one.
 */
public class HttpInputStream extends InputStream implements Disconnectable {

    /**
     * Control tokens are recognised in readRequest only after setRGConnection(true). A method
     * token equal to one of these, or ending with it, is skipped and the next token is read.
     */
    private static final String PING_STR = "SAG-RG-PING";
    private static final String RG_BEGIN = "SAG-RG-BEGIN";

    /**
     * Holds the parse output and the scratch state that the helpers share: pool, poolPos and
     * lastCh for token reads, and buffer, bsize and ch for field parsing.
     */
    protected HttpHeader header;
    /**
     * After readHeader this is usually a body decorator wrapping the buffered socket stream, so
     * every read must go through this field rather than through a saved reference.
     */
    protected InputStream in;
    
    /**
     * Checked by checkState. Set only at the very end of readHeader, so a parse that throws leaves
     * it false.
     */
    private boolean headerRead;
    /**
     * When true, checkState skips both directions of its check.
     */
    private boolean ignoreReadHeaderCheck = false;
    private HttpURLConnection urlConnection = null;
    private boolean responseValid = true;
    private boolean rgInitiated = false;
    private boolean isRGConnection = false;
    private byte[] clonedBytes;
    private boolean streamIsCloned = false;
    private long clonedChunkLength = -1;
    /**
     * Zero disables the limit. Only request headers count toward it, because
     * incrementActualHdrLength returns early for status headers.
     */
    private long maxHeaderLength = 0;
    private long actualHeaderLength = 0;
    /**
     * Zero disables rate enforcement, and no MinRateEnforcer thread is created.
     */
    private long minBytesPerSecond = 0;
    protected boolean processMSGFilter = false;
    private boolean preservePctEncoded = true;
    private boolean decodePlusInPath = true;
    private MinRateEnforcer rateEnforcer = null;
    private String clonedStreamAddress = null;


    public HttpInputStream(InputStream in, HttpHeader header) {
        // Buffering supplies the mark and reset support that readStatus relies on, and it keeps
        // the many single-byte reads of header parsing cheap.
        this.in = new BufferedInputStream(in);
        this.header = header;
        headerRead = false;


        // check if percent-encoded reserved characters should be preserved
        // in url paths
        preservePctEncoded = Config.getBooleanProperty(true, "watt.server.http.preserveUriReservedChars");

        // pluses in the URI path are decoded unless
        // watt.server.http.uriPath.decodePlus (default true) is set to false.
        decodePlusInPath = Config.getBooleanProperty(true, 
                                                     "watt.server.http.uriPath.decodePlus");

        // these properties are specified in BYTES
        maxHeaderLength = Long.getLong("watt.security.max.headerLength", 0);
        // Long.getLong reads JVM system properties rather than Config, so these two limits come
        // from a different source than the flags above.
        minBytesPerSecond = Long.getLong("watt.security.min.bytesPerSecond", 0);
        if (minBytesPerSecond > 0) {
            // The monitoring period starts here at construction, so time spent before the first
            // byte arrives already lowers the measured rate.
            rateEnforcer = new MinRateEnforcer(minBytesPerSecond);
            rateEnforcer.start();
        }

    }
    
    public void startTransmissionRateEnforcement() {
        if (minBytesPerSecond > 0) {
            // Stopping the old enforcer first means it exits at its next five-second tick. The new
            // enforcer starts with zero bytes and zero seconds, so the rate is measured afresh.
            stopTransmissionRateEnforcement();
            rateEnforcer = new MinRateEnforcer(minBytesPerSecond);
            rateEnforcer.start();
        }
    }
    
    public void stopTransmissionRateEnforcement() {
        if (rateEnforcer != null) {
            rateEnforcer.stopMonitoring();
        }
    }    

    /**
     * The stream is stored exactly as given, without the buffering the constructor adds, so
     * readStatus gets no mark support unless the caller's stream provides it.
     */
    public void setInStream(InputStream in) {
        this.in = in;
    }

    public InputStream getInStream() {
        return this.in;
    }
    
    public HttpInputStream(InputStream in, HttpHeader header,
            HttpURLConnection urlConnection) {
        // The connection is used by close and disconnect, by isSocketPoolEnabled, and by
        // readStatus for its debug logging.
        this(in,header);
        this.urlConnection = urlConnection; 
    }
    
    public int available() throws IOException {
        // Each body-side method calls checkState(true) first, so it throws until readHeader has
        // completed.
        checkState(true);
        return in.available();
    }

    /**
     * Ends the current message without closing the raw stream. It unwraps the body decorator and
     * clears headerRead so that readHeader may run again. Setting keepTicking to false makes the
     * enforcer thread exit after its current sleep.
     */
    public void close() throws IOException {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        resetStream();
        headerRead = false;
        if (rateEnforcer != null) {
            rateEnforcer.keepTicking = false;
        }
    }
    
    /**
     * resetStream runs before the final close, so the disconnect or close reaches the stream
     * beneath any chunked or bounded decorator.
     */
    public void disconnect() throws IOException {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        resetStream();
        headerRead = false;
        if (rateEnforcer != null) {
            rateEnforcer.keepTicking = false;
        }
        if (in instanceof Disconnectable) {
            Disconnectable dc = (Disconnectable) in;
            dc.disconnect();       
        } else {
            in.close();
        }
        
    }

    public boolean isSocketPoolEnabled() {
        boolean isSocketPoolEnabled = false;
        // Pooling counts as enabled only when a connection exists and it allows more than zero
        // keep-alive connections.
        if (urlConnection != null) {
            isSocketPoolEnabled = (urlConnection.maxKeepAliveConns > 0);
        }
        return isSocketPoolEnabled;
    }
    
    public void resetStreams() throws IOException {
        resetStream();
        headerRead = false;
    }

    public synchronized void mark(int readLimit) {
        in.mark(readLimit);
    }

    public int read() throws IOException {
        checkState(true);
        return in.read();
    }
    
    public int read(byte[] b) throws IOException {
        checkState(true);
        return read(b, 0, b.length);
    }
    
    public int read(byte[] b, int offset, int len) throws IOException {
        checkState(true);
        return in.read(b, offset, len);
    }
    
    public synchronized long skip(long n) throws IOException {
        checkState(true);
        return in.skip(n);
    }

    /**
     * Only a Content-Length body reports remaining data. A chunked or unframed body returns false
     * even when bytes remain.
     */
    public boolean hasMoreData() throws IOException {
        checkState(true);
        if (in instanceof BoundedInputStream) {
            return ((BoundedInputStream) in).hasMoreData();
        } else {
            return false;
        }
    }

    /**
     * Swapping the header also unwraps any body decorator, so the next readHeader parses into the
     * new header object from the raw stream.
     */
    public void setHeader(HttpHeader header) {
        this.header = header;
        headerRead = false;
        resetStream();
    }

    public void readHeader() throws IOException {
        // Throws if the header has already been read, so a message cannot be parsed twice without
        // a reset in between.
        checkState(false);
        // The header length counter restarts for each message, so the size limit applies to each
        // header separately.
        actualHeaderLength = 0;
        
        // Type 1 is a request and type 2 is a status response. Any other value skips the start
        // line and goes straight to the field checks.
        switch (header.hdrType) {
            case 1: // request header
                readRequest();
                break;
            case 2: // status header
                readStatus();
                break;
        }
        // An HTTP/0.9 request has no header fields. readRequest picks that version when the method
        // token ends at a newline.
        if (!header.httpVer.equals("HTTP/0.9")) {
            readAttributes();
        }

        // Only HTTP/1.1 requests get these checks. A missing Host field gives 400, a
        // Transfer-Encoding other than exactly chunked gives 501, and an Expect other than
        // 100-continue gives 417.
        if ((header.hdrType == 1) && header.httpVer.equals("HTTP/1.1")) {
            if (header.getFieldValue("Host") == null) {
                throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                                               HttpFormatExceptionBundle.HTTP_BAD_REQUEST,
                                               "", 400));
            }
            String TEChunked;
            if ((TEChunked = header.getFieldValue("Transfer-Encoding")) != null) {
                // The whole field must equal chunked, ignoring case, so a value such as gzip,
                // chunked is rejected with 501.
                if (!TEChunked.equalsIgnoreCase("chunked")) {
                    throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                                                   HttpFormatExceptionBundle.HTTP_NOT_IMPLEMENTED,
                                                   "", 501));
                } else {
                    header.chunked = true;
                }
            }
            String expect;
            if ((expect = header.getFieldValue("Expect")) != null) {
                if (!expect.equalsIgnoreCase("100-continue")) {
                    throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                                                   HttpFormatExceptionBundle.HTTP_NOT_EXPECTED,
                                                   "", 417));
                } else {
                    header.expectContinue = true;
                }
            }
        }
        String contentLength = header.getFieldValue("Content-Length");
        // A message that declares both chunked encoding and a non-empty Content-Length is rejected
        // with 400. header.chunked may also have been set earlier through setChunkedInHeader.
        if ((header.chunked) && (contentLength != null) && (contentLength.length() > 0)) {
            throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                                           HttpFormatExceptionBundle.HTTP_REQUEST_INVALID,
                                           "", 400));
        }

        if ((!header.chunked) && (contentLength != null) && (contentLength.length() > 0)) {
            int len = -1;
            try {
                // A value that does not parse, such as 12a, leaves bounded false and the stream
                // unwrapped. A negative value such as -1 parses and gives a BoundedInputStream
                // that passes every read through.
                len = Integer.parseInt(contentLength);
                header.bounded = true;
                in = new BoundedInputStream(in, len);
            } catch (Exception e) {
                header.bounded = false;
            }
        }
        // At most one decorator is applied, because the bounded branch above runs only when the
        // message is not chunked. That single layer is what resetStream removes.
        if (header.chunked) {
            in = new ChunkedInputStream(in);
        }
        headerRead = true;
    }
    
    /**
     * Intended for callers that read the stream without going through readHeader, since it turns
     * off both directions of checkState.
     */
    public void setIgnoreHeaderReadCheck(boolean flag) {
        ignoreReadHeaderCheck = flag;
    }
    
    public boolean isResponseValid() {
        return responseValid;
    }
    
    /**
     * Discards bytes that can be read without blocking, in a single read into a temporary array.
     * If more bytes are available than the header limit allows, it throws 431 without reading
     * them. An unavailable count is treated as zero.
     */
    private void drainHeader() throws IOException {
        BufferedInputStream bi = new BufferedInputStream(in);
        int available = 0;
        try {
            available = bi.available();
        } catch (IOException ioe) {
            available = 0;
        }
        if (available <= 0) {
            // we don't need to do anyhing
            return;
        } 
        if (maxHeaderLength > 0 && available > maxHeaderLength) {
            throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                    HttpFormatExceptionBundle.HTTP_HDR_TOO_LONG,
                    "", 431));
        }
        try {
            byte[] tempIn = new byte[available];
            bi.read(tempIn);
            return;
        } catch (IOException ioe) {
        }
        return;
    }

    /**
     * Checks that the bytes read do not exceed the max permissible value.
     * 
     * @throws HttpFormatException
     */
    protected void incrementActualHdrLength() throws HttpFormatException {
        // Status headers on responses are neither counted nor limited, and they do not feed the
        // rate enforcer.
        if (this.header.hdrType == 2) {
            return;
        }
        actualHeaderLength++;
        if (rateEnforcer != null) {
            rateEnforcer.update();
        }
        // With a limit of 8192, reading the 8193rd header byte of a request throws 431.
        if (maxHeaderLength > 0 && actualHeaderLength > maxHeaderLength) {
            throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                    HttpFormatExceptionBundle.HTTP_HDR_TOO_LONG,
                    "", 431));
        }
    }    
    /**
     * Reads the method token, converts it to a numeric requestType, reads and decodes the target,
     * and then determines the HTTP version.
     */
    protected void readRequest() throws IOException {
        String reqType = null;
        rgInitiated = false;
        while (true) {
            // The lenient read skips leading whitespace and control bytes, such as blank CRLF
            // lines left between keep-alive requests.
            reqType = readHeaderUntil(' ', '\n', true);
            if (!isRGConnection) {
                break;
            } else { // don't check ping and RG begin when not RG
                // A ping token replaces the pool with a fresh 40-char buffer and loops to read the
                // next token. The endsWith check also accepts stray bytes in front of the token.
                if (reqType == null ||
                    reqType.equals(PING_STR) || reqType.endsWith(PING_STR)) {
                    header.pool = new char[40];
                } else {
                    if (reqType.equals(RG_BEGIN) || reqType.endsWith(RG_BEGIN)) {
                        // After the begin token, an unknown token ends the loop and is parsed as a
                        // method. Before it, unknown tokens are drained and skipped.
                        rgInitiated = true;
                        header.pool = new char[40];
                    } else {
                        // unknown header name.
                        // If authenticated RG connection already exists or fails to establish, NOT ignore unexpected characters.
                        if (reqType.length() == 0 || rgInitiated) {
                            break;
                        }
						// ignore the header with unknown header name.
                        try {
                            // A failure while draining is printed and then ignored, and the loop
                            // goes on to read the next token.
                            drainHeader();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        header.pool = new char[40];
                    }
                }
            }
        }
        // An empty method token is reported as a closed connection rather than as a bad request.
        if (reqType.length() == 0) {
            throw (new NetException(NetExceptionBundle.class,
                                    NetExceptionBundle.CONNECTION_CLOSED, ""));
        }
        // Matching is case-sensitive, so get fails with 400. The codes are GET 0, PUT 1, POST 2,
        // HEAD 3, CONNECT 4, OPTIONS 5, DELETE 6, TRACE 7 and PATCH 8.
        if (reqType.equals("GET")) {
            header.requestType = 0;
        } else {
            if (reqType.equals("POST")) {
                header.requestType = 2;
            } else {
                if (reqType.equals("PUT")) {
                    header.requestType = 1;
                } else {
                    if (reqType.equals("PATCH")) {
                        header.requestType = 8;
					} else {
                    if (reqType.equals("HEAD")) {
                        header.requestType = 3;
                    } else {
                        if (reqType.equals("CONNECT")) {
                            header.requestType = 4;
                        } else {
                            if (reqType.equals("OPTIONS")) {
                                header.requestType = 5;
                            } else {
                                if (reqType.equals("TRACE")) {
                                    header.requestType = 7;
                                } else {
                                    if (reqType.equals("DELETE")) {
                                        header.requestType = 6;
                                    } else {
                                        throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                                                                       HttpFormatExceptionBundle.HTTP_BAD_REQUEST,
                                                                       "",
                                                                       400));
                                    }
                                }
                            }
                        }
                    }
                    }
                }
            }
        }

        header.requestUrl = getUrl();
        // An empty target is accepted only for OPTIONS, where it becomes the asterisk form. Every
        // other method gets 400.
        if (header.requestUrl.length() == 0) {
            if (header.requestType == 5) { // OPTIONS
                header.requestUrl = "*";
            } else {
                throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                                               HttpFormatExceptionBundle.HTTP_BAD_REQUEST,
                                               "",
                                               400));
            }
        }
        if (JournalLogger.isLogEnabledDebugPlus(3, 1, 39)) {
            JournalLogger.logDebugPlus(3, 1, 39, reqType + " " + header.requestUrl);
        }

        // For CONNECT the target is prefixed to build a URL. If the URL is malformed, the
        // exception is printed and header.url keeps its previous value.
        if (header.requestType == 4) { // CONNECT
            try {
                header.url = new URL("http://localhost" + header.requestUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (header.lastCh == '\n') {
            header.httpVer = "HTTP/0.9";
            header.hasBody = false;
        } else {
            // Any version text ending in .1 counts as HTTP/1.1, and everything else, including an
            // empty rest of line, becomes HTTP/1.0. For example, HTTP/2.1 maps to 1.1.
            String ver = readUntil('\n');
            if ((ver != null) && (ver.endsWith(".1"))) {
                header.httpVer = "HTTP/1.1";
            } else {
                header.httpVer = "HTTP/1.0";
            }
        }
    }

    /**
     * Reads up to and including ch, or to end of stream, keeping every byte except CR in the pool.
     * These bytes are not counted toward the header length limit.
     */
    private String readUntil(int ch) throws IOException {
        header.poolPos = 0;
        while (((header.lastCh = in.read()) != -1) && (header.lastCh != ch)) {
            if (header.lastCh != '\r') {
                bwrite(header.lastCh);
            }
        }
        return bString();
    }

    private String readHeaderUntil(int ch1, int ch2) throws IOException {
        return readHeaderUntil(ch1, ch2, false);
    }

    private String readHeaderUntil(int ch1, int ch2, boolean lenient) throws IOException {
        return readHeaderUntil(ch1, ch2, lenient, false);
    }
    /**
     * Collects bytes until either delimiter or end of stream, dropping CR, so GET\r gives GET. The
     * delimiter is not included in the result, but it stays in header.lastCh for callers to
     * inspect. With detectClosed set, end of stream throws instead of returning.
     */
    private String readHeaderUntil(int ch1, int ch2, boolean lenient, boolean detectClosed) throws IOException {
        header.poolPos = 0;
        // Every byte read here is counted, including the end-of-stream marker, so the header limit
        // covers the start line too.
        header.lastCh = in.read();
        incrementActualHdrLength();
        if (lenient) {
            if ((header.lastCh != -1) && (header.lastCh <= ' ')) {
                header.lastCh = skipNonChars(header.lastCh);
            }
        }
        
        while ((header.lastCh != -1) && (header.lastCh != ch1) && (header.lastCh != ch2)) {
            if (header.lastCh != '\r') {
                bwrite(header.lastCh);
            }
            header.lastCh = in.read();
            incrementActualHdrLength();
        }

        if (detectClosed && header.lastCh == -1) {
            throw (new NetException(NetExceptionBundle.class,
                                    NetExceptionBundle.CONNECTION_CLOSED, ""));
        }

        return bString();
    }

    /**
     * The pool doubles as soon as it becomes full, so it always has a free slot for the next
     * write. For example, the 40th char grows a 40-char pool to 80.
     */
    private void bwrite(int ch) {
        header.lastCh = ch;
        header.pool[header.poolPos++] = (char) ch;
        if (header.poolPos == header.pool.length) {
            char[] npool = new char[header.pool.length * 2];
            System.arraycopy(header.pool, 0, npool, 0, header.pool.length);
            header.pool = npool;
        }
    }

    /**
     * Each pool char holds a single byte value, so the resulting string maps bytes to chars one to
     * one rather than decoding them as UTF-8.
     */
    private String bString() {
        return (new String(header.pool, 0, header.poolPos));
    }

    /**
     * Expects header.ch to already hold the field's first byte. The name runs until a colon or any
     * byte below 32, such as a tab, and expect then throws unless that stopping byte is the colon.
     */
    private String parseHeaderName() throws IOException {
        header.bsize = 0;
        while ((header.ch >= 32) && (header.ch != ':')) {
            append((char) header.ch);
            header.ch = in.read();
            incrementActualHdrLength();
        }
        expect(':');
        // This String constructor, with a high byte of 0, turns each byte into the char of the
        // same value.
        return (new String(header.buffer, 0, 0, header.bsize));
    }

    /**
     * Reads a field value that may span folded continuation lines and decodes the collected bytes
     * as UTF-8. On return, header.ch holds the first byte of the next line.
     */
    private String parseHeaderBody() throws IOException {
        header.bsize = 0;
        skipSpaces(); // skip leading whitespace
        boolean loop = true;
        while (loop) {
            switch (header.ch) {
                case -1:
                    loop = false;
                    continue;

                // A CR that is not followed by LF is kept as a literal CR. The byte already read
                // is then handled on the next pass without another read.
                case '\r':
                    if ((header.ch = in.read()) != '\n') {
                        incrementActualHdrLength();
                        append('\r');
                        continue;
                    }
                    // CRLF: handle like a bare LF
                case '\n':
                    // Reads one byte past the line end. A space or tab there means a folded
                    // continuation: all the blanks are skipped and the first non-blank byte is
                    // appended with no separator, so a\r\n  b gives ab. Any other byte ends the
                    // value and is left in header.ch.
                    switch (header.ch = in.read()) {
                        case ' ':
                        case '\t':
                            incrementActualHdrLength();
                            do {
                                header.ch = in.read();
                                incrementActualHdrLength();
                            } while (header.ch == ' ' || header.ch == '\t');

                            append(header.ch);
                            break;
                        default:
                            loop = false;
                            continue;
                    }
                    break;
                default:
                    append((char) header.ch);
                    break;
            }
            header.ch = in.read();
            incrementActualHdrLength();
        }

        return (new String(header.buffer, 0, header.bsize, StandardCharsets.UTF_8));
    }

    /**
     * Stops at the first byte above space, at end of stream, or once the counter passes the header
     * limit. incrementActualHdrLength throws 431 at that same point.
     */
    private int skipNonChars(int ch) throws IOException {
        while ((ch != -1) && (ch <= ' ') && (maxHeaderLength <= 0 || actualHeaderLength < maxHeaderLength+1)) {
            ch = in.read();
            incrementActualHdrLength();
        }
        return ch;
    }

    private void skipSpaces() throws IOException {
        while ((header.ch == ' ') || (header.ch == '\t')) {
            header.ch = in.read();
            incrementActualHdrLength();
        }
    }

    /**
     * On a mismatch, throws with the expected and found chars, their int values and the name
     * collected so far. On a match, it consumes the byte and reads the next one.
     */
    private void expect(int car) throws IOException {
        if (car != header.ch) {
            String sc = new Character((char) car).toString();
            String se = new Character((char) header.ch).toString();
            Object[] args = { sc, car, se, header.ch, new String(header.buffer,
                                                                 0, 0,
                                                                 header.bsize) };
            throw (new NetException(NetExceptionBundle.class,
                                    NetExceptionBundle.EXPECTING_ERROR, "",
                                    args));
        }
        header.ch = in.read();
        incrementActualHdrLength();
    }

    /**
     * Grows when only one slot is left, by doubling the buffer. The cast keeps only the low byte
     * of c.
     */
    private final void append(int c) {
        if (header.bsize + 1 >= header.buffer.length) {
            byte nb[] = new byte[header.buffer.length * 2];
            System.arraycopy(header.buffer, 0, nb, 0, header.buffer.length);
            header.buffer = nb;
        }
        header.buffer[header.bsize++] = (byte) c;
    }

    /**
     * Reads the raw target bytes and percent-decodes them, trying the network encoding, then the
     * URL encoding, then a default decoding, and keeping the first non-null result. The value 63
     * marks where the query begins.
     */
    private String getUrl() throws IOException {
        
        String ret = null;
        // Zero means unlimited.
        long limit = Long.getLong("watt.security.max.urlLength", 0); // in BYTES, though URL is actually text
        byte[] ba = readBytesUntil(' ', '\n', limit);
      
        // unescape URL.  

        byte[] baout = null;
        ret = EncodeURL.unescape(
                ba,
                EncUtil.getNetEncoding(),
                63, // '?' char value
                preservePctEncoded,
                decodePlusInPath);

        if(ret == null)  {
            ret = EncodeURL.unescape(
                    ba,
                    EncUtil.getURLEncoding(),
                    63, // '?' char value
                    preservePctEncoded,
                    decodePlusInPath);
            if(ret == null) {
                // If the url cannot be decoded with the configured encodings, fall back to the default decoding.
                ret = EncodeURL.unescape(
                        ba,
                        63, // '?' char value
                        preservePctEncoded,
                        decodePlusInPath);
            }
        }

        // When the forbidCRLF property is true, a decoded target containing CR or LF, for example
        // from %0D%0A, is rejected with 404.
        if (Boolean.getBoolean("watt.server.http.url.forbidCRLF") && ret != null) {
            if (ret.contains("\r") || ret.contains("\n")) {
                throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                                               HttpFormatExceptionBundle.HTTP_URL_NOTFOUND, "",
                                               404));
            }
        
        }


        if (ret != null) {
            return ret;
        }

        // The empty string returned here makes readRequest reject the request, unless the method
        // is OPTIONS.
        return (new String());
    }
    
    /**
     * Reads bytes until either delimiter or end of stream. The limit check runs before each byte
     * is stored, so with a limit of 4 a 5-byte target passes and the 6th byte throws 414. Each
     * stored byte is also reported to the rate enforcer.
     */
    private byte[] readBytesUntil(int ch1, int ch2, long limit) throws IOException {
        int data;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        long bytesRead = 0;
        while (((data = in.read()) != -1) && (data != ch1) && (data != ch2)) {
            // check limit
            if (limit > 0 && bytesRead > limit) {
                // exceed length limit. Throw an error.
                throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                        HttpFormatExceptionBundle.HTTP_URI_TOO_LONG, "", 414));                
            }
            bos.write(data);
            bytesRead++;
            if (rateEnforcer != null) {
                rateEnforcer.update();
            }
        }        
        return (bos.toByteArray());
    }

    
    /**
     * Reads header fields until a blank line, which may end with CRLF or a bare LF. Each field is
     * parsed as name, colon and value, and some names are handled or logged specially before every
     * field is added to the header.
     */
    protected void readAttributes() throws IOException {
        header.ch = in.read();
        incrementActualHdrLength();
        while (true) {
            // A CR that is not followed by LF does not end the block. The byte after it becomes
            // the first byte of the next field name.
            if (header.ch == '\r') {
                header.ch = in.read();
                if (header.ch == '\n') {
                    incrementActualHdrLength();
                    return;
                }
            } else {
                if (header.ch == '\n') {
                    return;
                }
            }

            String attr = parseHeaderName();
            skipSpaces();
            String val = parseHeaderBody();
            // Makes possible to access cookie. Cookie has to be set back in header
            if (attr.equalsIgnoreCase("Set-Cookie")) {
                if (val.contains("ssnid") && JournalLogger.isLogEnabledDebugPlus(3, 1, 41) && SessionUtil.getSessionMaskingProperty() == 1) {
                    JournalLogger.logDebugPlus(3, 1, 41, getMaskedSessionIDHeader(val));
                } else {
                    JournalLogger.logDebugPlus(3, 1, 41, val);
                }
                if (urlConnection != null && urlConnection.getClientId() != null) {
                    header.cookies.addElement(new HttpCookie(val, header.url, urlConnection.getClientId()));
                } else {
                    header.cookies.addElement(new HttpCookie(val, header.url));
                }
            } else {
                // Makes possible to check authentication response
                if (attr.equalsIgnoreCase("WWW-Authenticate")) {
                    // Tokens split on spaces and quotes. The realm is taken only when at least
                    // three tokens follow the scheme. For example, Digest realm="a", nonce="b"
                    // splits into Digest, realm=, a, a comma, nonce= and b, so authRealm becomes
                    // a.
                    StringTokenizer st = new StringTokenizer(val, " \"");
                    if (st.hasMoreTokens()) {
                        header.authType = st.nextToken();
                        if ((header.authType.equalsIgnoreCase("Basic") || header.authType.equalsIgnoreCase("Digest")) && st.countTokens() >= 3) {
                            st.nextToken(); // skip the realm= token
                            header.authRealm = st.nextToken();
                        }
                    }
                } else {
                    // remember the base url
                    if (attr.equalsIgnoreCase("Content-Base")){
                        JournalLogger.logDebugPlus(3, 2, 38, val);
                        header.baseUrl = val;
                    }
                }
            }
           
            // Credentials are masked before logging. Basic credentials are decoded and only the
            // part before the colon is shown. Bearer tokens are masked unless the property is set
            // to a value other than true. Values containing ssnid are masked when masking mode is
            // 1.
            if (JournalLogger.isLogEnabledDebugPlus(3, 2, 38)) {                // log the header values.
                if (attr.equals("Authorization") || attr.equals("Proxy-Authorization")){
                    if((val.length() > 6) && (val.substring(0, 6).equalsIgnoreCase("Basic "))) {
                        JournalLogger.logDebugPlus(3, 2, 38, "<-- " + attr + ": " + decodeAuthField(val) + ":****"); 
                    } else if ((val.length() > 7) && (val.substring(0, 7).equalsIgnoreCase("Bearer "))
                            && "true".equalsIgnoreCase(System.getProperty("watt.server.serverlogMaskBearerToken", "true"))) {
                        JournalLogger.logDebugPlus(3, 2, 38, "<-- " + attr + ": Bearer ********************************");
                    }else {
                        JournalLogger.logDebugPlus(3, 2, 38, "<-- " + attr + ": " + val);
                    }
                } else {
                    if (val.contains("ssnid")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("<-- ").append(attr).append(": ");
                        
                        // mask the session IDs before writing to log
                        // when session masking is enabled.
                        if (SessionUtil.getSessionMaskingProperty() == 1) {                                              
                            sb.append(getMaskedSessionIDHeader(val));
                        } else {
                            sb.append(val);
                        }
                        
                        if (JournalLogger.isLogEnabledDebugPlus(3, 1, 41)) {
                            JournalLogger.logDebugPlus(3, 1, 41, sb.toString());
                        } else {
                            JournalLogger.logDebugPlus(3, 2, 38, sb.toString());
                        }        
                    } else {
                        JournalLogger.logDebugPlus(3, 2, 38, "<-- " + attr + ": " + val);
                    }
                }    
            }
            // Every field is stored, including those handled above, so the specially treated ones
            // also remain readable through the header.
            header.addField(attr, val);
        }
    }
    
    /**
     * Splits the value on semicolons and commas, trims each part, and replaces the value of any
     * part starting with ssnid with its masked form. Parts are rejoined with "; " if the input
     * contains any semicolon, otherwise with ", ". For example, ssnid=abc; path=/ gives ssnid=
     * followed by the masked id, then "; path=/". A null input gives an empty string.
     */
    public String getMaskedSessionIDHeader(String unmaskedHeader) {
        
        StringBuilder updatedHeaders = new StringBuilder();
        
        if (null != unmaskedHeader) {
            
            String[] headersArray = unmaskedHeader.split(";|,");
            
            for (int i = 0; i < headersArray.length; ++i) {
                
                String header = headersArray[i].trim();
                
                if (header.startsWith("ssnid")) {
                    
                    int indexEqualTo = header.indexOf("=");
                    // If a part has no equals sign, indexOf returns -1, so the prefix is empty and
                    // the whole part is masked.
                    String property = header.substring(0, indexEqualTo + 1);
                    String sessionId = header.substring(indexEqualTo + 1);
                    
                    header = property + SessionUtil.getMaskedSessionID(sessionId);
                }
               
                updatedHeaders.append(header);
                
                if (i < (headersArray.length - 1)) {
                    
                    if (unmaskedHeader.indexOf(';') > -1) {
                        updatedHeaders.append("; ");
                    } else if (unmaskedHeader.indexOf(',') > -1) {
                        updatedHeaders.append(", ");
                    }
                }
            }
        }
        return updatedHeaders.toString();
    }
    
    
    /**
     * Decodes the text after the first five chars and returns what precedes the first colon, which
     * is the user name in a user:password pair. Null or empty input is returned unchanged.
     */
    private String decodeAuthField(String authVal){
        String val[] = null;
        String decodedVal = "";
        if (authVal == null || "".equalsIgnoreCase(authVal)) {
            return authVal;
        }
        decodedVal = Base64.decode(authVal.substring(5));
        val = decodedVal.split(":");
        if (val != null && val.length > 0) {
            return val[0];
        }
        return authVal;
    }
    /**
     * Marks the stream before reading, so that a response without a status line can be rewound and
     * read as an HTTP/0.9 body.
     */
    protected void readStatus() throws IOException {
        boolean isMarked = false;
        if (in.markSupported()) {
            in.mark(20);
            isMarked = true;
        }

        String http = readHeaderUntil(' ', '\n', false);
        // An empty first token marks the response invalid for isResponseValid, but parsing
        // continues.
        if (http == null || http.length() == 0) {
            if (HttpURLConnection.isDebug(urlConnection.getURL())) {
                SocketPoolManager.log("<HttpInputStream> Invalid Response["+http+"] for Request["+urlConnection.getURL()+"]");
            }
            responseValid = false;
        } else {
            responseValid = true;
        }
        // The prefix check ignores case. An empty token also fails it, and with mark support it
        // falls back to the 200 HTTP/0.9 result below.
        if (!http.toLowerCase().startsWith("http/")) {
            // no status line: treat it as an HTTP/0.9 response
            if (isMarked) {
                // A leading control char is treated as an error rather than as a body, so the
                // response is rejected instead of being replayed.
                if (http.length() > 0 && http.charAt(0) <= ' ') {
                    // starts with a control character, so fail
                    if (HttpURLConnection.isDebug(urlConnection.getURL())) {
                        SocketPoolManager.log("<HttpInputStream> Invalid Response["+http+"] for Request["+urlConnection.getURL()+"]");
                    }                   
                    throw (new NetException(NetExceptionBundle.class,
                                            NetExceptionBundle.INVALID_HTTP_RESP, "", http));
                }
                // fall back to default page
                in.reset();
                header.stat = 200;
                header.statMessage = "OK";
                header.httpVer = "HTTP/0.9";
                return;
            }
            if (HttpURLConnection.isDebug(urlConnection.getURL())) {
                SocketPoolManager.log("<HttpInputStream> Invalid Response["+http+"] for Request["+urlConnection.getURL()+"]");
            }            
            throw (new NetException(NetExceptionBundle.class,
                                    NetExceptionBundle.INVALID_HTTP_RESP, "",
                                    http));
        }

        // The version is set only for an exact match with 1.1 or 1.0. Any other version text
        // leaves the header's version as it was.
        if (http.equalsIgnoreCase("HTTP/1.1")) {
            header.setHttpVersion(1);
        }
        if (http.equalsIgnoreCase("HTTP/1.0")) {
            header.setHttpVersion(0);
        }

        String statM = readHeaderUntil(' ', '\n');

        if (JournalLogger.isLogEnabledDebugPlus(3, 1, 40)) {
            JournalLogger.logDebugPlus(3, 1, 40, http 
                                               + " " + statM);
        }

        // An empty status token leaves stat and statusIsValid unchanged. A non-numeric one throws.
        if ((statM != null) && (statM.length() > 0)) {

            try {
                header.stat = Integer.parseInt(statM);
                header.statusIsValid = true;
            } catch (NumberFormatException e) {

                throw (new NetException(NetExceptionBundle.class,
                                        NetExceptionBundle.INVALID_HTTP_RESP_STATUS, ""));
            }
        }
        // If the status code ended the line, there is no reason phrase to read.
        if (header.lastCh == '\n') {
            header.statMessage = "";
        } else {
            header.statMessage = readStatusMessage('\n');
        }
    }

    /**
     * Reads the reason phrase up to ch, dropping CR, and decodes it as UTF-8. The last byte read
     * stays in header.lastCh.
     */
    private String readStatusMessage(int ch) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while (((header.lastCh = in.read()) != -1) && (header.lastCh != ch)) {
            if (header.lastCh != '\r') {
                bos.write(header.lastCh);
            }
        }
        byte[] ba = bos.toByteArray();
        return new String(ba, StandardCharsets.UTF_8);
    }
    
    /**
     * Switches readRequest into the mode that skips control tokens and drains unknown ones.
     */
    public void setRGConnection(boolean flag) {
        this.isRGConnection = flag;
    }
    
    /**
     * With true, requires the header to have been read already. With false, requires that it has
     * not been read yet. Each violation throws its own NetException.
     */
    protected void checkState(boolean mustHaveReadHdr) throws IOException {
        if (ignoreReadHeaderCheck) {
            return;
        }
    	if ((mustHaveReadHdr) && !headerRead) {
            throw (new NetException(NetExceptionBundle.class,
                                    NetExceptionBundle.HTTP_HEADER_NOT_READ, ""));
        } else {
            if ((!mustHaveReadHdr) && headerRead) {
                throw (new NetException(NetExceptionBundle.class,
                                        NetExceptionBundle.HTTP_HEADER_READ, ""));
            }
        }
    }

    /**
     * Removes the single decorator that readHeader may have added. A BufferedInputStream added by
     * cloneStream is left in place.
     */
    private void resetStream() {

        if (in instanceof ChunkedInputStream) {
            in = ((ChunkedInputStream) in).getStream();
        } else if (in instanceof BoundedInputStream) {
            in = ((BoundedInputStream) in).getStream();
        }
    }

    /**
     * Decodes chunked transfer encoding. chunkLength is -1 when the next size line is still to be
     * read, and otherwise counts the data bytes left in the current chunk.
     */
    protected class ChunkedInputStream extends FilterInputStream implements Disconnectable {

        protected boolean reachedEOF = false;
        protected int chunkLength = -1;
        protected long payloadLength = 0;
        /**
         * This cap applies to the sum of the declared chunk sizes, and zero disables it.
         * cloneStream lowers it temporarily.
         */
        protected long maxLength = Long.getLong("watt.security.max.contentLength", 0);
        protected byte[] oneByteBuffer = new byte[1];

        public ChunkedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        InputStream getStream() {
            return (in);
        }

        void setStream(InputStream in) {
            this.in = in;
        }

        public synchronized int read() throws IOException {
            int b = read(oneByteBuffer, 0, 1);
            // Masking with 0xff returns the byte as 0 to 255, so that -1 can only signal end of
            // stream.
            return (b == 1) ? (oneByteBuffer[0] & 0xff) : -1;
        }

        public synchronized int read(byte b[], int off, int len) throws IOException {
            if (reachedEOF) {
                return -1;
            }

            // The size line is read lazily when a read starts at a chunk boundary.
            if (chunkLength == -1) {
                chunkLength = getChunkLength();

                // Check chunkLength against max allowed content length
                if (maxLength > 0) {
                    // payloadLength adds up the declared sizes. For example, with a cap of 100 and
                    // chunks of 60 and 50, the 413 is thrown when the second size line is read,
                    // before its data.
                    payloadLength += chunkLength;
                    if(rateEnforcer != null) {
                        rateEnforcer.update(chunkLength);
                    }
                    if (payloadLength > maxLength) {
                        throw (new HttpFormatException(HttpFormatExceptionBundle.class, 
                                HttpFormatExceptionBundle.HTTP_TOO_LARGE, "", 413));
                    }
                }
            }

            if (chunkLength > 0) {
                // The read is clamped to the current chunk so that it never runs into the CRLF and
                // next size line. It may therefore return fewer bytes than requested.
                if (len > chunkLength) {
                    len = chunkLength;
                }
                int totalRead = in.read(b, off, len);
                if (totalRead == -1) {
                    throw new EOFException("eof has been reached too early");
                }
                chunkLength -= totalRead;

                // Once a chunk is used up, its trailing CRLF is consumed so the next call starts
                // at a size line.
                if (chunkLength == 0) {
                    in.read(); // read CR
                    in.read(); // read LF
                    chunkLength = -1;
                }
                return totalRead;
            } else {
                // A size of -1 means the stream ended before a size line. A size of 0 is the last
                // chunk, and its trailer lines are read and discarded up to the blank line.
                if (chunkLength == -1) {
                    reachedEOF = true;
                    return -1;
                } else {
                    String buf = null;
                    // skip the trailer headers up to the terminating empty line
                    while (((buf = com.wm.util.Streams.readLine(in)) != null) && !buf.equals("")) {
                    }
                    reachedEOF = true;
                    return -1;
                }
            }
        }

        /**
         * Returns the rest of the current chunk as a whole array, looping until it is full, or
         * null at the end of the body. A short stream throws EOFException.
         */
        public byte[] readChunk() throws IOException {
            if (reachedEOF) {
                return null;
            }

            byte buffer[] = null;
            if (chunkLength == -1) {
                chunkLength = getChunkLength();

                // Check chunkLength against max allowed content length
                if (maxLength > 0) {
                    payloadLength += chunkLength;
                    if (payloadLength > maxLength) {
                        throw (new HttpFormatException(HttpFormatExceptionBundle.class, 
                                HttpFormatExceptionBundle.HTTP_TOO_LARGE, "", 413));
                    }
                }
            }

            if (chunkLength > 0) {

                // The array size comes straight from the declared chunk size. The maxLength check
                // above is the only cap on it.
                buffer = new byte[chunkLength];

                int totalRead = in.read(buffer, 0, chunkLength);
                if (totalRead == -1) {
                    throw new EOFException("eof has been reached too early");
                }
                int diff = chunkLength - totalRead;
                while (diff != 0) {
                    int numRead = in.read(buffer, totalRead, diff);
                    if (numRead == -1) {
                        throw new EOFException("eof has been reached too early");
                    }
                    totalRead += numRead;
                    diff = chunkLength - totalRead;
                }

                chunkLength -= totalRead;

                if (chunkLength == 0) {
                    in.read(); // read CR
                    in.read(); // read LF
                    chunkLength = -1;
                }
                return buffer;
            } else {
                if (chunkLength == -1) {
                    reachedEOF = true;
                    return null;
                } else {
                    String buf = null;
                    // skip the trailer headers up to the terminating empty line
                    while (((buf=com.wm.util.Streams.readLine(in)) != null) &&  (!buf.equals(""))) {
                    }
                    reachedEOF = true;
                    return null;
                }
            }
        }

        /**
         * A no-op, so closing the body does not close the connection beneath it.
         */
        public void close() {
        }
        
        /**
         * Any failure while disconnecting is swallowed.
         */
        public void disconnect() {
            try {
                if (in instanceof Disconnectable) {
                    Disconnectable dc = (Disconnectable) in;
                    dc.disconnect();
                } else {
                    in.close();
                }
            } catch (Exception e) {}
        }

        /**
         * Returns -1 at end of stream and 0 for an empty line. Otherwise it parses hex after
         * dropping any extension from the first semicolon on, so 1A;name=v gives 26. Non-hex text
         * throws an IOException.
         */
        protected int getChunkLength() throws IOException {

            String chunkLengthLine = com.wm.util.Streams.readLine(in);
            if (chunkLengthLine == null) {
                return -1;
            } else {
                if (chunkLengthLine.equals("")) {
                    return 0;
                } else {
                    // Support chunk extensions ([";" token.........] suffixes)
                    // that fail Integer.parseInt()
                    int index = chunkLengthLine.indexOf(';');

                    if (index != -1) {
                        chunkLengthLine = chunkLengthLine.substring(0, index);
                    }

                    // allow whitespace around the length
                    try {
                        return (Integer.parseInt(chunkLengthLine.trim(), 16));
                    } catch (NumberFormatException nfe) {
                        throw (new IOException(
                                "can not find valid chunk length " + chunkLengthLine));
                    }
                }
            }
        }

        public boolean markSupported() {
            return false;
        }
        
        /**
         * Clears all parser state so a rewound inner stream is decoded from its first size line
         * again.
         */
        void resetState() {
            reachedEOF = false;
            chunkLength = -1;
            payloadLength = 0;
            oneByteBuffer = new byte[1]; 
        }
    }

    /**
     * Delivers at most left bytes from the wrapped stream, reporting them to the rate enforcer. A
     * negative left disables the limit.
     */
    protected class BoundedInputStream extends FilterInputStream implements Disconnectable {

        int left;
        /**
         * markLeft records the remaining count at mark time, so that reset restores the count
         * together with the stream position.
         */
        int markLeft;

        public BoundedInputStream(InputStream is, int left) {
            super(is);

            this.left = left;
            this.markLeft = left;
        }

        InputStream getStream() {
            return (in);
        }

        boolean hasMoreData() {
            return (left > 0);
        }

        public int available() throws IOException {
            if (left < 0) {
                return in.available();
            } else {
                // Reports no more than the bytes left in the body, so a caller never sees bytes
                // that belong to the next message.
                return Math.min(in.available(), left);
            }
        }

        public void close() throws IOException {
        }
        
        public void disconnect() throws IOException {
            if (in instanceof Disconnectable) {
                Disconnectable dc = (Disconnectable) in;
                dc.disconnect();       
            } else {
                in.close();
            }
        }

        public void mark(int limit) {
            in.mark(limit);
            markLeft = left;
        }

        public void reset() throws IOException {
            in.reset();
            left = markLeft;
        }

        public boolean markSupported() {
            return in.markSupported();
        }

        public long skip(long n) throws IOException {
            if (left < 0) {
                return in.skip(n);
            } else {
                // Skips no more than the bytes left, and subtracts what was actually skipped.
                long skipped = in.skip(Math.min(n, left));
                left -= (int) skipped;
                return skipped;
            }
        }
        public int read() throws IOException {
            if (left < 0) {
                int ch = in.read();
                if (ch>-1) {
                    if (rateEnforcer != null) {
                        rateEnforcer.update();
                    }
                }
                return ch;
            } else if (left > 0) {
                left--;
                int ch =  in.read();
                if (ch>-1) {
                    if (rateEnforcer != null) {
                        rateEnforcer.update();
                    }
                }
                return ch;
            } else {
                // Returns -1 once the limit is reached, even if the wrapped stream still has
                // bytes.
                return -1;
            }
        }

        public int read(byte[] b) throws IOException {
            int numRead = read(b, 0, b.length);
            if(numRead > 0 && rateEnforcer != null) {
                rateEnforcer.update(numRead);
            }
            return numRead;
        }

        public int read(byte b[], int off, int len) throws IOException {
            if (left < 0) {
                int numRead = in.read(b, off, len);
                if(numRead > 0 && rateEnforcer != null) {
                    rateEnforcer.update(numRead);
                }
                return numRead;
            } else if (left == 0) {
                return -1;
            } else {
                // Clamping to left keeps the read inside the body.
                int numRead = in.read(b, off, Math.min(left, len));
                left -= numRead;
                if(numRead > 0 && rateEnforcer != null) {
                    rateEnforcer.update(numRead);
                }
                return numRead;
            }
        }
        
    }

    /**
     * These accessors let subclasses read or adjust the shared header state without touching the
     * header object directly.
     */
    protected int getHeaderType() {
        return header.hdrType;
    }

    protected String getHeaderVersion() {
        return header.httpVer;
    }

    protected void setChunkedInHeader(boolean chunked) {
        header.chunked = chunked;
    }
    
    protected void setExpectContinueInHeader(boolean expectContinue) {
        header.expectContinue = expectContinue;
    }

    protected void setBoundedInHeader(boolean bounded) {
        header.bounded = bounded;
    }

    /**
     * The payload byte count of the last chunked clone, excluding the chunk framing. It stays -1
     * for bodies that are not chunked.
     */
    public long getClonedChunkLength(){
        return clonedChunkLength;
    }

    public boolean isStreamIsCloned() {
        // A clone is valid only while the current stream is the same object that was cloned,
        // checked by comparing toString results. Replacing in, for example through setInStream,
        // invalidates it.
        if (!streamIsCloned || (in != null && !in.toString().equals(clonedStreamAddress)) || clonedBytes == null) {
            return false;
        }
        return true;
    }

    /**
     * Reads the whole body into memory and rewinds the stream, so that a later consumer still
     * reads it from the start. Only a chunked body or a positive Content-Length is cloned;
     * otherwise null is returned. A repeat call with the same stream returns the cached bytes.
     */
    public byte[] cloneStream(long max) throws IOException {

        if (isStreamIsCloned()) {
            return clonedBytes;
        }

        String contentLength = header.getFieldValue("Content-Length");
        int len = -1;

        if (!(header.isChunked()) && (contentLength != null) && (contentLength.length() > 0)) {
            try {
                len = Integer.parseInt(contentLength);
            } catch (Exception e) {}
        }

        if (header.isChunked() || len > 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            long totalBytes = -1L;
            if (!header.isChunked()) {
                // If the current stream cannot mark, it is wrapped in a buffer. That wrapper stays
                // in place and becomes the stream identity recorded below.
                if (!in.markSupported()) {
                    in = new java.io.BufferedInputStream(in);
                }
                // The declared length is checked before anything is read, so an oversized body is
                // rejected at once.
                if (max > 0 && len > max) {
                    throw new IOException("Size exceed.");
                }
                // A read limit of Integer.MAX_VALUE keeps every piped byte reset-able.
                in.mark(Integer.MAX_VALUE);
                totalBytes = Streams.pipe(in, bos, 2048, -1, false);
                in.reset();
            } else {
                ChunkedInputStream chunkedStream = (ChunkedInputStream) in;
                InputStream innerStream = chunkedStream.getStream();

                if (!innerStream.markSupported()) {
                    innerStream = new java.io.BufferedInputStream(innerStream);
                    chunkedStream.setStream(innerStream);
                }

                // The mark is set on the raw stream under the chunk decoder, so the reset replays
                // the original chunk framing and resetState restarts the decoder.
                innerStream.mark(Integer.MAX_VALUE);
                long savedMaxLength = chunkedStream.maxLength;
                // The cap is lowered to max when max is tighter, so an oversized body fails inside
                // readChunk with 413. The saved value is restored afterwards.
                if (max > 0 && (savedMaxLength <= 0 || max < savedMaxLength)) {
                    chunkedStream.maxLength = max;
                }
                totalBytes = copyChunkedStreamToByteArray(chunkedStream, bos, 2048, max, false);
                chunkedStream.maxLength = savedMaxLength;
                innerStream.reset();
                chunkedStream.resetState();
            }
            clonedBytes = bos.toByteArray();
            if(header.isChunked()) {
                clonedChunkLength = totalBytes;
            }
            streamIsCloned = true;
            // Records the stream identity that isStreamIsCloned compares against.
            clonedStreamAddress = in.toString();
            return clonedBytes;
        }
        return null;
    }

    /**
     * Wraps the cloned bytes in a new decorator of the same kind as the current stream, so the
     * copy is decoded the way the live body is. A chunked clone holds re-encoded framing, which
     * the new ChunkedInputStream decodes. Returns null when nothing was cloned.
     */
    public InputStream getClonedStream(long max) throws IOException {

        if (!isStreamIsCloned()) {
            cloneStream(max);
        }

        if (clonedBytes != null && clonedBytes.length > 0) {
            java.io.BufferedInputStream bis = new java.io.BufferedInputStream(new java.io.ByteArrayInputStream(clonedBytes));
            if (in instanceof ChunkedInputStream) {
                // The new decoder starts with fresh counters and reads the maximum-content-length
                // property again.
                return new ChunkedInputStream(bis);
            } else if (in instanceof BoundedInputStream) {
                String contentLength = header.getFieldValue("Content-Length");
                int len = -1;

                if (!(header.isChunked()) && (contentLength != null) && (contentLength.length() > 0)) {
                    try {
                        len = Integer.parseInt(contentLength);
                    } catch (Exception e) {}
                }
                return new BoundedInputStream(bis, len);
            } else {
                return bis;
            }
        } else {
            return null;
        }
    }

    public void reset() throws IOException {
        in.reset();
    }

    public boolean markSupported() {
        return in.markSupported();
    }

    /**
     * Re-encodes each chunk as a hex size, "; ", CRLF, the data and CRLF. A 26-byte chunk
     * therefore starts with 1a; and CRLF, and the reader strips the empty extension at the
     * semicolon. No closing zero-size chunk is written, so a replay ends when the size line hits
     * end of stream. An early end is treated as the end of the body. The return value counts
     * payload bytes only.
     */
    private Long copyChunkedStreamToByteArray(ChunkedInputStream is, OutputStream os, int bsize, Long max, boolean flush) throws IOException {
        byte[] EOL = {(byte)'\r', (byte)'\n'};
        byte tempIn[];
        Long tot=new Long(0);
        tempIn = new byte[0];
        do {
            try {
                tempIn = is.readChunk();
            } catch (java.io.EOFException e){
                tempIn = null;
            }
            if (tempIn != null && tempIn.length > 0) {
                tot = tot + tempIn.length;
                String chunkLen = Integer.toHexString(tempIn.length) + "; ";
                os.write(EncUtil.getBytes(1, chunkLen));
                os.write(EOL);
                os.write(tempIn, 0, tempIn.length);
                os.write(EOL);
                if (flush) {
                    os.flush();
                }
                
                // The size check runs after each chunk is written, so the bytes already written
                // can exceed max by up to one chunk before the exception.
                if (max > 0 && tot > max) {
                    throw new IOException("Size exceed.");
                }
            }
        } while (tempIn != null);
        return tot;
    }

    /**
     * A background thread that wakes every INTERVAL seconds and compares the average bytes per
     * second since it started with minRate. When the average falls short, it sets abort, and the
     * next update call from a reading path throws 408. Readers report bytes through update.
     */
    class MinRateEnforcer extends Thread {
        private static final long INTERVAL = 5L;  // in seconds
        long minRate = 0;
        long bytesRead = 0;
        long seconds = 0;
        boolean abort = false;
        boolean keepTicking = true;
        MinRateEnforcer(long minRate) {
            this.minRate = minRate;
        }
        void update() throws HttpFormatException {
            update(1);
        }
        /**
         * The abort check runs before the bytes are counted, so the call that sees abort throws
         * and adds nothing.
         */
        void update(long num) throws HttpFormatException {
            if (abort) {
                throw (new HttpFormatException(HttpFormatExceptionBundle.class,
                        HttpFormatExceptionBundle.HTTP_REQUEST_TIMEOUT,
                        "", 408));
            }
            bytesRead += num;
        }
        void stopMonitoring() {
            this.keepTicking = false;
        }
        public void run() {
            keepTicking = true;;
            while (keepTicking) {
                try {
                    sleep(INTERVAL * 1000);
                    seconds = seconds + INTERVAL;
                    // Integer division of total bytes by elapsed seconds. For example, with
                    // minRate 100, 400 bytes after 5 seconds gives 80, which sets abort and ends
                    // the loop.
                    if (bytesRead/seconds < minRate) {
                        keepTicking = false;
                        abort = true;
                   }
                } catch (InterruptedException e) {
                    // An interrupt stops monitoring without setting abort, so reads continue
                    // unchecked.
                    keepTicking = false;  // just exit
                }
            }
        }
    }
    
}
