/*
 * Keeps a session with a remote server over HTTP by sending binary-encoded IData messages and
 * carrying the server's ssnid cookie on each later request. The constructor sends a connect
 * message through transportMsg, stores the endpoint data from the reply and then starts a Pinger
 * thread. transportMsg never throws to its caller: each failure comes back as a correlated reply
 * message carrying a CommException, and the failure type decides whether the link listener hears
 * linkError, linkDown or nothing. The caller's thread and the pinger share sessionId, needPing,
 * isValid and retryCounter, and a ping goes out only after a full interval with no successful
 * exchange.
 */
package com.wm.driver.comm.b2b.http;

import com.wm.data.BasicData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.driver.comm.b2b.InvokeMessage;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.io.comm.CommException;
import com.wm.net.HttpHeader;
import com.wm.net.HttpURLConnection;
import com.wm.net.Net504Exception;
import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustManager;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * HTTP link that keeps a server session through the ssnid cookie and
 * pings the server periodically to keep it alive.
 */
public class SessionHTTPLink extends HTTPLink {

    /**
     * Value of the ssnid cookie taken from the last Set-Cookie reply header; it stays null until
     * the server sends one and is set back to null by disconnect.
     */
    private String sessionId;
    /**
     * Set to true by the pinger after each sleep and cleared by every successfully decoded reply,
     * so it is true only when no exchange has finished during the last interval.
     */
    private boolean needPing;
    private Pinger pinger;

    /**
     * Retry limit used when the system property below is absent.
     */
    private static int defaultRetryCount = 3;
    private int retryCountMax;
    /**
     * Counts consecutive connection resets; a successful exchange sets it back to 0, and the retry
     * path checks for that 0 to see whether its recursive attempt worked.
     */
    private int retryCounter = 0;

    /**
     * Constructor with linkParameters, take an object contains link information and
     * create a real link to the remote.
     *
     * @param linkInfo an object which contains link information.
     */
    public SessionHTTPLink(LinkParameters linkInfo) throws CommException {
        super(linkInfo);
        // Integer.getInteger falls back to the default when the property is missing or is not a
        // valid integer, so the limit is 3 unless it is set, for example, with
        // -Dwatt.clientConnection.numberOfRetries=5.
        retryCountMax = Integer.getInteger("watt.clientConnection.numberOfRetries", defaultRetryCount);
        if (linkInfo != null)
            logToFile("Initializing SessionHTTPLink with linkParameters" + linkInfo.toString());
        // Ensure that the remote endpoint (IS) is available
        WmMessage replyMsg = transportMsg(WmMessage.createMessage(UUID.generate(), "wm.server:connect", null, null, 3, null));
        CommException e = replyMsg.getError();
        if (e != null) {
            throw e;
        }
        // The pinger starts only after a successful connect, with an interval of 120000 ms (two
        // minutes).
        setEndPointInfo(replyMsg.getData());
        isConnected = true;
        pinger = new Pinger(120000L);
        pinger.start();
    }

