package com.wm.net;

import com.wm.net.resources.FtpExceptionBundle;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.ISProxyManager;
import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A session with an FTP server (RFC 959): the control connection, the login (USER, PASS and
 * ACCT), commands and their replies (ftpCmd), and the transfers that need a data connection
 * (ls, get, put) over data connections that are either
 * passive (the client connects to the port the server names after PASV or EPSV) or active (the
 * server connects to the port the client names with PORT or EPRT). A proxy alias may route the
 * session through a SOCKS proxy, or through an FTP proxy that is told the real server in the
 * user name ("user@host:port").
 *
 * Subclasses add security: they get preLogin before the user logs in and preDataChannelSetup
 * before each data connection, and may replace how sockets are made.
 */
public class FTPSession
{
    // connection settings
    protected String hostName;
    protected int port;
    protected String userName;
    protected String password;
    protected String account;
    protected int dataPort;
    protected boolean active;
    /** Read timeout of the sockets in seconds; 0 waits forever. */
    protected int timeout;
    /** Character set of listings and file names; null for the network default. */
    protected String encoding;
    /** Character set of the control connection; null for the network default. */
    protected String svrEncoding;
    protected String proxyAlias;
    protected boolean usingProxy;

    // the last reply
    protected int rc;
    /**
     * This starts empty so that messages built before the first reply never contain "null".
     */
    protected String replyText = "";

    // control connection
    protected Socket controlChannelSock;
    protected OutputStream socketOutputStream;
    protected PrintWriter ftpOut;
    protected InputStream socketInputStream;
    protected Reader ftpIn;

    // data connection
    protected ServerSocket dataChannelServerSock;
    protected Socket dataChannelClientSock;

    // bookkeeping of the session manager
    private String id;
    private long idleTimeout;
    /**
     * This is set at construction so getLast has a value before any command is sent.
     */
    private long last = System.currentTimeMillis();
    private boolean busy;

    /**
     * Creates a session that is not connected yet; a subclass connects it with init.
     */
    protected FTPSession()
    {
    }

    /**
     * Connects to the server and logs in.
     *
     * @param serverhost the FTP server
     * @param serverport its control port, usually 21
     * @param username the user, "anonymous" for anonymous FTP
     * @param passwd the password
     * @param acct the account, sent only when the server asks for one; may be null
     * @param dport local port of active data connections, 0 for any
     * @param active true for active, false for passive data connections
     * @param timeout read timeout in seconds, 0 for none
     * @param enc character set of listings and file names, null for the default
     * @param svrEnc character set of the control connection, null for the default
     * @param proxyAlias proxy alias to connect through, null for a direct connection
     */
    public FTPSession(String serverhost, int serverport, String username, String passwd, String acct, int dport,
                      boolean active, int timeout, String enc, String svrEnc, String proxyAlias)
        throws ftpCException, IOException
    {
        init(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, svrEnc, proxyAlias);
    }

    /**
     * Keeps the settings, connects and logs in.
     */
    protected void init(String serverhost, int serverport, String username, String passwd, String acct, int dport,
                        boolean active, int timeout, String enc, String svrEnc, String proxyAlias)
        throws ftpCException, IOException
    {
        this.hostName = serverhost;
        // A port of 0 or less means the FTP default, 21.
        this.port = (serverport > 0) ? serverport : 21;
        this.userName = username;
        this.password = passwd;
        this.account = acct;
        // A negative port is clamped to 0, which binds active data connections to any free port.
        this.dataPort = Math.max(dport, 0);
        this.active = active;
        // The timeout is in seconds and is clamped at 0. For the Socket calls, 0 means wait
        // forever.
        this.timeout = Math.max(timeout, 0);
        this.encoding = enc;
        this.svrEncoding = svrEnc;
        this.proxyAlias = proxyAlias;
        touch();
        connect();
        // login turns I/O errors into ftpCException as well, so this catch closes the control
        // connection on every failed login.
        try {
            login();
        } catch (ftpCException e) {
            forceDisconnect();
            throw e;
        }
    }

