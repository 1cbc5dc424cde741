package com.wm.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * Makes sockets that reach their destination through a SOCKS proxy. The socket is returned
 * unconnected; connecting it to the destination runs the SOCKS handshake (version 5, falling
 * back to version 4 when the proxy does not speak 5).
 */
public class JSocksUtil
{
    private JSocksUtil()
    {
    }

    /**
     * Returns an unconnected socket bound to the SOCKS proxy; host and port name the
     * destination the caller is going to connect it to.
     */
    public static Socket createJSOCKSSocket(String host, int port, ISProxy proxy) throws IOException
    {
        if (proxy == null || proxy.type() != Proxy.Type.SOCKS)
            throw new IOException("Not a SOCKS proxy for " + host + ":" + port + ": " + proxy);
        InetSocketAddress address = (InetSocketAddress) proxy.address();
        // A new InetSocketAddress retries the name lookup; if it is still unresolved, the proxy
        // host is unknown.
        if (address.isUnresolved())
            address = new InetSocketAddress(address.getHostString(), address.getPort());
        if (address.isUnresolved())
            throw new IOException("Cannot resolve SOCKS proxy host " + address.getHostString());
        // Nothing is connected yet; the caller's connect to host and port runs the handshake.
        return new Socket(new Proxy(Proxy.Type.SOCKS, address));
    }
}