    /**
     * Sends the message to the server and reads the response before it returns.
     * @return the WmMessage for the response.
     */
    @Override
    protected WmMessage transportMsg(WmMessage msg) {
        InputStream ipStream = null;
        OutputStream opStream = null;
        WmMessage result = null;
        if (msg != null)
            logToFile("SessionHTTPLink transportMsg entered " + msg.toString());
        // Remembers the thread's current key and chain so the finally block can restore them, and
        // sslCredentials then apply only to this exchange.
        ISKeyAndCert savedCredentials = TrustManager.getKeyAndChain();
        HttpURLConnection uc = null;
        boolean releaseConn = true;

        try {
            TrustManager.setKeyAndChain(sslCredentials);
            Values context = new Values();
            context.put("timeout", 0);
            context.put("keepalive", 5);
            // Opens a new connection for each message, and the session is kept only through the
            // Cookie header set below.
            uc = HttpURLConnection.getHttpURLConnection(createURL(), context);
            IDataBinCoder idataCoder = new IDataBinCoder();
            uc.setDoOutput(true);
            if (basicAuth != null) {
                uc.setRequestProperty("Authorization", Strings.cat("Basic ", basicAuth));
                logToFile("SessionHTTPLink transportMsg set basic auth ");
            }
            if (sessionId != null) {
                uc.setRequestProperty("Cookie", Strings.cat("ssnid=", sessionId));
                logToFile("SessionHTTPLink transportMsg set sessionID ");
            }
            opStream = uc.getOutputStream();
            uc.setRequestProperty("Content-Type", idataCoder.getContentType());
            uc.setRequestProperty("Accept-Language", locale);
            idataCoder.encode(opStream, msg.getIData()); // write data to output stream
            logToFile("SessionHTTPLink transportMsg calling getInputStream");
            ipStream = uc.getInputStream();
            IData returnData = null;
            // A 204 reply has no body to decode, so the reply data is built from the request
            // instead.
            if (uc.getResponseCode() == 204) {
                // No content was returned, so build reply data from the request instead
                logToFile("SessionHTTPLink transportMsg got 204 ");
                returnData = getFake204ReturnData(msg);
            }
            else {
                returnData = idataCoder.decode(ipStream);
            }
            // The generic Exception thrown here is not an IOException, so the Throwable handler
            // catches it, marks the link invalid and closes the connection.
            if (returnData == null) {
                releaseConn = false; // reset this
                throw new Exception("Transport Error: Unable to connect, incompatible remote endpoint");
            }

            result = WmMessage.createMessage(returnData);
            String newSessionId = getCookieId(uc.getHeaderField("Set-Cookie"));
            // The stored session is replaced only when the server sends a different ssnid, and a
            // reply without a Set-Cookie header keeps the current one.
            if (newSessionId != null && !newSessionId.equals(sessionId)) {
                logToFile("SessionHTTPLink transportMsg created new session ");
                sessionId = newSessionId;
            }
            setNeedPing(false);
            // Tell the link listener that the link works again
            if (!isValid && linkListener != null) {
                logToFile("SessionHTTPLink transportMsg calling linkReconnect isValid- " + isValid + "  linkListener" + linkListener.getClass());
                linkListener.linkReconnect();
            }
            isValid = true;
            // This should generate an exception if the remote endpoint failed
            WmMessage.checkForError(result);
            retryCounter = 0;
            logToFile("SessionHTTPLink transportMsg success with result- " + result + " setting retry to 0");
        } catch (Net504Exception n504e) {
            logException(n504e, "SessionHTTPLink transportMsg");
            releaseConn = false; // reset this.
            if (linkListener != null) {
                logToFile("SessionHTTPLink transportMsg calling linkError linkListener" + linkListener.getClass());
                linkListener.linkError(new CommException(n504e));
            }
            result = WmMessage.createCorelatedMessage(msg, null);
            CommException e = new CommException(n504e);
            result.setError(e);
        } catch (IOException ioe) {
            logException(ioe, "SessionHTTPLink transportMsg");
            isValid = false;
            releaseConn = false; // reset this.
            // The code starts at 200, so when no connection was opened the failure falls into the
            // generic branch below.
            int code = 200;
            String errMsg = ""; // default value
            CommException e = null;
            if (uc != null) {
                logToFile("SessionHTTPLink transportMsg reading uc in exception block");
                code = uc.getResponseCode();
                errMsg = uc.getResponseMessage();
                logToFile("SessionHTTPLink transportMsg exception block -- code " + code + " errMsg " + errMsg);


                HttpHeader httpHeader = uc.getResponseHeader();
                if (httpHeader != null) {
                    Map<String, String> headerMap = httpHeader.getFieldsMap();
                    String headerString = "";
                    if (headerMap != null) {
                        for (String header : headerMap.keySet()) {
                            headerString += "header- " + header + " value- " + ((headerMap.get(header) == null) ? "" : headerMap.get(header));
                        }
                        logToFile("SessionHTTPLink transportMsg exception block -- headers " + headerString);
                    } else {
                        logToFile("SessionHTTPLink transportMsg exception block -- headers keyset is empty");
                    }

                    if (httpHeader.getCookies() != null) {
                        logToFile("SessionHTTPLink transportMsg exception block -- cookies " + httpHeader.getCookies().toString());
                    } else {
                        logToFile("SessionHTTPLink transportMsg exception block -- cookies null");
                    }
                } else {
                    logToFile("SessionHTTPLink transportMsg exception block -- header is null");
                }

            }
            // Authorization and server errors keep the connection released through disconnect, and
            // only an "Invalid credentials" message takes the link down and stops the pinger.
            if (code == 401 || code == 403 ||
                    code == 500) {
                e = new CommException(ioe);
                // Do not break the link just because we can't authenticate/invoke the service
                releaseConn = true; // reset this.
                if (null != errMsg && !errMsg.isEmpty() && errMsg.indexOf("Invalid credentials") >= 0) {
                    if (linkListener != null && isConnected) {
                        JournalLogger.log(9998, 48,
                                "Invalid credentials while connecting to server. Signalling link down");
                        linkListener.linkDown();
                    }

                    if (pinger != null) {
                        pinger.interrupt();
                    }
                }
            } else { // 200, unknown error
                errMsg = ioe.getMessage();
                if (errMsg != null) {
                    // Session or authorization messages found in the exception text leave the link
                    // state alone.
                    if (errMsg.indexOf("Invalid Session") >= 0 || errMsg.indexOf("Authorization Required") >= 0) {
                        // Session is invalid or authorization is required; the link itself stays up
                        releaseConn = true;
                    } else {
                        // Connection resets are retried up to retryCountMax times; any other
                        // failure signals the link as down.
                        if (linkListener != null && isConnected) {
                            logToFile("SessionHTTPLink transport : not invalid session /Auth required : isConnected " + isConnected + " linkListener" + linkListener.getClass());
                            // With retryCountMax at 3, the first reset sets the counter to 1 and
                            // calls this method again, then 2 and 3 follow on the next resets, and
                            // the fourth reset in a row makes it 4, which is above 3, so the
                            // counter goes back to 0 and linkDown is called after three retries.
                            if (ioe.getLocalizedMessage().toLowerCase().contains("connection reset")) {
                                retryCounter++;
                                if (retryCounter > retryCountMax) {
                                    retryCounter = 0;
                                    logToFile("SessionHTTPLink transport :Connection reset more than retryCountMax times, calling linkdown " + linkListener.getClass());
                                    linkListener.linkDown();
                                } else {
                                    logToFile("SessionHTTPLink transport Connection reset occurred  retrying " + retryCounter + " time/s");
                                    result = transportMsg(msg);
                                    // A 0 counter after the recursive call means that the inner
                                    // attempt reached the success path, so its reply is returned
                                    // as the result.
                                    if (retryCounter == 0) { //transport was successful
                                        releaseConn = true;
                                        logToFile("SessionHTTPLink transport Connection reset occurred, retry succeeded.");
                                        return result;
                                    }
                                }
                            } else {
                                logToFile("SessionHTTPLink transport :not a connection reset.calling linkdown");
                                linkListener.linkDown();
                            }
                        }
                    }
                } else {
                    // errMsg is null: treat the link as down
                    if (linkListener != null && isConnected) {
                        logToFile("SessionHTTPlink transport isConnected " + isConnected + " linkListener" + linkListener.getClass() + " calling linkDown");
                        linkListener.linkDown();
                    }
                }
                e = new CommException(ioe);
            }
            // The caller gets a reply correlated to its request, with the CommException attached,
            // instead of an exception.
            result = WmMessage.createCorelatedMessage(msg, null);
            result.setError(e);
        } catch (Throwable ioe) {
            logException(ioe, "SessionHTTPLinktransportMsgThrowable");
            isValid = false;
            releaseConn = false; // reset this.
            CommException e = new CommException(ioe);
            result = WmMessage.createCorelatedMessage(msg, null);
            result.setError(e);
        } finally {
            // Runs on every path, so the thread's earlier key and chain are always put back.
            TrustManager.setKeyAndChain(savedCredentials);
            // The instanceof test also skips the block when opening the connection failed and uc
            // is still null.
            if (uc instanceof HttpURLConnection) {
                // Successful exchanges, 401/403/500 responses and session or authorization
                // messages use disconnect; a 504, a failed decode, other I/O failures and any
                // other Throwable use close.
                if (releaseConn) {
                    logToFile("SessionHTTPlink transport calling ((HttpURLConnection)uc).disconnect(); ");
                    uc.disconnect();
                } else {
                    logToFile("SessionHTTPlink transport calling ((HttpURLConnection)uc).close(); ");
                    uc.close();
                }
            }
            logToFile("SessionHTTPlink transport exiting");
            // Returning from finally makes result the method's only outcome on every path.
            return result;
        }
    }

