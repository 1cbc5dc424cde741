/*
 * Tests proxy selection, the socket pool, socket factories and form encoding against small servers
 * on the loopback interface. echo() and socks() each start a daemon thread on a free port and
 * return the listening socket, which each test closes through try-with-resources. The factory test
 * chains the two servers, so one byte goes from the client to the SOCKS stub, on to the echo
 * server, and back. The proxy test changes JVM-wide system properties and the static bypass list,
 * and sets them back in a finally block.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.net.socket.SocketFactories;
import com.wm.net.socket.TCPSocketFactory;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.SocketWrapper;
import com.wm.util.Values;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Proxy selection, socket pools and socket factories (job C11), and URL form encoding (job C10).
 */
class ProxyAndSocketTest
{
    /** An echo server: each connection gets back every byte plus one. */
    static ServerSocket echo() throws IOException
    {
        // Port 0 picks a free port, and binding to loopback keeps the server off the other
        // interfaces.
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            // The loop ends when close() makes accept throw, which returns from the thread.
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    // Each connection gets its own thread, so a client left open does not block
                    // later accepts; for example, 41 comes back as 42.
                    new Thread(() -> {
                        try (Socket c = s) {
                            int b;
                            while ((b = c.getInputStream().read()) != -1)
                                c.getOutputStream().write(b + 1);
                        } catch (IOException e) {
                            // connection over
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // Daemon, so a blocked accept cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        return ss;
    }

    /** A SOCKS5 proxy without authentication for one connection. */
    static ServerSocket socks() throws IOException
    {
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket c = ss.accept()) {
                DataInputStream in = new DataInputStream(c.getInputStream());
                OutputStream out = c.getOutputStream();
                // The SOCKS5 greeting is a version byte, then a count of methods and that many
                // method bytes; the reply 5,0 chooses no authentication.
                in.readByte();
                in.readFully(new byte[in.readUnsignedByte()]);
                out.write(new byte[] { 5, 0 });
                // The request head is version, command, reserved and address type; type 1 means
                // four IPv4 bytes, and any other type is read as a length-prefixed host name.
                byte[] head = new byte[4];
                in.readFully(head);
                byte[] addr = new byte[head[3] == 1 ? 4 : in.readUnsignedByte()];
                in.readFully(addr);
                int port = in.readUnsignedShort();
                String host = head[3] == 1 ? InetAddress.getByAddress(addr).getHostAddress() : new String(addr);
                try (Socket target = new Socket(host, port)) {
                    // A success reply with a zeroed bound address, then exactly one byte is
                    // relayed each way, which is enough for the single-byte round trip in the
                    // factory test.
                    out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
                    target.getOutputStream().write(in.read());
                    out.write(target.getInputStream().read());
                }
            } catch (IOException e) {
                // the test notices
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    @Test
    void proxySelectorBypassesListedHostsAndUsesTheSystemProxy() throws Exception
    {
        ISProxySelector selector = ISProxySelector.getDefault();
        // Entries are separated by commas with optional spaces; the assertions expect suffix
        // wildcards and case-insensitive matching.
        ISProxySelector.setProxyBypassList("localhost, *.internal");
        assertTrue(ISProxySelector.bypassProxy("db.INTERNAL"));
        assertFalse(ISProxySelector.bypassProxy("example.com"));
        System.setProperty("watt.net.proxyHost", "proxy.test");
        System.setProperty("watt.net.proxyPort", "3128");
        try {
            List<Proxy> chosen = selector.select(new URI("http://example.com/x"));
            assertEquals(Proxy.Type.HTTP, chosen.get(0).type());
            assertEquals(3128, ((ISProxy) chosen.get(0)).getPort());
            // A bypassed host gets NO_PROXY even though a system proxy is set.
            assertEquals(Proxy.NO_PROXY, selector.select(new URI("http://db.internal/")).get(0));
            // Only a host is set for FTP; the test expects an HTTP-type proxy on port 21 for it,
            // not the 3128 of the HTTP proxy.
            System.setProperty("watt.net.ftpProxyHost", "ftpproxy.test");
            chosen = selector.select(new URI("ftp://example.com/x"));
            assertEquals(Proxy.Type.HTTP, chosen.get(0).type());
            assertEquals(21, ((ISProxy) chosen.get(0)).getPort());
        } finally {
            // Clearing these in finally keeps the JVM-wide settings from reaching other tests when
            // an assertion fails.
            System.clearProperty("watt.net.proxyHost");
            System.clearProperty("watt.net.proxyPort");
            System.clearProperty("watt.net.ftpProxyHost");
            ISProxySelector.loadProxyBypassList();
        }
    }

    @Test
    void poolHandsBackAReleasedSocket() throws Exception
    {
        try (ServerSocket server = echo()) {
            SocketPoolManager pool = SocketPoolManager.getCurrent();
            Values ctx = new Values();
            ctx.put("maxKeepAliveConns", 5);
            ctx.put("clientKeepAliveTimeout", 180);
            // The first request for this host, port, protocol and flag opens a new connection,
            // which isNew reports.
            SocketWrapper first = pool.getSocketWrapper("127.0.0.1", server.getLocalPort(), "http", true, ctx);
            assertTrue(first.isNew());
            Socket socket = first.getSocket();
            // put returns the wrapper to the pool under the same key, so the next get for that key
            // must hand back the identical Socket instead of opening another.
            pool.put("127.0.0.1", server.getLocalPort(), "http", true, first, null, ctx);
            SocketWrapper again = pool.getSocketWrapper("127.0.0.1", server.getLocalPort(), "http", true, ctx);
            assertSame(socket, again.getSocket());
            assertFalse(again.isNew());
            again.close();
            // A reset connection counts as a socket failure when the flag is true.
            assertTrue(SocketPoolManager.isSocketFailure(new SocketException("Connection reset"), true));
        }
    }

    @Test
    void factoriesMakePlainAndSocksSockets() throws Exception
    {
        try (ServerSocket server = echo(); ServerSocket proxy = socks()) {
            // Protocol names are mapped regardless of case, so HTTPS becomes ssl.
            assertEquals("ssl", SocketFactories.convertProtocol("HTTPS"));
            try (Socket s = SocketFactories.createSocket(new URL("http://127.0.0.1:" + server.getLocalPort()))) {
                s.getOutputStream().write(1);
                assertEquals(2, s.getInputStream().read());
            }
            Values props = new Values();
            // createUnresolved keeps the proxy address as a host string without a name lookup.
            props.put("proxy", new ISProxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("127.0.0.1", proxy.getLocalPort())));
            // The factory takes the proxy from props; the echo server turns 41 into 42 only if the
            // SOCKS stub relayed the byte to it.
            try (Socket s = new TCPSocketFactory(props).createSocket("127.0.0.1", server.getLocalPort(), props)) {
                s.getOutputStream().write(41);
                assertEquals(42, s.getInputStream().read());
            }
        }
    }

    @Test
    void formEncodingRoundTrips() throws Exception
    {
        // A space becomes +, & becomes %26, and the two UTF-8 bytes of ä become %C3%A4; the pairs
        // are joined with &.
        String encoded = EncodeURL.encode(new String[][] { { "name", "a b&c" }, { "x", "ä" } }, "UTF-8");
        assertEquals("name=a+b%26c&x=%C3%A4", encoded);
        Values back = EncodeURL.decodePairs(encoded, null, "UTF-8");
        assertEquals("a b&c", back.getString("name"));
        assertEquals("ä", back.getString("x"));
        // without an encoding the platform default is used, up to the given character
        assertEquals("aA b?c%41", EncodeURL.unescape("a%41+b?c%41".getBytes(), '?'));
    }
}
