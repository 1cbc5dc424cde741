/*
 * Runs FTPSessionManager sessions against an FTP server inside the test that listens on a loopback
 * port and keeps its files in a shared map. start loads the test server key into a TLS context,
 * opens the listening socket and starts a daemon thread that hands each connection to session on a
 * thread of its own. session reads one command per line and sends numbered replies: it switches
 * the control channel to TLS on AUTH and the data channel on PROT P, and it opens each data
 * connection from the last PASV or PORT. The tests store, list, fetch and delete files through it,
 * and check the reply codes carried by the exceptions.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.security.keystore.TestKeyStores;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * FTP and FTPS sessions made by FTPSessionManager (job C8) against a small FTP server on
 * localhost that keeps its files in memory.
 */
class FTPSessionTest
{
    static ServerSocket control;
    /**
     * The map is shared by every session thread and test; the passive test expects a listing of
     * a.txt alone, so the other tests remove the files they add.
     */
    static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * This server-side TLS context holds the test key and no trust managers, and serves both the
     * control and the data channels.
     */
    static SSLContext tls;

    @BeforeAll
    static void start() throws Exception
    {
        // init is called before serverKs and PW are read.
        TestKeyStores.init();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream f = new FileInputStream(TestKeyStores.serverKs)) {
            ks.load(f, TestKeyStores.PW.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TestKeyStores.PW.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free port, which each test reads back through getLocalPort.
        control = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!control.isClosed()) {
                try {
                    // Each connection gets its own thread, so accept keeps running while a session
                    // is open.
                    Socket s = control.accept();
                    new Thread(() -> session(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    @AfterAll
    static void stop() throws IOException
    {
        control.close();
    }

    /** One FTP session: login admin/secret, passive and active transfers, AUTH TLS and PROT. */
    static void session(Socket s)
    {
        Socket sock = s;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = sock.getOutputStream();
            say(out, "220 ready");
            // pasv and port hold the data mode chosen for the next transfer, and both are cleared
            // after it.
            ServerSocket pasv = null;
            InetSocketAddress port = null;
            boolean secureData = false;
            String line;
            while ((line = in.readLine()) != null) {
                // The command is the text before the first space, upper-cased; arg is everything
                // after that space, or empty if there is none.
                String cmd = line.split(" ")[0].toUpperCase();
                String arg = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1) : "";
                switch (cmd) {
                case "AUTH":
                    // The 234 reply goes out in plain text before the socket is wrapped.
                    say(out, "234 go");
                    // TLS is layered over the open socket with autoClose true and run in server
                    // mode; the reader and stream are then replaced, because the old ones work on
                    // the raw bytes.
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(sock, "localhost", sock.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    sock = ssl;
                    in = new BufferedReader(new InputStreamReader(ssl.getInputStream(), StandardCharsets.UTF_8));
                    out = ssl.getOutputStream();
                    break;
                case "USER": say(out, "331 password please"); break;
                // Any user name is accepted; only the password secret logs in, and anything else
                // gets 530.
                case "PASS": say(out, arg.equals("secret") ? "230 welcome" : "530 denied"); break;
                case "PBSZ": say(out, "200 ok"); break;
                // Only PROT P turns on TLS for data connections; any other level turns it off.
                case "PROT": secureData = arg.equals("P"); say(out, "200 ok"); break;
                case "PASV":
                    pasv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    int p = pasv.getLocalPort();
                    // The port is sent as two bytes: for port 50000, 50000 >> 8 is 195 and 50000 &
                    // 0xff is 80, and 195 * 256 + 80 gives it back, the same formula PORT uses
                    // below.
                    say(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xff) + ")");
                    break;
                case "PORT":
                    String[] n = arg.split(",");
                    port = new InetSocketAddress(n[0] + "." + n[1] + "." + n[2] + "." + n[3], Integer.parseInt(n[4]) * 256 + Integer.parseInt(n[5]));
                    say(out, "200 port ok");
                    break;
                case "NLST": case "RETR": case "STOR":
                    // A missing file is refused before the 150 reply, so no data connection is
                    // opened.
                    if (cmd.equals("RETR") && !files.containsKey(arg)) {
                        say(out, "550 no such file");
                        break;
                    }
                    say(out, "150 opening data connection");
                    // In passive mode the server waits for the client to connect; otherwise it
                    // connects to the address taken from PORT.
                    Socket data = (pasv != null) ? pasv.accept() : new Socket(port.getAddress(), port.getPort());
                    if (secureData) {
                        // The data socket is wrapped in server mode, and its handshake starts with
                        // the first read or write.
                        SSLSocket sd = (SSLSocket) tls.getSocketFactory().createSocket(data, "localhost", data.getPort(), true);
                        sd.setUseClientMode(false);
                        data = sd;
                    }
                    if (cmd.equals("STOR")) {
                        // STOR reads until the client closes the data connection.
                        files.put(arg, data.getInputStream().readAllBytes());
                    } else {
                        // NLST lists the map's keys, with every line ended by CRLF.
                        byte[] b = cmd.equals("RETR") ? files.get(arg) : String.join("\r\n", files.keySet()).concat("\r\n").getBytes(StandardCharsets.UTF_8);
                        data.getOutputStream().write(b);
                    }
                    // Closing the data connection marks the end of the data for the client before
                    // the 226 reply.
                    data.close();
                    if (pasv != null)
                        pasv.close();
                    pasv = null;
                    port = null;
                    say(out, "226 transfer complete");
                    break;
                case "DELE": say(out, files.remove(arg) != null ? "250 deleted" : "550 no such file"); break;
                // QUIT closes the socket here; the close in finally repeats it, which has no
                // further effect on a closed socket.
                case "QUIT": say(out, "221 bye"); sock.close(); return;
                default: say(out, "502 not implemented");
                }
            }
        } catch (IOException e) {
            // the session ends
        } finally {
            try {
                sock.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    static void say(OutputStream out, String text) throws IOException
    {
        // Every reply ends with CRLF and is flushed at once, so the client is not left waiting for
        // it.
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Fetches a remote file into memory.
     */
    static byte[] get(FTPSession s, String name) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        s.get(name, out);
        return out.toByteArray();
    }

    @Test
    void passiveSessionStoresListsFetchesAndDeletes() throws Exception
    {
        FTPSession s = FTPSessionManager.createFTPSession("127.0.0.1", control.getLocalPort(), "admin", "secret", null, 0,
                false, 10, null, null, null);
        // The manager keeps the session under its ID until deleteSession.
        assertSame(s, FTPSessionManager.getFTPSession(s.getID()));
        s.put(new ByteArrayInputStream("data 1".getBytes(StandardCharsets.UTF_8)), "a.txt");
        assertArrayEquals(new String[] { "a.txt" }, s.ls(null));
        assertEquals("data 1", new String(get(s, "a.txt"), StandardCharsets.UTF_8));
        // ftpCmd returns the reply code, here 250 from DELE.
        assertEquals(250, s.ftpCmd("DELE a.txt"));
        // The file is gone, so RETR gets 550, which must appear in the exception message.
        ftpCException e = assertThrows(ftpCException.class, () -> get(s, "a.txt"));
        assertTrue(e.getMessage().contains("550"), e.getMessage());
        FTPSessionManager.deleteSession(s.getID());
        assertNull(FTPSessionManager.getFTPSession(s.getID()));
    }

    @Test
    void activeSessionFetchesThroughAConnectionFromTheServer() throws Exception
    {
        files.put("act.txt", "active".getBytes(StandardCharsets.UTF_8));
        // The only change from the passive test is the boolean argument set to true; the fetch
        // must still succeed.
        FTPSession s = FTPSessionManager.createFTPSession("127.0.0.1", control.getLocalPort(), "admin", "secret", null, 0,
                true, 10, null, null, null);
        assertEquals("active", new String(get(s, "act.txt"), StandardCharsets.UTF_8));
        s.disconnect();
        files.remove("act.txt");
    }

    @Test
    void wrongPasswordFailsTheLogin()
    {
        ftpCException e = assertThrows(ftpCException.class, () -> FTPSessionManager.createFTPSession("127.0.0.1",
                control.getLocalPort(), "admin", "wrong", null, 0, false, 10, null, null, null));
        // The server's 530 reply must reach the exception message.
        assertTrue(e.getMessage().contains("530"), e.getMessage());
    }

    @Test
    void ftpsSessionSecuresControlAndDataChannels() throws Exception
    {
        // The server's AUTH branch upgrades the control socket, and the put and get then run over
        // the TLS control channel.
        FTPSSession s = FTPSessionManager.createFTPSSession("localhost", control.getLocalPort(), "admin", "secret", null, 0,
                false, 10, null, null, true, FTPSSession.AUTH_TLS, null, null, "ts1", null);
        s.put(new ByteArrayInputStream("secret data".getBytes(StandardCharsets.UTF_8)), "s.txt");
        assertEquals("secret data", new String(get(s, "s.txt"), StandardCharsets.UTF_8));
        s.disconnect();
        files.remove("s.txt");
    }
}