    /**
     * Replaces the BODY value with an empty BasicData in the request's IData and returns that same
     * IData; a request without a BODY key is returned unchanged.
     */
    private IData getFake204ReturnData(WmMessage msg) {
        // Reuse the request data as the reply, with an empty BODY
        IData data = msg.getIData();
        IDataCursor cur = data.getCursor();
        if (cur.first("BODY")) {
            cur.setValue(new BasicData());
        }
        cur.destroy();
        return data;
    }

    /**
     * Method to perform a disconnect.
     * A disconnect request is sent to the server first.
     */
    @Override
    public void disconnect() {
        logToFile("SessionHTTPlink disconnect entering");
        try {
            // Tell the server to end the session
            String uuid = UUID.generate();
            // The reply is ignored, and the local session state below is cleared even when the
            // server could not be reached.
            WmMessage requestMsg = InvokeMessage.createMessage(uuid, "wm.server:disconnect", null, null, 3, null);
            transportMsg(requestMsg);
            // Break off communication with the server
            isConnected = false;
            // Interrupting the pinger makes its sleep throw InterruptedException, which ends its
            // loop.
            if (pinger != null)
                pinger.interrupt();
            setNeedPing(false);
            pinger = null;
            basicAuth = null;
            host = null;
            sessionId = null;
        } catch (Exception e) {
            logException(e, "SessionHTTPLink_disconnect");
        }
        logToFile("SessionHTTPlink disconnect exiting");
    }