    /**
     * Opens the control connection, directly or through the proxy alias.
     */
    protected void connect() throws ftpCException
    {
        try {
            // This is reset first because only connectViaProxy sets it, for an FTP proxy, and
            // login reads it.
            usingProxy = false;
            if (proxyAlias != null && proxyAlias.trim().length() > 0) {
                connectViaProxy();
            } else {
                connect(hostName, port);
            }
        } catch (IOException e) {
            // -1 marks that no reply code exists for this failure.
            rc = -1;
            throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
        }
    }

    /**
     * Opens the control connection to host and port and reads the server's greeting.
     */
    protected void connect(String host, int port) throws IOException
    {
        Socket s = new Socket();
        openControlChannel(s, host, port);
    }

    private void openControlChannel(Socket s, String host, int port) throws IOException
    {
        try {
            // Seconds become milliseconds here, so 30 gives 30000 ms for both connect and read.
            s.connect(new InetSocketAddress(host, port), timeout * 1000);
            s.setSoTimeout(timeout * 1000);
        } catch (IOException e) {
            // A socket that never connected is closed here. Nothing is assigned to the fields yet.
            s.close();
            throw e;
        }
        controlChannelSock = s;
        String cs = controlCharset();
        socketOutputStream = s.getOutputStream();
        // Auto-flush does not act on print, which is why ftpCmd flushes explicitly.
        ftpOut = new PrintWriter(new OutputStreamWriter(socketOutputStream, cs), true);
        socketInputStream = new BufferedInputStream(s.getInputStream());
        ftpIn = new InputStreamReader(socketInputStream, cs);
        // The server greets first. Any code other than 220 is taken as a refusal, and the socket
        // set above is released.
        int code = readReply();
        if (code != 220) {
            forceDisconnect();
            throw new IOException("FTP server refused the connection: " + replyText);
        }
    }

    /**
     * Connects through the proxy alias: a SOCKS proxy carries the connection to the server, an
     * FTP proxy is itself the peer and learns the server from the user name at login.
     */
    private void connectViaProxy() throws IOException
    {
        Values details = ISProxyManager.getProxyDetails(proxyAlias);
        // The alias must exist and its status must be "Enabled", compared without case.
        if (details == null || !"Enabled".equalsIgnoreCase(details.getString("status")))
            throw new IOException("Proxy alias " + proxyAlias + " is unknown or disabled");
        String proxyHost = details.getString("host");
        int proxyPort = Integer.parseInt(details.getString("port"));
        if ("socks".equalsIgnoreCase(details.getString("protocol"))) {
            InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
            openControlChannel(new Socket(new Proxy(Proxy.Type.SOCKS, addr)), hostName, port);
        } else {
            // An FTP proxy is the peer of the control connection. login then sends the real server
            // in USER.
            usingProxy = true;
            openControlChannel(new Socket(), proxyHost, proxyPort);
        }
    }

    /**
     * Logs in: USER, then PASS when asked (331) and ACCT when asked (332).
     */
    protected void login() throws ftpCException
    {
        preLogin();
        try {
            // Through an FTP proxy the user is sent as "u@srv", or "u@srv:2121" when the port is
            // not 21.
            String user = usingProxy ? userName + "@" + hostName + (port == 21 ? "" : ":" + port) : userName;
            int code = ftpCmd("USER " + user);
            // 331 asks for a password. A 230 straight after USER means logged in without PASS.
            if (code == 331)
                code = ftpCmd("PASS " + (password == null ? "" : password));
            // 332 can follow either USER or PASS.
            if (code == 332) {
                if (account == null)
                    throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", "the server asks for an account");
                code = ftpCmd("ACCT " + account);
            }
            // 230 means logged in. 202 means the server needed no further login step.
            if (code != 230 && code != 202)
                throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", code + " " + replyText);
        } catch (IOException e) {
            throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", e.getMessage());
        }
    }

    /**
     * Runs before USER is sent; a secure session secures the control connection here.
     */
    protected void preLogin() throws ftpCException
    {
    }

    /**
     * Runs before each data connection is opened.
     */
    protected void preDataChannelSetup() throws ftpCException
    {
    }

    /**
     * Sends a command and returns the code of the server's reply.
     */
    public int ftpCmd(String cmd) throws IOException
    {
        // ftpOut is null before connect and after forceDisconnect.
        if (ftpOut == null)
            throw new IOException("The FTP session is not connected");
        touch();
        ftpOut.print(cmd);
        // CRLF is written explicitly because println would use the platform line separator.
        ftpOut.print("\r\n");
        ftpOut.flush();
        // PrintWriter swallows write errors, so checkError is the only sign that the command was
        // not sent.
        if (ftpOut.checkError())
            throw new IOException("The FTP control connection is broken");
        return readReply();
    }

