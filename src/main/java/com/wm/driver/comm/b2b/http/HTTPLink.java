package com.wm.driver.comm.b2b.http;

import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.io.comm.CommException;
import com.wm.io.comm.LinkListener;
import com.wm.net.HttpURLConnection;
import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustManager;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

/**
 * A link that carries messages of the message layer to a server over HTTP or HTTPS: each message
 * envelope is POSTed, encoded with IDataBinCoder, to the message endpoint of the server (path
 * /msg), authenticated with basic authentication and, for HTTPS, with the client certificate of
 * the link; the reply envelope comes back in the response body. A failure is attached to the
 * reply rather than thrown. SessionHTTPLink adds a server session.
 *
 * Setting the system property watt.client.commLogFile to a file name logs the exchanges there.
 */
public class HTTPLink
{
    /** Path of the server's message endpoint. */
    private static final String MESSAGE_PATH = "/msg";

    protected LinkParameters linkInfo;
    protected String host;
    protected int port;
    protected boolean secure;
    /** Base64 of "user:password", or null without a user. */
    protected String basicAuth;
    protected String locale;
    protected ISKeyAndCert sslCredentials;

    protected LinkListener linkListener;
    /** False after an exchange failed, until one succeeds again. */
    protected boolean isValid = true;
    protected boolean isConnected;
    /** What the server told about itself when the link was built. */
    protected IData endPointInfo;

    public HTTPLink(LinkParameters linkInfo) throws CommException
    {
        if (linkInfo == null || linkInfo.getHost() == null)
            throw new CommException("No host is given for the link");
        this.linkInfo = linkInfo;
        this.host = linkInfo.getHost();
        this.port = linkInfo.getPort();
        this.secure = linkInfo.isSecure();
        this.locale = linkInfo.getLocale();
        this.sslCredentials = linkInfo.getSSLCredentials();
        if (linkInfo.getUser() != null && linkInfo.getUser().length() > 0) {
            String pass = (linkInfo.getPassword() == null) ? "" : linkInfo.getPassword();
            // Only a non-empty user gets a header, and a missing password counts as empty. For
            // example, user "a" with no password encodes "a:" as "YTo=".
            basicAuth = Base64.getEncoder().encodeToString((linkInfo.getUser() + ":" + pass).getBytes(StandardCharsets.UTF_8));
        }
        // plain HTTP needs no handshake, so the link is ready once built
        isConnected = true;
    }

    /**
     * Sends a request and returns the reply; a failure of the link or an error the remote end
     * reported is thrown.
     */
    public WmMessage request(WmMessage msg) throws CommException
    {
        WmMessage reply = transportMsg(msg);
        // transportMsg attaches transport failures to the reply instead of throwing them, so they
        // are rethrown here before the reply is checked for an error the remote end reported.
        if (reply.getError() != null)
            throw reply.getError();
        WmMessage.checkForError(reply);
        return reply;
    }

    /**
     * Sends the message to the server and reads the reply before it returns. Failures are
     * attached to the returned reply.
     */
    protected WmMessage transportMsg(WmMessage msg)
    {
        // The current key and chain are saved so the finally block can put them back; the link's
        // own credentials are installed only for this one exchange.
        ISKeyAndCert savedCredentials = TrustManager.getKeyAndChain();
        HttpURLConnection uc = null;
        WmMessage result;
        // Set only once a reply has been decoded; it selects disconnect over close when the
        // connection is released.
        boolean release = false;
        try {
            TrustManager.setKeyAndChain(sslCredentials);
            Values context = new Values();
            context.put("timeout", 0);
            uc = HttpURLConnection.getHttpURLConnection(createURL(), context);
            IDataBinCoder coder = new IDataBinCoder();
            uc.setDoOutput(true);
            if (basicAuth != null)
                uc.setRequestProperty("Authorization", "Basic " + basicAuth);
            uc.setRequestProperty("Content-Type", coder.getContentType());
            uc.setRequestProperty("Accept-Language", locale);
            OutputStream out = uc.getOutputStream();
            // The whole envelope is written before the reply stream is requested.
            coder.encode(out, msg.getIData());
            InputStream in = uc.getInputStream();
            IData reply = coder.decode(in);
            // A body that decodes to nothing takes the failure path: the link is marked invalid
            // and the listener is told.
            if (reply == null)
                throw new IOException("Transport Error: the remote endpoint sent no message");
            result = WmMessage.createMessage(reply);
            release = true;
            // linkReconnect fires only on the first success after a failure, not on every success.
            if (!isValid && linkListener != null)
                linkListener.linkReconnect();
            isValid = true;
        } catch (Exception e) {
            logException(e, "HTTPLink transportMsg");
            isValid = false;
            CommException ce = new CommException(e);
            if (linkListener != null)
                linkListener.linkError(ce);
            result = WmMessage.createCorelatedMessage(msg, null);
            result.setError(ce);
        } finally {
            // Restored on success and on failure, so work outside this link does not see its
            // credentials.
            TrustManager.setKeyAndChain(savedCredentials);
            if (uc != null) {
                if (release)
                    uc.disconnect();
                else
                    uc.close();
            }
        }
        return result;
    }

    /**
     * Returns the URL of the server's message endpoint.
     */
    protected URL createURL() throws MalformedURLException
    {
        return new URL(secure ? "https" : "http", host, port, MESSAGE_PATH);
    }

    /**
     * Keeps what the server told about itself (version and so on) when the link was built.
     */
    protected void setEndPointInfo(IData info)
    {
        endPointInfo = info;
    }

    public IData getEndPointInfo()
    {
        return endPointInfo;
    }

    public void setLinkListener(LinkListener listener)
    {
        linkListener = listener;
    }

    /**
     * Closes the link; it carries no more messages.
     */
    public void disconnect()
    {
        isConnected = false;
        // With basicAuth cleared, any later exchange sends no Authorization header.
        basicAuth = null;
    }

    /**
     * Appends a line to the log file named by watt.client.commLogFile, when it is set.
     */
    protected void logToFile(String text)
    {
        String file = System.getProperty("watt.client.commLogFile");
        if (file == null || file.length() == 0)
            return;
        // Lines from several threads or links are not interleaved. The file is opened for each
        // line and the property is read each time, so setting or clearing it takes effect at once.
        synchronized (HTTPLink.class) {
            try (PrintWriter w = new PrintWriter(new FileWriter(file, true))) {
                w.println(new Date() + " [" + Thread.currentThread().getName() + "] " + text);
            } catch (IOException e) {
                // logging must never break the link
            }
        }
    }

    /**
     * Logs a failure with its stack trace, to the log file and the server log.
     */
    protected void logException(Throwable t, String where)
    {
        StringWriter trace = new StringWriter();
        // The full stack trace goes only to the log file; the server log gets the exception's
        // text.
        t.printStackTrace(new PrintWriter(trace));
        logToFile(where + ": " + trace);
        JournalLogger.logDebugPlus(3, 9998, 48, where + ": " + t);
    }
}