    /**
     * sets need ping flag
     */
    synchronized private void setNeedPing(boolean ping) {
        // Synchronized so that the pinger thread and the thread running transportMsg see each
        // other's updates to the flag.
        needPing = ping;
    }

    /**
     * Ping server
     */
    synchronized private void pingServer() {
        logToFile("SessionHTTPlink pingServer entering");
        // A false flag means an exchange has already finished since the last sleep, so no ping is
        // needed.
        if (!needPing)
            return;
        try {
            String uuid = UUID.generate();
            WmMessage requestMsg = InvokeMessage.createMessage(uuid, "wm.server:ping", null, null, 3, null);
            transportMsg(requestMsg);
        } catch (Exception e) {
            logException(e, "SessionHTTPLink_pingServer");
            JournalLogger.logInfo(3, 36);
        }
        // The ping's own successful reply cleared the flag, so it is set again here, and with no
        // other traffic the next cycle pings once more.
        setNeedPing(true);
        logToFile("SessionHTTPlink pingServer exiting");
    }

    /**
     * Extracts the ssnid value from a Set-Cookie header: for "ssnid=abc123; Path=/" the name is
     * found at 0 and the semicolon at 12, so substring(6, 12) gives "abc123"; with no semicolon
     * the value runs to the end of the string, and with no ssnid it returns null.
     */
    private String getCookieId(String cookie) {
        if (cookie == null) return null;
        int len = cookie.indexOf("ssnid=");
        if (len >= 0) {
            int len2 = cookie.indexOf(";", len + 1);
            if (len2 < 0) {
                len2 = cookie.length();
            }
            return cookie.substring(len + 6, len2);
        }
        return null;
    }

    /**
     * Pinging thread
     */
    class Pinger extends Thread {

        /**
         * Sleep interval between ping checks, in milliseconds.
         */
        long timeout;

        /**
         * Constructor
         */
        public Pinger() {
            // Uses the same two-minute interval that the link's constructor passes in.
            this(120000L);
        }

        /**
         * Constructor
         */
        public Pinger(long timeout) {
            super("SessionHTTPLink:Pinger");
            this.timeout = timeout;
        }

        /**
         * @see Thread#run()
         */
        @Override
        public void run() {
            try {
                // Each cycle sleeps, pings only if no exchange happened during the sleep, and then
                // marks the next interval as needing a ping, so the very first cycle never pings
                // because the flag starts false.
                while (true) {
                    sleep(timeout);
                    pingServer();
                    setNeedPing(true);
                }
            } catch (InterruptedException e) {
                // The thread is being interrupted by the disconnect method
            }
        }
    }

}