    /**
     * Reads one reply, following the lines of a multi-line reply ("123-" up to "123 "). Its code
     * is kept in rc and its text in replyText.
     */
    protected int readReply() throws IOException
    {
        String line = readLine();
        if (line.length() < 3 || !Character.isDigit(line.charAt(0)))
            throw new IOException("Malformed FTP reply: " + line);
        String code = line.substring(0, 3);
        StringBuilder text = new StringBuilder(line.length() > 4 ? line.substring(4) : "");
        // A reply whose fourth character is '-' runs until a line with the same code followed by a
        // space. For example, "230-Hi" and "230 Done" give replyText "Hi\nDone".
        if (line.length() > 3 && line.charAt(3) == '-') {
            while (true) {
                line = readLine();
                if (line.startsWith(code) && (line.length() == 3 || line.charAt(3) == ' ')) {
                    text.append('\n').append(line.length() > 4 ? line.substring(4) : "");
                    break;
                }
                text.append('\n').append(line);
            }
        }
        try {
            // The first character is a digit but the next two may not be, for example "2x0".
            rc = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            throw new IOException("Malformed FTP reply: " + line);
        }
        replyText = text.toString();
        return rc;
    }

    private String readLine() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int c;
        // CR is dropped and LF ends the line. At end of stream a partial line is still returned.
        while ((c = ftpIn.read()) != -1 && c != '\n') {
            if (c != '\r')
                sb.append((char) c);
        }
        // End of stream with nothing read means the server closed the connection.
        if (c == -1 && sb.length() == 0)
            throw new IOException("The FTP server closed the connection");
        return sb.toString();
    }

    // ------------------------------------------------------------------ transfers

    /**
     * Returns the names in the remote directory (NLST), or those matching the pattern.
     */
    public String[] ls(String pattern) throws ftpCException
    {
        // Without a pattern, NLST lists the current directory. The listing is decoded with the
        // data charset, not the control one.
        String text = new String(receive(pattern == null || pattern.length() == 0 ? "NLST" : "NLST " + pattern, null), Charset.forName(dataCharset()));
        List<String> names = new ArrayList<String>();
        // The split accepts both CRLF and LF, and empty lines are dropped.
        for (String line : text.split("\r?\n")) {
            if (line.length() > 0)
                names.add(line);
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Copies the remote file into out.
     */
    public void get(String remote, OutputStream out) throws ftpCException
    {
        receive("RETR " + remote, out);
    }

    /**
     * Stores the data of in as the remote file.
     */
    public void put(InputStream in, String remote) throws ftpCException
    {
        busy = true;
        try {
            Socket data = openDataConnection("STOR " + remote);
            try {
                OutputStream out = data.getOutputStream();
                in.transferTo(out);
                out.flush();
            } finally {
                // The data socket is closed before the final reply is read. In stream mode,
                // closing is what ends the upload, and the server replies only after that.
                closeDataConnection();
            }
            finishTransfer("STOR " + remote);
        } catch (IOException e) {
            throw failed("STOR " + remote, e.getMessage());
        } finally {
            busy = false;
            touch();
        }
    }

    /**
     * Runs a transfer command and copies what arrives on the data connection to out; with a null
     * out the data is returned.
     */
    private byte[] receive(String cmd, OutputStream out) throws ftpCException
    {
        busy = true;
        try {
            ByteArrayOutputStream buffer = (out == null) ? new ByteArrayOutputStream() : null;
            OutputStream target = (out == null) ? buffer : out;
            Socket data = openDataConnection(cmd);
            try {
                data.getInputStream().transferTo(target);
            } finally {
                // The data connection is closed before the final reply is read, whether or not the
                // copy succeeded.
                closeDataConnection();
            }
            finishTransfer(cmd);
            return (buffer == null) ? null : buffer.toByteArray();
        } catch (IOException e) {
            throw failed(cmd, e.getMessage());
        } finally {
            busy = false;
            touch();
        }
    }

    /**
     * Opens the data connection for a transfer command and sends the command; the server must
     * answer with a preliminary (1xx) reply.
     */
    protected Socket openDataConnection(String cmd) throws IOException, ftpCException
    {
        // The hook runs before PORT or PASV so that a secure subclass can negotiate the data
        // channel first.
        preDataChannelSetup();
        // Over IPv6 the session uses EPRT and EPSV, because PORT and PASV can only carry IPv4
        // addresses.
        boolean v6 = controlChannelSock.getInetAddress() instanceof Inet6Address;
        if (active) {
            InetAddress local = controlChannelSock.getLocalAddress();
            // The socket is bound before PORT so that its port can be announced.
            dataChannelServerSock = createServerSocket(dataPort);
            int p = dataChannelServerSock.getLocalPort();
            int code;
            if (v6) {
                // In EPRT the "2" is the IPv6 address family.
                code = ftpCmd("EPRT |2|" + local.getHostAddress() + "|" + p + "|");
            } else {
                String h = local.getHostAddress().replace('.', ',');
                // The port goes as two bytes: 50000 is sent as 195,80 (195*256+80).
                code = ftpCmd("PORT " + h + "," + (p >> 8) + "," + (p & 0xff));
            }
            if (code != 200) {
                closeDataConnection();
                throw failed(cmd, code + " " + replyText);
            }
            code = ftpCmd(cmd);
            // Only a preliminary 1xx reply leads to a transfer. Any 2xx or higher reply ends it
            // here.
            if (code >= 200) {
                closeDataConnection();
                throw failed(cmd, code + " " + replyText);
            }
            // The server connects only after it has the command, so the accept comes after ftpCmd.
            acceptDataConnection();
        } else {
            String host;
            int p;
            if (v6) {
                int code = ftpCmd("EPSV");
                if (code != 229)
                    throw failed(cmd, code + " " + replyText);
                host = controlChannelSock.getInetAddress().getHostAddress();
                // EPSV names only a port. The host is the peer of the control connection.
                p = parseEpsvPort(replyText);
            } else {
                int code = ftpCmd("PASV");
                if (code != 227)
                    throw failed(cmd, code + " " + replyText);
                int[] n = parsePasv(replyText);
                host = n[0] + "." + n[1] + "." + n[2] + "." + n[3];
                // An all-zero address gives no usable host, so the control connection's peer is
                // used.
                if (host.equals("0.0.0.0"))
                    host = controlChannelSock.getInetAddress().getHostAddress();
                // p1,p2 of 195,80 give port 50000.
                p = n[4] * 256 + n[5];
            }
            // In passive mode the client connects before sending the command.
            dataChannelClientSock = createClientSocket(host, p);
            int code = ftpCmd(cmd);
            if (code >= 200) {
                closeDataConnection();
                throw failed(cmd, code + " " + replyText);
            }
        }
        // The session read timeout applies to the data socket in both modes.
        dataChannelClientSock.setSoTimeout(timeout * 1000);
        return dataChannelClientSock;
    }

    /**
     * Reads the final reply of a transfer; anything but 2xx is a failure.
     */
    private void finishTransfer(String cmd) throws IOException, ftpCException
    {
        int code = readReply();
        if (code < 200 || code >= 300)
            throw failed(cmd, code + " " + replyText);
    }

    private static int[] parsePasv(String text) throws IOException
    {
        int open = text.indexOf('(');
        int close = text.indexOf(')', open + 1);
        // The text between the parentheses is used when present. Otherwise everything before the
        // first digit is dropped. Fields beyond the sixth are ignored.
        String s = (open >= 0 && close > open) ? text.substring(open + 1, close) : text.replaceAll("^[^0-9]*", "");
        String[] parts = s.trim().split(",");
        if (parts.length < 6)
            throw new IOException("Malformed PASV reply: " + text);
        int[] n = new int[6];
        try {
            for (int i = 0; i < 6; i++)
                n[i] = Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            throw new IOException("Malformed PASV reply: " + text);
        }
        return n;
    }

    private static int parseEpsvPort(String text) throws IOException
    {
        int open = text.indexOf('(');
        int close = text.indexOf(')', open + 1);
        if (open < 0 || close < open + 5)
            throw new IOException("Malformed EPSV reply: " + text);
        String inner = text.substring(open + 1, close);
        char d = inner.charAt(0);
        // The delimiter is the first character inside the parentheses. "|||50000|" splits into "",
        // "", "", "50000" because trailing empties are dropped, so the last field is the port.
        String[] parts = inner.split(java.util.regex.Pattern.quote(String.valueOf(d)));
        try {
            return Integer.parseInt(parts[parts.length - 1].trim());
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new IOException("Malformed EPSV reply: " + text);
        }
    }

    /**
     * Returns the server socket that active data connections arrive at, bound to the local
     * address of the control connection.
     */
    ServerSocket createServerSocket(int port) throws IOException
    {
        // The backlog is 1 because one data connection is expected. It is bound to the control
        // connection's local address, which is the address PORT or EPRT announces.
        return new ServerSocket(port, 1, controlChannelSock.getLocalAddress());
    }

    /**
     * Returns a passive data connection to the port the server named.
     */
    Socket createClientSocket(String host, int port) throws IOException
    {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeout * 1000);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        return s;
    }

    /**
     * Waits for the server to open an active data connection.
     */
    protected void acceptDataConnection() throws IOException
    {
        // The accept timeout is in milliseconds, defaults to 30000, and is separate from the
        // session timeout.
        int tmout = Config.getIntProperty(30000, "watt.net.ftpClientDataConnTimeout");
        dataChannelServerSock.setSoTimeout(tmout);
        try {
            dataChannelClientSock = dataChannelServerSock.accept();
        } catch (IOException e) {
            closeDataConnection();
            try {
                // The server may already have sent a final reply for the command. Reading it keeps
                // that reply from being taken as the answer to the next command.
                readReply();
            } catch (IOException ignored) {
                // the next command reports a broken control connection
            }
            throw e;
        }
    }

    private void closeDataConnection()
    {
        try {
            if (dataChannelClientSock != null)
                dataChannelClientSock.close();
        } catch (IOException e) {
            // nothing more to do with it
        }
        try {
            if (dataChannelServerSock != null)
                dataChannelServerSock.close();
        } catch (IOException e) {
            // nothing more to do with it
        }
        // Null fields mean that no data connection is open.
        dataChannelClientSock = null;
        dataChannelServerSock = null;
    }

    private static ftpCException failed(String cmd, String why)
    {
        // never show a password in a message
        String shown = cmd.startsWith("PASS ") ? "PASS ****" : cmd;
        return new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CMD_FAILED, "", new Object[] { shown, why });
    }

    private String controlCharset()
    {
        return (svrEncoding == null) ? EncUtil.getNetEncoding() : svrEncoding;
    }

    private String dataCharset()
    {
        return (encoding == null) ? EncUtil.getNetEncoding() : encoding;
    }

    // ------------------------------------------------------------------ end of the session

    /**
     * Says goodbye (QUIT) and closes the connections.
     */
    public void disconnect() throws IOException
    {
        try {
            // QUIT is sent only while the control connection is open. The connections are closed
            // even if QUIT fails.
            if (ftpOut != null && controlChannelSock != null && !controlChannelSock.isClosed())
                ftpCmd("QUIT");
        } finally {
            forceDisconnect();
        }
    }

    /**
     * Closes the connections without a word to the server.
     */
    protected void forceDisconnect()
    {
        closeDataConnection();
        try {
            if (controlChannelSock != null)
                controlChannelSock.close();
        } catch (IOException e) {
            // the connection is gone either way
        }
        controlChannelSock = null;
        ftpOut = null;
        ftpIn = null;
        socketInputStream = null;
        socketOutputStream = null;
        // This is cleared so that a session cut off during a transfer does not stay marked busy.
        busy = false;
    }

    // ------------------------------------------------------------------ session manager

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    /**
     * Returns how long, in milliseconds, the session may stay idle before the manager drops it;
     * 0 keeps it.
     */
    public long getIdleTimeout()
    {
        return idleTimeout;
    }

    public void setIdleTimeout(long idleTimeout)
    {
        this.idleTimeout = idleTimeout;
    }

    /**
     * Returns the time of the last command, in milliseconds since 1970.
     */
    public long getLast()
    {
        return last;
    }

    /**
     * Tells whether a command or transfer is in progress.
     */
    public boolean isBusy()
    {
        return busy;
    }

    private void touch()
    {
        last = System.currentTimeMillis();
    }
}
